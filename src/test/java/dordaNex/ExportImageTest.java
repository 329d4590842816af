/*
 * Checks the Export Image dialog from the menu to the written file. A helper opens a new file with
 * one timeline, opens the dialog and points it at a PNG path in a temporary folder. Each test then
 * sets the width and presses Export.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportImageTest {

    @TempDir
    Path dir;

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    // A new file with one timeline, and the Export Image dialog set to write out.png
    private ExportDialog open(File out) {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        Gui.edt(() -> {
            // The timeline is built and placed on the event thread, then setRange and panLimits
            // fit the time bounds to it before the dialog opens.
            Event tmpLine = new Event(CommonData.EventType.TIMELINE, "Line", gui.getPreferences().getPalette().getColorName(0), 0,
                    LocalDate.of(2000, 1, 1), null, LocalDate.of(2010, 1, 1), null, null, null, null);
            gui.getInput().getEventData().addEvent(tmpLine);
            gui.getRowData().setRowOfEvent(tmpLine, 0);
            gui.setRange();
            gui.panLimits();
        });
        Gui.menu(gui, "Export Image ...");
        ExportDialog dialog = Gui.window(ExportDialog.class);
        Gui.edt(() -> {
            dialog.fileField.setText(out.getPath());
            dialog.formatCombo.setSelectedItem("png");
        });
        return dialog;
    }

    @Test
    void exportWritesPngOfChosenWidth() throws Exception {
        File out = dir.resolve("out.png").toFile();
        ExportDialog dialog = open(out);
        Gui.edt(() -> dialog.widthField.setText("640"));
        // Export is queued rather than run with invokeAndWait, so a message box it might open
        // cannot block the test thread; flush then lets the queued work run.
        Gui.later(dialog.exportButton::doClick);
        Gui.flush();
        // Bytes 1 to 3 of a PNG signature read PNG in ASCII.
        assertEquals("PNG", new String(Files.readAllBytes(out.toPath()), 1, 3, "US-ASCII"));
        assertEquals(640, ImageIO.read(out).getWidth());
        assertEquals("Exported " + out, dialog.workingLabel.getText());
    }

    @Test
    void invalidWidthIsReportedAndNothingWritten() {
        File out = dir.resolve("out.png").toFile();
        ExportDialog dialog = open(out);
        // The width holds a letter o in place of a zero.
        Gui.edt(() -> dialog.widthField.setText("64o"));
        Gui.later(dialog.exportButton::doClick);
        // The queued click brings up a message box, and dismiss returns its text.
        assertEquals("Invalid number in width field.", Gui.dismiss());
        Gui.flush();
        assertFalse(out.exists());
    }
}
