package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;

/**
 * All events of the open file, of every type, in the order they were made or read.
 */
class EventData {
    private final ArrayList<Event> events = new ArrayList<>();
    private final cdGUI ourGUI;

    EventData(cdGUI mainGUI) {
        ourGUI = mainGUI;
    }

    public int getTotalNumberOfEvents() { return events.size(); }
    public Event getEventByIndex(int i) { return events.get(i); }
    public void addEvent(Event ev) { events.add(ev); }
    public void removeEvent(Event ev) { events.remove(ev); }

    public ArrayList<Event> getEvents() { return events; }

    public ArrayList<Event> getEventsOfType(CommonData.EventType type) {
        ArrayList<Event> result = new ArrayList<>();
        for (Event tmpEv : events) if (tmpEv.getEventType() == type) result.add(tmpEv);
        return result;
    }

    public Event getEventByName(String name) {
        for (Event tmpEv : events) if (tmpEv.getName().equals(name)) return tmpEv;
        return null;
    }

    public int getNumberOfTimelines() { return getEventsOfType(CommonData.EventType.TIMELINE).size(); }

    public int getNumberOfEventsOnly() { return events.size() - getNumberOfTimelines(); }

    /**
     * The earliest start of the dated items with the width of that item's label; today when no item
     * has a date.
     */
    public DateAndWidth getEarliestStartDate() {
        Event first = null;
        for (Event tmpEv : events) {
            LocalDate tmpDate = tmpEv.getDates().getEarlyStartDate();
            if (tmpEv.getEventType() != CommonData.EventType.UNTIMED && tmpDate != null
                    && (first == null || tmpDate.isBefore(first.getDates().getEarlyStartDate()))) first = tmpEv;
        }
        if (first == null) return new DateAndWidth(LocalDate.now(), 0);
        return new DateAndWidth(first.getDates().getEarlyStartDate(), labelWidth(first));
    }

    /**
     * The latest end (or start, where there is no end) of the dated items with the width of that
     * item's label; today when no item has a date.
     */
    public DateAndWidth getLatestEndDateWidth() {
        Event last = null;
        for (Event tmpEv : events) {
            LocalDate tmpDate = tmpEv.getDates().getLastDate();
            if (tmpEv.getEventType() != CommonData.EventType.UNTIMED && tmpDate != null
                    && (last == null || tmpDate.isAfter(last.getDates().getLastDate()))) last = tmpEv;
        }
        if (last == null) return new DateAndWidth(LocalDate.now(), 0);
        return new DateAndWidth(last.getDates().getLastDate(), labelWidth(last));
    }

    private int labelWidth(Event ev) {
        return TimePanel.nameWidth(ourGUI.getPreferences(), ev);
    }
}
