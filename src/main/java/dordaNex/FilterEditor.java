/*
 * The dialog keeps one active filter and an on/off flag, and every action that changes either ends
 * in doFilter, which writes a shown flag onto each event and connection of the GUI's input and
 * sets the status text. Apply builds an unnamed filter from the fields, while Use and Save go
 * through applyGivenFilter, which also copies the filter back into the fields. Saved filters and
 * master tags live in the GUI; the dialog only copies them into its tag list and combo box, when
 * it is shown or when a filter is put into the fields. fileNewOpen resets the saved filters, the
 * active filter and the flag together.
 */
package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

//
// View -> Filter: which events and connections stay shown, by the tags they carry and a pattern
// on their names. The dialog is hidden, not disposed, when it is closed.
//
class FilterEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;                       // Reference to the parent
    private Filter activeFilter = emptyFilter(); // never null; unnamed unless a saved one is active
    /**
     * Kept in step with onBox by setFilterOn; doFilter reads it, and while it is false every item
     * is shown whatever the active filter says.
     */
    private boolean filterOn = false;

    // The objects which appear on the dialog box
    JCheckBox onBox = new JCheckBox("Filter on");
    /**
     * Refilled from the GUI's master tags by refreshLists; selections are carried across refills
     * by tag text, not by index.
     */
    private DefaultListModel<String> tagModel = new DefaultListModel<>();
    JList<String> tagList = new JList<>(tagModel);
    /**
     * The pattern and option fields are read only by fieldsToFilter and written only by
     * showFilter, so editing them changes nothing until Apply or Save.
     */
    JTextField patternField = new JTextField(20);
    JRadioButton simpleButton = new JRadioButton("Simple", true);
    JRadioButton regexButton = new JRadioButton("Regular expression");
    JCheckBox caseBox = new JCheckBox("Case sensitive");
    JCheckBox umlautsBox = new JCheckBox("Umlauts");
    JButton applyButton = new JButton("Apply");
    /**
     * Holds only the names of the saved filters; Use looks the chosen name up again in the GUI's
     * saved filter data rather than keeping Filter objects here.
     */
    JComboBox<String> savedCombo = new JComboBox<>();
    JButton useButton = new JButton("Use");
    JTextField nameField = new JTextField(15);
    JButton saveButton = new JButton("Save");
    JButton closeButton = new JButton("Close");

    FilterEditor(cdGUI mainGUI) {
        ourGUI = mainGUI;
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        // Each layout object is shared by several panels, which works because FlowLayout keeps no
        // state for any one panel.
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
        // The tags and saved filters may have changed since the dialog was last shown
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) { refreshLists(); }
        });
        onBox.addActionListener(e -> {
            // Switching on or off keeps the current active filter, so turning it back on reapplies
            // what was last applied, used or saved, not whatever is now typed in the fields.
            setFilterOn(onBox.isSelected());
            doFilter();
        });
        // Apply makes an unnamed active filter from the fields
        applyButton.addActionListener(e -> {
            // A null name leaves the filter unnamed, so doFilter's status shows "On" instead of a
            // name.
            activeFilter = fieldsToFilter(null);
            setFilterOn(true);
            doFilter();
        });
        useButton.addActionListener(e -> {
            // An empty combo gives null and nothing happens; if the name lookup returns null,
            // applyGivenFilter switches filtering off.
            Object tmpName = savedCombo.getSelectedItem();
            if (tmpName != null) applyGivenFilter(ourGUI.getSavedFilterData().getSavedFilterByName(tmpName.toString()));
        });
        // Save replaces a saved filter of the same name and makes the new one active
        saveButton.addActionListener(e -> {
            // Spaces around the name are trimmed; a name that is blank after trimming stops here
            // with a message and nothing is saved.
            String tmpName = nameField.getText().trim();
            if (tmpName.isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter a name for the filter.");
                return;
            }
            Filter tmpFilter = fieldsToFilter(tmpName);
            ourGUI.getSavedFilterData().addFilter(tmpFilter);
            // The document is marked unsaved because saved filters are part of the data file, read
            // from its "filters" array by InputFileJSON.
            ourGUI.setFileSaved(false);
            // This puts the new filter back into the fields and rereads the combo, so the new name
            // appears in it and is selected, then filters with it.
            applyGivenFilter(tmpFilter);
        });
        closeButton.addActionListener(e -> setVisible(false));
        // Tool tips
        onBox.setToolTipText("Switch the active filter on or off.");
        tagList.setToolTipText("Items that carry any of the chosen tags stay shown; with none chosen, any item.");
        patternField.setToolTipText("Items whose names match this pattern stay shown; empty matches any name.");
        applyButton.setToolTipText("Make these settings the active filter and switch it on.");
        useButton.setToolTipText("Make the chosen saved filter the active one and switch it on.");
        saveButton.setToolTipText("Save these settings as a filter of this name (replacing one of the same name).");
        closeButton.setToolTipText("Close the window. The filter stays as it is.");
        //
        // Lay out the panels
        //
        final JPanel onPanel = new JPanel(flowLayoutLeft);
        onPanel.add(onBox);
        tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tagList.setVisibleRowCount(6);
        final JScrollPane tagScroll = new JScrollPane(tagList);
        // A fixed preferred size for the tag list's scroll pane means that tags added later scroll
        // instead of growing the dialog, which pack sizes only once.
        tagScroll.setPreferredSize(new Dimension(250, 120));
        final JPanel tagPanel = new JPanel(flowLayoutLeft);
        tagPanel.add(new JLabel("Tags:"));
        tagPanel.add(tagScroll);
        final JPanel patternPanel = new JPanel(flowLayoutLeft);
        patternPanel.add(new JLabel("Name pattern:"));
        patternPanel.add(patternField);
        final ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(simpleButton);
        typeGroup.add(regexButton);
        final JPanel optionsPanel = new JPanel(flowLayoutLeft);
        optionsPanel.add(simpleButton);
        optionsPanel.add(regexButton);
        optionsPanel.add(caseBox);
        optionsPanel.add(umlautsBox);
        final JPanel applyPanel = new JPanel(flowLayoutRight);
        applyPanel.add(applyButton);
        savedCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXX"); // keeps its width while empty
        final JPanel usePanel = new JPanel(flowLayoutLeft);
        usePanel.add(new JLabel("Saved filters:"));
        usePanel.add(savedCombo);
        usePanel.add(useButton);
        final JPanel savePanel = new JPanel(flowLayoutLeft);
        savePanel.add(new JLabel("Save as:"));
        savePanel.add(nameField);
        savePanel.add(saveButton);
        final JPanel buttonsPanel = new JPanel(flowLayoutRight);
        buttonsPanel.add(closeButton);
        final Box filterPanel = Box.createVerticalBox();
        filterPanel.add(onPanel);
        filterPanel.add(tagPanel);
        filterPanel.add(patternPanel);
        filterPanel.add(optionsPanel);
        filterPanel.add(applyPanel);
        filterPanel.add(usePanel);
        filterPanel.add(savePanel);
        filterPanel.add(buttonsPanel);
        add(filterPanel);
        setTitle("Filter");
        pack();
    }

    //
    // Clears everything for a new or opened file
    //
    public void fileNewOpen() {
        ourGUI.getSavedFilterData().clear();
        activeFilter = emptyFilter();
        setFilterOn(false);
        // showFilter comes after the clear, so its refreshLists empties the combo of the old
        // file's filter names.
        showFilter(activeFilter);
        // The status indicator is cleared as doFilter does when off, but doFilter itself is not
        // run, so the shown flags of items are left as they are.
        ourGUI.setFilterStatus(null);
    }

    /**
     * Returns the filter whether or not filtering is switched on.
     */
    public Filter getActiveFilter() {
        return activeFilter;
    }

    /**
     * Sets only the flag and the check box; the caller runs doFilter to make the change take
     * effect. setSelected fires no action event, so onBox's listener does not run again.
     */
    public void setFilterOn(boolean on) {
        filterOn = on;
        onBox.setSelected(on);
    }

    //
    // Sets the shown flag of every event and connection: while on, an event is shown when the
    // active filter matches it, a connection when it matches and both its ends are shown.
    //
    public void doFilter() {
        // Events are done first because the connection pass below reads isShown on each
        // connection's two ends.
        EventData tmpEvents = ourGUI.getInput().getEventData();
        for (int i = 0; i < tmpEvents.getTotalNumberOfEvents(); i++) {
            Event tmpEv = tmpEvents.getEventByIndex(i);
            tmpEv.setShown(!filterOn || activeFilter.matches(tmpEv));
        }
        ConnectionData tmpConnections = ourGUI.getInput().getConnections();
        for (int i = 0; i < tmpConnections.getNumberOfConnections(); i++) {
            Connection tmpCn = tmpConnections.getConnection(i);
            // With filtering on, a connection that matches but whose source event failed the
            // filter is hidden as well; with filtering off every connection is shown.
            tmpCn.setShown(!filterOn || (activeFilter.matches(tmpCn)
                    && tmpCn.getSourceEvent().isShown() && tmpCn.getDestEvent().isShown()));
        }
        // The status is the filter's name for a saved filter, "On" for an unnamed one, and null
        // when filtering is off.
        ourGUI.setFilterStatus(filterOn ? (activeFilter.getName() != null ? activeFilter.getName() : "On") : null);
        ourGUI.getTimePanel().repaint();
    }

    //
    // Makes f the active filter and applies it; null switches filtering off
    //
    public void applyGivenFilter(Filter f) {
        // On null the active filter and the fields stay as they were; only the flag goes off.
        if (f == null) {
            setFilterOn(false);
        } else {
            activeFilter = f;
            // The fields show f before filtering, so the dialog reflects what is applied.
            showFilter(f);
            setFilterOn(true);
        }
        doFilter();
    }

    private static Filter emptyFilter() {
        // Unnamed, simple, not case sensitive, with no tags and an empty pattern, which the tool
        // tips describe as letting any item through.
        return new Filter(null, new ArrayList<>(), "", true, false, false);
    }

    private Filter fieldsToFilter(String name) {
        // The pattern is taken as typed, spaces included; simple comes from its radio button, so
        // regular expression is simply its opposite.
        return new Filter(name, new ArrayList<>(tagList.getSelectedValuesList()), patternField.getText(),
                simpleButton.isSelected(), caseBox.isSelected(), umlautsBox.isSelected());
    }

    // Puts the filter into the fields
    private void showFilter(Filter f) {
        patternField.setText(f.getPattern());
        // Inside the ButtonGroup only the call with true takes effect and a false one is ignored,
        // so calling both selects the right button without a branch.
        simpleButton.setSelected(f.isSimple());
        regexButton.setSelected(!f.isSimple());
        caseBox.setSelected(f.isCaseSensitive());
        umlautsBox.setSelected(f.isUmlauts());
        // A null name, as on an unnamed filter, leaves the Save as field empty.
        nameField.setText(f.getName() == null ? "" : f.getName());
        // Lists are refreshed before the tags are selected, so tags of f that joined the master
        // list since the last showing can be chosen; tags not in the list are skipped by
        // selectTags.
        refreshLists();
        selectTags(f.getTags());
        // An unnamed filter leaves the combo's choice as it was.
        if (f.getName() != null) savedCombo.setSelectedItem(f.getName());
    }

    // Re-reads the master tags and the saved filters, keeping what is chosen
    private void refreshLists() {
        // The selection is saved by value because clearing the model drops it.
        List<String> tmpSelected = tagList.getSelectedValuesList();
        tagModel.clear();
        for (String tmpTag : ourGUI.getMasterTags().getTags()) tagModel.addElement(tmpTag);
        selectTags(tmpSelected);
        Object tmpChosen = savedCombo.getSelectedItem();
        // Removing all items drops the choice, so it is put back by name afterwards; a name that
        // is no longer saved is not in the non-editable combo, so it is not selected again.
        savedCombo.removeAllItems();
        SavedFilterData tmpSaved = ourGUI.getSavedFilterData();
        for (int i = 0; i < tmpSaved.getNumFilters(); i++) savedCombo.addItem(tmpSaved.getSavedFilterByIndex(i).getName());
        if (tmpChosen != null) savedCombo.setSelectedItem(tmpChosen);
    }

    private void selectTags(List<String> tags) {
        // Clearing first makes the result exactly those given tags that are present in the model.
        // For example, tags [a, x] against a model of [a, b] select row 0 only, and a repeated tag
        // selects the same row again with no further effect.
        tagList.clearSelection();
        for (String tmpTag : tags) {
            int tmpIndex = tagModel.indexOf(tmpTag);
            if (tmpIndex >= 0) tagList.addSelectionInterval(tmpIndex, tmpIndex);
        }
    }
}
