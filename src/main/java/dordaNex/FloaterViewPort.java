package dordaNex;

import java.awt.Color;

import javax.swing.JViewport;

/**
 * The viewport of the diagram's scroll pane. It scrolls the TimePanel vertically only: the time
 * panel follows the pan bar and zoom slider for the dates, so it always fits the viewport's width.
 */
class FloaterViewPort extends JViewport {

    private static final long serialVersionUID = 1L;

    FloaterViewPort(cdGUI mainGUI, TimePanel timePanel) {
        setBackground(Color.WHITE);
        setView(timePanel);
    }
}
