/*
 * Builds a dialog whose fields are filled from one connection and writes them back only when every
 * date and offset reads correctly. The connection records this dialog as its editor, and dispose
 * clears that and lowers the main window's count of open editors. The event combos are read as
 * positions in a copy of the event list taken at opening. Both OK and Delete end in changed, which
 * marks the file unsaved and refreshes menus, range, pan limits and the time panel.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

//
// The editor of one connection: its ends, the dates on them, how the line is drawn, and the
// metadata. OK adds a new connection or applies the changes; Delete removes it.
//
class ConnectionEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;
    private Connection ourConnection;
    /**
     * The list a new connection joins on OK and that Delete removes the connection from.
     */
    private ConnectionData ourConnections;
    /**
     * Decides whether OK adds the connection to the list and whether Delete is offered.
     */
    private boolean isNewConnection;
    private ArrayList<Event> ourEventList;          // the events in the combos' order

    JTextField nameField = new JTextField(25);
    JComboBox<String> colorCombo;
    JComboBox<String> sourceCombo = new JComboBox<>();
    JTextField sourceFromField = new JTextField(12);
    JTextField sourceToField = new JTextField(12);
    JComboBox<String> destCombo = new JComboBox<>();
    JTextField destFromField = new JTextField(12);
    JTextField destToField = new JTextField(12);
    JComboBox<Connection.LineType> lineTypeCombo = new JComboBox<>(Connection.LineType.values());
    JComboBox<Connection.DashType> dashTypeCombo = new JComboBox<>(Connection.DashType.values());
    JCheckBox arrowSourceBox = new JCheckBox("Arrow at source");
    JCheckBox arrowDestBox = new JCheckBox("Arrow at destination");
    JCheckBox thickBox = new JCheckBox("Thick line");
    JTextField bezierXField = new JTextField(5);
    JTextField bezierYField = new JTextField(5);
    JCheckBox showNameSourceBox = new JCheckBox("Show name at source");
    JCheckBox showNameDestBox = new JCheckBox("Show name at destination");
    MetaDataPanel metaPanel;
    JButton okButton = new JButton("OK");
    JButton deleteButton = new JButton("Delete");
    JButton cancelButton = new JButton("Cancel");

    ConnectionEditor(cdGUI mainGUI, Connection cn, EventData events, ConnectionData connections, boolean isNew) {
        super(mainGUI);
        ourGUI = mainGUI;
        ourConnection = cn;
        ourConnections = connections;
        isNewConnection = isNew;
        // A copy taken now, so the combo indices read in store still name the same events even if
        // the file's list changes while the dialog is open.
        ourEventList = new ArrayList<>(events.getEvents());
        // Registers this dialog on the connection; dispose compares against it before releasing
        // the editor count.
        cn.setEditor(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final Box editPanel = Box.createVerticalBox();

        // name and colour
        nameField.setText(Utils.decodeEscapes(cn.getName()));
        colorCombo = ourGUI.getPreferences().getPalette().makeCombo(cn.getColor());
        final JPanel namePanel = new JPanel(flowLayoutLeft);
        namePanel.add(new JLabel("Name"));
        namePanel.add(nameField);
        namePanel.add(new JLabel("Colour"));
        namePanel.add(colorCombo);
        editPanel.add(namePanel);

        // the two ends; empty dates mean the item itself
        Utils.updateCombos(ourEventList, cn.getSourceEvent(), sourceCombo);
        // Both combos are filled from the same copied list, so a selected index can be looked up
        // in ourEventList directly.
        Utils.updateCombos(ourEventList, cn.getDestEvent(), destCombo);
        // Dates.format shows a null date as an empty field, and store reads an empty field back as
        // null, so missing dates survive an edit unchanged.
        sourceFromField.setText(Dates.format(cn.getSourceStart()));
        sourceToField.setText(Dates.format(cn.getSourceEnd()));
        destFromField.setText(Dates.format(cn.getDestStart()));
        destToField.setText(Dates.format(cn.getDestEnd()));
        final JPanel endsPanel = new JPanel(new GridLayout(2, 1));
        endsPanel.setBorder(new TitledBorder("Ends (dates empty: the whole item)"));
        final JPanel sourcePanel = new JPanel(flowLayoutLeft);
        sourcePanel.add(new JLabel("Source"));
        sourcePanel.add(sourceCombo);
        sourcePanel.add(new JLabel("from"));
        sourcePanel.add(sourceFromField);
        sourcePanel.add(new JLabel("to"));
        sourcePanel.add(sourceToField);
        endsPanel.add(sourcePanel);
        final JPanel destPanel = new JPanel(flowLayoutLeft);
        destPanel.add(new JLabel("Destination"));
        destPanel.add(destCombo);
        destPanel.add(new JLabel("from"));
        destPanel.add(destFromField);
        destPanel.add(new JLabel("to"));
        destPanel.add(destToField);
        endsPanel.add(destPanel);
        editPanel.add(endsPanel);

        // how the line is drawn
        lineTypeCombo.setSelectedItem(cn.getLineType());
        dashTypeCombo.setSelectedItem(cn.getDashType());
        arrowSourceBox.setSelected(cn.isArrowSource());
        arrowDestBox.setSelected(cn.isArrowDestination());
        thickBox.setSelected(cn.isThick());
        // The offsets show as plain integers such as -40; store requires them to parse back as
        // whole numbers.
        bezierXField.setText(String.valueOf(cn.getBezierCtrlX()));
        bezierYField.setText(String.valueOf(cn.getBezierCtrlY()));
        showNameSourceBox.setSelected(cn.isShowNameSource());
        showNameDestBox.setSelected(cn.isShowNameDestination());
        final JPanel linePanel = new JPanel(new GridLayout(4, 1));
        linePanel.setBorder(new TitledBorder("Line"));
        final JPanel typePanel = new JPanel(flowLayoutLeft);
        typePanel.add(new JLabel("Line type"));
        typePanel.add(lineTypeCombo);
        typePanel.add(new JLabel("Dash type"));
        typePanel.add(dashTypeCombo);
        linePanel.add(typePanel);
        final JPanel flagsPanel = new JPanel(flowLayoutLeft);
        flagsPanel.add(arrowSourceBox);
        flagsPanel.add(arrowDestBox);
        flagsPanel.add(thickBox);
        linePanel.add(flagsPanel);
        final JPanel bezierPanel = new JPanel(flowLayoutLeft);
        bezierPanel.add(new JLabel("Curve control offsets x"));
        bezierPanel.add(bezierXField);
        bezierPanel.add(new JLabel("y"));
        bezierPanel.add(bezierYField);
        linePanel.add(bezierPanel);
        final JPanel showNamesPanel = new JPanel(flowLayoutLeft);
        showNamesPanel.add(showNameSourceBox);
        showNamesPanel.add(showNameDestBox);
        linePanel.add(showNamesPanel);
        editPanel.add(linePanel);

        // metadata
        metaPanel = new MetaDataPanel(ourGUI, cn);
        // The metadata panel edits description, links and tags; its values reach the connection
        // only through metaPanel.store on OK.
        editPanel.add(metaPanel);

        // buttons
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog stays open when store rejects an entry, so the user can correct it.
                if (store()) dispose();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removal matches this connection object; Delete is only added for an existing
                // connection, so the object is already in the list.
                ourConnections.removeConnection(ourConnection);
                changed();
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (!isNew) buttonsPanel.add(deleteButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(okButton);
        editPanel.add(buttonsPanel);

        add(editPanel);
        setTitle(isNew ? "New Connection" : "Edit Connection");
        pack();
    }

    public void dispose() {
        // Only the first dispose of the editor open on the item counts
        if (ourConnection.getEditor() == this) {
            // Clearing the editor field makes any repeated dispose of this dialog skip the
            // decrement, so the open-editor count drops once per editor.
            ourConnection.setEditor(null);
            ourGUI.decOpenEditors();
        }
        super.dispose();
    }

    // Checks the dates and offsets, then stores everything; false (and nothing stored) on an invalid entry
    private boolean store() {
        LocalDate ss, se, ds, de;
        int bx, by;
        // All four dates are parsed before anything is written, so a bad date leaves the
        // connection as it was; blank fields parse to null.
        try {
            ss = Dates.parse(sourceFromField.getText());
            se = Dates.parse(sourceToField.getText());
            ds = Dates.parse(destFromField.getText());
            de = Dates.parse(destToField.getText());
        } catch (DateTimeParseException dtpe) {
            // getParsedString gives the whole text that failed, so typing soon reports "Unreadable
            // date: soon".
            JOptionPane.showMessageDialog(this, "Unreadable date: " + dtpe.getParsedString());
            return false;
        }
        try {
            // The trim lets " 12 " read as 12; empty text or 1.5 throws and is reported.
            bx = Integer.parseInt(bezierXField.getText().trim());
            by = Integer.parseInt(bezierYField.getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "The curve control offsets must be whole numbers.");
            return false;
        }
        // The typed name is escaped again, matching the decodeEscapes used when the field was
        // filled.
        ourConnection.setName(Utils.encodeEscapes(nameField.getText()));
        ourConnection.setColor((String) colorCombo.getSelectedItem());
        // The selected index is looked up in ourEventList, which lists the events in the combos'
        // order.
        ourConnection.setSourceEvent(ourEventList.get(sourceCombo.getSelectedIndex()));
        ourConnection.setDestEvent(ourEventList.get(destCombo.getSelectedIndex()));
        ourConnection.setSourceDates(ss, se);
        ourConnection.setDestDates(ds, de);
        ourConnection.setLineType((Connection.LineType) lineTypeCombo.getSelectedItem());
        ourConnection.setDashType((Connection.DashType) dashTypeCombo.getSelectedItem());
        ourConnection.setFlags(arrowSourceBox.isSelected(), arrowDestBox.isSelected(), thickBox.isSelected());
        ourConnection.setBezierCtrl(bx, by);
        ourConnection.setShowNames(showNameSourceBox.isSelected(), showNameDestBox.isSelected());
        metaPanel.store(ourConnection);
        // Only a new connection is added, so an edited one is never listed twice.
        if (isNewConnection) ourConnections.addConnection(ourConnection);
        changed();
        return true;
    }

    private void changed() {
        // The file is marked unsaved, the menus are updated to match, the time range and pan
        // limits are recomputed, and the time panel is repainted.
        ourGUI.setFileSaved(false);
        ourGUI.menuLogic();
        ourGUI.setRange();
        ourGUI.panLimits();
        ourGUI.getTimePanel().repaint();
    }
}
