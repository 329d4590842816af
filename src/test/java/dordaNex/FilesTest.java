package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesTest {

    @TempDir
    File dir;

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /** A timeline with a segment and a timeline event, a general event, an untimed event and a connection. */
    static void sample(cdGUI gui) {
        Gui.edt(() -> {
            EventData events = gui.getInput().getEventData();
            Event rome = new Event(CommonData.EventType.TIMELINE, "Rome\\nEmpire", "Red", 0, Dates.parse("500-3-15 BC"),
                    Dates.parse("480-1-1 BC"), Dates.parse("476-9-4"), null, null, null, null);
            rome.setDescription("An empire");
            rome.getLinks().add(new Link("Wiki", "https://example.org/rome"));
            rome.getTags().add("ancient");
            gui.getMasterTags().addTag("ancient");
            SegmentList segments = new SegmentList();
            segments.addSegment(new Segment("Republic", "Blue", Dates.parse("500-1-1 BC"), Dates.parse("27-1-1 BC"), rome));
            rome.setTlSegmentList(segments);
            Event fire = new Event(CommonData.EventType.TIMELINE_EVENT, "Fire", "Orange", 0, Dates.parse("64-7-18"), null, null, null, null, null, rome);
            Event war = new Event(CommonData.EventType.GENERAL_EVENT, "War", "Green", 0, Dates.parse("200-1-1 BC"), null, Dates.parse("146-1-1 BC"), null, null, null, null);
            Event myth = new Event(CommonData.EventType.UNTIMED, "Myth", "Black", 3, null, null, null, null, null, null, null);
            for (Event ev : List.of(rome, fire, war, myth)) events.addEvent(ev);
            gui.getRowData().setRowOfEvent(rome, 1);
            gui.getRowData().setRowOfEvent(war, 2);
            gui.getInput().getConnections().addConnection(new Connection("Trade", "goods", "Brown", rome, Dates.parse("100-1-1"), null,
                    war, null, null, Connection.LineType.CURVED, Connection.DashType.DOTTED, false, true, false, 30, -20,
                    true, new Point2D.Double(12, -18), false, new Point2D.Double(20, 20)));
            gui.setIntroText("Line one\\nLine two");
            gui.getPreferences().getPalette().setEntry(0, "Red", Color.PINK);
            gui.getSavedFilterData().addFilter(new Filter("A", new ArrayList<>(List.of("ancient")), "", true, false, false));
            gui.getHTMLDialog().setHTMLWidth(640);
            gui.setRange();
            gui.panLimits();
            gui.getTimePanel().repaint();
        });
        Gui.flush();
    }

    static void saveAs(cdGUI gui, File f) {
        Gui.menuLater(gui, "Save As ...");
        Gui.choose(f);
        Gui.flush();
    }

    static void open(cdGUI gui, File f) {
        Gui.menuLater(gui, "Open File ...");
        Gui.choose(f);
        Gui.flush();
    }

    @Test
    void whatSaveAsWritesOpenReadsBack() throws Exception {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        sample(gui);
        File first = new File(dir, "first.json");
        saveAs(gui, first);
        Gui.menu(gui, "New File ...");
        assertEquals(0, gui.getInput().getEventData().getTotalNumberOfEvents());
        assertEquals("", gui.getIntroText());

        open(gui, first);
        EventData events = gui.getInput().getEventData();
        assertEquals(4, events.getTotalNumberOfEvents());
        Event rome = events.getEventByName("Rome\\nEmpire");
        assertEquals(1, gui.getRowData().getRowOfEvent(rome));
        assertEquals(rome, events.getEventByName("Fire").getEventTimeline());
        assertEquals(-499, rome.getDates().getEarlyStartDate().getYear());
        assertEquals("Republic", rome.getTlSegmentList().getASegment(0).getText());
        assertEquals("https://example.org/rome", rome.getLinks().get(0).getURL());
        assertEquals("Line one\\nLine two", gui.getIntroText());
        assertEquals(Color.PINK, gui.getPreferences().getPalette().getColor("Red"));
        assertEquals("A", gui.getSavedFilterData().getSavedFilterByName("A").getName());
        assertEquals(640, gui.getHTMLDialog().getHTMLWidth());
        // Whatever the first save held, a save of what was read holds it too
        File second = new File(dir, "second.json");
        saveAs(gui, second);
        assertEquals(Files.readString(first.toPath()), Files.readString(second.toPath()));

        // A change, then Save, writes to the same path and clears the unsaved mark
        Gui.edt(() -> {
            rome.setName("Rome");
            gui.setFileSaved(false);
        });
        Gui.menu(gui, "Save");
        assertTrue(Files.readString(second.toPath()).contains("\"name\":\"Rome\""));
        assertTrue(gui.getTitle().endsWith(second.getAbsolutePath()));
        assertNull(Gui.find(gui.getContentPane(), JLabel.class, "Unsaved Changes"));
    }

    @Test
    void aFileThatIsNotJsonIsReportedAndTheDataKept() throws Exception {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        sample(gui);
        File text = new File(dir, "notes.txt");
        Files.writeString(text.toPath(), "not a data file");
        Gui.edt(() -> gui.setFileSaved(true));
        Gui.menuLater(gui, "Open File ...");
        Gui.choose(text);
        assertEquals("Could not read JSON file.", Gui.dismiss());
        assertEquals(4, gui.getInput().getEventData().getTotalNumberOfEvents());
    }
}
