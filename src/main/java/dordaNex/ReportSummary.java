package dordaNex;

import java.awt.Desktop;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * The Summary Report: every item of the open file with its dates and metadata. The window and the
 * page helpers are shared with ReportXref and ReportMissing, which give their own page.
 */
class ReportSummary extends JFrame {
    private static final long serialVersionUID = 1L;
    cdGUI mainGUI;
    private String ourPage;
    JEditorPane pane = new JEditorPane();

    ReportSummary(cdGUI mainGUI) {
        this(mainGUI, "Summary Report");
    }

    // The report window showing buildPage()
    ReportSummary(cdGUI mainGUI, String title) {
        super(title);
        this.mainGUI = mainGUI;
        ourPage = buildPage();
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setText(ourPage);
        pane.setCaretPosition(0);
        // "#..." jumps within the page, anything else opens in the browser
        pane.addHyperlinkListener(e -> {
            if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) return;
            String tmpRef = e.getDescription();
            if (tmpRef.startsWith("#")) {
                pane.scrollToReference(tmpRef.substring(1));
            } else {
                try {
                    Desktop.getDesktop().browse(new URI(Utils.URLpercents(tmpRef)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        add(new JScrollPane(pane));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(700, 600);
        setLocation(mainGUI.getX() + 80, mainGUI.getY() + 80);
    }

    /**
     * The page for summary.html, or "" when there are no events, no connections and no introduction.
     */
    public String getSummaryHTML() {
        if (items().isEmpty() && mainGUI.getIntroText().isBlank()) return "";
        return ourPage;
    }

    String buildPage() {
        EventData tmpEvents = mainGUI.getInput().getEventData();
        String tmpName = Utils.getFileWoExt(mainGUI.getOpenFile());
        String contents = "";
        String body = "";
        if (!mainGUI.getIntroText().isBlank()) {
            contents += sectionLink("Introduction");
            body += Utils.makeH2("Introduction") + Utils.makeP(toHTML(mainGUI.getIntroText()));
        }
        CommonData.EventType[] tmpTypes = {CommonData.EventType.TIMELINE, CommonData.EventType.GENERAL_EVENT, CommonData.EventType.UNTIMED};
        for (CommonData.EventType tmpType : tmpTypes) {
            ArrayList<Event> tmpList = tmpEvents.getEventsOfType(tmpType);
            if (tmpList.isEmpty()) continue;
            if (tmpType == CommonData.EventType.UNTIMED) tmpList.sort(Comparator.comparingInt(Event::getSequenceNo));
            String tmpTitle = tmpType.title + "s";
            contents += sectionLink(tmpTitle);
            body += "<hr>" + Utils.makeH2(tmpTitle);
            for (Event ev : tmpList) {
                contents += Utils.makePindent(Utils.makeIntLink(anchor(ev), label(ev)));
                body += eventPart(ev);
                if (tmpType != CommonData.EventType.TIMELINE) continue;
                // the timeline's own events follow it
                for (Event tmpTlEv : tmpEvents.getEventsOfType(CommonData.EventType.TIMELINE_EVENT)) {
                    if (tmpTlEv.getEventTimeline() != ev) continue;
                    contents += "<blockquote>" + Utils.makePindent(Utils.makeIntLink(anchor(tmpTlEv), label(tmpTlEv))) + "</blockquote>";
                    body += eventPart(tmpTlEv);
                }
            }
        }
        ConnectionData tmpCns = mainGUI.getInput().getConnections();
        if (tmpCns.getNumberOfConnections() > 0) {
            contents += sectionLink("Connections");
            body += "<hr>" + Utils.makeH2("Connections");
        }
        for (int i = 0; i < tmpCns.getNumberOfConnections(); i++) {
            Connection cn = tmpCns.getConnection(i);
            contents += Utils.makePindent(Utils.makeIntLink(anchor(cn), label(cn)));
            body += Utils.makeCnAnchor(anchor(cn), "") + Utils.makeH1("CONNECTION " + toHTML(Utils.flatline(cn.getID())));
            body += "<h2>Source and Destination</h2>\n";
            body += "From: " + Utils.makeIntLink(anchor(cn.getSourceEvent()), cn.getSourceEvent().getName()) + stretch(cn.getSourceStart(), cn.getSourceEnd()) + "<br>\n";
            body += "To: " + Utils.makeIntLink(anchor(cn.getDestEvent()), cn.getDestEvent().getName()) + stretch(cn.getDestStart(), cn.getDestEnd()) + "<br>\n";
            body += metaPart(cn, true);
        }
        return page(tmpName.isEmpty() ? "Summary Report" : "Summary of " + toHTML(tmpName), contents, body);
    }

    // The event as its own summary gives it, plus what that leaves out
    private String eventPart(Event ev) {
        return Utils.makeCnAnchor(anchor(ev), "") + ev.getEventHTMLSummary(mainGUI) + metaPart(ev, false);
    }

    // Description (when all), links and tags; getEventHTMLSummary shows links only with a description
    private String metaPart(CommonData item, boolean all) {
        String result = "";
        boolean tmpNoDesc = item.getDescription().isBlank();
        if (all && !tmpNoDesc) result += "<h2>Description</h2>\n" + toHTML(item.getDescription()) + "<br>\n";
        if ((all || tmpNoDesc) && !item.getLinks().isEmpty()) {
            result += "<h2>Links</h2>\n";
            for (Link tmpLink : item.getLinks()) result += Utils.makeExtLink(tmpLink.getURL(), tmpLink.getText()) + "<br>\n";
        }
        if (!item.getTags().isEmpty()) result += "<h2>Tags</h2>\n" + toHTML(String.join(", ", item.getTags())) + "<br>\n";
        return result;
    }

    private static String stretch(LocalDate start, LocalDate end) {
        if (start == null) return "";
        return ", " + Dates.format(start) + ((end == null) ? "" : " to " + Dates.format(end));
    }

    //  shared by the reports

    // A whole HTML document: title, list of contents, body
    static String page(String title, String contents, String body) {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n\t<meta charset=\"utf-8\" />\n" + Utils.getHTMLstyles()
                + "<title>" + title + "</title>\n</head>\n<body>\n" + Utils.makeH1(title)
                + Utils.makeH2("Contents") + contents + body + "</body>\n</html>\n";
    }

    // A contents line that jumps to the makeH2 heading of that title
    static String sectionLink(String title) {
        return Utils.makeP(Utils.makeIntLink("toc_" + Utils.noSpace(title), title));
    }

    // Held (escaped) text as HTML, line breaks as <br>
    static String toHTML(String s) {
        return Utils.decodeEscapes(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace(System.lineSeparator(), "<br>\n");
    }

    // All events, then all connections
    ArrayList<CommonData> items() {
        ArrayList<CommonData> result = new ArrayList<>(mainGUI.getInput().getEventData().getEvents());
        ConnectionData tmpCns = mainGUI.getInput().getConnections();
        for (int i = 0; i < tmpCns.getNumberOfConnections(); i++) result.add(tmpCns.getConnection(i));
        return result;
    }

    // The name of an item's anchor, unique within a page
    String anchor(CommonData item) {
        return "item" + items().indexOf(item);
    }

    // The item's one-line name and kind
    static String label(CommonData item) {
        if (item instanceof Event) return Utils.flatline(item.getName()) + " (" + ((Event) item).getEventType().title + ")";
        return Utils.flatline(((Connection) item).getID()) + " (Connection)";
    }
}
