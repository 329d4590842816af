package dordaNex;

import javax.swing.JViewport;

class FloaterViewPort extends JViewport {
    private static final long serialVersionUID = 1L;
    FloaterViewPort(cdGUI mainGUI, TimePanel timePanel) {}
}
