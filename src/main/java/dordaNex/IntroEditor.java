package dordaNex;

import javax.swing.JDialog;

class IntroEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    IntroEditor(cdGUI mainGUI) {}
}
