package dordaNex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

//
// View -> Find: lists the shown events, segments and connections whose names match a pattern;
// choosing one scrolls the diagram to it and marks it. The dialog is built before any file is
// open, so the constructor touches no data. It is hidden, not disposed, when it is closed.
//
class Find extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;                                   // Reference to the parent
    private ArrayList<Object> foundItems = new ArrayList<>(); // the items behind the list lines

    // The objects which appear on the dialog box
    JTextField patternField = new JTextField(20);
    JRadioButton simpleButton = new JRadioButton("Simple", true);
    JRadioButton regexButton = new JRadioButton("Regular expression");
    JCheckBox caseBox = new JCheckBox("Case sensitive");
    JCheckBox umlautsBox = new JCheckBox("Umlauts");
    JButton findButton = new JButton("Find");
    private DefaultListModel<String> resultModel = new DefaultListModel<>();
    JList<String> resultList = new JList<>(resultModel);
    JButton editButton = new JButton("Edit");

    Find(cdGUI mainGUI) {
        ourGUI = mainGUI;
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
        findButton.addActionListener(e -> find());
        patternField.addActionListener(e -> find());
        resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) showItem();
        });
        editButton.addActionListener(e -> editItem());
        // Tool tips
        patternField.setToolTipText("The pattern to look for in the names of the shown items.");
        findButton.setToolTipText("List the shown items whose names match the pattern.");
        resultList.setToolTipText("Choose an item to move the diagram to it and mark it.");
        editButton.setToolTipText("Open the editor of the chosen item.");
        //
        // Lay out the panels
        //
        final JPanel patternPanel = new JPanel(flowLayoutLeft);
        patternPanel.add(new JLabel("Pattern:"));
        patternPanel.add(patternField);
        patternPanel.add(findButton);
        final ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(simpleButton);
        typeGroup.add(regexButton);
        final JPanel optionsPanel = new JPanel(flowLayoutLeft);
        optionsPanel.add(simpleButton);
        optionsPanel.add(regexButton);
        optionsPanel.add(caseBox);
        optionsPanel.add(umlautsBox);
        final JScrollPane resultScroll = new JScrollPane(resultList);
        resultScroll.setPreferredSize(new Dimension(400, 200));
        final JPanel resultPanel = new JPanel(flowLayoutLeft);
        resultPanel.add(resultScroll);
        final JPanel buttonsPanel = new JPanel(flowLayoutRight);
        buttonsPanel.add(editButton);
        final Box findPanel = Box.createVerticalBox();
        findPanel.add(patternPanel);
        findPanel.add(optionsPanel);
        findPanel.add(resultPanel);
        findPanel.add(buttonsPanel);
        add(findPanel);
        setTitle("Find");
        pack();
    }

    public void clearLists() {
        foundItems.clear();
        resultModel.clear();
    }

    // Lists the matching shown items: events, the segments of shown timelines, connections
    private void find() {
        clearLists();
        EventData tmpEvents = ourGUI.getInput().getEventData();
        for (int i = 0; i < tmpEvents.getTotalNumberOfEvents(); i++) {
            Event tmpEv = tmpEvents.getEventByIndex(i);
            if (!tmpEv.isShown()) continue;
            String tmpName = Utils.flatline(tmpEv.getName());
            if (matches(tmpName)) addFound(kindOf(tmpEv) + ": " + tmpName, tmpEv);
            SegmentList tmpSegments = tmpEv.getTlSegmentList();
            if (tmpEv.getEventType() != CommonData.EventType.TIMELINE || tmpSegments == null) continue;
            for (int j = 0; j < tmpSegments.getNumberOfSegments(); j++) {
                Segment tmpSeg = tmpSegments.getASegment(j);
                String tmpText = Utils.flatline(tmpSeg.getText());
                if (matches(tmpText)) addFound("Segment: " + tmpText, tmpSeg);
            }
        }
        ConnectionData tmpConnections = ourGUI.getInput().getConnections();
        for (int i = 0; i < tmpConnections.getNumberOfConnections(); i++) {
            Connection tmpCn = tmpConnections.getConnection(i);
            if (tmpCn.isShown() && matches(tmpCn.getID())) addFound("Connection: " + tmpCn.getID(), tmpCn);
        }
    }

    private boolean matches(String target) {
        return Utils.patternMatch(patternField.getText(), target, simpleButton.isSelected(), caseBox.isSelected(),
                umlautsBox.isSelected());
    }

    private void addFound(String line, Object item) {
        foundItems.add(item);
        resultModel.addElement(line);
    }

    private static String kindOf(Event ev) {
        switch (ev.getEventType()) {
            case TIMELINE: return "Timeline";
            case TIMELINE_EVENT: return "Timeline event";
            case GENERAL_EVENT: return "General event";
            default: return "Untimed event";
        }
    }

    // Scrolls the diagram so the chosen item stands inside the view, then marks it
    private void showItem() {
        int tmpIndex = resultList.getSelectedIndex();
        if (tmpIndex < 0) return;
        Object tmpItem = foundItems.get(tmpIndex);
        double tmpY;
        if (tmpItem instanceof Event) tmpY = ((Event) tmpItem).getPositionY();
        else if (tmpItem instanceof Segment) tmpY = ((Segment) tmpItem).getBounds().getCenterY();
        else tmpY = ((Connection) tmpItem).getLine().getBounds2D().getCenterY();
        // A little before the date where the item is marked; an untimed item keeps the view's start
        LocalDate tmpDate = dateOf(tmpItem);
        tmpDate = (tmpDate == null) ? ourGUI.getViewStartDate() : tmpDate.minusDays(ourGUI.getViewRangeDays() / 10);
        ourGUI.showPosition(tmpDate, (int) tmpY);
        ourGUI.getTimePanel().setFound(tmpItem, true);
    }

    // Where the diagram puts the black arrow: at a dated event's start, the middle of a segment,
    // the middle between a connection's dated ends; null for an untimed event
    private static LocalDate dateOf(Object item) {
        if (item instanceof Segment)
            return middle(((Segment) item).getDates().getEarlyStartDate(), ((Segment) item).getDates().getEarlyEndDate());
        if (item instanceof Connection) {
            Connection tmpCn = (Connection) item;
            return middle(endDate(tmpCn.getSourceEvent(), tmpCn.getSourceStart(), tmpCn.getSourceEnd()),
                    endDate(tmpCn.getDestEvent(), tmpCn.getDestStart(), tmpCn.getDestEnd()));
        }
        if (((Event) item).getEventType() == CommonData.EventType.UNTIMED) return null;
        return ((Event) item).getDates().getEarlyStartDate();
    }

    // Where a connection meets its event: the event itself, or the date or stretch on it
    private static LocalDate endDate(Event ev, LocalDate from, LocalDate to) {
        if (from == null || ev.getEventType() == CommonData.EventType.UNTIMED) return dateOf(ev);
        return middle(from, to);
    }

    private static LocalDate middle(LocalDate a, LocalDate b) {
        if (a == null || b == null) return (a == null) ? b : a;
        return a.plusDays(ChronoUnit.DAYS.between(a, b) / 2);
    }

    private void editItem() {
        int tmpIndex = resultList.getSelectedIndex();
        if (tmpIndex < 0) return;
        Object tmpItem = foundItems.get(tmpIndex);
        if (tmpItem instanceof Event) ourGUI.showEventEditor((Event) tmpItem);
        else if (tmpItem instanceof Segment) ourGUI.showSegmentEditor((Segment) tmpItem);
        else ourGUI.showConnectionEditor((Connection) tmpItem);
    }
}
