package dordaNex;

import java.util.ArrayList;

/**
 * The rows of the diagram, top to bottom, numbered from 0 here and from 1 on the screen.
 */
class RowData {
    private ArrayList<Row> rows = new ArrayList<>();

    public void insertRow(Row row, int index) { rows.add(index, row); }
    public void removeRow(int index) { rows.remove(index); }
    public int getSize() { return rows.size(); }
    public Row getRowByIndex(int i) { return rows.get(i); }

    /**
     * The index of the row that holds the event, or -1.
     */
    public int getRowOfEvent(Event ev) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getEvents().contains(ev)) return i;
        return -1;
    }

    /**
     * Moves the event into the row, adding empty rows below where there are too few.
     */
    public void setRowOfEvent(Event ev, int index) {
        removeEvent(ev);
        while (rows.size() <= index) rows.add(new Row());
        rows.get(index).getEvents().add(ev);
    }

    public void removeEvent(Event ev) {
        for (Row tmpRow : rows) tmpRow.getEvents().remove(ev);
    }

    /**
     * Exchanges the rows of the two objects.
     */
    public void swap(RowData other) {
        ArrayList<Row> tmpRows = rows;
        rows = other.rows;
        other.rows = tmpRows;
    }
}
