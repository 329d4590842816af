/*
 * Drives the HTML export dialog on the sample data and checks what lands on disk: every page and
 * image, escaped introduction text, and an overview image map whose areas sit on drawn event
 * names. The static export helper is shared by both export runs in the test. The same dialog is
 * then reused twice: once to show that closing the overwrite question leaves the existing site
 * alone, and once with the per-file subdirectory box ticked.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlExportTest {

    /**
     * JUnit creates a fresh temporary directory for each test, so exports from different tests
     * never meet.
     */
    @TempDir
    File dir;

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Opens the dialog from the menu, picks the folder through Browse, presses Export, then polls
     * up to 200 times for the "Export complete." label before returning. The dialog stays open
     * afterwards, which is why later steps can fetch it again with Gui.window.
     */
    static void export(cdGUI gui, File folder) {
        Gui.menu(gui, "Export HTML ...");
        ExportHTML dialog = Gui.window(ExportHTML.class);
        Gui.later(Gui.button(dialog, "Browse")::doClick);
        Gui.choose(folder);
        Gui.click(Gui.button(dialog, "Export"));
        for (int i = 0; i < 200 && Gui.find(dialog, JLabel.class, "Export complete.") == null; i++) Gui.sleep(50);
        Gui.flush();
    }

    @Test
    void theSiteHoldsEveryPageImageAndAMapOnTheEventNames() throws Exception {
        cdGUI gui = Gui.start();
        Gui.menu(gui, "New File ...");
        FilesTest.sample(gui);
        Gui.edt(() -> gui.setIntroText("Say \\\"hi\\\"\\nbye"));
        Gui.edt(() -> gui.getSavedFilterData().addFilter(new Filter("B", new ArrayList<>(), "War", true, false, false)));
        File site = new File(dir, "site");
        site.mkdir();
        export(gui, site);

        for (String page : List.of("index.html", "introduction.html", "summary.html", "site.jpg", "site0.jpg", "site1.jpg",
                "Rome Empire.html", "Fire.html", "War.html", "Myth.html", "scripts/imageMapResizer.js"))
            assertTrue(new File(site, page).isFile(), page);
        assertTrue(Files.readString(new File(site, "Rome Empire.html").toPath()).contains("<title>Rome Empire</title>"));
        assertTrue(Files.readString(new File(site, "introduction.html").toPath()).contains("Say &quot;hi&quot;<br>\nbye"));
        String index = Files.readString(new File(site, "index.html").toPath());
        assertTrue(index.contains("<script src=\"./scripts/imageMapResizer.js\">"));
        // Each area of the overview's map covers its event's name, which is drawn there
        BufferedImage overview = ImageIO.read(new File(site, "site.jpg"));
        // Groups 1 to 4 capture x1, y1, x2, y2 of each area and group 5 its target page; the
        // search is cut to the Mainmap block, so areas of filter maps are not counted.
        Matcher area = Pattern.compile("coords=\"([\\d.]+),([\\d.]+),([\\d.]+),([\\d.]+)\" onclick=\"javascript:myPopup\\('./([^']+)'")
                .matcher(index.substring(index.indexOf("<map name = \"Mainmap\">"), index.indexOf("</map>")));
        int areas = 0;
        while (area.find()) {
            areas++;
            int drawn = 0;
            // Start coordinates are truncated and end coordinates compared as doubles, so coords
            // 10.5 to 30.2 scan x from 10 through 30. A pixel counts as drawn when its darkest
            // channel is below 0xd0; for example, RGB (255, 255, 200) counts because 200 is below
            // 208.
            for (int x = (int) Double.parseDouble(area.group(1)); x < Double.parseDouble(area.group(3)); x++)
                for (int y = (int) Double.parseDouble(area.group(2)); y < Double.parseDouble(area.group(4)); y++)
                    if (Math.min(overview.getRGB(x, y) & 0xff, Math.min(overview.getRGB(x, y) >> 8 & 0xff, overview.getRGB(x, y) >> 16 & 0xff)) < 0xd0) drawn++;
            // More than ten dark pixels means text lies under the area; the failure message names
            // the page.
            assertTrue(drawn > 10, area.group(5));
        }
        assertEquals(4, areas);
        // The filter "B" shows War alone, so its map holds one area
        String mapB = index.substring(index.indexOf("<map name = \"site1map\">"));
        // Splitting on "<area" yields one more piece than there are tags: "x<area y" gives two
        // pieces, hence one area.
        assertEquals(1, mapB.substring(0, mapB.indexOf("</map>")).split("<area").length - 1);
        assertTrue(index.contains("replaceGraphic('./site1.jpg', 'This is filter B.', '#site1map')"));

        // Closing the question whether to overwrite, as No does, leaves the site as it was
        Files.writeString(new File(site, "index.html").toPath(), "kept");
        ExportHTML dialog = Gui.window(ExportHTML.class);
        Gui.later(Gui.button(dialog, "Export")::doClick);
        // The modal JOptionPane is looked up first and its enclosing window closed, which mimics
        // the title-bar close rather than any button.
        Window question = SwingUtilities.getWindowAncestor(Gui.modal(JOptionPane.class));
        Gui.edt(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        Gui.flush();
        // The Export button coming back enabled marks the end of the refused attempt, so the file
        // check below does not race it.
        for (int i = 0; i < 200 && !Gui.button(dialog, "Export").isEnabled(); i++) Gui.sleep(50);
        assertEquals("kept", Files.readString(new File(site, "index.html").toPath()));

        // With a subdirectory per file the site goes below, and a table of contents lists it
        FilesTest.saveAs(gui, new File(dir, "sample.json"));
        // The dialog's checkbox is found by type with no label.
        Gui.click(Gui.find(Gui.window(ExportHTML.class), JCheckBox.class, null));
        File sites = new File(dir, "sites");
        sites.mkdir();
        export(gui, sites);
        // The page sits one level down, so its script path climbs with "../" to the shared scripts
        // folder asserted next.
        assertTrue(Files.readString(new File(sites, "sample/index.html").toPath()).contains("<script src=\"../scripts/imageMapResizer.js\">"));
        assertTrue(new File(sites, "scripts/imageMapResizer.js").isFile());
        assertTrue(Files.readString(new File(sites, "index.html").toPath()).contains("<a href=\"./sample/index.html\">sample</a>"));
    }
}
