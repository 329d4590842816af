/*
 * Keeps the current preference values in private fields and uses the dialog's widgets only as a
 * draft of changes. The constructor sets the defaults, creates and fills the palette, builds the
 * widgets and copies the values into them. Every later opening copies them in again through the
 * overridden setVisible, so edits left by Cancel are dropped. OK parses the draft in applyFields
 * and stores it only when every number parses, while Defaults stores the default values at once;
 * both then mark the file unsaved and repaint the time panel. toJSON and fromJSON move the same
 * values to and from the file's "preferences" object.
 */
package dordaNex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

//
// The preferences of the open file: the margins the diagram is drawn within, the palette, the
// typefaces of the diagram's texts, the Bezier control offsets that new connections start with
// and whether row numbers are shown. The dialog edits them; they are saved with the data file.
//
class Preferences extends JDialog {

    private static final long serialVersionUID = 1L;

    // Which text a typeface is for
    static final int TIMELINE_FONT = 0;
    static final int EVENT_FONT = 1;
    static final int SEGMENT_FONT = 2;
    static final int CONNECTION_FONT = 3;
    /**
     * The number of labels fixes how many typefaces, font rows and JSON typeface entries there
     * are; entry i is for the constant whose value is i.
     */
    private static final String[] typefaceLabels = {"Timeline names", "Event names", "Segment texts", "Connection names"};
    /**
     * Names and colours are paired by index in resetPalette, so both arrays keep the same length,
     * 16, which also sizes the palette and its buttons.
     */
    private static final String[] defaultColorNames = {"Red", "Green", "Blue", "Orange", "Purple", "Brown", "Grey", "Black",
        "Yellow", "Cyan", "Magenta", "Pink", "Olive", "Navy", "Teal", "Maroon"};
    private static final Color[] defaultColors = {new Color(200, 30, 30), new Color(40, 150, 40), new Color(40, 80, 200),
        new Color(240, 140, 0), new Color(130, 50, 160), new Color(130, 80, 30), Color.GRAY, Color.BLACK,
        new Color(230, 200, 0), new Color(0, 180, 200), new Color(200, 0, 160), new Color(250, 150, 180),
        new Color(120, 120, 0), new Color(0, 0, 110), new Color(0, 120, 120), new Color(120, 0, 0)};

    private cdGUI ourGUI;
    /**
     * These are the stored values; only applyFields, resetToDefaults and fromJSON change them, and
     * the getters return them.
     */
    private int marginLeft, marginRight, marginTop, bezierCtrlX, bezierCtrlY;
    private boolean showRowNos;
    private Typeface[] typefaces = new Typeface[typefaceLabels.length];
    private Palette ourPalette;

    // The dialog's fields
    JTextField marginLeftField = new JTextField(5);
    JTextField marginRightField = new JTextField(5);
    JTextField marginTopField = new JTextField(5);
    JTextField bezierXField = new JTextField(5);
    JTextField bezierYField = new JTextField(5);
    JCheckBox rowNosBox = new JCheckBox("Show row numbers");
    /**
     * Java cannot create an array of JComboBox<String>, so a raw array is made and the unchecked
     * warning suppressed.
     */
    @SuppressWarnings("unchecked")
    JComboBox<String>[] fontCombos = new JComboBox[typefaceLabels.length];
    JTextField[] sizeFields = new JTextField[typefaceLabels.length];
    JCheckBox[] boldBoxes = new JCheckBox[typefaceLabels.length];
    JCheckBox[] italicBoxes = new JCheckBox[typefaceLabels.length];
    /**
     * A button's background holds the draft colour of its palette entry until OK stores it.
     */
    JButton[] colorButtons = new JButton[defaultColors.length];
    JButton okButton = new JButton("OK");
    JButton defaultsButton = new JButton("Defaults");
    JButton cancelButton = new JButton("Cancel");

    Preferences(cdGUI mainGUI) {
        ourGUI = mainGUI;
        // Order matters: resetToDefaults fills the typefaces, the palette must exist before
        // resetPalette fills it, and showValues at the end of the constructor reads both.
        resetToDefaults();
        createEmptyPalette();
        resetPalette();
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        final Box prefsPanel = Box.createVerticalBox();

        final JPanel marginPanel = new JPanel(flowLayoutLeft);
        marginPanel.add(new JLabel("Margins [pixels] left"));
        marginPanel.add(marginLeftField);
        marginPanel.add(new JLabel("right"));
        marginPanel.add(marginRightField);
        marginPanel.add(new JLabel("top"));
        marginPanel.add(marginTopField);
        prefsPanel.add(marginPanel);

        final JPanel bezierPanel = new JPanel(flowLayoutLeft);
        bezierPanel.add(new JLabel("Curve control offsets of new connections x"));
        bezierPanel.add(bezierXField);
        bezierPanel.add(new JLabel("y"));
        bezierPanel.add(bezierYField);
        prefsPanel.add(bezierPanel);

        final JPanel rowNosPanel = new JPanel(flowLayoutLeft);
        rowNosPanel.add(rowNosBox);
        prefsPanel.add(rowNosPanel);

        // One line per typeface
        final String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        final JPanel fontsPanel = new JPanel(new GridLayout(typefaceLabels.length, 1));
        fontsPanel.setBorder(new TitledBorder("Typefaces"));
        for (int i = 0; i < typefaceLabels.length; i++) {
            // The combos list only the font families installed on this machine.
            fontCombos[i] = new JComboBox<>(fontNames);
            sizeFields[i] = new JTextField(3);
            boldBoxes[i] = new JCheckBox("Bold");
            italicBoxes[i] = new JCheckBox("Italic");
            final JPanel fontPanel = new JPanel(flowLayoutLeft);
            fontPanel.add(new JLabel(typefaceLabels[i]));
            fontPanel.add(fontCombos[i]);
            fontPanel.add(new JLabel("Size"));
            fontPanel.add(sizeFields[i]);
            fontPanel.add(boldBoxes[i]);
            fontPanel.add(italicBoxes[i]);
            fontsPanel.add(fontPanel);
        }
        prefsPanel.add(fontsPanel);

        // The palette: a button per colour, which opens a colour chooser
        final JPanel palettePanel = new JPanel(new GridLayout(0, 4));
        palettePanel.setBorder(new TitledBorder("Palette"));
        // The grid has no fixed row count and four columns, so the 16 buttons fill 4 rows.
        for (int i = 0; i < colorButtons.length; i++) {
            // The listener needs a final copy of the loop index to know its button.
            final int index = i;
            colorButtons[i] = new JButton();
            colorButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser starts from the button's current colour; Cancel returns null and
                    // leaves the button as it was. The palette itself changes only on OK.
                    Color chosen = JColorChooser.showDialog(Preferences.this, "Colour " + ourPalette.getColorName(index),
                            colorButtons[index].getBackground());
                    if (chosen != null) colorButtons[index].setBackground(chosen);
                }
            });
            palettePanel.add(colorButtons[i]);
        }
        prefsPanel.add(palettePanel);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An invalid number keeps the dialog open with the draft intact.
                if (applyFields()) setVisible(false);
            }
        });
        defaultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Defaults stores at once rather than waiting for OK, so a later Cancel does not
                // undo it; showValues then also resets the colour buttons to the stored palette,
                // dropping unapplied colour picks.
                resetToDefaults();
                changed();
                showValues();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel only hides the dialog; the next setVisible(true) overwrites the draft
                // from the stored values.
                setVisible(false);
            }
        });
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(defaultsButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(okButton);
        prefsPanel.add(buttonsPanel);
        add(prefsPanel);
        setTitle("Preferences");
        showValues();
        pack();
    }

    // The fields show the stored values each time the dialog opens
    public void setVisible(boolean visible) {
        if (visible) showValues();
        super.setVisible(visible);
    }

    private void showValues() {
        marginLeftField.setText(String.valueOf(marginLeft));
        marginRightField.setText(String.valueOf(marginRight));
        marginTopField.setText(String.valueOf(marginTop));
        bezierXField.setText(String.valueOf(bezierCtrlX));
        bezierYField.setText(String.valueOf(bezierCtrlY));
        rowNosBox.setSelected(showRowNos);
        for (int i = 0; i < typefaces.length; i++) {
            // A non-editable combo ignores setSelectedItem for a name it does not list, so a font
            // missing here leaves the previous selection, which OK would then store.
            fontCombos[i].setSelectedItem(typefaces[i].getFontAsString());
            sizeFields[i].setText(String.valueOf(typefaces[i].getSize()));
            boldBoxes[i].setSelected(typefaces[i].isBold());
            italicBoxes[i].setSelected(typefaces[i].isItalic());
        }
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i].setText(ourPalette.getColorName(i));
            colorButtons[i].setBackground(ourPalette.getColorByIndex(i));
        }
    }

    // Stores what the fields hold; an invalid number is reported and nothing is stored
    private boolean applyFields() {
        // Every number is parsed into locals first; one bad field, such as a size of "12px",
        // returns before anything is assigned, so the stored values change all together or not at
        // all. Negative values parse and are accepted.
        int[] sizes = new int[typefaces.length];
        int left, right, top, bx, by;
        try {
            left = Integer.parseInt(marginLeftField.getText().trim());
            right = Integer.parseInt(marginRightField.getText().trim());
            top = Integer.parseInt(marginTopField.getText().trim());
            bx = Integer.parseInt(bezierXField.getText().trim());
            by = Integer.parseInt(bezierYField.getText().trim());
            for (int i = 0; i < sizes.length; i++) sizes[i] = Integer.parseInt(sizeFields[i].getText().trim());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(this, "Invalid number in preferences.");
            return false;
        }
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        bezierCtrlX = bx;
        bezierCtrlY = by;
        showRowNos = rowNosBox.isSelected();
        for (int i = 0; i < typefaces.length; i++)
            typefaces[i] = new Typeface((String) fontCombos[i].getSelectedItem(), sizes[i], boldBoxes[i].isSelected(), italicBoxes[i].isSelected());
        // Only the colour comes from the button; each entry keeps its name.
        for (int i = 0; i < colorButtons.length; i++)
            ourPalette.setEntry(i, ourPalette.getColorName(i), colorButtons[i].getBackground());
        changed();
        return true;
    }

    private void changed() {
        ourGUI.setFileSaved(false);
        // The repaint happens only when the GUI has a time panel to repaint.
        if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
    }

    public Palette getPalette() { return ourPalette; }
    public int getMarginLeft() { return marginLeft; }
    public int getMarginRight() { return marginRight; }
    public int getMarginTop() { return marginTop; }
    public int getBezierCtrlX() { return bezierCtrlX; }
    public int getBezierCtrlY() { return bezierCtrlY; }
    public boolean getShowRowNosChoice() { return showRowNos; }
    public Typeface getTypeface(int which) { return typefaces[which]; }

    // All but the palette back to the defaults
    public void resetToDefaults() {
        marginLeft = 60;
        marginRight = 40;
        marginTop = 20;
        bezierCtrlX = 60;
        bezierCtrlY = -60;
        showRowNos = false;
        typefaces[TIMELINE_FONT] = new Typeface("SansSerif", 14, true, false);
        typefaces[EVENT_FONT] = new Typeface("SansSerif", 12, false, false);
        typefaces[SEGMENT_FONT] = new Typeface("SansSerif", 10, false, false);
        typefaces[CONNECTION_FONT] = new Typeface("SansSerif", 11, false, true);
    }

    public void createEmptyPalette() {
        // The Palette constructor fills each entry with a placeholder name and grey, so
        // resetPalette or fromJSON is needed for real entries; the palette object is replaced, not
        // changed.
        ourPalette = new Palette(defaultColors.length);
    }

    public void resetPalette() {
        // Restores both names and colours, indexed as the default arrays pair them.
        for (int i = 0; i < defaultColors.length; i++) ourPalette.setEntry(i, defaultColorNames[i], defaultColors[i]);
    }

    public void toJSON(JSONWriter writer) {
        // This opens a "preferences" object, so the writer must be where a key is expected, inside
        // an object.
        writer.key("preferences").object()
            .key("marginLeft").value(marginLeft)
            .key("marginRight").value(marginRight)
            .key("marginTop").value(marginTop)
            .key("bezierCtrlX").value(bezierCtrlX)
            .key("bezierCtrlY").value(bezierCtrlY)
            .key("showRowNumbers").value(showRowNos);
        writer.key("typefaces").array();
        // Array order follows the typeface index, which fromJSON relies on when it reads entries
        // back by position.
        for (Typeface t : typefaces)
            writer.object().key("font").value(t.getFontAsString()).key("size").value(t.getSize())
                .key("bold").value(t.isBold()).key("italic").value(t.isItalic()).endObject();
        writer.endArray();
        writer.key("palette").array();
        // Colours are written as strings by Utils.stringFromColor and read back with
        // Utils.colorFromString.
        for (int i = 0; i < ourPalette.getSize(); i++)
            writer.object().key("name").value(ourPalette.getColorName(i))
                .key("colour").value(Utils.stringFromColor(ourPalette.getColorByIndex(i))).endObject();
        writer.endArray();
        writer.endObject();
    }

    /**
     * Takes the object that toJSON wrote under "preferences"; org.json's getters throw on a
     * missing key, and fields set before the throw keep their new values. The widgets are
     * refreshed at the next opening, not here.
     */
    public void fromJSON(JSONObject in) {
        marginLeft = in.getInt("marginLeft");
        marginRight = in.getInt("marginRight");
        marginTop = in.getInt("marginTop");
        bezierCtrlX = in.getInt("bezierCtrlX");
        bezierCtrlY = in.getInt("bezierCtrlY");
        showRowNos = in.getBoolean("showRowNumbers");
        JSONArray tmpFonts = in.getJSONArray("typefaces");
        // Entries are matched by position, and only as many as both sides have: a file with three
        // typefaces sets the first three, and the connection typeface keeps its current value;
        // extra entries are ignored.
        for (int i = 0; i < Math.min(tmpFonts.length(), typefaces.length); i++) {
            JSONObject t = tmpFonts.getJSONObject(i);
            typefaces[i] = new Typeface(t.getString("font"), t.getInt("size"), t.getBoolean("bold"), t.getBoolean("italic"));
        }
        JSONArray tmpColors = in.getJSONArray("palette");
        // The palette is read the same way, so a shorter list leaves the later entries as they
        // were.
        for (int i = 0; i < Math.min(tmpColors.length(), ourPalette.getSize()); i++) {
            JSONObject c = tmpColors.getJSONObject(i);
            ourPalette.setEntry(i, c.getString("name"), Utils.colorFromString(c.getString("colour")));
        }
    }
}
