package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.ImageTriple;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.jade.tools.stereo.api.UpdateObserver;
import jpl.mipl.jade.tools.stereo.util.CoordToContentPixelValueSync;
import jpl.mipl.jade.tools.stereo.util.FitToScreenCalculatorTripleContent;
import jpl.mipl.mars.viewer.MarsImageDataPanel;
import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.RotationController;
import jpl.mipl.mars.viewer.ui.ZoomBox;
import jpl.mipl.mars.viewer.ui.ZoomModel;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.FitToScreenSync;

/**
 * Top-level viewer pane: a menu on top, a control strip, the image view area and a DN strip, kept
 * in step with the PropertyManager and the StereoState in both directions. Most GUI-to-model paths
 * compare values before writing, because each side's listener writes back to the other.
 */
public class MainPanel extends JPanel
{
	// member data
	private final String className_ = "MainPanel";
	
	protected final int      DEFAULT_INDEX         = 0;
	protected final String   STRING_NULL           = "NULL";
	protected final String   STRING_EMPTY          = "Empty";
	protected final String   DEFAULT_EMPTY_MESSAGE = "No products selected.";
	
	// property model
	protected PropertyManager      _model               = null;
	protected AppPropChangeListener _propChangeListener  = null;
	
	// external model
	protected StereoState          _stereoModel = null;
	protected StereoPropChangeListener _stereoPropChangeListener = null;
	
	// GUI items
	protected ApplicationMenu _menu;
	protected JPanel    _controlPanel          = null;
	protected JPanel    _viewAreaPanel         = null;
	protected JPanel    _dnPanel               = null;
	protected JDialog   _contentControl        = null;
	protected String    _emptyMessage          = DEFAULT_EMPTY_MESSAGE;
	
	// Left control panel
	protected JCheckBox    _overlaysBox       = null;
	protected JCheckBox    _gridEnabledBox    = null;
	
	protected MainView           _mainviewPanel;
	protected OpenFileSelectorAction _openFileSelectorAction;
	
	// console control window
	protected ButtonGroup          _controlButtonGroup     = null;
	protected JRadioButton         _viewControlButton      = null;
	protected JRadioButton         _hideControlButton      = null;
	protected String               _viewControlStr         = "View";
	protected String               _hideControlStr         = "Hide";
	
	// console dn window
	protected JDialog              _dataTreeFrame          = null;
	protected ButtonGroup          _dnButtonGroup          = null;
	protected JRadioButton         _viewDnButton           = null;
	protected JRadioButton         _hideDnButton           = null;
	protected String               _viewDnStr              = "View DNs";
	protected String               _hideDnStr              = "Hide DNs";
	protected MarsImageDataPanel           _dataTree               = null;
	protected DataTreeChangeListener _dataTreeListener     = null;
	protected ImagePositionPanel   _positionPanel;
	protected JPanel _emptyPanel;
	protected DisparityControlPanel   _dispControlPanel;
	
	// zoom box
	protected ZoomModel             _zoomModel   = null;
	protected ZoomBox               _zoomBox     = null;
	
	// rotation dialog
	protected JDialog               _rotateDialog = null;
	protected RotationController    _rotControl = null;
	
	
	// holder for active image and node
	protected ContentTriple _activeImages = null;
	protected ImageTriple   _activeNode   = null;
	
	// size of panel
	protected int _width  = 300;
	protected int _height = 300;
	
	// panel numerical formats
	protected String       _zoomFormat  = "#.##";
	protected NumberFormat _zoomFormatter = null;
	
	// active overlay mode flag
	protected boolean _overlayMode        = false;
	
	// main panel has been initialized
	protected boolean _initialized        = false;
	
	// overlay component active state
	protected boolean _overlayWasActive   = false;
	
	// grid component active state
	protected boolean _gridWasActive      = false;
	
	protected ImageDataModel _imageDataModel; 
	
	/**
	 * The model must hold "stereo_ui_model" and "image_data_model" before construction; the whole
	 * GUI is built here.
	 */
	public MainPanel(PropertyManager model)
	{
		_model = model;
		init();
	}
	
	/**
	 *	initialization method
	 */
	protected void init()
	{
		// Both objects must already be stored under these keys; a missing stereo_ui_model fails on
		// the listener registration below.
		_stereoModel = (StereoState) _model.getProperty("stereo_ui_model");
		_imageDataModel = (ImageDataModel) _model.getProperty("image_data_model");
		_overlayMode = _model.getBooleanProperty("view_overlays_selected");
		
		_propChangeListener = new AppPropChangeListener();
		_model.addPropertyChangeListener(_propChangeListener);
		
		_stereoPropChangeListener = new StereoPropChangeListener();
		_stereoModel.addPropertyChangeListener(_stereoPropChangeListener);
		
		//
		// ---- listen for coordinate change 
		//
		CoordToContentPixelValueSync pixelSync = new CoordToContentPixelValueSync(_model);
		_model.addPropertyChangeListener(pixelSync);
		
		//
		// ---- this is the zoom value formatter
		//
		_zoomFormatter = new DecimalFormat(_zoomFormat);
		
		//
		// ---- set the 'Fit To Screen' calculator
		//
		FitToScreenSync.setCalculator(new FitToScreenCalculatorTripleContent(_model));
		
		//
		// ---- run the GUI creator
		//
		UiBuilder  uiBuilder = new UiBuilder();
		// The listeners registered above use GUI fields that are only assigned inside this call,
		// so handled properties must not change until construction returns.
		uiBuilder.run();
	}
	
	/**
	 *	update GUI with new images
	 */
	protected boolean updateImages(ContentTriple newContent)
	{
		//
		// ---- save the active images
		//
		_activeImages = newContent;
		
		//
		// ---- add observer to newly updated images
		//
		if (_activeImages != null) {
			// Every call registers a fresh observer on the new triple.
			ContentTripleObserver observer = new ContentTripleObserver(_activeImages);
			_activeImages.addUpdateObserver(observer);
		}
		
		//
		// ---- save active state of overlay and grid buttons
		//
		_overlayWasActive = _overlaysBox.isSelected();
		_gridWasActive    = _gridEnabledBox.isSelected();
		
		//
		// ---- create and fill in the display panels
		//
		prepareDisplays();
		
		//
		// ---- update the GUI components that are dependent on the images
		//
		refreshComponents();
		
		//
		// ---- activate the overlay mode if selected
		//
		setImagesOverlayMode(_model.getBooleanProperty("view_overlays_selected"));
		
		// The result is always true.
		return true;
	}
	
	/**
	 *	generates displays for current active content
	 */
	protected void prepareDisplays()
	{
		//
		// ---- see if new content is null, if so make the null picture
		//
		if (_activeImages == null) {
			
			// The view area is swapped only when the other panel is present, so repeated null or
			// repeated non-null content leaves the layout alone. The empty panel is the starting
			// state.
			if (_viewAreaPanel.isAncestorOf(_mainviewPanel)) {
				_viewAreaPanel.removeAll();
				_viewAreaPanel.add(_emptyPanel, BorderLayout.CENTER);
				// Components were removed and added, so the layout is invalidated and redone.
				_viewAreaPanel.invalidate();
				_viewAreaPanel.revalidate();
			}
		}
		else {
			if (_viewAreaPanel.isAncestorOf(_emptyPanel)) {
				_viewAreaPanel.removeAll();
				_viewAreaPanel.add(_mainviewPanel, BorderLayout.CENTER);
				_viewAreaPanel.invalidate();
				_viewAreaPanel.revalidate();
			}
		}
	}
	
	/**
	 *	set active image list index; currently does nothing
	 */
	protected void setActiveSetIndex(int index)
	{
	}
	
	// ---- property change listener ----------------------------------------------------------------
	class AppPropChangeListener implements PropertyChangeListener
	{
		public AppPropChangeListener() {
			//
			// ---- nothing here at the moment
			//
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			String key = event.getPropertyName();
			
			//
			// ---- this section is for data that changes both the model and the GUI
			//
			if (key.equalsIgnoreCase("zoom_factor")) {
				
				// The new value must be a Float. Zoom changes with no active content are ignored.
				float factor = ((Float) event.getNewValue()).floatValue();
				if (_activeImages == null) {
					return;
				}
				
				try {
					_activeImages.setScale(factor);
				}
				catch (Exception e) {
					String message = "Exception occurred while updating zoom.\n" +
                                     "Received following error message: \n" + 
                                     e.getMessage() + "\n" +
									 "See stack trace for more information.\n\n";
					JOptionPane.showMessageDialog(MainPanel.this, message, "Error Message", 
												  JOptionPane.ERROR_MESSAGE);
				}
				
			}
			else if (key.equalsIgnoreCase("position")) {
				//
				// ---- no action for position changes
				//
			}
			//
			// ---- this section is for those that act changes to the properties
			// ---- they are cascaded...if a GUI item is clicked then the model is changed
            // ---- if the model is changed then the GUI is changed, therefore we have a firing loop
            // ---- here we go below to prevent the cascading firings
			//
			if (key.equalsIgnoreCase("view_overlays_selected")) {
				
				boolean newMode = ((Boolean) event.getNewValue()).booleanValue();
				// Only a real change is acted on. Setting the checkbox below fires its item
				// listener, which writes this property back; this check ends that round trip.
				if (_overlayMode != newMode) {
					//
					// --- set the new overlay mode
					//
					_overlayMode = newMode;
					
					//
					// ---- update the GUI item
					//
					if (_overlaysBox.isSelected() != _overlayMode) {
						_overlaysBox.setSelected(_overlayMode);
					}
					
					//
					// ---- activate the currently selected node's overlay mode
					//
					setImagesOverlayMode(_overlayMode);
					
					//
					// ---- refresh the control panel, it may need to change to accommodate new mode
					//
					refreshControlPanel();
				}
			}
			//
			// ---- this section is executed when the user changes the active product
			//
			else if (key.equalsIgnoreCase("content_triple")) {
				
				ContentTriple newActive = (ContentTriple) event.getNewValue();
				
				updateImages(newActive);
				
			}
			//
			// ---- this section is executed when graphics detect cursor position change
			//
			else if (key.equalsIgnoreCase("line_number")) {
				// Line and sample changes only prompt the DN panel to re-read its data.
				_dataTree.changeOccurred();
			}
			else if (key.equalsIgnoreCase("sample_number")) {
				_dataTree.changeOccurred();
			}
			else if (key.equalsIgnoreCase("rotation_angle")) {
				float angle = ((Float) event.getNewValue()).floatValue();
				
				// The controller is kept in step even when there is no active content; only the
				// content rotation needs a triple.
				_rotControl.getModel().setRadians(angle);
				
				if (_activeImages != null) {
					_activeImages.setRotationAngle(angle);
				}
			}
			else if (key.equalsIgnoreCase("active_image_node")) {
				refreshComponents();
			}
			else if (key.equalsIgnoreCase("image_mouse_coordinates")) {
				_dataTree.changeOccurred();
				
				Point coords = (Point) event.getNewValue();
				// A point with both coordinates at Integer.MIN_VALUE clears the line and sample
				// readouts; a null point or any other value leaves them as they are.
				if (coords != null && coords.x == Integer.MIN_VALUE && coords.y == Integer.MIN_VALUE) {
					_model.setProperty("line_number", "");
					_model.setProperty("sample_number", "");
				}
			}
			else if (key.equalsIgnoreCase("view_control_window")) {
				boolean show = ((Boolean) event.getNewValue()).booleanValue();
				// doClick runs the button's ViewWindowListener, which shows or hides the window
				// and updates the property only if it differs.
				JRadioButton viewButton = show ? _viewControlButton : _hideControlButton;
				viewButton.doClick();
			}
			else if (key.equalsIgnoreCase("view_dn_window")) {
				boolean show = ((Boolean) event.getNewValue()).booleanValue();
				JRadioButton viewButton = show ? _viewDnButton : _hideDnButton;
				viewButton.doClick();
			}
			else if (key.equalsIgnoreCase("view_rotation_window")) {
				Object value = event.getNewValue();
				// A null new value is treated as a request to show the dialog.
				boolean show = value == null ? true : ((Boolean) value).booleanValue();
				_rotateDialog.setVisible(show);
				
				// bring to the top if it is being shown
				if (show) {
					_rotateDialog.toFront();
				}
			}
			else if (key.equalsIgnoreCase("view_overlays_selected")) {
				boolean selected = ((Boolean) event.getNewValue()).booleanValue();
				if (selected != _overlaysBox.isSelected()) {
					_overlaysBox.doClick();
				}
			}
		}
	}
	
	/**
	 *	updates all non image data components for the current active images
	 */
	protected void refreshComponents()
	{
		// The three refreshes run as one unit under this panel's monitor.
		synchronized (this) {
			refreshControlPanel();
			refreshDataTree();
			refreshOverlayBox();
		}
	}
	
	protected void refreshOverlayBox()
	{
		// ---- overlay enabled only if the triple has a real disparity image and content is active
		boolean overlayEnable = false;
		// Overlays and the grid are enabled only when an image_triple exists, its disparity image
		// is not virtual, and content is active.
		ImageTriple triple = (ImageTriple) _model.getProperty("image_triple");
		if (triple != null) {
			if (triple.isDisparityVirtual() == false) {
				
				if (_activeImages != null) {
					overlayEnable = true;
				}
				
			}
		}
		
		if (overlayEnable == true) {
			_overlaysBox.setEnabled(true);
			// This write fires the property listener, which updates _overlayMode, the checkbox and
			// the content's overlay mode when the value changes.
			_model.setProperty("view_overlays_selected", _overlayWasActive);
			_gridEnabledBox.setEnabled(true);
			_stereoModel.setGridViewEnabled(_gridWasActive);
		}
		else {
			// The property is cleared before the box is disabled, so the listener unchecks the box
			// through the usual path.
			_model.setProperty("view_overlays_selected", false);
			_overlaysBox.setEnabled(false);
			_stereoModel.setGridViewEnabled(false);
			_gridEnabledBox.setEnabled(false);
		}
	}
	
	/**
	 *	sets the current node to overlay mode, if possible
	 */
	protected void setImagesOverlayMode(boolean overlayMode)
	{
		// nothing to change when no content is active
		if (_activeImages == null) {
			return;
		}
		
		try {
			// set content mode
			_activeImages.enableOverlayMode(overlayMode);
		}
		catch (Exception e) {
			e.printStackTrace();
			String message = "Error occurred while changing overlay mode for image contents\n" +
								"See stack trace for more information.\n";
			JOptionPane.showMessageDialog(this, message, "Overlay Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 *	updates the control panel with the controls for the current active node
	 */
	protected void refreshControlPanel()
	{	
		// ---- dialog is not visible, return
		if (!_contentControl.isShowing()) {
			return;
		}
		
		JPanel controls = null;
		if (_activeImages == null) {
			controls = GuiUtils.createMessagePanel("  No images selected.  ");
		}
		else {
			// get the panel, if possible
			controls = _activeImages.getControl();
			
			// if no panel returned then provide a generic label for info
			if (controls == null) {
				controls = GuiUtils.createMessagePanel("  No controls available.  ");
			}
		}
		
		// ---- swap content in the control dialog
		_contentControl.getContentPane().removeAll();
		// The dialog is packed after the swap so its size follows the new controls.
		_contentControl.getContentPane().add(controls);
		_contentControl.pack();
	}
	
	/**
	 *	updates the DN data tree with the left, right and disparity images of the active content
	 */
	protected void refreshDataTree()
	{
		// ---- do not update it if not being watched
		if (!_dataTree.isShowing()) {
			return;
		}
		
		// if current active node is null, then clear the tallies
		if (_activeImages == null) {
			_dataTree.reset();
		}
		else {
			// The extractor receives exactly three entries in the order left, right, disparity.
			java.util.List list = new ArrayList();
			list.add(_activeImages.getLeftImage());
			list.add(_activeImages.getRightImage());
			list.add(_activeImages.getDisparityImage());
			ContentDataNodeExtractor extractor = new ContentDataNodeExtractor(list);
			_imageDataModel.setSourceContent(null);
			_imageDataModel.setExtractor(extractor);
		}
	}
	/**
	 *	creates a message panel for the given text
	 */
	public void displayMessage(String message)
	{
		GuiUtils.createMessagePanel(message);
	}
	
	protected void viewWindow(String key, boolean show)
	{
		// view the control window
		if (key.equals("view_control_window")) {
			if (show) {
				_contentControl.setVisible(true);
				refreshControlPanel();
			}
			else {
				_contentControl.setVisible(false);
			}
		}
		// view the dn tree window
		else if (key.equals("view_dn_window")) {
			if (show) {
				refreshDataTree();
				_dataTreeFrame.pack();
				_dataTreeFrame.setVisible(true);
			}
			else {
				_dataTreeFrame.setVisible(false);
			}
		}
		
	}
	
	public void showFileSelector()
	{
		if (_openFileSelectorAction == null) {
			_openFileSelectorAction = new OpenFileSelectorAction(_model, this);
		}
		
		_openFileSelectorAction.run();
	}
	
	
	/**
	 * Follows StereoState changes: it mirrors the grid selection into its checkbox and refreshes
	 * DN readouts on stereo cursor moves.
	 */
	class StereoPropChangeListener implements PropertyChangeListener
	{
		public StereoPropChangeListener()
		{
			//
			// ---- nothing here for now
			//
		}
		
		public void propertyChange(PropertyChangeEvent e)
		{
			String key = e.getPropertyName();
			
			if (key.equalsIgnoreCase("adjacent_orientation")) {
				// no action for orientation changes
			}
			else if (key.equalsIgnoreCase("grid_overlay_selected")) {
				// get the new grid mode
				boolean gridMode = _stereoModel.isGridViewEnabled();
				
				// set the gui to match the property mode
				_gridEnabledBox.setSelected(gridMode);
			}
			else if (key.equalsIgnoreCase("stereo_mouse_coordinates")) {
				_dataTree.changeOccurred();
			}
		}
	}
	
	class DataTreeChangeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			// no action
		}
	}
	
	/**
	 * Shared by the View and Hide radio buttons of one window. It shows or hides that window, then
	 * records the requested state in the model under the same key.
	 */
	class ViewWindowListener implements ActionListener
	{
		String windowId;
		boolean openWindowFlag;
		
		public ViewWindowListener(String windowId, boolean openWindowFlag)
		{
			this.windowId = windowId;
			this.openWindowFlag = openWindowFlag;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			viewWindow(windowId, openWindowFlag);
			
			// A property change for this window key clicks the radio button again, which re-enters
			// this method; since the property already equals the flag, no further write happens.
			if (openWindowFlag != _model.getBooleanProperty(windowId)) {
				_model.setProperty(windowId, openWindowFlag);
			}
		}
	}
	
	class ControlWindowListener extends ComponentAdapter
	{
		public void componentHidden(ComponentEvent e)
		{
			// Hiding the dialog by any means, including its close button, selects the Hide button
			// so the button group and the property follow the window.
			_hideControlButton.doClick();
		}
		
		public void componentShown(ComponentEvent e)
		{
			_viewControlButton.doClick();
		}
	}
	
	class DnWindowListener extends ComponentAdapter
	{
		public void componentHidden(ComponentEvent e) 
		{
			_hideDnButton.doClick();
		}
		
		public void componentShown(ComponentEvent e) 
		{
			_viewDnButton.doClick();
		}
	}
	
	class RotatePropertyListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			if (event.getPropertyName().equals("rotation_angle")) {
				float angle = ((Float) event.getNewValue()).floatValue();
				// Exact float comparison with the model stops the loop: the model listener sets
				// the controller's radians, which fires this listener with the same angle.
				if (angle != _model.getFloatProperty("rotation_angle")) {
					_model.setProperty("rotation_angle", angle);
				}
			}
		}
	}
	
	class ContentTripleObserver implements UpdateObserver
	{
		ContentTriple observed;
		
		public ContentTripleObserver(ContentTriple observed)
		{
			this.observed = observed;
		}
		
		public void updateOccured(ContentTriple updatedContent)
		{
			// The observer reacts only to updates from the exact triple it was created for,
			// compared by identity.
			if (updatedContent == null || updatedContent != observed) {
				return;
			}
			else {
				_mainviewPanel.refesh();
			}
		}
	}
	
	class UiBuilder 
	{
		public UiBuilder()
		{
			//
			// ---- do nothing here
			//
		}
		
		public void run()
		{
			createGui();
		}
		
		protected void createGui()
		{	
			// The sub-panels must exist before the split panes are built. createDnPanel needs
			// _imageDataModel and _stereoModel from init, and the menu is created last.
			setLayout(new BorderLayout());
			setToolTipText("Product Viewer Pane");
			
			_dataTreeListener = new DataTreeChangeListener();
			
			//
			// ---- control panel displayed on top
			//
			createControlPanel();
			
			//
			// ---- panel that will pop up control panel for given operator
			//
			createContentControl();
			
			//
			// ---- dn panel displayed on bottom
			//
			createDnPanel();
			
			//
			// ---- panel used to display elector objects (images, graphics)
			//
			createViewPanel();
			
			//
			// ---- create rotation dialog
			//
			createRotationDialog();
			
			//
			// ---- the main menu
			//
			createMenu();
			
			//
			// ---- split the upper portion into control and viewer panels
			//
			JSplitPane vsplit0 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _controlPanel, _viewAreaPanel);
			vsplit0.setOneTouchExpandable(true);
			vsplit0.setBorder(null);
			// Weight 0 gives all extra height in the upper split to the view area, so the control
			// strip keeps its preferred size.
			vsplit0.setResizeWeight(0);
			
			//
			// ---- split the upper/view section and the lower (DN) panel
			//
			JSplitPane vsplit1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, vsplit0, _dnPanel);
			vsplit1.setOneTouchExpandable(true);
			vsplit1.setBorder(null);
			// Weight 1 gives extra height to the upper section, so the DN strip keeps its size
			// when the window grows.
			vsplit1.setResizeWeight(1);
			
			//
			// ---- final composition
			//
			add(vsplit1, BorderLayout.CENTER);
			add(_menu, BorderLayout.NORTH);
		}
		
		protected void createControlPanel()
		{
			//
			// ---- panel on top that holds image and operator controls, as well as bottom D/N panel
			//
			_controlPanel = new JPanel();
			_controlPanel.setBorder(BorderFactory.createEtchedBorder());
			
			//
			// ---- upper section of the control panel for overlay, zoom, etc controls
			//
			JPanel upperPanel = new JPanel();
			
			//
			// ---- the lower section that holds file path/list, DN stuff
			//
			JPanel dnPanel    = new JPanel();
			
			upperPanel.setLayout(new BorderLayout());
			dnPanel.setLayout(new BoxLayout(dnPanel, BoxLayout.X_AXIS));
			
			_controlPanel.setLayout(new BorderLayout());
			
			//
			// ---- container for view mode and other controls
			//
			JPanel viewMode = new JPanel();
			viewMode.setToolTipText("JAI operator controls toggle");
			viewMode.setLayout(new BoxLayout(viewMode, BoxLayout.X_AXIS));
			
			//
			// ---- label for view mode
			//
			JLabel viewLabel = new JLabel("Image Controls :");
			
			//
			// ---- the view controls button group
			//
			_viewControlButton = new JRadioButton(_viewControlStr);
			_viewControlButton.setActionCommand(_viewControlStr);
			_viewControlButton.addActionListener(new ViewWindowListener("view_control_window", true));
			_viewControlButton.setToolTipText("Enable control for current image");
			
			_hideControlButton = new JRadioButton(_hideControlStr);
			_hideControlButton.setActionCommand(_hideControlStr);
			_hideControlButton.addActionListener(new ViewWindowListener("view_control_window", false));
			_hideControlButton.setToolTipText("Disable control for current image");
			
			_controlButtonGroup = new ButtonGroup();
			_controlButtonGroup.add(_viewControlButton);
			_controlButtonGroup.add(_hideControlButton);
			
			viewMode.add(viewLabel);
			viewMode.add(Box.createHorizontalStrut(6));
			viewMode.add(_viewControlButton);
			viewMode.add(Box.createHorizontalStrut(3));
			viewMode.add(_hideControlButton);
			viewMode.add(Box.createHorizontalStrut(3));
			
			//
			// ---- this is the default behavior
			//
			_hideControlButton.setSelected(true);
			
			//
			// ---- panel that holds the zoom controls
			//
			JPanel panelZoom = new JPanel();
			
			//
			// ---- container for zoom options
			//
			panelZoom.setLayout(new BoxLayout(panelZoom, BoxLayout.X_AXIS));
			panelZoom.setToolTipText("Zoom for scale operator for image");
			
			viewMode.setLayout(new BoxLayout(viewMode, BoxLayout.X_AXIS));
			
			JLabel labelZoom = new JLabel("Zoom :");
			
			_zoomModel = new ZoomModel(_model);
			_zoomBox   = new ZoomBox(_zoomModel);
			// Up to 20 zoom entries are shown before the list scrolls.
			_zoomBox.setMaximumRowCount(20);
			
			panelZoom.add(labelZoom);
			panelZoom.add(Box.createHorizontalStrut(5));
			panelZoom.add(_zoomBox);
			panelZoom.add(Box.createHorizontalStrut(5));
			
			//
			// ---- this box turns on/off mode
			//
			JPanel modeBoxHolder = new JPanel();
			modeBoxHolder.setToolTipText("Toggle between normal view and overlay view modes");
			// The initial check and enabled states come from the model, so the box starts
			// consistent with it.
			_overlaysBox = new JCheckBox("View Overlays", _model.getBooleanProperty("view_overlays_selected"));
			_overlaysBox.setEnabled(_model.getBooleanProperty("view_overlays_enabled"));
			_overlaysBox.setMnemonic(KeyEvent.VK_V);
			modeBoxHolder.add(_overlaysBox);
			modeBoxHolder.add(Box.createHorizontalStrut(5));
			
			_overlaysBox.setToolTipText("Toggle between normal view and overlay view modes");
			_overlaysBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					
					JCheckBox checkBox = (JCheckBox) e.getSource();
					// Any state other than DESELECTED counts as selected.
					boolean toggleState = (e.getStateChange() == ItemEvent.DESELECTED ? false : true);
					
					// The model is written only when it differs, so the setSelected call made by
					// the property listener does not fire the same property again.
					if (_model.getBooleanProperty("view_overlays_selected") != toggleState) {
						_model.setProperty("view_overlays_selected", toggleState);
					}
				
				}
			});
			
			//
			// ---- this button turns on/off grid view mode
			//
			JPanel gridBoxHolder   = new JPanel();
			gridBoxHolder.setToolTipText("Toggle between normal view and grid view modes");
			// The grid box mirrors the stereo model; StereoPropChangeListener sets it from
			// isGridViewEnabled when grid_overlay_selected changes.
			_gridEnabledBox = new JCheckBox("Enable Grid", _stereoModel.getBooleanProperty("grid_overlay_selected"));
			_gridEnabledBox.setEnabled(_stereoModel.getBooleanProperty("grid_overlay_enabled"));
			_gridEnabledBox.setMnemonic(KeyEvent.VK_G);
			gridBoxHolder.add(_gridEnabledBox);
			gridBoxHolder.add(Box.createHorizontalStrut(5));
			
			_gridEnabledBox.setToolTipText("Toggle between normal view and grid view modes");
			_gridEnabledBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					
					JCheckBox checkBox = (JCheckBox) e.getSource();
					boolean toggleState = (e.getStateChange() == ItemEvent.DESELECTED ? false : true);
					
					if (_stereoModel.getBooleanProperty("grid_overlay_selected") != toggleState) {
						_stereoModel.setProperty("grid_overlay_selected", toggleState);
					}
				
				}
			});
			
			//
			// ---- this panel holds the button allowing user to change panel mode
			//
			DualPanelsModeSelectionPanel panelSelector = new DualPanelsModeSelectionPanel(_model);
			
			//
			// ---- panel that holds the lower controls, for opening files
			//
			ImagePathPanel imagePanel = new ImagePathPanel(_model);
			
			//
			// ---- disparity control sub panel for dual pane view mode
			//
			_dispControlPanel = new DisparityControlPanel(_model);
			
			//
			// ---- a combination panel
			//
			JPanel topPanel   = new JPanel();
			topPanel.add(panelZoom);
			topPanel.add(modeBoxHolder);
			topPanel.add(gridBoxHolder);
			topPanel.add(panelSelector);
			
			//
			// ---- attach upper controls, such as view, etc.
			//
			upperPanel.add(topPanel, BorderLayout.WEST);
			upperPanel.add(viewMode, BorderLayout.EAST);
			
			//
			// -- add lower panel
			//
			dnPanel.add(Box.createHorizontalStrut(5));
			dnPanel.add(imagePanel);
			dnPanel.add(new JSeparator(SwingConstants.VERTICAL));
			dnPanel.add(_dispControlPanel);
			
			//
			// ---- attach the weighted locations to the overall control component
			//
			_controlPanel.add(upperPanel, BorderLayout.NORTH);
			_controlPanel.add(dnPanel, BorderLayout.SOUTH);
			
		}
		
		protected void createViewPanel()
		{
			//
			// ---- the main panel to display images/objects
			//
			_viewAreaPanel = new JPanel(new BorderLayout());
			
			//
			// ---- the image panel allows for actual display and drawing of images
			//
			_mainviewPanel = new MainView(_model);
			
			//
			// ---- placeholder panel shown while no content is loaded
			//
			_emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);
			_viewAreaPanel.add(_emptyPanel, BorderLayout.CENTER);
			
			//
			// ---- add this new view panel as the one the GUI uses
			//
			_model.setProperty("application_image_panel", _viewAreaPanel);
		}
		
		protected void createContentControl()
		{
			_contentControl = new JDialog();
			_contentControl.setTitle("Operator Controls");
			_contentControl.setLocationRelativeTo(MainPanel.this);
			_contentControl.setVisible(false);
			_contentControl.addComponentListener(new ControlWindowListener());
			_contentControl.getContentPane().add(new JLabel("No controls available."));
		}
		
		protected void createDnPanel()
		{
			//
			// ---- panel that houses stuff beneath the viewer panel (DN Panel)
			//
			_dnPanel = new JPanel();
			_dnPanel.setBorder(BorderFactory.createEtchedBorder());
			_dnPanel.setLayout(new BorderLayout());
			
			//
			// ---- the view/hide button panel
			//
			JPanel viewButtonPanel = new JPanel();
			viewButtonPanel.setToolTipText("DN reporting window toggle");
			viewButtonPanel.setLayout(new GridLayout(1,3));
			
			_viewDnButton = new JRadioButton(_viewDnStr);
			_viewDnButton.setActionCommand(_viewDnStr);
			_viewDnButton.addActionListener(new ViewWindowListener("view_dn_window", true));
			_viewDnButton.setToolTipText("Show DN report window");
			
			_hideDnButton = new JRadioButton(_hideDnStr);
			_hideDnButton.setActionCommand(_hideDnStr);
			_hideDnButton.addActionListener(new ViewWindowListener("view_dn_window", false));
			_hideDnButton.setToolTipText("Hide DN report window");
			
			_dnButtonGroup = new ButtonGroup();
			_dnButtonGroup.add(_viewDnButton);
			_dnButtonGroup.add(_hideDnButton);
			
			// The DN window starts hidden, matching its dialog.
			_hideDnButton.setSelected(true);
			
			viewButtonPanel.add(new JLabel("DN Window:"));
			viewButtonPanel.add(_viewDnButton);
			viewButtonPanel.add(_hideDnButton);
			
			_positionPanel = new ImagePositionPanel(_stereoModel);
			
			//
			// ---- this dialog allows the user to see DNs when required
			//
			createDataTreeView();
			
			_dnPanel.add(_positionPanel, BorderLayout.WEST);
			_dnPanel.add(viewButtonPanel, BorderLayout.EAST);
		}
		
		protected void createRotationDialog()
		{
			_rotControl = new RotationController();
			_rotControl.getModel().addPropertyChangeListener(new RotatePropertyListener());
			
			_rotateDialog = new JDialog();
			_rotateDialog.setLocationRelativeTo(MainPanel.this);
			_rotateDialog.setTitle("Rotation");
			_rotateDialog.addComponentListener(new ComponentAdapter() {
				
				public void componentHidden(ComponentEvent event)
				{
					// Closing the dialog directly clears the property so a later request to show
					// it is seen as a change.
					_model.setProperty("view_rotation_window", false);
				}
			});
			
			_rotateDialog.getContentPane().add(_rotControl);
			_rotateDialog.pack();
		}
		
		protected void createDataTreeView()
		{
			//
			// ---- makes a window to hold the DN tree view
			//
			_dataTreeFrame = new JDialog();
			_dataTreeFrame.setTitle("DN Report");
			_dataTreeFrame.setLocationRelativeTo(MainPanel.this);
			_dataTreeFrame.setVisible(false);
			_dataTreeFrame.addComponentListener(new DnWindowListener());
			
			_dataTreeFrame.getContentPane().setLayout(new BorderLayout());
			_dataTree = new MarsImageDataPanel(_model);
			_dataTree.setModel(_imageDataModel);
			_dataTreeFrame.getContentPane().add(_dataTree, BorderLayout.CENTER);
			
			_dataTreeFrame.pack();
		}
		
		protected void createMenu()
		{
            // If the resource is absent, getResource returns null and the ImageIcon constructor
            // throws; the catch leaves the logo null and the menu is built without it.
            ImageIcon logo = null;
			try 
            {
                // try to get the image
				URL imageURL = MarsImageViewMenu.class.getResource("/jpl/mipl/jade/tools/stereo/resources/sith_logo.png");
                logo = new ImageIcon(imageURL);
			}
			catch (Exception e) {
				// fail silently if not found
				logo = null;
			}
			
			//
			// ---- main menu bar
			//
            String aboutThis = "Stereo Imaging Tactical Helper (SITH) v. 1.0.8\n\n" +
            		"JADE Development Group\n" +
            		"Multimission Image Processing Lab\n" +
            		"Email: sith-team@lab.example\n\n";
			_menu = new ApplicationMenu(_model, MainPanel.this, null, aboutThis,
					logo);
		}
	}
	
}
