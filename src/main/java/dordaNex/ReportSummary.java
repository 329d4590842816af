package dordaNex;

import javax.swing.JFrame;

class ReportSummary extends JFrame {
    private static final long serialVersionUID = 1L;
    ReportSummary(cdGUI mainGUI) {}
    public String getSummaryHTML() { return ""; }
}
