/*
 * Builds an editor for one event whose panels depend on its type: dates and icons for every type
 * but untimed, a row for timelines and general events, a timeline choice for timeline events, a
 * sequence number for untimed events, and a segment list for timelines. store checks every field
 * before writing any, so a rejected entry leaves the event unchanged. deleteEvent also removes a
 * timeline's timeline events and every connection touching a removed event, closing their open
 * editors. The event records this dialog as its editor until dispose, which lowers the main
 * window's open-editor count once; both OK and Delete finish in changed, which marks the file
 * unsaved and repaints.
 */
package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

//
// The editor of one event of any of the four types. It shows the fields that the type has; OK
// adds a new event or applies the changes, Delete removes the event with what depends on it.
//
class EventEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;
    private Event ourEvent;
    private TimePanel ourTimePanel;
    private EventData ourEvents;
    private ConnectionData ourConnections;
    private boolean isNewEvent;
    /**
     * Read once from the event; it picks the panels built here and the fields store reads and
     * writes.
     */
    private CommonData.EventType ourType;
    private ImageIcon ourIcon, ourEndIcon;          // as chosen, stored on OK
    private ArrayList<Event> ourTimelines;          // the timelines in timelineCombo's order

    JTextArea nameArea = new JTextArea(3, 30);
    JComboBox<String> colorCombo;
    JTextField earlyStartField = new JTextField(12);
    JTextField lateStartField = new JTextField(12);
    JTextField earlyEndField = new JTextField(12);
    JTextField lateEndField = new JTextField(12);
    JLabel iconLabel = new JLabel();
    JButton iconButton = new JButton("Choose ...");
    JButton noIconButton = new JButton("No icon");
    JLabel endIconLabel = new JLabel();
    JButton endIconButton = new JButton("Choose ...");
    JButton noEndIconButton = new JButton("No icon");
    JTextField rowField = new JTextField(5);
    JCheckBox firstFitBox = new JCheckBox("First fit");
    JComboBox<String> timelineCombo = new JComboBox<>();
    JTextField seqField = new JTextField(5);
    DefaultListModel<String> segmentModel = new DefaultListModel<>();
    JList<String> segmentList = new JList<>(segmentModel);
    JButton newSegmentButton = new JButton("New Segment ...");
    JButton editSegmentButton = new JButton("Edit Segment ...");
    MetaDataPanel metaPanel;
    JButton okButton = new JButton("OK");
    JButton deleteButton = new JButton("Delete");
    JButton cancelButton = new JButton("Cancel");

    EventEditor(cdGUI mainGUI, Event ev, TimePanel timePanel, EventData events, ConnectionData connections, boolean isNew) {
        super(mainGUI);
        ourGUI = mainGUI;
        ourEvent = ev;
        ourTimePanel = timePanel;
        ourEvents = events;
        ourConnections = connections;
        isNewEvent = isNew;
        ourType = ev.getEventType();
        // Working copies: the icon buttons change only these, so Cancel leaves the event's icons
        // as they were.
        ourIcon = ev.getIcon();
        ourEndIcon = ev.getEndIcon();
        // Registers this dialog on the event; dispose compares against it before releasing the
        // editor count.
        ev.setEditor(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final Box editPanel = Box.createVerticalBox();

        // name and colour
        nameArea.setText(Utils.decodeEscapes(ev.getName()));
        final JPanel namePanel = new JPanel(flowLayoutLeft);
        namePanel.add(new JLabel("Name"));
        namePanel.add(new JScrollPane(nameArea));
        editPanel.add(namePanel);
        colorCombo = ourGUI.getPreferences().getPalette().makeCombo(ev.getColor());
        final JPanel colorPanel = new JPanel(flowLayoutLeft);
        colorPanel.add(new JLabel("Colour"));
        colorPanel.add(colorCombo);
        editPanel.add(colorPanel);

        // dates and icons of the dated types
        if (ourType != CommonData.EventType.UNTIMED) {
            Dates tmpDates = ev.getDates();
            earlyStartField.setText(Dates.format(tmpDates.getEarlyStartDate()));
            lateStartField.setText(Dates.format(tmpDates.getLateStartDate()));
            earlyEndField.setText(Dates.format(tmpDates.getEarlyEndDate()));
            lateEndField.setText(Dates.format(tmpDates.getLateEndDate()));
            final JPanel datesPanel = new JPanel(new GridLayout(2, 1));
            datesPanel.setBorder(new TitledBorder("Dates (e.g. 2017-8-1 or 500-3-15 BC)"));
            final JPanel startPanel = new JPanel(flowLayoutLeft);
            startPanel.add(new JLabel("Start: earliest"));
            startPanel.add(earlyStartField);
            startPanel.add(new JLabel("latest"));
            startPanel.add(lateStartField);
            datesPanel.add(startPanel);
            final JPanel endPanel = new JPanel(flowLayoutLeft);
            endPanel.add(new JLabel("End:   earliest"));
            endPanel.add(earlyEndField);
            endPanel.add(new JLabel("latest"));
            endPanel.add(lateEndField);
            datesPanel.add(endPanel);
            editPanel.add(datesPanel);

            iconButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ImageIcon tmpIcon = chooseIcon();
                    // A cancelled file chooser returns null and keeps the current icon; only No
                    // icon clears it.
                    if (tmpIcon != null) ourIcon = tmpIcon;
                    showIcons();
                }
            });
            noIconButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ourIcon = null;
                    showIcons();
                }
            });
            final JPanel iconPanel = new JPanel(flowLayoutLeft);
            // A timeline has both a start and an end icon, so its first icon is labelled as the
            // start one.
            iconPanel.add(new JLabel(ourType == CommonData.EventType.TIMELINE ? "Start icon" : "Icon"));
            iconPanel.add(iconButton);
            iconPanel.add(noIconButton);
            iconPanel.add(iconLabel);
            editPanel.add(iconPanel);
        }
        if (ourType == CommonData.EventType.TIMELINE) {
            endIconButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ImageIcon tmpIcon = chooseIcon();
                    if (tmpIcon != null) ourEndIcon = tmpIcon;
                    showIcons();
                }
            });
            noEndIconButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ourEndIcon = null;
                    showIcons();
                }
            });
            final JPanel endIconPanel = new JPanel(flowLayoutLeft);
            endIconPanel.add(new JLabel("End icon"));
            endIconPanel.add(endIconButton);
            endIconPanel.add(noEndIconButton);
            endIconPanel.add(endIconLabel);
            editPanel.add(endIconPanel);
        }
        showIcons();

        // row of timelines and general events, numbered from 1 as on the screen
        if (ourType == CommonData.EventType.TIMELINE || ourType == CommonData.EventType.GENERAL_EVENT) {
            // Rows are 0-based in RowData but shown from 1: an event at row index 2 shows 3. A new
            // event, or one found in no row (index below 0), gets the row after the last, so 4
            // when there are 3 rows.
            RowData tmpRows = ourGUI.getRowData();
            int tmpRow = tmpRows.getRowOfEvent(ev);
            rowField.setText(String.valueOf((isNew || tmpRow < 0) ? tmpRows.getSize() + 1 : tmpRow + 1));
            firstFitBox.setSelected(ev.getFirstFit());
            final JPanel rowPanel = new JPanel(flowLayoutLeft);
            rowPanel.add(new JLabel("Row"));
            rowPanel.add(rowField);
            rowPanel.add(firstFitBox);
            editPanel.add(rowPanel);
        }

        // the timeline of a timeline event
        if (ourType == CommonData.EventType.TIMELINE_EVENT) {
            // Set only for timeline events, and store reads it only for that type.
            ourTimelines = events.getEventsOfType(CommonData.EventType.TIMELINE);
            // The combo lists ourTimelines in order, so store maps its selected index straight
            // back to a timeline.
            Utils.updateCombos(ourTimelines, ev.getEventTimeline(), timelineCombo);
            final JPanel timelinePanel = new JPanel(flowLayoutLeft);
            timelinePanel.add(new JLabel("Timeline"));
            timelinePanel.add(timelineCombo);
            editPanel.add(timelinePanel);
        }

        // the sequence number of an untimed event; a new one goes after the others
        if (ourType == CommonData.EventType.UNTIMED) {
            int tmpSeq = ev.getSequenceNo();
            if (isNew) {
                // A new untimed event gets one more than the highest sequence number among untimed
                // events: 6 when they hold 2 and 5, and 1 when there are none. The new event is
                // not in the list yet, so it is not counted.
                tmpSeq = 0;
                for (Event tmpEv : events.getEventsOfType(CommonData.EventType.UNTIMED))
                    tmpSeq = Math.max(tmpSeq, tmpEv.getSequenceNo());
                tmpSeq++;
            }
            seqField.setText(String.valueOf(tmpSeq));
            final JPanel seqPanel = new JPanel(flowLayoutLeft);
            seqPanel.add(new JLabel("Sequence number"));
            seqPanel.add(seqField);
            editPanel.add(seqPanel);
        }

        // the segments of a timeline
        if (ourType == CommonData.EventType.TIMELINE) {
            // Single selection, so Edit Segment acts on exactly one segment, found by its index.
            segmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            segmentList.setVisibleRowCount(4);
            refreshSegments();
            newSegmentButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new segment takes the first palette colour name and belongs to this
                    // timeline; its editor is opened as new, and the main window's open-editor
                    // count is raised for it before it is shown.
                    Segment tmpSeg = new Segment("New Segment", ourGUI.getPreferences().getPalette().getColorName(0), null, null, ourEvent);
                    SegmentEditor tmpEditor = new SegmentEditor(ourGUI, tmpSeg, ourEvent, ourTimePanel, true);
                    ourGUI.incOpenEditors();
                    // The cascade position is worked out from the editor's packed width, so the
                    // editor is sized before it is placed.
                    Point tmpPoint = ourGUI.editorCascadePosition(tmpEditor.getWidth(), false);
                    tmpEditor.setLocation(tmpPoint);
                    tmpEditor.setResizable(true);
                    tmpEditor.setVisible(true);
                }
            });
            editSegmentButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int tmpIdx = segmentList.getSelectedIndex();
                    // With nothing selected the index is -1 and the button does nothing.
                    if (tmpIdx < 0) return;
                    // The list index is used directly on the timeline's segment list, which holds
                    // because refreshSegments fills the list in that same order.
                    ourGUI.showSegmentEditor(ourEvent.getTlSegmentList().getASegment(tmpIdx));
                }
            });
            final JScrollPane segmentScroll = new JScrollPane(segmentList);
            segmentScroll.setPreferredSize(new Dimension(220, 80));
            final JPanel segmentPanel = new JPanel(flowLayoutLeft);
            segmentPanel.setBorder(new TitledBorder("Segments"));
            segmentPanel.add(segmentScroll);
            final Box segmentButtons = Box.createVerticalBox();
            segmentButtons.add(newSegmentButton);
            segmentButtons.add(editSegmentButton);
            segmentPanel.add(segmentButtons);
            editPanel.add(segmentPanel);
        }

        // metadata
        metaPanel = new MetaDataPanel(ourGUI, ev);
        editPanel.add(metaPanel);

        // buttons
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (store()) dispose();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteEvent();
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
        // The title names the type, such as "Edit Timeline Event".
        setTitle((isNew ? "New " : "Edit ") + ourType.title);
        pack();
    }

    // Re-fills the segment list from the timeline
    public void refreshSegments() {
        // The model is cleared first so repeated calls do not add the segments twice.
        segmentModel.clear();
        SegmentList tmpSegs = ourEvent.getTlSegmentList();
        // An event without a segment list leaves the list empty.
        if (tmpSegs == null) return;
        for (int i = 0; i < tmpSegs.getNumberOfSegments(); i++) segmentModel.addElement(tmpSegs.getASegment(i).getText());
    }

    public void dispose() {
        // Only the first dispose of the editor open on the item counts
        if (ourEvent.getEditor() == this) {
            // Clearing the editor field makes any repeated dispose skip the decrement, so the
            // open-editor count drops once per editor.
            ourEvent.setEditor(null);
            ourGUI.decOpenEditors();
        }
        super.dispose();
    }

    private void showIcons() {
        // ImageIcon.toString returns its description, which for an icon made from a file path is
        // that path, so the label shows the chosen file.
        iconLabel.setText(ourIcon == null ? "(none)" : ourIcon.toString());
        endIconLabel.setText(ourEndIcon == null ? "(none)" : ourEndIcon.toString());
        pack(); // the dialog grows to show the whole name
    }

    // An image file chosen by the user, or null
    private ImageIcon chooseIcon() {
        JFileChooser iconChooser = new JFileChooser();
        iconChooser.setDialogTitle("Choose Icon");
        // Only png, gif, jpg and jpeg files are offered; the icon is then loaded from the chosen
        // file's path.
        iconChooser.setFileFilter(new FileNameExtensionFilter("Images", "png", "gif", "jpg", "jpeg"));
        if (iconChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return null;
        return new ImageIcon(iconChooser.getSelectedFile().getPath());
    }

    // Checks every field, then stores them all; false (and nothing stored) on an invalid entry
    private boolean store() {
        // These defaults stay unused for the types that skip their checks; untimed events keep
        // their stored dates untouched.
        LocalDate es = null, ls = null, ee = null, le = null;
        int tmpRow = 0, tmpSeq = 0;
        if (ourType != CommonData.EventType.UNTIMED) {
            try {
                es = Dates.parse(earlyStartField.getText());
                ls = Dates.parse(lateStartField.getText());
                ee = Dates.parse(earlyEndField.getText());
                le = Dates.parse(lateEndField.getText());
            } catch (DateTimeParseException dtpe) {
                JOptionPane.showMessageDialog(this, "Unreadable date: " + dtpe.getParsedString());
                return false;
            }
            // Every dated type needs an earliest start; the other three dates may stay empty.
            if (es == null) {
                JOptionPane.showMessageDialog(this, "The earliest start date is needed.");
                return false;
            }
        }
        if (ourType == CommonData.EventType.TIMELINE || ourType == CommonData.EventType.GENERAL_EVENT) {
            try {
                tmpRow = Integer.parseInt(rowField.getText().trim());
            } catch (NumberFormatException nfe) {
                // Unreadable text becomes 0, so it falls into the same below-1 check and message
                // as a typed 0 or a negative row.
                tmpRow = 0;
            }
            if (tmpRow < 1) {
                JOptionPane.showMessageDialog(this, "The row must be a whole number from 1.");
                return false;
            }
        }
        if (ourType == CommonData.EventType.UNTIMED) {
            try {
                tmpSeq = Integer.parseInt(seqField.getText().trim());
            } catch (NumberFormatException nfe) {
                // Unlike the row, a sequence number may be 0 or negative; only text that is not a
                // whole number is rejected.
                JOptionPane.showMessageDialog(this, "The sequence number must be a whole number.");
                return false;
            }
        }

        // encodeEscapes reverses the decodeEscapes used to fill the area, so the name is stored in
        // escaped form like every name.
        ourEvent.setName(Utils.encodeEscapes(nameArea.getText()));
        ourEvent.setColor((String) colorCombo.getSelectedItem());
        if (ourType != CommonData.EventType.UNTIMED) {
            ourEvent.getDates().setEarlyStartDate(es);
            ourEvent.getDates().setLateStartDate(ls);
            ourEvent.getDates().setEarlyEndDate(ee);
            ourEvent.getDates().setLateEndDate(le);
            // The start icon is stored only for dated types and the end icon only for timelines,
            // matching the panels that were shown.
            ourEvent.setIcon(ourIcon);
        }
        if (ourType == CommonData.EventType.TIMELINE) ourEvent.setEndIcon(ourEndIcon);
        // The selected index is looked up in ourTimelines, which lists the timelines in the
        // combo's order.
        if (ourType == CommonData.EventType.TIMELINE_EVENT)
            ourEvent.setEventTimeline(ourTimelines.get(timelineCombo.getSelectedIndex()));
        if (ourType == CommonData.EventType.UNTIMED) ourEvent.setSequenceNo(tmpSeq);
        metaPanel.store(ourEvent);
        // Only a new event is added, so an edited one is never listed twice.
        if (isNewEvent) ourEvents.addEvent(ourEvent);
        if (ourType == CommonData.EventType.TIMELINE || ourType == CommonData.EventType.GENERAL_EVENT) {
            ourEvent.setFirstFit(firstFitBox.isSelected());
            // The shown row goes back to a 0-based index, so 4 becomes 3.
            ourGUI.getRowData().setRowOfEvent(ourEvent, tmpRow - 1);
        }
        changed();
        return true;
    }

    // Removes the event, a timeline's timeline events, and the connections of all of them
    private void deleteEvent() {
        // Everything that goes is gathered first, so each event is removed along with its rows,
        // its connections and their editors in one pass.
        ArrayList<Event> tmpGone = new ArrayList<>();
        tmpGone.add(ourEvent);
        if (ourType == CommonData.EventType.TIMELINE) {
            // Timeline events are matched to this timeline by identity.
            for (Event tmpEv : ourEvents.getEventsOfType(CommonData.EventType.TIMELINE_EVENT))
                if (tmpEv.getEventTimeline() == ourEvent) tmpGone.add(tmpEv);
            SegmentList tmpSegs = ourEvent.getTlSegmentList();
            if (tmpSegs != null) {
                // Open segment editors of this timeline are closed along with it.
                for (int i = 0; i < tmpSegs.getNumberOfSegments(); i++)
                    if (tmpSegs.getASegment(i).getEditor() != null) tmpSegs.getASegment(i).getEditor().dispose();
            }
        }
        for (Event tmpEv : tmpGone) {
            ourEvents.removeEvent(tmpEv);
            ourGUI.getRowData().removeEvent(tmpEv);
            // This dialog's own event is skipped because the Delete handler disposes this editor
            // right after deleteEvent.
            if (tmpEv != ourEvent && tmpEv.getEditor() != null) tmpEv.getEditor().dispose();
            // The loop runs from the end so that a removal does not shift an unvisited connection
            // into the index just checked: with matches at 1 and 2, an upward loop would remove 1,
            // move the other down to 1 and skip it.
            for (int i = ourConnections.getNumberOfConnections() - 1; i >= 0; i--) {
                Connection tmpCn = ourConnections.getConnection(i);
                if (tmpCn.getSourceEvent() == tmpEv || tmpCn.getDestEvent() == tmpEv) {
                    ourConnections.removeConnection(tmpCn);
                    // A removed connection's open editor is closed too, and its dispose releases
                    // its share of the editor count.
                    if (tmpCn.getEditor() != null) tmpCn.getEditor().dispose();
                }
            }
        }
        changed();
    }

    private void changed() {
        // The file is marked unsaved, the menus are updated to match, the time range and pan
        // limits are recomputed, and the time panel given at opening is repainted.
        ourGUI.setFileSaved(false);
        ourGUI.menuLogic();
        ourGUI.setRange();
        ourGUI.panLimits();
        ourTimePanel.repaint();
    }
}
