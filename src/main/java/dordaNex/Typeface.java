package dordaNex;

/**
 * A font of the diagram's texts as the preferences hold it.
 */
class Typeface {
    private final String font;
    private final int size;
    private final boolean bold, italic;

    Typeface(String font, int size, boolean bold, boolean italic) {
        this.font = font;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
    }

    public String getFontAsString() { return font; }
    public int getSize() { return size; }
    public boolean isBold() { return bold; }
    public boolean isItalic() { return italic; }
}
