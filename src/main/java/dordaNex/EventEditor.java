package dordaNex;

import javax.swing.JDialog;

class EventEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    EventEditor(cdGUI mainGUI, Event ev, TimePanel timePanel, EventData events, ConnectionData connections, boolean isNew) {}
}
