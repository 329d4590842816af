/*
 * Tests reading CSV files through the GUI and directly, converting CSV files to JSON, and refusing
 * bad output folders. Every test writes its files into a JUnit temporary folder and closes all
 * windows afterwards. items flattens the loaded data into one string. That lets one assertion
 * check a whole load, or compare a CSV load with a load of the JSON written from it.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvTest {

    /**
     * Fields are separated by semicolons and start with the item type. The blank line is skipped
     * without failing the load. The SEGMENT and TIMELINE_EVENT lines find their timeline by its
     * name, written with a literal backslash-n. Tags are comma-separated, and the link field holds
     * a name and URL separated by a bar.
     */
    static final String SAMPLE = "TIMELINE;Rome\\nEmpire;Red;27-1-16 BC;;476-9-4;;1;false;long\\sstory;Wiki|http://a.b;war,law\n\n"
            + "SEGMENT;Rome\\nEmpire;Pax;Blue;27-1-1 BC;180-3-17\n"
            + "TIMELINE_EVENT;Nero;Green;64-7-18;64-7-19;;;Rome\\nEmpire\n"
            + "GENERAL_EVENT;Flood;Black;100-1-1;;;;0;true\n"
            + "UNTIMED;Myth;Red;2;;;myth\n"
            + "CONNECTION;cause;Blue;Flood;;;Nero;64-7-18;;CURVED;DASHED;;;war\n";

    @TempDir
    Path dir;

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    File write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /**
     * A new file is made first; the open command is then started with menuLater, and its file
     * chooser is answered by Gui.choose.
     */
    cdGUI openCsv(File f) {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        Gui.menuLater(gui, "Open CSV File ...");
        Gui.choose(f);
        return gui;
    }

    // Type, name, first date, row, segments and tags of every item, and the connections
    static String items(EventData ev, ConnectionData cn, RowData rows) {
        // Each event adds type, name, earliest start, row, segment count (0 when it has no segment
        // list), tags and description, ending with a bar. Each connection then adds ID, line type
        // and destination start.
        String s = "";
        for (Event e : ev.getEvents())
            s += e.getEventType() + " " + e.getName() + " " + Dates.format(e.getDates().getEarlyStartDate()) + " "
                    + rows.getRowOfEvent(e) + " " + (e.getTlSegmentList() == null ? 0 : e.getTlSegmentList().getNumberOfSegments())
                    + e.getTags() + e.getDescription() + "|";
        for (int i = 0; i < cn.getNumberOfConnections(); i++)
            s += cn.getConnection(i).getID() + " " + cn.getConnection(i).getLineType() + " " + Dates.format(cn.getConnection(i).getDestStart()) + "|";
        return s;
    }

    @Test
    void openCsvFillsTheData() throws Exception {
        cdGUI gui = openCsv(write("a.csv", SAMPLE));
        EventData ev = gui.getInput().getEventData();
        // The rows come from the CSV (1 for Rome, 0 for Flood), and Nero shows -1. Myth's missing
        // date leaves two spaces. "long\sstory" reads back as "long;story". The SEGMENT line adds
        // no item; it only gives Rome its one segment.
        assertEquals("TIMELINE Rome\\nEmpire 0027-01-16 BC 1 1[war, law]long;story|TIMELINE_EVENT Nero 0064-07-18 AD -1 0[]|"
                + "GENERAL_EVENT Flood 0100-01-01 AD 0 0[]|UNTIMED Myth  -1 0[myth]|cause CURVED 0064-07-18 AD|",
                items(ev, gui.getInput().getConnections(), gui.getRowData()));
        // The timeline event is linked to the timeline object named in its last field, not to a
        // copy.
        assertSame(ev.getEventByIndex(0), ev.getEventByIndex(1).getEventTimeline());
        assertEquals("http://a.b", ev.getEventByIndex(0).getLinks().get(0).getURL());
        // The UNTIMED line's fourth field becomes its sequence number.
        assertEquals(2, ev.getEventByIndex(3).getSequenceNo());
        // The master tag list holds each tag once in order of first appearance; the connection's
        // "war" adds nothing.
        assertEquals("[war, law, myth]", gui.getMasterTags().getTags().toString());
    }

    @Test
    void brokenLinesAreRefused() throws Exception {
        // A second line with an unknown type fails the whole open; dismiss closes the message
        // dialog and returns its text.
        cdGUI gui = openCsv(write("b.csv", "TIMELINE;T;Red;1900-1-1;;;;0;false\nEVENT;x\n"));
        assertEquals("Could not read CSV file.", Gui.dismiss());
        // Each line is refused: too few fields, a non-numeric sequence number, an empty start
        // date, month 13, and a segment naming a timeline that does not exist.
        for (String line : new String[] {"UNTIMED;u;Red", "UNTIMED;u;Red;x", "GENERAL_EVENT;g;Red;;;;;0;true",
                "GENERAL_EVENT;g;Red;1900-13-1;;;;0;true", "SEGMENT;Nobody;s;Red;1900-1-1;1901-1-1"}) {
            // A fresh reader with its own rows and tags for each line, so no earlier line can
            // affect the result.
            InputFileCSV csv = new InputFileCSV(gui, new InputFileJSON(gui), new RowData(), new TagList());
            assertFalse(csv.readDataFile(write("c.csv", line).getPath()), line);
        }
    }

    @Test
    void convertWritesJsonAndLeavesTheOpenData() throws Exception {
        File a = write("a.csv", SAMPLE);
        // A file without the .csv extension is converted too.
        File b = write("b.txt", "TIMELINE;T;Red;1900-1-1;;;;2;false\nUNTIMED;U;Red;1\n");
        cdGUI gui = openCsv(a);
        InputFileJSON open = gui.getInput();
        String before = items(open.getEventData(), open.getConnections(), gui.getRowData());
        Gui.menuLater(gui, "Convert ...");
        JFileChooser chooser = Gui.modal(JFileChooser.class);
        Gui.edt(() -> {
            chooser.setCurrentDirectory(dir.toFile());
            chooser.setSelectedFiles(new File[] {a, b});
            chooser.approveSelection();
        });
        Gui.flush();
        // Converting leaves the open input and its data as they were.
        assertSame(open, gui.getInput());
        assertEquals(before, items(open.getEventData(), open.getConnections(), gui.getRowData()));
        String log = Gui.window(LogScrollPane.class).logArea.getText();
        assertTrue(log.contains("a.csv") && log.contains("b.txt"), log);
        for (File f : new File[] {a, b}) {
            InputFileJSON csv = new InputFileJSON(gui);
            RowData rows = new RowData();
            assertTrue(new InputFileCSV(gui, csv, rows, new TagList()).readDataFile(f.getPath()));
            InputFileJSON json = new InputFileJSON(gui);
            // The JSON reader places rows into the GUI's row data, so that data is replaced with
            // an empty set before each read. The CSV reader fills its own RowData.
            Gui.edt(() -> gui.getRowData().swap(new RowData()));
            // Each output file lies in the same folder, named after the input without its
            // extension plus ".json".
            assertTrue(json.readDataFile(dir.resolve(Utils.getFileWoExt(f.getName()) + ".json").toString()));
            assertEquals(items(csv.getEventData(), csv.getConnections(), rows),
                    items(json.getEventData(), json.getConnections(), gui.getRowData()));
        }
    }

    @Test
    void unwritableFolderIsRefused() throws Exception {
        cdGUI gui = Gui.start();
        File notAFolder = write("plain", "");
        // A path that is a plain file and a path that does not exist are both refused by the
        // constructor.
        assertThrows(FileConverterException.class, () -> new FileConverter(gui, notAFolder.getPath()));
        assertThrows(FileConverterException.class, () -> new FileConverter(gui, dir.resolve("missing").toString()));
    }
}
