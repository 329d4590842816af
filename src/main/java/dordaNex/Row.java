package dordaNex;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * One row of the diagram with the timelines and general events that stand in it.
 */
class Row {
    private final ArrayList<Event> events = new ArrayList<>();
    private Rectangle2D numberBounds;           // the row number as drawn, for hit detection

    public ArrayList<Event> getEvents() { return events; }
    public void setNumberBounds(Rectangle2D r) { numberBounds = r; }

    public boolean isClickedRow(double x, double y) {
        return (numberBounds != null) && numberBounds.contains(x, y);
    }
}
