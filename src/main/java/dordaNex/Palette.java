package dordaNex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * The named colours that items use: an item holds a colour's name, and the palette maps the name to
 * the colour, so a changed colour shows on every item that names it.
 */
class Palette {
    private final String[] names;
    private final Color[] colors;

    Palette(int size) {
        names = new String[size];
        colors = new Color[size];
        for (int i = 0; i < size; i++) setEntry(i, "Colour " + (i + 1), Color.GRAY);
    }

    public int getSize() { return names.length; }
    public String getColorName(int i) { return names[i]; }
    public Color getColorByIndex(int i) { return colors[i]; }

    public void setEntry(int i, String name, Color color) {
        names[i] = name;
        colors[i] = color;
    }

    /**
     * The colour of that name; grey for a name the palette does not hold.
     */
    public Color getColor(String name) {
        for (int i = 0; i < names.length; i++) if (names[i].equals(name)) return colors[i];
        return Color.GRAY;
    }

    /**
     * A combo box of the colour names, each shown with its colour, with the given one selected.
     */
    public JComboBox<String> makeCombo(String selected) {
        JComboBox<String> combo = new JComboBox<>(names);
        combo.setSelectedItem(selected);
        combo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, selected, focus);
                final Color swatch = getColor(String.valueOf(value));
                label.setIcon(new Icon() {
                    public void paintIcon(Component c, Graphics g, int x, int y) {
                        g.setColor(swatch);
                        g.fillRect(x, y, 12, 12);
                    }
                    public int getIconWidth() { return 12; }
                    public int getIconHeight() { return 12; }
                });
                return label;
            }
        });
        return combo;
    }
}
