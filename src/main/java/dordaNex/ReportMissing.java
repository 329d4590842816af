package dordaNex;

import javax.swing.JFrame;

class ReportMissing extends JFrame {
    private static final long serialVersionUID = 1L;
    ReportMissing(cdGUI mainGUI) {}
}
