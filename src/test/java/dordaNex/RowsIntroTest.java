/*
 * Checks the row editor, double-clicking row numbers, and the introduction editor, each starting
 * from the sample file loaded before every test. Row tests compare row indices and y positions
 * before and after edits. The introduction test follows text from the editor, through its escaped
 * held form and the saved JSON, back into the editor after reopening.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RowsIntroTest {

    /**
     * Set anew by sample() before each test.
     */
    cdGUI gui;

    @TempDir
    File dir;

    @BeforeEach
    void sample() {
        gui = Gui.start();
        Gui.menu(gui, "New File ...");
        FilesTest.sample(gui);
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    @Test
    void anInsertedRowMovesTheItemsBelowDownAndRemovingItMovesThemBack() {
        Event war = gui.getInput().getEventData().getEventByName("War");
        int warY = war.getPositionY();
        Gui.menu(gui, "Edit Rows ...");
        RowEditor editor = Gui.window(RowEditor.class);
        // The editor starts on row 1; Next moves it to row 2 of 3, which holds Rome Empire.
        Gui.click(editor.nextButton);
        assertEquals("Row 2 of 3", editor.rowLabel.getText());
        assertEquals("Rome Empire", editor.itemsModel.get(0));

        // Inserting after row index 1 pushes War from index 2 to 3 and moves it down; removing the
        // empty new row brings both back.
        Gui.click(editor.insertAfterButton);
        Gui.flush();
        assertEquals(3, gui.getRowData().getRowOfEvent(war));
        assertTrue(war.getPositionY() > warY);
        Gui.click(editor.removeButton);
        Gui.flush();
        assertEquals(2, gui.getRowData().getRowOfEvent(war));
        assertEquals(warY, war.getPositionY());

        // A row that holds items stays
        Gui.click(editor.previousButton);
        Gui.later(editor.removeButton::doClick);
        // The Remove click goes through Gui.later because it raises a modal message that
        // Gui.dismiss then reads and closes.
        assertEquals("Only an empty row can be removed.", Gui.dismiss());
        assertEquals(3, gui.getRowData().getSize());
    }

    @Test
    void aDoubleClickOnARowNumberOpensThatRow() {
        Gui.menu(gui, "Preferences");
        Preferences prefs = Gui.window(Preferences.class);
        Gui.edt(() -> prefs.rowNosBox.setSelected(true));
        Gui.click(prefs.okButton);
        Gui.flush();
        Row second = gui.getRowData().getRowByIndex(1);
        // Scans y from 0 to 199 at x = 10 for the first point that hits the second row's number;
        // the zero-size rectangle makes its centre that exact point.
        Point2D number = DiagramTest.centre(Gui.call(() -> {
            for (double y = 0; y < 200; y++) if (second.isClickedRow(10, y)) return new java.awt.geom.Rectangle2D.Double(10, y, 0, 0);
            return null;
        }));
        // A click count of 2 makes this a double click.
        DiagramTest.mouse(gui.getTimePanel(), MouseEvent.MOUSE_CLICKED, number, 2);
        assertEquals("Row 2 of 3", Gui.window(RowEditor.class).rowLabel.getText());
    }

    @Test
    void anIntroductionAndTechTextTypedOnTwoLinesAreHeldEscapedSavedAndShownAgain() throws Exception {
        Gui.menu(gui, "Edit Introduction ...");
        IntroEditor editor = Gui.window(IntroEditor.class);
        Gui.edt(() -> {
            editor.introArea.setText("First\nSecond");
            editor.techArea.setText("Tech one\nTech two");
        });
        Gui.click(editor.okButton);
        assertEquals("First\\nSecond", gui.getIntroText());
        File saved = new File(dir, "intro.json");
        FilesTest.saveAs(gui, saved);
        JSONObject json = new JSONObject(Files.readString(saved.toPath()));
        // The saved JSON keeps the escaped form under "introduction" and "techText".
        assertEquals("First\\nSecond", json.getString("introduction"));
        assertEquals("Tech one\\nTech two", json.getString("techText"));
        Gui.menu(gui, "New File ...");
        FilesTest.open(gui, saved);
        Gui.menu(gui, "Edit Introduction ...");
        IntroEditor reopened = Gui.window(IntroEditor.class);
        // After reopening, the editor turns the escapes back into real line breaks.
        assertEquals("First\nSecond", reopened.introArea.getText());
        assertEquals("Tech one\nTech two", reopened.techArea.getText());
    }
}
