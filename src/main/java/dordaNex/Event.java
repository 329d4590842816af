/*
 * Event models one item on the chart: its kind, its four bounding dates, its start and end icons,
 * the timeline it belongs to, and the screen position and name rectangle that drawing code stores
 * for hit tests. Some fields only matter for certain kinds: segments for timelines, and a sequence
 * number for untimed events. toJSON writes one JSON object whose keys depend on the kind.
 * getEventHTMLSummary builds an HTML page from the same data and adds connections fetched through
 * the main GUI.
 */
package dordaNex;

import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;
import java.time.LocalDate;

import javax.swing.ImageIcon;

import org.json.JSONWriter;

class Event extends CommonData {
    private CommonData.EventType eType;                  // what type of event?
    private boolean firstFit;
    private int sequenceNo;
    private Dates dates;
    private ImageIcon icon;                                // The icon representing the event
    private ImageIcon endIcon;                             // The icon representing the end of the event
    private Event timeline;                                // For timeline events the timeline they belong to
    private SegmentList segmentList;
    private EventData eventList;
    /**
     * The array is final and getPosition returns this same array, so a caller writing into it
     * moves the event without calling setPosition.
     */
    private final int[] position = new int[2];             // x & y position for image icon & name
    /**
     * This stays null until drawing code calls setNameBounds, and isClicked returns false while it
     * is null.
     */
    private Rectangle2D nameBounds;                          // name bounds for hit detection

    Event(CommonData.EventType eType, String name, String color, int seq, LocalDate eStartDate, LocalDate lStartDate, LocalDate eEndDate, LocalDate lEndDate, ImageIcon sIcon, ImageIcon eIcon, Event timeline) {
        super(name, color);
        this.eType = eType;
        this.sequenceNo = seq;
        dates = new Dates(eStartDate, lStartDate, eEndDate, lEndDate);
        this.icon = sIcon;
        endIcon = eIcon;
        this.timeline=timeline;
    }

    public String getID() { return super.getName(); }

    public CommonData.EventType getEventType() { return eType; }
    public String getEventTypeAsName() { return eType.name(); }
    public void setEventType(CommonData.EventType t) { eType = t; }

    /**
     * For any kind other than UNTIMED this prints a warning and returns 0, whatever value is
     * stored.
     */
    public int getSequenceNo() {
        int result = sequenceNo;
        if (this.eType!=CommonData.EventType.UNTIMED)
            {System.out.println("Can't get sequence number for non-Untimed event!");result=0;}
        return result;
    }

    /**
     * For any kind other than UNTIMED this stores 0. setEventType does not restore an earlier
     * value, so the type must be set to UNTIMED before the sequence number is set.
     */
    public void setSequenceNo(int seq) {
        int newSeq = seq;
        if (this.eType!=CommonData.EventType.UNTIMED)
            {System.out.println("Can't set sequence number for non-Untimed event!");newSeq=0;}
        sequenceNo = newSeq;
    }

    public boolean getFirstFit() { return firstFit; }

    public void setFirstFit(boolean firstFit) { this.firstFit = firstFit; }

    public Dates getDates() { return dates; }

    public ImageIcon getIcon() { return icon; }
    public void setIcon(ImageIcon icon) { this.icon=icon; }
    public ImageIcon getEndIcon() { return endIcon; }
    public void setEndIcon(ImageIcon e) { endIcon=e; }
    public Event getEventTimeline() { return timeline; }
    public void setEventTimeline(Event tl) { timeline=tl; }

    public SegmentList getTlSegmentList() { return this.segmentList; }
    public void setTlSegmentList(SegmentList segments ) { this.segmentList = segments; }

    public EventData getTlEventList() { return eventList; }
    public void setTlEventList(EventData eList) { this.eventList = eList; }

    public int[] getPosition() { return position; }
    public int getPositionX() { return position[0]; }
    public int getPositionY() { return  position[1]; }
    public void setPosition(int x, int y) {
        position[0] = x;
        position[1] = y;             
    }    
    
    public Rectangle2D getNameBounds() { return nameBounds; }
    public void setNameBounds(Rectangle2D nameBounds) {
        this.nameBounds = nameBounds;
    }

    /**
     * The test uses only the name rectangle. Clicks on the icon are not counted here.
     */
    public boolean isClicked(double mouseX, double mouseY) {
      if ((nameBounds != null) && (nameBounds.contains(mouseX, mouseY)))
         return true;
      else
        return false;
    }

    /**
     * Keys are written in a fixed order by kind. A TIMELINE gets type, name, colour, dates,
     * startIcon, endIcon, row, firstFit, metadata and then segments. A TIMELINE_EVENT gets dates,
     * startIcon and timelineOfTimelineEvent but no row. An UNTIMED event gets only
     * untimedSequenceNo besides the common keys.
     */
    public void toJSON(JSONWriter writer, cdGUI mainGUI) {
        writer.object();
        writer.key("type").value(this.getEventType().toString())
            .key("name").value(this.getName())
            .key("colour").value(this.getColor());
        if ((this.getEventType().equals(CommonData.EventType.TIMELINE)) || (this.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) || (this.getEventType().equals(CommonData.EventType.GENERAL_EVENT))) {           // for timelines, timeline events and general events
            // The earliest start date is written without a null check, so these three kinds need
            // an early start date. The other three dates are optional keys.
            writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(this.getDates().getEarlyStartDate()));
            if (this.getDates().getLateStartDate() != null) writer.key("latestStartDate").value(Utils.dayFormatterOut.format(this.getDates().getLateStartDate()));
            if (this.getDates().getEarlyEndDate() != null) writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(this.getDates().getEarlyEndDate()));
            if (this.getDates().getLateEndDate() != null) writer.key("latestEndDate").value(Utils.dayFormatterOut.format(this.getDates().getLateEndDate()));
            // The icon's toString text is treated as a path and only its last element is saved,
            // e.g. "icons/star.png" gives "star.png".
            if (this.getIcon() != null) writer.key("startIcon").value(Paths.get(this.getIcon().toString()).getFileName().toString());
        }
        if ((this.getEventType().equals(CommonData.EventType.TIMELINE)) && (this.getEndIcon() != null)) writer.key("endIcon").value(Paths.get(this.getEndIcon().toString()).getFileName().toString());          // for timelines
        // getEventTimeline() is dereferenced here, so every TIMELINE_EVENT must have its timeline
        // set before saving.
        if (this.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) writer.key("timelineOfTimelineEvent").value(this.getEventTimeline().getName());                       // for timeline events
        // The row number is written as a string, while firstFit is written as a JSON boolean.
        if ((this.getEventType().equals(CommonData.EventType.TIMELINE)) || (this.getEventType().equals(CommonData.EventType.GENERAL_EVENT))) writer.key("row").value(String.valueOf(mainGUI.getRowData().getRowOfEvent(this))).key("firstFit").value(this.getFirstFit());  // for timelines and general events
        // This call runs only for UNTIMED, so getSequenceNo returns the stored value and prints no
        // warning.
        if (this.getEventType().equals(CommonData.EventType.UNTIMED)) writer.key("untimedSequenceNo").value(this.getSequenceNo());                   // for untimed events
        this.metaDataToJSON(writer, mainGUI);      // for all
        // A null or empty segment list leaves out the "segments" key entirely instead of writing
        // an empty array.
        if (this.getEventType().equals(CommonData.EventType.TIMELINE) && (this.segmentList != null) && (this.segmentList.getNumberOfSegments() > 0)) {          // for timelines
            writer.key("segments");
            writer.array();
            for (int j=0; j < this.segmentList.getNumberOfSegments(); j++) {
                this.segmentList.getASegment(j).toJSON(writer, mainGUI);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    /**
     * Sections are appended in this order: title, dates, segments (timelines only), description
     * with its links, then connections. Names are passed through flatline and then escaped.
     */
    public String getEventHTMLSummary(cdGUI mainGUI) {
        String result = Utils.makeH1(this.getEventType().toString() + " " + escapeHtml(Utils.flatline(this.getName())));    // event name as title
        // dates
        result += "<h2>Dates</h2>\n";
        // Untimed events still get the "Dates" heading but no date lines under it.
        if (!this.getEventType().equals(CommonData.EventType.UNTIMED)) {                                // not untimed
            result += "Start: " + this.getDates().getSimpleDate(this.getDates().getEarlyStartDate(), this.getDates().getLateStartDate()) + "<br>\n";
            if (this.getDates().getEarlyEndDate() != null) result += "End : " + this.getDates().getSimpleDate(this.getDates().getEarlyEndDate(), this.getDates().getLateEndDate()) + "<br>\n";
        }
        // segments (for timeline)
        if (this.getEventType().equals(CommonData.EventType.TIMELINE)) {
            SegmentList ourSegs = this.segmentList;
            if ((ourSegs != null) && (ourSegs.getNumberOfSegments() != 0)) {
                // The sort is called on the event's own segment list, not on a copy made here.
                ourSegs.sortSegmentsByStart();
                result += "<h2>Segments</h2>\n";
                for (int i = 0; i < ourSegs.getNumberOfSegments(); i++) {
                    Segment s = ourSegs.getASegment(i);
                    result += Utils.makeH3(escapeHtml(s.getText()));
                    result += "Start: " + s.getDates().getSimpleDate(s.getDates().getEarlyStartDate(), s.getDates().getLateStartDate()) + "<br>\n";
                    result += "End: " + s.getDates().getSimpleDate(s.getDates().getEarlyEndDate(), s.getDates().getLateEndDate()) + "<br>\n";
                }
            }
        }
        // description
        String tmp = this.getDescription();
        // Links are listed only inside this block, so an event with a blank description shows none
        // of its links.
        if (!(tmp.isEmpty()) && !(tmp.isBlank())) {
            result += "<h2>Description</h2>\n";
            // Escaping runs before the replacement, so the inserted "<br>" tags are not escaped.
            // The replacement targets the stored backslash-n escape sequence, not real line
            // breaks.
            tmp = escapeHtml(tmp).replace("\\n", "<br>\n");
            result += tmp + "<br>\n";
            // links
            if (this.getLinks().size() != 0) {
                result += "<h2>Links</h2>\n";
                for (int j=0; j<this.getLinks().size(); j++) result += Utils.makeExtLink(this.getLinks().get(j).getURL(), this.getLinks().get(j).getText()) + "<br>\n";
            }
        }
        // connections
        if (mainGUI.getInput().getConnections().getNumberOfConnections() != 0) {
            result += "<h2>Connections</h2>\n";
            ConnectionData allConnections = mainGUI.getInput().getConnections();
            // incoming
            ConnectionData inConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.INCOMING);
            inConnections.sortConnectionsByName();
            if (inConnections.getNumberOfConnections() != 0) {
                result += Utils.makeH3("Incoming");
                for (int i = 0; i < inConnections.getNumberOfConnections(); i++) {
                    result += "<strong> from </strong>" + escapeHtml(Utils.flatline(inConnections.getConnection(i).getSourceEvent().getName())) + "\n";
                    result += "<blockquote>" + escapeHtml(inConnections.getConnection(i).getDescription()).replace("\\n","<br>")+ "</blockquote>\n";
                }
            }
            // outgoing
            ConnectionData outConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.OUTGOING);
            outConnections.sortConnectionsByName();
            if (outConnections.getNumberOfConnections() != 0) {
                result += Utils.makeH3("Outgoing");
                for (int i = 0; i < outConnections.getNumberOfConnections(); i++) {
                    result += "<strong> to </strong>" + escapeHtml(Utils.flatline(outConnections.getConnection(i).getDestEvent().getName())) + "<br>\n";
                    result += "<blockquote>" + escapeHtml(outConnections.getConnection(i).getDescription()).replace("\\n","<br>")+ "</blockquote>\n";
                }
            }
        }        
        return result;
    }

    /**
     * "&" is replaced first. Otherwise the "&" inside entities created by the later replacements
     * would be escaped again, e.g. "<" would end up as "&amp;lt;". A null input is returned as
     * null.
     */
    private static String escapeHtml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

}
