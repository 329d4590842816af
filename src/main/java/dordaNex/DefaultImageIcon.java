/*
 * Draws a 16 by 16 transparent image holding an antialiased light grey disc with a dark grey
 * outline, and wraps it once as an ImageIcon that getImageIcon returns on every call.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * The icon drawn for an item that has none: a plain generated disc.
 */
class DefaultImageIcon {
    private final ImageIcon icon;

    DefaultImageIcon() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.LIGHT_GRAY);
        // The disc starts one pixel in and its outline ends at pixel 15, inside the 16-pixel
        // image.
        g.fillOval(1, 1, 14, 14);
        g.setColor(Color.DARK_GRAY);
        g.drawOval(1, 1, 14, 14);
        g.dispose();
        icon = new ImageIcon(image);
    }

    public ImageIcon getImageIcon() { return icon; }
}
