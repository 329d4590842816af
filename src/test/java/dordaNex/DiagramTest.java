/*
 * Tests the diagram the TimePanel draws from the sample that FilesTest.sample loads into a new
 * file. They cover where items are placed, zoom and pan, the vertical scroll bar, double-click
 * editing, the popup over overlapping items, dragging a connection name, and first-fit row
 * placement. Mouse events are built by hand and dispatched on the Swing event thread. Positions
 * are read back from the events and connections after Gui.flush.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiagramTest {

    cdGUI gui;
    EventData events;

    @BeforeEach
    void sample() {
        gui = Gui.start();
        Gui.menu(gui, "New File ...");
        FilesTest.sample(gui);
        events = gui.getInput().getEventData();
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Builds a left-button event at the point with the given click count. Click counts of 2 give a
     * double click and 0 is used for drags.
     */
    static void mouse(Component c, int id, Point2D p, int clicks) {
        Gui.edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                (int) p.getX(), (int) p.getY(), clicks, false, MouseEvent.BUTTON1)));
    }

    static Point2D centre(Rectangle2D r) {
        return new Point2D.Double(r.getCenterX(), r.getCenterY());
    }

    // The near-white (text) pixels of the painted panel in that area
    static int whitePixels(TimePanel panel, double fromX, Rectangle2D area) {
        // Paints the panel into an off-screen RGB image at its current size. A pixel counts when
        // its red, green and blue bytes each reach at least 0xe0, so 0xf0f0f0 counts but 0xd0ffff
        // does not.
        return Gui.call(() -> {
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            panel.paint(g);
            g.dispose();
            int count = 0;
            // Counting starts at fromX rather than the area's left edge, so the caller can leave
            // out what lies left of it.
            for (int x = (int) fromX; x < area.getMaxX(); x++)
                for (int y = (int) area.getY(); y < area.getMaxY(); y++)
                    if ((image.getRGB(x, y) & 0xe0e0e0) == 0xe0e0e0) count++;
            return count;
        });
    }

    @Test
    void everyKindIsDrawnAndFollowsZoomAndPan() {
        Event rome = events.getEventByName("Rome\\nEmpire");
        Event war = events.getEventByName("War");
        Event myth = events.getEventByName("Myth");
        // A new item that becomes the latest shows its whole name, and OK without changes keeps the axis
        Gui.menu(gui, "New General Event ...");
        // The editor for the new general event, whose fields are filled on the event thread before
        // OK.
        EventEditor editor = Gui.window(EventEditor.class);
        Gui.edt(() -> {
            editor.nameArea.setText("Fall of the West");
            editor.earlyStartField.setText("700-1-1");
        });
        Gui.click(editor.okButton);
        Gui.flush();
        Rectangle2D fall = events.getEventByName("Fall of the West").getNameBounds();
        // The dated area ends an icon's width (16) into the right margin
        assertTrue(fall.getMaxX() <= gui.getPreferences().getMarginLeft() + gui.getTimePanel().getDrawWidth() + 16, fall.toString());
        // The range is recorded so that reopening the item and pressing OK without changes can be
        // checked not to move it.
        LocalDate start = gui.getRangeStart(), end = gui.getRangeEnd();
        mouse(gui.getTimePanel(), MouseEvent.MOUSE_CLICKED, centre(fall), 2);
        Gui.click(Gui.window(EventEditor.class).okButton);
        assertEquals(start, gui.getRangeStart());
        assertEquals(end, gui.getRangeEnd());
        // A segment on the timeline's start shows its whole text beside the start icon, as one that starts later
        Segment republic = rome.getTlSegmentList().getASegment(0);
        // Counting starts 8 pixels right of the timeline's x position. The count is then compared
        // with the one taken after the segment's start moves to 400 BC.
        int onStart = whitePixels(gui.getTimePanel(), rome.getPositionX() + 8, republic.getBounds());
        Gui.edt(() -> republic.getDates().setEarlyStartDate(Dates.parse("400-1-1 BC")));
        assertEquals(onStart, whitePixels(gui.getTimePanel(), rome.getPositionX() + 8, republic.getBounds()));
        // The name with a backslash-n is drawn on two lines, so its bounds are taller than War's
        // single line.
        assertTrue(rome.getNameBounds().getHeight() > war.getNameBounds().getHeight(), "two lines");
        assertNotNull(rome.getTlSegmentList().getASegment(0).getBounds());
        assertNotNull(gui.getInput().getConnections().getConnection(0).getLine());
        // Fire shares Rome's row and gets the same y; War lies below Rome and Myth below War.
        assertEquals(rome.getPositionY(), events.getEventByName("Fire").getPositionY());
        assertTrue(war.getPositionY() > rome.getPositionY() && myth.getPositionY() > war.getPositionY());

        // War's x before zooming: zooming in keeps the range start at the left, so later items
        // move to the right.
        int before = war.getPositionX();
        // The zoom slider and the pan bar stand under the axis
        JSlider zoom = Gui.find(gui.getXAxis().getParent(), JSlider.class, null);
        Gui.edt(() -> zoom.setValue(100));
        Gui.flush();
        assertTrue(war.getPositionX() > before, "zoomed in from the range start");
        JScrollBar pan = Gui.find(gui.getXAxis().getParent(), JScrollBar.class, null);
        int zoomed = war.getPositionX();
        Gui.edt(() -> pan.setValue(pan.getValue() + 100));
        Gui.flush();
        assertTrue(war.getPositionX() < zoomed, "panned to later dates");
        // The pan bar's value counts days from the range start.
        assertEquals(gui.getRangeStart().plusDays(pan.getValue()), gui.getViewStartDate());

        // More rows than the window holds bring the vertical scrollbar
        Gui.edt(() -> {
            // Twenty empty rows inserted at the top make the diagram taller than the window.
            for (int i = 0; i < 20; i++) gui.getRowData().insertRow(new Row(), 0);
            gui.getTimePanel().repaint();
        });
        Gui.flush();
        Gui.flush();
        assertTrue(gui.getTimeScrollPane().getVerticalScrollBar().isVisible());
    }

    @Test
    void aDoubleClickOpensTheEditorAndOnOverlapsAPopup() {
        Component panel = gui.getTimePanel();
        mouse(panel, MouseEvent.MOUSE_CLICKED, centre(events.getEventByName("War").getNameBounds()), 2);
        // The window that opened is the editor the War event holds.
        assertEquals(Gui.window(EventEditor.class), events.getEventByName("War").getEditor());

        // The segment lies on the timeline bar where the connection leaves it
        Connection trade = gui.getInput().getConnections().getConnection(0);
        Gui.edt(() -> trade.setSourceDates(Dates.parse("300-1-1 BC"), null));
        Gui.edt(() -> gui.getTimePanel().repaint());
        Gui.flush();
        Rectangle2D segment = events.getEventByName("Rome\\nEmpire").getTlSegmentList().getASegment(0).getBounds();
        // The point uses the connection line's left x and the segment's centre y. Both items lie
        // under it, so a popup opens instead of an editor. The popup must be showing and hold two
        // entries.
        mouse(panel, MouseEvent.MOUSE_CLICKED, new Point2D.Double(trade.getLine().getBounds2D().getX(), segment.getCenterY()), 2);
        boolean popup = Gui.call(() -> {
            // Every open window is searched for a showing popup menu.
            for (Window w : Window.getWindows()) {
                JPopupMenu menu = Gui.find(w, JPopupMenu.class, null);
                if (menu != null && menu.isShowing()) return menu.getComponentCount() == 2;
            }
            return false;
        });
        assertTrue(popup);
    }

    @Test
    void draggingAConnectionNameMovesItAndMarksTheFileUnsaved() {
        Connection trade = gui.getInput().getConnections().getConnection(0);
        // The file is marked saved first, so the "Unsaved Changes" label can only come from the
        // drag.
        Gui.edt(() -> gui.setFileSaved(true));
        Point2D from = centre(trade.getBoundsNameSource());
        Point2D to = new Point2D.Double(from.getX() + 40, from.getY() + 10);
        Component panel = gui.getTimePanel();
        // Press on the source name, drag 40 right and 10 down, then release.
        mouse(panel, MouseEvent.MOUSE_PRESSED, from, 1);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, to, 0);
        mouse(panel, MouseEvent.MOUSE_RELEASED, to, 1);
        Gui.flush();
        // The stored name position after the drag is (52, -8), not the mouse point.
        assertEquals(new Point2D.Double(52, -8), trade.getPosNameSource());
        assertNotNull(Gui.find(gui.getContentPane(), JLabel.class, "Unsaved Changes"));
    }

    @Test
    void firstFitPutsAnItemInTheFirstRowWhereItFitsOthersKeepTheirRow() {
        Gui.edt(() -> {
            // Three first-fit general events: Early at 490 BC, Late at 400 AD and Near at 480 BC.
            for (String[] item : new String[][] {{"Early", "490-1-1 BC"}, {"Late", "400-1-1"}, {"Near", "480-1-1 BC"}}) {
                Event ev = new Event(CommonData.EventType.GENERAL_EVENT, item[0], "Red", 0, Dates.parse(item[1]), null, null, null, null, null, null);
                ev.setFirstFit(true);
                events.addEvent(ev);
            }
            gui.getTimePanel().repaint();
        });
        Gui.flush();
        RowData rows = gui.getRowData();
        // Row 0 is empty, so Early goes there and Late beside it; Near overlaps Early and Rome, not War
        assertEquals(0, rows.getRowOfEvent(events.getEventByName("Early")));
        assertEquals(0, rows.getRowOfEvent(events.getEventByName("Late")));
        // Near lands in row 2 with War, after rows 0 and 1.
        assertEquals(2, rows.getRowOfEvent(events.getEventByName("Near")));
        // War stays in its own row: placing first-fit items does not move existing ones.
        assertEquals(2, rows.getRowOfEvent(events.getEventByName("War")));
    }
}
