package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONWriter;

//
// This class implements the export to HTML functionality
//
class ExportHTML extends JDialog {

	private static final long serialVersionUID = 1L;

	private cdGUI ourGUI;        // Reference to the parent
	private JDialog exportFrame; // This object - so we can set as parent for the child windows

	// Declare the objects which appear on the dialog box.
	private JLabel exportToLabel = new JLabel("Export to folder:");
	private JTextField exportFolderField = new JTextField(30);
	private JCheckBox subdirsBox = new JCheckBox("Subdirectory per File");
	private JLabel finalDirLabel = new JLabel("");
	private JLabel widthLabel = new JLabel("Width [pixels]");
	private JTextField widthField = new JTextField(10);
	private JButton browseButton = new JButton("Browse");
	private JButton exportButton = new JButton("Export");
	private JButton closeButton = new JButton("Close");
	private JLabel workingLabel = new JLabel(" ");

	// Declare the text strings for the tool tips
	private String exportTip = "Select the folder in which all the html files will be created.";
	private String browseTip = "Click this button to open a file browser to choose the export folder.";
	private String subdirsTip = "Check this box to create the files in a subdirectory with the same name as the currently open input file.";
	private String finalDirTip = "This shows the directory where the files will be saved depending on the Subdirectory checkbox.";
	private String widthTip = "Enter the width in pixels for the generated graphics.";
	private String closeTip = "This button will close the Export to HTML window. The entries will be remembered.";
	private String exportButtonTip = "Use this button to start the export.";

	private File finalFolder;      // Folder to save in
	private String outFolderPrimaryPath;
	private String outFolderPath;  // Path to the directory where the files are created
	private BufferedWriter outBuffer = null;    // Handle for the HTML output file
	private BufferedWriter evBuffer = null;    // Handle for the Event output files

	private int defaultWidth = 800;
	private int defaultHeight = 600;
	private int newWidth = defaultWidth;    // Export file dimensions
	private int dpi = 1;

	private String htmlHeadings = "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n\t<meta charset=\"utf-8\" />\n\t\n<title>Cultural Dynamics</title>\n\t<style>\n\timg {\n\t  max-width: 100%;\n\t  height: auto;\n\t  resize: none;\n\t}\nbody {\n}\n.sidenav {\n  display: none;\n  height: 50vh;\n  width: auto;\n  padding: 1px 10px 1px 1px;\n  position: fixed;\n  z-index: 1;\n  left: 10px;\n  background-color: LightGrey;\n  overflow-x: hidden;\n  overflow-y: auto;\n}\n\n.sidenav a {\n  text-decoration: none;\n  color: Black;\n  display: block;\n}\n\n.sidenav a:hover {\n  color: Orange;\n}\n\n.sidenav .closebtn {\n  position: absolute;\n  top: 0;\n  right: 25px;\n  font-size: 36px;\n  margin-left: 50px;\n}\n\t</style>\n\t<script language=\"javascript\">\n\t\t// Initialise the element IDs\n\t\tfunction init() {\n\t\t\tvar image = document.getElementById(\"image)\");\n\t\t\tvar title = document.getElementById(\"title\");\n\t\t}\n\n\t\t// Open the information window when event clicked\n\t\tfunction myPopup(url,windowname,w,h){\n\t\t\twindow.open(url,windowname,\"resizable=yes,toolbar=no,scrollbars=yes,menubar=no,status=no,directories=no, width=\"+w+\",height=\"+h+\",left=\"+window.event.clientX+\",top=\"+window.event.clientY+\"\");\n\t\t}\n\n\t\t// Replace the graphic when menu button clicked\n\t\tfunction replaceGraphic(url, text, map) {\n\t\t\timage.src = url;\n\t\t\timage.useMap = map;\n\t\t\tcloseNav();\n\t\t}\n\t\t// Initialise when document loaded\n\t\tdocument.addEventListener('readystatechange', function() {\n\t\t\tif (document.readyState === \"complete\") {\n\t\t\tinit();\n\t\t\t}\n\t\t});\n\t\tfunction openNav() {\n\t\t  document.getElementById(\"navigation\").style.display = \"block\";\n\t\t}\n\n\t\tfunction closeNav() {\n\t\t  document.getElementById(\"navigation\").style.display = \"none\";\n\t\t}\n\t</script>\n\t<script src=\"../scripts/imageMapResizer.js\"></script>\n</head>\n<body style=\"font-size:10pt;\">\n\n";
	private String htmlNavStart = "\t<div style=\"font-size:30px;cursor:pointer\" onclick=\"openNav()\">&#9776;</div>\n\t<div id=\"navigation\" class = \"sidenav\">\n\t<nav>\n\t\t<span>Filters&nbsp&nbsp&nbsp&nbsp</span> <span style=\"font-size:15px;color:Red;cursor:pointer\" onclick=\"closeNav()\">&#10060</span>\n\t\t<ul id=\"menu\">\n";
	private String htmlNavEnd = "\t\t</ul>\n\t</nav>\n</div>\n";
	private String htmlEnd = "<script>imageMapResize();</script>\n</body>\n</html>\n\n";
	private String htmlMapEnd = "</map>\n";
	private String htmlEventFileStart = "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n\t<meta charset=\"utf-8\" />\n\n";
	private String htmlEventFileEnd = "</body>\n</html>\n";

	//
	// Constructor.
	//
	// Parameters:
	// mainGUI Reference to the parent GUI object
	//
	ExportHTML(cdGUI mainGUI) {
		ourGUI = mainGUI;
		exportFrame = this;
		// Default to the user home directory
		outFolderPrimaryPath = System.getProperty("user.home");

		// Clear the status line when the window is closed from the title bar
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {setWorking(" ");}});

		// Create some Flow Layouts to use when building up the dialog
		final FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
		final FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

		// Declare action listeners for the text fields and buttons
		// First the button to open a file browser
		browseButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// Start the browser in the current primary export folder
					JFileChooser outFileChooser = new JFileChooser(outFolderPrimaryPath);

					outFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					outFileChooser.setDialogTitle("Export HTML");
					outFileChooser.setApproveButtonText("Choose");
					final int outfolderChoice = outFileChooser.showOpenDialog(exportFrame);
					if (outfolderChoice != JFileChooser.APPROVE_OPTION) return;

					// Export is enabled only after a folder is approved. An unexpected error
					// disables it again below.
					exportButton.setEnabled(true);
					File chosenFolder = outFileChooser.getSelectedFile();
					outFolderPrimaryPath = chosenFolder.getAbsolutePath();
					makeFinalPath();
					// Need to flag up that the settings have changed so that the export folder will be saved
					ourGUI.setFileSaved(false);
				} catch(Throwable unforeseen) {
					JOptionPane.showMessageDialog(exportFrame, "Unhandled Error!\n"
							+ ourGUI.displayError(unforeseen));
					exportButton.setEnabled(false);
				}
			}
		});

		// Export button - make sure the directory entry is good
		exportButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// First check if the width value has been changed and make sure the data are updated
				try {
					// The width is parsed again here so the export uses the field's current text
					// even without a focus change. An invalid number aborts the export before
					// anything is written.
					newWidth = Integer.parseInt(widthField.getText());
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(exportFrame,
							"Invalid number in width field.");
					return;
				}
				makeFinalPath();
				// Make the subdirectory if it is selected
				if (subdirsBox.isSelected()) {
					try {
						final Path pathToCreate = Paths.get(outFolderPath);
						Files.createDirectories(pathToCreate);
					} catch (IOException io) {
						JOptionPane.showMessageDialog(ourGUI, "Could not create subdirectory " + outFolderPath + " error: " + io.getMessage());
					}
				}
				if (finalFolder == null || !finalFolder.isDirectory()) {
					JOptionPane.showMessageDialog(ourGUI, "The chosen location " + finalFolder + " is not a folder");
					return;
				}
				// Check to see if we need to overwrite the directory
				if (finalFolder.list().length != 0) {
					final int newOverwriteSelection = JOptionPane.showConfirmDialog(exportFrame,
							"The target directory is not empty! Proceed to overwrite existing files?", "Target directory",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					if (newOverwriteSelection != JOptionPane.YES_OPTION) return;
				}
				// Now we can do the work
				setWorking("Exporting");
				exportButton.setEnabled(false);
				browseButton.setEnabled(false);
				ourGUI.getTimePanel().setScreenEnabled(false);
				// Run the work in a different thread to prevent it freezing the GUI
				Thread exportHTMLThread = new Thread( new Runnable() {
					public void run(){
						exportWork();
					}
				});
				exportHTMLThread.start();
			}
		});

		// Close button
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				setWorking(" ");
				// The dialog is hidden, not disposed, so the field values stay for the next
				// opening.
				exportFrame.setVisible(false);
			}
		});

		// Set the tool tips
		exportToLabel.setToolTipText(exportTip);
		exportFolderField.setToolTipText(exportTip);
		finalDirLabel.setToolTipText(finalDirTip);
		browseButton.setToolTipText(browseTip);
		subdirsBox.setToolTipText(subdirsTip);
		widthField.setToolTipText(widthTip);
		closeButton.setToolTipText(closeTip);
		exportButton.setToolTipText(exportButtonTip);

		//
		// All the GUI components have been created and configured. Now lay them out.
		//
		// Layout the Export line(s) at the top of the dialog
		final JPanel folderPanel = new JPanel(flowLayoutLeft);
		folderPanel.add(exportToLabel);
		folderPanel.add(exportFolderField);
		folderPanel.add(browseButton);

		subdirsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				makeFinalPath();
				// Since we're changing the export folder, the flag to save the dialog needs to be set
				ourGUI.setFileSaved(false);
			}
		});
		final JPanel subdirsPanel = new JPanel(flowLayoutLeft);
		subdirsPanel.add(subdirsBox);
		subdirsPanel.add(finalDirLabel);

		// Width of the exported graphics
		widthField.setText(String.valueOf(defaultWidth));
		widthField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent event) {
				// Selecting everything on focus lets a typed value replace the old one.
				widthField.selectAll();

			}

			@Override
			public void focusLost(final FocusEvent event) {
				// On an invalid number newWidth keeps its previous value, but the settings are
				// still marked unsaved.
				try {
					newWidth = Integer.parseInt(widthField.getText());
				} catch (NumberFormatException nfe) {
					JOptionPane.showMessageDialog(exportFrame, "Invalid number in width field.");
				}
				ourGUI.setFileSaved(false);
			}
		});

		final JPanel widthPanel = new JPanel(flowLayoutLeft);
		widthPanel.add(widthLabel);
		widthPanel.add(widthField);

		// Close and Export buttons
		final JPanel buttonsPanel = new JPanel(flowLayoutRight);
		buttonsPanel.add(closeButton);
		buttonsPanel.add(exportButton);
		// Add a panel for messages
		final JPanel statusPanel = new JPanel(flowLayoutRight);
		statusPanel.add(workingLabel);

		// Now we can lay out the panels
		final Box exportPanel = Box.createVerticalBox();
		exportPanel.add(folderPanel);
		exportPanel.add(subdirsPanel);
		exportPanel.add(widthPanel);
		exportPanel.add(buttonsPanel);
		exportPanel.add(statusPanel);
		add(exportPanel);  // Add Panel to the Dialog Window

		setTitle("Export to HTML");
		pack();
	}

	//
	// Method to perform the export work.
	//
	private void exportWork() {
		// The script goes under the primary folder, not the per-file subdirectory, so all
		// subdirectories share one copy through the page's "../scripts" reference.
		String scriptDir = outFolderPrimaryPath + File.separator + "scripts";
		File directory = new File(scriptDir);
		if(! directory.exists()){
		    directory.mkdir();
		}
		// Copy the image map script out of the jar into the scripts folder
		String jsPathString = scriptDir + File.separator + "imageMapResizer.js";
		Path jsPath = Paths.get(jsPathString);
		InputStream jsStream = getClass().getResourceAsStream("imageMapResizer.js");
		if (jsStream != null) { // Successfully found the file inside the jar
			try (jsStream) {
				Files.copy(jsStream, jsPath, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException exc) {
				JOptionPane.showMessageDialog(ourGUI, "Script file could not be written to " + jsPathString);
			}
		} else { // The filename is invalid, or the file could not be found.
			JOptionPane.showMessageDialog(ourGUI, "Script file not found in jar file");
		}
		// Create the first output file
		File saveFile = new File(outFolderPath, "index.html");
		try {
			saveFile.createNewFile();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(ourGUI,
					"Output File: IO Exception creating file" + saveFile.getAbsolutePath() + " for write. Error: "
							+ ex.getMessage());
			finishedActions();
			return;
		}

		final String path = saveFile.getAbsolutePath();
		// The loop body runs once: success breaks out and failure returns. The same pattern is
		// used for each event file below.
		while (true) {
			try {
				outBuffer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI,
						"Output File: IO Exception writing file" + path + " for write. Error: " + ex.getMessage());
				finishedActions();
				return;
			}
			break;
		}
		
		String navBuffer = htmlNavStart;
		String mapBuffer = "";
		
		// Add an introduction file
		final String introText = ourGUI.getIntroText();
		String introHTML = htmlEventFileStart + Utils.getHTMLstyles();	
		String introPath = "";
	    if(!introText.isEmpty() && introText != "") {
	    	introHTML = introHTML + "<h1>Introduction</h1>\n";
	    	// The held text as HTML, line-ends as <br>
	    	introHTML = introHTML + ReportSummary.toHTML(introText);
	    	introHTML = introHTML + htmlEventFileEnd;
			// Write it to the file.
			try {
				final File introFile = new File(outFolderPath, "introduction.html");
				introFile.createNewFile();
				introPath = introFile.getAbsolutePath();
				// Pass the introduction data to the introduction file
				try (final BufferedWriter introBuffer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(introPath), StandardCharsets.UTF_8))) {
					introBuffer.write(introHTML);
					introBuffer.flush();
				}
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening introduction file " + introPath + " for write "
						+ ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "\t\t\t<li><a onclick=\"javascript:myPopup('./introduction.html', 'Introduction', '750', '450')\">Introdution</a></li>\n";
		}

		// The page reaches the shared scripts folder from the per-file subdirectory, else beside it
		writeDataLine(subdirsBox.isSelected() ? htmlHeadings : htmlHeadings.replace("../scripts/", "./scripts/"));
		// Create the page title
		writeDataLine("<h1>" + escapeHtml(Utils.getFileWoExt(ourGUI.getOpenFile())) + "</h1>\n");
		// The image base name comes from the primary export folder, not the open file. Filter
		// images append their index, so "out" gives out.jpg, out0.jpg, out1.jpg.
		final String exportName = Utils.getFileWoExt(outFolderPrimaryPath);
		String fileName = outFolderPath + System.getProperty("file.separator") + exportName + ".jpg";
		File outFile = new File(fileName);
		setWorking("Exporting " + fileName);

		// The overview image is drawn with filtering switched off. The active filter's name is
		// kept so it can be reapplied by name once every filter has been exported.
		String originalFilterName = ourGUI.getFilterEditor().getActiveFilter().getName();
		ourGUI.getFilterEditor().setFilterOn(false);
		ourGUI.getFilterEditor().doFilter();
		ourGUI.setViewportTopLeft();
		final TimePanel ourTimePanel = ourGUI.getTimePanel();
		ourTimePanel.export(0, false, false, dpi, newWidth, defaultHeight,
				ourGUI.getRangeStart(), ourGUI.getRangeDays(), outFile, "jpg", false);
		String mainImgLine = "<img src=\"./" + escapeHtml(exportName) + ".jpg" + "\" usemap=\"#Mainmap\" id=\"image\" border=\"1\">\n";
		String mapName = "#Mainmap";
		navBuffer = navBuffer + "\t\t\t<li><a onclick=\"replaceGraphic('./" + escapeJsInAttribute(exportName) + ".jpg"
				+ "', 'This is the main image', '" + mapName + "')\">Overview</a></li>\n";
		mapBuffer = mapBuffer + "<map name = \"Mainmap\">\n";
		// Create the html file for each individual event
		EventData ourEvents = ourGUI.getInput().getEventData();
		for (int i = 0; i < ourEvents.getTotalNumberOfEvents(); i++) {
			Event ev = ourEvents.getEventByIndex(i);
			String eventName = correctFilename(ev.getName());
			String eventFileName = eventName + ".html";
			setWorking("Exporting " + eventFileName);
			// Each area covers the event's name bounds as left,top,right,bottom. For x=10, y=20,
			// width=100 and height=15, coords are "10,20,110,35".
			String x1 = String.valueOf(ev.getNameBounds().getX());
			String y1 = String.valueOf(ev.getNameBounds().getY());
			String x2 = String.valueOf(ev.getNameBounds().getX() + ev.getNameBounds().getWidth());
			String y2 = String.valueOf(ev.getNameBounds().getY() + ev.getNameBounds().getHeight());
			String boundaries = "\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\"";
			mapBuffer = mapBuffer + "<area shape=\"rect\"  href=\"#\"" + " coords=" + boundaries
					+ " onclick=\"javascript:myPopup('./" + escapeJsInAttribute(eventFileName) + "', '"
					+ escapeJsInAttribute(ev.getName()) + "', '750', '450')\">\n";
			// Create the file for this event
			while (true) {
				try {
					File eventFile = new File(outFolderPath, eventFileName);
					eventFile.createNewFile();
					String eventPath = eventFile.getAbsolutePath();
					while (true) {
						try {
							evBuffer = new BufferedWriter(
									new OutputStreamWriter(new FileOutputStream(eventPath), StandardCharsets.UTF_8));
						} catch (IOException ex) {
							JOptionPane.showMessageDialog(ourGUI,
									"Output File: IO Exception opening event file " + eventPath + " for write "
											+ ex.getMessage());
							finishedActions();
							return;
						}
						break;
					}
					String filebuffer = htmlEventFileStart + Utils.getHTMLstyles();
					filebuffer = filebuffer + "\n<title>" + escapeHtml(Utils.flatline(ev.getName())) + "</title>\n";
					filebuffer = filebuffer + "</head>\n<body style=\"font-size:10pt;\">\n";
					filebuffer = filebuffer + ev.getEventHTMLSummary(ourGUI);
					filebuffer = filebuffer + htmlEventFileEnd;
					// Write the event page
					evBuffer.write(filebuffer);
					evBuffer.flush();
					evBuffer.close();
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(ourGUI,
							"Output File: IO Exception opening file " + eventFileName + " for write " + ex.getMessage());
					finishedActions();
					return;
				}
				break;
			}
		}
		mapBuffer = mapBuffer + htmlMapEnd;
		// Add list of filters to the side menu
		String graphicText;
		SavedFilterData filters = ourGUI.getSavedFilterData();
		for (int filterIndex = 0; filterIndex < filters.getNumFilters(); filterIndex++) {
			// apply the filter then export the view
			Filter tmpFilter = filters.getSavedFilterByIndex(filterIndex);
			ourGUI.getFilterEditor().applyGivenFilter(tmpFilter);
			String filterFileName = exportName + filterIndex;
			String outFilePath = outFolderPath + System.getProperty("file.separator") + filterFileName + ".jpg";
			outFile = new File(outFilePath);
			setWorking("Exporting " + outFilePath);
			ourTimePanel.export(0, false, true, dpi, newWidth, defaultHeight,
					ourGUI.getRangeStart(), ourGUI.getRangeDays(), outFile, "jpg", false);
			// Add to navigation menu
			graphicText = "This is filter " + tmpFilter.getName() + ".";
			// The third replaceGraphic argument is assigned to image.useMap, so this name decides
			// which map the filter's image uses.
			mapName = "#" + filterFileName + "map";
			navBuffer = navBuffer + "\t\t\t<li><a onclick=\"replaceGraphic('./" + escapeJsInAttribute(filterFileName) + ".jpg"
					+ "', '" + escapeJsInAttribute(graphicText) + "', '" + escapeJsInAttribute(mapName) + "')\">"
					+ escapeHtml(tmpFilter.getName()) + "</a></li>\n";
			// Add to map data
			ourEvents = ourGUI.getInput().getEventData();
			mapBuffer = mapBuffer + "<map name = \"" + escapeHtml(filterFileName) + "map\">\n";
			for (int j = 0; j < ourEvents.getTotalNumberOfEvents(); j++) {
				Event ev = ourEvents.getEventByIndex(j);
				if (ev.isShown()) {
					String eventName = correctFilename(ev.getName());
					String eventFileName = eventName + ".html";
					String x1 = String.valueOf(ev.getNameBounds().getX());
					String y1 = String.valueOf(ev.getNameBounds().getY());
					String x2 = String.valueOf(ev.getNameBounds().getX() + ev.getNameBounds().getWidth());
					String y2 = String.valueOf(ev.getNameBounds().getY() + ev.getNameBounds().getHeight());
					String boundaries = "\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\"";
					mapBuffer = mapBuffer + "<area shape=\"rect\"  href=\"#\"" + " coords=" + boundaries
							+ " onclick=\"javascript:myPopup('./" + escapeJsInAttribute(eventFileName) + "', '"
							+ escapeJsInAttribute(ev.getName()) + "', '750', '450')\">\n";
				}
			}
			mapBuffer = mapBuffer + htmlMapEnd;
		}

		// Add the summary data if any
		ourGUI.getFilterEditor().setFilterOn(false);
		ourGUI.getFilterEditor().doFilter();
		
		// The report window is used only to produce the HTML and is disposed straight after.
		ReportSummary summaryWindow = new ReportSummary(ourGUI);
		final String summaryHTML = summaryWindow.getSummaryHTML();
		summaryWindow.dispose();  // Close the object
		String summaryPath = "";
		// An empty summary writes no summary.html and adds no menu entry.
		if(!summaryHTML.isEmpty() && summaryHTML != "") {
			setWorking("Exporting Summary");
			// Write it to the file.
			try {
				final File summaryFile = new File(outFolderPath, "summary.html");
				summaryFile.createNewFile();
				summaryPath = summaryFile.getAbsolutePath();
				// Pass the summary data to the summary file
				try (final BufferedWriter summaryBuffer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(summaryPath), StandardCharsets.UTF_8))) {
					summaryBuffer.write(summaryHTML);
					summaryBuffer.flush();
				}
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening summary file " + summaryPath + " for write "
						+ ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "\t\t\t<li><a onclick=\"javascript:myPopup('./summary.html', 'Summary', '750', '450')\">Summary Report</a></li>\n";
		}
		// Finish buffer files by adding html end
		navBuffer = navBuffer + htmlNavEnd;
		writeDataLine(navBuffer);
		writeDataLine(mainImgLine);
		writeDataLine(mapBuffer);
		writeDataLine(htmlEnd);				
		// Make a table of contents if subdirectories are used
		if (subdirsBox.isSelected()) {
			setWorking("Exporting Table of Contents");
			String toc = htmlEventFileStart + Utils.getHTMLstyles();	
			toc = toc + "<ul>\n";
			File root = new File(outFolderPrimaryPath);
	        String[] files = root.list();
	        for (String file : files) {
	        	if (new File(outFolderPrimaryPath + File.separator + file).isDirectory() && !file.equals("scripts") 
	        			&& !file.equals("web_images")) {
	        		toc = toc + "<li><a href=\"./" + escapeHtml(file) + "/index.html\">" + escapeHtml(file) + "</a>\n";
	        	}
	        }
	        toc = toc + "</ul>";
	        toc = toc + htmlEventFileEnd;
			String tocPath= "";
			// Write it to the file.
			try {
				final File tocFile = new File(outFolderPrimaryPath, "index.html");
				tocFile.createNewFile();
				tocPath = tocFile.getAbsolutePath();
				try (final BufferedWriter tocBuffer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(tocPath), StandardCharsets.UTF_8))) {
					tocBuffer.write(toc);
					tocBuffer.flush();
				}
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening summary file " + tocPath + " for write "
						+ ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "\t\t\t<li><a onclick=\"javascript:myPopup('./summary.html', 'Summary', '750', '450')\">Summary Report</a></li>\n";
		}	
		// Return to original filter settings
		if(originalFilterName != null) {
			ourGUI.getFilterEditor()
					.applyGivenFilter(ourGUI.getSavedFilterData().getSavedFilterByName(originalFilterName));			
		} else {
			ourGUI.getFilterEditor().applyGivenFilter(null);			
		}
		// Close the output buffer before finishedActions lets another export start
		try {
			outBuffer.flush();
			outBuffer.close();
			setWorking("Export complete.");
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(ourGUI, "HTML output File: IO Exception writing data file " + ex.getMessage());
		}
		finishedActions();
	}

	//
	// Private method to make the final directory path after any relevant
	// checkboxes and text fields parameters have been changed.
	//
	private void makeFinalPath() {
		// Need to add on the subdirectory if this box is checked
		if (subdirsBox.isSelected()) {
			outFolderPath = outFolderPrimaryPath + System.getProperty("file.separator")
					+ Utils.getFileWoExt(ourGUI.getOpenFile());
		} else {
			outFolderPath = outFolderPrimaryPath;
		}
		// Now create a file for this folder
		finalFolder = new File(outFolderPath);
		finalDirLabel.setText(outFolderPath);
		exportFolderField.setText(outFolderPrimaryPath);  // Show the user the primary directory
	}

	//
	// Write one line to the main HTML file
	//
	private boolean writeDataLine(final String line) {
		// Returns false only on an IOException. Callers ignore the result, so the export continues
		// after a failed write.
		try {
			outBuffer.write(line);
		} catch (final UnsupportedEncodingException e) {
			System.out.println(e.getMessage());
		} catch (final IOException e) {
			JOptionPane.showMessageDialog(ourGUI,
					"HTML output File: IO Exception writing data file " + e.getMessage());
			return false;
		}
		return true;
	}

	// Update the status while working
	private void setWorking(final String status) {
		workingLabel.setText(status);
		workingLabel.revalidate();
		workingLabel.repaint();
		exportFrame.revalidate();
		exportFrame.repaint();
	}

	// Encode plain text for use in HTML content and attribute values
	private String escapeHtml(final String text) {
		if (text == null) return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	// Encode plain text for use in a quoted JavaScript string inside an HTML attribute
	private String escapeJsInAttribute(final String text) {
		if (text == null) return "";
		String result = text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
		return escapeHtml(result);
	}

	// Clean up for the html file - sometimes names contain "\n", "." or "/"
	private String correctFilename(String nameIn) {
		String result = nameIn.replace("/", "-");
		result = result.replace(".", "_");
		result = result.replace("\\n", " ");
		return result;
	}

	/**
	 * Undoes the disabling done when export started and releases the main and event page
	 * writers. It must be reached on every exit from exportWork.
	 */
	private void finishedActions() {
		for (Writer openWriter : new Writer[] {outBuffer, evBuffer}) {
			try {
				if (openWriter != null) openWriter.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		exportButton.setEnabled(true);
		browseButton.setEnabled(true);
		ourGUI.getTimePanel().setScreenEnabled(true);
		ourGUI.getTimePanel().repaint();
	}

	/*
	 * Accessor methods for the dialog parameters.
	 * Used to save the values in the settings and read them back in when
	 * the dialog is opened. This way any updates made during the working session
	 * will be preserved.
	 */

	// Set the primary path for the HTML data files
	public void setHTMLPrimaryPath(final String path) {
		outFolderPrimaryPath = path;
		makeFinalPath();
		revalidate();
		repaint();
	}

	// Get the HTML primary path string
	public String getHTMLPrimaryPathString() {
		return outFolderPrimaryPath;
	}
	
	//Set whether to create subdirectories for each exported file.
	public void setHTMLSubdirs(boolean subdirs) {
		subdirsBox.setSelected(subdirs);
		makeFinalPath();
	}

	// Get the subdirectory checkbox value
	public boolean getHTMLSubdirs() {
		return subdirsBox.isSelected();
	}
	
	// Set the desired width of the html graphics.
	public void setHTMLWidth(final int width) {
		newWidth = width;
		widthField.setText(String.valueOf(width));
	}

	// Get the HTML width value.
	public int getHTMLWidth() {
		return newWidth;
	}

	//
	// Method to write the dialog data to JSON format
	//
    public void toJSON(JSONWriter writer) {
    	// Values are read through the GUI's registered HTML dialog rather than from this object's
    	// fields.
    	writer.key("exportHTML")
		.object()
			.key("folder").value(ourGUI.getHTMLDialog().getHTMLPrimaryPathString())
			.key("subdirs").value(ourGUI.getHTMLDialog().getHTMLSubdirs())
			.key("width").value(ourGUI.getHTMLDialog().getHTMLWidth())
		.endObject();
    }
}
