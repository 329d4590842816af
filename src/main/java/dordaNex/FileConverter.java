package dordaNex;

import java.io.File;

/**
 * Converts legacy CSV files of one batch into JSON data files in a folder, through the program's
 * own CSV reading and JSON writing, and logs each file in the batch's log window. The data open in
 * the window is not touched.
 */
class FileConverter {

    private final cdGUI ourGUI;
    private final File ourFolder;              // where the JSON files go
    private final LogScrollPane ourLog;

    FileConverter(cdGUI mainGUI, String folder) throws FileConverterException {
        ourGUI = mainGUI;
        ourFolder = new File(folder);
        if (!ourFolder.isDirectory() || !ourFolder.canWrite())
            throw new FileConverterException("cannot write to folder " + folder);
        ourLog = new LogScrollPane(ourFolder.getAbsolutePath());
        ourLog.setLocationRelativeTo(mainGUI);
    }

    public LogScrollPane getLogScrollPane() { return ourLog; }

    /**
     * Writes <folder>/<base name>.json from the CSV file; false (and the reason in the log) on failure.
     */
    public boolean convertAFile(File f) {
        // A fresh target, so nothing of the open file is changed
        InputFileJSON tmpData = new InputFileJSON(ourGUI);
        RowData tmpRows = new RowData();
        TagList tmpTags = new TagList();
        InputFileCSV tmpReader = new InputFileCSV(ourGUI, tmpData, tmpRows, tmpTags);
        if (!tmpReader.readDataFile(f.getAbsolutePath())) {
            ourLog.addLine("Error: " + f.getName() + ": " + tmpReader.getError());
            return false;
        }
        File tmpOut = new File(ourFolder, Utils.getFileWoExt(f.getName()) + ".json");
        OutputFile tmpOutFile = new OutputFile();
        if (!OutputFile.CreateOutFile(tmpOut, ourGUI) || !tmpOutFile.OpenFileForWrite(tmpOut, ourGUI)) {
            ourLog.addLine("Error: " + f.getName() + ": cannot write " + tmpOut.getAbsolutePath());
            return false;
        }
        // Event.toJSON reads the rows from the GUI, so the file's rows stand in while it writes
        ourGUI.getRowData().swap(tmpRows);
        boolean result;
        try {
            result = tmpOutFile.write(tmpData.getEventData(), tmpData.getConnections(), tmpTags, ourGUI, false);
        } finally {
            ourGUI.getRowData().swap(tmpRows);
        }
        if (result) ourLog.addLine(f.getName() + " -> " + tmpOut.getName());
        else ourLog.addLine("Error: " + f.getName() + ": could not write " + tmpOut.getAbsolutePath());
        return result;
    }
}
