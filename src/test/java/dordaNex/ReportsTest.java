/*
 * Exercises the summary, cross-reference and missing-metadata reports on a small fixed data set
 * built by data(). The reports' text is read back with text(), and order() asserts that headings
 * and entries appear in sequence. The summary test also fires a contents hyperlink and checks that
 * the pane scrolls.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReportsTest {

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    // Timeline "Line" (complete, with a segment) and its event "On Line", general event "Bare",
    // untimed "Second" and "First" (sequence 2, 1), a connection Line -> Bare; tag "red" on Line and the connection
    private static cdGUI data() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        Gui.edt(() -> {
            EventData evs = gui.getInput().getEventData();
            gui.getMasterTags().addTag("red");
            gui.getMasterTags().addTag("blue");
            Event tl = event(CommonData.EventType.TIMELINE, "Line", 0, null);
            tl.setDescription("About\\nthe line");
            tl.getLinks().add(new Link("Site", "http://example.org"));
            tl.setTags(new ArrayList<>(List.of("red")));
            tl.setTlSegmentList(new SegmentList());
            tl.getTlSegmentList().addSegment(new Segment("Part", "Black", LocalDate.of(2000, 2, 1), LocalDate.of(2000, 3, 1), tl));
            Event bare = event(CommonData.EventType.GENERAL_EVENT, "Bare", 0, null);
            for (Event ev : List.of(tl, event(CommonData.EventType.UNTIMED, "Second", 2, null), bare,
                    event(CommonData.EventType.UNTIMED, "First", 1, null), event(CommonData.EventType.TIMELINE_EVENT, "On Line", 0, tl))) evs.addEvent(ev);
            gui.getRowData().setRowOfEvent(tl, 0);
            gui.getRowData().setRowOfEvent(bare, 1);
            // A direct, plain connection from the timeline to "Bare", with zero offsets and
            // default control points.
            Connection cn = new Connection("Link A", "Why", "Black", tl, null, null, bare, null, null, Connection.LineType.DIRECT,
                    Connection.DashType.PLAIN, false, false, false, 0, 0, false, new Point2D.Double(), false, new Point2D.Double());
            cn.getTags().add("red");
            gui.getInput().getConnections().addConnection(cn);
        });
        return gui;
    }

    private static Event event(CommonData.EventType type, String name, int seq, Event tl) {
        // Untimed events get no start date; all others start on 2000-01-01.
        LocalDate d = (type == CommonData.EventType.UNTIMED) ? null : LocalDate.of(2000, 1, 1);
        return new Event(type, name, "Black", seq, d, null, LocalDate.of(2001, 1, 1), null, null, null, tl);
    }

    /**
     * Reads the report pane's whole document as plain text through Gui.call.
     */
    private static String text(ReportSummary r) {
        return Gui.call(() -> {
            Document d = r.pane.getDocument();
            return d.getText(0, d.getLength());
        });
    }

    // true when the parts come in this order in s
    private static boolean order(String s, String... parts) {
        int at = -1;
        for (String p : parts) {
            // Each search starts one past the previous match's start, so matches may overlap but
            // must advance. For example, order("red", "red", "red") finds index 0, then searches
            // from 1 and fails.
            int next = s.indexOf(p, at + 1);
            if (next < 0) return false;
            at = next;
        }
        return true;
    }

    @Test
    void summaryListsItemsInOrderAndItsContentsLinksJump() {
        cdGUI gui = data();
        Gui.edt(() -> {
            gui.setIntroText("Hello <you>\\nthere");
            gui.getInput().getEventData().getEventByName("Line").setName("Line\\nup");
            gui.getInput().getEventData().getEventByName("Bare").setName("Bare\\nfoot");
        });
        Gui.menu(gui, "Summary Report");
        ReportSummary r = Gui.window(ReportSummary.class);
        String t = text(r);
        String body = t.substring(t.indexOf("Hello"));
        assertTrue(body.startsWith("Hello <you> there"), body);
        assertFalse(t.contains("\\n"), t);
        // "red" appears twice: once as Line's tag and once as the connection's.
        assertTrue(order(body, "TIMELINE Line up", "Part", "About the line", "Site", "to Bare foot", "red", "TIMELINE_EVENT On Line",
                "GENERAL_EVENT Bare foot", "from Line up", "UNTIMED First", "UNTIMED Second", "CONNECTION Link A", "From: Line", "To: Bare", "Why", "red"), body);
        assertTrue(order(t, "Contents", "Introduction", "Line up (Timeline)", "On Line (Timeline Event)", "Bare foot (General Event)",
                "First (Untimed Event)", "Second (Untimed Event)", "Link A (Connection)", "Hello"), t);
        Gui.flush();
        int before = Gui.call(() -> r.pane.getVisibleRect().y);
        // Activating the "#toc_Connections" link must scroll the pane more than 200 pixels down.
        Gui.edt(() -> r.pane.fireHyperlinkUpdate(new HyperlinkEvent(r.pane, HyperlinkEvent.EventType.ACTIVATED, null, "#toc_Connections")));
        Gui.flush();
        assertTrue(Gui.call(() -> r.pane.getVisibleRect().y) > before + 200);
    }

    @Test
    void xrefListsTagsOfItemsAndItemsOfTags() {
        Gui.menu(data(), "Cross-Reference Report");
        String t = text(Gui.window(ReportXref.class));
        // The last occurrences of the headings mark the section bodies, which skips any earlier
        // mention of the same words.
        String byItem = t.substring(t.lastIndexOf("Tags of Items"), t.lastIndexOf("Items of Tags"));
        assertTrue(order(byItem, "Line (Timeline)", "red", "Second (Untimed Event)", "no tags", "Link A (Connection)", "red"), byItem);
        String byTag = t.substring(t.lastIndexOf("Items of Tags"));
        assertTrue(order(byTag, "red", "Line (Timeline)", "Link A (Connection)", "blue", "no items"), byTag);
        // Bare has no tags, so it must not appear under any tag.
        assertFalse(byTag.contains("Bare"), byTag);
    }

    @Test
    void missingNamesOnlyWhatItemsLack() {
        Gui.menu(data(), "Missing MetaData Report");
        String t = text(Gui.window(ReportMissing.class));
        // Line has a description, a link and a tag, so it has no missing-data entry.
        assertFalse(t.contains("Line (Timeline) -"), t);
        assertTrue(t.contains("Bare (General Event) - no description, links, tags"), t);
        assertTrue(order(t, "Connections", "Connections", "Link A (Connection) - no links"), t);
    }

    @Test
    void summaryHTMLIsEmptyOnlyWithoutData() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        // A new file with no data gives an empty summary; an introduction alone is enough to fill
        // it.
        assertEquals("", Gui.call(() -> new ReportSummary(gui).getSummaryHTML()));
        Gui.edt(() -> gui.setIntroText("Intro"));
        assertTrue(Gui.call(() -> new ReportSummary(gui).getSummaryHTML()).contains("Intro"));
    }
}
