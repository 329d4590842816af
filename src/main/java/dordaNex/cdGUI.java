/*
 * Main window of a timeline diagram editor. It builds the menus, holds one open data set and
 * rebuilds its display whenever a file is created or opened. Menu choices arrive in
 * actionPerformed, keyed by item text, and either show dialogs placed by editorCascadePosition or
 * run file actions through initialise, openFile and keepOpenData, which brings back the earlier
 * data when a read fails. setRange and panLimits turn the data's date span and the zoom slider
 * into the visible day window that the time panel reads through the getters. Mouse handling opens
 * editors on double-click and drags connection name labels.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Frame that is also its own ActionListener: every menu item registers this object, so
 * actionPerformed is the single dispatch point for all menus.
 */
class cdGUI extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    private final String programName = "Cultural Dynamics";
    /**
     * Version string shown in the title, used in the extracted manual's file name and cut to its
     * first two characters by getProgramMajorVersion.
     */
    private final String programVersion = "09.03";
    /**
     * Static, unlike the other prompts, because the quit handler set up in the static main method
     * refers to it.
     */
    private static String exitSureDialog = "Are you sure you want to close this program?\n";
    private String exitUnsavedDialog = "There are unsaved changes - are you sure you want to close this program?\n";
    private String newSureDialog = "Data has not been saved. Are you sure you want to discard it and start a new history?";
    private String openSureDialog = "Data has not been saved. Are you sure you want to discard it and open a different file?";
    private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";


	/*
     * Miscellaneous Variables
	 */
    private String myFilePath = "";
    /**
     * Folder of the last file chosen to open; while empty, the open choosers start in the user's
     * home folder.
     */
    private String myFileDir = "";
    /**
     * Filled by the constructor with the file-system path of the code source holding TimePanel;
     * stays empty if that conversion fails.
     */
    private String jarPath = "";
    /**
     * False once anything changes; New, Open and Close check it to decide which warning to show.
     * Changed through setFileSaved, which also updates the red label.
     */
    private Boolean fileSaved = true;
    private InputFileJSON ourInputFileJSON; // doesn't need to be static
    private InputFileJSON oldInputFileJSON; // used when failing to open file
    private InputFileCSV ourInputFileCSV; // doesn't need to be static
    private InputFileCSV oldInputFileCSV; // used when failing to open file
    /**
     * Last folder used by Convert; while empty, the chooser starts in the user's home folder.
     */
    private String convertFilesDir = "";
    /**
     * Kept between batches so its log window can be disposed when the next batch begins.
     */
    private FileConverter ourConverter;
	/*
	 * GUI variables
	 */
    // Menu item Variables
    private JMenuItem itemPrefs = new JMenuItem("Preferences"); // Program Menu Items
    private JMenuItem itemClose = new JMenuItem("Close");
    private JMenuItem itemNewFile = new JMenuItem("New File ..."); // File Menu Items
    private JMenuItem itemOpen = new JMenuItem("Open File ...");
    private JMenuItem itemOpenCSV = new JMenuItem("Open CSV File ...");
    private JMenuItem itemSave = new JMenuItem("Save");
    private JMenuItem itemSaveAs = new JMenuItem("Save As ...");
    private JMenuItem itemConvert = new JMenuItem("Convert ...");
    private JMenuItem itemExportImage = new JMenuItem("Export Image ...");
    private JMenuItem itemExportHTML = new JMenuItem("Export HTML ...");
    private JMenuItem itemNewTimeline = new JMenuItem("New Timeline ..."); // Edit Menu Items
    private JMenuItem itemNewTimelineEvent = new JMenuItem("New Timeline Event ...");
    private JMenuItem itemNewGeneralEvent = new JMenuItem("New General Event ...");
    private JMenuItem itemNewConnection = new JMenuItem("New Connection ...");
    private JMenuItem itemNewUntimed = new JMenuItem("New Untimed Event ...");
    private JMenuItem itemEditRows = new JMenuItem("Edit Rows ...");
    private JMenuItem itemEditIntro = new JMenuItem("Edit Introduction ...");
    private JMenuItem itemFilter = new JMenuItem("Filter ..."); // View Menu Items
    private JMenuItem itemListTags = new JMenuItem("Cross-Reference Report");
    private JMenuItem itemListAll = new JMenuItem("Summary Report");
    private JMenuItem itemListMissing = new JMenuItem("Missing MetaData Report");
    private JMenuItem itemFind = new JMenuItem("Find ...");
    private JMenuItem itemAbout = new JMenuItem("About"); // Help Menu Items
    private JMenuItem itemRelNotes = new JMenuItem("Release Notes");
    private JMenuItem itemIHelp = new JMenuItem("Help");
    private JMenuItem itemManual = new JMenuItem("Extract Manual");
    // Other GUI Variables
    private int initialWidth = 1000; // Initially Preferred Size of the Entire Window
    private int initialHeight = 500;
    /**
     * Tick count handed to each new TimePanel; reset to 10 whenever a file is opened.
     */
    private int nTicks = 10;
    /**
     * Held as a double but only ever assigned whole numbers from integer arithmetic, such as 1.0
     * or 75.0.
     */
    private double xMag = 1.0; // Magnification of time line zoom
    /**
     * Text after Filter: in the status line; setFilterStatus sets it, mapping null to Off.
     */
    private String filterStatusString = "Off";
    private LocalDate rangeStart = LocalDate.of(1600, 1, 1); // temporary until input file provides real range
    private LocalDate rangeEnd = LocalDate.of(1900, 1, 1); // temporary until input file provides real range
    private int startYear = rangeStart.getYear();
    private int endYear = rangeEnd.getYear();
    /**
     * Recomputed by panLimits as the number of days that fit in the view at the current zoom.
     */
    private int viewRangeDays = 365; // in case range is less than time panel width
    /**
     * Whole years spanned by the range, at least 1 after setRange; the slider's top position maps
     * to this magnification.
     */
    private int maxZoom = endYear - startYear;
    private int maxMagSlider = 200; // number of positions on the zoom slider
    private JLabel xMagLabel = new JLabel("Zoom", SwingConstants.LEFT);
    /**
     * Runs from 0 to maxMagSlider and starts at 0, which the zoom listener turns into 1x.
     */
    private JSlider xMagSlider = new JSlider(0, maxMagSlider, 0);
    private JLabel panScrollLabel = new JLabel("Pan", SwingConstants.LEFT);
    /**
     * Its value counts days from rangeStart; panLimits resets its extent and maximum in days for
     * each zoom level.
     */
    private JScrollBar panScrollbar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 10, 0, 100);
    private AdjustmentListener panListener; // The open file's listeners on panScrollbar and xMagSlider
    private ChangeListener zoomListener;
    private LocalDate viewStartDate = rangeStart; // temporary until input file provides real range
    private JLabel unsavedChanges = new JLabel("");
    private final String unsavedString = "Unsaved Changes";
    private JLabel status = new JLabel("Magnification: " + xMag + "x", SwingConstants.LEFT); // Bottom status panel under
    // timePanel
    private cdGUI mainWindow;
    /**
     * Number of editors counted as open; each one shifts the next cascade position editorCascadeX
     * pixels left and editorCascadeY pixels down.
     */
    private int openEditors = 0;
    private int editorCascadeX = 20;
    private int editorCascadeY = 20;
    private TimePanel openTimePanel = null; // Current TimePanel being displayed - will only be one
    private JScrollPane timeScrollPane = null;
    /**
     * Custom viewport wrapping the time panel; setViewportTopLeft and setViewPortTop move the view
     * through it.
     */
    private FloaterViewPort timePort = null;
    private Preferences prefsWindow; // Preferences Window
    /**
     * Each ...Placed flag makes its dialog take a cascade position only on first showing, so a
     * dialog the user has moved stays put when shown again.
     */
    private boolean prefsPlaced = false;
    private ExportDialog exportImageWindow; // Image Export Window
    private boolean exportImagePlaced = false;
    private ExportHTML exportHTMLWindow; // HTML Export Window
    private boolean exportHTMLPlaced = false;
    private Find findWindow; // Find Window
    private boolean findPlaced = false;
    private RowEditor rowEditor; // Row Editor Window
    private RowData ourRowData; // Row Data
    private boolean rowEditorPlaced = false;
    private FilterEditor ourFilterEditor;
    private boolean filterPlaced = false;
    private SavedFilterData ourSavedFilterData = new SavedFilterData(); // will be read from file but doesn't
    // matter if not
    private GraphicsConfiguration mainWindowConfig; // fields for working out initial cascade positions
    private GraphicsDevice myScreen;
    private int myScreenIndex;
    private GraphicsEnvironment env;
    private GraphicsDevice[] allScreens;
    private Rectangle bounds;
    private Insets insets;
    /**
     * Same object as openTimePanel once openFile has run; the listeners and the mouse handler
     * refer to this field.
     */
    private TimePanel myTimePanel;
    private XAxisPanel ourXAxis;
    /**
     * Introduction and technical texts of the data; initialise clears both and the setters below
     * replace them.
     */
    private String introText = "";
    private String techText = "";
    private IntroEditor ourIntroEditor = null;
    private boolean introEditorPlaced = false;
    private Point introPoint; // saves position of intro editor if closed and re-opened.
    private ReportSummary listAllWin; // List All events window
    private TagList masterTagList = new TagList(); // dummy until properly loaded from file.
    /**
     * Connection whose source or destination name label is being dragged; null while no drag is in
     * progress.
     */
    private Connection selectedCn = null;
    /**
     * Pointer position, in panel coordinates, at the press that started a drag.
     */
    private int cnNameOldAbsX, cnNameOldAbsY;
    /**
     * The name label's relative offset at that press; dragging adds the pointer's clamped movement
     * to it.
     */
    private double cnNameOldRelX, cnNameOldRelY;
    /**
     * True when the pressed label is the source name, false for the destination name.
     */
    private boolean srcClicked = false;
    private boolean anyClicked = false;
    /**
     * One listener shared by every popup item built on a double-click.
     */
    private PopupListener popupMenuListener = new PopupListener();

	/*
	 * Constructor
	 */

    public cdGUI() {
        // Lets the anonymous listeners below and editorCascadePosition refer to this frame.
        mainWindow = this;
        setTitle(programName + " " + programVersion);
        // The close button does nothing by itself; the window listener below asks first and exits
        // only on Yes.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setLayout(new BorderLayout());

        // set up dialog windows (which are initially hidden)
        prefsWindow = new Preferences(this);
        prefsPlaced = false;
        prefsWindow.setResizable(true);
        prefsWindow.setVisible(false);
        exportImageWindow = new ExportDialog(this);
        exportImagePlaced = false;
        exportImageWindow.setResizable(true);
        exportImageWindow.setVisible(false);
        exportHTMLWindow = new ExportHTML(this);
        exportHTMLPlaced = false;
        exportHTMLWindow.setResizable(true);
        exportHTMLWindow.setVisible(false);
        findWindow = new Find(this);
        findPlaced = false;
        findWindow.setResizable(true);
        findWindow.setVisible(false);
        ourRowData = new RowData();
        ourRowData.insertRow(new Row(), 0); // used when creating empty data structure
        rowEditorPlaced = false;
        rowEditor = new RowEditor(this, 0, ourRowData);
        rowEditor.setResizable(true);
        rowEditor.setVisible(false);

        // Initialise Panel with empty structure
        myFilePath = "";
        openFile("", true); // create empty JSON structure
        xMag = 1;
        status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
        nTicks = 10;
        xMagSlider.setValue(0);
        setRange();
        panLimits();
        openTimePanel.revalidate();
        openTimePanel.repaint();
        setSize(initialWidth, initialHeight);
        introEditorPlaced = false;

        // Created after openFile, which does not use it; initialise does, so New and Open only
        // work once this exists.
        ourFilterEditor = new FilterEditor(this);
        ourFilterEditor.setVisible(false);
        unsavedChanges.setForeground(Color.red);
        // Closing from the title bar mirrors Program > Close: the prompt switches to the unsaved
        // wording while fileSaved is false.
        getMainWindow().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                mainWindow.toFront(); // is much better with this
                String exitDialog = exitSureDialog;
                if (!fileSaved) {
                    exitDialog = exitUnsavedDialog;
                }
                // Only Yes exits; No or dismissing the dialog leaves the program running.
                int closeSelection = JOptionPane.showConfirmDialog(getMainWindow(), exitDialog,
                        "Close Program?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (closeSelection == JOptionPane.YES_OPTION)
                {
                    System.exit(0);
                }
            }
        });

        try {
            // Goes from the code source URL to a URI and then a File, so escaped characters in the
            // location become a normal path.
            jarPath = new File(TimePanel.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (URISyntaxException e) {
            JOptionPane.showMessageDialog(this,"CDGUI Exception getting jar path\n" + e.getMessage());
        }

        setVisible(true);

        JMenuBar mainMenu = new JMenuBar();

        JMenu menuProgram = new JMenu("Program");
        menuProgram.add(itemPrefs);
        itemPrefs.addActionListener(this);
        menuProgram.add(itemClose);
        itemClose.addActionListener(this);

        JMenu menuFile = new JMenu("File");
        menuFile.add(itemNewFile);
        // The toolkit's menu shortcut mask gives Command on macOS and Control elsewhere for New,
        // Save and Find.
        itemNewFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        itemNewFile.addActionListener(this);
        menuFile.add(itemOpen);
        itemOpen.addActionListener(this);
        // Open and Save As choose their modifier from the os.name property instead, using the
        // older META_MASK and CTRL_MASK constants.
        if (System.getProperty("os.name", "").toUpperCase().startsWith("MAC"))
            itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK));
        else
            itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        menuFile.add(itemOpenCSV);
        itemOpenCSV.addActionListener(this);
        menuFile.add(itemSave);
        itemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        itemSave.addActionListener(this);
        menuFile.add(itemSaveAs);
        if (System.getProperty("os.name", "").toUpperCase().startsWith("MAC"))
            itemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK | InputEvent.SHIFT_MASK));
        else
            itemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        itemSaveAs.addActionListener(this);
        menuFile.addSeparator();
        menuFile.add(itemConvert);
        itemConvert.addActionListener(this);
        menuFile.add(itemExportImage);
        itemExportImage.addActionListener(this);
        menuFile.add(itemExportHTML);
        itemExportHTML.addActionListener(this);

        JMenu menuEdit = new JMenu("Edit");
        menuEdit.add(itemNewTimeline);
        itemNewTimeline.addActionListener(this);
        menuEdit.add(itemNewTimelineEvent);
        itemNewTimelineEvent.addActionListener(this);
        menuEdit.add(itemNewGeneralEvent);
        itemNewGeneralEvent.addActionListener(this);
        menuEdit.add(itemNewConnection);
        itemNewConnection.addActionListener(this);
        menuEdit.add(itemNewUntimed);
        itemNewUntimed.addActionListener(this);
        menuEdit.addSeparator();
        menuEdit.add(itemEditRows);
        itemEditRows.addActionListener(this);
        menuEdit.add(itemEditIntro);
        itemEditIntro.addActionListener(this);

        JMenu menuView = new JMenu("View");
        menuView.add(itemFilter);
        itemFilter.addActionListener(this);
        menuView.add(itemFind);
        itemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        itemFind.addActionListener(this);
        menuView.addSeparator();
        menuView.add(itemListAll);
        itemListAll.addActionListener(this);
        menuView.add(itemListTags);
        itemListTags.addActionListener(this);
        menuView.add(itemListMissing);
        itemListMissing.addActionListener(this);
        menuView.addSeparator();

        // Until a file is created or opened, the edit, save, export and view items stay disabled;
        // New File and Open enable their own sets.
        itemNewTimeline.setEnabled(false);
        itemNewTimelineEvent.setEnabled(false);
        itemNewGeneralEvent.setEnabled(false);
        itemNewConnection.setEnabled(false);
        itemNewUntimed.setEnabled(false);
        itemEditRows.setEnabled(false);
        itemEditIntro.setEnabled(false);
        itemSave.setEnabled(false);
        itemSaveAs.setEnabled(false);
        itemConvert.setEnabled(true); // that should be allowed event when no file is open.
        itemExportImage.setEnabled(false);
        itemExportHTML.setEnabled(false);
        itemFilter.setEnabled(false);
        itemFind.setEnabled(false);
        itemListTags.setEnabled(false);
        itemListAll.setEnabled(false);
        itemListMissing.setEnabled(false);

        JMenu menuHelp = new JMenu("Help");
        menuHelp.add(itemRelNotes);
        itemRelNotes.addActionListener(this);
        menuHelp.add(itemAbout);
        itemAbout.addActionListener(this);
        menuHelp.add(itemIHelp);
        itemIHelp.addActionListener(this);
        menuHelp.add(itemManual);
        itemManual.addActionListener(this);

        // tool tips
        itemPrefs.setToolTipText("Open the preferences window");
        itemClose.setToolTipText("Close the program");
        itemNewFile.setToolTipText("Create a new file");
        itemNewTimeline.setToolTipText("Create a new time line");
        itemNewTimelineEvent.setToolTipText("Create new event associated with a time line");
        itemNewGeneralEvent.setToolTipText("Create new general event");
        itemNewConnection.setToolTipText("Create new connection");
        itemNewUntimed.setToolTipText("Create a new untimed event independent of the timeline");
        itemEditRows.setToolTipText("Open the row editor");
        itemEditIntro.setToolTipText("Edit overall introductory text of the file");
        itemOpen.setToolTipText("Select a JSON file for processing");
        itemOpenCSV.setToolTipText("Select a legacy CSV file for reading");
        itemSave.setToolTipText("Save to the input file");
        itemSaveAs.setToolTipText("Select and save to output file");
        itemConvert.setToolTipText("Convert one or more data files from a previous version to be readable with this version of the program");
        itemExportImage.setToolTipText("Export the diagram to graphics files");
        itemExportHTML.setToolTipText("Export the graphics and descriptions as an HTML website");
        itemFilter.setToolTipText("Filter the display");
        itemListTags.setToolTipText("Show a formatted list of all the tags per item and items that use each tag.");
        itemListAll.setToolTipText("Show a formatted list of all items.");
        itemListMissing.setToolTipText("Show a formatted list of items with missing metadata");
        itemFind.setToolTipText("Find an item on the diagram");
        itemRelNotes.setToolTipText("Display the changes made in all versions of the program");
        itemAbout.setToolTipText("Display information about the program");
        itemIHelp.setToolTipText("Display help information");
        itemManual.setToolTipText("Extract the user manual PDF to your disc and opens it");

        // Menus appear on the bar in the order of these add calls.
        mainMenu.add(menuProgram);
        mainMenu.add(menuFile);
        mainMenu.add(menuEdit);
        mainMenu.add(menuView);
        mainMenu.add(menuHelp);

        setJMenuBar(mainMenu);
    }

	/*
	 * ActionPerformed for GUI
	 */

    public void actionPerformed(ActionEvent e) {

        // The whole dispatch is wrapped, so any exception or error escaping a handler is shown as
        // a stack-trace dialog.
        try {

            String actionCommand = e.getActionCommand();

            // Switches on the action command, which for these menu items is their label text;
            // renaming an item's label needs the same change to its case string.
            switch (actionCommand) {
	///////////////////////////////////////////////// MENU SELECT   Program -> Close
            case "Close": {
                // Same confirmation as the window listener set up in the constructor.
                String exitDialog = exitSureDialog;
                if (!fileSaved)
                {
                    exitDialog = exitUnsavedDialog;
                }
                int closeSelection = JOptionPane.showConfirmDialog(getMainWindow(), exitDialog,
                        "Close Program?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (closeSelection == JOptionPane.YES_OPTION)
                {
                    System.exit(0);
                }
                break;
            }

	///////////////////////////////////////////////// MENU SELECT   File -> New
            case "New File ...": {
                // Only an explicit No stops here. Yes, or closing the dialog, goes on and discards
                // the data.
                if (openTimePanel != null && !fileSaved)
                {
                    int newSureSelection = JOptionPane.showConfirmDialog(getMainWindow(), newSureDialog,
                            "New File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (newSureSelection == JOptionPane.NO_OPTION)
                    {
                        break;
                    }
                }
                // initialise closes editors and resets preferences, tags, filter and rows;
                // openFile with an empty path then builds a blank data set.
                initialise();
                myFilePath = "";

                openFile("", true); // a blank file
                // A blank file enables only the items that make sense with no events; Save stays
                // off until Save As gives the data a path.
                itemNewTimeline.setEnabled(true);
                itemNewGeneralEvent.setEnabled(true);
                itemEditRows.setEnabled(true);
                itemEditIntro.setEnabled(true);
                itemSave.setEnabled(false); // Nothing to save!
                itemSaveAs.setEnabled(true);
                itemExportImage.setEnabled(true);
                itemExportHTML.setEnabled(true);
                xMag = 1;
                status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
                nTicks = 10;
                xMagSlider.setValue(0);
                setRange();
                panLimits();
                openTimePanel.revalidate();
                openTimePanel.repaint();

                break;
            }

	///////////////////////////////////////////////// MENU SELECT   File -> Open JSON File
            case "Open File ...": {
                // Any CSV objects are dropped, since this path reads JSON only.
                ourInputFileCSV = null;
                oldInputFileCSV = null;
                if (openTimePanel != null && !fileSaved)
                {
                    int openSureSelection = JOptionPane.showConfirmDialog(getMainWindow(), openSureDialog,
                            "Open File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (openSureSelection == JOptionPane.NO_OPTION)
                    {
                        break;
                    }
                }
                // The old path and data object are kept so a failed read can put them back.
                String oldFilePath = myFilePath;
                oldInputFileJSON = ourInputFileJSON;
                String ourOpenRoot = "";
                if (myFileDir.equals("")) {
                    ourOpenRoot = System.getProperty("user.home");
                } else {
                    ourOpenRoot = myFileDir;
                }
                JFileChooser openChooser = new JFileChooser(ourOpenRoot);
                openChooser.setDialogTitle("Open an Existing File");
                int openChoice = openChooser.showOpenDialog(getMainWindow());
                // The chosen path is stored at once; on failure oldFilePath is restored below,
                // while myFileDir keeps the newly chosen folder.
                if (openChoice == JFileChooser.APPROVE_OPTION) {
                    File chosenOpenFile = openChooser.getSelectedFile();
                    myFilePath = chosenOpenFile.getAbsolutePath();
                    myFileDir = chosenOpenFile.getParent();
                } else { // Cancelled, leave old file open
                    break;
                }
                // Must run before initialise: it writes out the current data and records zoom,
                // pan, filter and title, all of which initialise and openFile reset.
                Runnable restoreOldData = keepOpenData();
                initialise();
                // On success every edit, save, export and view item becomes available.
                if (openFile(myFilePath, true)) {
                    setTitle(programName + " " + programVersion + " " + myFilePath);
                    itemNewTimeline.setEnabled(true);
                    itemNewTimelineEvent.setEnabled(true);
                    itemNewGeneralEvent.setEnabled(true);
                    itemNewConnection.setEnabled(true);
                    itemNewUntimed.setEnabled(true);
                    itemEditRows.setEnabled(true);
                    itemEditIntro.setEnabled(true);
                    itemSave.setEnabled(true);
                    itemSaveAs.setEnabled(true);
                    itemExportImage.setEnabled(true);
                    itemExportHTML.setEnabled(true);
                    itemFilter.setEnabled(true);
                    itemFind.setEnabled(true);
                    itemListTags.setEnabled(true);
                    itemListAll.setEnabled(true);
                    itemListMissing.setEnabled(true);
                } else { // Cannot read file, revert to old one without action
                    // restoreOldData reloads the scratch copy, so after it runs ourInputFileJSON
                    // is a fresh object read from that copy rather than the one put back here.
                    myFilePath = oldFilePath;
                    ourInputFileJSON = oldInputFileJSON;
                    restoreOldData.run();
                }
                // Both branches end with a rebuilt panel, so it is revalidated and repainted
                // either way.
                openTimePanel.revalidate();
                openTimePanel.repaint();

                break;
            }

	///////////////////////////////////////////////// MENU SELECT   File -> Open CSV File
            case "Open CSV File ...": {
                if (openTimePanel != null && !fileSaved)
                {
                    int openSureSelection = JOptionPane.showConfirmDialog(getMainWindow(), openSureDialog,
                            "Open File", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (openSureSelection == JOptionPane.NO_OPTION)
                    {
                        break;
                    }
                }
                String oldFilePath = myFilePath;
                oldInputFileCSV = ourInputFileCSV;
                String ourOpenRoot = "";
                if (myFileDir.equals("")) {
                    ourOpenRoot = System.getProperty("user.home");
                } else {
                    ourOpenRoot = myFileDir;
                }
                JFileChooser openChooser = new JFileChooser(ourOpenRoot);
                openChooser.setDialogTitle("Open an Existing File");
                int openChoice = openChooser.showOpenDialog(getMainWindow());
                if (openChoice == JFileChooser.APPROVE_OPTION) {
                    File chosenOpenFile = openChooser.getSelectedFile();
                    myFilePath = chosenOpenFile.getAbsolutePath();
                    myFileDir = chosenOpenFile.getParent();
                } else { // Cancelled, leave old file open
                    break;
                }
                // The JSON object is replaced only once the file is chosen, so No or Cancel keep the
                // data that is open.
                oldInputFileJSON = ourInputFileJSON;
                Runnable restoreOldData = keepOpenData();
                initialise();
                ourInputFileJSON = new InputFileJSON(this); // to transfer data from CSV to this
                // With json false, openFile reads into a new InputFileCSV but builds the panel
                // from ourInputFileJSON, the fresh object created on the line before.
                if (openFile(myFilePath, false)) {
                    setTitle(programName + " " + programVersion + " " + myFilePath);
                    itemNewTimeline.setEnabled(true);
                    itemNewTimelineEvent.setEnabled(true);
                    itemNewGeneralEvent.setEnabled(true);
                    itemNewConnection.setEnabled(true);
                    itemNewUntimed.setEnabled(true);
                    itemEditRows.setEnabled(true);
                    itemEditIntro.setEnabled(true);
                    itemSave.setEnabled(true);
                    itemSaveAs.setEnabled(true);
                    itemExportImage.setEnabled(true);
                    itemExportHTML.setEnabled(true);
                    itemFilter.setEnabled(true);
                    itemFind.setEnabled(true);
                    itemListTags.setEnabled(true);
                    itemListAll.setEnabled(true);
                    itemListMissing.setEnabled(true);
                } else { // Cannot read file, revert to old one without action
                    // As in the JSON case, the path, both data objects and the scratch copy all
                    // return on failure.
                    myFilePath = oldFilePath;
                    ourInputFileCSV = oldInputFileCSV;
                    ourInputFileJSON = oldInputFileJSON;
                    restoreOldData.run();
                }
                openTimePanel.revalidate();
                openTimePanel.repaint();

                break;
            }
			///////////////////////////////////////////////// MENU SELECT   Edit -> Add Timeline
            case "New Timeline ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot create new time line if no file is open");
                    break;
                }
                // A new timeline takes the palette's first colour name, with the optional fields
                // left null for the editor to fill.
                Event newTimeline = new Event(CommonData.EventType.TIMELINE, "New Timeline",
                        prefsWindow.getPalette().getColorName(0), 0, null, null, null, null, null, null, null);
                // The last argument is true here and false in showEventEditor, which opens
                // existing events, so it separates new items from existing ones.
                EventEditor newTimelineEditor = new EventEditor(mainWindow, newTimeline, openTimePanel,
                        ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), true);
                // Cascade position from the right edge of the current screen; openEditors is then
                // raised so the next editor lands further left and down.
                Point tlPoint = editorCascadePosition(newTimelineEditor.getWidth(), false);
                newTimelineEditor.setLocation(tlPoint);
                openEditors++;
                newTimelineEditor.setResizable(true);
                newTimelineEditor.setVisible(true);
                // Once a timeline exists, timeline events, connections, exports and views become
                // available.
                itemNewTimelineEvent.setEnabled(true);
                itemNewGeneralEvent.setEnabled(true);
                itemNewConnection.setEnabled(true);
                itemNewUntimed.setEnabled(true);
                itemSaveAs.setEnabled(true);
                itemExportImage.setEnabled(true);
                itemFilter.setEnabled(true);
                itemFind.setEnabled(true);
                itemListTags.setEnabled(true);
                itemListAll.setEnabled(true);
                itemListMissing.setEnabled(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Add Timeline Event
            case "New Timeline Event ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot create new event if no file is open");
                    break;
                }
                // A timeline event needs at least one existing timeline to belong to.
                if (ourInputFileJSON.getEventData().getNumberOfTimelines() == 0) {
                    JOptionPane.showMessageDialog(this, "Cannot create new timeline event if no timeline exists.");
                    break;
                }
                Event newEvent = new Event(CommonData.EventType.TIMELINE_EVENT, "New Event",
                        prefsWindow.getPalette().getColorName(0), 0, null, null, null, null, null, null, null);
                EventEditor newEventEditor = new EventEditor(this, newEvent, openTimePanel,
                        ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), true);
                Point tlevPoint = editorCascadePosition(newEventEditor.getWidth(), false);
                newEventEditor.setLocation(tlevPoint);
                openEditors++;
                newEventEditor.setResizable(true);
                newEventEditor.setVisible(true);
                itemNewTimelineEvent.setEnabled(true);
                itemNewGeneralEvent.setEnabled(true);
                itemNewConnection.setEnabled(true);
                itemNewUntimed.setEnabled(true);
                itemFilter.setEnabled(true);
                itemFind.setEnabled(true);
                itemListTags.setEnabled(true);
                itemListAll.setEnabled(true);
                itemListMissing.setEnabled(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Add General Event
            case "New General Event ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot create new event if no file is open");
                    break;
                }
                // Reuses the newEvent and newEventEditor variables declared in the timeline-event
                // case, since all cases share the switch block's scope.
                newEvent = new Event(CommonData.EventType.GENERAL_EVENT, "New Event",
                        prefsWindow.getPalette().getColorName(0), 0, null, null, null, null, null, null, null);
                newEventEditor = new EventEditor(this, newEvent, openTimePanel, ourInputFileJSON.getEventData(),
                        ourInputFileJSON.getConnections(), true);
                Point evPoint = editorCascadePosition(newEventEditor.getWidth(), false);
                newEventEditor.setLocation(evPoint);
                openEditors++;
                newEventEditor.setResizable(true);
                newEventEditor.setVisible(true);
                itemNewTimeline.setEnabled(true);
                itemNewTimelineEvent.setEnabled(true);
                itemNewConnection.setEnabled(true);
                itemNewUntimed.setEnabled(true);
                itemSaveAs.setEnabled(true);
                itemExportImage.setEnabled(true);
                itemFilter.setEnabled(true);
                itemFind.setEnabled(true);
                itemListTags.setEnabled(true);
                itemListAll.setEnabled(true);
                itemListMissing.setEnabled(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Add Connection
            case "New Connection ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot create new connection if no file is open");
                    break;
                }
                // Timelines and plain events are counted together; two are needed because the new
                // connection starts at the first entry and ends at the second in the event list.
                if (ourInputFileJSON.getEventData().getNumberOfTimelines() +
                        ourInputFileJSON.getEventData().getNumberOfEventsOnly() < 2) {
                    JOptionPane.showMessageDialog(this, "At least two timelines and/or events are needed for a connection.");
                    break;
                }
                // Defaults: a direct, plain line, Bezier control values taken from preferences and
                // both name labels offset by 20 and 20.
                Connection newConnection = new Connection("", "", prefsWindow.getPalette().getColorName(0),
                        ourInputFileJSON.getEventData().getEventByIndex(0), null, null,
                        ourInputFileJSON.getEventData().getEventByIndex(1), null, null,
                        Connection.LineType.DIRECT, Connection.DashType.PLAIN, false, false, false, prefsWindow.getBezierCtrlX(),
                        prefsWindow.getBezierCtrlY(), false, new Point2D.Double(20, 20), false, new Point2D.Double(20, 20));
                ConnectionEditor newConnectionEditor = new ConnectionEditor(this, newConnection,
                        ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), true);
                Point cnPoint = editorCascadePosition(newConnectionEditor.getWidth(), false);
                newConnectionEditor.setLocation(cnPoint);
                openEditors++;
                newConnectionEditor.setResizable(true);
                newConnectionEditor.setVisible(true);

                itemFilter.setEnabled(true);
                itemFind.setEnabled(true);
                itemListTags.setEnabled(true);
                itemListAll.setEnabled(true);
                itemListMissing.setEnabled(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Add Untimed
            case "New Untimed Event ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot create new untimed event if no file is open");
                    break;
                }
                newEvent = new Event(CommonData.EventType.UNTIMED, "New Untimed",
                        prefsWindow.getPalette().getColorName(0), 0, null, null, null, null, null, null, null);
                newEventEditor = new EventEditor(this, newEvent, openTimePanel, ourInputFileJSON.getEventData(),
                        ourInputFileJSON.getConnections(), true);
                // evPoint is the variable declared in the general-event case, reused through the
                // shared switch scope.
                evPoint = editorCascadePosition(newEventEditor.getWidth(), false);
                newEventEditor.setLocation(evPoint);
                openEditors++;
                newEventEditor.setResizable(true);
                newEventEditor.setVisible(true);
                itemNewTimeline.setEnabled(true);
                itemNewTimelineEvent.setEnabled(true);
                itemNewConnection.setEnabled(true);
                itemNewUntimed.setEnabled(true);
                itemSaveAs.setEnabled(true);
                itemExportImage.setEnabled(true);
                itemFilter.setEnabled(true);
                itemFind.setEnabled(true);
                itemListTags.setEnabled(true);
                itemListAll.setEnabled(true);
                itemListMissing.setEnabled(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Row Editor
            case "Edit Rows ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot edit rows if no file is open");
                    break;
                }
                // Unlike the once-placed dialogs, the row editor moves to a fresh cascade position
                // each time this item is chosen.
                Point rowPoint = editorCascadePosition(rowEditor.getWidth(), false);
                if (!rowEditorPlaced) {
                    rowEditorPlaced = true;
                }
                rowEditor.setLocation(rowPoint);
                rowEditor.setVisible(true);

                break;

			///////////////////////////////////////////////// MENU SELECT   Edit -> Introductory Text
            case "Edit Introduction ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "Cannot edit introduction if no file is open");
                    break;
                }
                // showIntroEditor reuses an editor that is already open and its remembered
                // position.
                showIntroEditor();

                break;

			///////////////////////////////////////////////// MENU SELECT   Program -> Preferences
            case "Preferences": {
                if (!prefsPlaced) {
                    Point prefsPoint = editorCascadePosition(prefsWindow.getWidth(), false);
                    prefsWindow.setLocation(prefsPoint);
                    prefsPlaced = true;
                }
                prefsWindow.setVisible(true);
                break;
            }


			///////////////////////////////////////////////// MENU SELECT   File -> Export HTML
            case "Export HTML ...": {
                if (!exportHTMLPlaced) {
                    Point exportPoint = editorCascadePosition(exportHTMLWindow.getWidth(), false);
                    exportHTMLWindow.setLocation(exportPoint);
                    exportHTMLPlaced = true;
                }
                exportHTMLWindow.setVisible(true);

                break;
            }


			///////////////////////////////////////////////// MENU SELECT   File -> Export Image
            case "Export Image ...": {
                // The dialog is given the current panel on every showing, since each New or Open
                // replaces the panel object.
                exportImageWindow.setTimePanel(openTimePanel);
                if (!exportImagePlaced) {
                    Point exportPoint = editorCascadePosition(exportImageWindow.getWidth(), false);
                    exportImageWindow.setLocation(exportPoint);
                    exportImagePlaced = true;
                }
                exportImageWindow.setVisible(true);
                break;
            }


			///////////////////////////////////////////////// MENU SELECT   View -> Find
            case "Find ...": {
                if (!findPlaced) {
                    Point findPoint = editorCascadePosition(findWindow.getWidth(), false);
                    findWindow.setLocation(findPoint);
                    findPlaced = true;
                }
                findWindow.setVisible(true);
                break;
            }


			///////////////////////////////////////////////// MENU SELECT   Help -> Release Notes
            case "Release Notes": {
                // A new frame is built on each choice; hiding on close keeps it until closeWindows
                // disposes ownerless windows on the next New or Open.
                JFrame relNotesFrame = new JFrame();
                relNotesFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                relNotesFrame.setLocation(50, 50);
                JEditorPane relNotesPane = new JEditorPane();
                relNotesPane.setEditable(false);
                relNotesPane.setContentType("text/html");
                // Looked up through the class loader, so the name is relative to the classpath
                // root.
                URL relNotesURL = getClass().getClassLoader().getResource("relnotes.html");
                if (relNotesURL != null) {
                    try {
                        relNotesPane.setPage(relNotesURL);
                    } catch (IOException rne) {
                        rne.printStackTrace();
                    }
                } else {
                    JOptionPane.showMessageDialog(getMainWindow(), "Release Notes file not found");
                }
                JScrollPane relNotesScrollPane = new JScrollPane(relNotesPane);
                relNotesScrollPane.setPreferredSize(new Dimension(700, 600));

                // Replaces the fixed position set above, placing the frame 100 pixels right of and
                // below the main window.
                relNotesFrame.setLocation(getMainWindow().getX() + 100, getMainWindow().getY() + 100);
                relNotesFrame.add(relNotesScrollPane);
                relNotesFrame.setSize(700, 600);
                relNotesFrame.setVisible(true);

                break;
            }

			///////////////////////////////////////////////// MENU SELECT   Help -> Help
            case "Help": {
                JFrame helpFrame = new JFrame();
                helpFrame.setLocation(250, 350);
                helpFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                JEditorPane helpPane = new JEditorPane();
                helpPane.setEditable(false);
                helpPane.setContentType("text/html");
                URL helpURL = getClass().getClassLoader().getResource("help.html");
                if (helpURL != null) {
                    try {
                        helpPane.setPage(helpURL);
                    } catch (IOException rne) {
                        rne.printStackTrace();
                    }
                } else {
                    JOptionPane.showMessageDialog(getMainWindow(), "Help file not found");
                }
                JScrollPane helpScrollPane = new JScrollPane(helpPane);
                helpScrollPane.setPreferredSize(new Dimension(600, 400));
                helpFrame.add(helpScrollPane);
                helpFrame.setSize(550, 350);
                // Offset 60 pixels from the main window, replacing the fixed position set above.
                helpFrame.setLocation(getMainWindow().getX() + 60, getMainWindow().getY() + 60);
                helpFrame.setVisible(true);

                break;
            }

			///////////////////////////////////////////////// MENU SELECT   Help -> Extract Manual
            case "Extract Manual":
                File manualFile = null;
                Boolean manualOK = false;
// Get the location of the JAR for writing manual.pdf
                java.nio.file.Path jarPath = Paths.get(cdGUI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                String jarPathString = jarPath.toString();
                // Run from a jar, the PDF goes beside the jar; otherwise the code source is a
                // folder and the PDF goes inside it.
                if (jarPathString.endsWith(".jar")) {
                    jarPathString = jarPath.getParent().toString();
                }
                // Now write the PDF
                jarPathString = jarPathString + File.separator + "cdExpManual" + programVersion + ".pdf";
                jarPath = Paths.get(jarPathString);
                // Class.getResourceAsStream resolves a name without a leading slash against this
                // class's package, unlike the class-loader lookups used for the HTML pages.
                InputStream manualStream = getClass().getResourceAsStream("manual.pdf");
                if (manualStream != null) {
                    // try-with-resources on the existing stream closes it whether the copy
                    // succeeds or fails.
                    try (manualStream) {
                        // REPLACE_EXISTING overwrites a manual left by an earlier extraction of
                        // the same version.
                        Files.copy(manualStream, jarPath,
                                StandardCopyOption.REPLACE_EXISTING);
                        JOptionPane.showMessageDialog(getMainWindow(), "Manual copied to " + jarPath.toString() + "\nWill now open PDF");
                        manualFile = jarPath.toFile(); // Try to open this...
                        manualOK = true;
                    } catch (IOException exc1) {
// try in the user folder as a backup
                        JOptionPane.showMessageDialog(getMainWindow(), "Manual file could not be written to location of jar file");
                        // A fresh stream, as the first copy may have read part of the other
                        try (InputStream userStream = getClass().getResourceAsStream("manual.pdf")) {
                            // The fallback is the user's home folder with the same file name.
                            java.nio.file.Path userPath = Paths.get(System.getProperty("user.home") + File.separator + "cdExpManual" + programVersion + ".pdf");
                            Files.copy(userStream, userPath,
                                    StandardCopyOption.REPLACE_EXISTING);
                            JOptionPane.showMessageDialog(getMainWindow(), "Manual copied to " + userPath.toString() + "\nWill now open PDF");
                            manualFile = userPath.toFile();
                            manualOK = true;
                        } catch (IOException exc2) {
                            JOptionPane.showMessageDialog(getMainWindow(), "Manual file could not be written to user folder - see Help");
                        }
                    }
                } else {
                    JOptionPane.showMessageDialog(getMainWindow(), "Manual file not found in jar file");
                }

// Open the PDF Manual (if OK)
                if (manualOK && Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().open(manualFile);
                    } catch (IOException | IllegalArgumentException exd) {
                        JOptionPane.showMessageDialog(getMainWindow(), "Cannot open user manual PDF file in desktop");
                    }
                }

                break;


			///////////////////////////////////////////////// MENU SELECT   Help -> About
            case "About": {
                JFrame aboutFrame = new JFrame();
                aboutFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                aboutFrame.setLocation(50, 50);
                JEditorPane aboutPane = new JEditorPane();
                aboutPane.setEditable(false);
                aboutPane.setContentType("text/html");
                // Activated links open in the system browser; hover events are ignored and any
                // failure is only printed.
                aboutPane.addHyperlinkListener(new HyperlinkListener() {
                    public void hyperlinkUpdate(HyperlinkEvent hle) {
                        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                            Desktop desktop = Desktop.getDesktop();
                            try {
                                desktop.browse(hle.getURL().toURI());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                URL aboutURL = getClass().getClassLoader().getResource("about.html");
                if (aboutURL != null) {
                    try {
                        aboutPane.setPage(aboutURL);
                    } catch (IOException rne) {
                        rne.printStackTrace();
                    }
                } else {
                    JOptionPane.showMessageDialog(getMainWindow(), "About file not found");
                }
                // Shown in the scroll pane's titled border, together with the running Java version
                // from the java.version property.
                String versionText = "Program Version: " + programVersion + " " + "Java Version: "
                        + System.getProperty("java.version");
                JScrollPane aboutScrollPane = new JScrollPane(aboutPane);
                aboutScrollPane.setPreferredSize(new Dimension(600, 400));
                TitledBorder versionBorder = new TitledBorder(new LineBorder(Color.lightGray, 3),
                        versionText, TitledBorder.LEFT, TitledBorder.TOP);
                aboutScrollPane.setBorder(versionBorder); // Show version/Java version as bordered text label
                aboutFrame.add(aboutScrollPane);

                aboutFrame.setSize(600, 400);
                aboutFrame.setLocation(getMainWindow().getX() + 80, getMainWindow().getY() + 80);
                aboutFrame.setVisible(true);

                break;
            }

			///////////////////////////////////////////////// MENU SELECT   View -> Summary
            case "Summary Report":
                // A new report window is made on each choice; the summary one is kept so
                // getSummaryWindow returns the latest.
                listAllWin = new ReportSummary(this);
                listAllWin.setVisible(true);
                break;

			///////////////////////////////////////////////// MENU SELECT   View -> Cross-reference
            case "Cross-Reference Report":
                ReportXref listTagsWin = new ReportXref(this);
                listTagsWin.setVisible(true);
                break;


			///////////////////////////////////////////////// MENU SELECT   View -> Missing Metadata
            case "Missing MetaData Report":
                ReportMissing missingWin = new ReportMissing(this);
                missingWin.setVisible(true);
                break;


			///////////////////////////////////////////////// MENU SELECT   File -> Convert Files

            case "Convert ...":
                String ourConvertRoot = "";
                if (convertFilesDir.equals("")) {
                    ourConvertRoot = System.getProperty("user.home");
                } else {
                    ourConvertRoot = convertFilesDir;
                }
                JFileChooser convertChooser = new JFileChooser(ourConvertRoot);
                convertChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // Multi-selection lets one batch convert several files.
                convertChooser.setMultiSelectionEnabled(true);
                convertChooser.setDialogTitle("Select Files to Convert");
                int convertChoice = convertChooser.showOpenDialog(getMainWindow());
                if (convertChoice == JFileChooser.APPROVE_OPTION) {
                    File[] chosenConvertFileList = convertChooser.getSelectedFiles();
                    // The folder is remembered for the next batch and also handed to the new
                    // converter.
                    convertFilesDir = convertChooser.getCurrentDirectory().getAbsolutePath();
                    // Approving with nothing selected is reported rather than making a converter.
                    if (chosenConvertFileList.length == 0) {
                        JOptionPane.showMessageDialog(this, "No files were selected for conversion");
                        break;
                    }
                    // Now create a FileConverter
                    if (ourConverter != null) {
                        ourConverter.getLogScrollPane().dispose(); // always new for each batch
                    }
                    try {
                        // A new converter for each batch, bound to the batch folder; if it cannot
                        // be made, nothing is converted.
                        ourConverter = new FileConverter(this, convertFilesDir);
                    } catch (FileConverterException c) {
                        JOptionPane.showMessageDialog(this, "Could not create file converter " + c);
                        break;
                    }
                    // Process the files - if any fail, give up.
                    for (int i = 0; i < chosenConvertFileList.length; i++) {
                        boolean result = ourConverter.convertAFile(chosenConvertFileList[i]);
                        if (!result) {
                            JOptionPane.showMessageDialog(this, "File converter failed on file " + i +
                                    " " + chosenConvertFileList[i]);
                            break;
                        }
                    }
                    // The log is ended whether every file converted or the loop stopped early.
                    ourConverter.getLogScrollPane().endLog();
                } else {
                    break; // No files selected for conversion
                }
                break;

			///////////////////////////////////////////////// MENU SELECT   File -> Save
            case "Save": {
                // A blank path means the data has never had a file; New leaves it blank and only
                // Save As sets one.
                if (myFilePath != "") {
                    if (ourInputFileJSON == null) {
                        JOptionPane.showMessageDialog(this, "There is nothing to save!");
                        break;
                    }
                    // Opening and writing each report their own result; only when both succeed is
                    // the data marked saved and the title refreshed.
                    OutputFile outFile = new OutputFile();
                    File mySaveFile = new File(myFilePath);
                    Boolean saveResult1 = outFile.OpenFileForWrite(mySaveFile, this);
                    Boolean saveResult2 = outFile.writeJSONdata(ourInputFileJSON.getEventData(),
                            ourInputFileJSON.getConnections(), this);
                    if (saveResult1 && saveResult2) {
                        fileSaved = true;
                        unsavedChanges.setText("");
                        setTitle(programName + " " + programVersion + " " + myFilePath);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "CDGUI No file chosen - Use Save As");
                }
                break;
            }

			///////////////////////////////////////////////// MENU SELECT   File -> Save As
            case "Save As ...":
                if (ourInputFileJSON == null) {
                    JOptionPane.showMessageDialog(this, "There is nothing to save!");
                    break;
                }
                // Not all errors are trapped - wrap in catch
                try {
                // The chooser starts at the open file's path when there is one, else in the user's
                // home folder.
                String outfolderPath = System.getProperty("user.home");
                if (!myFilePath.equals("")) {
                    outfolderPath = myFilePath;
                }
                JFileChooser outFileChooser = new JFileChooser(outfolderPath);
                outFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
                outFileChooser.setDialogTitle("Save to File");
                outFileChooser.setApproveButtonText("Save");
                // The suggested name is newfile.json; a typed name without the extension gets
                // .json appended below, so report.txt becomes report.txt.json.
                outFileChooser.setSelectedFile(new File("newfile.json"));
                outFileChooser.setFileFilter(new FileNameExtensionFilter("json file", "json"));
                int outfolderChoice = outFileChooser.showSaveDialog(this);
                String filename = null;
                if (outfolderChoice == JFileChooser.APPROVE_OPTION) {
                    filename = outFileChooser.getSelectedFile().toString();
                    if (!filename.endsWith(".json")) {
                        filename = filename + ".json";
                    }
                    File saveFile = new File(filename);
                    // Holds the full file path, which becomes myFilePath on success.
                    outfolderPath = saveFile.getAbsolutePath();
                    OutputFile fileToSave = new OutputFile();
                    // Check for existance of file
                    if (saveFile.exists()) {
                        int newOverwriteSelection = JOptionPane.showConfirmDialog(getMainWindow(), newOverwriteDialog,
                                "That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if (newOverwriteSelection == JOptionPane.NO_OPTION)
                        {
                            break;
                        }
                    }
                    // Creating, opening and writing must all succeed before the path switches to
                    // the new file and Save is enabled.
                    Boolean saveAsResult1 = OutputFile.CreateOutFile(saveFile, this);
                    Boolean saveAsResult2 = fileToSave.OpenFileForWrite(saveFile, this);
                    Boolean saveAsResult3 = fileToSave.writeJSONdata(ourInputFileJSON.getEventData(),
                            ourInputFileJSON.getConnections(), this);
                    if (saveAsResult1 && saveAsResult2 && saveAsResult3) {
                        fileSaved = true;
                        unsavedChanges.setText("");
                        myFilePath = outfolderPath;
                        setTitle(programName + " " + programVersion + " " + myFilePath);
                        itemSave.setEnabled(true);
                    }
                }
                } catch (Throwable unforeseen) {
                    JOptionPane.showMessageDialog(this, "Unhandled Error in file save!\n" + displayError(unforeseen));
                    fileSaved = false;
                    unsavedChanges.setText(unsavedString);
                }
                break;


			///////////////////////////////////////////////// MENU SELECT   View -> Filter
            case "Filter ...":
                if (!filterPlaced) {
                    Point filterPoint = editorCascadePosition(ourFilterEditor.getWidth(), false);
                    ourFilterEditor.setLocation(filterPoint);
                    filterPlaced = true;
                }
                ourFilterEditor.setVisible(true);
                break;
	///////////////////////////////////////////////// UNKNOWN MENU ITEM
            default:
                // Reached only when a listener registers an item whose label has no case here.
                JOptionPane.showMessageDialog(getMainWindow(), "cdGUI: Menu Item Listener called with invalid menu.");
                break;
            }
        } catch (Throwable unforeseen) {
            JOptionPane.showMessageDialog(getMainWindow(), "Unhandled Error!\n" + displayError(unforeseen));
        }


    }

    /**
     * Writes the open data, with all that its file holds, to a scratch file before initialise
     * resets it. The returned action, run when another file cannot be read, resets the window
     * again, opens the scratch file and puts back what a data file does not hold: the icons
     * (a file finds them beside itself), the filter in use, zoom, pan, title and unsaved mark.
     */
    private Runnable keepOpenData() throws IOException {
        // The scratch copy is also set to be deleted at exit, in case the restore action never
        // runs.
        File keptFile = File.createTempFile("cdgui", ".json");
        keptFile.deleteOnExit();
        OutputFile keptOut = new OutputFile();
        keptOut.OpenFileForWrite(keptFile, this);
        keptOut.writeJSONdata(ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), this);
        // The old events object is held only for its icons, which are copied back by list position
        // after the reload.
        EventData oldEvents = ourInputFileJSON.getEventData();
        // The filter is kept only while the filter editor's on box is ticked; otherwise null is
        // reapplied.
        Filter oldFilter = ourFilterEditor.onBox.isSelected() ? ourFilterEditor.getActiveFilter() : null;
        int oldZoom = xMagSlider.getValue();
        int oldPan = panScrollbar.getValue();
        String oldTitle = getTitle();
        Boolean oldSaved = fileSaved;
        // The returned action captures these locals, so it can restore state after initialise has
        // cleared the fields.
        return () -> {
            initialise();
            // The reload builds a fresh data object and panel; the scratch file is deleted
            // straight afterwards.
            openFile(keptFile.getPath(), true);
            keptFile.delete();
            for (int i = 0; i < oldEvents.getTotalNumberOfEvents(); i++) {
                ourInputFileJSON.getEventData().getEventByIndex(i).setIcon(oldEvents.getEventByIndex(i).getIcon());
                ourInputFileJSON.getEventData().getEventByIndex(i).setEndIcon(oldEvents.getEventByIndex(i).getEndIcon());
            }
            // Applied after the reload so it acts on the new panel; the slider and scrollbar
            // changes then fire the new listeners, which recompute magnification and view start.
            ourFilterEditor.applyGivenFilter(oldFilter);
            xMagSlider.setValue(oldZoom);
            panScrollbar.setValue(oldPan);
            setTitle(oldTitle);
            // Restores the earlier unsaved mark, which initialise had set back to saved.
            setFileSaved(oldSaved);
        };
    }

    private void initialise() {
        // Runs first, while ourInputFileJSON still holds the outgoing data whose editors it walks.
        closeWindows();
        getContentPane().removeAll();
        fileSaved = true;
        unsavedChanges.setText("");
        introText = "";
        techText = "";
        setTitle(programName + " " + programVersion + " (no file open)");
        // Preferences return to defaults, then the palette is rebuilt with its colour count and
        // refilled with default colours, in that order.
        prefsWindow.resetToDefaults();
        prefsWindow.createEmptyPalette(); // set number of colours
        prefsWindow.resetPalette(); // but start with default colours
        masterTagList = new TagList();
        ourFilterEditor.fileNewOpen();
        findWindow.clearLists();
        // A fresh row list and a row editor bound to it replace the old pair; the old editor is
        // disposed first.
        ourRowData = new RowData();
        rowEditor.dispose();
        rowEditor = new RowEditor(this, 0, ourRowData);
        rowEditor.setResizable(true);
        rowEditor.setVisible(false);
        // HTML export returns to the user's home folder without subfolders.
        this.getHTMLDialog().setHTMLPrimaryPath(System.getProperty("user.home"));
        this.getHTMLDialog().setHTMLSubdirs(false);
    }

    /**
     * Replaces the data object and rebuilds the whole content pane around a new TimePanel. An
     * empty path creates a blank structure without reading anything. A failed read returns false
     * before the display is touched.
     */
    private boolean openFile(String filePath, Boolean json) {
        // With json false, only ourInputFileCSV is read; ourInputFileJSON must already exist,
        // because the panel below is built from it.
        if (json) { // JSON
            ourInputFileJSON = new InputFileJSON(this);
            // An empty path skips reading and leaves the new object blank.
            if (filePath != "") {
                if (!ourInputFileJSON.readDataFile(filePath)) {
                    JOptionPane.showMessageDialog(this, "Could not read JSON file.");
                    return false;
                }
            }
        } else {
            ourInputFileCSV = new InputFileCSV(this);
            if (filePath != "") {
                if (!ourInputFileCSV.readDataFile(filePath)) {
                    JOptionPane.showMessageDialog(this, "Could not read CSV file.");
                    return false;
                }
            }
        }
        // Zoom and ticks are reset before setRange, which also limits xMag to the new range's year
        // span.
        xMag = 1;
        status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
        nTicks = 10;
        xMagSlider.setValue(0);
        setRange();
        panLimits();
        // Everything in the frame is replaced, including the axis and slider box, which are
        // rebuilt below.
        getContentPane().removeAll();
        myTimePanel = new TimePanel(this, ourInputFileJSON.getConnections(), nTicks);
        openTimePanel = myTimePanel;
        timeScrollPane = new JScrollPane();
        // No horizontal bar: sideways movement goes through panScrollbar in days, while vertical
        // scrolling stays with the scroll pane.
        timeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        timeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // this is the confusing bit about scrollbars and view ports and TimePanel -------------------
        timePort = new FloaterViewPort(this, myTimePanel);
        myTimePanel.setOpaque(false);
        timeScrollPane.setViewport(timePort);
        timeScrollPane.setViewportView(myTimePanel);
        // Page up and down move half the frame height as measured when the file opens.
        timeScrollPane.getVerticalScrollBar().setBlockIncrement(this.getHeight() / 2); // page up/down to change half screen
        timePort.setVisible(true);

        // Changes due to window resize get propagated to timePanel
        timeScrollPane.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent componentEvent) {
                openTimePanel.setFound(null, false); // remove black arrow marker if present
	            mainWindow.setPreferredSize(new Dimension(mainWindow.getWidth(), mainWindow.getHeight()));
	            myTimePanel.setWidth(componentEvent.getComponent().getWidth());
                }
            });

        JScrollBar timeVerticalScrollbar = timeScrollPane.getVerticalScrollBar();

        // if vertical scrollbar is moved then:
        // - a black marker may no longer be correct
        timeVerticalScrollbar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
                openTimePanel.setFound(null, false); // remove black arrow marker if present
                int panPosition = panScrollbar.getValue();
                viewStartDate = rangeStart.plusDays(panPosition);
                myTimePanel.revalidate();
                myTimePanel.repaint();
            }
        });

        // scroll bar listener; the scrollbar and the slider stay, so this file's listeners
        // replace the last file's
        panScrollbar.removeAdjustmentListener(panListener);
        // One scrollbar unit is one day from rangeStart: a value of 365 starts the view 365 days
        // after rangeStart.
        panListener = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
                openTimePanel.setFound(null, false); // remove black arrow marker if present
                int panPosition = panScrollbar.getValue();
                viewStartDate = rangeStart.plusDays(panPosition);
                myTimePanel.revalidate();
                myTimePanel.repaint();
            }
        };
        panScrollbar.addAdjustmentListener(panListener);

        xMagSlider.removeChangeListener(zoomListener);
        zoomListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                openTimePanel.setFound(null, false); // remove black arrow marker if present

                // Integer arithmetic: with maxZoom 300 and the slider at 50, 50*300/200 gives 75x;
                // positions 0 and 1 give 0 and 1, both shown as 1x through the max.
                xMag = Math.max((xMagSlider.getValue() * maxZoom) / maxMagSlider, 1);
                status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
                // panLimits must follow so the scrollbar's visible span and maximum match the new
                // magnification.
                panLimits();
                myTimePanel.repaint();
                panScrollbar.repaint();
            }
        };
        xMagSlider.addChangeListener(zoomListener);
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        JPanel panScrollLabelPanel = new JPanel(flowLayout);
        panScrollLabelPanel.add(panScrollLabel);
        JPanel xMagLabelPanel = new JPanel(flowLayout);
        xMagLabelPanel.add(xMagLabel);
        Box sliderBox = Box.createVerticalBox();
        sliderBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        sliderBox.add(panScrollLabelPanel);
        panScrollLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panScrollbar.setBackground(Color.WHITE);
        sliderBox.add(panScrollbar);
        sliderBox.add(xMagLabelPanel);
        sliderBox.add(xMagSlider);
        // Listeners for timePanel
        MouseHandler ourMouseHandler = new MouseHandler();
        myTimePanel.addMouseListener(ourMouseHandler);
        myTimePanel.addMouseMotionListener(ourMouseHandler);

        // Add Status and unsaved changes
        Box statusBox = Box.createHorizontalBox();
        statusBox.add(status);
        statusBox.add(Box.createHorizontalGlue());
        statusBox.add(unsavedChanges);
        statusBox.add(Box.createHorizontalGlue());
        sliderBox.add(statusBox);

        // The axis panel is built for this panel and sits above the sliders in the south region.
        ourXAxis = new XAxisPanel(this, myTimePanel);

        Box bottomBox = Box.createVerticalBox();
        bottomBox.add(ourXAxis);
        bottomBox.add(sliderBox);

        add(timeScrollPane, BorderLayout.CENTER);
        add(bottomBox, BorderLayout.SOUTH);
        // Sizes the frame to the preferred sizes of the new content.
        pack();
        return true;
    }

    /**
     * Gives a screen position for a dialog of width edWidth on the main window's screen. With left
     * true it is that screen's top-left inside its insets; otherwise the top-right corner less
     * edWidth, moved openEditors times 20 pixels left and down. Example: a screen at x 0 and 1920
     * wide, right inset 0, top inset 25, width 400 and two editors open gives (1480, 65).
     */
    public Point editorCascadePosition(int edWidth, boolean left) {
        mainWindowConfig = mainWindow.getGraphicsConfiguration();
        bounds = mainWindowConfig.getBounds();
        insets = Toolkit.getDefaultToolkit().getScreenInsets(mainWindowConfig);
        int xPos, yPos;
        myScreen = mainWindowConfig.getDevice();
        env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        allScreens = env.getScreenDevices();
        myScreenIndex = -1;
        // Finds the main window's device among all screens, to read that device's default bounds.
        for (int j = 0; j < allScreens.length; j++) {
            if (allScreens[j].equals(myScreen)) { myScreenIndex = j;
                break; }
        }
        if ( left ) { // top left of current screen
            xPos = allScreens[myScreenIndex].getDefaultConfiguration().getBounds().x + insets.right;
            yPos = allScreens[myScreenIndex].getDefaultConfiguration().getBounds().y + insets.top;
             } else { // far right of current screen almost to top
            xPos = allScreens[myScreenIndex].getDefaultConfiguration().getBounds().x + bounds.width
                    - insets.right - edWidth;
            yPos = allScreens[myScreenIndex].getDefaultConfiguration().getBounds().y + insets.top;
            // offset by the number of editors currently open
            xPos = xPos - (openEditors * editorCascadeX);
            yPos = yPos + (openEditors * editorCascadeY);
        }
    return new Point(xPos, yPos);
    }

    /**
     * Sets rangeStart and rangeEnd from the data's earliest and latest dates, widens them by the
     * pixel widths of the first and last items, snaps them to whole years and rescales the zoom
     * slider for the years covered.
     */
    public void setRange() {

        DateAndWidth earlyData = ourInputFileJSON.getEventData().getEarliestStartDate();
        int earlyWidth = earlyData.getWidth();
        rangeStart = earlyData.getDate();

        // Connections can only widen the range, and only when they report a date.
        if (ourInputFileJSON.getConnections().getNumberOfConnections() != 0) {
            if ( ourInputFileJSON.getConnections().getEarliestStartDate() != null) {
                if (ourInputFileJSON.getConnections().getEarliestStartDate().isBefore(rangeStart)) {
                    rangeStart = ourInputFileJSON.getConnections().getEarliestStartDate();
                }
            }
        }

        DateAndWidth lateData = ourInputFileJSON.getEventData().getLatestEndDateWidth();
        rangeEnd = lateData.getDate();
        int lateWidth = lateData.getWidth();

        if (ourInputFileJSON.getConnections().getNumberOfConnections() != 0) {
            if ( ourInputFileJSON.getConnections().getLatestEndDate() != null) {
                if (ourInputFileJSON.getConnections().getLatestEndDate().isAfter(rangeEnd)) {
                    rangeEnd = ourInputFileJSON.getConnections().getLatestEndDate();
                }
            }
        }

        // Drawable width is the frame width less the left and right preference margins.
        int width = getWidth() - prefsWindow.getMarginLeft() - prefsWindow.getMarginRight();
        // Example: 900 pixels over 36,500 days gives about 0.025 pixels a day; the cap at 1.0
        // stops short ranges from using more than one pixel per day in this padding.
        double pxPerDay = (double) width / ChronoUnit.DAYS.between(rangeStart, rangeEnd) ;
        pxPerDay = Math.min(pxPerDay, 1.0); // pixels represent at most 1 day - big timescale

// extra space before range start for width of first event and after range end for width of last event
        rangeStart = rangeStart.minusDays(Math.round(earlyWidth / pxPerDay));
        rangeStart = rangeStart.withMonth(1).withDayOfMonth(1);
// lower range limit is not CE/AD 1 Jan (year 1) if dates are BCE
// because -1 is 1 BCE / 1 CE
// so need to add an extra year to rangeStart if it is BCE and rangeEnd is CE
        if (rangeStart.getYear() < 0 && rangeEnd.getYear() > 0 && rangeEnd.isBefore(Utils.maxDate.minusYears(1))) {
            rangeEnd = rangeEnd.plusYears(1);
        }
        // Same padding after the end, which then snaps to the last day of its year.
        rangeEnd = rangeEnd.plusDays(Math.round(lateWidth / pxPerDay));
        rangeEnd = rangeEnd.withMonth(12).withDayOfMonth(31);

        // Counts calendar years between the ends, at least 1; ends 300 years apart give 300.
        maxZoom = Math.max(rangeEnd.getYear() - rangeStart.getYear(), 1);
        if (maxZoom > 1) {
            Hashtable<Integer, JLabel> xMagTable = new Hashtable<Integer, JLabel>();
            // Labels every tenth slider position with its magnification: with maxZoom 300,
            // position 10 shows 15 and position 200 shows 300; position 0 shows 1 through the max.
            for (int i = 0; i <= maxMagSlider; i = i + 10) {
                int labeli = (int) Math.max(i * ((double) maxZoom / maxMagSlider), 1);
                xMagTable.put(i, new JLabel(String.valueOf(labeli)));
            }
            xMagSlider.setLabelTable(xMagTable);
            xMagSlider.setMajorTickSpacing(10);
            xMagSlider.setMinorTickSpacing(1);
            xMagSlider.setPaintTicks(true);
            xMagSlider.setPaintLabels(true);
            xMagSlider.setSnapToTicks(false);
            xMagSlider.setEnabled(true);
        } else {
            xMagSlider.setPaintTicks(false);
            xMagSlider.setPaintLabels(false);
            xMagSlider.setEnabled(false);
            xMagSlider.setValue(0);
        }
        // A magnification kept from before may not exceed the new range's maximum.
        if (xMag > maxZoom) {
            xMag = maxZoom;
            status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
        }
        xMagSlider.revalidate();
        xMagSlider.repaint();
    }

    /**
     * Works out how many days fit in the view at the current zoom and resizes panScrollbar to
     * match, keeping the current position where it still fits.
     */
    public void panLimits() {
        long range = ChronoUnit.DAYS.between(rangeStart, rangeEnd);
        // range is a long and xMag a double, so this divides in floating point before rounding up:
        // 109,500 days at 75x gives 1,460 days in view.
        viewRangeDays = (int) Math.ceil(range / xMag); // must be integer for scrollbar
        int panScrollVisible = viewRangeDays;
        int panScrollEnd = (int) range;
        int panScrollStart = 0;
        panScrollbar.setBlockIncrement(panScrollVisible / 2);
        panScrollbar.setUnitIncrement(1);
        // Limits the position so the view ends no later than rangeEnd; at 1x the limit is 0, so
        // the view starts at rangeStart.
        int panScrollCurrent = Math.min(panScrollbar.getValue(), panScrollEnd - viewRangeDays);
        viewStartDate = rangeStart.plusDays(panScrollCurrent);
        // Applies value, extent, minimum and maximum in one call, so the scrollbar never holds
        // them out of step.
        panScrollbar.setValues(panScrollCurrent, panScrollVisible, panScrollStart, panScrollEnd);
        panScrollbar.repaint();
    }

    public JFrame getMainWindow() {
        return this;
    }

    // Return current file and it content in JSON format
    public InputFileJSON getInput() {
        return ourInputFileJSON;
    }

    /**
     * Lets other classes lower the count that editorCascadePosition uses for its offset.
     */
    public void decOpenEditors() {
        openEditors--;
    }

    public void incOpenEditors() {
        openEditors++;
    }

    /**
     * Enables or disables the two items that depend on counts: timeline events need a timeline,
     * connections need two events of any kind.
     */
    public void menuLogic() {
        if (ourInputFileJSON.getEventData().getNumberOfTimelines() == 0) {
            // get rid of timeline events
            itemNewTimelineEvent.setEnabled(false);
        } else {
            itemNewTimelineEvent.setEnabled(true);
        }

        if ((ourInputFileJSON.getEventData().getTotalNumberOfEvents() < 2)) {
            // Need at least tow events or timelines
            itemNewConnection.setEnabled(false);
        } else {
            itemNewConnection.setEnabled(true);
        }

    }

    public String getJarPath() {
        return jarPath;
    }

    /**
     * Does not compare the dates: returns late whenever it is non-null, and early only when late
     * is null.
     */
    public LocalDate getLaterDate (LocalDate early, LocalDate late) {
        LocalDate result = early;
        if ( late != null ) { result = late ; }
        return result ;
    }

    /**
     * Renders the full stack trace as text, replacing the platform line separator with a newline
     * so dialogs show one line per frame.
     */
    public String displayError(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        String stackTrace = sw.toString(); // stack trace as a string
        stackTrace = stackTrace.replace(System.getProperty("line.separator"),"\n");
        return stackTrace;
    }

    // Close editor windows already open
    // and any windows without owner
    private void closeWindows() {
        // Nothing is closed while no data object exists, including ownerless windows.
        if (ourInputFileJSON != null) {

            if (ourIntroEditor != null) {
                ourIntroEditor.dispose();
                ourIntroEditor = null;
            }

            Event tmpEv = null;
            for (int i = 0; i < ourInputFileJSON.getEventData().getTotalNumberOfEvents(); i++) {
                tmpEv = ourInputFileJSON.getEventData().getEventByIndex(i);
                // Timeline segments have their own editors, so each timeline's segment list is
                // walked as well as the event's own editor.
                if (tmpEv.getEventType().equals(CommonData.EventType.TIMELINE) && tmpEv.getTlSegmentList() != null) {
                    for (int j = 0; j < tmpEv.getTlSegmentList().getNumberOfSegments(); j++) {
                        if (tmpEv.getTlSegmentList().getASegment(j).getEditor() != null) {
                            tmpEv.getTlSegmentList().getASegment(j).getEditor().dispose();
                        }
                    }
                }
                if (tmpEv.getEditor() != null) {
                    tmpEv.getEditor().dispose();
                }
            }
            for (int i = 0; i < ourInputFileJSON.getConnections().getNumberOfConnections(); i++) {
                if (ourInputFileJSON.getConnections().getConnection(i).getEditor() != null) {
                    ourInputFileJSON.getConnections().getConnection(i).getEditor().dispose();
                }
            }
            // Any other unowned windows
            final Window[] children = getOwnerlessWindows();
            for (Window win : children) {
                if (win != this) {
                    win.dispose();
                }
            }
        }
    }

    public String getProgramVersion() {
        return programVersion;
    }

    /**
     * First two characters of programVersion, so 09.03 gives 09.
     */
    public String getProgramMajorVersion() {
        return programVersion.substring( 0, 2 ) ;
        }

    public String getProgramName() {
        return programName;
    }

    public String getOpenFile() {
        return myFilePath;
    }

    /**
     * Keeps fileSaved and the red label in step; the name drag calls it with false on each move.
     */
    public void setFileSaved(Boolean s) {
        fileSaved = s;
        if (s)  {
            unsavedChanges.setText("");
        } else {
            unsavedChanges.setText(unsavedString);
        }
    }

    public Preferences getPreferences() {
        return prefsWindow;
    }

    public ExportDialog getExportDialog() {
        return exportImageWindow;
    }

    public ExportHTML getHTMLDialog() {
        return exportHTMLWindow;
    }

    public FilterEditor getFilterEditor() {
        return ourFilterEditor;
    }

    public RowData getRowData() {
        return ourRowData;
    }

    public TimePanel getTimePanel() {
        return openTimePanel;
    }

    public XAxisPanel getXAxis() {
        return ourXAxis;
    }

    public JScrollPane getTimeScrollPane() {
       return timeScrollPane ;
    }

    public LocalDate getRangeStart() {
        return rangeStart;
    }

    public LocalDate getRangeEnd() {
        return rangeEnd;
    }

    /**
     * The cast assumes the span fits in an int.
     */
    public int getRangeDays() {
        return (int) ChronoUnit.DAYS.between(rangeStart, rangeEnd);
    }

    public LocalDate getViewStartDate() {
        return viewStartDate;
    }

    public int getViewRangeDays() {
        return viewRangeDays;
    }

    /**
     * View end is view start plus viewRangeDays, so it follows both pan and zoom.
     */
    public LocalDate getViewEndDate() {
        return viewStartDate.plusDays(viewRangeDays);
    }

    public void setViewportTopLeft () {
        timePort.setViewPosition(new Point(0,0)) ;
    }

    /**
     * Moves the view to y 0, passing the viewport component's own x as the horizontal position.
     */
    public void setViewPortTop () {
        timePort.setViewPosition(new Point(timePort.getX(),0)) ;
    }

    public FloaterViewPort getViewPort () {
        return timePort ;
    }

    // showPosition(day,y) adjusts the vertical scrollbar to centre y
    // and the pan scrollbar to start the view at that day

    public void showPosition(LocalDate x, int y) {
        // Centres y vertically: with y 800 and 400 pixels visible the scrollbar value becomes 600.
        timeScrollPane.getVerticalScrollBar().setValue(y - timeScrollPane.getVerticalScrollBar().getVisibleAmount() / 2) ;
        long inc = ChronoUnit.DAYS.between(rangeStart,x) ;
        // The pan value is the day count from rangeStart; panLimits then limits it so the view
        // does not run past rangeEnd.
        panScrollbar.setValue((int) inc) ;
        viewStartDate = rangeStart.plusDays(inc);
        panLimits();
        openTimePanel.revalidate();
        openTimePanel.repaint();
	}

	// showSegmentEditor(sg) shows the appropriate segment editor or brings it to front if already open
    public void showSegmentEditor(Segment sg) {
        // One editor per segment: an existing one is raised; otherwise a new one opens at the
        // cascade position and counts toward openEditors.
        if (sg.getEditor() != null) {
            sg.getEditor().toFront();
        } else {
            SegmentEditor sgEditWindow = new SegmentEditor(mainWindow, sg, sg.getTimeline(), openTimePanel, false);
            Point sgPoint = editorCascadePosition(sgEditWindow.getWidth(), false);
            sgEditWindow.setLocation(sgPoint);
            openEditors++;
            sgEditWindow.setResizable(true);
            sgEditWindow.setVisible(true);
        }
    }

	// showEventEditor(ev) shows the appropriate event editor or brings it to front if already open
    public void showEventEditor(Event ev) {
        // Same rule for events: raise the existing editor or open a counted one at the next
        // cascade position.
        if (ev.getEditor() != null) {
                ev.getEditor().toFront();
            } else {
                EventEditor evEditWindow = new EventEditor(mainWindow, ev, openTimePanel,
                        ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), false);
                Point tlPoint = editorCascadePosition(evEditWindow.getWidth(), false);
                evEditWindow.setLocation(tlPoint);
                openEditors++;
                evEditWindow.setResizable(true);
                evEditWindow.setVisible(true);
                }
        }

	// showConnectionEditor(cn) shows the appropriate connection editor or brings it to front if already open
    public void showConnectionEditor(Connection cn) {
        if ( cn.getEditor() != null ) {
            cn.getEditor().toFront();
        } else { // only open one window per connection, bring back open window
            ConnectionEditor cnEditWindow = new ConnectionEditor(mainWindow, cn, ourInputFileJSON.getEventData(),
                    ourInputFileJSON.getConnections(), false);
            Point cnPoint = editorCascadePosition(cnEditWindow.getWidth(), false);
            cnEditWindow.setLocation(cnPoint);
            openEditors++;
            cnEditWindow.setResizable(true);
            cnEditWindow.setVisible(true);
        }
    }

    public void showIntroEditor() {
        // The editor object lasts until closeIntroEditor clears it; its first position is saved in
        // introPoint and reused on later calls.
        if (ourIntroEditor == null) {
            ourIntroEditor = new IntroEditor(this);
        } else {
            ourIntroEditor.toFront(); // refocus on editor
        }
        if (!introEditorPlaced) {
            introPoint = editorCascadePosition(ourIntroEditor.getWidth(), false);
            introEditorPlaced = true;
        }
        ourIntroEditor.setLocation(introPoint);
        ourIntroEditor.setResizable(true);
        ourIntroEditor.setVisible(true);
    }

    public ReportSummary getSummaryWindow() {
        return listAllWin;
    }

    // Set Filter Status
    public void setFilterStatus(String filter) {
        // null means no filter and shows Off; the status line also repeats the current
        // magnification.
        if (filter != null) {
            filterStatusString = filter;
        } else {
            filterStatusString = "Off";
        }
        status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
    }

    public SavedFilterData getSavedFilterData() {
        return ourSavedFilterData;
    }

    public String getIntroText () { return introText; }

    public void setIntroText (String introText) { this.introText = introText; }

    public String getTechText () { return techText; }

    public void setTechText (String techText) { this.techText = techText; }

    /**
     * Clearing introEditorPlaced makes the next showIntroEditor take a fresh cascade position.
     */
    public void closeIntroEditor () {
        ourIntroEditor = null;
        introEditorPlaced = false;
        }

    public TagList getMasterTags () { return masterTagList ; }

	/*
	 * Main Method
	 */

	public static void main(String[] args) {
        try {
            // Set before any component exists so every window uses it; failure only shows a
            // message.
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Could not set Look and Feel to Metal.");
        }

        // US conventions for display locale
        Locale.setDefault(Locale.Category.DISPLAY, Locale.US);

        // Mac-specific keys for text components and lists
        if (System.getProperty("os.name", "").toUpperCase().startsWith("MAC")) {
            // The shortcuts go into the shared input maps for each text component type and for
            // lists, so every such component made afterwards gets them.
            InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
            setMacKeys(im);
            im = (InputMap) UIManager.get("FormattedTextField.focusInputMap");
            setMacKeys(im);
            im = (InputMap) UIManager.get("TextArea.focusInputMap");
            setMacKeys(im);
            im = (InputMap) UIManager.get("TextPane.focusInputMap");
            setMacKeys(im);
            im = (InputMap) UIManager.get("EditorPane.focusInputMap");
            setMacKeys(im);
            im = (InputMap) UIManager.get("List.focusInputMap");
            setMacKeys(im);
        }

        // Mac-specific quit handler
        try {
            // Desktop support or a quit handler may be missing on a platform; the exception is
            // then ignored and the default quit applies. This handler is static, so it shows
            // exitSureDialog whatever fileSaved holds.
            Desktop.getDesktop().setQuitHandler(new QuitHandler() {
                public void handleQuitRequestWith(QuitEvent q, QuitResponse r) {
                    // With a null parent the prompt is not tied to the main window.
                    if (JOptionPane.showConfirmDialog(null, exitSureDialog,
                            "Close Program without saving?", JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                        r.performQuit();
                    }
                    r.cancelQuit();
                }
            });
        } catch (UnsupportedOperationException e) {
            // nothing to do if not possible
        }

        // The window is built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                cdGUI mainWindow = new cdGUI(); // locate top left of main screen
                mainWindow.setLocation(20, 20);
                mainWindow.setVisible(true);
                mainWindow.setPreferredSize(new Dimension(1000, 500));


            }
        });

    }

    // Mac-specific keys for text components
    private static void setMacKeys (InputMap im) {
        // Maps Command with A, C, V and X to the standard select-all, copy, paste and cut actions.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
        // Option with the arrows moves by word, Command with the arrows moves to line or document
        // ends, and adding Shift extends the selection; the masks are distinct bits, so adding
        // them combines them.
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), "caret-previous-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                InputEvent.ALT_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-previous-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                InputEvent.META_DOWN_MASK), "caret-begin-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
                InputEvent.META_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-begin-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), "caret-next-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                InputEvent.ALT_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-next-word");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                InputEvent.META_DOWN_MASK), "caret-end-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,
                InputEvent.META_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-end-line");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.META_DOWN_MASK), "caret-begin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
                InputEvent.META_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-begin");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.META_DOWN_MASK), "caret-end");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
                InputEvent.META_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK), "selection-end");
    }

    /**
     * Attached only to the PopupMenuItem objects built on double-click, so the cast of the event
     * source holds.
     */
    private class PopupListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            PopupMenuItem item = (PopupMenuItem) e.getSource();
            openEditor(item);
        }
    }

    /**
     * Handles double-click selection and dragging of connection name labels on the time panel;
     * drag state lives partly here and partly in the outer fields.
     */
    private class MouseHandler extends MouseAdapter {

        /**
         * Last clamped pointer position, reused on release.
         */
        private double limitedX, limitedY;
        /**
         * Pointer distances from the label's edges at press time, used so the drag keeps the whole
         * label inside the margins and the visible area.
         */
        private double offsetLeft, offsetRight, offsetTop, offsetBottom;
        /**
         * Set by the first drag event, so a plain click does not move the label on release.
         */
        private boolean mouseDragged ;

        public void mouseClicked(MouseEvent mouseEvent) {
            // Double-click collects every shown item under the pointer: rows first when row
            // numbers are displayed, then events, timeline segments and connections.
            if (mouseEvent.getClickCount() == 2) {
                ArrayList<PopupMenuItem> clickedList = new ArrayList<PopupMenuItem>();
                if (prefsWindow.getShowRowNosChoice()) {
                    // check first if click was found in a row 1st
                    for (int i = 0; i < ourRowData.getSize(); i++) {
                        Row tmpRow = ourRowData.getRowByIndex(i);
                        if (tmpRow.isClickedRow(mouseEvent.getX(), mouseEvent.getY())) {
                            // Row labels are one-based, so index 0 shows as Row: 1, while the
                            // index passed on stays zero-based.
                            clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.ROW, "Row: " + (i + 1),
                                    null, null, null, i));
                        }
                    }
                }
                for (int i = 0; i < ourInputFileJSON.getEventData().getTotalNumberOfEvents(); i++) {
                    Event tmpEvent = ourInputFileJSON.getEventData().getEventByIndex(i);
                    boolean clickedEvent = tmpEvent.isClicked(mouseEvent.getX(),
                            mouseEvent.getY()) && tmpEvent.isShown();
                    if (clickedEvent) {
                        clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.EVENT,
                                tmpEvent.getEventTypeAsName() + ": " + tmpEvent.getName(),
                                tmpEvent, null, null, 0));
                    }
                    if (tmpEvent.getEventType().equals(CommonData.EventType.TIMELINE) && tmpEvent.isShown()) {
                        SegmentList tmpSegList = tmpEvent.getTlSegmentList();
                        if (tmpSegList != null) {
                            for (int j = 0; j < tmpSegList.getNumberOfSegments(); j++) {
                                Segment tmpSegment = tmpSegList.getASegment(j);
                                if (tmpSegment.isClickedSegment(mouseEvent.getX(),
                                        mouseEvent.getY()) && tmpSegment.getTimeline().isShown()) {
                                    clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.SEGMENT,
                                            "Segment: " + tmpSegment.getTimeline().getName() + "-" +
                                                    tmpSegment.getText(), null, null, tmpSegment, 0));
                                }

                            }
                        }
                    }
                }
                for (int i = 0; i < ourInputFileJSON.getConnections().getNumberOfConnections(); i++) {
                    Connection tmpConnection = ourInputFileJSON.getConnections().getConnection(i);
                    // A connection counts if the pointer hits its line or either of its name
                    // labels.
                    boolean clickedConnection = tmpConnection.isShown() &&
                            (tmpConnection.isClickedConnection(mouseEvent.getX(), mouseEvent.getY()) ||
                                    tmpConnection.isClickedSrcName(mouseEvent.getX(), mouseEvent.getY()) ||
                                    tmpConnection.isClickedDstName(mouseEvent.getX(), mouseEvent.getY()));
                    if (clickedConnection) {
                        clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.CONNECTION,
                                "Connection: " + tmpConnection.getID(), null, tmpConnection, null, 0));
                    }
                }
                // A single hit opens its editor directly; several hits give a popup menu to choose
                // from.
                if (clickedList.size() == 1) {
                    openEditor(clickedList.get(0));
                    return;
                }
                JPopupMenu clickPopup = new JPopupMenu();
                for (int i = 0; i < clickedList.size(); i++) {
                    clickPopup.add(clickedList.get(i));
                    clickedList.get(i).addActionListener(popupMenuListener);
                }
                clickPopup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
            }
        }

        public void mousePressed(MouseEvent mouseEvent) {
            Connection tmpConnection = null;
            srcClicked = false;
            anyClicked = false;
            mouseDragged = false;
            // Stops at the first shown connection with a name label under the pointer; if both
            // labels of one connection are hit, the destination wins because its check runs
            // second.
            for (int i = 0; i < ourInputFileJSON.getConnections().getNumberOfConnections(); i++) {
                tmpConnection = ourInputFileJSON.getConnections().getConnection(i);
                if (tmpConnection.isClickedSrcName(mouseEvent.getX(), mouseEvent.getY()) && tmpConnection.isShown()) {
                    srcClicked = true;
                    anyClicked = true;
                }
                if (tmpConnection.isClickedDstName(mouseEvent.getX(), mouseEvent.getY()) && tmpConnection.isShown()) {
                    srcClicked = false;
                    anyClicked = true;
                }
                if (anyClicked) { break; }
                // Cleared after each miss, so after the loop tmpConnection is non-null only for a
                // hit.
                tmpConnection = null;
            }

            if (tmpConnection != null) {
                selectedCn = tmpConnection;
                // Note cnNameOldAbsX,Y is absolute mouse position on the connection name when dragging starts
                cnNameOldAbsX = mouseEvent.getX();
                cnNameOldAbsY = mouseEvent.getY();
                if (anyClicked) {
                    Rectangle2D bounds;
                    if (srcClicked) {
                        bounds = selectedCn.getBoundsNameSource();
                        selectedCn.setSrcNameSelected(true);
                        cnNameOldRelX = selectedCn.getPosNameSource().getX();
                        cnNameOldRelY = selectedCn.getPosNameSource().getY();
                    } else {
                        bounds = selectedCn.getBoundsNameDestination();
                        selectedCn.setDstNameSelected(true);
                        cnNameOldRelX = selectedCn.getPosNameDestination().getX();
                        cnNameOldRelY = selectedCn.getPosNameDestination().getY();
                    }
                    // Example: a label spanning x 280 to 340 pressed at 300 gives offsetLeft 20
                    // and offsetRight 40.
                    offsetLeft = mouseEvent.getX() - bounds.getMinX();
                    offsetRight = bounds.getMaxX() - mouseEvent.getX();
                    offsetTop = mouseEvent.getY() - bounds.getMinY();
                    offsetBottom = bounds.getMaxY() - mouseEvent.getY();
                }
                myTimePanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
                myTimePanel.repaint();
            }
        }


        public void mouseDragged(MouseEvent mouseEvent) {
            if (selectedCn != null) { // a connection name is selected
                mouseDragged = true ;
                Rectangle2D view = getViewPort().getViewRect();
                // The label's left edge stays right of the left margin, its right edge left of the
                // vertical scrollbar and right margin, and its top and bottom inside the visible
                // view below the top margin.
                double leftX = prefsWindow.getMarginLeft() + offsetLeft;
                double rightX = myTimePanel.getWidth() - getTimeScrollPane().getVerticalScrollBar().getWidth() - prefsWindow.getMarginRight() - offsetRight;
                double topY = view.getMinY() + prefsWindow.getMarginTop() + offsetTop;
                double bottomY = view.getMaxY() - offsetBottom;
                limitedX = mouseEvent.getX();
                limitedY = mouseEvent.getY();
                limitedX = Math.max(limitedX, leftX);
                limitedX = Math.min(limitedX, rightX);
                limitedY = Math.max(limitedY, topY);
                limitedY = Math.min(limitedY, bottomY);
        		if (srcClicked) {
        		  // New position is the old offset plus the clamped movement: pressed at (300,
        		  // 200) with offset (10, -5) and dragged to (340, 190) gives (50, -15).
        		  selectedCn.setPosNameSource(new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX,
                                limitedY - cnNameOldAbsY + cnNameOldRelY));
        		} else {
                selectedCn.setPosNameDestination(new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX,
                                limitedY - cnNameOldAbsY + cnNameOldRelY));
                }
                setFileSaved(false);
                myTimePanel.repaint();
            }
        }

        public void mouseReleased(MouseEvent mouseEvent) {
        // Reapplies the last clamped position; nothing moves when the press was not followed by a
        // drag.
        if ( (selectedCn != null) && mouseDragged ) { // now set the ultimate position if dragging
        	if (srcClicked) {
        		 selectedCn.setPosNameSource(new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX,
                                                                 limitedY - cnNameOldAbsY + cnNameOldRelY));
        		} else {
                selectedCn.setPosNameDestination(new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX,
                                                                    limitedY - cnNameOldAbsY + cnNameOldRelY));
        		}
        	}
        	// Both selection flags are cleared, then the selection itself, so the next press
        	// starts fresh.
        	if (selectedCn != null) {
                selectedCn.setSrcNameSelected(false);
                selectedCn.setDstNameSelected(false);
			}
			myTimePanel.repaint();
			selectedCn = null ;
            mouseDragged = false ;
            myTimePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * Opens or raises the editor for a chosen popup item; events and segments follow the
     * one-editor rule of showEventEditor and showSegmentEditor, connections go through
     * showOrOpenCn.
     */
    private void openEditor(PopupMenuItem item) {
        switch (item.getType()) {
            case EVENT:
                Event selectedEvent = item.getEv();
                if (selectedEvent.getEditor() != null) {
                    selectedEvent.getEditor().toFront();
                } else {
                    EventEditor evEditWindow = new EventEditor(mainWindow, selectedEvent, myTimePanel,
                            ourInputFileJSON.getEventData(), ourInputFileJSON.getConnections(), false);
                    Point evPoint = editorCascadePosition(evEditWindow.getWidth(), false);
                    evEditWindow.setLocation(evPoint);
                    openEditors++;
                    evEditWindow.setResizable(true);
                    evEditWindow.setVisible(true);
                }
                break;
            case CONNECTION:
                Connection selectedConnection = item.getCn();
                showOrOpenCn(selectedConnection);
                break;
            case SEGMENT:
                Segment selectedSegment = item.getSeg();
                Event tmpEvent = selectedSegment.getTimeline();
                if (selectedSegment.getEditor() != null) {
                    selectedSegment.getEditor().toFront();
                } else {
                    SegmentEditor segEditWindow = new SegmentEditor(mainWindow, selectedSegment,
                            tmpEvent, myTimePanel, false);
                    Point segPoint = editorCascadePosition(segEditWindow.getWidth(), false);
                    segEditWindow.setLocation(segPoint);
                    openEditors++;
                    segEditWindow.setResizable(true);
                    segEditWindow.setVisible(true);
                }
                break;
            case ROW:
                // Rows are shown by switching the row editor to the zero-based index, without
                // moving the dialog.
                int row = item.getRow();
                rowEditor.setRow(row);
                rowEditor.setVisible(true);
                break;
            default:
                JOptionPane.showMessageDialog(getMainWindow(), "Unknown type in popup menu listener");
        }
    }

    /**
     * Same behaviour as showConnectionEditor: raise an existing editor or open a counted one at
     * the next cascade position.
     */
    public void showOrOpenCn(Connection cn) {
        if ( cn.getEditor() != null ) {
            cn.getEditor().toFront();
        } else { // only open one window per connection, bring back open window
        ConnectionEditor cnEditWindow = new ConnectionEditor(mainWindow, cn, ourInputFileJSON.getEventData(),
                ourInputFileJSON.getConnections(), false);
        Point cnPoint = editorCascadePosition(cnEditWindow.getWidth(), false);
        cnEditWindow.setLocation(cnPoint);
        openEditors++;
        cnEditWindow.setResizable(true);
        cnEditWindow.setVisible(true);
        }
    }

}
