/*
 * Holds the events and connections of the open file and fills them, together with the GUI's
 * preferences, export settings, texts, saved filters, tags and rows, from a single JSON object.
 * Reading goes in passes: settings and lists first, then every event, then timeline links and rows
 * once all events exist, then the connections, which find their ends by name. Any missing required
 * key or bad value ends the read with false, and whatever was added before it stays in place.
 */
package dordaNex;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import javax.swing.ImageIcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the open file, and the reader of JSON data files as OutputFile writes them. The
 * file's settings go to the GUI's dialogs; rows, tags and saved filters to the GUI's lists.
 */
class InputFileJSON {

    private final cdGUI ourGUI;
    private final EventData ourEvents;
    private final ConnectionData ourConnections = new ConnectionData();

    InputFileJSON(cdGUI mainGUI) {
        ourGUI = mainGUI;
        ourEvents = new EventData(mainGUI);
    }

    public EventData getEventData() { return ourEvents; }
    public ConnectionData getConnections() { return ourConnections; }

    /**
     * False when the file cannot be read or is not a data file.
     */
    public boolean readDataFile(String path) {
        try {
            // Files.readString decodes as UTF-8 and throws on malformed input, which the catch
            // below reports like any other failure.
            JSONObject in = new JSONObject(Files.readString(Paths.get(path)));
            // Icons are looked up relative to the data file's folder; the absolute path is taken
            // first because a bare file name has no parent.
            File folder = new File(path).getAbsoluteFile().getParentFile();
            if (in.has("preferences")) ourGUI.getPreferences().fromJSON(in.getJSONObject("preferences"));
            if (in.has("exportHTML")) {
                JSONObject html = in.getJSONObject("exportHTML");
                // Once exportHTML is present, its folder, subdirs and width keys are all required.
                ourGUI.getHTMLDialog().setHTMLPrimaryPath(html.getString("folder"));
                ourGUI.getHTMLDialog().setHTMLSubdirs(html.getBoolean("subdirs"));
                ourGUI.getHTMLDialog().setHTMLWidth(html.getInt("width"));
            }
            if (in.has("exportImage")) ourGUI.getExportDialog().fromJSON(in.getJSONObject("exportImage"));
            ourGUI.setIntroText(in.optString("introduction", ""));
            ourGUI.setTechText(in.optString("techText", ""));
            // Filters and the two texts are optional with defaults, while tags, rows, events and
            // connections are required and a missing one throws.
            for (Object tmpFilter : in.optJSONArray("filters", new JSONArray()))
                ourGUI.getSavedFilterData().addFilter(Filter.fromJSON((JSONObject) tmpFilter));
            for (Object tmpTag : in.getJSONArray("tags")) ourGUI.getMasterTags().addTag(tmpTag.toString());
            RowData rows = ourGUI.getRowData();
            while (rows.getSize() < in.getInt("rows")) rows.insertRow(new Row(), rows.getSize());

            JSONArray events = in.getJSONArray("events");
            // The second loop pairs JSON entry i with getEventByIndex(i), so it relies on these
            // events taking the same indexes as they are added here.
            for (int i = 0; i < events.length(); i++) ourEvents.addEvent(readEvent(events.getJSONObject(i), folder));
            // Timelines are joined by name once all events exist
            for (int i = 0; i < events.length(); i++) {
                JSONObject tmpJSON = events.getJSONObject(i);
                Event tmpEv = ourEvents.getEventByIndex(i);
                if (tmpJSON.has("timelineOfTimelineEvent"))
                    tmpEv.setEventTimeline(findEvent(tmpJSON.getString("timelineOfTimelineEvent")));
                // The row may be stored as a number or as a string, hence toString and parseInt; a
                // negative row means the event has no row.
                if (tmpJSON.has("row") && Integer.parseInt(tmpJSON.get("row").toString()) >= 0)
                    rows.setRowOfEvent(tmpEv, Integer.parseInt(tmpJSON.get("row").toString()));
            }
            // Connections come last because both their ends are looked up among the events already
            // read.
            for (Object tmpCn : in.getJSONArray("connections")) ourConnections.addConnection(readConnection((JSONObject) tmpCn));
        } catch (Exception ex) {
            System.out.println("Could not read " + path + ": " + ex.getMessage());
            return false;
        }
        return true;
    }

    private Event readEvent(JSONObject in, File folder) {
        // Type, name and colour are required, while dates and icons are optional and come back
        // null when absent; the timeline is joined in the second pass.
        Event ev = new Event(CommonData.EventType.valueOf(in.getString("type")), in.getString("name"), in.getString("colour"),
                in.optInt("untimedSequenceNo", 0), date(in, "earliestStartDate"), date(in, "latestStartDate"),
                date(in, "earliestEndDate"), date(in, "latestEndDate"), icon(in, "startIcon", folder), icon(in, "endIcon", folder), null);
        ev.setFirstFit(in.optBoolean("firstFit", false));
        readMetaData(in, ev);
        if (in.has("segments")) {
            SegmentList tmpSegments = new SegmentList();
            for (Object tmpObj : in.getJSONArray("segments")) {
                JSONObject s = (JSONObject) tmpObj;
                // Each segment needs text and colour; its dates are optional.
                tmpSegments.addSegment(new Segment(s.getString("text"), s.getString("colour"), date(s, "startDate"), date(s, "endDate"), ev));
            }
            ev.setTlSegmentList(tmpSegments);
        }
        return ev;
    }

    private Connection readConnection(JSONObject in) {
        // Every drawing option is required here, whereas CSV files fill them with defaults.
        Connection cn = new Connection(in.getString("name"), "", in.getString("colour"),
                findEvent(in.getString("source")), date(in, "sourceStart"), date(in, "sourceEnd"),
                findEvent(in.getString("destination")), date(in, "destinationStart"), date(in, "destinationEnd"),
                Connection.LineType.valueOf(in.getString("lineType")), Connection.DashType.valueOf(in.getString("dashType")),
                in.getBoolean("arrowSource"), in.getBoolean("arrowDestination"), in.getBoolean("thick"),
                in.getInt("bezierCtrlX"), in.getInt("bezierCtrlY"),
                in.getBoolean("showNameSource"), new Point2D.Double(in.getDouble("posNameSourceX"), in.getDouble("posNameSourceY")),
                in.getBoolean("showNameDestination"), new Point2D.Double(in.getDouble("posNameDestinationX"), in.getDouble("posNameDestinationY")));
        readMetaData(in, cn);
        return cn;
    }

    // Description, links and tags; tags also join the master list
    private void readMetaData(JSONObject in, CommonData item) {
        // The description defaults to empty; links need both text and url.
        item.setDescription(in.optString("description", ""));
        for (Object tmpObj : in.optJSONArray("links", new JSONArray())) {
            JSONObject l = (JSONObject) tmpObj;
            item.getLinks().add(new Link(l.getString("text"), l.getString("url")));
        }
        for (Object tmpTag : in.optJSONArray("tags", new JSONArray())) {
            // Tags join the item and the master list as stored, without trimming.
            item.getTags().add(tmpTag.toString());
            ourGUI.getMasterTags().addTag(tmpTag.toString());
        }
    }

    private Event findEvent(String name) {
        Event ev = ourEvents.getEventByName(name);
        // The JSONException is caught in readDataFile, which reports it and fails the read.
        if (ev == null) throw new JSONException("No event named " + name);
        return ev;
    }

    private static LocalDate date(JSONObject in, String key) {
        // An absent key gives null; a present value goes to Dates.parse.
        return in.has(key) ? Dates.parse(in.getString(key)) : null;
    }

    // An icon is looked up by its file name beside the data file; a missing one is no icon
    private static ImageIcon icon(JSONObject in, String key, File folder) {
        if (!in.has(key)) return null;
        File iconFile = new File(folder, in.getString(key));
        return iconFile.isFile() ? new ImageIcon(iconFile.getPath()) : null;
    }
}
