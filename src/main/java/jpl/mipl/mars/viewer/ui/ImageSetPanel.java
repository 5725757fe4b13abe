package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.util.DisplayNames;
import jpl.mipl.mars.viewer.util.ImageContentObserver;
import jpl.mipl.mars.viewer.util.ProductToolTipGenerator;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.RdrImageSet;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * This UI component is the central area where the product images are displayed.
 */
public class ImageSetPanel extends JPanel
	implements ImageContentObserver, ProductSetPanel {


	protected static final int DEFAULT_INDEX = 0;
	protected static final int DEFAULT_TAB_PLACEMENT = JTabbedPane.TOP;
	protected static final int DEFAULT_TAB_LAYOUT = JTabbedPane.WRAP_TAB_LAYOUT;


	protected final String DEFAULT_EMPTY_MESSAGE = "No product selected.";
	protected final String DEFAULT_NO_FF_MESSAGE = 
		"No file finder is set. Goto Menu -> New File Finder.";


	//ui widgets
	protected JTabbedPane _tabbedPane;
	protected SingleSelectionModel _tabbedModel;
	
	protected RdrImageSet _rdrImages;
	protected List<JadePanelEntry> _displayComponents;
	protected MouseDnListener _mouseListener;
	protected ActionListener _dnActListener;
	protected ViewPortChangeListener _viewportListener = null;
	protected RightClickMouseListener _rightMouseListener;
	protected NextMousePropListener _nextMousePropListener;
	protected MouseSyncPropListener _mouseSyncListener;

	// active image information
	protected RdrImageNode _activeNode;
	protected int _activeNodeIndex;
	protected IJadePanel _activeDisplay;


	protected String _emptyMessage = DEFAULT_EMPTY_MESSAGE;
	protected String _noImageMessage = "Cannot display product.";
	protected String _loadingMessage = "Loading image...";
	protected String _noFinderMessage = DEFAULT_NO_FF_MESSAGE;
	protected JPanel _emptyPanel;
	protected JPanel _noImagePanel;
	protected JPanel _loadingPanel; // TODO: unused
	protected JPanel _noFinderPanel;
	

	protected int _tabPlacement = DEFAULT_TAB_PLACEMENT;
	protected int _tabLayout = DEFAULT_TAB_LAYOUT;
	protected int _width = 300;
	protected int _height = 300;
	protected int _newSelectedIndex;
	protected int _lastSelectedIndex;
	protected boolean _initialized = false;
	protected boolean _active = false;

	protected PropertyManager _appModel;
	protected JadePanelFactory _jadeFactory;

	protected Point _mouseCoordiantes;
	protected boolean _alwaysShowMouse;

	// set only when async mouse updates are enabled
	SwingOnce _runOnce;

	// p r o d u c t   t o o l t i p
	ProductToolTipGenerator _tooltipGenerator;

	// p l a n t e d   c u r s o r
	ImageSetPanelStateImpl _stateInterface;


	// C o n s t r u c t o r

    public ImageSetPanel(PropertyManager appModel)
    {
		this(appModel, DEFAULT_TAB_PLACEMENT, DEFAULT_TAB_LAYOUT);
    }
	

    public ImageSetPanel(PropertyManager appModel, int tabPlacement, 
						 int tabLayout)

    {
		_appModel = appModel;
		_tabPlacement = tabPlacement;
		_tabLayout = tabLayout;
		_displayComponents = new Vector<JadePanelEntry>();
		_rdrImages = null;
		_activeNodeIndex = -1;
		_activeNode = null;
		_activeDisplay = null;
		_jadeFactory = new JadePanelFactory();
		_mouseCoordiantes = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		_alwaysShowMouse = false;
		_stateInterface = new ImageSetPanelStateImpl();
		_tooltipGenerator = new ProductToolTipGenerator(_appModel);

		checkOverrides();

		buildPanel();
    }



	/** Configure the module based on overrides. Currently, this supports only
		enabling Swing async mouse updates. */
	protected void checkOverrides()
	{
		// Example: java -Dmiv.imageset.async.mouseupdate=true ...
		String val = System.getProperty("miv.imageset.async.mouseupdate");
		if (val == null) return;
		boolean isset = Boolean.parseBoolean(val);
		if (isset)  _runOnce = new SwingOnce(); // leaves it 'null', if false = disabled
	}


	// U I

    protected void buildPanel()
    {	
		setLayout(new BorderLayout());

		_tabbedPane = new JTabbedPane(_tabPlacement, _tabLayout);
		_tabbedModel = _tabbedPane.getModel();
		add(_tabbedPane, BorderLayout.CENTER);
		
		_emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);
		_noImagePanel = GuiUtils.createMessagePanel(_noImageMessage);
		_loadingPanel = GuiUtils.createMessagePanel(_loadingMessage);
		_noFinderPanel = GuiUtils.createMessagePanel(_noFinderMessage);
		
		boolean hasFileFinder = _appModel.getProperty("file_finder") 
			!= null ? true : false;
		if (hasFileFinder)
			_tabbedPane.addTab("Empty", _emptyPanel);
		else
			_tabbedPane.addTab("Empty", _noFinderPanel);

		_tabbedPane.addChangeListener(new TabbedPaneChangeListener());
		_viewportListener = new ViewPortChangeListener();
		_mouseListener = new MouseDnListener();
		_rightMouseListener = new RightClickMouseListener(_appModel);
		_nextMousePropListener = new NextMousePropListener();
		_appModel.addPropertyChangeListener(_nextMousePropListener);
		_mouseSyncListener = new MouseSyncPropListener(_appModel);
	}


	/**
	 * Set the image set that needs to be displayed.
	 */
	public void setImageSet(RdrImageSet rdrImages)
	{
		if (rdrImages == _rdrImages)	
			return;

		updateRdrs(rdrImages);
	}


	// IMPLEMENTING INTERFACE METHODS =========================================

	public void setProductSet(RdrProductSet productSet)
	{
		if (productSet == _rdrImages)	
			return;	

		if (productSet == null) 	
			updateRdrs((RdrImageSet)productSet);
		
		else if (productSet.getVisualizationType() == 1)	
			updateRdrs((RdrImageSet)productSet);		
	}


	public RdrProductSet getProductSet()
	{
		return _rdrImages;
	}

	public void setSelectedIndex(int index)
	{
		if(index!=-1 && ((index<0) || (index>=_rdrImages.getSize())))
			index = -1;
		_tabbedModel.setSelectedIndex(index);
	}


	public int getSelectedIndex()
	{
		return _activeNodeIndex;
	}


	// =========================================================================

	/**
	 * Get the image node that is currently active in the image set view.
	 */
	public RdrImageNode getImageNodeHideCauseNooneCallsMe()
	{
		return _activeNode;
	}

	/**
	 * Get the image panel that is currently active in the image set view.
	 */
	public IJadePanel getImageDisplayHideCauseNooneCallsMe()
	{
		return _activeDisplay;
	}

	/**
	 * Return an RDR image content based on a band index for the image node at 
	 * current active index.
	 */
	public RdrImageContent getImageContentHideCauseNooneCallsMe(int bandIndex)
	{
		return _activeNode == null ? 
			null : _activeNode.getImageContent(bandIndex);
	}

	
	// U P D A T E :   I M A G E   S E T

	/**
	 * Update the rdr image set.
	 */
    protected boolean updateRdrs(RdrImageSet newImages)
    {
		boolean status = true;
		RdrImageSet old = _rdrImages;
		_lastSelectedIndex = _activeNodeIndex;
		_tabbedPane.setSelectedIndex(-1);
		enableScrollPaneListeners(false);

		_newSelectedIndex = getNewSelectedIndex(_rdrImages, newImages, 
												_lastSelectedIndex);
		_rdrImages = newImages;
		if (old != null) 
			old.nullifyDifference(_rdrImages);

		try {
			synchronized (this) {
				prepareDisplays();
				prepareTabbedPane();
			}
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, 
			"Unable to display RDR images.\n"
			+ "Received following error message: \n"
			+ e.getMessage() + "\n"
			+ "See stack trace for more information.\n", 
		    "Error Message", JOptionPane.ERROR_MESSAGE);
			status = false;
		}
		
		enableScrollPaneListeners(true);
		
		_mouseListener.reset();
		
		if (status) _initialized = true;
		
		return status;
    }


	/**
	 * Enable or disable scroll pane listeners
	 */
	protected void enableScrollPaneListeners(boolean makeReady)
	{
		if (makeReady)
		{
			JScrollPane scroll;
			int dispCount = _rdrImages == null ? 0 : _rdrImages.getSize();
			for (int index=0; index<dispCount; index++) {	
				scroll = _displayComponents.get(index).getPanel().getScroller();
				if (scroll != null) {
					scroll.getViewport().addChangeListener(_viewportListener);
					scroll.getViewport().addMouseMotionListener(_mouseListener);
					scroll.getViewport().addMouseListener(_mouseListener);
					scroll.getViewport().addMouseListener(_rightMouseListener);
				}
			}
		}
		else {
			JScrollPane scroller;
			int dispCount = _displayComponents.size();
			for (int index=0; index<dispCount; index++) {	
				scroller = 
					_displayComponents.get(index).getPanel().getScroller();
				if (scroller != null) {
					scroller.getViewport()
						.removeChangeListener(_viewportListener);
					scroller.getViewport()
						.removeMouseMotionListener(_mouseListener);
					scroller.getViewport()
						.removeMouseListener(_mouseListener);
					scroller.getViewport()
						.removeMouseListener(_rightMouseListener);
				}
			}
		}
	}


	/**
	 * Get an index number that can be selected for display
	 */
    protected int getNewSelectedIndex(RdrImageSet oldSet, 
									  RdrImageSet newSet,
									  int oldIndex)
    {
		int newIndex = -1;

		if (newSet != null)
		{
			newIndex = newSet.getSize() == 0 ? -1 : 0;
		
			String oldType = null;
			int oldGeomType = -1;

			if ((oldSet != null) && (oldIndex != -1)) {
				oldType = oldSet.getType(_lastSelectedIndex);
				oldGeomType = oldSet.getGeometryType(_lastSelectedIndex);
			}

			if (oldType != null)
			{
				int[] newTypeIndices = newSet.getIndicesForType(oldType);

				if (newTypeIndices != null && newTypeIndices.length > 0) {
					
					newIndex = -1;
					for (int i=0; i<newTypeIndices.length && newIndex==-1; i++) {
						int ii = newTypeIndices[i];
						int igt = newSet.getGeometryType(ii);
						if (igt == oldGeomType) 
							newIndex = ii;
					}

					// if couldn't find the old geometry type, default to 
					// the 1st index with the old type
					if (newIndex == -1)
						newIndex = newTypeIndices[0];
				}
			}
		}
	
		return newIndex;
    }

    
	// I M A G E   P R O C E S S I N G
	
	/**
	 * Create the image display entries for the current image set and 
	 * release the previous ones.
	 */
	protected void prepareDisplays() throws Exception
	{
		List<JadePanelEntry> disps = new ArrayList<JadePanelEntry>();
		List<JadePanelEntry> oldlist = _displayComponents;
		JadePanelEntry ent = null;
		
		RdrImageNode n;
		int dispCount = _rdrImages == null ? 0 : _rdrImages.getSize();

		for (int index=0; index<dispCount; index++) {
			n = _rdrImages.getNode(_newSelectedIndex);
			ent = createEntry(n, index);
			disps.add(ent);
		}
		
		_displayComponents = disps;
		for (int i=0; i<oldlist.size(); i++) {
			ent = (JadePanelEntry)oldlist.get(i);
			ent.nullify();
		}
		oldlist.clear();			
	}
	

	/**
	 * Create an image display entry for an input image node. This 
	 * object contains the panel with the image, and holds the 
	 * tab title, description and color.
	 */
    protected JadePanelEntry createEntry(RdrImageNode n, int index)
    {
		IJadePanel panel = _jadeFactory.create(n);
		JadePanelEntry entry = new JadePanelEntry(panel);

		// info for images panel
		String prodType = _rdrImages.getType(index);
		String filepath = _rdrImages.getNode(index).getFilepath(0);
		String title = prodType;
		String toolTip = getToolTipTextFor(filepath, prodType);
		Color backColor = getColorForProduct(prodType);

		// get product display name
		MarsImageFileFinder finder = (MarsImageFileFinder)
		_appModel.getProperty("file_finder");

		if (finder != null) {
			title = DisplayNames.getDisplayName(filepath, prodType, finder);
			if (title == null)
				title = prodType;
		}
			
		entry.setTitle(title);
		entry.setDesc(toolTip);
		entry.setColor(backColor);

		// set (initial) cursor icon
		JadePanelCursorOverlay overlay = panel.getOverlay();
		int id = _appModel.getIntProperty("overlay_mouse_cursor_id");
		if (overlay != null && id > 0) {
			overlay.setMouseIconId(id);
		}

		return entry;
	}


	/**
	 * Display the input image in a tabbed pane when requested
	 */
    protected void prepareTabbedPane()
    {
		// get information from display list
		String title = null;
		JScrollPane scroll;
		String desc = null;
		Icon icon = null;
		Color backColor = null;
		JadePanelEntry entry;
		IJadePanel disp;

		int dispCount = _rdrImages == null ? 0 : _rdrImages.getSize();
		if (_displayComponents.size() < dispCount)
			dispCount = _displayComponents.size();

		_tabbedPane.removeAll();

		if (dispCount == 0) {
			setActiveNodeIndex(-1);
			_tabbedPane.addTab("Empty", _emptyPanel);
		}
		else {
			Component disableComponent;
			for (int index=0; index<dispCount; index++) {
				try {
					entry = _displayComponents.get(index);
					disp = entry.getPanel();
					title = entry.getTitle();
					desc = entry.getDesc();
					backColor = entry.getColor();
					scroll = disp.getScroller();
				} catch (Exception e) {
					scroll = null;
				}

				if (scroll != null) {
					disableComponent =
						GuiUtils.createMessagePanel(_loadingMessage);
				}
				else {
					disableComponent = _noImagePanel;
					title = "NULL";
					desc = null;
					backColor = null;
				}

				_tabbedPane.addTab(title, icon, disableComponent, desc);
				_tabbedPane.setBackgroundAt(index, backColor);
			}

			_tabbedPane.setSelectedIndex(_newSelectedIndex);
			
			// move the viewport to the origin
			scroll = _displayComponents.get(_newSelectedIndex)
				.getPanel().getScroller();
			if (scroll != null)
				scroll.getViewport().setViewPosition(new Point());
		}
	}


	/**
	 * Get product tooltip content for a filepath and product type
	 */
	protected String getToolTipTextFor(String filepath, String prodType)
	{
		String line1 = _tooltipGenerator.getToolTipTextForImage(filepath);
		String line2 = _tooltipGenerator.getToolTipTextForProduct(filepath);

		String verbose = null;
		if (_appModel.getBooleanProperty("product_tooltip_verbose")) {
			verbose = _tooltipGenerator.getToolTipDescriptionForImage(filepath);
		}

		String result = null;
		String startTag = "<HTML><BODY>";
		String endTag = "</BODY></HTML>";
		String lineBreak = "<BR>";

		if (line1 != null || line2 != null || verbose != null)
		{
			String endOfLine = lineBreak;

			result = startTag;
			if (line2 != null)  result += line2 + endOfLine;
			if (line1 != null)	result += line1 + endOfLine;
			if (verbose != null)
				result += (lineBreak + verbose);

			result += endTag;
		}
		return result;
	}


	/**
	 * Get the color to display the product title in the pane tab.
	 */
	protected Color getColorForProduct(String prodType)
	{
		Color backColor = null;
		
		if (!_appModel.getBooleanProperty("stage_coding_enabled"))
			return backColor;
		
		// product context retriever
		ImageConfiguration imageConfig = 
			(ImageConfiguration)_appModel.getProperty("image_configuration");
		if (imageConfig == null)
			return backColor;

		String prodNamespace = null;
		ProductContext ctx;
		if (_appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder finder = null;
			finder = (MarsImageFileFinder)
				_appModel.getProperty("file_finder");
			prodNamespace = finder.getProductNamespace();
		}
		
		if (prodNamespace != null) {
			ctx = imageConfig.getProductContext(prodNamespace);
			if (ctx != null) {
				int ptype = ctx.getStageType(prodType);
				if (ptype == 0)
					backColor = new Color(193, 255, 193);
				else if (ptype == 1)
					backColor = new Color(255, 250, 205);
				else if (ptype == 2)
					backColor = new Color(255, 228, 225);
			}
		}
		return backColor;
	}


	/**
	 * Force the current image displays to refresh
	 */
	public void refresh()
	{
		int dispCount = _rdrImages == null ? 0 : _rdrImages.getSize();
		if (dispCount == 0)
			return;

		int fIndex = _activeNodeIndex == -1 ? 0 : _activeNodeIndex;

		RdrImageNode n = null;
		n = _rdrImages.getNode(fIndex);
		n.getAllImageContents();
		_displayComponents.get(fIndex)
			.getPanel().setImages(n.getImages());	
	}

	
	/**
	 * Set the current index in the rdr image node set
	 */
	protected void setActiveNodeIndex(int newIndex)
	{
		if (newIndex != _activeNodeIndex) 
		{
			int dispCount = _rdrImages == null ? 0 : _rdrImages.getSize();
			
			if((newIndex>=0)&&(newIndex<dispCount))
				_activeNodeIndex = newIndex;
			else 
				_activeNodeIndex = -1;
						
			if (_activeNodeIndex == -1) {
				_activeNode = null;
				_activeDisplay = null;
				_appModel.setProperty("active_image_node", 
										_activeNode);
				_appModel.setProperty("active_image_display", 
										_activeDisplay);
			}
			else {
				if (_active) {
					// image cannot be sent before the observers are in place
					_rdrImages.requestImageNode(newIndex, this);
				}
			}
		}
	}
	
	
	/**
	 * Activate this image set and the rdr images displays of the current image 
	 * node.
	 */
	public void activate()
	{
		// activation and deactivation of the image displays
		_active = true;
		_appModel.setProperty("active_image_node", _activeNode);
		_appModel.setProperty("active_image_display", _activeDisplay);
		_rdrImages.requestImageNode(_activeNodeIndex, this);
		updateCoordinates(_mouseCoordiantes.x, _mouseCoordiantes.y);
	}
	

	/**
	 * Deactivate this image set view.
	 */
	public void deactivate()
	{
		_active = false;
	}


	protected void setActiveNode(final int fIndex)
	{
		final IJadePanel curDisplay = (IJadePanel)
			_displayComponents.get(fIndex).getPanel();
		
		final RdrImageNode node = _rdrImages.getNode(fIndex);
		if (curDisplay == null)		return;
		if (node == null)	return;
		
		_activeNode = node;
		_activeDisplay = curDisplay;

		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				_tabbedPane.revalidate();
				_tabbedPane.repaint();

				if (node == _activeNode)
				{
					node.getAllImageContents();
					final JScrollPane tmpScroll = curDisplay.getScroller();
					_tabbedPane.setComponentAt(fIndex, tmpScroll);

					// apply any property caching when 
					// a new panel instance is created
					_stateInterface.reactToNewPanelInstance();

					boolean noImage = false;
					RenderedImage[] images = node.getImages();

					if (images == null || images.length == 0)
						noImage = true;
					else {
						for (RenderedImage image : images) {
							if (image == null)	noImage = true;
						}
					}

					if (noImage) {
						JPanel disableComponent = 
							(JPanel)GuiUtils.createMessagePanel(_noImageMessage);
						_tabbedPane.setComponentAt(fIndex, disableComponent);
					}
					else {
						curDisplay.setImages(node.getImages());
					}
				}
			}
		} );

		if (_active) {
			_appModel.setProperty("active_image_node", _activeNode);
			_appModel.setProperty("active_image_display", _activeDisplay);
		}
	}

	
	/**
	 * ImageContentObserver interface method: Call back for when an image content could be obtained.
	 */
    public synchronized void imageReady(int type, int id, int index)
    {
		if ((_rdrImages != null) && (_rdrImages.getId() == id)) {
			if (_activeNodeIndex != index) {
				return;
			}
			this.setActiveNode(index);
		}	
    }

	
	/**
	 * Helper method that checks if a jade panel belongs to this image set.
	 */
	protected boolean imageSetContainsJadePanel(IJadePanel jadePanel)
	{
		boolean found = false;

		for (JadePanelEntry entry : _displayComponents) 
		{
			if (entry.getPanel() == jadePanel)
				found = true;
		}

		return found;
	}
	

	// P R O P E R T I E S   &   E V E N T S
	// ==============================================================
	public ImageSetPanelStateIf getStateInterface()
	{
		return _stateInterface;
	}


	// M O U S E   P O S I T I O N
	// ==============================================================
	
	/**
	 * Helper method that updates mouse coordinate information is all image displays.
	 */
	protected void updateCoordinates(int x, int y)
	{
		if (_runOnce == null)	updateCoordinatesNow(x, y);
		else 					updateCoordinatesLater(x, y);
	}

	protected void updateCoordinatesLater(int x, int y)
	{
		final int fx = x;
		final int fy = y;
		Runnable o = new Runnable() {
			public void run() {
				updateCoordinatesNow(fx, fy);
			}
		};
		_runOnce.runLater(o);
	}

	protected void updateCoordinatesNow(int x, int y)
	{
		_mouseCoordiantes.setLocation(x, y);

		// get the information about the active node
		Point imagePoint = null;
		if (_activeNode != null) {	
			Point absoluteMapCoord = null;
			
			int geomType = _activeNode.getGeometryType();
			int sizeType = _activeNode.getSizeType();
			int projType = _activeNode.getProjectionType();
			String entryType = _activeNode.getType();

			// set center / sphere coordinates
			// the coordinates are in terms of (a) image (-101),
			_rdrImages.updateCoordinate(
				-101, 
				x, y, geomType, sizeType, projType, entryType);
			
			// (b) final/preview map
			// get the location that corresponds to the absolute coord system 
			// (ie: (i,j) system relative to the unprojected map the size 
			// of the original image)
			int the_band = 0;
			absoluteMapCoord = _activeNode.getSourceImageCoordiantes(the_band, x, y);
			if (absoluteMapCoord != null)
				imagePoint = absoluteMapCoord;
		}

		boolean inImage = (imagePoint != null);

		for (JadePanelEntry entry : _displayComponents) 
		{
			JadePanelCursorOverlay overlay = entry.getPanel().getOverlay();
			if (overlay != null) {
				overlay.setCursorInImage(inImage);
				overlay.setCursorCoordinates(x, y);
			}
		}
		
		Point p = new Point(x, y);
		_appModel.setProperty("image_mouse_coordinates", p);
	}


	protected void setMousePlanted(boolean planted)
	{
		for (JadePanelEntry entry : _displayComponents) 
		{
			JadePanelCursorOverlay overlay = entry.getPanel().getOverlay();
			if (overlay != null) {
				overlay.setCursorPlanted(planted);
			}
		}
	}


	/**
	 * Always show the mouse cursor
	 */
	protected void showMouseCursorAlways(boolean always)
	{
		_alwaysShowMouse = always;
		for (JadePanelEntry entry : _displayComponents) 
		{
			JadePanelCursorOverlay overlay = entry.getPanel().getOverlay();
			if (overlay != null) {
				overlay.setCursorAlwaysVisible(always);
			}
		}		
	}


	/**
	 * Activate the next mouse icon
	 */
	protected void useNextMouseIcon()
	{
		int id = _appModel.getIntProperty("overlay_mouse_cursor_id");
		id++;
		_appModel.setProperty("overlay_mouse_cursor_id", id);
	}


	protected void setMouseIconId(int id)
	{
		for (JadePanelEntry entry : _displayComponents) 
		{
			JadePanelCursorOverlay overlay = entry.getPanel().getOverlay();
			if (overlay != null) {
				overlay.setMouseIconId(id);
			}
		}
	}


	// M O U S E   L I S T E N E R S
	// ==============================================================

	class MouseDnListener extends  MouseAdapter
	implements MouseMotionListener
	{
		// false while the cursor is planted
		boolean _enabled = true;


		/**
		 * MouseAdapter: Clear the mouse location reading from the scroll pane.
		 */	
        public void mouseExited(MouseEvent e){
			if (_enabled) {
				updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
			}
        }
		
		
		/**
		 * MouseMotionListener: Update the mouse position readings on the scroll pane.
		 */			
		public void mouseMoved(MouseEvent e){

			int x = e.getX();
			int y = e.getY();
			redispatch(e);
			reactMouseMove(x, y);
		}


		protected void reactMouseMove(int x0, int y0)
		{
			// get the information about the active node
			if (_activeNodeIndex == -1)		
				return;
			if (_activeNode == null)		
				return;

			JViewport view = _displayComponents.get(_activeNodeIndex)
				.getPanel().getScroller().getViewport();
			Point viewStart = view.getViewPosition();
			int x = x0 + viewStart.x;
			int y = y0 + viewStart.y;
			if (_enabled)	updateCoordinates(x, y);
		}


		public void togglePlanted()
		{
			_enabled = !_enabled;
			setMousePlanted(!_enabled);
		}

		protected void toggleAlwaysShow()
		{
			_alwaysShowMouse = !_alwaysShowMouse;
			showMouseCursorAlways(_alwaysShowMouse);
		}

		protected void toggleMouseIcon()
		{
			useNextMouseIcon();
		}

		public void mouseClicked(MouseEvent e)
		{
			redispatch(e);

			if (e.getButton() == MouseEvent.BUTTON1 // left-mouse
				&& (e.isAltDown() ^ e.isControlDown()) // alt || ctrl-key
				&& (!e.isShiftDown()) // but not shift-key
				)
			{
				// either alt-click or ctrl-click
				// planted cursor
				togglePlanted();
				if (_enabled)
					reactMouseMove(e.getX(), e.getY());
			}
			else if (e.getButton() == MouseEvent.BUTTON1
				&& e.isControlDown() && e.isShiftDown())
			{
				// ctrl-key + shift-key
				// always show
				toggleAlwaysShow();
			}
			else if (e.getButton() == MouseEvent.BUTTON1
				&& e.isShiftDown())
			{
				// shift-key
				// cycle mouse icon
				toggleMouseIcon();
				reactMouseMove(e.getX(), e.getY());
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			redispatch(e);
		}

		public void redispatch(MouseEvent e)
		{
			// redispatch to the view panel
			// to preserve default responses when 
			// pressing alt + mouse key
			Component scrollc = (Component)e.getComponent();
			Point origin = scrollc.getLocation();
			e.translatePoint(origin.x, origin.y);
			scrollc.getParent().dispatchEvent(e);
			e.translatePoint(-origin.x, -origin.y);			
		}


		public void reset()
		{
			_enabled = true;
			updateCoordinates(Integer.MIN_VALUE, Integer.MIN_VALUE);
			setMousePlanted(!_enabled);
		}
	}


	public void triggerCursorZoomEvent()
	{
		if (_activeNode == null)		return;
		RdrImageContent imageContent = _activeNode.getImageContent(0);
		if (imageContent == null)		return;

		// current planted cursor position
		int x0 = _appModel.getIntProperty("sample_number");
		int y0 = _appModel.getIntProperty("line_number");
		if (x0 == Integer.MIN_VALUE || y0 == Integer.MIN_VALUE)
			return;

		// "pixel" position relative to displayed image
		Point pt0 = imageContent.getFinalImageCoordiantes(x0, y0);
		Point pt = null;
		boolean inImage = false;

		int the_band = 0;
		pt = _activeNode.getSourceImageCoordiantes(the_band, pt0.x, pt0.y);
		inImage = (pt != null);

		for (JadePanelEntry entry : _displayComponents) 
		{
			JadePanelCursorOverlay overlay = entry.getPanel().getOverlay();
			if (overlay != null) {
				overlay.setCursorInImage(inImage);
				overlay.setCursorCoordinates(pt0.x, pt0.y);
			}
		}
	}


	class ViewPortChangeListener implements javax.swing.event.ChangeListener
	{
		protected boolean enabled = true;
		public void setEnabled(boolean enabled) { // not '_enabled' !!!
			this.enabled = enabled;
		}
		public boolean isEnabled() {
			return enabled;
		}
		
		/**
		* ChangeListener interface for scroll pane viewport. 
		*/
		public void stateChanged(ChangeEvent e){
			if (!enabled)
				return;

			try {
				if (!(e.getSource() instanceof JViewport))  return;
				
				JScrollPane selectedScroll = 
					(JScrollPane)_tabbedPane.getSelectedComponent();
				if (selectedScroll == null)
					return;
				
				JViewport selected = selectedScroll.getViewport();
				if (selected == null)
					return;
				
				if (_activeNode == null)  return;

				if (selected == e.getSource()) {
					Point viewStart = selected.getViewPosition();	
					JViewport newView;

					// synchronize the view position of all panes
					// with the scrolled one
					int dispCount = _rdrImages.getSize();
					for (int index=0; index<dispCount; index++) {
						newView = 
							_displayComponents.get(index)
							.getPanel().getScroller().getViewport();
						Point newViewStart = newView.getViewPosition();
						if (!newViewStart.equals(viewStart)) {
							newView.removeChangeListener(this);
							newView.setViewPosition(viewStart);
							newView.addChangeListener(this);
						}
					}			
				}
			}
			catch (Exception ex) {
				return;
			}
		}		
	}


	class TabbedPaneChangeListener implements ChangeListener
	{
		/**
		 * ChangeListener interface for JTabbedPane.
		 */
		public void stateChanged(ChangeEvent evt)
		{
			int newIndex = -1;
			if (_tabbedModel.isSelected())
				newIndex = _tabbedModel.getSelectedIndex();
			setActiveNodeIndex(newIndex);

		}
	}


	/**
	 * Creates a right click popup menu on invoking this mouse adapter &
	 * calls all specified actions on menu item selection.
	 */
	class RightClickMouseListener extends MouseAdapter
	implements PropertyChangeListener
	{
		PropertyManager propsModel;
		JPopupMenu menu = null;
		JMenu geometryFilterMenu;
		JMenu stageFilterMenu;
		JMenuItem viewControlWindowItem;
		JMenuItem viewDnWindowItem;
		JMenuItem viewOverlaysItem;
		JMenuItem showRotationDialogItem;
		JMenuItem useNextMouseIconItem;
		JCheckBoxMenuItem enableMouseAdjustmentItem;
		JMenuItem copyFilepathItem;
		JMenuItem fitToScreenItem;

		String enableOverlayText = "Enable Overlay";
		String disableOverlayText = "Disable Overlay";


		/**
		 * Builds the popup menu and listens to property changes that 
		 * affect its items.
		 */
		public RightClickMouseListener(PropertyManager propsModel)
		{
			this.propsModel = propsModel;
			menu = new JPopupMenu();

			viewControlWindowItem = 
			new JMenuItem("View Control Window");

			viewControlWindowItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						RightClickMouseListener.this.propsModel.setProperty("view_control_window", 
							Boolean.TRUE, 2);
					}
				});

			viewDnWindowItem = 
			new JMenuItem("View DN Window");

			viewDnWindowItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					RightClickMouseListener.this.propsModel.setProperty("view_dn_window", 
						Boolean.TRUE, 2);
				}});

			// "Enable Overlay" if currently disabled, "Disable Overlay" if currently enabled
			String showOverlayText = 
				this.propsModel.getBooleanProperty("view_overlays") 
				? disableOverlayText : enableOverlayText;
			
			viewOverlaysItem = new JMenuItem(showOverlayText);
			viewOverlaysItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean enable = viewOverlaysItem.getText().equals(enableOverlayText);
					RightClickMouseListener.this.propsModel.setProperty("view_overlays", enable);
				}});

			showRotationDialogItem = new JMenuItem("Rotate Image");
			showRotationDialogItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// clear first, so that setting the value again 
					// always raises a property change
					RightClickMouseListener.this.propsModel.setProperty("view_rotation_window", null);
					RightClickMouseListener.this.propsModel.setProperty("view_rotation_window", true);
				}});

			useNextMouseIconItem = new JMenuItem("Next Mouse Icon");
			useNextMouseIconItem.setToolTipText("Advance to next mouse icon");
			useNextMouseIconItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					useNextMouseIcon();
				}});

			enableMouseAdjustmentItem = 
				new JCheckBoxMenuItem("Enable Cursor Arrow Adjustment");
			
			enableMouseAdjustmentItem.setSelected(this.propsModel.getBooleanProperty(
				"image_mouse_coordinates_adjustment"));
			
			enableMouseAdjustmentItem
				.setToolTipText("When enabled, use (ALT + arrow-key) to manually adjust cursor location");
			
			enableMouseAdjustmentItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					int state = evt.getStateChange();
					boolean value = state == ItemEvent.SELECTED;
					RightClickMouseListener.this.propsModel.setProperty("image_mouse_coordinates_adjustment", 
						value);
				}
			});


			GeometrySelectModel geomModel = (GeometrySelectModel)
				propsModel.getProperty("geometry_select_model");
			geometryFilterMenu = new GeometrySelectMenu(geomModel); // extends JMenu

			StageSelectModel stageModel = (StageSelectModel)
				propsModel.getProperty("stage_select_model");
			stageFilterMenu = new StageSelectMenu(stageModel);

			copyFilepathItem = new CopyImagePathMenuItem(propsModel);

			fitToScreenItem = new FitToScreenMenu(propsModel);

			JMenuItem titleItem = new JMenuItem("< Menu >");
			titleItem.setEnabled(false);
			
			menu.add(copyFilepathItem);
			menu.addSeparator();
			menu.add(useNextMouseIconItem);
			menu.add(enableMouseAdjustmentItem);
			menu.addSeparator();
			menu.add(fitToScreenItem);
			menu.addSeparator();
			menu.add(viewControlWindowItem);
			menu.add(viewDnWindowItem);
			menu.addSeparator();
			menu.add(viewOverlaysItem);
			menu.add(showRotationDialogItem);
			menu.addSeparator();
			menu.add(geometryFilterMenu);
			menu.add(stageFilterMenu);

			this.propsModel.addPropertyChangeListener(this);
		}

		
		public void mousePressed(MouseEvent e) { 
			maybeShowPopup(e); 
		}
		
	    public void mouseReleased(MouseEvent e) { 
			maybeShowPopup(e); 
		}
		
		/**
		 * Shows the popup menu if the mouse event is a popup trigger.
		 */
	    protected void maybeShowPopup(MouseEvent e) 
		{
		    if (e.isPopupTrigger()) {
				
				int offset = 0;
				Component comp = (Component)e.getSource();

				menu.setLightWeightPopupEnabled(false);
				menu.show( 
					comp, e.getX() - offset, 
					e.getY() - offset 
					);
		    }
		}
		
		public void propertyChange(PropertyChangeEvent pce)
		{
			String propName = pce.getPropertyName();

			if (propName.equals("view_overlays")) {
				Boolean showVal = (Boolean)pce.getNewValue();
				String showOverlayText = 
					showVal.booleanValue() ? disableOverlayText : enableOverlayText;
				viewOverlaysItem.setText(showOverlayText);
			}

			if (propName.equals("image_mouse_coordinates_adjustment")) {
				boolean make_true = (Boolean)pce.getNewValue();
				enableMouseAdjustmentItem.setSelected(make_true);
			}

		}
	}


	// M O U S E   U P D A T E
	// ==============================================================

	/** Property listener responsible for updating mouse readings when properties are changed.
	 *
	 */
	class MouseSyncPropListener implements PropertyChangeListener
	{
		public MouseSyncPropListener(PropertyManager model)
		{
			model.addPropertyChangeListener(this);
		}


		/**
		 * Mouse sync panel change listener that updates mouse readings in 
		 * all the preview panels.
		 */
		public void propertyChange(PropertyChangeEvent pce)
		{
			String prop = pce.getPropertyName();

			if (prop.equals("image_mouse_coordinates")) {
				Point p = (Point)pce.getNewValue();
				if (p != null
					&& (_mouseCoordiantes.x != p.x || _mouseCoordiantes.y != p.y)) {
					// only follow coordinates coming from a display of this image set
					IJadePanel activeDisplay = (IJadePanel)
						_appModel.getProperty("active_image_display");
					if (imageSetContainsJadePanel(activeDisplay))
						updateCoordinates(p.x, p.y);
				}
			}

			if (prop.equals("zoom_factor")) {
				triggerCursorZoomEvent();
			}
		}
	}


	// D I S P L A Y   R D R   E N T R Y
	// ==============================================================

	/** 
	 * Class that encapsulates the jade panel and its   
	 * respective descriptors namely, title, description and color.
	 */
	class JadePanelEntry
	{
		IJadePanel jPanel;
		String title;
		String desc;
		Color color;

		/**
		 * Constructor.
		 */
		JadePanelEntry(IJadePanel jPanel)
		{
			this.jPanel = jPanel;
			this.title = "";
			this.desc = "";
			this.color = null;
		}

        /**
		 * Returns the jade panel.
		 */
		public IJadePanel getPanel()
		{
			return jPanel;
		}

        /**
		 * Sets the title of the image.
		 */
		public void setTitle(String title)
		{
			this.title = title;
		}

        /**
		 * Returns the title of the image.
		 */
		public String getTitle()
		{
			return title;
		}

        /**
		 * Sets the image description.
		 */
		public void setDesc(String desc)
		{
			this.desc = desc;
		}

        /**
		 * Returns the image description.
		 */
		public String getDesc()
		{
			return desc;
		}


        /**
		 * Sets the tab color of the image.
		 */
		public void setColor(Color color)
		{
			this.color = color;
		}

        /**
		 * Returns the tab color of the image.
		 */
		public Color getColor()
		{
			return color;
		}

        /**
		 * Nullifies the jade panel.
		 */
		public void nullify()
		{
			if (jPanel != null)
				jPanel.nullify();
		}
	}


	// T O   B E   R E F A C T O R E D
	// ==============================================================

	class NextMousePropListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pce)
		{
			String prop = pce.getPropertyName();

			if (prop.equals("overlay_mouse_cursor_id")) {
				Integer iconId = (Integer)pce.getNewValue();
				int newId = iconId.intValue();
				setMouseIconId(newId);
			}
		}
	}


	// ==============================================================

	/**
	 * Implementing panel functions for an interface that allows states to be set and retrieved.
	 */
	class ImageSetPanelStateImpl implements ImageSetPanelStateIf
	{
		Point _cachedPanningOffset;

		public void setPlantedCursor(Point point)
		{
			if (point != null) {
				// reset to free mouse state and simulate mouse move
				_mouseListener.reset();
				updateCoordinates(point.x, point.y);
				_mouseListener.togglePlanted();
			}
		}

		/**
		 * Set the panning offset for each of the product scroll panes in the view
		 */
		public void setPanOffset(Point offset)
		{
			_cachedPanningOffset = offset;

			if (offset != null) {
				JScrollPane scroll = null;
				JadePanelEntry panelEntry = null;
				JViewport viewPort = null;

				int dispCount = _rdrImages.getSize();
				for (int index=0; index<dispCount; index++) {
					panelEntry = _displayComponents.get(index);
					if (panelEntry != null) {
						scroll = panelEntry.getPanel().getScroller();
						viewPort = scroll.getViewport();
						if (viewPort == null)
							continue;
						Point origLoc = viewPort.getViewPosition();
						if (! origLoc.equals(offset)) {
							boolean enabled = _viewportListener.isEnabled();
							_viewportListener.setEnabled(false);
							viewPort.setViewPosition(offset);
							_viewportListener.setEnabled(enabled);
						}
					}
				}
			}
		}

		public Point getPanOffset()
		{
			Component selectedComp = _tabbedPane.getSelectedComponent();
			if (!(selectedComp instanceof JScrollPane))
				return null;
			JScrollPane selectedScroll = (JScrollPane)selectedComp;
				
			JViewport viewport = selectedScroll.getViewport();
			if (viewport == null)
				return null;

			if (_activeNode == null)  return null;
			
			Point panOffset = viewport.getViewPosition();	

			return panOffset;
		}


		public Point getPlantedCursor()
		{
			Point plantedCursor = null;
			boolean isPlanted = false;

			// only the first overlay is checked; all share the planted state
			JadePanelCursorOverlay overlay;
			Iterator<JadePanelEntry> iter = _displayComponents.iterator();
			if (iter.hasNext())
			{
				overlay = iter.next().getPanel().getOverlay();
				if (overlay != null) {
					isPlanted = overlay.isCursorPlanted();
				}
			}

			if (isPlanted) {
				plantedCursor = (Point)_appModel.getProperty(
					"image_mouse_coordinates");
				if (plantedCursor != null
					&& (plantedCursor.x == Integer.MIN_VALUE || plantedCursor.y == Integer.MIN_VALUE)) {
					plantedCursor = null;
				}
			}
			return plantedCursor;
		}

		public void reactToNewPanelInstance()
		{
			// apply a pan offset that was cached before the panel existed
			if (_cachedPanningOffset != null) {
				setPanOffset(_cachedPanningOffset);
				_cachedPanningOffset = null;
			}
		}
	}
}
