package dordaNex;

import java.time.LocalDate;

/**
 * An extreme date of the data and the drawn width in pixels of the label of the item that has it.
 */
class DateAndWidth {
    private final LocalDate date;
    private final int width;

    DateAndWidth(LocalDate date, int width) {
        this.date = date;
        this.width = width;
    }

    public LocalDate getDate() { return date; }
    public int getWidth() { return width; }
}
