package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelpTest {

    @AfterEach
    void tearDown() {
        Gui.closeAll();
    }

    /** Waits until a shown frame's editor pane holds the text (pages load in the background). */
    static boolean pageShows(String text) {
        for (int i = 0; i < 100; i++) {
            boolean tmpFound = Gui.call(() -> {
                for (Window w : Window.getWindows()) {
                    JEditorPane tmpPane = w instanceof JFrame && w.isShowing() ? Gui.find((JFrame) w, JEditorPane.class, null) : null;
                    if (tmpPane != null && tmpPane.getText().contains(text)) return true;
                }
                return false;
            });
            if (tmpFound) return true;
            Gui.sleep(50);
        }
        return false;
    }

    @Test
    void eachHelpItemShowsItsPage() {
        cdGUI gui = Gui.start();
        String[][] ourItems = {{"Release Notes", "Version 09.03"}, {"About", "About the program"},
                {"Help", "Mouse and controls"}};
        for (String[] item : ourItems) {
            // Later: a missing page shows a message box, which must not hang the test.
            Gui.menuLater(gui, item[0]);
            assertTrue(pageShows(item[1]), item[0]);
        }
    }

    @Test
    void extractManualWritesPdf() throws Exception {
        cdGUI gui = Gui.start();
        Gui.menuLater(gui, "Extract Manual");
        String ourMessage = Gui.dismiss();
        assertTrue(ourMessage.startsWith("Manual copied to "), ourMessage);
        // A second message comes only when the desktop cannot open the PDF.
        boolean tmpSecond = Gui.call(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && Gui.find((JDialog) w, JOptionPane.class, null) != null) return true;
            return false;
        });
        if (tmpSecond) Gui.dismiss();
        Path ourPdf = Paths.get(ourMessage.substring(17, ourMessage.indexOf('\n')));
        assertEquals("cdExpManual09.03.pdf", ourPdf.getFileName().toString());
        byte[] tmpBytes = Files.readAllBytes(ourPdf);
        Files.delete(ourPdf); // it lands in target/classes, which the jar takes
        assertEquals("%PDF", new String(tmpBytes, 0, 4, "ISO-8859-1"));
    }
}
