/*
 * Reads each non-blank line, splits it on ';' keeping empty trailing fields, and turns it into an
 * event, segment or connection added to the target's lists, with rows going to the RowData and
 * tags to the TagList. Timelines and connection ends are found by name among the events already in
 * the target, so a timeline must come before its timeline events and segments, and both ends of a
 * connection before the connection. The first bad line stops the read and its message is kept for
 * getError; items read before it stay in the target.
 */
package dordaNex;

import java.awt.geom.Point2D;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;

/**
 * Reads a legacy CSV file: one item per line, fields separated by ';' and decoded with
 * Utils.decodeEscapes, the first field the kind of item (see the README). Names, texts and
 * descriptions are held escaped as everywhere else in the program.
 */
class InputFileCSV {

    private final cdGUI ourGUI;
    private final InputFileJSON ourTarget;     // receives the events and connections
    private final RowData ourRows;
    private final TagList ourTags;
    private String ourError = "";              // why the last read failed

    /**
     * Fills the GUI's own input, rows and master tags; the four-argument form lets any other
     * target be filled instead.
     */
    InputFileCSV(cdGUI mainGUI) {
        this(mainGUI, mainGUI.getInput(), mainGUI.getRowData(), mainGUI.getMasterTags());
    }

    InputFileCSV(cdGUI mainGUI, InputFileJSON target, RowData rows, TagList tags) {
        ourGUI = mainGUI;
        ourTarget = target;
        ourRows = rows;
        ourTags = tags;
    }

    /**
     * Empty until a read fails; a later successful read does not clear it.
     */
    public String getError() { return ourError; }

    /**
     * False when the file cannot be read or a line holds no item that can be read.
     */
    public boolean readDataFile(String path) {
        List<String> tmpLines;
        try {
            // The whole file is read as UTF-8, and a malformed byte sequence is reported the same
            // way as a missing file.
            tmpLines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ourError = "could not read " + path + ": " + ex.getMessage();
            System.out.println(ourError);
            return false;
        }
        for (int i = 0; i < tmpLines.size(); i++) {
            // Lines of only white space count as blank too, but they are still counted in the line
            // numbers of error messages.
            if (tmpLines.get(i).isBlank()) continue;
            try {
                // The -1 limit keeps trailing empty fields, so "UNTIMED;a;b;3;" gives five fields
                // rather than four.
                readLine(tmpLines.get(i).split(";", -1));
            } catch (Exception ex) {
                // Line numbers in messages start at 1.
                ourError = "line " + (i + 1) + ": " + ex.getMessage();
                System.out.println("Could not read " + path + " " + ourError);
                return false;
            }
        }
        return true;
    }

    private void readLine(String[] in) {
        // Every field is decoded before use, the kind field included; names and texts are then
        // encoded again by text().
        for (int i = 0; i < in.length; i++) in[i] = Utils.decodeEscapes(in[i]);
        EventData tmpEvents = ourTarget.getEventData();
        switch (in[0]) {
            case "TIMELINE":
            case "GENERAL_EVENT": {
                // Fields: kind, name, colour, the four dates in the same order as InputFileJSON
                // passes them (earliest start required), row, first fit, then the optional
                // metadata from field 9.
                need(in, 9);
                Event ev = new Event(CommonData.EventType.valueOf(in[0]), text(in[1]), in[2], 0, startDate(in[3]),
                        Dates.parse(in[4]), Dates.parse(in[5]), Dates.parse(in[6]), null, null, null);
                // The row is parsed before the event is added, so a bad number stops the line with
                // no event added; parseBoolean turns anything but "true", in any case, into false.
                int tmpRow = Integer.parseInt(in[7]);
                ev.setFirstFit(Boolean.parseBoolean(in[8]));
                readMetaData(in, 9, ev);
                tmpEvents.addEvent(ev);
                if (tmpRow >= 0) ourRows.setRowOfEvent(ev, tmpRow); // -1 is no row, as in JSON files
                break;
            }
            case "TIMELINE_EVENT": {
                // Fields: kind, name, colour, four dates, then the name of its timeline, which
                // must already have been read.
                need(in, 8);
                Event ev = new Event(CommonData.EventType.TIMELINE_EVENT, text(in[1]), in[2], 0, startDate(in[3]),
                        Dates.parse(in[4]), Dates.parse(in[5]), Dates.parse(in[6]), null, null, findTimeline(in[7]));
                readMetaData(in, 8, ev);
                tmpEvents.addEvent(ev);
                break;
            }
            case "UNTIMED": {
                // Fields: kind, name, colour, sequence number; an untimed event has no dates.
                need(in, 4);
                Event ev = new Event(CommonData.EventType.UNTIMED, text(in[1]), in[2], Integer.parseInt(in[3]),
                        null, null, null, null, null, null, null);
                readMetaData(in, 4, ev);
                tmpEvents.addEvent(ev);
                break;
            }
            case "SEGMENT": {
                need(in, 6);
                Event tmpTimeline = findTimeline(in[1]);
                // A timeline read without segments has no list; it is made when its first segment
                // arrives.
                if (tmpTimeline.getTlSegmentList() == null) tmpTimeline.setTlSegmentList(new SegmentList());
                tmpTimeline.getTlSegmentList().addSegment(new Segment(text(in[2]), in[3], Dates.parse(in[4]), Dates.parse(in[5]), tmpTimeline));
                break;
            }
            case "CONNECTION": {
                // Fields: name, colour, source, its start and end, destination, its start and end,
                // line type, dash type, then metadata from field 11; an unknown type name makes
                // valueOf throw.
                need(in, 11);
                // The drawing options are those that "New Connection ..." gives
                Connection cn = new Connection(text(in[1]), "", in[2],
                        findEvent(in[3]), Dates.parse(in[4]), Dates.parse(in[5]),
                        findEvent(in[6]), Dates.parse(in[7]), Dates.parse(in[8]),
                        Connection.LineType.valueOf(in[9]), Connection.DashType.valueOf(in[10]), false, false, false,
                        ourGUI.getPreferences().getBezierCtrlX(), ourGUI.getPreferences().getBezierCtrlY(),
                        false, new Point2D.Double(20, 20), false, new Point2D.Double(20, 20));
                readMetaData(in, 11, cn);
                ourTarget.getConnections().addConnection(cn);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown kind of item " + in[0]);
        }
    }

    /**
     * Checks only a minimum count; fields past the three metadata fields are ignored.
     */
    private static void need(String[] in, int n) {
        if (in.length < n) throw new IllegalArgumentException(in[0] + " needs " + n + " fields, has " + in.length);
    }

    // The decoded text as the program holds it
    private static String text(String in) {
        return Utils.encodeEscapes(in);
    }

    private static LocalDate startDate(String in) {
        LocalDate result = Dates.parse(in);
        if (result == null) throw new IllegalArgumentException("no earliest start date");
        return result;
    }

    // The optional description, links (text|url|...) and tags (tag1,tag2) from field 'first' on
    private void readMetaData(String[] in, int first, CommonData item) {
        // The three metadata fields are optional from the end: a line may stop after the
        // description or after the links.
        if (in.length > first) item.setDescription(text(in[first]));
        if (in.length > first + 1 && !in[first + 1].isEmpty()) {
            String[] tmpLinks = in[first + 1].split("\\|", -1);
            // For example, "a|b|c" has three parts and is refused, while "a|b|c|d" gives two
            // links; link texts and targets are not re-encoded, unlike names.
            if (tmpLinks.length % 2 != 0) throw new IllegalArgumentException("links need text|url pairs");
            for (int i = 0; i < tmpLinks.length; i += 2) item.getLinks().add(new Link(tmpLinks[i], tmpLinks[i + 1]));
        }
        if (in.length > first + 2) {
            // For example, "red, ,blue" gives the tags red and blue: blank parts are skipped and
            // the rest are trimmed before joining the item.
            for (String tmpTag : in[first + 2].split(",")) {
                if (tmpTag.isBlank()) continue;
                item.getTags().add(tmpTag.trim());
                ourTags.addTag(tmpTag);
            }
        }
    }

    private Event findEvent(String name) {
        // Names are compared in their encoded form, the form the events hold them in.
        Event ev = ourTarget.getEventData().getEventByName(text(name));
        if (ev == null) throw new IllegalArgumentException("no item named " + name);
        return ev;
    }

    private Event findTimeline(String name) {
        // Only TIMELINE events are searched, so a general event of the same name is never taken.
        for (Event tmpEv : ourTarget.getEventData().getEventsOfType(CommonData.EventType.TIMELINE))
            if (tmpEv.getName().equals(text(name))) return tmpEv;
        throw new IllegalArgumentException("no timeline named " + name);
    }
}
