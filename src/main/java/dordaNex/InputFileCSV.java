package dordaNex;

class InputFileCSV {
    InputFileCSV(cdGUI mainGUI) {}
    public boolean readDataFile(String path) { return false; }
}
