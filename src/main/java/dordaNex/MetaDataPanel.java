/*
 * Builds the metadata section for one item: its description in a wrapping text area, its links
 * rendered as HTML in a read-only pane, and its tags as a multi-selection list over the GUI's
 * master tags. The add and remove buttons change only the working link list and then rebuild the
 * pane's HTML from it with Utils.buildLinksHTML, so pane and list stay in step. Adding a tag
 * writes it to the master tag list at once and selects it here. The owning editor calls store to
 * copy the description, links and selected tags onto an item.
 */
package dordaNex;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//
// The metadata part of the event and connection editors: description, links and tags. The links
// are edited on a copy, and nothing reaches the item before store().
//
class MetaDataPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private cdGUI ourGUI;
    private ArrayList<Link> ourLinks;           // the copy being edited

    JTextArea descriptionArea = new JTextArea(4, 30);
    JEditorPane linksPane = new JEditorPane();
    JTextField linkTextField = new JTextField(12);
    JTextField linkURLField = new JTextField(20);
    JButton addLinkButton = new JButton("Add Link");
    JButton removeLinkButton = new JButton("Remove Link");
    DefaultListModel<String> tagModel = new DefaultListModel<>();
    JList<String> tagList = new JList<>(tagModel);
    JTextField newTagField = new JTextField(12);
    JButton addTagButton = new JButton("Add Tag");

    MetaDataPanel(cdGUI mainGUI, CommonData item) {
        ourGUI = mainGUI;
        ourLinks = Utils.getCopyOf(item.getLinks());
        // One FlowLayout object serves as the layout of every row panel below.
        final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(new TitledBorder("Metadata"));

        // description
        descriptionArea.setText(Utils.decodeEscapes(item.getDescription()));
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        final JPanel descriptionPanel = new JPanel(flowLayoutLeft);
        descriptionPanel.add(new JLabel("Description"));
        descriptionPanel.add(new JScrollPane(descriptionArea));
        add(descriptionPanel);

        // links: a click opens the link in the browser
        linksPane.setEditable(false);
        // The content type is set before setText so that the link string is rendered as HTML.
        linksPane.setContentType("text/html");
        linksPane.setText(Utils.buildLinksHTML(ourLinks));
        linksPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent hle) {
                // Only a click opens a link; hovering, which sends ENTERED and EXITED events, is
                // ignored.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                    try {
                        // The href text goes through Utils.URLpercents before a URI is built from
                        // it, since the URI constructor throws on characters it does not accept.
                        Desktop.getDesktop().browse(new URI(Utils.URLpercents(hle.getDescription())));
                    } catch (Exception ex) {
                        // Any failure, such as a rejected URI or no browsing support, is shown in
                        // a message and the panel stays usable.
                        JOptionPane.showMessageDialog(MetaDataPanel.this, "Cannot open link " + hle.getDescription() + ": " + ex.getMessage());
                    }
                }
            }
        });
        final JScrollPane linksScroll = new JScrollPane(linksPane);
        linksScroll.setPreferredSize(new Dimension(380, 60));
        final JPanel linksPanel = new JPanel(flowLayoutLeft);
        linksPanel.add(new JLabel("Links"));
        linksPanel.add(linksScroll);
        add(linksPanel);

        addLinkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both fields are taken as typed, then cleared for the next link.
                ourLinks.add(new Link(linkTextField.getText(), linkURLField.getText()));
                linksPane.setText(Utils.buildLinksHTML(ourLinks));
                linkTextField.setText("");
                linkURLField.setText("");
            }
        });
        removeLinkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Remove drops the last link in the list; on an empty list it returns, since
                // remove(-1) would throw.
                if (ourLinks.isEmpty()) return;
                ourLinks.remove(ourLinks.size() - 1);
                linksPane.setText(Utils.buildLinksHTML(ourLinks));
            }
        });
        final JPanel linkFieldsPanel = new JPanel(flowLayoutLeft);
        linkFieldsPanel.add(new JLabel("Text"));
        linkFieldsPanel.add(linkTextField);
        linkFieldsPanel.add(new JLabel("URL"));
        linkFieldsPanel.add(linkURLField);
        add(linkFieldsPanel);
        final JPanel linkButtonsPanel = new JPanel(flowLayoutLeft);
        linkButtonsPanel.add(addLinkButton);
        linkButtonsPanel.add(removeLinkButton);
        add(linkButtonsPanel);

        // tags: the master list, the item's own selected
        for (String tmpTag : ourGUI.getMasterTags().getTags()) tagModel.addElement(tmpTag);
        tagList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tagList.setVisibleRowCount(4);
        for (String tmpTag : item.getTags()) {
            // A tag of the item that the master list lacks gets no selection, so store leaves it
            // out: item tags [a, x] with master tags [a, b] select only a, and store writes [a].
            int tmpIdx = tagModel.indexOf(tmpTag);
            if (tmpIdx >= 0) tagList.addSelectionInterval(tmpIdx, tmpIdx);
        }
        addTagButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Surrounding blanks are trimmed, so " red " adds red, and a field holding only
                // blanks adds nothing.
                String tmpTag = newTagField.getText().trim();
                if (tmpTag.isEmpty()) return;
                ourGUI.getMasterTags().addTag(tmpTag);
                // The contains check keeps the list free of repeated rows; a tag already listed is
                // only selected, and the field is emptied either way.
                if (!tagModel.contains(tmpTag)) tagModel.addElement(tmpTag);
                int tmpIdx = tagModel.indexOf(tmpTag);
                tagList.addSelectionInterval(tmpIdx, tmpIdx);
                newTagField.setText("");
            }
        });
        final JScrollPane tagScroll = new JScrollPane(tagList);
        tagScroll.setPreferredSize(new Dimension(160, 80));
        final JPanel tagsPanel = new JPanel(flowLayoutLeft);
        tagsPanel.add(new JLabel("Tags"));
        tagsPanel.add(tagScroll);
        final Box newTagBox = Box.createVerticalBox();
        newTagBox.add(newTagField);
        newTagBox.add(addTagButton);
        tagsPanel.add(newTagBox);
        add(tagsPanel);
    }

    /**
     * Gives the item the description, the edited links and the selected tags.
     */
    public void store(CommonData item) {
        // The description is encoded here just as the constructor decoded it on load.
        item.setDescription(Utils.encodeEscapes(descriptionArea.getText()));
        item.setLinks(ourLinks);
        // getSelectedValuesList gives the tags in list order, not in the order they were picked.
        item.setTags(new ArrayList<>(tagList.getSelectedValuesList()));
    }
}
