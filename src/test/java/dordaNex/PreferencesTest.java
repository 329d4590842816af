/*
 * Checks that changed preferences reach the diagram, and that a new file restores the default
 * preferences. It also checks that one bad number in the dialog rejects the whole change. Each
 * test closes all windows afterwards.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PreferencesTest {

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    @Test
    void theDiagramFollowsThePreferencesAndNewFileBringsBackTheDefaults() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        FilesTest.sample(gui);
        // Position and name height are recorded before the change so later assertions can compare
        // against them.
        Event war = gui.getInput().getEventData().getEventByName("War");
        int x = war.getPositionX();
        double nameHeight = war.getNameBounds().getHeight();
        Gui.menu(gui, "Preferences");
        Preferences prefs = Gui.window(Preferences.class);
        Gui.edt(() -> {
            prefs.marginLeftField.setText("200");
            prefs.sizeFields[Preferences.EVENT_FONT].setText("24");
            prefs.rowNosBox.setSelected(true);
            prefs.colorButtons[1].setBackground(Color.MAGENTA);
        });
        Gui.click(prefs.okButton);
        Gui.flush();
        assertTrue(war.getPositionX() > x);
        assertTrue(war.getNameBounds().getHeight() > nameHeight);
        // Converts the boolean into null or non-null so assertNotNull fails unless point (5, 25)
        // hits the first row's number area once row numbers are on.
        assertNotNull(gui.getRowData().getRowByIndex(0).isClickedRow(5, 25) ? "" : null);
        assertEquals(Color.MAGENTA, gui.getPreferences().getPalette().getColor(war.getColor()));

        Gui.menuLater(gui, "New File ...");
        Gui.answer(JOptionPane.YES_OPTION);      // discard the unsaved changes
        assertEquals(60, gui.getPreferences().getMarginLeft());
        assertEquals(12, gui.getPreferences().getTypeface(Preferences.EVENT_FONT).getSize());
        assertEquals(new Color(40, 150, 40), gui.getPreferences().getPalette().getColor("Green"));
    }

    @Test
    void anInvalidNumberIsReportedAndNothingStored() {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "Preferences");
        Preferences prefs = Gui.window(Preferences.class);
        Gui.edt(() -> {
            prefs.marginRightField.setText("99");
            prefs.marginLeftField.setText("wide");
        });
        Gui.later(prefs.okButton::doClick);
        assertEquals("Invalid number in preferences.", Gui.dismiss());
        assertEquals(40, gui.getPreferences().getMarginRight());
    }
}
