/*
 * Holds one timeline segment: its text, its palette colour name, a Dates with only the early start
 * and early end set, and the timeline it belongs to. The editor field records the SegmentEditor
 * open on it, and bounds records where the diagram last drew it, for click tests. toJSON writes
 * the text, the colour under the key "colour" and the two dates as one object.
 */
package dordaNex;

import java.awt.geom.Rectangle2D;
import java.time.LocalDate;

import javax.swing.JDialog;

import org.json.JSONWriter;

/**
 * A stretch of a timeline between a start and an end date, drawn on the timeline in its own
 * palette colour with its text.
 */
class Segment {
    private String text;
    private String color;
    private final Dates dates;
    private final Event timeline;
    private JDialog editor;
    private Rectangle2D bounds;                 // where it was drawn, for hit detection

    Segment(String text, String color, LocalDate start, LocalDate end, Event timeline) {
        this.text = text;
        this.color = color;
        // The late start and late end stay null; the editor and toJSON read and write only the
        // early dates.
        dates = new Dates(start, null, end, null);
        this.timeline = timeline;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public Dates getDates() { return dates; }
    public Event getTimeline() { return timeline; }
    public JDialog getEditor() { return editor; }
    public void setEditor(JDialog editor) { this.editor = editor; }
    public Rectangle2D getBounds() { return bounds; }
    public void setBounds(Rectangle2D bounds) { this.bounds = bounds; }

    public boolean isClickedSegment(double x, double y) {
        // False until the segment has been drawn once, since bounds stays null until then.
        return (bounds != null) && bounds.contains(x, y);
    }

    public void toJSON(JSONWriter writer, cdGUI mainGUI) {
        writer.object()
            .key("text").value(text)
            .key("colour").value(color)
            .key("startDate").value(Dates.format(dates.getEarlyStartDate()))
            .key("endDate").value(Dates.format(dates.getEarlyEndDate()))
            .endObject();
    }
}
