/*
 * Holds one connection between two events: which events it joins, the optional dates on each end,
 * how its line and labels are drawn, and the shapes last drawn for them. The drawing code stores
 * the drawn line and label bounds through the setters, and the isClicked methods test mouse points
 * against those stored shapes, so hits follow the last paint. getID gives the name used for
 * sorting and listing. toJSON writes every field plus the shared metadata as one JSON object,
 * naming the two ends by their event names.
 */
package dordaNex;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;

import org.json.JSONWriter;

/**
 * A line from a source item to a destination item. At each end two dates give the stretch of the
 * item where the line starts or ends (the second may be null for a single date); no dates mean the
 * item itself. The name can be shown as a label near either end, at an offset that the user drags.
 */
class Connection extends CommonData {

    enum LineType {DIRECT, CURVED, ANGLED}
    enum DashType {PLAIN, DASHED, DOTTED}

    private Event sourceEvent, destEvent;
    private LocalDate sourceStart, sourceEnd, destStart, destEnd;
    private LineType lineType;
    private DashType dashType;
    private boolean arrowSource, arrowDestination, thick;
    /**
     * The curve control offsets as whole numbers; the editor stores them whatever the line type,
     * and toJSON always saves them.
     */
    private int bezierCtrlX, bezierCtrlY;
    private boolean showNameSource, showNameDestination;
    /**
     * The label positions; toJSON reads their coordinates, so both must be non-null before saving,
     * even while the label is hidden.
     */
    private Point2D posNameSource, posNameDestination;
    /**
     * Set and read by callers while a label is selected; this class only holds them.
     */
    private boolean srcNameSelected, dstNameSelected;
    private Shape line;                                         // as drawn, for hit detection
    /**
     * The bounds of the two labels as last drawn; the click tests ignore them while that label is
     * hidden.
     */
    private Rectangle2D boundsNameSource, boundsNameDestination;

    Connection(String name, String description, String color, Event sourceEvent, LocalDate sourceStart, LocalDate sourceEnd,
            Event destEvent, LocalDate destStart, LocalDate destEnd, LineType lineType, DashType dashType,
            boolean arrowSource, boolean arrowDestination, boolean thick, int bezierCtrlX, int bezierCtrlY,
            boolean showNameSource, Point2D posNameSource, boolean showNameDestination, Point2D posNameDestination) {
        // The description goes through setDescription, which turns null into "", while the other
        // fields are stored as given.
        super(name, color);
        setDescription(description);
        this.sourceEvent = sourceEvent;
        this.sourceStart = sourceStart;
        this.sourceEnd = sourceEnd;
        this.destEvent = destEvent;
        this.destStart = destStart;
        this.destEnd = destEnd;
        this.lineType = lineType;
        this.dashType = dashType;
        this.arrowSource = arrowSource;
        this.arrowDestination = arrowDestination;
        this.thick = thick;
        this.bezierCtrlX = bezierCtrlX;
        this.bezierCtrlY = bezierCtrlY;
        this.showNameSource = showNameSource;
        this.posNameSource = posNameSource;
        this.showNameDestination = showNameDestination;
        this.posNameDestination = posNameDestination;
    }

    /**
     * The name, or the names of the two ends where the connection has none.
     */
    public String getID() {
        // A blank name (empty or whitespace only) falls back to the two end names, each flattened
        // by Utils.flatline and joined by " - "; ends named Rome and Carthage give "Rome -
        // Carthage". Names stay in their escaped form.
        if (!getName().isBlank()) return getName();
        return Utils.flatline(sourceEvent.getName()) + " - " + Utils.flatline(destEvent.getName());
    }

    public Event getSourceEvent() { return sourceEvent; }
    public void setSourceEvent(Event ev) { sourceEvent = ev; }
    public Event getDestEvent() { return destEvent; }
    public void setDestEvent(Event ev) { destEvent = ev; }
    public LocalDate getSourceStart() { return sourceStart; }
    public LocalDate getSourceEnd() { return sourceEnd; }
    public LocalDate getDestStart() { return destStart; }
    public LocalDate getDestEnd() { return destEnd; }
    public void setSourceDates(LocalDate start, LocalDate end) { sourceStart = start; sourceEnd = end; }
    public void setDestDates(LocalDate start, LocalDate end) { destStart = start; destEnd = end; }
    public LineType getLineType() { return lineType; }
    public void setLineType(LineType t) { lineType = t; }
    public DashType getDashType() { return dashType; }
    public void setDashType(DashType t) { dashType = t; }
    public boolean isArrowSource() { return arrowSource; }
    public boolean isArrowDestination() { return arrowDestination; }
    public boolean isThick() { return thick; }
    public void setFlags(boolean arrowSource, boolean arrowDestination, boolean thick) {
        this.arrowSource = arrowSource;
        this.arrowDestination = arrowDestination;
        this.thick = thick;
    }
    public int getBezierCtrlX() { return bezierCtrlX; }
    public int getBezierCtrlY() { return bezierCtrlY; }
    public void setBezierCtrl(int x, int y) { bezierCtrlX = x; bezierCtrlY = y; }
    public boolean isShowNameSource() { return showNameSource; }
    public boolean isShowNameDestination() { return showNameDestination; }
    public void setShowNames(boolean source, boolean destination) { showNameSource = source; showNameDestination = destination; }
    public Point2D getPosNameSource() { return posNameSource; }
    public void setPosNameSource(Point2D p) { posNameSource = p; }
    public Point2D getPosNameDestination() { return posNameDestination; }
    public void setPosNameDestination(Point2D p) { posNameDestination = p; }
    public boolean isSrcNameSelected() { return srcNameSelected; }
    public void setSrcNameSelected(boolean s) { srcNameSelected = s; }
    public boolean isDstNameSelected() { return dstNameSelected; }
    public void setDstNameSelected(boolean s) { dstNameSelected = s; }
    public Shape getLine() { return line; }
    public void setLine(Shape line) { this.line = line; }
    public Rectangle2D getBoundsNameSource() { return boundsNameSource; }
    public void setBoundsNameSource(Rectangle2D r) { boundsNameSource = r; }
    public Rectangle2D getBoundsNameDestination() { return boundsNameDestination; }
    public void setBoundsNameDestination(Rectangle2D r) { boundsNameDestination = r; }

    /**
     * True within a few pixels of the line as it was last drawn.
     */
    public boolean isClickedConnection(double x, double y) {
        // BasicStroke(8) widens the drawn path into a band 8 pixels wide centred on it, so a point
        // up to 4 pixels either side counts: on a horizontal line at y = 100, a click at y = 103
        // hits and one at y = 105 misses. Before the first paint the line is null and nothing
        // hits.
        return (line != null) && new BasicStroke(8).createStrokedShape(line).contains(x, y);
    }

    public boolean isClickedSrcName(double x, double y) {
        // The label must be shown as well as have bounds, so a hidden label never catches a click.
        return showNameSource && (boundsNameSource != null) && boundsNameSource.contains(x, y);
    }

    public boolean isClickedDstName(double x, double y) {
        return showNameDestination && (boundsNameDestination != null) && boundsNameDestination.contains(x, y);
    }

    /**
     * Writes one JSON object; lineType, dashType and both label positions must be non-null here.
     * Null dates come out as empty strings through Dates.format, and each end is written by its
     * event name only.
     */
    public void toJSON(JSONWriter writer, cdGUI mainGUI) {
        writer.object()
            .key("name").value(getName())
            .key("colour").value(getColor())
            .key("source").value(sourceEvent.getName())
            .key("sourceStart").value(Dates.format(sourceStart))
            .key("sourceEnd").value(Dates.format(sourceEnd))
            .key("destination").value(destEvent.getName())
            .key("destinationStart").value(Dates.format(destStart))
            .key("destinationEnd").value(Dates.format(destEnd))
            .key("lineType").value(lineType.name())
            .key("dashType").value(dashType.name())
            .key("arrowSource").value(arrowSource)
            .key("arrowDestination").value(arrowDestination)
            .key("thick").value(thick)
            .key("bezierCtrlX").value(bezierCtrlX)
            .key("bezierCtrlY").value(bezierCtrlY)
            .key("showNameSource").value(showNameSource)
            .key("posNameSourceX").value(posNameSource.getX())
            .key("posNameSourceY").value(posNameSource.getY())
            .key("showNameDestination").value(showNameDestination)
            .key("posNameDestinationX").value(posNameDestination.getX())
            .key("posNameDestinationY").value(posNameDestination.getY());
        // The metadata keys go into this same object, so this call has to come before endObject.
        metaDataToJSON(writer, mainGUI);
        writer.endObject();
    }
}
