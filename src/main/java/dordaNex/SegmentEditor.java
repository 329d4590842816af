package dordaNex;

import javax.swing.JDialog;

class SegmentEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    SegmentEditor(cdGUI mainGUI, Segment seg, Event timeline, TimePanel timePanel, boolean isNew) {}
}
