package dordaNex;

import javax.swing.JFrame;

class LogScrollPane extends JFrame {
    private static final long serialVersionUID = 1L;
    public void endLog() {}
}
