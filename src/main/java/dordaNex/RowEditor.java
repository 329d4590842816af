/*
 * Dialog that steps through the RowData rows one index at a time, lists the names of the events in
 * the current row, and inserts or removes rows in place. ourRow is a 0-based index kept within the
 * rows by setRow and the edit handlers, while the label counts from 1. Each edit goes through
 * changed, which marks the file unsaved, repaints the diagram and refreshes the dialog; Close only
 * hides the dialog so it can be shown again.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//
// The row editor: shows a row (numbered from 1 as on the diagram) with the items it holds, goes to
// another row, inserts an empty row before or after it and removes an empty row.
//
class RowEditor extends JDialog {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;
    private RowData ourRows;
    /**
     * Index of the shown row; it is 0 when there are no rows, a case showRow guards against.
     */
    private int ourRow;

    JLabel rowLabel = new JLabel(" ");
    DefaultListModel<String> itemsModel = new DefaultListModel<>();
    JButton previousButton = new JButton("Previous Row");
    JButton nextButton = new JButton("Next Row");
    JButton insertBeforeButton = new JButton("Insert Row Before");
    JButton insertAfterButton = new JButton("Insert Row After");
    JButton removeButton = new JButton("Remove Row");
    JButton closeButton = new JButton("Close");

    RowEditor(cdGUI mainGUI, int row, RowData rows) {
        super(mainGUI);
        ourGUI = mainGUI;
        ourRows = rows;
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setRow(ourRow - 1); }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setRow(ourRow + 1); }
        });
        insertBeforeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new row takes ourRow's index, so the dialog now shows the empty row and the
                // former one moves down by one.
                ourRows.insertRow(new Row(), ourRow);
                changed();
            }
        });
        insertAfterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Capped at the size so an empty RowData gets its first row at index 0; with 3
                // rows and ourRow 2 the new row goes in at 3 and is the one shown.
                ourRow = Math.min(ourRow + 1, ourRows.getSize());
                ourRows.insertRow(new Row(), ourRow);
                changed();
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!ourRows.getRowByIndex(ourRow).getEvents().isEmpty()) {
                    JOptionPane.showMessageDialog(RowEditor.this, "Only an empty row can be removed.");
                    return;
                }
                ourRows.removeRow(ourRow);
                // Keeps the index in range after the removal: removing index 2 of 3 rows leaves 2
                // rows and shows index 1; removing the only row gives 0.
                ourRow = Math.max(Math.min(ourRow, ourRows.getSize() - 1), 0);
                changed();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            // Hides rather than disposes, so the same dialog and its listeners stay usable.
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });

        final JPanel rowPanel = new JPanel(flowLayoutLeft);
        rowPanel.add(previousButton);
        rowPanel.add(rowLabel);
        rowPanel.add(nextButton);
        final JList<String> itemsList = new JList<>(itemsModel);
        itemsList.setVisibleRowCount(6);
        final JPanel itemsPanel = new JPanel(flowLayoutLeft);
        itemsPanel.add(new JLabel("Items in the row:"));
        itemsPanel.add(new JScrollPane(itemsList));
        final JPanel editPanel = new JPanel(flowLayoutLeft);
        editPanel.add(insertBeforeButton);
        editPanel.add(insertAfterButton);
        editPanel.add(removeButton);
        final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(closeButton);
        final Box rowsBox = Box.createVerticalBox();
        rowsBox.add(rowPanel);
        rowsBox.add(itemsPanel);
        rowsBox.add(editPanel);
        rowsBox.add(buttonsPanel);
        add(rowsBox);
        setTitle("Edit Rows");
        // The label gets its text before pack sizes the dialog.
        setRow(row);
        pack();
    }

    // The row shown, kept within the rows there are
    public void setRow(int row) {
        // With row 7 and 3 rows this gives 2; with no rows, min gives -1 and max lifts it to 0.
        ourRow = Math.max(Math.min(row, ourRows.getSize() - 1), 0);
        showRow();
    }

    // The items of the rows may have changed while the editor was hidden
    public void setVisible(boolean visible) {
        if (visible) showRow();
        super.setVisible(visible);
    }

    private void showRow() {
        int size = ourRows.getSize();
        rowLabel.setText((size == 0) ? "No rows" : "Row " + (ourRow + 1) + " of " + size);
        itemsModel.clear();
        if (ourRow < size)
            for (Event tmpEv : ourRows.getRowByIndex(ourRow).getEvents()) itemsModel.addElement(Utils.flatline(tmpEv.getName()));
        previousButton.setEnabled(ourRow > 0);
        // These enable states keep Previous and Next within the rows, and Remove is off when there
        // are none to remove.
        nextButton.setEnabled(ourRow < size - 1);
        removeButton.setEnabled(size > 0);
    }

    private void changed() {
        ourGUI.setFileSaved(false);
        if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
        showRow();
    }
}
