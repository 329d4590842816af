package dordaNex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

class Utils {

    /**
     * These are sentinel bounds far outside any real event date, well within LocalDate's range.
     */
    public static LocalDate maxDate = LocalDate.of(50000, 1, 1);
    public static LocalDate minDate = LocalDate.of(-50000, 1, 1);
    /**
     * Parsing accepts one- or two-digit month and day and an optional era suffix, e.g. "2017-8-1"
     * or "500-3-15 BC".
     */
    public static DateTimeFormatter dayFormatter = new DateTimeFormatterBuilder()
                            .parseLenient()                      // lenient parsing
                            .append(DateTimeFormatter.ofPattern("yyyy-M-d[ G]", Locale.of("US", "US"))) // e.g. "2017-8-1"
                            .toFormatter(Locale.US);
    /**
     * LocalDate always supplies the era, so the optional part is printed. "yyyy" is year-of-era,
     * so ISO year 0 comes out as "0001 BC".
     */
    public static DateTimeFormatter dayFormatterOut = new DateTimeFormatterBuilder()
                            .append(DateTimeFormatter.ofPattern("yyyy-MM-dd[ G]", Locale.of("US", "US")))        // e.g. "2017-08-01"
                            .toFormatter(Locale.US);
    public static DateTimeFormatter dayFormatterAxis = new DateTimeFormatterBuilder()
                            .append(DateTimeFormatter.ofPattern("dd MM\ny G"))                   // Day, Month and Year
                            .toFormatter(Locale.US);

    private static DefaultImageIcon defaultIcon = new DefaultImageIcon();

    private static String styles = "<style type=\"text/css\">\n" +
            "\tp{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}\n" +
            "\t.indent{margin: 0px 0px 0px 30px;}\n" +
            "blockquote{margin: 0px 0px 0px 30px;}\n" +
            "h1{margin: 12pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:24pt;}\n" +
            "h2{margin:  9pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:18pt;}\n" +
            "h3{margin:  7pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:14pt;}\n" +
            "</style>\n";

    private static String[][] URLconversion = {
        {"À","%c3%80"},
        {"Á","%c3%81"},
        {"Â","%c3%82"},
        {"Ã","%c3%83"},
        {"Ä","%c3%84"},
        {"Å","%c3%85"},
        {"Æ","%c3%86"},
        {"Ç","%c3%87"},
        {"È","%c3%88"},
        {"É","%c3%89"},
        {"Ê","%c3%8a"},
        {"Ë","%c3%8b"},
        {"Ì","%c3%8c"},
        {"Í","%c3%8d"},
        {"Î","%c3%8e"},
        {"Ï","%c3%8f"},
        {"Ð","%c3%90"},
        {"Ñ","%c3%91"},
        {"Ò","%c3%92"},
        {"Ó","%c3%93"},
        {"Ô","%c3%94"},
        {"Õ","%c3%95"},
        {"Ö","%c3%96"},
        {"×","%c3%97"},
        {"Ø","%c3%98"},
        {"Ù","%c3%99"},
        {"Ú","%c3%9a"},
        {"Û","%c3%9b"},
        {"Ü","%c3%9c"},
        {"Ý","%c3%9d"},
        {"Þ","%c3%9e"},
        {"ß","%c3%9f"},
        {"à","%c3%a0"},
        {"á","%c3%a1"},
        {"â","%c3%a2"},
        {"ã","%c3%a3"},
        {"ä","%c3%a4"},
        {"å","%c3%a5"},
        {"æ","%c3%a6"},
        {"ç","%c3%a7"},
        {"è","%c3%a8"},
        {"é","%c3%a9"},
        {"ê","%c3%aa"},
        {"ë","%c3%ab"},
        {"ì","%c3%ac"},
        {"í","%c3%ad"},
        {"î","%c3%ae"},
        {"ï","%c3%af"},
        {"ð","%c3%b0"},
        {"ñ","%c3%b1"},
        {"ò","%c3%b2"},
        {"ó","%c3%b3"},
        {"ô","%c3%b4"},
        {"õ","%c3%b5"},
        {"ö","%c3%b6"},
        {"÷","%c3%b7"},
        {"ø","%c3%b8"},
        {"ù","%c3%b9"},
        {"ú","%c3%ba"},
        {"û","%c3%bb"},
        {"ü","%c3%bc"},
        {"ý","%c3%bd"},
        {"þ","%c3%be"},
        {"ÿ","%c3%bf"}
    };

    public Utils() {}

    /**
     * This is a shallow copy: a new list holding the same Link objects. A null source gives an
     * empty list.
     */
    public static ArrayList<Link> getCopyOf(ArrayList<Link> source) {
        ArrayList<Link> dest = new ArrayList<>();
        if (source != null) {
            for (int i = 0; i < source.size(); i++) dest.add(source.get(i));
        }
        return dest;
    }

    public static ImageIcon getDefaultIcon() { return defaultIcon.getImageIcon(); }

    /**
     * A null or empty list leaves the combo box untouched. If selectEv is not in the list, index 0
     * is selected. If equals() matches more than once, the last match wins.
     */
    public static void updateCombos(List<Event> allEvents, Event selectEv, JComboBox<String> field) {
        if ((allEvents == null) || (allEvents.size() == 0)) return;
        String[] cnEventNames = new String[allEvents.size()];
        int tmpIdx = 0;
        Event tmpEv;
        for (int i = 0; i < allEvents.size(); i++) {
            tmpEv = allEvents.get(i);
            cnEventNames[i] = flatline(tmpEv.getName());
            if (tmpEv.equals(selectEv)) tmpIdx = i;
        }
        field.setModel(new DefaultComboBoxModel<> (cnEventNames));
        field.setSelectedIndex(tmpIdx);
    }

    /**
     * In simple mode this is a substring test. In regex mode the whole target must match, and
     * DOTALL lets "." cross line breaks. Umlaut and case folding are applied to the pattern only
     * in simple mode, so a regex must be written against the folded target, e.g. lower case and
     * "ae". An invalid regex gives false.
     */
    public static boolean patternMatch(String patternIn, String targetIn, boolean simple, boolean casesensitive, boolean umlauts) {
        boolean match = false;
        String pattern = patternIn;
        String target = targetIn;
        // umlauts
        if (umlauts) {
            if (simple) pattern = replaceUmlauts(patternIn);
            target = replaceUmlauts(targetIn);
        }
        // case sensitivity
        if (!casesensitive) {
            if (simple) pattern = pattern.toLowerCase();
            target = target.toLowerCase();
        }
        //  if type is "Simple"
        if (simple){
            if (target.contains(pattern)) match = true;
        } else {
            // Regex
            Pattern compiledPattern = null;
            try {
                compiledPattern = Pattern.compile(pattern, Pattern.DOTALL);      // compile Regex to be used
            } catch (PatternSyntaxException exc){
                System.out.println("Syntax error in find pattern regular expression" + pattern);
                return match;
            }
            Matcher m = compiledPattern.matcher(target);
            if (m.matches()) match = true;
        }
        return match;
    }

    //  small utility functions

    private static String replaceUmlauts(String in) {
        String result = in;
        result = result.replace("Ä","AE");
        result = result.replace("Ö","OE");
        result = result.replace("Ü","UE");
        result = result.replace("ß","ss");
        result = result.replace("ä","ae");
        result = result.replace("ö","oe");
        result = result.replace("ü","ue");
        return result;
    }

    /**
     * Everything from the first dot on is dropped: "a/archive.tar.gz" gives "archive" and
     * ".hidden" gives "".
     */
    public static String getFileWoExt(String fileName) {
        Path filePath = Paths.get(fileName);
        String fileWithoutFolder=filePath.getFileName().toString();
        String[] fileNameOnly = fileWithoutFolder.split("\\.");
        return fileNameOnly[0];
    }

    // text including newlines & quote marks <-> escaped strings for file, json & arrays

    public static String encodeEscapes(String in) {
        String result = in;
        // Backslashes are doubled first so that the backslashes added below are not doubled again.
        result = result.replace("\\", "\\\\");            // \    -> \\
        // Only the platform line separator is converted. A lone "\n" on a platform that uses
        // "\r\n" stays as it is.
        result = result.replace(System.lineSeparator(), "\\n");     // native newline designator -> \n
        result = result.replace("\"", "\\\"");            // "    -> \"
        return result;
    }

    public static String decodeEscapes(String in) {
        String result = in;
        // Doubled backslashes are set aside first, so that the backslash they stand for cannot
        // start one of the escapes below, and are put back last.
        result = result.replace("\\\\", "\u0000");              // \\   -> placeholder
        result = result.replace("\\s", ";");                    // \s   -> ;
        result = result.replace("\\n", System.lineSeparator()); // \n   -> native newline designator
        result = result.replace("\\\"", "\"");                  // \"   -> "
        result = result.replace("\u0000", "\\");                // placeholder -> \
        return result;
    }

    /**
     * This replaces the escape sequence backslash-n, not actual line breaks.
     */
    public static String flatline(String s) {
        return s.replace("\\n", " ");
    }

    //  color & string

    public static Color colorFromString(String in) {
        long colorIn;
        try {
            // Long.decode accepts "0x", "#", octal and decimal forms. Any failure, including null
            // input, returns null.
            colorIn = Long.decode(in);
        } catch (Exception exc) {
            return null;
        }
        // extract red, green, blue and alpha
        int blue = (int) (colorIn&0x000000ff);
        int green = (int) ((colorIn&0x0000ff00) >> 8);
        int red = (int) ((colorIn&0x00ff0000) >> 16);
        int alpha = (int) ((colorIn >> 24)&0x000000ff);
        return new Color(red,green,blue,alpha);
    }

    public static String stringFromColor(Color c) {
        // getRGB packs ARGB, and toHexString drops leading zeros, e.g. opaque blue gives
        // "0xff0000ff". colorFromString reads the result back.
        String hex = Integer.toHexString(c.getRGB());
        return "0x" + hex;
    }

    public static Color colorToGrey(Color c) {
        // The weights add up to 1.0, so grey stays within 0 to 255. Alpha is kept.
        int grey = (int) Math.round(c.getRed() * 0.3 + c.getGreen() * 0.59 + c.getBlue() * 0.11);
        return new Color(grey, grey, grey, c.getAlpha());
    }

    //  typeface
    
    public static void setFontFromTypeface(Graphics2D g, Typeface t) {
        String type=t.getFontAsString();
        int size=t.getSize();
        int style = Font.PLAIN;
        if (t.isBold()) style |= Font.BOLD;
        if (t.isItalic()) style |= Font.ITALIC;
        g.setFont(new Font(type, style, size));
    }

    //  HTML

    public static String getHTMLstyles() {
        return styles;       
    }
    
    /**
     * The text is inserted unescaped, so callers must escape it themselves. makeH2 escapes through
     * makeAnchor.
     */
    public static String makeH1(String s) {
        return "<h1>" + s + "</h1>\n";
    }

    public static String makeH2(String s) {
        // Each H2 also becomes a "toc_" anchor, so internal links can target it.
        return "<h2>" + makeAnchor("toc_", s) + "</h2>\n";
    }

    public static String makeH3(String s) {
        return "<h3>" + s + "</h3>\n";
    }

    public static String makeH4(String s) {
        return "<br><b>" + s + "</b>\n";
    }

    public static String makeP(String s) {
        return "<p>"+s+"</p>";
    }

    public static String makePindent(String s) {
        return "<p class=\"indent\">"+s+"</p>";
    }

    
    public static String noSpace(String s) {
        return s.replaceAll("\\s+","");     // no spaces (or other whitespace) for anchors
    }
    
    public static String makeExtLink(String url, String text) {
        return "<a href=\"" + escapeHtml(url) + "\" target=\"_blank\">" + escapeHtml(text) + "</a>";
    }

    public static String makeIntLink(String url, String text) {
        return "<a href=\"#" + escapeHtml(url) + "\">" + escapeHtml(flatline(text)) + "</a>";
    }

    public static String makeAnchor(String prefix, String tlName) {
        // Whitespace is removed from the anchor name, e.g. "My Line" gives name "toc_MyLine".
        return "<A name=\"" + escapeHtml(prefix + noSpace(tlName)) + "\">" + escapeHtml(flatline(tlName)) + "</A>";
    }

    public static String makeCnAnchor(String cnAnchor, String cnName) {
        return "<A name=\"" + escapeHtml(noSpace(cnAnchor)) + "\">" + escapeHtml(flatline(cnName)) + "</A>";
    }

    private static String escapeHtml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public static String buildLinksHTML(ArrayList<Link> links) {
        String output = "<html>";
        if (links != null) {
            // A null list gives just "<html></html>".
            for (int i=0; i < links.size(); i++) output += "<a href=\"" + escapeHtml(links.get(i).getURL()) + "\">" + escapeHtml(links.get(i).getText()) + "</a><br>";
        }
        output += "</html>";
        return output;
    }

    /**
     * Each single character found in URLconversion is replaced by its paired text. All other
     * characters pass through unchanged.
     */
    public static String URLpercents(String in) {
        String out = "";
        for (int i=0; i<in.length(); i++) {
            String c = in.substring(i, i+1);
            for (int j=0; j<URLconversion.length; j++) {
                if (c.equals(URLconversion[j][0])) {
                    c = URLconversion[j][1];
                    break;
                }
            }
            out += c;
        }
        return out;
    }
}
