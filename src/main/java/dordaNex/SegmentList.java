/*
 * Holds one timeline's segments in an ordered list; the diagram draws them by index, and
 * SegmentEditor adds and removes them.
 */
package dordaNex;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The segments of one timeline.
 */
class SegmentList {
    private final ArrayList<Segment> segments = new ArrayList<>();

    public int getNumberOfSegments() { return segments.size(); }
    public Segment getASegment(int i) { return segments.get(i); }
    public void addSegment(Segment s) { segments.add(s); }
    public void removeSegment(Segment s) { segments.remove(s); }

    /**
     * Orders by early start date, the date the editor shows as Start.
     */
    public void sortSegmentsByStart() {
        segments.sort(Comparator.comparing((Segment s) -> s.getDates().getEarlyStartDate()));
    }
}
