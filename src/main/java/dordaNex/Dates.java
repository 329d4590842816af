package dordaNex;

import java.time.LocalDate;

/**
 * The dates of an item. A date known exactly has only its early value; one known only between two
 * bounds has both. Any of the four may be null.
 */
class Dates {
    private LocalDate earlyStart, lateStart, earlyEnd, lateEnd;

    Dates(LocalDate earlyStart, LocalDate lateStart, LocalDate earlyEnd, LocalDate lateEnd) {
        this.earlyStart = earlyStart;
        this.lateStart = lateStart;
        this.earlyEnd = earlyEnd;
        this.lateEnd = lateEnd;
    }

    public LocalDate getEarlyStartDate() { return earlyStart; }
    public LocalDate getLateStartDate() { return lateStart; }
    public LocalDate getEarlyEndDate() { return earlyEnd; }
    public LocalDate getLateEndDate() { return lateEnd; }
    public void setEarlyStartDate(LocalDate d) { earlyStart = d; }
    public void setLateStartDate(LocalDate d) { lateStart = d; }
    public void setEarlyEndDate(LocalDate d) { earlyEnd = d; }
    public void setLateEndDate(LocalDate d) { lateEnd = d; }

    /**
     * The latest date known of the item: its end, else its start.
     */
    public LocalDate getLastDate() {
        if (lateEnd != null) return lateEnd;
        if (earlyEnd != null) return earlyEnd;
        if (lateStart != null) return lateStart;
        return earlyStart;
    }

    public String getSimpleDate(LocalDate early, LocalDate late) {
        if (early == null) return "";
        if (late == null) return Utils.dayFormatterOut.format(early);
        return "between " + Utils.dayFormatterOut.format(early) + " and " + Utils.dayFormatterOut.format(late);
    }

    /**
     * Reads a date as users and files give it; empty text is no date. Throws
     * DateTimeParseException on text that is not a date.
     */
    public static LocalDate parse(String text) {
        if (text == null || text.isBlank()) return null;
        return LocalDate.parse(text.trim(), Utils.dayFormatter);
    }

    public static String format(LocalDate d) {
        return (d == null) ? "" : Utils.dayFormatterOut.format(d);
    }
}
