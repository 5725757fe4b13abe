/*
 * Shows metadata about a loaded image as a Swing tree, under a header that gives the source,
 * geometry, size and cursor line and sample. The ImageDataModel passed to setModel fires property
 * changes that either swap in a ContentDataNodeExtractor, whose data list becomes the root's
 * children, or a RdrImageContent, which renames the root and refreshes the header. Lazy top-level
 * entries are requested from the model's extractor on the event queue when they are expanded or
 * right-clicked, and the extractor observer then replaces the node at that index. Expansion states
 * are recorded by node label and reapplied after each refresh, and a popup menu copies leaf values
 * or a node's children to the system clipboard.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.LazyTreeNodeEntry;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractorObserver;

public class MarsImageDataPanel extends JPanel	
{
	private static final long serialVersionUID = -5456948407908552480L;
	// expansion states
	public static final int EXPANDED = 0;
	/**
	 * Values stored per node label by ExpansionStatePreserver; checkPreviousExpansions acts only
	 * on EXPANDED.
	 */
	public static final int COLLAPSED = 1;
	
	/**
	 * Application property store: read for the keep-visible flag, listened to for cursor
	 * coordinates, and written when the check box changes.
	 */
	protected PropertyManager appModel;	
	
	/**
	 * Stays null until setSource receives content; while it is non-null, sourceMetadata's product
	 * type decides whether add and replace do anything.
	 */
	protected RdrImageContent _sourceContent = null;
	/**
	 * Null until setSource or resetSource runs; add and replace only read it once _sourceContent
	 * is non-null, which short-circuits the earlier case.
	 */
	protected SourceMetadata sourceMetadata;
	
	protected JTree _tree = null;
	protected DefaultTreeModel _treeModel = null;
	/**
	 * Replaced by resetRoot and setSource, so any code holding the old root sees a node the model
	 * no longer shows.
	 */
	protected DefaultMutableTreeNode _treeRoot = null;
	protected Object _rootObj = null;
	
	protected JScrollPane _scrollPane = null;
	protected InfoPanel _infoPanel;

	
	// our name 
	protected String _rootName = null;
	// our two name display modes
	protected final String _defEmptyRootName = "No Information";
	/**
	 * add switches the root label from the empty name to this one, but only while the root still
	 * carries the empty name.
	 */
	protected final String _defNonemptyRootName = "Image Set";
	
	// default info strings
	protected final String _notApplic = "N/A";
	
	
	// restore previous expansions when the tree is refreshed
	protected boolean _preserveExpansion = true;
	
	// clear the saved expansion states after restoring them
	protected boolean _clearAfterRestore = false;
	
	// expansion tracker
	protected ExpansionStatePreserver _expandPreserver;
	
	ImageDataModel imageDataModel;
	ModelListener modelListener;
	
	ContentDataNodeExtractor extractor;
	ExpansionLoadListener _lazyExpander;
	ExtractorObserver extractObserver;
	
	CopyNodeMouseListener _copyNodeListener;
	
	/**
	 * When true, changeOccurred queues its model notifications on the event thread instead of
	 * running them at once.
	 */
	protected boolean _changeOccurredLater = true;
	
	/**
	 * Created in InfoPanel.buildUI and kept in step with the "dn_panel_ontop" property in both
	 * directions.
	 */
	JCheckBox _dialogAlwaysOnTop;
	
	PropertyChangeListener appModelListener;
	
	/**
	 * The application listener is registered first; init then builds the header and the tree that
	 * the listener updates.
	 */
	public MarsImageDataPanel(PropertyManager appModel) 
	{			
		this.appModel = appModel;
		
		appModelListener = new AppModelListener();
		this.appModel.addPropertyChangeListener(appModelListener);
				
		init();
	}

	protected void init()
	{
		createGui();
	}
	
	/**
	 * Moves the single ModelListener from the previous model to the new one, so only one model
	 * drives the panel; the new model must be non-null because it is dereferenced.
	 */
	public void setModel(ImageDataModel imageDataModel)
	{
		// One listener instance is reused so that removePropertyChangeListener on the old model
		// matches the instance that was added.
		if (modelListener == null)
		{
			modelListener = new ModelListener();
		}
		
		if (this.imageDataModel != null)
		{
			this.imageDataModel.removePropertyChangeListener(modelListener);
		}
		
		this.imageDataModel = imageDataModel;
		this.imageDataModel.addPropertyChangeListener(modelListener);
	}
	
	protected void createGui()
	{
		_infoPanel = new InfoPanel();
		
		setLayout(new BorderLayout());
		
		// create all the trees
		_treeRoot = new DefaultMutableTreeNode(_defEmptyRootName);
		
		_treeModel = new DefaultTreeModel(_treeRoot);
		_tree = new JTree(_treeModel);
		// Only one node can be selected, which is the node the copy popup acts on.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		Font f = _tree.getFont();
		// Keeps the tree's default font size but switches to a monospaced face.
		Font f2 = new Font("Monospaced", Font.PLAIN, f.getSize());
		_tree.setFont(f2);
		
		// the renderer is created but not installed on the tree
		new TheTreeCellRenderer();
		
		//add it all to a scroller
		_scrollPane = new JScrollPane(_tree);
		// Both scroll bars always show, so long labels can be scrolled even when they fit.
		_scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		_scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		
		// expansion tracker
		_expandPreserver = new ExpansionStatePreserver();
		// The preserver records each expansion or collapse after it happens; the lazy expander
		// runs before an expansion and never vetoes it.
		_tree.addTreeExpansionListener(_expandPreserver);
		
		_lazyExpander = new ExpansionLoadListener();
		_tree.addTreeWillExpandListener(_lazyExpander);

		_copyNodeListener = new CopyNodeMouseListener();
		_tree.addMouseListener(_copyNodeListener);
		
		// build the total pane
		add(_infoPanel, BorderLayout.NORTH);
		add(_scrollPane, BorderLayout.CENTER);
	}	
	
	/**
	 * Expands only the derived image data types.
	 * Use expandTypes() if you want to expand the derived image data types
	 * and keep the already-expanded nodes that were previously expanded.
	 * 
	 * We do this first by collapsing all rows and then expanding the first.
	 * 
	 */
	public void expandTypesOnly()
	{
		// then expand only the first (file) level
		hideAll();
		// After every row is collapsed, row 0 is the root, so expanding it shows only the
		// top-level nodes.
		_tree.expandRow(0);
	}

	/**
	 * Expands only the derived image data types.
	 * Use expandTypesOnly() if you want to expand the derived image data types
	 * and collapse all already-expanded nodes.
	 */
	public void expandTypes()
	{
		// Expands the root path without touching other nodes, so previously expanded children keep
		// their state.
		_tree.expandPath(new TreePath(_treeRoot.getPath()));
	}
	
	/**
	 * getRowCount is re-read on each pass, so rows revealed by expanding row i are visited later;
	 * for example, a root with two collapsed children grows from 1 row to 3, and rows 1 and 2 are
	 * then expanded too.
	 */
	public void expandAll()
	{
		// expand metadata
		for (int i = 0; i < _tree.getRowCount(); i++)
		{
			_tree.expandRow(i);
		}		
	}

	public void hideAll()
	{
		// Works bottom-up because collapsing a row removes only rows below it, so the indices
		// still to be visited stay valid.
		for (int i = _tree.getRowCount()-1; i >= 0; i--)
		{
			_tree.collapseRow(i);
		}
			
	}

	public void setExpansionPreserved(boolean preserve)
	{
		_preserveExpansion = preserve; 
	}
	
	public boolean isExpansionPreserved()
	{
		return _preserveExpansion;
	}
	/**
	 * Re-expands the top-level nodes that were expanded before, if preservation is enabled.
	 */
	public void checkPreviousExpansions()
	{
		// With preservation off, no states are restored and no refresh is queued.
		if (_preserveExpansion == false)
		{
			return;
		}
		
		// Only the root's direct children are checked; deeper nodes keep whatever state the tree
		// gives them.
		int num = _treeRoot.getChildCount();
		Map states = _expandPreserver.getState();
		for (int i = 0; i < num; i++)
		{			
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)_treeRoot.getChildAt(i);
			// The lookup key is the label string, the same key ExpansionStatePreserver stores, so
			// two children with equal labels share one saved state.
			Integer state = (Integer)states.get(node.getUserObject().toString());
			// A child with no saved state, or one saved as COLLAPSED, is left as it is.
			if ((state != null) && (state == EXPANDED))
			{				
				TreePath path = new TreePath(node.getPath());				
				_tree.expandPath(path);				
			}
		}
		
		if (_clearAfterRestore)
		{
			_expandPreserver.clearState();
		}
		// Queues a root and child reload so the restored expansions are drawn with current labels.
		this.changeOccurred();
	}
	
	
	/**
	 * 
	 * @param node
	 * Small caveat: the root will change to just "Image Set" when 
	 * the first product is added.
	 * MIPL special: don't add a node if we don't have a product type
	 */
	protected void add(DefaultMutableTreeNode node)
	{				
		// Once a source is set, nodes are added only if that source has a product type; with no
		// source set, every non-null node is added.
		if (_sourceContent != null && sourceMetadata.getProductType() == null)
		{
			return;
		}
		
		if (node == null)
		{
			return;
		}
		
		_treeRoot.add(node);
				
		// if the root name was the empty root name
		// change it to the non-empty root name
		if (_treeRoot.getUserObject().equals(_defEmptyRootName))
		{
			_treeRoot.setUserObject(_defNonemptyRootName);
		}		
		
		// Notifies listeners about the new node's own subtree; the root's new label is repainted
		// by the next changeOccurred.
		_treeModel.nodeStructureChanged(node);
	}
	
	/**
	 * Swaps the child at index in place, keeping sibling order; index must be within the root's
	 * current child range, and the same product-type gate as add applies.
	 */
	protected void replace(DefaultMutableTreeNode node, int index)
	{				
		if (_sourceContent != null && sourceMetadata.getProductType() == null)
		{
			return;
		}
		
		if (node == null)
		{
			return;
		}
		
		_treeRoot.remove(index);
		_treeRoot.insert(node, index);
				
		_treeModel.nodeStructureChanged(node);
	}
	
	
	public void reset()
	{
		// Afterwards the root reads "No Information", the source is null and the metadata holds
		// defaults, so updateLabels would show N/A everywhere.
		resetRoot();
		resetSource();		
	}
	
	protected void resetRoot()
	{
		_treeRoot = new DefaultMutableTreeNode(_defEmptyRootName);
		// Installing a new root drops all old nodes from the model; saved expansion states survive
		// because they are keyed by label, not by node.
		_treeModel.setRoot(_treeRoot);
		
		changeOccurred();		
	}
	
	protected void resetSource()
	{
		_sourceContent = null;
		sourceMetadata = new SourceMetadata();
	}
	
	/**
	 * Non-null content labels the root with its file name, and null falls back to reset; either
	 * way the header labels are refreshed from sourceMetadata.
	 */
	protected void setSource(RdrImageContent sourceContent)
	{
		if (sourceContent != null)
		{
			_sourceContent = sourceContent;
			sourceMetadata = new SourceMetadata(sourceContent);

			_treeRoot = new DefaultMutableTreeNode(sourceMetadata.getFilename());
			_treeModel.setRoot(_treeRoot);
		}
		else
		{
			reset();
		}		
		
		updateGui();
		
		changeOccurred();
	}
	
	/**
	 * Detaches the shared observer from the old extractor so it can no longer replace nodes in
	 * this tree, attaches it to the new one, then rebuilds the tree.
	 */
	protected void setExtractor(ContentDataNodeExtractor extractor)
	{
		if (extractObserver == null)
		{
			extractObserver = new ExtractorObserver();
		}
		
		if (this.extractor != null)
		{
			this.extractor.setObserver(null);
		}
		
		this.extractor = extractor;
		
		if (this.extractor != null)
		{
			extractor.setObserver(extractObserver);
		}
		
		refreshTreeContents();
	}
	
	protected void refreshTreeContents()
	{
		// Starts from a fresh root with the empty name, so a file-name root set by setSource is
		// replaced here and then renamed by add.
		resetRoot();
		
		if (extractor != null)
		{
			List<DefaultMutableTreeNode> nodes = extractor.getDataList();
			
			// A missing or empty data list clears the source as well as the root.
			if (nodes == null || nodes.isEmpty())
			{
				reset();
				return;
			}
			
			for (int i=0; i < nodes.size(); i++)
			{
				add(nodes.get(i));
			}
			
			// Order matters: reload labels, show the top-level nodes, then re-expand the children
			// that were expanded before.
			changeOccurred();
			expandTypes();
			checkPreviousExpansions();	
		}
		else
		{
			reset();
		}
	}
	
	public RdrImageContent getSource()
	{
		return _sourceContent;
	}
	
	/**
	 * Repaints the root label and reloads each child's subtree; because the runnable reads
	 * _treeRoot when it runs, a deferred run uses whatever root is current then.
	 */
	public void changeOccurred()
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				_treeModel.nodeChanged(_treeRoot);
				
				// reload the children			
				Enumeration<?> children = _treeRoot.children();
				while (children.hasMoreElements())
				{
					TreeNode node = (TreeNode)children.nextElement();
					_treeModel.reload(node);
				}
			}
		};
		
		if (_changeOccurredLater)
		{
			SwingUtilities.invokeLater(r);
		}
		else
		{
			r.run();
		}
	}
	
	/**
	 * Pushes the current sourceMetadata into the header; sourceMetadata must already be set.
	 */
	protected void updateGui()
	{
		_infoPanel.updateLabels(sourceMetadata);
	}
	
	////
	//// Utility classes
	////
	
	/**
	 * A small holder for what we need.
	 */
	public class SourceMetadata
	{
		int geoType;
		int sizeType;
		String productType;
		String filename;
		
		public SourceMetadata()
		{
			// Delegates to the content constructor with null, giving geometry -1 and size 2, which
			// updateLabels never reaches because the product type is also null.
			this(null);
		}
		
		public SourceMetadata(RdrImageContent content)
		{
			if (content == null)
			{
				geoType = -1;
				sizeType = 2;
				productType = null;
				filename = null;
			}
			else
			{
				filename = content.getFilename();
				productType = content.getType();
				geoType = content.getGeometryType();
				sizeType = content.getSizeType();
			}
		}
		
		public SourceMetadata(String fn, String pt, int geom, int size)
		{
			filename = fn;
			productType = pt;
			geoType = geom;
			sizeType = size;
		}

		/**
		 * @return 0 for nominal, 1 for linearized (nominal), 2 for linearized (actual)
		 */
		public int getGeometryType()
		{
			return geoType;
		}

		/**
		 * @return 0 for full size, 1 for thumbnail
		 */
		public int getSizeType()
		{
			return sizeType;
		}
		
		/**
		 * @return the product type, which is a typically a MIPL instrument name
		 */
		public String getProductType()
		{
			return productType;
		}

		public String getFilename()
		{
			return filename;
		}
	}
	
	////
	//// Utility inner classes
	////
	
	class ExtractorObserver implements ContentDataNodeExtractorObserver
	{
		/**
		 * index is a position in the extractor's data list and is used as the same position among
		 * the root's children, so the two orders must match; an empty or missing list is ignored.
		 */
		public void extractorUpdateOccurred(int index)
		{
			List<DefaultMutableTreeNode> nodes = extractor.getDataList();
			
			if (nodes == null || nodes.isEmpty())
			{
				return;
			}
			
			DefaultMutableTreeNode curNode = nodes.get(index);
			MarsImageDataPanel.this.replace(curNode, index);
			// The replacement is expanded straight away, which fires the preserver and records it
			// as expanded.
			MarsImageDataPanel.this._tree.expandPath(new TreePath(curNode.getPath()));
			MarsImageDataPanel.this.changeOccurred();
			return;
		}		
	}
	
	class ModelListener implements PropertyChangeListener
	{
		/**
		 * Handles only the two model properties below; any other name is ignored. A null new value
		 * leads to reset through setExtractor or setSource.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			
			// replace the extractor
			if (propertyName.equals("image_data_dn_model_extractor"))
			{
				ContentDataNodeExtractor extract = (ContentDataNodeExtractor)evt.getNewValue();
				setExtractor(extract);
			}			
			// replace the source content
			else if (propertyName.equals("image_data_dn_model_sourceContent"))
			{
				RdrImageContent content = (RdrImageContent)evt.getNewValue();				
				setSource(content);
			}			
		}		
	}
	
	/**
	 * Shows the source information, the cursor position and the keep-visible option.
	 */
	class InfoPanel extends JPanel
	{
		/**
		 * EXTRA_WIDTHA pads both ends of the top row; EXTRA_WIDTHB is a strut in the bottom row
		 * that widens the panel's preferred size.
		 */
		public static final int EXTRA_WIDTHA = 15;
		public static final int EXTRA_WIDTHB = 330;
		
		protected JLabel _sourceLabel = null;
		protected JLabel _geometryLabel = null;
		protected JLabel _sizeLabel = null;
		
		protected JLabel _lineLabel = null;
		protected JLabel _sampleLabel = null;
		
		
		public InfoPanel()
		{
			buildUI();
		}
		
		protected void buildUI()
		{
			String na = null;
			
			final JPanel top = new JPanel();
			top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
			
			JPanel main = this;
			main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));			
			
			main.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
			
			top.add(Box.createHorizontalStrut(10));
			JPanel labels = new JPanel();
			labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
			// The caption column and the value column must add rows in the same order, spacer
			// included, or the captions drift away from their values.
			labels.add(new JLabel("Source :"));
			labels.add(new JLabel("Geometry :"));
			labels.add(new JLabel("Size :"));
			labels.add(new JLabel(" "));
			labels.add(new JLabel("Line :"));
			labels.add(new JLabel("Sample :"));
			labels.add(Box.createVerticalStrut(2));
			
			top.add(labels);
			
			top.add(Box.createHorizontalStrut(20));
			JPanel contents = new JPanel();
			contents.setLayout(new BoxLayout(contents, BoxLayout.Y_AXIS));
			_sourceLabel = new JLabel(_notApplic);
			_geometryLabel = new JLabel(_notApplic);
			_sizeLabel = new JLabel(_notApplic);
			_lineLabel = new JLabel(_notApplic);
			_sampleLabel = new JLabel(_notApplic);
			
			contents.add(_sourceLabel);
			contents.add(_geometryLabel);
			contents.add(_sizeLabel);
			contents.add(new JLabel(" "));
			contents.add(_lineLabel);
			contents.add(_sampleLabel);
			contents.add(Box.createVerticalStrut(2));
						
			top.add(contents);
			top.add(Box.createHorizontalStrut(EXTRA_WIDTHA));
			top.add(Box.createHorizontalGlue());			
			
			JPanel rightSide = new JPanel();
			rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
			rightSide.add(Box.createVerticalGlue());
			// your visible checkbox
			_dialogAlwaysOnTop = new JCheckBox("Keep Visible");
			_dialogAlwaysOnTop.setToolTipText("Enable to keep report dialog visible");
			// The initial check state comes from the application property, not from the check
			// box's default.
			_dialogAlwaysOnTop.setSelected(appModel.getBooleanProperty("dn_panel_ontop"));
			_dialogAlwaysOnTop.addChangeListener(new DnPanelVisibleListener());
			// The box is disabled with an explanatory tooltip when the platform cannot keep
			// windows on top.
			if (!Toolkit.getDefaultToolkit().isAlwaysOnTopSupported())
			{
				_dialogAlwaysOnTop.setEnabled(false);
				_dialogAlwaysOnTop.setToolTipText("Not supported for this environment.");
			}
			rightSide.add(_dialogAlwaysOnTop);
			
			rightSide.add(Box.createVerticalStrut(2));
			top.add(Box.createHorizontalGlue());
			top.add(rightSide);
			top.add(Box.createHorizontalStrut(EXTRA_WIDTHA));
			top.setAlignmentX(JPanel.LEFT_ALIGNMENT); 
			main.add(top);
			
			final JPanel bottom = new JPanel();			
			bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
			bottom.add(Box.createHorizontalStrut(EXTRA_WIDTHB));
			bottom.setAlignmentX(JPanel.LEFT_ALIGNMENT); 
			main.add(bottom);			
		}
	
		/**
		 * With no product type, all three fields read N/A; otherwise, for example, geometry 1 and
		 * size 0 give "Linearized (Nom)" and "Full", and an unknown code gives N/A.
		 */
		protected void updateLabels(SourceMetadata data)
		{
			if (data.getProductType() != null)
			{
				_sourceLabel.setText(data.getProductType());
				
				String geomInfo = null;
				switch (data.getGeometryType())
				{
					case 0: geomInfo = "Nominal"; break;
					case 1: geomInfo = "Linearized (Nom)"; break;
					case 2: geomInfo = "Linearized (Act)"; break;
					default: geomInfo = _notApplic;
				}
				
				String sizeInfo = null;
				switch (data.getSizeType())
				{
					case 0: sizeInfo = "Full"; break;
					case 1: sizeInfo = "Thumbnail"; break;
					default: sizeInfo = _notApplic;
				}
				
				_geometryLabel.setText(geomInfo);
				_sizeLabel.setText(sizeInfo);
			}
			else
			{
				_sourceLabel.setText(_notApplic);
				_geometryLabel.setText(_notApplic);
				_sizeLabel.setText(_notApplic);
			}
		}
		
		/**
		 * setText is called only when the text differs, so repeated reports of the same coordinate
		 * leave the label untouched.
		 */
		protected void updateLineLabel(int value)
		{
			String labText = convertImageCoordToString(value);
			
			if (!labText.equals(_lineLabel.getText()))
			{
				_lineLabel.setText(labText);
			}			
		}
		
		protected void updateSampleLabel(int value)
		{
			String labText = convertImageCoordToString(value);
			
			if (!labText.equals(_sampleLabel.getText()))
			{
				_sampleLabel.setText(labText);
			}			
		}
	}
	
	/**
	 * Integer.MIN_VALUE means no coordinate and shows N/A; any other value prints as its decimal
	 * digits, so 42 gives "42".
	 */
	protected String convertImageCoordToString(int val)
	{
		return (val == Integer.MIN_VALUE ? _notApplic : val+"");
	}
	
	
	/**
	 * Keep track of the expansion states and preserve them
	 * so we can restore them back.
	 */
	class ExpansionStatePreserver implements TreeExpansionListener
	{
		// our storage
		protected Hashtable _expansionStates;
		
		/**
		 * Holds one EXPANDED or COLLAPSED entry per label, overwritten by each later event for
		 * that label.
		 */
		public ExpansionStatePreserver()
		{
			_expansionStates = new Hashtable();
		}
		
		/**
		 * Remembers that the node was collapsed.
		 */
		public void treeCollapsed(TreeExpansionEvent evt)
		{
			// The root and childless nodes are ignored, so only nodes with children get a saved
			// state.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
											
			// if it's something we care about
			if (node != _treeRoot && node.getChildCount() > 0)
			{
				String name = node.getUserObject().toString();
				_expansionStates.put(name, new Integer(COLLAPSED));				
			}
		}
		
		/**
		 * Remembers that the node was expanded.
		 */
		public void treeExpanded(TreeExpansionEvent evt)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.getPath().getLastPathComponent();
			// ignore the root
			if (node != _treeRoot && node.getChildCount() > 0)
			{
				String name = node.getUserObject().toString();
				_expansionStates.put(name, new Integer(EXPANDED));
			}
		}
		
		/**
		 * Return the storage so it can be delivered to someone else.
		 */
		public Map getState()
		{
			// Returns the live table, not a copy, so clearState also empties what a caller already
			// holds.
			return _expansionStates;
		}
		
		/**
		 * Clears our saved expansion state.
		 *
		 */
		public void clearState()
		{
			_expansionStates.clear();
		}
	}
	
	class ExpansionLoadListener implements TreeWillExpandListener
	{
		public void treeWillCollapse(TreeExpansionEvent e)
		{
			
		}
		

		/**
		 * For a lazy entry with index 0 or more, asks the model's current extractor to refresh it
		 * on a later event-queue turn, outside this callback; the expansion itself always goes
		 * ahead.
		 */
		public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException
		{
			TreePath path = e.getPath();		
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			Object userObj = node.getUserObject();
			if (userObj instanceof LazyTreeNodeEntry)
			{
				final int index = ((LazyTreeNodeEntry)userObj).getIndex();
				if (index > -1)
				{
					Runnable utilRun = new Runnable()
					{
						public void run()
						{
							imageDataModel.getExtractor().refreshEntry(index, true);
						}
					};
					SwingUtilities.invokeLater(utilRun);
				}
			}
		}
	}
	
	/**
	 * Builds the menu on both press and release, because platforms differ on which event is the
	 * popup trigger, and maybeShowPopup shows it only for that event.
	 */
	class CopyNodeMouseListener extends MouseAdapter
	{		
		public CopyNodeMouseListener()
		{
			
		}

		
		protected JPopupMenu buildMenu(MouseEvent e)
		{		
			// A click outside any row yields no menu.
			TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
			if (path == null)
			{
				return null;
			}
			
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (treeNode.isLeaf())
			{
				return handleLeafNode(treeNode, e);				
			}
			return handleParentNode(treeNode, e);
			
			
		}
		
		/**
		 * "Copy Value" copies the text after the first "=", and "Copy Line" copies the whole
		 * label; both copy nothing when that value part is empty.
		 */
		protected JPopupMenu handleLeafNode(final DefaultMutableTreeNode treeNode, MouseEvent e)
		{
			if (treeNode == null) { return null; }
			
			Object userObj = treeNode.getUserObject();
			if (userObj == null) { return null; }
			
			final String userStr = userObj.toString();
			final String valueStr = getValueSide(userStr);
			
			JPopupMenu popup = new JPopupMenu("Copy Data");
			JMenuItem item = new JMenuItem("Copy Value");
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (valueStr != null && !valueStr.isEmpty())
					{
						copyToClipBoard(valueStr);	
					}					
				}
			});
			popup.add(item);
			
			item = new JMenuItem("Copy Line");
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (valueStr != null && !valueStr.isEmpty())
					{
						copyToClipBoard(userStr);	
					}					
				}
			});
			popup.add(item);
			return popup;
		}
		
		/**
		 * Only a loaded top-level image node gets a menu; deeper parent nodes and lazy entries
		 * return null from getImageNode.
		 */
		protected JPopupMenu handleParentNode(DefaultMutableTreeNode treeNode, MouseEvent e)
		{
			final DefaultMutableTreeNode curNode = getImageNode(treeNode);
			
			if (curNode == null) { return null; }
			Object userObj = curNode.getUserObject();
			
			if (userObj == null) { return null; }		
			final String userStr = userObj.toString();
			
			JPopupMenu popup = new JPopupMenu("Copy Data");
						
			// Copies the children's values as one comma-separated line.
			JMenuItem item = new JMenuItem("Copy Values");
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					List<String> toCopy = new ArrayList<String>();
					int numChildren = curNode.getChildCount();
					Object userObj;
					String curString;
					for (int i=0; i < numChildren; i++)
					{
						userObj = ((DefaultMutableTreeNode)curNode.getChildAt(i)).getUserObject();
						if (userObj != null)
						{
							curString = userObj.toString();
							if (curString != null) { toCopy.add(curString); }												
						}												
					}
					
					String results = formatResultsSimple(userStr, toCopy);
					if (results != null && !results.isEmpty())
					{
						copyToClipBoard(results);	
					}					
				}
			});
			
			popup.add(item);

			
			// Copies the node label followed by each child label, one per line.
			item = new JMenuItem("Copy All");
			item.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					List<String> toCopy = new ArrayList<String>();					
					int numChildren = curNode.getChildCount();
					Object userObj;
					String curString;
					for (int i=0; i < numChildren; i++)
					{
						userObj = ((DefaultMutableTreeNode)curNode.getChildAt(i)).getUserObject();
						if (userObj != null)
						{
							curString = userObj.toString();
							if (curString != null) { toCopy.add(curString); }							
						}												
					}
					
					String results = formatResultsDetailed(userStr, toCopy);
					if (results != null && !results.isEmpty())
					{
						copyToClipBoard(results);	
					}					
				}
			});
			
			popup.add(item);
			return popup;
		}
		
		/**
		 * Splits at the first "=", so "A = B=C" gives "B=C"; a string with no "=" is returned
		 * trimmed whole.
		 */
		protected String getValueSide(String original)
		{
			String value;
			int pos = original.indexOf("=");
			if (pos == -1)
			{
				value = original.trim();
			}
			else
			{
				value = original.substring(pos+1).trim();
			}
			return value;
		}

		/**
		 * Lines starting with "*" after trimming are skipped; for example, children "*note", "X =
		 * 1" and "Y = 2" give "1,2". An empty list, or one where every line is skipped, gives "".
		 */
		protected String formatResultsSimple(String rootName, List<String> toCopy)
		{		
			StringBuffer buff = new StringBuffer();			
			
			String cellSeparator = ",";
			
			if (!toCopy.isEmpty())
			{							
				String curString;
				for (String curStr : toCopy)
				{
					curString = curStr.trim();
					// only copy lines that don't start with "*"
					if (curString.startsWith("*")) { continue; }					
					
					buff.append(getValueSide(curString)).append(cellSeparator);	
				}				
				
				// remove the trailing separator
				if (buff.length() > 0)
				{
					buff.deleteCharAt(buff.length()-1);
				}
			}
			return buff.toString();
		}
		
		
		/**
		 * Root label first, then each trimmed child on its own line, with the last newline
		 * removed; root "IMG" and child " X = 1 " give "IMG\nX = 1". An empty list gives "".
		 */
		protected String formatResultsDetailed(String rootName, List<String> toCopy)
		{		
			StringBuffer buff = new StringBuffer();			
			
			String cellSeparator = ",";
			String rowSeparator = "\n";
			
			String rootIndicator = "(";
			String nodeIndicator = ")";
			
			String rowEnder = "";
			String rowStarter = "";
			
			if (!toCopy.isEmpty())
			{
				buff.append(rootName).append(rowSeparator);
				buff.append(rowStarter);
				
				for (String curStr : toCopy)
				{
					buff.append(curStr.trim()).append(rowSeparator);
				}
				
				// remove the trailing separator
				buff.deleteCharAt(buff.length()-1);
				buff.append(rowEnder);
			}
			return buff.toString();
		}
		
		/**
		 * The StringSelection serves as both contents and clipboard owner; failures such as a
		 * headless toolkit are caught and printed, so nothing is copied.
		 */
		protected void copyToClipBoard(String toCopy)
		{
			StringSelection contents = new StringSelection(toCopy);
			try
			{
				Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
				if (clip != null)
				{
					clip.setContents(contents, contents);	
				}				
			}
			catch (Exception e)
			{
				System.err.print("Error occured while copying contents to clipboard");
				e.printStackTrace();
			}			
		}

		public void mousePressed(MouseEvent e)
		{			
			JPopupMenu menu = buildMenu(e);
			if (menu != null)
			{
				maybeShowPopup(menu, e);	
			}			
		}
		
		public void mouseReleased(MouseEvent e)
		{
			JPopupMenu menu = buildMenu(e);
			if (menu != null)
			{
				maybeShowPopup(menu, e);	
			}
		}
		
		protected void maybeShowPopup(JPopupMenu popup, MouseEvent e)
		{
			// The menu is built on every press and release, but it is shown only when the event is
			// the platform's popup trigger.
			if (e.isPopupTrigger())
			{
				final Component source = (Component)e.getSource();
				popup.show(source, e.getX(), e.getY());
			}
		}
		
		/**
		 * Returns the node if it is a loaded top-level image node; for a
		 * lazy entry, requests its loading and returns null.
		 */
		protected DefaultMutableTreeNode getImageNode(DefaultMutableTreeNode treeNode)
		{
			DefaultMutableTreeNode imageNode = null;
			int num = MarsImageDataPanel.this._treeRoot.getChildCount();
			for (int i=0; i < num && imageNode == null; i++)
			{
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)MarsImageDataPanel.this._treeRoot.getChildAt(i);
				if (treeNode == curNode) { imageNode = curNode; }
			}
			
			if (imageNode != null)
			{
				Object userObj = imageNode.getUserObject();
				if (userObj instanceof LazyTreeNodeEntry)
				{
					final int index = ((LazyTreeNodeEntry)userObj).getIndex();
					if (index > -1)
					{
						Runnable utilRun = new Runnable()
						{
							public void run()
							{
								imageDataModel.getExtractor().refreshEntry(index, true);
							}
						};
						SwingUtilities.invokeLater(utilRun);
					}
					imageNode = null;
				}
			}
			
			return imageNode;
		}
	}
	
	/**
	 * When the default rendering cuts the text with "...", the label is reset to the node value's
	 * full string.
	 */
	class TheTreeCellRenderer extends DefaultTreeCellRenderer
	{
		public static final int DESIRED_WIDTH = 1000;
		
		public TheTreeCellRenderer()
		{
			super();
			
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			Component comp = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus); 
			
			if (comp instanceof javax.swing.JLabel)
			{
				JLabel label = (JLabel)comp; 
				String text = label.getText();
				if (text.endsWith("..."))
				{
					label.setText(value+"");
				}
			}
			
			System.err.println("Renderer component class tpye = " + comp.getClass().toString());
			return comp;
		}
	}
	
	
	class AppModelListener implements PropertyChangeListener
	{
		/**
		 * Keeps the check box and the line and sample labels in step with three application
		 * properties; the new values are unboxed into the setters.
		 */
		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			if (propertyName.equals("dn_panel_ontop"))
			{
				Boolean b = (Boolean)evt.getNewValue();
				_dialogAlwaysOnTop.setSelected(b);
			}
			else if (propertyName.equals("displayed_sample_number"))
			{
				Integer s = (Integer)evt.getNewValue();
				_infoPanel.updateSampleLabel(s);
			}
			else if (propertyName.equals("displayed_line_number"))
			{
				Integer s = (Integer)evt.getNewValue();
				_infoPanel.updateLineLabel(s);
			}
			
		}
	}
	
	
	class DnPanelVisibleListener implements ChangeListener
	{
		/**
		 * A ChangeListener on a button also fires for press and rollover changes, so the property
		 * is rewritten with the current selection on each of them.
		 */
		public void stateChanged(ChangeEvent e)
		{
			if (_dialogAlwaysOnTop.isSelected())
			{
				appModel.setProperty("dn_panel_ontop", true);
			}
			else
			{
				appModel.setProperty("dn_panel_ontop", false);
			}			
		}		
	}
}
