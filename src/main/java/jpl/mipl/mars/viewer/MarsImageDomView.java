package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.SwingWorker;
import jpl.mipl.mars.viewer.util.RdrImageNode;

import org.w3c.dom.Document;

/**
 * MarsImageDomView: panel for viewing the contents of an image 
 * label assuming a DOM label.
 *
 * <P>
 * There are two views: one as a DOM tree, one as plain text.
 *
 */
public class 
MarsImageDomView
    extends JPanel
    implements PropertyChangeListener {

    /********************************************************************
     *                       INTERNAL VARIABLES
     *******************************************************************/

    /**
     * Radio button set for view selection.
     *
     */
    protected JRadioButton _viewTreeBtn = null;
    protected String _viewTreeStr = "viewAsTree";
    protected JRadioButton _viewTextBtn = null;
    protected String _viewTextStr = "viewAsText";
    protected ButtonGroup _buttonGroup = null;
    protected String _refreshTextStr = "refresh";

    /**
     * The variables below are related to view display.
     *
     */
    
    /**
     * Top of panel, holds view selection.
     *
     */
    protected JPanel _topPanel = null;
    
    /**
     * Main panel.
     *
     */
    protected JPanel _mainPanel = null;

    /**
     * Empty panel (default).
     *
     */
    protected JPanel _defPanel = null;

    /**
     * Panel that displays the view refresh message.
     *
     */
    protected JPanel _refreshPanel = null;

    /**
     * Display filename (name only).
     *
     */
    protected JLabel _fileLabel = null;
    protected String _filename = "N/A";

    /**
     * The current File Label (XML).
     *
     */
    protected Document _label = null;

    /**
     * File label as tree.
     *
     */
    protected MarsImageDomTree _treeView;
    protected JPanel _treeViewPanel = null;

    /**
     * File label as text.
     *
     */
    protected JPanel _textViewPanel = null;
    protected JTextArea _textArea = null;

    /**
     * The model.
     *
     */
    protected PropertyManager _model = null;

    /**
     * Cached state of tree display.
     *
     */
    MarsImageDomTree.TreeDisplayState cachedState;

    /**
     * Property override: always show entire frame contents when
     * new content is available. Otherwise, the window is only resized
     * if contents cannot be shown.
     *
     */
    protected boolean alwaysResizeWindow = false;

    /**
     * Count of label loads started; only the latest one is shown.
     *
     */
    private volatile int _updateCount = 0;

    /********************************************************************
     *                          CONSTRUCTORS
     *******************************************************************/
    public 
    MarsImageDomView(PropertyManager model) {
	super();

	_model = model;

	checkOverrides();

	// Listen out.
	model.addPropertyChangeListener(this);

	// Build the gui.
	buildGui();

	// Check initial case.
	RdrImageNode img_node =
	    (RdrImageNode)_model.getProperty("active_image_node");
	RdrImageContent img_content =
	    (img_node == null) ? null : img_node.getImageContent(0);
	// The initial label is loaded directly, not through a worker, and only from content index 0.
	if (img_content != null) {
	    String filename = img_content.getFilename();
	    Document label = img_content.getLabel();
	    filename = img_content.getFilename();
	    label = img_content.getLabel();
	    setFileLabel(filename, label);
	}	
    } // END constructor


    /**
     * Check for overrides. 
     *
     */
    protected void
    checkOverrides() {
	String key = "miv.label.view.resize.always";
	String str = System.getProperty(key);

	if (str != null) {
	    // Boolean.parseBoolean is true only for "true" in any case. Any other value leaves the
	    // default of false.
	    boolean tmp_bool = Boolean.parseBoolean(str);
	    if (tmp_bool != false) {
		this.alwaysResizeWindow = tmp_bool; 
	    }
	}
    }

    /********************************************************************
     *                       PROPERTY CHANGE LISTENERS
     *******************************************************************/
    public void 
    propertyChange(PropertyChangeEvent ev) {
	if (ev.getPropertyName().equalsIgnoreCase("active_image_node")) {
	    // A hidden view ignores node changes and keeps its old label until an event arrives while
	    // it is showing.
	    if (! isShowing() ) {
		return;
	    }
	
	    // For now, it looks like we can use this trigger for updates.
	    update();
	}
    }

    /********************************************************************
     *                       OTHER METHODS 
     *******************************************************************/

    /**
     * Build the gui.
     *
     */
    protected void
    buildGui() {
	setLayout(new BorderLayout());
	buildDefault();
	// The order matters. buildCenter uses _defPanel from buildDefault. refreshView needs both
	// _mainPanel and the radio buttons, so it must run last.
	buildCenter();
	buildTop();
	refreshView();
    }

    /**
     * Build the default view (JLabel with "No product selected" message)
     * and the refresh view.
     *
     */
    protected void
    buildDefault() {
	// Form default panel: just label.
	_defPanel = new JPanel();
	JLabel panel_label = new JLabel( "No product selected" );
	panel_label.setHorizontalAlignment(SwingConstants.CENTER );
	_defPanel.setLayout(new BorderLayout());
	_defPanel.add(panel_label, BorderLayout.CENTER);

	_refreshPanel = new JPanel();
	panel_label = new JLabel( "Refreshing..." );
	panel_label.setHorizontalAlignment(SwingConstants.CENTER );
	_refreshPanel.setLayout(new BorderLayout());
	_refreshPanel.add(panel_label, BorderLayout.CENTER);

    }

    protected void
    buildTop() {
	_topPanel = new JPanel();
	 _topPanel.setLayout(new BoxLayout( _topPanel, BoxLayout.Y_AXIS));
	 _topPanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "Label View" ));

	JPanel panel = new JPanel();
	BoxLayout panel_boxlayout =
	    new BoxLayout(panel, BoxLayout.X_AXIS);
	panel.setLayout(panel_boxlayout);
	panel.add(new JLabel("File: "));
	_fileLabel = new JLabel(_filename);
	panel.add(_fileLabel);
	panel.add(Box.createHorizontalGlue());

	JPanel buttonPanel = new JPanel();
	BoxLayout button_boxlayout =
	    new BoxLayout(buttonPanel, BoxLayout.X_AXIS);
	buttonPanel.setLayout( button_boxlayout );

	_buttonGroup = new ButtonGroup();
	_viewTreeBtn = new JRadioButton("Tree");
	_viewTreeBtn.setActionCommand(_viewTreeStr);
	_viewTextBtn = new JRadioButton("XML");
	_viewTextBtn.setActionCommand(_viewTextStr);

	_buttonGroup.add(_viewTreeBtn);
	_buttonGroup.add(_viewTextBtn);

	buttonPanel.add(new JLabel("View as: "));
	buttonPanel.add(Box.createHorizontalStrut(3));
	buttonPanel.add(_viewTreeBtn);
	buttonPanel.add(Box.createHorizontalStrut(3));
	buttonPanel.add(_viewTextBtn);
	buttonPanel.add(Box.createHorizontalStrut(3));
	buttonPanel.add(Box.createHorizontalGlue());

	_topPanel.add(panel);
	_topPanel.add(buttonPanel);

	// Add listeners.
	_viewTreeBtn.setSelected(true);
	_viewTreeBtn.addActionListener(
				       new ActionListener() {
					       public void
					       actionPerformed(ActionEvent ev) {
						   String selectStr = ev.getActionCommand();
						   if (selectStr.equals(_viewTreeStr)) {
						       refreshView(_viewTreeStr);
						   }
					       }
					   }
				       );
	_viewTextBtn.addActionListener(
				       new ActionListener() {
					       public void
					       actionPerformed(ActionEvent ev) {
						   String selectStr = ev.getActionCommand();
						   if (selectStr.equals(_viewTextStr)) {
						       refreshView(_viewTextStr);
						   }
					       }
					   }
				       );
	


	add(_topPanel, BorderLayout.NORTH);
    }

    protected void
    buildCenter() {
	_mainPanel = new JPanel();
	_mainPanel.setLayout(new BorderLayout());
	add(_mainPanel, BorderLayout.CENTER);


	// Build the views to show. Start with tree view.
	_treeViewPanel = new JPanel();
	_treeViewPanel.setLayout(new BorderLayout());
	// _label is still null while building, so the tree panel starts with the default panel.
	refreshTreeViewPanel(_label);

	// Create the text panel now, even if it won't be displayed now.
	_textViewPanel = buildTextView(_label);
    }
    

    protected void
    refreshView() {
	refreshView(null);
    }

    protected void
    refreshView(String refreshParam) {
	// Exactly one panel is shown. A refreshParam matching none of the four cases leaves the main
	// panel empty.
	_mainPanel.removeAll();
	if (refreshParam == null) {
	    if (_viewTextBtn.isSelected()) {
		_mainPanel.add(_textViewPanel, BorderLayout.CENTER);
	    } else {
		_mainPanel.add(_treeViewPanel, BorderLayout.CENTER);
	    }
	} else if (refreshParam.equals(_viewTreeStr)) {
	    _mainPanel.add(_treeViewPanel, BorderLayout.CENTER);
	} else if (refreshParam.equals(_viewTextStr)) {
	    _mainPanel.add(_textViewPanel, BorderLayout.CENTER);
	} else if (refreshParam.equals(_refreshTextStr)) {
	    _mainPanel.add(_refreshPanel, BorderLayout.CENTER);
	}
	
	_mainPanel.invalidate();
	_mainPanel.validate();
	_mainPanel.repaint();
	add(_mainPanel, BorderLayout.CENTER);
	invalidate();
	repaint();
    }

    protected void
    refreshTreeViewPanel(Document label) {
	_treeViewPanel.removeAll();

	// First, let's get the current state of the tree.
	MarsImageDomTree.TreeDisplayState displayState = null;
	// Keep the old tree's expand/scroll state before it is dropped. nullify() releases the old
	// tree before a new one replaces it.
	if (_treeView != null) {
	    displayState = _treeView.getDisplayState();

	    // The treeView must go.
	    _treeView.nullify();
	}

	// Only a non-empty state replaces the cache. A tree that showed nothing does not erase the
	// state remembered from an earlier label.
	if (displayState != null) {
	    if (! displayState.isEmpty()) {
		cachedState = displayState;
	    }
	}

	if (label == null) {
	    // Set the tree view panel to the default.
	    _treeView = null;
	    _treeViewPanel.add(_defPanel, BorderLayout.CENTER);
	} else {
	    // Create tree representation.
	    _treeView = new MarsImageDomTree(label);
	    _treeViewPanel.add(_treeView, BorderLayout.CENTER);
	    
	    // The cached state is applied to every new tree, including trees for a different label.
	    if (cachedState != null) {
		_treeView.restoreDisplayState(cachedState);
	    }
	}
	
    }

    protected JPanel
    buildTextView(Document label) {
	// With no label the shared default panel is returned, and _textArea keeps whatever it held
	// before.
	if (label == null) {
	    return _defPanel;
	} 

	JPanel textViewPanel = new JPanel();
	textViewPanel.setLayout(new BorderLayout());

	_textArea = new JTextArea(documentToString(label));
        _textArea.setEditable(false);
	textViewPanel.add( new JScrollPane(_textArea), BorderLayout.CENTER);

	return (textViewPanel);
    }

    public void
    setFileLabel(String filename, Document label) {
	_label = label;

	_filename = filename;
	if (_filename == null) {
	    _fileLabel.setText("N/A");
	} else {
	    _fileLabel.setText(_filename);
	}

	_textViewPanel = buildTextView(_label);
	refreshTreeViewPanel(_label);

	// Control the view.
	if (_viewTreeBtn.isSelected()) {
	    refreshView();
	} else {
	    refreshView();
	}
    } 

    public Document
    getFileLabel() {
	return _label;
    }

    public String
    getFilename() {
	return _filename;
    }


    /**
     * Convert XML document -> String.
     *
     */
    protected String 
    documentToString(Document doc) {  
	
	StringWriter writer = new StringWriter();
	Transformer serializer;
	
	String returnStr = "";

	try {  
	    // This is an identity copy of the whole document with indenting turned on. indent-amount
	    // is a Xalan extension attribute; processors that are not Xalan-based may ignore it.
	    String transformProg = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
		"<xsl:stylesheet version=\"1.0\" xmlns:xalan=\"http://xml.apache.org/xslt\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"+
		"<xsl:output method=\"xml\" indent=\"yes\" xalan:indent-amount=\"4\" />"+
		"<xsl:template match=\"/\">"+
		"<xsl:copy-of select=\".\"/>"+
		"</xsl:template>"+
		"</xsl:stylesheet>";
	    
	    StreamSource transformSource =   
		new StreamSource(new StringReader(transformProg)); 
	    TransformerFactory tfactory = TransformerFactory.newInstance();
	    serializer = tfactory.newTemplates(transformSource).newTransformer();
	    serializer.transform(new DOMSource(doc), new StreamResult(writer));
	    returnStr = writer.toString();
	}
	catch (Exception ex) {
	    System.err.println("ERROR OCCURRED!");
	    ex.printStackTrace();
	} 
	
	return returnStr;
    }

    /**
     * Refresh the view from the active image node. The label is
     * loaded in a SwingWorker; meanwhile the view shows a refresh
     * message.
     */ 
    public synchronized void
    update() {
	// Grab the current image content.
	RdrImageNode img_node =
	    (RdrImageNode)_model.getProperty("active_image_node");
	RdrImageContent img_content =
	    (img_node == null) ? null : img_node.getImageContent(0);

	// Set the view to say that we are updating: for the moment, 
	// the view will show a message that "Refreshing..." is occurring.
	refreshView(_refreshTextStr);

	// Each update gets a new id, and finished() drops any result whose id is no longer the latest.
	// For example, two quick selections get ids 1 and 2; if load 1 ends after load 2, it is
	// discarded because _updateCount is already 2.
	final int update_id = ++_updateCount;

	SwingWorker worker = new SwingWorker() {
		String filename = null;
		Document label = null;
			
		public Object
		construct() {
		    // img_content is captured when update() is called. A later change of active node
		    // starts a new update rather than changing this one.
		    if (img_content != null) {
			filename = img_content.getFilename();
			label = img_content.getLabel();
		    }
		    return null;
		}
			
		public void
		finished() {
		    if (update_id != _updateCount) {
			return;
		    }
		    // The old label is read before setFileLabel replaces it. The frame is resized only
		    // when going from no label to a label, not when switching between products.
		    Document tmp_label = getFileLabel();
		    setFileLabel(filename, label);
					
		    if ((label != null) && (tmp_label == null)) {  
			// Resize for content.
			Object comp = SwingUtilities.getWindowAncestor(MarsImageDomView.this);
			if (comp instanceof JFrame) {
			    checkFrameSize((JFrame)comp);
			}
		    }
		} 
	    }; 
	worker.start();
    }  
	
    /**
     * Routine to dynamically adjust the size of the label
     * viewer.
     *
     */
    protected void 
    checkFrameSize(JFrame frame) {
	if (frame == null) {
	    return;
	}

	// pack() sets the frame to its preferred size, so this can shrink the window as well as grow
	// it.
	if (this.alwaysResizeWindow) {
	    frame.pack();
	    return;
	}

	// Each side grows to the preferred size on its own, and the frame never shrinks. For example,
	// size 600x400 with preferred 800x300 becomes 800x400.
	Dimension pref_size = frame.getPreferredSize();
	Dimension size = frame.getSize();
	double min_width = size.getWidth();
	double min_height = size.getHeight();


	if ((size.getWidth() < pref_size.getWidth()) ||
	    (size.getHeight() < pref_size.getHeight())) {

	    if (size.getWidth() < pref_size.getWidth()) {
		min_width = pref_size.getWidth();
	    }
	    if (size.getHeight() < pref_size.getHeight()) {
		min_height = pref_size.getHeight();
	    }

	    frame.setSize(new Dimension((int) min_width,
					(int) min_height));
	}
    }


} // END: class MarsImageDomView
