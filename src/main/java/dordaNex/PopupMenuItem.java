package dordaNex;

import javax.swing.JMenuItem;

/**
 * An entry of the popup that a double click on overlapping items shows; it knows what it stands for.
 */
class PopupMenuItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    enum ClickedType {ROW, EVENT, SEGMENT, CONNECTION}

    private final ClickedType type;
    private final Event ev;
    private final Connection cn;
    private final Segment seg;
    private final int row;

    PopupMenuItem(ClickedType type, String label, Event ev, Connection cn, Segment seg, int row) {
        super(Utils.flatline(label));
        this.type = type;
        this.ev = ev;
        this.cn = cn;
        this.seg = seg;
        this.row = row;
    }

    public ClickedType getType() { return type; }
    public Event getEv() { return ev; }
    public Connection getCn() { return cn; }
    public Segment getSeg() { return seg; }
    public int getRow() { return row; }
}
