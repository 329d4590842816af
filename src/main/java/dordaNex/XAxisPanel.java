package dordaNex;

import javax.swing.JComponent;

class XAxisPanel extends JComponent {
    private static final long serialVersionUID = 1L;
    XAxisPanel(cdGUI mainGUI, TimePanel timePanel) {}
}
