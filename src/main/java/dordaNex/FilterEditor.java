package dordaNex;

import java.util.ArrayList;

import javax.swing.JDialog;

class FilterEditor extends JDialog {
    private static final long serialVersionUID = 1L;
    FilterEditor(cdGUI mainGUI) {}
    public void fileNewOpen() {}
    public Filter getActiveFilter() { return new Filter(null, new ArrayList<>(), "", true, false, false); }
    public void setFilterOn(boolean on) {}
    public void doFilter() {}
    public void applyGivenFilter(Filter f) {}
}
