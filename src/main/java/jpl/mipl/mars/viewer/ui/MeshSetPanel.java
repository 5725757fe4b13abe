package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.mesh.MeshManager;
import jpl.mipl.mars.viewer.mesh.RdrMeshNode;
import jpl.mipl.mars.viewer.mesh.RdrMeshSet;
import jpl.mipl.mars.viewer.mesh.antilles.task.NodeMeshPanel;
import jpl.mipl.mars.viewer.mesh.antilles.task.ReusableTaskPanel;
import jpl.mipl.mars.viewer.mesh.antilles.task.TaskManager;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemFactory;
import jpl.mipl.mars.viewer.util.RdrProductSet;

/**
 * A mesh display panel that optionally supports rendering.
 */
public class MeshSetPanel extends JPanel implements ProductSetPanel {

private static final long serialVersionUID = -6529504432065053551L;
protected JTabbedPane _tabbedPane;
protected SingleSelectionModel _tabbedModel;
protected TabbedPaneChangeListener _tabbedPaneListener;
protected RdrMeshSet _rdrMeshes;
protected RightClickMouseListener _rightMouseListener;
protected RdrMeshNode _activeNode;
protected int _activeNodeIndex;
protected JPanel _activeDisplay;
protected String _emptyMessage = "No product selected.";
protected String _noMeshSupportMessage = "Mesh product display not supported.";
protected String _noMeshRenderMessage = "Cannot display mesh products.";
protected String _noFinderMessage = "No file finder is set. Goto Menu -> New File Finder.";
protected JPanel _emptyPanel;
protected JPanel _noMeshPanel;
protected JPanel _loadingPanel;
protected JPanel _noFinderPanel;
protected int _tabPlacement = JTabbedPane.TOP;
protected int _tabLayout = JTabbedPane.WRAP_TAB_LAYOUT;
protected int _width = 300;
protected int _height = 300;
protected int _newSelectedIndex;
protected int _lastSelectedIndex;
protected boolean _initialized = false;
protected boolean _active = false;
protected PropertyManager _appModel;
SwingOnce _runOnce;

protected boolean isAntillesServiceRunning;
protected boolean isRenderSystemRunning;
protected RenderSystem renderSystem;
protected JPanel renderSystemContainer;
protected MeshManager meshManager;
protected JPanel errorPanel;

List<NodeMeshPanel> _displayComponents;

/**
 * Use default tabbed pane orientation (top).
 * @param appModel data model from which general properties are retrieved
 */
public MeshSetPanel(PropertyManager appModel){
	this(appModel, JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
}

/**
 * Create a display panel using the specified tab placement.
 * @param appModel data model from which general properties are retrieved
 * @param tabPlacement place for display of tabs within tabbed pane. 
 * @param tabLayout tab layout policy of the tabbed pane.
 * @see javax.swing.JTabbedPane#setTabPlacement(int)
 */
public MeshSetPanel(PropertyManager appModel, int tabPlacement, int tabLayout) {
	_appModel = appModel;
	_tabPlacement = tabPlacement;
	_tabLayout = tabLayout;
	_rdrMeshes = null;
	_activeNodeIndex = -1;
	// Capabilities must be probed before buildPanel, which reads isRenderSystemRunning and
	// errorPanel to decide the layout.
	checkCapabilities();
	checkOverrides();
	buildPanel();
}

protected void checkCapabilities() {
	checkMesherSystem();
	// The render system is probed only when meshing is enabled, so errorPanel holds at most one
	// message: the meshing one or the render one.
	if (isAntillesServiceRunning) {
		checkRenderSystem();
	}
}

protected void checkMesherSystem() {
	meshManager = MeshManager.getInstance();
	if (meshManager.isEnabled()) {
		isAntillesServiceRunning = true;
	} else {
		errorPanel = GuiUtils.createMessagePanel(_noMeshSupportMessage);
	}
}

protected void checkRenderSystem() {
	if (isAntillesServiceRunning) {
		RenderSystem rs = RenderSystemFactory.getRenderSystem();
		if (rs != null && rs.isEnabled()) {
			isRenderSystemRunning = true;
			renderSystem = rs;
		} else {
			errorPanel = GuiUtils.createMessagePanel(_noMeshRenderMessage);
		}
	}
}

protected void checkOverrides() {
	// call super.checkOverrides() if overriding
}

/**
 * Create the panel layout and components
 */
protected void buildPanel() {
	this.setLayout(new BorderLayout());
	// add tabbed pane of meshes
	_tabbedPane = new JTabbedPane(_tabPlacement, _tabLayout);
	_tabbedModel = _tabbedPane.getModel();
	this.add(_tabbedPane, BorderLayout.NORTH);
	
	int flag = 0;
	// The render container is added to CENTER first; an errorPanel added below replaces it,
	// because a BorderLayout region holds one component.
	if (isRenderSystemRunning) {
		// use JPanel for BL's
		renderSystemContainer = new JPanel();
		renderSystemContainer.setLayout(new BorderLayout());
		JPanel comp = GuiUtils.createMessagePanel("[Render Panel Placeholder]");
		comp.setLayout(new BorderLayout());
		renderSystemContainer.add(comp, BorderLayout.CENTER);
		add(renderSystemContainer, BorderLayout.CENTER);
	}
	
	if (errorPanel != null) {
		this.add(errorPanel, BorderLayout.CENTER);
		// On this error path no tab listener, right-click listener or empty panel is created, so
		// those fields stay null.
		return;
	}
		
	
	_emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);

	_noFinderPanel = GuiUtils.createMessagePanel(_noFinderMessage);

	// With no "file_finder" property the initial tab tells the user to create a finder instead of
	// showing the plain empty message.
	if(_appModel.getProperty("file_finder")!=null) {
		_tabbedPane.addTab("Empty", _emptyPanel);
	}
	else {
		_tabbedPane.addTab("Empty", _noFinderPanel);
	}
	_tabbedPaneListener = new TabbedPaneChangeListener();
	_tabbedPane.addChangeListener(_tabbedPaneListener);
	_rightMouseListener = new RightClickMouseListener(_appModel); 
}

/**
 * Synchronizes this panel with changes in the mesh set.
 * @param meshes the mesh set to use, can be {@code null} to remove presently displayed products
 */
public void setMeshSet(RdrMeshSet meshes) {
	// Compared by identity, so passing the same set instance again does not rebuild the tabs, even
	// if its contents changed.
	if(meshes == _rdrMeshes) {
		return;
	}
	updateRdrs(meshes);
}

public void setProductSet(RdrProductSet products) {
	if(products == _rdrMeshes) {
		return;
	}
	// Only null or sets whose visualization type is 2 are taken; any other product set is ignored
	// and the current meshes stay displayed.
	if ((products == null) || (products.getVisualizationType() == 2)) {
		updateRdrs((RdrMeshSet)products);
	}
}

public RdrProductSet getProductSet() {
	return _rdrMeshes;
}

public void setSelectedIndex(int index) {
	// Any index outside 0..size-1 other than -1 is turned into -1, which clears the selection.
	if ((index == -1) || ((index >= 0) && (index < getProductSize()))) {
		_tabbedModel.setSelectedIndex(index);
	} else {
		_tabbedModel.setSelectedIndex(-1);
	}
}

public int getSelectedIndex() {
	return _activeNodeIndex;
}

public RdrMeshSet getMeshSet() {
	return _rdrMeshes;
}

/**
 * Updates rdrs and tabbed pane.  Track index selected before update.
 * Reset active view panel (menu item controller).
 */
protected boolean updateRdrs(RdrMeshSet meshes) {
	boolean result = true;
	RdrMeshSet oldSet = _rdrMeshes;
	
	// Before updating the mesh set, fetch the previously-selected node index.
	// Then deselect the pane before tearing down the display components.
	_lastSelectedIndex = _activeNodeIndex;
	// Deselecting fires the tab listener, which sets _activeNodeIndex to -1, so the previous index
	// must be saved on the line before.
	_tabbedPane.setSelectedIndex(-1);
	
	// Obtain the newly-selected index before creating the new display components.
	_newSelectedIndex = this.getNewSelectedIndex(_rdrMeshes, meshes, _lastSelectedIndex);
	
	// Replace the mesh set now before updating the tabbed pane 
	// with the newly-created display components.
	_rdrMeshes = meshes;
	// On failure the new set is already stored, an error dialog is shown, false is returned and
	// _initialized keeps its previous value.
	try {
		synchronized(this) {
			prepareDisplays();
			prepareTabbedPane();
		};

	} catch (Exception ex) {
		ex.printStackTrace();
		JOptionPane.showMessageDialog(this,
				"Unable to display RDR images.\nReceived following error message: \n" +
				ex.getMessage() + "\n" +
 				"See stack trace for more information.\n",
				"Error Message",
				JOptionPane.ERROR_MESSAGE);
		result = false;
	}
	if (result) {
		_initialized = true;
	}
	return result;
}

/**
 * Compare the old and new mesh set.  Return a referent to the new
 * index.  The default behavior selects the first node of a non-empty new set.
 */
protected int getNewSelectedIndex(RdrMeshSet oldSet, RdrMeshSet newSet, int oldIndex) {
	int result = -1;
	if(newSet != null) {
		// A null set or a set of size 0 gives -1; a set of size 3 gives 0.
		result = (newSet.getSize() == 0)? -1 :  0;
	}
	return result;
}

/**
 * Fill out internal display component data structures based on
 * contents for the current rdrs.  The previous display components
 * are nullified afterwards.
 * 
 * The default implementation is to always create a new display component.
 */
protected void prepareDisplays() throws Exception {
	// New components are built before the old ones are nullified, so if createEntry throws,
	// _displayComponents still holds the old list.
	List newcomps = new ArrayList();
	List oldcomps = _displayComponents;
	
	int size = (_rdrMeshes == null)? 0 : _rdrMeshes.getSize();
	
	for (int i = 0; i < size; i++)  {
		newcomps.add(createEntry(_rdrMeshes.getNode(i), i));
	}
	_displayComponents = newcomps;
	
	if (oldcomps != null) {
		Iterator iter = oldcomps.iterator();
		while(iter.hasNext()) {
			((NodeMeshPanel)iter.next()).nullify();
		}
		oldcomps.clear();
	}
}

protected NodeMeshPanel createEntry(RdrMeshNode node, int nodeIndex) {
	JPanel panel = null;
	
	TaskManager taskman = meshManager.getTaskManager();
	MeshReference meshRef = node.getReference();
	// The task panel is keyed by the reference's string form; the location becomes the panel
	// description.
	String taskId = meshRef.toString();
	String desc = meshRef.getLocation();
	ReusableTaskPanel taskPanel = new ReusableTaskPanel(taskman);
	taskPanel.setTaskId(taskId);
	return new NodeMeshPanel(desc, taskPanel);
}

protected void prepareTabbedPane() {
	String title = null;
	String toolTipText = null;
	JPanel panel;
	Icon icon = null;
	Color color = null;
	
	int size = (_rdrMeshes == null)? 0 : _rdrMeshes.getSize();
	// removeAll also fires the tab listener as the selection is lost.
	_tabbedPane.removeAll();
	if(size == 0) {
		// An empty set always shows _emptyPanel, even when no file finder is set.
		setActiveNodeIndex(-1, false);
		_tabbedPane.addTab("Empty", _emptyPanel);
	} else {
		for (int ii = 0; ii < size; ii++) {
			RdrMeshNode node = _rdrMeshes.getNode(ii);
			try {
				title = getTitle(node, ii);
			} catch(Exception ex) {
				// Fall through and use a null title, which should be ignored.
				title = null;
			}
			
			// Tabs are added only for non-null titles, while components are fetched by node index;
			// tab i matches node i only while every title is non-null, as with the default
			// getTitle.
			if(title != null) {
				panel = GuiUtils.createMessagePanel(node.getPath());
				panel = _displayComponents.get(ii).getPanel();
				_tabbedPane.addTab(title, icon, panel, toolTipText);
			} // end: if the title is non-null
		} // end for (int ii = 0; ii < size; ii++)
		
		// Selecting the tab fires the listener, which makes the chosen node active.
		_tabbedPane.setSelectedIndex(_newSelectedIndex);
	}
}

protected String getTitle(RdrMeshNode node, int index) {
	// Titles are 1-based: index 0 gives "Mesh 1".
	return "Mesh " + (index+1);
}

protected String getToolTipTextFor(String key, String path) {
	return null;
}

/**
 * If app property stage_coding_enabled property is true, and
 * if we have metadata available, we can set a color
 * for this stage.
 */
protected Color getColorForProduct(String key) {
	Color color = null;
	if(!_appModel.getBooleanProperty("stage_coding_enabled"))	{
		return color;
	}
	ImageConfiguration config = (ImageConfiguration)_appModel.getProperty("image_configuration");
	if(config == null) {
		 return color;
	}
	String filderKey = null;
	if (_appModel.getProperty("file_finder") != null) {
			MarsImageFileFinder finder = null;
			finder = (MarsImageFileFinder)_appModel.getProperty("file_finder");
			filderKey = finder.getProductNamespace();
	}
	
	if(filderKey != null) {
		ProductContext prodContext = config.getProductContext(filderKey);
		if(prodContext != null) {
			// Only stage types 0, 1 and 2 get a color; any other value returns null.
			int stage = prodContext.getStageType(key);
			if(stage == 0) {
				color = new Color(0xC1, 0xFF, 0xC1);
			} else if (stage == 1) {
				color = new Color(0xFF, 0xFA, 0xCD);;
			} else if (stage == 2) {
				color = new Color(0xFF, 0xE4, 0xE1);
			}
		}
	}
	return color;
}

public void refresh() {
}

public int getProductSize() {
	return (_rdrMeshes == null)? 0 : _rdrMeshes.getSize();
}

/**
 * This assumes an image index specified (0 &#8804; <em>index</em> &lt;
 * {@link #getProductSize() getProductSize()}, or can set it to
 * -1 (meaning there's no image to display).
 */
protected void setActiveNodeIndex(int index, boolean force) {
	// force lets activate() republish the current index even though it has not changed.
	if ((force == false) && (index == _activeNodeIndex)) {
		return;
	}
		
	int size = getProductSize();
	// Out-of-range values, including any index when the set is null or empty, are stored as -1.
	if(index < 0 || index >= size) {
		_activeNodeIndex = -1;
	} else {
		_activeNodeIndex = index;		
	}

	// While inactive only the index is recorded; the active node property is published when
	// activate() runs.
	if (_active) {
		if (_activeNodeIndex == -1) {
			_activeNode = null;
			_activeDisplay = null;
			_appModel.setProperty("active_mesh_node", _activeNode);
		} else {
			_activeNode = _rdrMeshes.getNode(index);
			_appModel.setProperty("active_mesh_node", _activeNode);
			_activeNode.requestActivation();
		}	
	}
}

public void activate() {
	_active = true;
	
	// renderSystemContainer is non-null only when the render system was found running, so
	// renderSystem is set here too.
	if (renderSystemContainer != null) {
		renderSystem.setViewPanelParent(renderSystemContainer);
	}
	
	setActiveNodeIndex(_activeNodeIndex, true);	
}

public void deactivate() {
	_active = false;
	if (isRenderSystemRunning) {
		renderSystem.setViewPanelParent(null);
	}
}

/**
 * Activate a selected node without allowing the active node to
 * be updated in the event we're not active.
 */
protected void setActiveNodeDumb(int nodeIndex) {
	// Requires a non-null mesh set and a valid index; unlike setActiveNodeIndex it does not call
	// requestActivation.
	RdrMeshNode node = _rdrMeshes.getNode(nodeIndex);
	if (node == null) {
		return;
	}
	
	_activeNode = node;
	if (_active) {
		this._appModel.setProperty("active_mesh_node", _activeNode);
	}
}

/**
 * Set new mouse icon.
 */
protected void useNextMouseIcon() {
	int id = _appModel.getIntProperty("overlay_mouse_cursor_id");
	// Only the property is advanced; listeners on "overlay_mouse_cursor_id" react to the new
	// value.
	id++;
	_appModel.setProperty("overlay_mouse_cursor_id", id);
}

protected void setMouseIconId(int id) {
	// mouse icons are not managed by this panel
}

class TabbedPaneChangeListener implements ChangeListener {

	public void stateChanged(ChangeEvent pEvent) {
		int nodeIndex = -1;
		// When nothing is selected the listener passes -1, clearing the active node.
		if(_tabbedModel.isSelected()) {
			nodeIndex = _tabbedModel.getSelectedIndex();
		}
		setActiveNodeIndex(nodeIndex, false);
	}

}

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
	
        public RightClickMouseListener(PropertyManager propsModel) {
            this.propsModel = propsModel;
		menu = new JPopupMenu();
		viewControlWindowItem = new JMenuItem("View Control Window");
		viewControlWindowItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				RightClickMouseListener.this.propsModel.setProperty(
				    "view_control_window",
					Boolean.TRUE, 2);
			}
		});
		
		viewDnWindowItem = new JMenuItem("View DN Window");
		viewDnWindowItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				RightClickMouseListener.this.propsModel.setProperty(
				    "view_dn_window",
				    Boolean.TRUE, 2);
			}
		});
		
		String overlayText = enableOverlayText;
		if(this.propsModel.getBooleanProperty("view_overlays")) {
			overlayText = disableOverlayText;
		}
		viewOverlaysItem = new JMenuItem(overlayText);
		viewOverlaysItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The item's current label decides the new value: while it reads "Enable Overlay",
				// a click sets true.
				boolean b = viewOverlaysItem.getText().equals(enableOverlayText);
				RightClickMouseListener.this.propsModel.setProperty("view_overlays", b);
			}
		});
		
		showRotationDialogItem = new JMenuItem("Rotate Image");
		showRotationDialogItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Resetting to null first makes the following set to true fire a change even if
				// the property was already true.
				RightClickMouseListener.this.propsModel.setProperty("view_rotation_window", null);
				RightClickMouseListener.this.propsModel.setProperty("view_rotation_window", true);
			}
		});

		useNextMouseIconItem = new JMenuItem("Next Mouse Icon");
		useNextMouseIconItem.setToolTipText("Advance to next mouse icon");
		useNextMouseIconItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				useNextMouseIcon();
			}
		});

		enableMouseAdjustmentItem = new JCheckBoxMenuItem("Enable Cursor Arrow Adjustment");
		enableMouseAdjustmentItem.setSelected(this.propsModel.getBooleanProperty("image_mouse_coordinates_adjustment"));
		enableMouseAdjustmentItem.setToolTipText("When enabled, use (ALT + arrow-key) to manually adjust cursor location");
		enableMouseAdjustmentItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				boolean b = (e.getStateChange() == ItemEvent.SELECTED);
				RightClickMouseListener.this.propsModel.setProperty("image_mouse_coordinates_adjustment", b);
			}
		});
		
		// These properties must hold models of these exact types or the casts throw.
		GeometrySelectModel geoModel = (GeometrySelectModel)propsModel.getProperty("geometry_select_model");
		geometryFilterMenu = new GeometrySelectMenu(geoModel);
		StageSelectModel stageModel = (StageSelectModel)propsModel.getProperty("stage_select_model");
		stageFilterMenu = new StageSelectMenu(stageModel);
	
		copyFilepathItem = new CopyImagePathMenuItem(propsModel);
		fitToScreenItem = new FitToScreenMenu(propsModel);
		JMenuItem header = new JMenuItem("< Menu >");
		header.setEnabled(false);;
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
        
        /**
         * The popup trigger can come on press or on release depending on the platform, so both are
         * checked.
         */
        public void mousePressed(MouseEvent e) {
        	maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
        	maybeShowPopup(e);
        }
        
         protected void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger()) {
	        	int borderShift = 0;
		        Component comp = (Component)e.getSource();

		        // A heavyweight popup is used so the menu can appear above heavyweight components.
		        menu.setLightWeightPopupEnabled(false);
		        menu.show(comp, e.getX() - borderShift, e.getY() - borderShift);
		    }
        }
        
	// by implementing the PropertyChangeListener listener, we can keep the labels in sync if any other menu items change
	public void propertyChange(PropertyChangeEvent event) {
		 String name = event.getPropertyName();
		 if(name.equals("view_overlays")) {
			 String text = enableOverlayText;
			 // The new value must be a non-null Boolean; null would throw on unboxing.
			 if(((Boolean)event.getNewValue()).booleanValue()) {
				 text = disableOverlayText;
			 }
			 viewOverlaysItem.setText(text);
		 } else if(name.equals("image_mouse_coordinates_adjustment")) {
			boolean b = (Boolean)event.getNewValue();
			enableMouseAdjustmentItem.setSelected(b);
		} 
	}    
}

class NextMousePropListener implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("overlay_mouse_cursor_id")) {
			// A null new value would throw on unboxing.
			int id = (Integer)evt.getNewValue();
			setMouseIconId(id);
		}
	}
};

/**
 * Dumb container class.  Consider putting instances of this
 * within the JTabbedPane as keys (or values) using put(key,value), 
 * and retrieve the additional information stored within this class.
 */
class JPanelEntry {
	JPanel jPanel;
	String title;
	String desc;
	Color color;
	
	JPanelEntry(JPanel panel) {
		jPanel = panel;
		title = "";
		desc = "";
		color = null;
	}
	
	public JPanel getPanel() {
		return jPanel;
	}
	public void setTitle(String title) {
		this.title = title;	
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;	
	}
	public String getDesc() {
		return desc;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public Color getColor() {
		return color;
	}	
	
	public void nullify() {
		// do nothing
	}
};
}
