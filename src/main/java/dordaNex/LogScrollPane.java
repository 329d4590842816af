package dordaNex;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The log window of one conversion batch: a text area in a scroll pane, shown at once.
 */
class LogScrollPane extends JFrame {
    private static final long serialVersionUID = 1L;

    JTextArea logArea = new JTextArea(15, 60);

    LogScrollPane(String folder) {
        super("Conversion Log");
        logArea.setEditable(false);
        add(new JScrollPane(logArea));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setVisible(true);
        addLine("Converting to JSON files in " + folder);
    }

    public void addLine(String line) {
        logArea.append(line + "\n");
    }

    public void endLog() {
        addLine("End of conversion.");
    }
}
