package dordaNex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONWriter;

/**
 * Which items stay shown: those that carry one of the tags (any item when no tag is chosen) and
 * whose name matches the pattern (any name when the pattern is empty). The name is null for a
 * filter that is not saved.
 */
class Filter {
    private final String name;
    private final ArrayList<String> tags;
    private final String pattern;
    private final boolean simple, caseSensitive, umlauts;

    Filter(String name, ArrayList<String> tags, String pattern, boolean simple, boolean caseSensitive, boolean umlauts) {
        this.name = name;
        this.tags = tags;
        this.pattern = pattern;
        this.simple = simple;
        this.caseSensitive = caseSensitive;
        this.umlauts = umlauts;
    }

    public String getName() { return name; }
    public ArrayList<String> getTags() { return tags; }
    public String getPattern() { return pattern; }
    public boolean isSimple() { return simple; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public boolean isUmlauts() { return umlauts; }

    public boolean matches(CommonData item) {
        boolean tagged = tags.isEmpty();
        for (String tmpTag : tags) if (item.getTags().contains(tmpTag)) tagged = true;
        String text = (item instanceof Connection) ? ((Connection) item).getID() : Utils.flatline(item.getName());
        return tagged && (pattern.isEmpty() || Utils.patternMatch(pattern, text, simple, caseSensitive, umlauts));
    }

    public void toJSON(JSONWriter writer) {
        writer.object().key("name").value(name).key("tags").value(new JSONArray(tags)).key("pattern").value(pattern)
            .key("simple").value(simple).key("caseSensitive").value(caseSensitive).key("umlauts").value(umlauts).endObject();
    }

    public static Filter fromJSON(JSONObject in) {
        ArrayList<String> tmpTags = new ArrayList<>();
        for (Object tmpTag : in.getJSONArray("tags")) tmpTags.add(tmpTag.toString());
        return new Filter(in.getString("name"), tmpTags, in.getString("pattern"), in.getBoolean("simple"),
                in.getBoolean("caseSensitive"), in.getBoolean("umlauts"));
    }
}
