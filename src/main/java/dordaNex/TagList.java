package dordaNex;

import java.util.ArrayList;

/**
 * The file's master list of tag names, which items choose their tags from.
 */
class TagList {
    private final ArrayList<String> tags = new ArrayList<>();

    public int getSize() { return tags.size(); }
    public String getTag(int i) { return tags.get(i); }
    public ArrayList<String> getTags() { return tags; }

    /**
     * Adds a tag that is not blank and not yet in the list.
     */
    public void addTag(String tag) {
        if (tag != null && !tag.isBlank() && !tags.contains(tag.trim())) tags.add(tag.trim());
    }
}
