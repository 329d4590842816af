package dordaNex;

import javax.swing.JDialog;

class RowEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    RowEditor(cdGUI mainGUI, int row, RowData rows) {}
    public void setRow(int row) {}
}
