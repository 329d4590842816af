package dordaNex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The diagram: the rows with their timelines (bar, segments, start and end icons, timeline events)
 * and general events, the untimed events in a band below the rows, and the connections, drawn
 * between the view's dates inside the Preferences margins. Only shown items are drawn on the
 * screen. As it draws, each item records where it was drawn (positions, name bounds, click bounds),
 * which the mouse handler, Find and the HTML image map read.
 */
class TimePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int ICON = 16;         // drawn size of icons
    private static final int BAR = 16;          // height of a timeline bar
    private static final int GAP = 4;

    private final cdGUI ourGUI;
    private final ConnectionData ourConnections;
    private final int nTicks;
    private int panelWidth = 1000;
    private int panelHeight = 100;
    private int drawWidth = 900;                // width of the dated part as last drawn on the screen
    private boolean screenEnabled = true;
    private Object foundItem;                   // marked with the black arrow

    // The mapping of the drawing under way
    private LocalDate drawStart;
    private double pxPerDay;
    private int drawLeft;
    private boolean drawGrey;

    TimePanel(cdGUI mainGUI, ConnectionData connections, int nTicks) {
        ourGUI = mainGUI;
        ourConnections = connections;
        this.nTicks = nTicks;
        setBackground(Color.WHITE);
    }

    public int getNTicks() { return nTicks; }
    public int getDrawWidth() { return drawWidth; }

    public void setFound(Object item, boolean found) {
        foundItem = found ? item : null;
        repaint();
    }

    /**
     * While false the screen is not drawn, so it cannot overwrite the positions an export has set.
     */
    public void setScreenEnabled(boolean enabled) { screenEnabled = enabled; }

    public void setWidth(int width) {
        panelWidth = width;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() { return new Dimension(panelWidth, panelHeight); }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!screenEnabled) return;
        Preferences prefs = ourGUI.getPreferences();
        JScrollBar vBar = ourGUI.getTimeScrollPane().getVerticalScrollBar();
        drawWidth = getWidth() - (vBar.isVisible() ? vBar.getWidth() : 0) - prefs.getMarginLeft() - prefs.getMarginRight();
        Graphics2D g2 = (Graphics2D) g;
        int height = drawDiagram(g2, ourGUI.getViewStartDate(), ourGUI.getViewRangeDays(), drawWidth, false, true);
        drawFound(g2);
        if (height != panelHeight) {
            panelHeight = height;
            revalidate();
        }
        if (ourGUI.getXAxis() != null) ourGUI.getXAxis().repaint();
    }

    /**
     * Renders the date range into an image of that width (scaled by dpi, at least height high) and
     * writes it with ImageIO; false where the format cannot be written. The drawn events keep their
     * name bounds in the image's coordinates.
     */
    public boolean export(int border, boolean grey, boolean onlyShown, int dpi, int width, int height, LocalDate start, int days,
            File out, String format, boolean showAxis) {
        Preferences prefs = ourGUI.getPreferences();
        int dated = width - prefs.getMarginLeft() - prefs.getMarginRight();
        // A first pass on a scratch image measures the height the rows need
        Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        int needed = drawDiagram(scratch, start, days, dated, grey, onlyShown);
        scratch.dispose();
        int axisHeight = showAxis ? XAxisPanel.AXIS_HEIGHT : 0;
        int imageHeight = Math.max(height, needed + axisHeight);
        BufferedImage image = new BufferedImage((width + 2 * border) * dpi, (imageHeight + 2 * border) * dpi, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.scale(dpi, dpi);
        g.translate(border, border);
        drawDiagram(g, start, days, dated, grey, onlyShown);
        if (showAxis) {
            g.translate(0, imageHeight - axisHeight);
            XAxisPanel.drawAxis(g, start, days, prefs.getMarginLeft(), dated, nTicks);
        }
        g.dispose();
        try {
            return ImageIO.write(image, format, out);
        } catch (IOException ex) {
            return false;
        }
    }

    // Draws everything and returns the height it takes
    private int drawDiagram(Graphics2D g, LocalDate start, int days, int width, boolean grey, boolean onlyShown) {
        Preferences prefs = ourGUI.getPreferences();
        drawStart = start;
        drawLeft = prefs.getMarginLeft();
        pxPerDay = (double) width / Math.max(days, 1);
        drawGrey = grey;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        EventData events = ourGUI.getInput().getEventData();
        RowData rows = ourGUI.getRowData();
        fitRows(g, events, rows);
        int y = prefs.getMarginTop();
        // Dated items stay inside the margins
        Shape outside = g.getClip();
        Rectangle2D dated = new Rectangle2D.Double(drawLeft - ICON, 0, width + 2 * ICON, Integer.MAX_VALUE);
        for (int r = 0; r < rows.getSize(); r++) {
            Row tmpRow = rows.getRowByIndex(r);
            tmpRow.setNumberBounds(null);
            if (prefs.getShowRowNosChoice()) {
                g.setColor(Color.GRAY);
                g.setFont(getFont());
                tmpRow.setNumberBounds(drawText(g, new String[] {String.valueOf(r + 1)}, GAP, y));
            }
            int rowHeight = 2 * ICON;
            g.clip(dated);
            for (Event tmpEv : tmpRow.getEvents()) {
                if (tmpEv.getEventType() == CommonData.EventType.TIMELINE)
                    rowHeight = Math.max(rowHeight, drawTimeline(g, tmpEv, y, events, onlyShown));
                else
                    rowHeight = Math.max(rowHeight, drawGeneralEvent(g, tmpEv, y, onlyShown));
            }
            g.setClip(outside);
            y += rowHeight;
        }
        y = drawUntimed(g, events, y, width, onlyShown);
        g.clip(dated);
        for (int i = 0; i < ourConnections.getNumberOfConnections(); i++) {
            Connection tmpCn = ourConnections.getConnection(i);
            if (tmpCn.isShown() || !onlyShown) drawConnection(g, tmpCn);
        }
        g.setClip(outside);
        return y + GAP;
    }

    // Items with firstFit, and items in no row, go into the first row where they do not overlap
    private void fitRows(Graphics2D g, EventData events, RowData rows) {
        for (int r = 0; r < rows.getSize(); r++) rows.getRowByIndex(r).getEvents().removeIf(ev -> !events.getEvents().contains(ev));
        ArrayList<Event> toFit = new ArrayList<>();
        for (Event tmpEv : events.getEvents()) {
            boolean inRows = (tmpEv.getEventType() == CommonData.EventType.TIMELINE) || (tmpEv.getEventType() == CommonData.EventType.GENERAL_EVENT);
            if (inRows && (tmpEv.getFirstFit() || rows.getRowOfEvent(tmpEv) < 0)) {
                rows.removeEvent(tmpEv);
                toFit.add(tmpEv);
            }
        }
        for (Event tmpEv : toFit) {
            double[] span = span(g, tmpEv);
            int r = 0;
            while (r < rows.getSize() && overlaps(g, rows.getRowByIndex(r), span)) r++;
            rows.setRowOfEvent(tmpEv, r);
        }
    }

    private boolean overlaps(Graphics2D g, Row row, double[] span) {
        for (Event tmpEv : row.getEvents()) {
            double[] other = span(g, tmpEv);
            if (span[0] < other[1] && other[0] < span[1]) return true;
        }
        return false;
    }

    // From the start icon to the end of the bar or of the name, whichever is further
    private double[] span(Graphics2D g, Event ev) {
        setFont(g, ev.getEventType() == CommonData.EventType.TIMELINE ? Preferences.TIMELINE_FONT : Preferences.EVENT_FONT);
        double start = x(ev.getDates().getEarlyStartDate());
        double end = Math.max(x(ev.getDates().getLastDate()) + ICON / 2, start + textWidth(g, lines(ev.getName())));
        return new double[] {start - ICON / 2 - GAP, end + 2 * GAP};
    }

    // A timeline: name, bar, segments and icons, then its timeline events; returns the row height it needs
    private int drawTimeline(Graphics2D g, Event tl, int y, EventData events, boolean onlyShown) {
        Dates d = tl.getDates();
        setFont(g, Preferences.TIMELINE_FONT);
        String[] nameLines = lines(tl.getName());
        int barY = y + nameLines.length * g.getFontMetrics().getHeight() + GAP;
        double xStart = x(d.getEarlyStartDate());
        double xEnd = x(d.getLastDate());
        tl.setPosition((int) xStart, barY + BAR / 2);
        if (tl.isShown() || !onlyShown) {
            g.setColor(color(tl.getColor()));
            // The name stays in sight while the bar crosses the left edge
            double nameX = (xStart < drawLeft && xEnd > drawLeft) ? drawLeft : xStart;
            tl.setNameBounds(drawText(g, nameLines, nameX, y));
            drawSpan(g, d, barY, BAR, color(tl.getColor()));
            SegmentList tmpSegments = tl.getTlSegmentList();
            for (int i = 0; tmpSegments != null && i < tmpSegments.getNumberOfSegments(); i++) {
                Segment tmpSeg = tmpSegments.getASegment(i);
                double x1 = x(tmpSeg.getDates().getEarlyStartDate());
                Rectangle2D bounds = new Rectangle2D.Double(x1, barY, x(tmpSeg.getDates().getEarlyEndDate()) - x1, BAR);
                g.setColor(color(tmpSeg.getColor()));
                g.fill(bounds);
                Shape oldClip = g.getClip();
                g.clip(bounds);
                g.setColor(Color.WHITE);
                setFont(g, Preferences.SEGMENT_FONT);
                FontMetrics fm = g.getFontMetrics();
                // A segment's text starts after the timeline's start icon, which is drawn over it
                g.drawString(Utils.flatline(tmpSeg.getText()), (float) Math.max(x1, xStart + ICON / 2) + 2, barY + (BAR + fm.getAscent() - fm.getDescent()) / 2f);
                g.setClip(oldClip);
                tmpSeg.setBounds(bounds);
            }
            drawIcon(g, tl.getIcon(), xStart, barY + BAR / 2);
            if (d.getEarlyEndDate() != null || d.getLateEndDate() != null) drawIcon(g, tl.getEndIcon(), xEnd, barY + BAR / 2);
        }
        // Timeline events on the bar, their names below it
        setFont(g, Preferences.EVENT_FONT);
        int height = barY + BAR + GAP - y;
        for (Event tmpEv : events.getEvents()) {
            if (tmpEv.getEventTimeline() != tl || tmpEv.getEventType() != CommonData.EventType.TIMELINE_EVENT) continue;
            double xEv = x(tmpEv.getDates().getEarlyStartDate());
            tmpEv.setPosition((int) xEv, barY + BAR / 2);
            String[] evLines = lines(tmpEv.getName());
            height = Math.max(height, barY + BAR + GAP + evLines.length * g.getFontMetrics().getHeight() + 2 * GAP - y);
            if (!tmpEv.isShown() && onlyShown) continue;
            Color evColor = color(tmpEv.getColor());
            drawSpan(g, tmpEv.getDates(), barY + BAR - GAP, GAP, evColor);
            drawIcon(g, tmpEv.getIcon(), xEv, barY + BAR / 2);
            g.setColor(evColor);
            tmpEv.setNameBounds(drawText(g, evLines, xEv - ICON / 2, barY + BAR + GAP));
        }
        return height;
    }

    // A general event: name, then icon and (with an end) a bar; returns the row height it needs
    private int drawGeneralEvent(Graphics2D g, Event ev, int y, boolean onlyShown) {
        setFont(g, Preferences.EVENT_FONT);
        String[] nameLines = lines(ev.getName());
        int barY = y + nameLines.length * g.getFontMetrics().getHeight() + GAP;
        double xStart = x(ev.getDates().getEarlyStartDate());
        ev.setPosition((int) xStart, barY + BAR / 2);
        if (ev.isShown() || !onlyShown) {
            Color evColor = color(ev.getColor());
            g.setColor(evColor);
            ev.setNameBounds(drawText(g, nameLines, xStart - ICON / 2, y));
            drawSpan(g, ev.getDates(), barY + BAR / 4, BAR / 2, evColor);
            drawIcon(g, ev.getIcon(), xStart, barY + BAR / 2);
        }
        return barY + BAR + 2 * GAP - y;
    }

    // Untimed events in order of sequence number, in a band of their own below the rows
    private int drawUntimed(Graphics2D g, EventData events, int y, int width, boolean onlyShown) {
        ArrayList<Event> untimed = events.getEventsOfType(CommonData.EventType.UNTIMED);
        if (untimed.isEmpty()) return y;
        untimed.sort(Comparator.comparingInt(Event::getSequenceNo));
        y += 2 * GAP;
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
        g.drawLine(drawLeft, y, drawLeft + width, y);
        y += 2 * GAP;
        setFont(g, Preferences.EVENT_FONT);
        int x = drawLeft;
        int lineHeight = 0;
        for (Event tmpEv : untimed) {
            String[] nameLines = lines(tmpEv.getName());
            int itemWidth = ICON + GAP + textWidth(g, nameLines);
            int itemHeight = Math.max(ICON, nameLines.length * g.getFontMetrics().getHeight());
            if (x + itemWidth > drawLeft + width && x > drawLeft) {
                x = drawLeft;
                y += lineHeight + GAP;
                lineHeight = 0;
            }
            tmpEv.setPosition(x + ICON / 2, y + ICON / 2);
            if (tmpEv.isShown() || !onlyShown) {
                drawIcon(g, tmpEv.getIcon(), x + ICON / 2, y + ICON / 2);
                g.setColor(color(tmpEv.getColor()));
                tmpEv.setNameBounds(drawText(g, nameLines, x + ICON + GAP, y));
            }
            x += itemWidth + 4 * GAP;
            lineHeight = Math.max(lineHeight, itemHeight);
        }
        return y + lineHeight + GAP;
    }

    private void drawConnection(Graphics2D g, Connection cn) {
        Color cnColor = color(cn.getColor());
        g.setColor(cnColor);
        Point2D a = end(g, cn.getSourceEvent(), cn.getSourceStart(), cn.getSourceEnd());
        Point2D b = end(g, cn.getDestEvent(), cn.getDestStart(), cn.getDestEnd());
        // The points the line leaves a and reaches b from, for the arrow heads
        Point2D fromA = b, toB = a;
        Shape line;
        switch (cn.getLineType()) {
            case CURVED:
                fromA = new Point2D.Double(a.getX() + cn.getBezierCtrlX(), a.getY() + cn.getBezierCtrlY());
                toB = new Point2D.Double(b.getX() - cn.getBezierCtrlX(), b.getY() + cn.getBezierCtrlY());
                line = new CubicCurve2D.Double(a.getX(), a.getY(), fromA.getX(), fromA.getY(), toB.getX(), toB.getY(), b.getX(), b.getY());
                break;
            case ANGLED:
                fromA = toB = new Point2D.Double(b.getX(), a.getY());
                Path2D path = new Path2D.Double();
                path.moveTo(a.getX(), a.getY());
                path.lineTo(b.getX(), a.getY());
                path.lineTo(b.getX(), b.getY());
                line = path;
                break;
            default:
                line = new Line2D.Double(a, b);
        }
        float[] dash = null;
        if (cn.getDashType() == Connection.DashType.DASHED) dash = new float[] {8, 6};
        if (cn.getDashType() == Connection.DashType.DOTTED) dash = new float[] {2, 4};
        g.setStroke(new BasicStroke(cn.isThick() ? 3f : 1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, dash, 0));
        g.draw(line);
        cn.setLine(line);
        g.setStroke(new BasicStroke(1));
        if (cn.isArrowSource()) drawArrowHead(g, fromA, a);
        if (cn.isArrowDestination()) drawArrowHead(g, toB, b);
        setFont(g, Preferences.CONNECTION_FONT);
        String[] label = {Utils.flatline(cn.getID())};
        cn.setBoundsNameSource(cn.isShowNameSource() ? drawLabel(g, label, a, cn.getPosNameSource(), cn.isSrcNameSelected()) : null);
        cn.setBoundsNameDestination(cn.isShowNameDestination() ? drawLabel(g, label, b, cn.getPosNameDestination(), cn.isDstNameSelected()) : null);
    }

    // Where a connection meets its item: the item itself, a date on it, or the middle of a marked stretch of it
    private Point2D end(Graphics2D g, Event ev, LocalDate from, LocalDate to) {
        double y = ev.getPositionY();
        if (from == null || ev.getEventType() == CommonData.EventType.UNTIMED) return new Point2D.Double(ev.getPositionX(), y);
        if (to == null) return new Point2D.Double(x(from), y);
        g.setStroke(new BasicStroke(5));
        g.draw(new Line2D.Double(x(from), y, x(to), y));
        return new Point2D.Double((x(from) + x(to)) / 2, y);
    }

    private Rectangle2D drawLabel(Graphics2D g, String[] label, Point2D end, Point2D offset, boolean selected) {
        Rectangle2D bounds = drawText(g, label, end.getX() + offset.getX(), end.getY() + offset.getY());
        if (selected) g.draw(bounds);
        return bounds;
    }

    private void drawArrowHead(Graphics2D g, Point2D from, Point2D tip) {
        double angle = Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX());
        Polygon head = new Polygon();
        head.addPoint((int) tip.getX(), (int) tip.getY());
        head.addPoint((int) (tip.getX() - 12 * Math.cos(angle - 0.4)), (int) (tip.getY() - 12 * Math.sin(angle - 0.4)));
        head.addPoint((int) (tip.getX() - 12 * Math.cos(angle + 0.4)), (int) (tip.getY() - 12 * Math.sin(angle + 0.4)));
        g.fill(head);
    }

    // The black arrow pointing at the item that Find chose
    private void drawFound(Graphics2D g) {
        Point2D p = null;
        if (foundItem instanceof Event && ((Event) foundItem).isShown())
            p = new Point2D.Double(((Event) foundItem).getPositionX(), ((Event) foundItem).getPositionY() - ICON / 2);
        if (foundItem instanceof Segment && ((Segment) foundItem).getBounds() != null)
            p = new Point2D.Double(((Segment) foundItem).getBounds().getCenterX(), ((Segment) foundItem).getBounds().getMinY());
        if (foundItem instanceof Connection && ((Connection) foundItem).getLine() != null)
            p = new Point2D.Double(((Connection) foundItem).getLine().getBounds2D().getCenterX(), ((Connection) foundItem).getLine().getBounds2D().getCenterY());
        if (p == null) return;
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(3));
        g.draw(new Line2D.Double(p.getX() - 30, p.getY() - 30, p.getX() - 6, p.getY() - 6));
        drawArrowHead(g, new Point2D.Double(p.getX() - 30, p.getY() - 30), p);
    }

    /**
     * The dated stretch of an item: solid where the dates are certain, fading out over the stretch
     * between an earliest and a latest date.
     */
    private void drawSpan(Graphics2D g, Dates d, int top, int height, Color c) {
        double x1 = x(d.getEarlyStartDate());
        double x2 = x(d.getLateStartDate() != null ? d.getLateStartDate() : d.getEarlyStartDate());
        double x3 = x2;
        if (d.getEarlyEndDate() != null) x3 = x(d.getEarlyEndDate());
        else if (d.getLateEndDate() != null) x3 = x(d.getLateEndDate());
        double x4 = (d.getLateEndDate() != null) ? x(d.getLateEndDate()) : x3;
        Color faint = new Color(c.getRed(), c.getGreen(), c.getBlue(), 40);
        if (x2 > x1) {
            g.setPaint(new GradientPaint((float) x1, 0, faint, (float) x2, 0, c));
            g.fill(new Rectangle2D.Double(x1, top, x2 - x1, height));
        }
        g.setPaint(c);
        if (x3 > x2) g.fill(new Rectangle2D.Double(x2, top, x3 - x2, height));
        if (x4 > x3) {
            g.setPaint(new GradientPaint((float) x3, 0, c, (float) x4, 0, faint));
            g.fill(new Rectangle2D.Double(x3, top, x4 - x3, height));
        }
        g.setPaint(c);
    }

    private void drawIcon(Graphics2D g, ImageIcon icon, double x, double y) {
        ImageIcon shown = (icon != null) ? icon : Utils.getDefaultIcon();
        g.drawImage(shown.getImage(), (int) x - ICON / 2, (int) y - ICON / 2, ICON, ICON, null);
    }

    // Draws the lines from the top left corner given; returns their bounds
    private Rectangle2D drawText(Graphics2D g, String[] textLines, double x, double y) {
        FontMetrics fm = g.getFontMetrics();
        for (int i = 0; i < textLines.length; i++) g.drawString(textLines[i], (float) x, (float) y + fm.getAscent() + i * fm.getHeight());
        return new Rectangle2D.Double(x, y, textWidth(g, textLines), textLines.length * fm.getHeight());
    }

    private static int textWidth(Graphics2D g, String[] textLines) {
        int width = 0;
        for (String tmpLine : textLines) width = Math.max(width, g.getFontMetrics().stringWidth(tmpLine));
        return width;
    }

    // The width of an item's name as it is drawn, known before the item is painted
    static int nameWidth(Preferences prefs, Event ev) {
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        Utils.setFontFromTypeface(g, prefs.getTypeface(ev.getEventType() == CommonData.EventType.TIMELINE ? Preferences.TIMELINE_FONT : Preferences.EVENT_FONT));
        return textWidth(g, lines(ev.getName()));
    }

    // A name as the diagram shows it, broken at its line breaks
    private static String[] lines(String name) {
        return Utils.decodeEscapes(name).split("\\R");
    }

    private void setFont(Graphics2D g, int which) {
        Utils.setFontFromTypeface(g, ourGUI.getPreferences().getTypeface(which));
    }

    private Color color(String name) {
        Color c = ourGUI.getPreferences().getPalette().getColor(name);
        return drawGrey ? Utils.colorToGrey(c) : c;
    }

    private double x(LocalDate date) {
        return drawLeft + ChronoUnit.DAYS.between(drawStart, date) * pxPerDay;
    }
}
