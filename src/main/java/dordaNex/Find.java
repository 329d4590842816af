package dordaNex;

import javax.swing.JDialog;

class Find extends JDialog {
    private static final long serialVersionUID = 1L;
    Find(cdGUI mainGUI) {}
    public void clearLists() {}
}
