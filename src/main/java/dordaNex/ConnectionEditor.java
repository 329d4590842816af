package dordaNex;

import javax.swing.JDialog;

class ConnectionEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    ConnectionEditor(cdGUI mainGUI, Connection cn, EventData events, ConnectionData connections, boolean isNew) {}
}
