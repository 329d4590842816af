package dordaNex;

import javax.swing.JDialog;

import org.json.JSONObject;
import org.json.JSONWriter;

class ExportDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    ExportDialog(cdGUI mainGUI) {}
    public void setTimePanel(TimePanel timePanel) {}
    public void toJSON(JSONWriter writer) { writer.key("exportImage").object().endObject(); }
    public void fromJSON(JSONObject in) {}
}
