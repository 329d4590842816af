/*
 * Round-trips the program's data files through the real menus. sample fills the window with one
 * event of each kind, a connection, intro text, a palette entry, a saved filter and an HTML width.
 * saveAs and open drive the modal file chooser. One test saves, reopens and saves again, comparing
 * the text. The other feeds files that cannot be read and checks that the window keeps its data,
 * view and unsaved mark.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JSlider;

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
        // Everything is built in one edt call, so the window never sees half the sample; the flush
        // after it lets the queued repaint run.
        Gui.edt(() -> {
            EventData events = gui.getInput().getEventData();
            // The name holds a literal backslash and n, the escaped form that the event data
            // stores.
            Event rome = new Event(CommonData.EventType.TIMELINE, "Rome\\nEmpire", "Red", 0, Dates.parse("500-3-15 BC"),
                    Dates.parse("480-1-1 BC"), Dates.parse("476-9-4"), null, null, null, null);
            rome.setDescription("An empire");
            rome.getLinks().add(new Link("Wiki", "https://example.org/rome"));
            rome.getTags().add("ancient");
            // The tag goes both on the event and into the master tag list, and the saved filter
            // below names it.
            gui.getMasterTags().addTag("ancient");
            SegmentList segments = new SegmentList();
            segments.addSegment(new Segment("Republic", "Blue", Dates.parse("500-1-1 BC"), Dates.parse("27-1-1 BC"), rome));
            rome.setTlSegmentList(segments);
            // The last argument ties Fire to rome, which the read-back checks through
            // getEventTimeline.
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
        // Save As and Open File show a modal chooser, so the command is queued; choose waits for
        // the chooser, approves the file and flushes.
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
        // New File runs through edt here, which depends on no unsaved-changes question opening
        // right after a save.
        Gui.menu(gui, "New File ...");
        assertEquals(0, gui.getInput().getEventData().getTotalNumberOfEvents());
        assertEquals("", gui.getIntroText());

        open(gui, first);
        EventData events = gui.getInput().getEventData();
        assertEquals(4, events.getTotalNumberOfEvents());
        Event rome = events.getEventByName("Rome\\nEmpire");
        assertEquals(1, gui.getRowData().getRowOfEvent(rome));
        assertEquals(rome, events.getEventByName("Fire").getEventTimeline());
        // 500 BC is expected back as year -499, the numbering in which 1 BC is year 0.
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
        // The second save of the data just read must match the first exactly, so anything that
        // open lost or changed would show up here.
        assertEquals(Files.readString(first.toPath()), Files.readString(second.toPath()));

        // A change, then Save, writes to the same path and clears the unsaved mark
        Gui.edt(() -> {
            rome.setName("Rome");
            // The rename is marked unsaved by hand, and Save is then expected to write it to
            // second.json, the last path chosen with Save As.
            gui.setFileSaved(false);
        });
        Gui.menu(gui, "Save");
        assertTrue(Files.readString(second.toPath()).contains("\"name\":\"Rome\""));
        assertTrue(gui.getTitle().endsWith(second.getAbsolutePath()));
        assertNull(Gui.find(gui.getContentPane(), JLabel.class, "Unsaved Changes"));
    }

    @Test
    void aFileThatCannotBeReadIsReportedAndTheWindowKeptAsItWas() throws Exception {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        sample(gui);
        File icon = new File(dir, "start.png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", icon);
        // War gets an icon loaded from a real PNG before the save, so good.json is written with
        // it.
        Gui.edt(() -> gui.getInput().getEventData().getEventByName("War").setIcon(new ImageIcon(icon.getPath())));
        File good = new File(dir, "good.json");
        saveAs(gui, good);
        open(gui, good);
        // Zoomed, panned and filtered to War alone
        JSlider zoom = Gui.find(gui.getXAxis().getParent(), JSlider.class, null);
        JScrollBar pan = Gui.find(gui.getXAxis().getParent(), JScrollBar.class, null);
        Gui.edt(() -> {
            zoom.setValue(5);
            pan.setValue(pan.getValue() + 50);
            gui.getFilterEditor().applyGivenFilter(new Filter(null, new ArrayList<>(), "War", true, false, false));
        });
        Gui.flush();
        // No, or Cancel in the chooser, keeps the data that is open
        Gui.edt(() -> gui.setFileSaved(false));
        // With the unsaved mark set, Open CSV asks first. No should stop there, and Yes leads to a
        // chooser that is cancelled, so in both cases the four events stay.
        for (Object reply : new Object[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
            Gui.menuLater(gui, "Open CSV File ...");
            Gui.answer(reply);
            // The method reference is evaluated first, so the wait for the chooser happens on the
            // test thread and only cancelSelection runs on the event thread.
            if (reply.equals(JOptionPane.YES_OPTION)) Gui.edt(Gui.modal(JFileChooser.class)::cancelSelection);
            Gui.flush();
            assertEquals(4, gui.getInput().getEventData().getTotalNumberOfEvents());
        }
        File text = new File(dir, "notes.txt");
        Files.writeString(text.toPath(), "not a data file");
        File csv = new File(dir, "broken.csv");
        // The second line holds far fewer fields than the first, and the test expects the read to
        // fail.
        Files.writeString(csv.toPath(), "TIMELINE;T;Red;1900-1-1;;;;0;false\nEVENT;x\n");
        for (Object[] attempt : new Object[][] {{"Open File ...", text, "JSON"}, {"Open CSV File ...", csv, "CSV"}}) {
            String title = gui.getTitle();
            // The title and War's x position are taken before each attempt, so they can be
            // compared after the failed read.
            int warX = gui.getInput().getEventData().getEventByName("War").getPositionX();
            Gui.edt(() -> gui.setFileSaved(false));
            Gui.menuLater(gui, (String) attempt[0]);
            // Yes answers the unsaved-changes question; the chooser then gets the file, and the
            // error box is dismissed and its message returned.
            Gui.answer(JOptionPane.YES_OPTION);
            Gui.choose((File) attempt[1]);
            assertEquals("Could not read " + attempt[2] + " file.", Gui.dismiss());
            Gui.flush();
            assertEquals(title, gui.getTitle());
            assertNotNull(Gui.find(gui.getContentPane(), JLabel.class, "Unsaved Changes"));
            // After the failure, the title, the unsaved mark, both panels, War's position and the
            // filter hiding Fire must all be as before.
            assertTrue(gui.getTimePanel().isShowing() && gui.getXAxis().isShowing());
            EventData events = gui.getInput().getEventData();
            assertEquals(warX, events.getEventByName("War").getPositionX());
            assertFalse(events.getEventByName("Fire").isShown());
            File again = new File(dir, attempt[2] + ".json");
            saveAs(gui, again);
            // A save made now must equal good.json, so the failed read changed none of the data.
            assertEquals(Files.readString(good.toPath()), Files.readString(again.toPath()));
        }
    }
}
