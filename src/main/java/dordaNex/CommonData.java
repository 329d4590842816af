package dordaNex;

import java.util.ArrayList;

import javax.swing.JDialog;

import org.json.JSONWriter;

/**
 * What events and connections share: the name and palette colour name, the metadata (description,
 * links and tags from the master TagList), the shown flag that the filter sets and the editor that
 * is open on the item. Names and descriptions are held escaped (Utils.encodeEscapes).
 */
abstract class CommonData {

    enum EventType {
        TIMELINE("Timeline"), TIMELINE_EVENT("Timeline Event"), GENERAL_EVENT("General Event"), UNTIMED("Untimed Event");

        final String title;         // as editors and reports name the type

        EventType(String title) { this.title = title; }
    }

    private String name;
    private String color;
    private String description = "";
    private ArrayList<Link> links = new ArrayList<>();
    private ArrayList<String> tags = new ArrayList<>();
    private boolean shown = true;
    private JDialog editor;                     // the open editor, or null

    CommonData(String name, String color) {
        this.name = name;
        this.color = color;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getDescription() { return description; }
    public void setDescription(String d) { description = (d == null) ? "" : d; }
    public ArrayList<Link> getLinks() { return links; }
    public void setLinks(ArrayList<Link> links) { this.links = links; }
    public ArrayList<String> getTags() { return tags; }
    public void setTags(ArrayList<String> tags) { this.tags = tags; }
    public boolean isShown() { return shown; }
    public void setShown(boolean shown) { this.shown = shown; }
    public JDialog getEditor() { return editor; }
    public void setEditor(JDialog editor) { this.editor = editor; }

    /**
     * Writes the metadata keys into the object that the writer is in.
     */
    public void metaDataToJSON(JSONWriter writer, cdGUI mainGUI) {
        writer.key("description").value(description);
        writer.key("links").array();
        for (Link tmpLink : links) writer.object().key("text").value(tmpLink.getText()).key("url").value(tmpLink.getURL()).endObject();
        writer.endArray();
        writer.key("tags").array();
        for (String tmpTag : tags) writer.value(tmpTag);
        writer.endArray();
    }
}
