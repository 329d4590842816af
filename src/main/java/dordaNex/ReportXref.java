package dordaNex;

import javax.swing.JFrame;

class ReportXref extends JFrame {
    private static final long serialVersionUID = 1L;
    ReportXref(cdGUI mainGUI) {}
}
