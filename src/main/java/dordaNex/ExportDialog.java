/*
 * Collects the settings for writing the current TimePanel to an image file and, on Export, passes
 * them to the panel's export method. The start date and day count come from the GUI, either the
 * whole range or the current view. Every user edit of a setting calls ourGUI.setFileSaved(false),
 * so the settings travel with the data file through toJSON and fromJSON. setTimePanel must run
 * before Export is pressed, and Close only hides the window, so the entries survive until the next
 * opening.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.time.LocalDate;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.json.JSONObject;
import org.json.JSONWriter;

//
// This class implements the export to an image file
//
class ExportDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;          // Reference to the parent
    private JDialog exportFrame;   // This object - parent for the child windows
    /**
     * Null until setTimePanel is called; the Export handler uses it without a check.
     */
    private TimePanel timePanel;   // The panel to export, given by the GUI each time

    // Declare the objects which appear on the dialog box.
    private JLabel fileLabel = new JLabel("Export to file:");
    JTextField fileField = new JTextField(30);
    private JButton browseButton = new JButton("Browse");
    private JLabel formatLabel = new JLabel("Format");
    JComboBox<String> formatCombo = new JComboBox<>();
    private JLabel widthLabel = new JLabel("Width [pixels]");
    JTextField widthField = new JTextField(6);
    private JLabel heightLabel = new JLabel("Minimum height [pixels]");
    private JTextField heightField = new JTextField(6);
    private JLabel dpiLabel = new JLabel("Resolution factor");
    private JTextField dpiField = new JTextField(4);
    private JLabel borderLabel = new JLabel("Border [pixels]");
    private JTextField borderField = new JTextField(4);
    private JRadioButton wholeButton = new JRadioButton("Whole range", true);
    private JRadioButton viewButton = new JRadioButton("Current view");
    private JCheckBox greyBox = new JCheckBox("Grey tones");
    private JCheckBox shownBox = new JCheckBox("Only shown items", true);
    private JCheckBox axisBox = new JCheckBox("Date axis", true);
    JButton exportButton = new JButton("Export");
    private JButton closeButton = new JButton("Close");
    JLabel workingLabel = new JLabel(" ");

    // Declare the text strings for the tool tips
    private String fileTip = "The image file to create.";
    private String browseTip = "Click this button to open a file browser to choose the image file.";
    private String formatTip = "The image format to write.";
    private String widthTip = "Enter the width in pixels of the image.";
    private String heightTip = "Enter the smallest height in pixels; the image is taller when the rows need it.";
    private String dpiTip = "Enter the factor by which everything is scaled (1 = as on the screen).";
    private String borderTip = "Enter the blank border in pixels around the image.";
    private String rangeTip = "Export the whole date range of the file or only the current view.";
    private String greyTip = "Check this box to draw the image in grey tones.";
    private String shownTip = "Check this box to leave out the items hidden by the filter.";
    private String axisTip = "Check this box to draw the date axis below the image.";
    private String closeTip = "This button will close the Export Image window. The entries will be remembered.";
    private String exportButtonTip = "Use this button to start the export.";

    /**
     * The last accepted numbers. A field's text can differ from these until it loses focus or
     * Export reads it, and toJSON writes these values, not the texts.
     */
    private int width = 800;       // Export image settings
    private int height = 600;
    private int dpi = 1;
    private int border = 0;
    /**
     * Lets the file field's focus listener tell an edited name from focus merely passing through.
     */
    private String fileName = "";  // The file name last taken from the field
    /**
     * Kept as a field so fromJSON can detach it from the combo while loading.
     */
    private ActionListener changeListener; // Marks the file unsaved

    //
    // Constructor.
    //
    // Parameters:
    // mainGUI Reference to the parent GUI object
    //
    ExportDialog(cdGUI mainGUI) {
        ourGUI = mainGUI;
        exportFrame = this;

        // Clear the status line when the window is closed from the title bar
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent we) {setWorking(" ");}});

        final FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

        // The formats ImageIO writes, in lower case, each once
        TreeSet<String> tmpFormats = new TreeSet<>();
        // ImageIO can report one format under several spellings, such as "PNG" and "png";
        // lowercasing into a TreeSet keeps one entry each, in sorted order.
        for (String tmpName : ImageIO.getWriterFormatNames()) tmpFormats.add(tmpName.toLowerCase());
        for (String tmpName : tmpFormats) formatCombo.addItem(tmpName);
        // If no "png" writer is listed, the selection stays on the first item, which addItem
        // selected.
        formatCombo.setSelectedItem("png");

        // Any change of a setting is saved with the file
        changeListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ourGUI.setFileSaved(false);
            }
        };
        // Attached only after the initial selection above, so building the dialog does not mark
        // the file unsaved.
        formatCombo.addActionListener(changeListener);
        wholeButton.addActionListener(changeListener);
        viewButton.addActionListener(changeListener);
        greyBox.addActionListener(changeListener);
        shownBox.addActionListener(changeListener);
        axisBox.addActionListener(changeListener);
        // The file field is the first to have the focus, so only a changed name counts
        fileField.addFocusListener(new FocusAdapter() {
            public void focusLost(final FocusEvent event) {
                // Unchanged text means no edit, so the file stays marked as saved.
                if (fileField.getText().equals(fileName)) return;
                fileName = fileField.getText();
                ourGUI.setFileSaved(false);
            }
        });
        ButtonGroup rangeGroup = new ButtonGroup();
        rangeGroup.add(wholeButton);
        rangeGroup.add(viewButton);

        // The number fields
        widthField.setText(String.valueOf(width));
        heightField.setText(String.valueOf(height));
        dpiField.setText(String.valueOf(dpi));
        borderField.setText(String.valueOf(border));
        addNumberListener(widthField, "width");
        addNumberListener(heightField, "height");
        addNumberListener(dpiField, "resolution");
        addNumberListener(borderField, "border");

        // The button to open a file browser
        browseButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JFileChooser outFileChooser = new JFileChooser(System.getProperty("user.home"));
                // Preselects the current name so the chooser opens at it.
                if (!fileField.getText().isEmpty()) outFileChooser.setSelectedFile(new File(fileField.getText()));
                outFileChooser.setDialogTitle("Export Image");
                if (outFileChooser.showSaveDialog(exportFrame) != JFileChooser.APPROVE_OPTION) return;
                // Also stored in fileName, so the next focus loss on the file field does not count
                // this name a second time.
                fileName = outFileChooser.getSelectedFile().getAbsolutePath();
                fileField.setText(fileName);
                ourGUI.setFileSaved(false);
            }
        });

        // Export button - read the fields again so their current text is used
        exportButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // When the user types and clicks Export straight away, the number listener
                    // skips parsing (see addNumberListener), so this is the only read. The fields
                    // are read in order, and one bad field stops the export, but earlier fields
                    // keep their new values. For example, width "900" and height "abc" leave width
                    // at 900 and height unchanged.
                    width = readNumber(widthField, "width");
                    height = readNumber(heightField, "height");
                    dpi = readNumber(dpiField, "resolution");
                    border = readNumber(borderField, "border");
                } catch (NumberFormatException nfe) {
                    return;
                }
                if (fileField.getText().isEmpty()) {
                    JOptionPane.showMessageDialog(exportFrame, "No output file chosen.");
                    return;
                }
                File outFile = new File(fileField.getText());
                String format = (String) formatCombo.getSelectedItem();
                LocalDate start = ourGUI.getRangeStart();
                int days = ourGUI.getRangeDays();
                // The current view replaces the whole range only when its radio button is chosen.
                if (viewButton.isSelected()) {
                    start = ourGUI.getViewStartDate();
                    days = ourGUI.getViewRangeDays();
                }
                boolean done = timePanel.export(border, greyBox.isSelected(), shownBox.isSelected(), dpi, width, height,
                        start, days, outFile, format, axisBox.isSelected());
                timePanel.repaint();
                // A false result is reported to the user as the format failing to write to the
                // file.
                if (!done) {
                    setWorking(" ");
                    JOptionPane.showMessageDialog(exportFrame, "The format " + format + " could not be written to " + outFile);
                    return;
                }
                setWorking("Exported " + outFile);
            }
        });

        // Close button - the dialog is hidden, not disposed, so the entries stay
        closeButton.addActionListener( new ActionListener() {
            // Hidden rather than disposed, so all field values and settings remain for the next
            // opening.
            public void actionPerformed(ActionEvent event) {
                setWorking(" ");
                exportFrame.setVisible(false);
            }
        });

        // Set the tool tips
        fileLabel.setToolTipText(fileTip);
        fileField.setToolTipText(fileTip);
        browseButton.setToolTipText(browseTip);
        formatCombo.setToolTipText(formatTip);
        widthField.setToolTipText(widthTip);
        heightField.setToolTipText(heightTip);
        dpiField.setToolTipText(dpiTip);
        borderField.setToolTipText(borderTip);
        wholeButton.setToolTipText(rangeTip);
        viewButton.setToolTipText(rangeTip);
        greyBox.setToolTipText(greyTip);
        shownBox.setToolTipText(shownTip);
        axisBox.setToolTipText(axisTip);
        closeButton.setToolTipText(closeTip);
        exportButton.setToolTipText(exportButtonTip);

        //
        // Lay out the panels
        //
        final JPanel filePanel = new JPanel(flowLayoutLeft);
        filePanel.add(fileLabel);
        filePanel.add(fileField);
        filePanel.add(browseButton);
        final JPanel formatPanel = new JPanel(flowLayoutLeft);
        formatPanel.add(formatLabel);
        formatPanel.add(formatCombo);
        final JPanel sizePanel = new JPanel(flowLayoutLeft);
        sizePanel.add(widthLabel);
        sizePanel.add(widthField);
        sizePanel.add(heightLabel);
        sizePanel.add(heightField);
        final JPanel dpiPanel = new JPanel(flowLayoutLeft);
        dpiPanel.add(dpiLabel);
        dpiPanel.add(dpiField);
        dpiPanel.add(borderLabel);
        dpiPanel.add(borderField);
        final JPanel rangePanel = new JPanel(flowLayoutLeft);
        rangePanel.add(wholeButton);
        rangePanel.add(viewButton);
        final JPanel optionsPanel = new JPanel(flowLayoutLeft);
        optionsPanel.add(greyBox);
        optionsPanel.add(shownBox);
        optionsPanel.add(axisBox);
        final JPanel buttonsPanel = new JPanel(flowLayoutRight);
        buttonsPanel.add(closeButton);
        buttonsPanel.add(exportButton);
        final JPanel statusPanel = new JPanel(flowLayoutRight);
        statusPanel.add(workingLabel);

        final Box exportPanel = Box.createVerticalBox();
        exportPanel.add(filePanel);
        exportPanel.add(formatPanel);
        exportPanel.add(sizePanel);
        exportPanel.add(dpiPanel);
        exportPanel.add(rangePanel);
        exportPanel.add(optionsPanel);
        exportPanel.add(buttonsPanel);
        exportPanel.add(statusPanel);
        add(exportPanel);  // Add Panel to the Dialog Window

        setTitle("Export Image");
        // Sizes the window to the preferred sizes of the stacked rows.
        pack();
    }

    //
    // A number field selects all on focus; on leaving, a valid number is taken, an invalid one
    // reported (the previous value stays), and the settings are marked unsaved.
    //
    private void addNumberListener(final JTextField field, final String name) {
        // Selecting all on focus lets a typed number replace the old one instead of being appended
        // to it.
        field.addFocusListener(new FocusAdapter() {
            public void focusGained(final FocusEvent event) {
                field.selectAll();
            }

            public void focusLost(final FocusEvent event) {
                // Export reads and reports the fields itself, so a bad number is not reported twice
                if (event.getOppositeComponent() != exportButton) {
                    try {
                        int tmpValue = readNumber(field, name);
                        // The field's identity chooses the target. The four number fields are the
                        // only ones registered, so the final else can only be borderField.
                        if (field == widthField) width = tmpValue;
                        else if (field == heightField) height = tmpValue;
                        else if (field == dpiField) dpi = tmpValue;
                        else border = tmpValue;
                    } catch (NumberFormatException nfe) {
                        // already reported; the previous value stays
                    }
                }
                // Runs on every focus loss, whether or not the text changed or parsed.
                ourGUI.setFileSaved(false);
            }
        });
    }

    // Parse a number field; an invalid number is reported and thrown on
    private int readNumber(JTextField field, String name) {
        try {
            // No trimming is done, so " 800", an empty field or a value beyond the int range all
            // fail. A sign is accepted, so "-5" parses.
            return Integer.parseInt(field.getText());
        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(exportFrame, "Invalid number in " + name + " field.");
            // Rethrown so that callers can abort after the message has been shown here.
            throw nfe;
        }
    }

    // Update the status line
    private void setWorking(final String status) {
        // revalidate and repaint make the label show the new text at once.
        workingLabel.setText(status);
        workingLabel.revalidate();
        workingLabel.repaint();
    }

    // The panel to export (the GUI replaces it when a file is opened)
    public void setTimePanel(TimePanel panel) {
        timePanel = panel;
    }

    //
    // Method to write the dialog data to JSON format
    //
    public void toJSON(JSONWriter writer) {
        // The keys here must match those that fromJSON reads.
        writer.key("exportImage")
            .object()
                .key("file").value(fileField.getText())
                .key("format").value(formatCombo.getSelectedItem())
                .key("width").value(width)
                .key("height").value(height)
                .key("dpi").value(dpi)
                .key("border").value(border)
                .key("whole").value(wholeButton.isSelected())
                .key("grey").value(greyBox.isSelected())
                .key("onlyShown").value(shownBox.isSelected())
                .key("axis").value(axisBox.isSelected())
            .endObject();
    }

    //
    // Set the dialog back from what toJSON wrote
    //
    public void fromJSON(JSONObject in) {
        // Setting fileName as well keeps a later focus loss on the unchanged field from marking
        // the file unsaved.
        fileName = in.getString("file");
        fileField.setText(fileName);
        // Reading a file is no change, so the combo's listener is off meanwhile
        formatCombo.removeActionListener(changeListener);
        // JComboBox.setSelectedItem fires an ActionEvent, which would mark the loaded file
        // unsaved. If the stored format is not in the list, the selection stays as it was.
        formatCombo.setSelectedItem(in.getString("format"));
        formatCombo.addActionListener(changeListener);
        // The numbers are set first and then copied into the texts, so fields and values agree.
        width = in.getInt("width");
        height = in.getInt("height");
        dpi = in.getInt("dpi");
        border = in.getInt("border");
        widthField.setText(String.valueOf(width));
        heightField.setText(String.valueOf(height));
        dpiField.setText(String.valueOf(dpi));
        borderField.setText(String.valueOf(border));
        // AbstractButton.setSelected fires no ActionEvent, so the buttons' change listener needs
        // no detaching. Exactly one of the two receives true.
        wholeButton.setSelected(in.getBoolean("whole"));
        viewButton.setSelected(!in.getBoolean("whole"));
        greyBox.setSelected(in.getBoolean("grey"));
        shownBox.setSelected(in.getBoolean("onlyShown"));
        axisBox.setSelected(in.getBoolean("axis"));
    }
}
