/*
 * Drives the event and connection editors through the real main window. Each test starts from New
 * File, fills the editor fields inside Gui.edt, and confirms with OK or Delete. It then reads the
 * result back from the event data, the rows and the connection list. Clicks that open a modal box
 * or chooser are queued with Gui.later, so the test thread stays free to answer them.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorsTest {

    @TempDir
    File dir;

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Gui.menu runs on the event thread and returns only when New File has finished, so the data
     * is empty when this returns.
     */
    private static cdGUI newFile() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        return gui;
    }

    // Makes an event through its Edit menu item and editor
    private static Event make(cdGUI gui, String menu, String name, String start) {
        Gui.menu(gui, menu);
        EventEditor ed = Gui.window(EventEditor.class);
        Gui.edt(() -> {
            ed.nameArea.setText(name);
            ed.earlyStartField.setText(start);
        });
        Gui.click(ed.okButton);
        // The lookup uses the escaped name because the event stores its text that way; a typed
        // newline comes back as backslash-n, as the next test checks.
        return gui.getInput().getEventData().getEventByName(Utils.encodeEscapes(name));
    }

    @Test
    void newTimelineIsStoredInDataAndRow() throws Exception {
        cdGUI gui = newFile();
        // The chosen start icon's name shows whole in the editor
        File png = new File(dir, "start.png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        Gui.menu(gui, "New Timeline ...");
        EventEditor ed = Gui.window(EventEditor.class);
        // Queued with later because the icon button opens a modal file chooser, and invokeAndWait
        // here would block until it closed, so Gui.choose could never answer it.
        Gui.later(ed.iconButton::doClick);
        Gui.choose(png);
        Gui.flush();
        assertTrue(ed.iconLabel.getText().endsWith("start.png"));
        // The label's preferred size must equal its visible size, so no part of the file name is
        // clipped.
        assertEquals(ed.iconLabel.getPreferredSize(), Gui.call(() -> ed.iconLabel.getVisibleRect().getSize()));
        Gui.click(ed.cancelButton);
        Event tl = make(gui, "New Timeline ...", "Two\nlines", "1900-1-1");
        assertEquals("Two\\nlines", tl.getName());
        assertEquals(1900, tl.getDates().getEarlyStartDate().getYear());
        assertEquals(0, gui.getRowData().getRowOfEvent(tl));
    }

    @Test
    void invalidEntriesAreReportedAndStoreNothing() {
        cdGUI gui = newFile();
        Gui.menu(gui, "New Timeline ...");
        EventEditor ed = Gui.window(EventEditor.class);
        // Each pair is an early start text and a row text, and the test expects every one of them
        // to be refused with a message box.
        String[][] cases = {{"", "1"}, {"19x0-1-1", "1"}, {"1900-1-1", "0"}, {"1900-1-1", "a"}};
        for (String[] c : cases) {
            Gui.edt(() -> {
                ed.earlyStartField.setText(c[0]);
                ed.rowField.setText(c[1]);
            });
            // OK is queued because a refusal opens a modal message box; dismiss waits about five
            // seconds for it and fails the test if none shows.
            Gui.later(ed.okButton::doClick);
            Gui.dismiss();
            assertTrue(ed.isShowing());
            assertEquals(0, gui.getInput().getEventData().getTotalNumberOfEvents());
            assertEquals(0, gui.getRowData().getSize());
        }
    }

    @Test
    void timelineGetsSegmentThroughItsEditor() {
        cdGUI gui = newFile();
        Gui.menu(gui, "New Timeline ...");
        EventEditor ed = Gui.window(EventEditor.class);
        // The segment is made before the timeline has an early start or exists in the data, and it
        // is held in the editor's segment model until OK.
        Gui.click(ed.newSegmentButton);
        SegmentEditor sed = Gui.window(SegmentEditor.class);
        Gui.edt(() -> {
            sed.textField.setText("Part");
            sed.startField.setText("1900-1-1");
            sed.endField.setText("1910-1-1");
        });
        Gui.click(sed.okButton);
        assertEquals(1, ed.segmentModel.size());
        Gui.edt(() -> ed.earlyStartField.setText("1900-1-1"));
        Gui.click(ed.okButton);
        Segment seg = gui.getInput().getEventData().getEventByIndex(0).getTlSegmentList().getASegment(0);
        assertEquals("Part", seg.getText());
        assertEquals(1910, seg.getDates().getEarlyEndDate().getYear());
    }

    @Test
    void newConnectionIsAdded() {
        cdGUI gui = newFile();
        Event a = make(gui, "New General Event ...", "A", "1900-1-1");
        Event b = make(gui, "New General Event ...", "B", "1950-1-1");
        Gui.menu(gui, "New Connection ...");
        ConnectionEditor ed = Gui.window(ConnectionEditor.class);
        Gui.edt(() -> {
            // The combos list events in the order they were made, so index 1 is B and index 0 is
            // A, as the assertSame checks confirm.
            ed.sourceCombo.setSelectedIndex(1);
            ed.destCombo.setSelectedIndex(0);
            ed.lineTypeCombo.setSelectedItem(Connection.LineType.CURVED);
            // A destination start of 1890 lies before both events, so the range start is expected
            // to widen to reach it.
            ed.destFromField.setText("1890-1-1");
        });
        Gui.click(ed.okButton);
        Connection cn = gui.getInput().getConnections().getConnection(0);
        assertSame(b, cn.getSourceEvent());
        assertSame(a, cn.getDestEvent());
        assertEquals(Connection.LineType.CURVED, cn.getLineType());
        assertEquals(1890, cn.getDestStart().getYear());
        assertTrue(gui.getRangeStart().getYear() <= 1890);
    }

    @Test
    void deletingTimelineRemovesItsEventsAndConnections() {
        cdGUI gui = newFile();
        Event tl = make(gui, "New Timeline ...", "TL", "1900-1-1");
        make(gui, "New Timeline Event ...", "On TL", "1905-1-1");
        Event g = make(gui, "New General Event ...", "G", "1920-1-1");
        Gui.menu(gui, "New Connection ...");
        ConnectionEditor ced = Gui.window(ConnectionEditor.class);
        Gui.edt(() -> {
            // Index 1 is the timeline event On TL and index 2 is G, so the connection starts on an
            // event that belongs to the timeline.
            ced.sourceCombo.setSelectedIndex(1);
            ced.destCombo.setSelectedIndex(2);
        });
        Gui.click(ced.okButton);
        Gui.edt(() -> gui.showEventEditor(tl));
        EventEditor ed = Gui.window(EventEditor.class);
        // Delete runs through edt, so no confirmation box is expected; removing the timeline also
        // removes its timeline event and the connection from it, leaving G alone.
        Gui.click(ed.deleteButton);
        EventData events = gui.getInput().getEventData();
        assertEquals(1, events.getTotalNumberOfEvents());
        assertSame(g, events.getEventByIndex(0));
        assertEquals(0, gui.getInput().getConnections().getNumberOfConnections());
        assertEquals(-1, gui.getRowData().getRowOfEvent(tl));
        // The deleted timeline keeps no row and no link to an editor.
        assertEquals(null, tl.getEditor());
    }
}
