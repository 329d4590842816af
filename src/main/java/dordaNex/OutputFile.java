package dordaNex;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONWriter;

/**
 * Writes a JSON data file: the program version, the file's settings (preferences with palette and
 * typefaces, export settings, introduction and tech text, saved filters), the master tags, the
 * number of rows, every event as Event.toJSON writes it and every connection.
 */
class OutputFile {

    private File ourFile;       // the file that writeJSONdata writes

    public static Boolean CreateOutFile(File f, cdGUI mainGUI) {
        try {
            f.createNewFile();
        } catch (IOException | SecurityException ex) {
            JOptionPane.showMessageDialog(mainGUI, "Output File: could not create " + f.getAbsolutePath() + " Error: " + ex.getMessage());
            return false;
        }
        return true;
    }

    public Boolean OpenFileForWrite(File f, cdGUI mainGUI) {
        if (!f.isFile() || !f.canWrite()) {
            JOptionPane.showMessageDialog(mainGUI, "Output File: cannot write to " + f.getAbsolutePath());
            return false;
        }
        ourFile = f;
        return true;
    }

    public Boolean writeJSONdata(EventData events, ConnectionData connections, cdGUI mainGUI) {
        return write(events, connections, mainGUI.getMasterTags(), mainGUI, true);
    }

    /**
     * Without the settings only the data is written, as a file converted from CSV holds it; the
     * rows are those of the GUI's row data.
     */
    public Boolean write(EventData events, ConnectionData connections, TagList tags, cdGUI mainGUI, boolean settings) {
        if (ourFile == null) return false;
        StringWriter text = new StringWriter();
        JSONWriter writer = new JSONWriter(text);
        writer.object()
            .key("program").value(mainGUI.getProgramName())
            .key("version").value(mainGUI.getProgramVersion());
        if (settings) {
            mainGUI.getPreferences().toJSON(writer);
            mainGUI.getHTMLDialog().toJSON(writer);
            mainGUI.getExportDialog().toJSON(writer);
            writer.key("introduction").value(mainGUI.getIntroText())
                .key("techText").value(mainGUI.getTechText());
            writer.key("filters").array();
            for (int i = 0; i < mainGUI.getSavedFilterData().getNumFilters(); i++) mainGUI.getSavedFilterData().getSavedFilterByIndex(i).toJSON(writer);
            writer.endArray();
        }
        writer.key("tags").value(new JSONArray(tags.getTags()));
        writer.key("rows").value(mainGUI.getRowData().getSize());
        writer.key("events").array();
        for (int i = 0; i < events.getTotalNumberOfEvents(); i++) events.getEventByIndex(i).toJSON(writer, mainGUI);
        writer.endArray();
        writer.key("connections").array();
        for (int i = 0; i < connections.getNumberOfConnections(); i++) connections.getConnection(i).toJSON(writer, mainGUI);
        writer.endArray();
        writer.endObject();
        try {
            Files.writeString(ourFile.toPath(), text.toString(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(mainGUI, "Output File: IO Exception writing " + ourFile.getAbsolutePath() + " Error: " + ex.getMessage());
            return false;
        }
        return true;
    }
}
