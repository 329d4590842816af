package dordaNex;

/**
 * A link of an item's metadata: the text shown and the URL it opens.
 */
class Link {
    private final String text;
    private final String url;

    Link(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public String getText() { return text; }
    public String getURL() { return url; }
}
