package dordaNex;

import java.io.File;
import java.time.LocalDate;

import javax.swing.JPanel;

class TimePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    TimePanel(cdGUI mainGUI, ConnectionData connections, int nTicks) {}
    public void setFound(Object item, boolean found) {}
    public void setScreenEnabled(boolean enabled) {}
    public void setWidth(int width) {}
    public boolean export(int border, boolean grey, boolean onlyShown, int dpi, int width, int height, LocalDate start, int days,
            File out, String format, boolean showAxis) { return false; }
}
