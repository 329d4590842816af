package dordaNex;

import java.io.File;

class FileConverter {
    FileConverter(cdGUI mainGUI, String folder) throws FileConverterException {}
    public boolean convertAFile(File f) { return false; }
    public LogScrollPane getLogScrollPane() { return new LogScrollPane(); }
}
