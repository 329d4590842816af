/*
 * Keeps the connections of the open file in one list, in the order added unless
 * sortConnectionsByName reorders it. getConnectedEvents filters it into a new ConnectionData that
 * shares the same Connection objects. The date methods scan every non-null end date of every
 * connection.
 */
package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * All connections of the open file.
 */
class ConnectionData {

    enum Direction {INCOMING, OUTGOING}

    private final ArrayList<Connection> connections = new ArrayList<>();

    public int getNumberOfConnections() { return connections.size(); }
    public Connection getConnection(int i) { return connections.get(i); }
    public void addConnection(Connection cn) { connections.add(cn); }
    public void removeConnection(Connection cn) { connections.remove(cn); }

    /**
     * A new list of the connections that end at (INCOMING) or start from (OUTGOING) the event.
     */
    public ConnectionData getConnectedEvents(Event ev, Direction direction) {
        ConnectionData result = new ConnectionData();
        for (Connection tmpCn : connections) {
            // Events are matched by identity, not by name, so two events with the same name stay
            // apart.
            Event end = (direction == Direction.INCOMING) ? tmpCn.getDestEvent() : tmpCn.getSourceEvent();
            if (end == ev) result.addConnection(tmpCn);
        }
        return result;
    }

    public void sortConnectionsByName() {
        // Sorting uses getID ignoring case, so an unnamed connection sorts under its end names.
        connections.sort((a, b) -> a.getID().compareToIgnoreCase(b.getID()));
    }

    /**
     * The earliest of the dates at the connections' ends, or null where no connection has one.
     */
    public LocalDate getEarliestStartDate() {
        LocalDate result = null;
        // End dates count too, so the earliest may be a destination end; dates 1 May 1900 and 1
        // January 1890 give 1 January 1890.
        for (LocalDate tmpDate : endDates()) if (result == null || tmpDate.isBefore(result)) result = tmpDate;
        return result;
    }

    public LocalDate getLatestEndDate() {
        LocalDate result = null;
        for (LocalDate tmpDate : endDates()) if (result == null || tmpDate.isAfter(result)) result = tmpDate;
        return result;
    }

    private ArrayList<LocalDate> endDates() {
        ArrayList<LocalDate> result = new ArrayList<>();
        for (Connection tmpCn : connections) {
            // Null dates are skipped, so a connection joined to whole items adds nothing to either
            // extreme.
            for (LocalDate tmpDate : new LocalDate[] {tmpCn.getSourceStart(), tmpCn.getSourceEnd(), tmpCn.getDestStart(), tmpCn.getDestEnd()})
                if (tmpDate != null) result.add(tmpDate);
        }
        return result;
    }
}
