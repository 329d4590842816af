/*
 * Shows the main window's introduction and technical texts in two word-wrapping text areas of a
 * dialog owned by that window. The texts are decoded with Utils.decodeEscapes when loaded. When OK
 * stores them back on the cdGUI, they are encoded with Utils.encodeEscapes and the file is marked
 * unsaved. Every way out (OK, Cancel or the close box) ends in the overridden dispose, which calls
 * closeIntroEditor on the cdGUI before the window goes.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

//
// The editor of the file's introduction, which the summary report and the HTML export show, and of
// its technical text, which only the file holds.
//
class IntroEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;

    JTextArea introArea = new JTextArea(15, 50);
    JTextArea techArea = new JTextArea(8, 50);
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    IntroEditor(cdGUI mainGUI) {
        super(mainGUI);
        ourGUI = mainGUI;
        // The close box then calls dispose, the overridden one below, so closeIntroEditor runs on
        // that path too.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        introArea.setText(Utils.decodeEscapes(ourGUI.getIntroText()));
        introArea.setLineWrap(true);
        introArea.setWrapStyleWord(true);
        techArea.setText(Utils.decodeEscapes(ourGUI.getTechText()));
        techArea.setLineWrap(true);
        techArea.setWrapStyleWord(true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ourGUI.setIntroText(Utils.encodeEscapes(introArea.getText()));
                ourGUI.setTechText(Utils.encodeEscapes(techArea.getText()));
                // The file is marked unsaved on every OK, even when neither text changed.
                ourGUI.setFileSaved(false);
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(okButton);
        final Box introBox = Box.createVerticalBox();
        introBox.add(new JScrollPane(introArea));
        final JPanel techLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        techLabelPanel.add(new JLabel("Technical text"));
        introBox.add(techLabelPanel);
        introBox.add(new JScrollPane(techArea));
        introBox.add(buttonsPanel);
        add(introBox);
        setTitle("Introduction");
        pack();
    }

    /**
     * Both buttons and the close box end here, so the cdGUI is told each time the editor closes.
     */
    public void dispose() {
        ourGUI.closeIntroEditor();
        super.dispose();
    }
}
