/*
 * Paints the date axis under the diagram: a horizontal line with labelled ticks spread evenly
 * across the drawing width. paintComponent takes the view start, day range and left margin from
 * the GUI, and the width and tick count from the time panel. It then hands them to the static
 * drawAxis, which draws onto whichever Graphics2D it is given.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.time.LocalDate;

import javax.swing.JComponent;

/**
 * The date axis under the diagram: nTicks dates of the current view, placed as the TimePanel places
 * dates.
 */
class XAxisPanel extends JComponent {

    private static final long serialVersionUID = 1L;
    static final int AXIS_HEIGHT = 40;

    private final cdGUI ourGUI;
    private final TimePanel ourTimePanel;

    XAxisPanel(cdGUI mainGUI, TimePanel timePanel) {
        ourGUI = mainGUI;
        ourTimePanel = timePanel;
        setPreferredSize(new Dimension(100, AXIS_HEIGHT));
    }

    protected void paintComponent(Graphics g) {
        drawAxis((Graphics2D) g, ourGUI.getViewStartDate(), ourGUI.getViewRangeDays(), ourGUI.getPreferences().getMarginLeft(),
                ourTimePanel.getDrawWidth(), ourTimePanel.getNTicks());
    }

    // The axis line from left over width pixels with nTicks labelled ticks for the days from start
    static void drawAxis(Graphics2D g, LocalDate start, int days, int left, int width, int nTicks) {
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        FontMetrics fm = g.getFontMetrics();
        g.drawLine(left, 2, left + width, 2);
        for (int i = 0; i < nTicks; i++) {
            // Ticks are spread evenly from left to left + width. With nTicks 5 the fractions are
            // 0, 0.25, 0.5, 0.75 and 1. With a single tick the fraction is 0, so there is no
            // division by zero and the tick sits at left.
            double fraction = (nTicks > 1) ? (double) i / (nTicks - 1) : 0;
            int x = left + (int) Math.round(fraction * width);
            g.drawLine(x, 2, x, 6);
            // The label date uses the same fraction of the day range, rounded to whole days, so
            // fraction 0.5 of 365 days gives start plus 183 days. The formatted text is split at
            // newlines and each part is centred under the tick, one font line below the other.
            String[] label = Utils.dayFormatterAxis.format(start.plusDays(Math.round(fraction * days))).split("\n");
            for (int j = 0; j < label.length; j++)
                g.drawString(label[j], x - fm.stringWidth(label[j]) / 2, 8 + fm.getAscent() + j * fm.getHeight());
        }
    }
}
