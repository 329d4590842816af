/*
 * Dialog that edits one segment, or a new one not yet in its timeline, and writes the changes back
 * on OK. It registers itself as the segment's editor when built and unregisters in dispose, which
 * also lowers the open-editor count held by cdGUI. OK stores and closes only when both dates are
 * accepted; Delete removes the segment from the timeline's list; Cancel closes with nothing
 * changed. Every store or deletion goes through changed, which updates the main window, the
 * diagram and the timeline's own editor.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

//
// The editor of one segment of a timeline: its text, colour, start and end date.
//
class SegmentEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;
    private Segment ourSegment;
    private Event ourTimeline;
    private TimePanel ourTimePanel;
    private boolean isNewSegment;

    JTextField textField = new JTextField(20);
    JComboBox<String> colorCombo;
    JTextField startField = new JTextField(12);
    JTextField endField = new JTextField(12);
    JButton okButton = new JButton("OK");
    JButton deleteButton = new JButton("Delete");
    JButton cancelButton = new JButton("Cancel");

    SegmentEditor(cdGUI mainGUI, Segment seg, Event timeline, TimePanel timePanel, boolean isNew) {
        super(mainGUI);
        ourGUI = mainGUI;
        ourSegment = seg;
        ourTimeline = timeline;
        ourTimePanel = timePanel;
        isNewSegment = isNew;
        // Set before any button can close the dialog, so dispose sees this editor as the segment's
        // own and clears it.
        seg.setEditor(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final Box editPanel = Box.createVerticalBox();

        final JPanel timelinePanel = new JPanel(flowLayoutLeft);
        timelinePanel.add(new JLabel("Timeline: " + Utils.flatline(timeline.getName())));
        editPanel.add(timelinePanel);

        textField.setText(seg.getText());
        final JPanel textPanel = new JPanel(flowLayoutLeft);
        textPanel.add(new JLabel("Text"));
        textPanel.add(textField);
        editPanel.add(textPanel);

        // Colour names come from the palette in the preferences; the selected name is stored as
        // text on OK.
        colorCombo = ourGUI.getPreferences().getPalette().makeCombo(seg.getColor());
        final JPanel colorPanel = new JPanel(flowLayoutLeft);
        colorPanel.add(new JLabel("Colour"));
        colorPanel.add(colorCombo);
        editPanel.add(colorPanel);

        startField.setText(Dates.format(seg.getDates().getEarlyStartDate()));
        endField.setText(Dates.format(seg.getDates().getEarlyEndDate()));
        final JPanel datesPanel = new JPanel(flowLayoutLeft);
        datesPanel.add(new JLabel("Start"));
        datesPanel.add(startField);
        datesPanel.add(new JLabel("End"));
        datesPanel.add(endField);
        editPanel.add(datesPanel);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog stays open when store rejects the dates, so the user can correct
                // them.
                if (store()) dispose();
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ourTimeline.getTlSegmentList().removeSegment(ourSegment);
                changed();
                dispose();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves a new segment out of the timeline, as it is only added in store.
                dispose();
            }
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // A new segment has nothing to delete, so it gets no Delete button.
        if (!isNew) buttonsPanel.add(deleteButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(okButton);
        editPanel.add(buttonsPanel);

        add(editPanel);
        setTitle(isNew ? "New Segment" : "Edit Segment");
        pack();
    }

    public void dispose() {
        // Only the first dispose of the editor open on the item counts
        if (ourSegment.getEditor() == this) {
            ourSegment.setEditor(null);
            ourGUI.decOpenEditors();
        }
        super.dispose();
    }

    // Both dates are needed; false (and nothing stored) when one is missing or unreadable
    private boolean store() {
        LocalDate tmpStart, tmpEnd;
        try {
            // The start is parsed first; an unreadable start ends the try before the end is read,
            // and the message names the text that failed.
            tmpStart = Dates.parse(startField.getText());
            tmpEnd = Dates.parse(endField.getText());
        } catch (DateTimeParseException dtpe) {
            JOptionPane.showMessageDialog(this, "Unreadable date: " + dtpe.getParsedString());
            return false;
        }
        // A field that parses to null without an exception still blocks the store here.
        if (tmpStart == null || tmpEnd == null) {
            JOptionPane.showMessageDialog(this, "A segment needs a start and an end date.");
            return false;
        }
        ourSegment.setText(textField.getText());
        ourSegment.setColor((String) colorCombo.getSelectedItem());
        ourSegment.getDates().setEarlyStartDate(tmpStart);
        ourSegment.getDates().setEarlyEndDate(tmpEnd);
        if (isNewSegment) {
            // A timeline with no segments yet may have no list at all, so the first new segment
            // creates it.
            if (ourTimeline.getTlSegmentList() == null) ourTimeline.setTlSegmentList(new SegmentList());
            // Only a new segment is added; for an edited one the fields set above are the whole
            // change.
            ourTimeline.getTlSegmentList().addSegment(ourSegment);
        }
        changed();
        return true;
    }

    // Marks the file unsaved, redraws and refreshes the timeline's editor
    private void changed() {
        ourGUI.setFileSaved(false);
        ourGUI.menuLogic();
        ourGUI.setRange();
        ourGUI.panLimits();
        ourTimePanel.repaint();
        // instanceof is false for null, so a timeline without an editor is skipped, as is any
        // other kind of editor.
        if (ourTimeline.getEditor() instanceof EventEditor) ((EventEditor) ourTimeline.getEditor()).refreshSegments();
    }
}
