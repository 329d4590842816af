/*
 * Starts the main window, checks its title, menu order and visible panels, then confirms that both
 * Program > Close and the window's close button ask before quitting, with No keeping it open.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    @Test
    void theMainWindowOpensAndClosingAsksFirst() {
        cdGUI gui = Gui.start();
        Gui.flush();
        // The title is the program name and version joined by one space.
        assertEquals(gui.getProgramName() + " " + gui.getProgramVersion(), gui.getTitle());
        String[] menus = {"Program", "File", "Edit", "View", "Help"};
        for (int i = 0; i < menus.length; i++) assertEquals(menus[i], gui.getJMenuBar().getMenu(i).getText());
        assertTrue(gui.getTimePanel().isShowing());
        assertTrue(gui.getXAxis().isShowing());

        // Program -> Close and the window's close button both ask; No keeps the program open
        Gui.menuLater(gui, "Close");
        assertTrue(Gui.answer(JOptionPane.NO_OPTION).startsWith("Are you sure"));
        // Dispatching WINDOW_CLOSING stands in for the window's close button.
        Gui.later(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        assertTrue(Gui.answer(JOptionPane.NO_OPTION).startsWith("Are you sure"));
        assertTrue(gui.isShowing());
    }
}
