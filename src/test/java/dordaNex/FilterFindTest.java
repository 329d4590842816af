/*
 * Tests tag filtering and the Find dialog on events put straight into the data. add builds a
 * general event with one tag, registers the tag in the master list and gives the event a row.
 * status searches the window for the label beginning Magnification, whose ending names the filter
 * state. Filter and Find are driven through their dialogs' buttons on the event thread.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.time.LocalDate;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FilterFindTest {

    @AfterEach
    void tearDown() {
        Gui.closeAll();
    }

    // A general event with one tag in its own row
    static Event add(cdGUI gui, String name, int year, String tag, int row) {
        // The colour comes from palette entry 0, and the start is 1 January of the year, with no
        // end date.
        Event ev = new Event(CommonData.EventType.GENERAL_EVENT, name, gui.getPreferences().getPalette().getColorName(0), 0,
                LocalDate.of(year, 1, 1), null, null, null, null, null, null);
        ev.getTags().add(tag);
        gui.getMasterTags().addTag(tag);
        gui.getInput().getEventData().addEvent(ev);
        gui.getRowData().setRowOfEvent(ev, row);
        return ev;
    }

    static String status(Container c) {
        for (Component k : c.getComponents()) {
            // String.valueOf turns a null label text into the string null, so labels without text
            // are skipped rather than throwing.
            if (k instanceof JLabel && String.valueOf(((JLabel) k).getText()).startsWith("Magnification")) return ((JLabel) k).getText();
            // The search is depth first and returns the first match, or null when no label
            // matches.
            if (k instanceof Container && status((Container) k) != null) return status((Container) k);
        }
        return null;
    }

    @Test
    void filterOnTagSaveUseOffAndNewFile() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        Event rome = add(gui, "Rome", 100, "roman", 0);
        Event athens = add(gui, "Athens", 200, "greek", 1);
        // The connection joins rome to athens and carries the roman tag itself.
        Connection cn = new Connection("trade", "", "x", rome, null, null, athens, null, null, Connection.LineType.DIRECT,
                Connection.DashType.PLAIN, false, false, false, 0, 0, false, null, false, null);
        cn.getTags().add("roman");
        gui.getInput().getConnections().addConnection(cn);
        Gui.menu(gui, "Filter ...");
        FilterEditor fe = Gui.window(FilterEditor.class);
        Gui.edt(() -> fe.tagList.setSelectedValue("roman", false));
        Gui.click(fe.applyButton);
        // the connection carries the tag but its end Athens is hidden
        assertEquals(List.of(true, false, false), List.of(rome.isShown(), athens.isShown(), cn.isShown()));
        // An active filter with no name shows as On in the status label.
        assertTrue(status(gui).endsWith("Filter: On"));
        Gui.edt(() -> fe.nameField.setText("A"));
        Gui.click(fe.saveButton);
        assertEquals(List.of("roman"), gui.getSavedFilterData().getSavedFilterByName("A").getTags());
        // Once saved under the name A, the status shows that name.
        assertTrue(status(gui).endsWith("Filter: A"));
        // Clicking the on box turns filtering off, and every item shows again.
        Gui.click(fe.onBox);
        assertEquals(List.of(true, true, true), List.of(rome.isShown(), athens.isShown(), cn.isShown()));
        assertTrue(status(gui).endsWith("Filter: Off"));
        Gui.edt(() -> fe.tagList.clearSelection());
        Gui.edt(() -> fe.savedCombo.setSelectedItem("A"));
        // With the tag list cleared, Use applies saved filter A and selects its tag in the list
        // again.
        Gui.click(fe.useButton);
        assertEquals(List.of(true, false), List.of(rome.isShown(), athens.isShown()));
        assertEquals(List.of("roman"), fe.tagList.getSelectedValuesList());
        // a new file forgets the saved filters and switches filtering off
        Gui.menuLater(gui, "New File ...");
        // New File on changed data asks first, so it is queued and answered Yes.
        Gui.answer(JOptionPane.YES_OPTION);
        assertEquals(0, gui.getSavedFilterData().getNumFilters());
        assertNull(fe.getActiveFilter().getName());
        assertTrue(status(gui).endsWith("Filter: Off"));
    }

    @Test
    void findListsShownMatchesScrollsAndRejectsBadRegex() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        Event old = add(gui, "Old Rome", 100, "t", 0);
        add(gui, "New Rome", 1900, "t", 1);
        add(gui, "Athens", 1000, "t", 2);
        JSlider zoom = Gui.find(gui.getContentPane(), JSlider.class, null);
        Gui.edt(() -> {
            gui.setRange();
            gui.panLimits();
            // The slider is set to its maximum only after the range and pan limits are fitted to
            // the three events.
            zoom.setValue(zoom.getMaximum());
        });
        Gui.menu(gui, "Find ...");
        Find f = Gui.window(Find.class);
        Gui.edt(() -> f.patternField.setText("rome"));
        Gui.click(f.findButton);
        // Matching ignores case here, and results list in the order the events were added, each
        // prefixed with its kind.
        assertEquals(List.of("General event: Old Rome", "General event: New Rome"),
                List.of(f.resultList.getModel().getElementAt(0), f.resultList.getModel().getElementAt(1)));
        assertEquals(2, f.resultList.getModel().getSize());
        // Selecting New Rome, dated 1900, moves the view so that it starts within the ten years
        // before it.
        Gui.edt(() -> f.resultList.setSelectedIndex(1));
        LocalDate start = gui.getViewStartDate();
        assertTrue(start.isAfter(LocalDate.of(1890, 1, 1)) && start.isBefore(LocalDate.of(1900, 1, 1)), start.toString());
        // hidden items are not listed; an invalid regular expression lists nothing
        old.setShown(false);
        // Find is clicked through edt, so the test expects no modal box from this search or the
        // bad pattern below.
        Gui.click(f.findButton);
        assertEquals(1, f.resultList.getModel().getSize());
        Gui.edt(() -> {
            f.regexButton.setSelected(true);
            // An unclosed parenthesis is not a valid regular expression, and the result list is
            // expected to empty.
            f.patternField.setText("(Rome");
        });
        Gui.click(f.findButton);
        assertEquals(0, f.resultList.getModel().getSize());
    }
}
