package dordaNex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the real window from the tests: menu commands by label, modal dialogs answered from the
 * test thread so that none is left waiting.
 */
final class Gui {

    private Gui() {}

    static cdGUI start() {
        return call(cdGUI::new);
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T> T call(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<>();
        edt(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** A menu command that opens no modal dialog. */
    static void menu(cdGUI gui, String label) {
        edt(() -> gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, label)));
    }

    /** A menu command or click that will open a modal dialog, which the test then answers. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void menuLater(cdGUI gui, String label) {
        later(() -> gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, label)));
    }

    static void click(AbstractButton b) {
        edt(b::doClick);
    }

    /** Waits for a shown window of that type. */
    static <T extends Window> T window(Class<T> type) {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
            sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Waits for a modal option pane, answers it with the value and returns its message. */
    static String answer(Object value) {
        JOptionPane pane = modal(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        edt(() -> pane.setValue(value));
        flush();
        return message;
    }

    /** Closes a message box and returns its message. */
    static String dismiss() {
        return answer(JOptionPane.OK_OPTION);
    }

    /** Waits for a file chooser and approves the file. */
    static void choose(File f) {
        JFileChooser chooser = modal(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(f);
            chooser.approveSelection();
        });
        flush();
    }

    static <C extends Component> C modal(Class<C> type) {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    C found = find((JDialog) w, type, null);
                    if (found != null) return found;
                }
            }
            sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /** The first component of that type, and with that text (of a button or label) where text is given. */
    static <C extends Component> C find(Container root, Class<C> type, String text) {
        for (Component c : root.getComponents()) {
            String shown = (c instanceof AbstractButton) ? ((AbstractButton) c).getText() : (c instanceof JLabel) ? ((JLabel) c).getText() : null;
            if (type.isInstance(c) && (text == null || text.equals(shown)))
                return type.cast(c);
            if (c instanceof Container) {
                C found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container root, String text) {
        AbstractButton b = find(root, AbstractButton.class, text);
        if (b == null) throw new AssertionError("no button " + text);
        return b;
    }

    /** Lets the event queue run what is queued, including paints. */
    static void flush() {
        edt(() -> {});
        edt(() -> {});
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Closes every window, so the next test starts on its own. */
    static void closeAll() {
        edt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }
}
