/*
 * Builds and runs the main Swing panel of a Mars image viewer: a filter and SOL column with an EDR
 * list on the left, a product (RDR) view on the right, a menu on top and a status line at the
 * bottom, each sub-view built on the one MarsImageViewModel. User choices are written into the
 * model, and the panel listens to the model's property events, so most changes travel widget →
 * model → propertyChange → GUI refresh. A file finder installed through the model drives the data:
 * resetFileFinder refills the filter boxes, performEdrSearch queries EDRs for the SOL,
 * updateEdrList filters, groups and sorts them into EdrListEntry rows, and selecting a row runs
 * performRdrLoad, which hands products to the model. Inner ImageFilter classes implement the list
 * filters, an inner renderer draws rows with optional thumbnails and modification-time
 * highlighting, and EdrListOptionsMenu instances keep their check items in step with the model.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.EdrGroup;
import jpl.mipl.mars.viewer.api.EdrGroupGenerator;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.StereoRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.ui.DateTimePanel;
import jpl.mipl.mars.viewer.ui.EEDialog;
import jpl.mipl.mars.viewer.ui.GeometrySelectMenu;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.JBoundedComboBox;
import jpl.mipl.mars.viewer.ui.LineSampleAdjustmentListener;
import jpl.mipl.mars.viewer.ui.RetainResultKeyMenu;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.ShowDocumentationMenuItem;
import jpl.mipl.mars.viewer.ui.SolModel;
import jpl.mipl.mars.viewer.ui.SolPanel;
import jpl.mipl.mars.viewer.ui.StageSelectMenu;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.util.EdrListEntry;
import jpl.mipl.mars.viewer.util.EdrListEntryBuilder;
import jpl.mipl.mars.viewer.util.EdrListEntryComparator;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImageFilter;
import jpl.mipl.mars.viewer.util.RegexUtil;
import jpl.mipl.mars.viewer.util.SolUpdateStrategy;
import jpl.mipl.mars.viewer.util.ThumbnailManager;
import jpl.mipl.mars.viewer.util.ThumbnailManagerListener;

/**
 * Main viewer panel that holds all viewing and control elements of a Mars
 * Image Viewer application.
 */
public class MarsImageViewPanel extends JPanel implements PropertyChangeListener 
{	
	/**
	 * Class name used as a prefix in messages printed to standard error, such as the finder
	 * creation failure in createFileFinder.
	 */
	private final String __classname =
		MarsImageViewPanel.class.getName();	
	
	
    // Model
    protected MarsImageViewModel _model;    
    
    // File Finder
    protected MarsImageFileFinder file_finder;
    
    // Dom View
    protected MarsImageDomView dom_view;
    
    // Used as default for filters
    private String no_filter_str = "ALL";
        
    /**
     * Keys under which assignFilters registers each filter on the EdrGroupGenerator; every list
     * rebuild sets the same five keys again with new filters built from the current widgets.
     */
    private final String FILTER_PRODUCT    = "filter_product";
    private final String FILTER_EYE        = "filter_eye";
    private final String FILTER_INSTRUMENT = "filter_instrument";
    private final String FILTER_THUMBNAILS = "filter_thumbnails";
    private final String FILTER_WILDCARD   = "filter_wildcard";
        
    protected JPanel info_panel;
    protected JLabel info_label;
    /**
     * When true, performRdrLoad queries products on a background thread via performRdrQueryAsync,
     * and status messages containing loadingTextSearch get the loading icon; when false, the
     * product query runs on the calling thread.
     */
    boolean useAsyncCalls = false;
    
    /**
     * Substring looked for in status messages when async calls are on: "Performing EDR
     * retrieval..." contains it and shows loadingIcon beside the text, while "Received 5 EDR's"
     * does not and clears the icon.
     */
    String loadingTextSearch = "...";
    ImageIcon loadingIcon;
    
    
    /**
     * Separate window hosting dom_view; createMenu passes it to MarsImageViewMenu, so
     * createLabelFrame must run before createMenu.
     */
    JFrame label_frame;
    
    // Select panel
    protected JPanel select_panel;
    
    protected JPanel filter_panel;
    
    /**
     * SOL selection state and its panel; pressing enter in sol_panel starts a new EDR search
     * through SolPanelEnterListener, and resetFileFinder retitles sol_container from the finder's
     * SolRange.
     */
    protected SolModel sol_model;
    protected SolPanel sol_panel;
    protected JPanel sol_container;
    
    /**
     * Filter combo boxes; each starts holding only no_filter_str and is refilled from the file
     * finder (instrument, eye) or from the latest EDR result (product type).
     */
    protected JComboBox instrument_type_box;
    protected JComboBox edr_file_type_box;
    protected JComboBox eye_type_box;
    protected JCheckBox view_thumbnails_box;
    
    
    /**
     * Starts disabled and is enabled once resetFileFinder receives a non-null finder; it is built
     * in createFilterPanel but placed in the EDR list area by createFileListPanel.
     */
    protected JButton refresh_search_button;
    protected String refresh_search_button_cmd = "refresh_search";
    
    // If true, the last selected EDR type will be retained upon updating the
    // EDR list
    protected boolean retain_last_edr_type = true;
    
    protected JPanel file_list_panel;
    /**
     * Single-selection list of EdrListEntry rows produced by updateEdrList; selecting a row loads
     * its products, and its contents are replaced wholesale on each rebuild via setListData.
     */
    protected JList edr_jlist;
    
    // Loads EDR thumbnails
    protected ThumbnailManager _thumbnailManager;    
    
    protected JButton load_rdr_button;
    protected String load_rdr_button_cmd = "load_rdrs";

    /**
     * Renderer shared by every row of edr_jlist; propertyChange flips its tooltip and
     * modification-time flags in place rather than replacing it.
     */
    protected EdrFileListRenderer file_list_renderer;
    
    protected JPanel north_panel;
    
    // Control panel
    protected JPanel control_panel;
    
    // Viewing panel
    protected JPanel view_panel;
    
    // Menu 
    protected JPanel menu_panel;
    protected MarsImageViewMenu menu_bar;
    
    // Menu 'Options' : EDR List options menu
    protected JMenu options_menu_edr_list_menu;
    
    // DateTimePanel and Dialog
    protected DateTimePanel _cutoffDatePanel;
    /**
     * Dialog holding _cutoffDatePanel; created in createFileListPanel and passed to each
     * EdrListOptionsMenu, whose 'Change Cutoff Date' item shows it.
     */
    protected JDialog _cutoffDateDialog = null;
    
    // New menu items
    protected JMenuItem file_new_file_finder_item;
    protected JCheckBoxMenuItem mod_date_enable_item;
    protected JMenuItem mod_date_edit_item;
    protected JCheckBoxMenuItem edr_thumb_enable_item;
    protected JMenu edr_thumb_orient_menu;
    protected JRadioButtonMenuItem edr_thumb_vertical_item;
    protected JRadioButtonMenuItem edr_thumb_horizontal_item;
    protected JCheckBoxMenuItem group_edrs_by_id_item;
    
    // Menu 'Options' : RDR List options menu
    protected JMenu options_menu_rdr_options_menu;
    protected JMenu options_menu_geometry_filter_menu;
    protected JMenu options_menu_stage_menu;
    protected JCheckBoxMenuItem options_menu_stage_enable_menu;
    protected JCheckBoxMenuItem options_menu_retain_image_set_enable_menu;
    protected JMenu options_menu_stage_filter_menu;
    protected JMenu options_menu_rdr_filter_options_menu;
    protected JCheckBoxMenuItem options_menu_filter_retain_underlay_item ;
    protected JCheckBoxMenuItem options_menu_product_tooltips_verbose_enable_menu;

    
    // Wildcard Expression Filter
    JPanel wildcardPanel;
    JCheckBox wildcardCheckBox;
    /**
     * Editable combo for the wildcard expression; assignFilters reads its current selection
     * directly whenever the model's wildcard_filter_enabled property is true.
     */
    JBoundedComboBox wildcardComboBox;
    
    // Stores the current and new EdrResult.
    protected EdrResult _currentEdrResult;
    /**
     * Generator that turns _currentEdrResult into filtered, optionally grouped EdrGroup entries;
     * performEdrSearch replaces it for each new result and resetFileFinder replaces it with one
     * built on null.
     */
    protected EdrGroupGenerator _magneto;
    protected RdrResult _currentRdrResult;
    
    boolean includeEEDialog = true ;
    
    //  Listeners
    protected InstrumentFilterBoxListener instrument_type_box_listener;
    /**
     * The filter box listeners are kept in fields so resetFileFinder can detach them while it
     * empties and refills the boxes, then reattach the same instances.
     */
    protected EyeFilterBoxListener eye_type_box_listener;
    protected EdrFiletypeFilterBoxListener edr_file_type_box_listener;
    
    // Key listener for line and sample adjustment
    LineSampleAdjustmentListener keyL;
    
	/**
	 * Builds the whole GUI, then lets the user create a file finder starting from the model's
	 * defaults.
	 */
	public MarsImageViewPanel()
	{		
		super();
							
		// init must come first: it creates _model and the widgets that finder creation and the
		// resulting property events act on.
		init();				 
		
		// Queued on the event thread, so finder creation runs only after this constructor has
		// returned.
		createFileFinderInteractive(true);       
	}
	
	
	/**
	 * Creates a new panel with the 'local' file finder set to the
	 * given root.  This root will be used as the default root for any
	 * new local file finder created.
	 * 
	 * Note, if the root does not exist, a warning dialog will appear
	 * and the 'create' file finder dialog will appear.
	 * @param root
	 */
	public MarsImageViewPanel(String root)
	{			
		super();
		
		init();
		
		try
		{
			// An unusable root only produces the error dialog below; construction continues to the
			// interactive finder creation.
			_model.setDefaultRoot(root);
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Could not set the default root for the file finder. " +
					"\n\nDirectory "+root +"\ndoes not exist or is not readable."
					, "Default Root Error", JOptionPane.ERROR_MESSAGE);			
		}
				
		createFileFinderInteractive(true);       
	}
	
	
	/**
	 * Creates a new panel with the file finder with given root and type.
	 * Note, if root or type is invalid, there will be no validation when
	 * MarsImageViewPanel is created.
	 * @param root
	 * @param finderType
	 */
	public MarsImageViewPanel(String root, String finderType)
	{		
		super();
		
		init();

		// Builds the finder directly with no prompt; because the work is queued, a failure is
		// reported later, not during construction.
		createFileFinder(root, finderType, true);
	}
	
	/**
	 * Asks MarsImageFileFinderFactory.createInstance for a finder of the given type and root and
	 * installs it in the model; with runAsync true the work is queued on the Swing event thread,
	 * otherwise it runs on the caller's thread.
	 */
	protected void createFileFinder(
			final String root, final String finderType, boolean runAsync)
	{
		Runnable runnable = new Runnable() {
			public void run()
			{
				MarsImageFileFinder finder = null;
				try
				{
					// Argument order here is type then root, the reverse of the create call in
					// createFileFinderInteractive.
					finder = MarsImageFileFinderFactory.createInstance( finderType, root);
				}
				catch (Exception e)
				{
					System.err.println (__classname+"::constructor: An exception occurred while attempting to \n" +
							"create a new file finder.  The error message was "+e.getMessage());
				}
				
				// A null finder covers both a thrown exception and a factory that returned null;
				// then the root is stored as the model default so the next interactive creation
				// starts from it.
				if (finder != null)
				{
					_model.setFileFinder(finder);
				}
				else
				{
					_model.setDefaultRoot(root);
					
					JOptionPane.showMessageDialog(MarsImageViewPanel.this, "Could not create a valid file finder of type "+finderType
							+"\nand root "+root+"\n\nPlease try creating a new file finder."
							, "File Finder Error", JOptionPane.ERROR_MESSAGE);			
				}
			}
		};
		
		if (runAsync)
			SwingUtilities.invokeLater(runnable);
		else
			runnable.run();
	}
	
	/**
	 * Builds a finder from the model's default root and type, preferring the type of any finder
	 * already in the model, and installs it; the 'New File Finder' menu item runs this
	 * synchronously from its listener on the event thread.
	 */
	protected void createFileFinderInteractive(boolean runAsync)
	{
		Runnable runnable = new Runnable() {
			public void run()
			{
				MarsImageFileFinder finder = null;
				String finder_type = null;
				String finder_root = null;
				
				finder_type = _model.getDefaultFinderType();
				finder_root = _model.getDefaultRoot();
				
				MarsImageFileFinder model_finder = _model.getFileFinder();
				// An existing finder's type overrides the model default, so a replacement finder
				// keeps the current type unless none is installed yet.
				if (model_finder != null)
					finder_type = model_finder.getType();
				
				try
				{
					finder = MarsImageFileFinderFactory.create(finder_root, finder_type);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					JOptionPane.showMessageDialog(MarsImageViewPanel.this, "Error occurred while attempting to create a new file finder.  \n" +
							"Error message was: \n" + e.getMessage()+"\n"
							, "File finder error", JOptionPane.ERROR_MESSAGE);			
					
				}
				// A null result, whether from an exception or the factory, leaves the model's
				// current finder in place.
				if (finder != null)
					_model.setFileFinder(finder);
			}
		};
		
		if (runAsync)
			SwingUtilities.invokeLater(runnable);
		else
			runnable.run();
	}
	
	
	/**
	 * Creates the model, registers it with ApplicationPropertyManager and this panel as its
	 * listener, sets up an empty EDR generator and the thumbnail manager, then builds the GUI.
	 */
	protected void init()
	{
		_model = new MarsImageViewModel();
		ApplicationPropertyManager.set(_model);
		_model.addPropertyChangeListener(this);
		// Starts with a generator on no result so updateEdrList can run before any search has
		// happened.
		_magneto = new EdrGroupGenerator(null);
		 
		// Used for thumbnails
		_thumbnailManager = new ThumbnailManager();
		_thumbnailManager.addThumbnailManagerListener(new ThumbnailListener());
		
		// Loading is enabled here only if quickview is already on in the model; afterwards the
		// use_thumbnail_quickview branch of propertyChange switches it.
		if (_model.isEdrThumbnailViewEnabled())
		{
			_thumbnailManager.enableLoading(true);
		}
		
		createGui();
	}
	
	/**
	 * Builds the sub-panels in a fixed order: createLabelFrame precedes createNorthPanel because
	 * the menu needs label_frame, and createSelectPanel precedes it because the EDR options menu
	 * needs _cutoffDateDialog.
	 */
	protected void createGui()
	{			
		setLayout (new BorderLayout());
		
		createLabelFrame();
		createSelectPanel();
		createViewPanel();			
		createInfoPanel();
		createNorthPanel();				
		
		add( north_panel, BorderLayout.NORTH);
		add(info_panel, BorderLayout.SOUTH);
		
		// Split pane separating the EDR selection and the product view
		JSplitPane central_split_pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, select_panel, view_panel) ;
		// One-touch arrows let the user collapse either side of the EDR list / product view split.
		central_split_pane.setOneTouchExpandable(true);
		central_split_pane.setBorder(null);
		
		add( central_split_pane,BorderLayout.CENTER);		
		// Listeners come last because they need sol_panel and the finished panel.
		attachListeners();
	}
	
	protected void attachListeners()
	{
		
		// The line/sample listener is built on the shared model and linked to this whole panel
		// rather than to one child component.
		keyL= new LineSampleAdjustmentListener(_model);
		keyL.linkToComponent(this);
		
		// Pressing enter in the SOL panel starts a new EDR search.
		SolPanelEnterListener sol_listener = new SolPanelEnterListener();
		sol_panel.addActionListner(sol_listener);
	}	
	
	protected void createLabelFrame()
	{
		dom_view = new MarsImageDomView(_model);
		// Overriding setVisible keeps dom_view's visibility in step with the frame and refreshes
		// it from the model each time the frame is shown.
		label_frame = new JFrame ("Label View") {
			public void setVisible(boolean b)
			{
				super.setVisible(b);
				dom_view.setVisible(b);
				if (b)
					dom_view.update();
			}
		};
		
		label_frame.setLocationRelativeTo(this);
		// Closing only hides the frame, so the same frame and dom_view are reused the next time it
		// is shown.
		label_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		Container cPane = label_frame.getContentPane();
		cPane.add(dom_view);		
		label_frame.pack();
		GuiUtils.setWindowIcon(label_frame);
	}
	
	/**
	 * Filter controls go on top and the EDR list fills the rest; createFilterPanel must run first
	 * because createFileListPanel places refresh_search_button, which createFilterPanel creates.
	 */
	protected void createSelectPanel()
	{
		select_panel = new JPanel();
		select_panel.setLayout( new BorderLayout());
		
		createFilterPanel();
		createFileListPanel();
		
		select_panel.add(filter_panel,BorderLayout.NORTH);
		select_panel.add(file_list_panel,BorderLayout.CENTER);			
	}	
	
	protected void createViewPanel()
	{		
		// The product view is built on the same _model that receives the RDR results from
		// performRdrLoad.
		view_panel = new MarsImageRdrView(_model);		
	}
	
	/**
	 * Lays out the filter column top to bottom: separator, the instrument, product type, eye and
	 * thumbnail controls, separator, SOL selection, separator.
	 */
	protected void createFilterPanel()
	{			
		
		GridBagConstraints solPanel_gbc;	
		
		filter_panel = new JPanel();
		
		JPanel topPanel = new JPanel();
		topPanel.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), "Filter Attributes"));				
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));

		// GridBag container so the SOL panel can be padded and stretched horizontally; its border
		// title and tooltip are replaced for each finder in resetFileFinder.
		sol_container = new JPanel(new GridBagLayout());
						
		sol_container.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), "SOL Selection"));
		sol_container.setToolTipText("Select solar day");
		
		sol_model = new SolModel(_model);
		sol_panel = new SolPanel(sol_model);
		
		solPanel_gbc = new GridBagConstraints();
		
		// Pad the SOL panel horizontally
		solPanel_gbc.ipadx = 5;
		solPanel_gbc.fill = GridBagConstraints.HORIZONTAL ;
		// Add SOL panel
		sol_container.add(sol_panel, solPanel_gbc);
		
		// Instrument filter panel
		JPanel instrument_type_panel =new JPanel();		
		String [] default_elements = 
			{no_filter_str};
		
		// Each filter box starts with only no_filter_str; choosing an entry fires its listener,
		// which writes the model filter and rebuilds the EDR list.
		instrument_type_box = new JComboBox(default_elements);
		instrument_type_panel.setToolTipText("Select instrument name or 'ALL' for all instruments");
		instrument_type_box.setToolTipText("Select instrument name or 'ALL' for all instruments");
		instrument_type_box_listener = new InstrumentFilterBoxListener(); 
		instrument_type_box.addActionListener(instrument_type_box_listener);			
		instrument_type_panel.add( new JLabel("Instrument: ") );		
		instrument_type_panel.add (instrument_type_box);			

		
		JPanel eye_type_panel =new JPanel();		
		String [] eye_selection_elements = 
			{no_filter_str};
		
		eye_type_box = new JComboBox(eye_selection_elements);
		eye_type_panel.setToolTipText("Select camera eye or 'ALL' for all."); 
		eye_type_box.setToolTipText("Select camera eye or 'ALL' for all."); 
		eye_type_box_listener = new EyeFilterBoxListener(); 
		eye_type_box.addActionListener(eye_type_box_listener);			
		eye_type_panel.add( new JLabel("Camera Eye: ") );		
		eye_type_panel.add (eye_type_box);	
		
		// Product type filter panel
		JPanel edr_file_type_panel =new JPanel();		
		String [] default_file_type_elements =
			{no_filter_str};
		
		edr_file_type_box = new JComboBox(default_file_type_elements);
		edr_file_type_panel.setToolTipText("Select file type or 'ALL' for all product types");
		edr_file_type_box.setToolTipText("Select file type or 'ALL' for all product types");
		edr_file_type_box_listener = new EdrFiletypeFilterBoxListener(); 
		edr_file_type_box.addActionListener(edr_file_type_box_listener);			
		edr_file_type_panel.add( new JLabel("Product Type: ") );		
		edr_file_type_panel.add (edr_file_type_box);	
		
		
		// View thumbnail image check box
		JPanel view_data_panel = new JPanel();
		view_data_panel.setToolTipText("Toggles whether thumbnail are included in EDR listing"); 
		// Initial check state comes from the model; ViewThumbnailsBoxListener writes changes back
		// and propertyChange mirrors model changes into the box.
		view_thumbnails_box = new JCheckBox("Thumbnails Allowed",_model.getViewThumbnails());
		view_thumbnails_box.setToolTipText("Toggles whether thumbnail are included in EDR listing"); 
		view_thumbnails_box.addItemListener(new ViewThumbnailsBoxListener());
		view_thumbnails_box.setMnemonic(KeyEvent.VK_T);
		view_data_panel.add(view_thumbnails_box);	
		
		if (_model.getEeEnabled())
		{
			EEDialog eeD = new EEDialog();
			view_thumbnails_box.addKeyListener(eeD);
		}		
		
		// "Refresh List" button
		JPanel refresh_search_panel = new JPanel();
		refresh_search_button = new JButton("Refresh List");
		refresh_search_button.setMnemonic(KeyEvent.VK_R);
		// Disabled until a file finder is installed, since a search needs one.
		refresh_search_button.setEnabled(false);
		refresh_search_button.setToolTipText("Refresh EDR list using search criteria");
		
		refresh_search_button.setActionCommand(refresh_search_button_cmd);
		
		refresh_search_button.addActionListener(new RefreshSearchButtonListener());
		refresh_search_panel.add(refresh_search_button);
		
		GridBagConstraints gbConstraints = new GridBagConstraints() ;
		gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gbConstraints.anchor = GridBagConstraints.EAST;
		gbConstraints.insets = new Insets(0, 8, 0, 0);
		
		topPanel.add( instrument_type_panel);
		topPanel.add( edr_file_type_panel );
		topPanel.add( eye_type_panel);
		topPanel.add( view_data_panel );
		
		// Add to main filter panel
		filter_panel.setLayout(new BoxLayout(filter_panel, BoxLayout.Y_AXIS) );
	    filter_panel.add( new JSeparator());

		filter_panel.add(topPanel);		
		filter_panel.add( new JSeparator());
		
		
		filter_panel.add(sol_container);
		filter_panel.add( new JSeparator());
	}	
	
	
	/**
	 * Builds the EDR list area: refresh button and wildcard filter on top, the scrolling edr_jlist
	 * in the centre, plus the cutoff-date dialog and right-click menu the list uses.
	 */
	public void createFileListPanel()
	{		
		JPanel center_panel = new JPanel();
		center_panel.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), "EDR List"));		
		center_panel.setLayout(new BorderLayout());
		// Center list panel
		file_list_panel = new JPanel();
		file_list_panel.setLayout(new BorderLayout());		
		
		edr_jlist = new JList(new Vector() );
		
		Font original_font = edr_jlist.getFont();
		// Rows use a bold monospaced font at the list's original size, so file names line up
		// column by column.
		Font monospace_font = new Font(Font.MONOSPACED, Font.BOLD, original_font.getSize());
		
		edr_jlist.setFont(monospace_font);
		
		file_list_renderer = new EdrFileListRenderer();
		// Tooltips start per the model's list_popups_enabled setting and are switched later by
		// propertyChange.
		file_list_renderer.enableTooltips(_model.isFileListPopupsEnabled());
		edr_jlist.setCellRenderer(file_list_renderer);
		edr_jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane list_side_scroll_pane = new JScrollPane(edr_jlist);
		// Selection changes trigger product loading; see EdrListSelectionListener.
		edr_jlist.addListSelectionListener(new EdrListSelectionListener() );
		
		JPanel load_rdr_panel = new JPanel();
		load_rdr_panel.setLayout(new BorderLayout());
		
		//Create and Initialize the RDR load button
		load_rdr_button = new JButton("View Products");
		load_rdr_button.setToolTipText("Refresh product views for a particular EDR");		
		load_rdr_button.setActionCommand(load_rdr_button_cmd);
		// Starts disabled; EdrListSelectionListener enables it while a row is selected.
		load_rdr_button.setEnabled(false);
		
		//Listen to button press
		load_rdr_button.addActionListener( 
				new ActionListener()
				{
					public void actionPerformed(ActionEvent ae)
					{
						// Loads products for the currently selected row.
						performRdrLoad();
					}
				}
		);
		
		//'DateTime' window		
		_cutoffDatePanel = new DateTimePanel();
		
		// Have the following text on the button
        _cutoffDatePanel.setButtonText("Apply Cutoff Date");

        // Bridges the date panel to the model: a new dateInMillis value becomes the modification
        // cutoff used for recent-data highlighting and tooltips, while a time zone change only
        // posts a status message.
        _cutoffDatePanel.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
        	
        	String name = e.getPropertyName();                        
        	if (name.equalsIgnoreCase("dateInMillis") )
        	{                       		
        		long setVal = ((Long)e.getNewValue()).longValue();
        		_model.setLastModificationCutoff(setVal);
        	}
        	if (name.equalsIgnoreCase("dateTimeZone"))
        	{        			
        		_model.setStatusMessage("Setting cutoff date to "+_cutoffDatePanel.getCalDate());
        	}                		
        }
        }
        );
		
		
        // Built once and reused; EdrListOptionsMenu only repositions and shows it.
        _cutoffDateDialog = new JDialog();
        _cutoffDateDialog.setLocationRelativeTo(this);
        _cutoffDateDialog.setTitle("Cutoff Date");
        _cutoffDateDialog.getContentPane().add(_cutoffDatePanel);
        _cutoffDateDialog.pack();
        GuiUtils.setWindowIcon(_cutoffDateDialog);
        
        
		// Right-click menu over the list; see EdrListMenuMouseListener.
		edr_jlist.addMouseListener(new EdrListMenuMouseListener());
		
		// Must run before the layout below, which adds wildcardPanel.
		createExpressionFilterPanel();

		JPanel edr_top_panel = new  JPanel();
		edr_top_panel.setLayout( new GridBagLayout());
		GridBagConstraints filter_gbc = new GridBagConstraints();    		
		
		filter_gbc.gridwidth = GridBagConstraints.REMAINDER;
		filter_gbc.weightx = 1.0;
		filter_gbc.fill = GridBagConstraints.HORIZONTAL;
		
		filter_gbc.insets = new Insets(5,28,10,28);
		// The refresh button spans its own full row; the wildcard panel goes on the next row.
		edr_top_panel.add(refresh_search_button, filter_gbc);
		
		filter_gbc = new GridBagConstraints();
		filter_gbc.fill = GridBagConstraints.HORIZONTAL;
		edr_top_panel.add(wildcardPanel, filter_gbc);
		
		center_panel.add(edr_top_panel,BorderLayout.NORTH);
		center_panel.add(list_side_scroll_pane,BorderLayout.CENTER);
		
		file_list_panel.add (center_panel,BorderLayout.CENTER);
		file_list_panel.add (load_rdr_panel,BorderLayout.SOUTH);
	}
	
	/**
	 * createMenu relies on label_frame and _cutoffDateDialog, which createGui builds before
	 * calling this.
	 */
	protected void createNorthPanel()
	{
		north_panel = new JPanel();
		north_panel.setLayout(new BorderLayout());

		createControlPanel();
		createMenu();
		
		north_panel.add(menu_panel, BorderLayout.NORTH);
	}
	
	protected void createControlPanel()
	{		
		control_panel = new MarsImageControlPanel(_model);			
	}	
	
	protected void createInfoPanel()
	{
		// Icon shown in the info label while loading
		URL loadingIconURL = GuiUtils.class.getResource("/jpl/mipl/mars/viewer/resources/loading.gif");
		
		// A missing resource leaves loadingIcon null, and the status label then simply shows no
		// icon.
		if (loadingIconURL != null)
		{
			loadingIcon = new ImageIcon(loadingIconURL);
			if (loadingIcon != null)
			{
			}
		}
				
		info_panel = new JPanel ();
		info_panel.setLayout( new BorderLayout());
				
		info_panel.setBorder( BorderFactory.createEtchedBorder());		
		// Status line text; propertyChange replaces it on each new status_message event.
		info_label = new JLabel("Info Panel");
				
		info_panel.add(info_label, BorderLayout.CENTER);
		
	}
	
	
	/**
	 * Builds the wildcard filter row from the model's saved enabled flag and expression; both
	 * controls write to the model, and propertyChange feeds model changes back and rebuilds the
	 * list.
	 */
	protected void createExpressionFilterPanel()
	{
		wildcardPanel = new JPanel();
		JPanel filterPanel = new JPanel();
		
		wildcardCheckBox = new JCheckBox("Filter:", _model.isFilterWildcardEnabled());
		wildcardComboBox = new JBoundedComboBox();
		wildcardComboBox.setEditable(true);
		
		String wildcard_val = _model.getFilterWildcardExpression();
		// A null or empty saved expression leaves the combo empty.
		if (wildcard_val != null && wildcard_val.length() > 0)
		{
			wildcardComboBox.setSelectedItem(wildcard_val);
		}			
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
		
		filterPanel.add(Box.createHorizontalStrut(10));
		filterPanel.add(wildcardCheckBox);
		filterPanel.add(Box.createHorizontalStrut(10));
		filterPanel.add(wildcardComboBox);
		filterPanel.add(Box.createHorizontalStrut(10));

		wildcardPanel.setLayout(new BoxLayout(wildcardPanel, BoxLayout.Y_AXIS));
	
		wildcardPanel.add(Box.createVerticalStrut(5));
		wildcardPanel.add(filterPanel);
		wildcardPanel.add(Box.createVerticalStrut(5));
								
		// Filter is updated when action is performed.  
		wildcardCheckBox.setToolTipText("Enable/disable filtering");
		// Toggling only updates the model; the list is rebuilt when the wildcard_filter_enabled
		// event reaches propertyChange.
		wildcardCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				boolean newVal = wildcardCheckBox.isSelected();				
				_model.setFilterWildcardEnabled(newVal);				
			}
		});
		
		wildcardComboBox.setToolTipText("Enter wildcard expression and hit enter");
		wildcardComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Fires when the user presses enter or picks an entry; the value is stored in the
				// model, and the wildcard_expression event then rebuilds the list.
				String expressionVal = wildcardComboBox.getSelectedItem().toString();
				
				_model.setFilterWildcardExpression(expressionVal);
			}
		});
		
		wildcardPanel.setToolTipText("Use wildcard expressions to filter results below");
		filterPanel.setToolTipText("Use wildcard expressions to filter results below");
				
	}
			
	
	/**
	 * Assembles the about text and logo, creates the menu bar over the model, label frame and this
	 * panel, then adds the panel's own extra items.
	 */
	protected void createMenu()
	{
		String aboutMsg =
			"Mars Image Viewer v. 3.3.4\n\n" +
			"Viewer Software Team\n" +
			"Planetary Imaging Office\n" +
			"Email: support@viewer.example\n\n"
			
			;
		
		URL icon_url = MarsImageViewMenu.class
		.getResource ("/jpl/mipl/mars/viewer/resources/miv_logo.png");
		
		ImageIcon aboutIcon = null ;
		
		
		// Create an image icon for the JOptionPane about dialog
		try {
			// Any exception while building the logo leaves the about dialog without an icon.
			aboutIcon = new ImageIcon (icon_url);
		}
		catch (Exception e) {
			aboutIcon = null;
		}
		
		
		menu_panel = new JPanel();
		menu_panel.setLayout( new BorderLayout());

		// Create a menu for the frame
		menu_bar =
			new MarsImageViewMenu(_model, this, label_frame, aboutMsg, aboutIcon);		
		
		menu_panel.add( menu_bar, BorderLayout.CENTER);
				
		createNewMenuItems();
	}	
	
	/**
	 * Adds the 'New File Finder' item (Alt+D) and the EDR and RDR option menus, then the help
	 * items. The RDR menu ties geometry and stage filters, underlay retention, stage coloring,
	 * verbose tooltips and result retention to the model; its check items only write the model and
	 * post feedback, and propertyChange does the rest.
	 */
	protected void createNewMenuItems()
	{
		// Add the menu item to create a new file finder
		file_new_file_finder_item  = new JMenuItem("New File Finder");
		file_new_file_finder_item.setToolTipText("Select a new file finder");
		file_new_file_finder_item.setMnemonic(KeyEvent.VK_D);				
		file_new_file_finder_item.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK));		
		
		file_new_file_finder_item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{		
				createFileFinderInteractive(false);
			}
		});
		
		menu_bar.insertMenuItem(0, file_new_file_finder_item ,true, 1);
				
		// Create the options menus
		int option_menu_pos = 1;
		
		// This EDR options menu and the one in the list's popup are separate instances over the
		// same model, kept consistent through model events.
		options_menu_edr_list_menu = new EdrListOptionsMenu(_model, _cutoffDateDialog);		
		menu_bar.insertMenuItem(option_menu_pos,options_menu_edr_list_menu, false, 2);	
		
		// RDR Options menu
		options_menu_rdr_options_menu = new JMenu("RDR List Options");		
		options_menu_rdr_options_menu.setToolTipText("Options pertaining to the RDR image panel.");				
		
		// Filter options menu
		options_menu_rdr_filter_options_menu = new JMenu("Filter Options");
		options_menu_rdr_options_menu.add(options_menu_rdr_filter_options_menu);
		
		// Geometry submenu		
		GeometrySelectModel geometrymodelObj = _model.getGeometrySelectModel();		
		options_menu_geometry_filter_menu = new GeometrySelectMenu(geometrymodelObj);
		options_menu_rdr_filter_options_menu.add(options_menu_geometry_filter_menu);
		
		// Stage submenu
		StageSelectModel stagemodelObj = _model.getStageSelectModel();		
		options_menu_stage_filter_menu = new StageSelectMenu(stagemodelObj);		
		options_menu_rdr_filter_options_menu.add(options_menu_stage_filter_menu);


		
				
		// Initial states come from the model, and propertyChange sets these items again on the
		// matching model events.
		options_menu_filter_retain_underlay_item = 
			new JCheckBoxMenuItem("Retain Underlays", _model.isFilterRetainsUnderlayEnabled()  );
				
		options_menu_filter_retain_underlay_item.setToolTipText(
				"<html>Retain products that would otherwise be filtered<BR>to ensure overlay " +
				"capability is preserved.<BR>Disable to observe nominal filtering behavior.</html>");
		options_menu_filter_retain_underlay_item.addItemListener( new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						boolean sel_state = (e.getStateChange() == ItemEvent.SELECTED);								
							
						String feedback = "Retain underlay "+ (sel_state ? "enabled." : "disabled.") ;								

						_model.setFilterRetainsUnderlayEnabled(sel_state);
						_model.setStatusMessage(feedback);							
					}						
				}
		);		
	
		options_menu_rdr_filter_options_menu.add(new JSeparator());		
		options_menu_rdr_filter_options_menu.add(options_menu_filter_retain_underlay_item);
		
		
		options_menu_stage_enable_menu = 
			new JCheckBoxMenuItem("Enable Stage Tab Coloring" , _model.isStageCodingEnabled() );
			
		options_menu_stage_enable_menu.setToolTipText(
				"<HTML>If enabled, then image tabs will be colored according<BR>to their respective processing state (Primary,Secondary" +
				"<BR>Special) as specified by image configuration.</HTML>");
		
		
		options_menu_stage_enable_menu.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				boolean sel_state = (e.getStateChange() == ItemEvent.SELECTED);
				
				String feedback = "Stage coloring "+ (sel_state ? "enabled." : "disabled.") ;
				
				_model.setStageCodingEnabled(sel_state);									
				_model.setStatusMessage(feedback);				
			}
			
		});
		
		options_menu_rdr_options_menu.add(options_menu_stage_enable_menu);
		
		options_menu_product_tooltips_verbose_enable_menu = new JCheckBoxMenuItem(
				"Display Extended Product Tab Tooltips", _model.isProductTooltipsVerbose() );				
		options_menu_product_tooltips_verbose_enable_menu.setToolTipText(
			"<HTML>If enabled, then image tabs will display more information<BR>about the product type</HTML>");
				
		options_menu_product_tooltips_verbose_enable_menu.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				boolean sel_state = (e.getStateChange() == ItemEvent.SELECTED);
				
				String feedback = "Product tooltip verbosity "+ (sel_state ? "enabled." : "disabled.") ;
																
				_model.setProductTooltipsVerbose(sel_state);
				_model.setStatusMessage(feedback);					
			}				
		});
		
		options_menu_rdr_options_menu.add(options_menu_product_tooltips_verbose_enable_menu);		
		
		RetainResultKeyModel retainResultModelObj = _model.getRetainResultModel();		
		RetainResultKeyMenu retainResultMenu = new RetainResultKeyMenu(retainResultModelObj);
		options_menu_rdr_options_menu.add(retainResultMenu);	

		menu_bar.insertMenuItem(option_menu_pos, options_menu_rdr_options_menu, false, 2);	
		
		// Create appropriate help menu items
		createNewHelpMenuItems();
	}
	
	protected void createNewHelpMenuItems()
	{		
		ShowDocumentationMenuItem userGuide = new ShowDocumentationMenuItem("Show User Guide");
		// The user guide item is inserted only if its document can be reached.
		if (userGuide.isDocumentReachable())
		{			
			menu_bar.insertMenuItem(4, userGuide, false, 2);
		}
	}
		
	/**
	 * Installs a new file finder: resets the filter boxes to no_filter_str, updates the SOL range
	 * and SOL labels, drops the old EDR result, rebuilds the list, then refills the instrument and
	 * eye boxes and enables refresh when the finder is non-null. propertyChange calls this on the
	 * model's file_finder event.
	 */
	protected void resetFileFinder(MarsImageFileFinder file_finder)
	{			
		// Stored first, so later file_finder events carrying the same finder fail propertyChange's
		// comparison and skip the reset.
		this.file_finder = file_finder;
		
		// Remove listeners while reconfiguring GUI
		instrument_type_box.removeActionListener(instrument_type_box_listener);
		// With the listeners detached, the removeAllItems, addItem and setSelectedIndex calls
		// below neither write filters into the model nor rebuild the list once per step.
		edr_file_type_box.removeActionListener(edr_file_type_box_listener);
		eye_type_box.removeActionListener(eye_type_box_listener);
		
		// Reset filter boxes
		instrument_type_box.removeAllItems();
		instrument_type_box.addItem(no_filter_str);
		// Each box ends holding only no_filter_str, selected.
		instrument_type_box.setSelectedIndex(0);
		
		edr_file_type_box.removeAllItems();
		edr_file_type_box.addItem(no_filter_str);
		edr_file_type_box.setSelectedIndex(0);
		
		eye_type_box.removeAllItems();
		eye_type_box.addItem(no_filter_str);
		eye_type_box.setSelectedIndex(0);
		
		// Reattached before the finder's types are added; addItem into a box that already has a
		// selection leaves the selection alone, so those additions fire no action events.
		instrument_type_box.addActionListener(instrument_type_box_listener);
		edr_file_type_box.addActionListener(edr_file_type_box_listener);		
		eye_type_box.addActionListener(eye_type_box_listener);
		
		if (file_finder != null)
		{
			SolRange rangeObj = file_finder.getSolRange();
			// The model's SOL bounds follow the finder's SolRange; a null range is passed to
			// SolUpdateStrategy as is.
			SolUpdateStrategy.updateModel( _model, rangeObj );			
			
			String solTitleBorder = null ;
			// Falls back to "SOL" when there is no range or it has no name; for a range named X
			// the border reads "X Selection" and, without a description, the tooltip reads "Select
			// value for X".
			solTitleBorder = (rangeObj == null ? null : rangeObj.getName());
			if (solTitleBorder == null)
			{
				solTitleBorder = "SOL";
			}
			
			String solTooltip = null ;
			solTooltip = (rangeObj == null ? null : rangeObj.getDescription() );
			if (solTooltip == null)
			{
				solTooltip = "Select value for "+solTitleBorder; 
			}
			
			// Update border and tooltip/hint
			sol_container.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEmptyBorder(), solTitleBorder+" Selection"));
			sol_container.setToolTipText(solTooltip);
		}		
		_currentEdrResult = null;
		// Clearing the result and generator means updateEdrList builds from no result instead of
		// the previous finder's EDRs.
		_magneto = new EdrGroupGenerator(null);
		
		updateEdrList();
		
		if (file_finder != null)
		{
			// Populate the instrument and eye types
			String [] instrument_types = file_finder.getInstrumentTypes();
			// Finder types are appended after no_filter_str, so "ALL" stays at index 0.
			for (int i = 0; i < instrument_types.length; i++)			
			{
				instrument_type_box.addItem( instrument_types[i]);
			}
				
			String [] eye_types = file_finder.getCameraEyeTypes();
			for (int i = 0; i < eye_types.length ; i++)
			{
				eye_type_box.addItem(eye_types[i]);
			}
			refresh_search_button.setEnabled(true);
		}
		else
		{			
			// Without a finder, searching is blocked by disabling refresh.
			refresh_search_button.setEnabled(false);
		}
		
		// Pass the finder on to the thumbnail manager
		_thumbnailManager.setFileFinder(file_finder);			
	}
	
	
		
	
	/**
	 * Runs an EDR query for the model's SOL on the calling thread, reports the count, then
	 * replaces the result, rebuilds the product type choices and the list, and hands the full file
	 * list to the thumbnail manager. Returns at once without a file finder; a FileFinderException
	 * shows an error dialog and keeps the previous result.
	 */
	protected void performEdrSearch()
	{		
		MarsImageFileFinder currFinder = _model.getFileFinder(); 
		if (currFinder == null)
			return;
		
		_model.setStatusMessage("Performing EDR retrieval...");
				
		EdrQuery queryObj = generateEdrQuery();
		String error_msg = null;
		EdrResult resultObj = null;
		
		try 
		{
			// Blocking call; propertyChange paints the status line immediately, so 'Performing EDR
			// retrieval...' is visible while this runs.
			resultObj = currFinder.queryEdrs(queryObj);
			_model.setStatusMessage("Received "+resultObj.getSize()+ " EDR's");
		}
		catch (FileFinderException e)
		{	
			_model.setStatusMessage("EDR retrieval aborted.");	
			error_msg = e.getMessage();
			
			JOptionPane.showMessageDialog(this, "Error occurred while attempting to retrieve EDR's.  \n" +
					"Error message was: \n" + error_msg+"\n\n" +
							"Make sure query data and file finder are valid.", 
							"EDR Retrieval Error", JOptionPane.ERROR_MESSAGE);			
		}
		
		if (resultObj != null)
		{				
			_currentEdrResult = resultObj;			
			// A new generator over the new result; grouping is switched off here and then set from
			// the model inside updateEdrList.
			_magneto = new EdrGroupGenerator(_currentEdrResult);
			_magneto.setGroupByIdEnabled(false);
			// Product types are refreshed before updateEdrList, which builds its product type
			// filter from this box's selection.
			updateEdrFileTypes();
			updateEdrList();				
			
			// Thumbnails are loaded for the whole result set
			List imageList = (_currentEdrResult == null ? 
					new ArrayList() : _currentEdrResult.getFiles() );
			// Thumbnails are requested for every file in the result, not only the entries that
			// pass the filters.
			_thumbnailManager.setImageList(imageList);
		}
	}
	
	
	/**
	 * Builds the EDR query: the integer SOL, the SOL as formatted by the installed finder under
	 * "sol", and the model's version-filtering flag under "filterVersions". Uses the file_finder
	 * field set by resetFileFinder.
	 */
	protected EdrQuery generateEdrQuery()	
	{		
		EdrQuery returnObj = new EdrQuery();
		
		int sol = _model.getSol();
		returnObj.setSol( sol);
		returnObj.setParameter("sol", file_finder.formatSol(sol));
		returnObj.setParameter("filterVersions", new Boolean(_model.isEdrVersionFilteringEnabled()));
		
		return returnObj;
	}
		
	/**
	 * Loads products (RDRs) for the selected EDR row: builds an RdrQuery from the row's EdrGroup
	 * and the model's SOL, records the group in the model, then queries on a background thread or
	 * directly. Runs on selection, from the load button and 'Refresh Selection', and when stage
	 * coloring, verbose tooltips or underlay retention change, so the product tabs are rebuilt.
	 */
	protected void performRdrLoad()
	{
		// With show_errors false, the early exits below report only through the status line, or
		// not at all for an empty list.
		final boolean show_errors = false ;		
		RdrQuery rdr_query = null;
		EdrListEntry list_entry = null;				
		MissionResultWrapper resultWrapper = null; 
		final String empty_select_msg = "No EDR selected.  Please select an EDR and try again.";
		final String no_load_msg = "No products loaded.";	
		
		
		
		// An empty list returns without touching the status line.
		if (edr_jlist.getModel().getSize() == 0)
		{
			if (show_errors)
			{
				JOptionPane.showMessageDialog(this,
					"No EDRs available.  Please perform a new EDR query.");
			}	
			return; 
		}		
		
		int select_index = edr_jlist.getSelectedIndex();
		
		// No selection: post "No products loaded." and stop.
		if (select_index == -1)
		{
			if (show_errors)				
				JOptionPane.showMessageDialog(
					this, empty_select_msg); 
			
			_model.setStatusMessage(no_load_msg);
			return;
		}
		
		// Rows are EdrListEntry objects, as placed by updateEdrList.
		list_entry = (EdrListEntry)edr_jlist.getModel().getElementAt(select_index);
		if (list_entry == null || list_entry.equals("") )
		{
			if (show_errors)
				JOptionPane.showMessageDialog(this,
						empty_select_msg);
			
			_model.setStatusMessage(no_load_msg);
			return;
		}
		
		// The query is built from the row's whole EdrGroup, which holds one EDR or, with grouping
		// on, several.
		EdrGroup select_group = list_entry.getEdrGroup();		
		rdr_query = new RdrQuery( select_group );
		
		int sol = _model.getSol();
		rdr_query.setSol(sol);
		
		// The selected group is stored before querying, so it is set even if the query fails or
		// returns nothing.
		_model.setSelectedEdrGroup(select_group);			
		_model.setStatusMessage("Retrieving product set.  Please wait...");
		
		if (useAsyncCalls) // Query on a separate thread
			performRdrQueryAsync(rdr_query);
		else
		{
			RdrResult rdr_result = null; 
			
			try
			{
				// Synchronous path: the query runs on the calling thread, normally the event
				// thread, so the GUI waits for it.
				rdr_result = file_finder.queryRdrs(rdr_query);										
			}
			catch(FileFinderException e)
			{
				_model.setStatusMessage("Error occurred.");	
				JOptionPane.showMessageDialog(this,
						"Error occurred while attempting to retrieve RDR's.  \n" +
						"Error message was: \n" + e.getMessage() +"\n\n" +
						"Make sure query data and file finder are valid."
						,"RDR Retrieval Error", JOptionPane.ERROR_MESSAGE);
			}
			
			// A null or zero-count result only posts "No products loaded."; setRdrs is not called,
			// so the model keeps its previous products.
			if (rdr_result != null && rdr_result.getTotalCount() != 0)
			{				
				// If there is a result wrapper, wrap the result in a mission specific wrapper
				resultWrapper = file_finder.getResultWrapper();
				// The finder may supply a mission-specific wrapper, applied before the result
				// reaches the model.
				if (resultWrapper != null) 
				{					
					rdr_result = resultWrapper.wrapResult(rdr_result, _model);
				}
				
				_model.setRdrs(rdr_result);
			}
			else
			{					
				_model.setStatusMessage(no_load_msg);					
			}
		}			
	}
	
	
	/**
	 * Runs the RDR query on a new thread, wraps the result in StereoRdrResult using the model's
	 * stereo flag, and delivers it with invokeAndWait so the worker ends only after
	 * reactToRdrResultAsync has run on the event thread. A FileFinderException is reported on the
	 * event thread with invokeLater.
	 */
	public void performRdrQueryAsync(final RdrQuery request)
	{							
		Runnable runner = new Runnable() {
			public void run()
			{									
				try 
				{
					RdrResult result = file_finder.queryRdrs(request);
																				
					final RdrResult finalResult = 
						new StereoRdrResult(result, _model.isStereoEnabled() );
						try {
							// Exceptions from invokeAndWait, such as interruption or an exception
							// thrown inside reactToRdrResultAsync, are only printed.
							SwingUtilities.invokeAndWait( new Runnable()
							{
								public void run()
								{
									// Runs on the event dispatch thread
									reactToRdrResultAsync(finalResult);
								}									
							});
						}
						catch (Exception e) {
							e.printStackTrace();
						}
				} 
				catch( FileFinderException e )
				{
					// Copied into a final local so the event-thread task can use it.
					final String errMsg = e.getMessage();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							_model.setStatusMessage("Error occurred.");									
							JOptionPane.showMessageDialog(MarsImageViewPanel.this,
									"Error occurred while attempting to retrieve RDR's.  \n" +
									"Error message was: \n" + errMsg + "\n\n" +
									"Make sure query data and file finder are valid."
									, "RDR Retrieval Error", JOptionPane.ERROR_MESSAGE);
						}
					});								
				}
			}
		};
		
		Thread t = new Thread(runner);
		// Priority 3 is below Thread.NORM_PRIORITY (5).
		t.setPriority(3);
		t.start();
	}
	
	/**
	 * Event-thread end of the asynchronous load: a non-empty result goes to the model, a null or
	 * empty one only posts "No products loaded.".
	 */
	protected void reactToRdrResultAsync(RdrResult result)
	{
		String no_load_msg = "No products loaded.";
		
		if (result != null && result.getTotalCount() != 0)
		{					
			_model.setStatusMessage("Building products...");					
			_model.setRdrs(result);
		}
		else
		{
			_model.setStatusMessage(no_load_msg);					
		}
	}
	
	/**
	 * Builds the five filters from the widgets' current state and registers each under its key:
	 * instrument category, product type, eye, thumbnail allowance and wildcard. Expects each combo
	 * box to have a selection, which holds after setup since each keeps no_filter_str.
	 */
	protected void assignFilters(EdrGroupGenerator generator)
	{
		InstrumentCategoryFilter instrumentObj = new InstrumentCategoryFilter (
    			instrument_type_box.getSelectedItem().toString());					
		generator.setFilter(FILTER_INSTRUMENT, instrumentObj);
		
		ProductTypeFilter filterObj = new ProductTypeFilter(
			edr_file_type_box.getSelectedItem().toString());
		generator.setFilter(FILTER_PRODUCT, filterObj);
		
		EyeFilter eyeObj = new EyeFilter(
			eye_type_box.getSelectedItem().toString());
		generator.setFilter(FILTER_EYE, eyeObj);
		
		ThumbnailFilter thumbObj = new ThumbnailFilter (view_thumbnails_box.isSelected());
		generator.setFilter(FILTER_THUMBNAILS, thumbObj );
		
		String wildcard_expression = null;
		// The wildcard filter is active only when the model flag is on; otherwise it gets null and
		// accepts every file.
		if (_model.getBooleanProperty("wildcard_filter_enabled"))
			wildcard_expression = (wildcardComboBox.getSelectedItem() == null  ? null :wildcardComboBox.getSelectedItem().toString() ) ;
		
		generator.setFilter(FILTER_WILDCARD, new WildcardFilter(wildcard_expression));		
	}
	
	/**
	 * Rebuilds edr_jlist from _magneto: applies the current filters and the model's grouping
	 * setting, turns each EdrGroup into an EdrListEntry, sorts by the model's sort mode, replaces
	 * the list data and, when linking is on, reselects the entry equal to the previous selection.
	 */
	protected void updateEdrList()
	{
		assignFilters(_magneto);
		boolean editListGroupingChecked = _model.isGroupEdrsByIdEnabled();
		// Saved so the status line returns to it after the temporary grouping message.
		String tempStatusMsg = _model.getStatusMessage();			
		
		// Grouping may take a while, so show a status message meanwhile
		if (editListGroupingChecked) {
			_model.setStatusMessage("Performing EDR grouping.  Please wait...");
		}
			
		_magneto.setGroupByIdEnabled(editListGroupingChecked);
		// getGroups applies the filters just assigned; with grouping on this may be slow, and the
		// wait message shows because propertyChange paints status text immediately.
		EdrGroup [] groupObj = _magneto.getGroups();
		
		if (editListGroupingChecked) {
			_model.setStatusMessage(tempStatusMsg);
		}
			
		// Entries are collected in a Vector because JList.setListData takes a Vector.
		Vector sigma = new Vector();		
		
		for (int i = 0; i < groupObj.length; i++)
		{
			EdrListEntry entry = EdrListEntryBuilder.build(groupObj[i]);
			sigma.add( entry);
		}
		
		// Sort the list of EdrListEntry's using a comparator
		sortEdrList(sigma);		
		
		// Get the new index of the currently selected list entry	(if applicable).	  We try to refresh 
		// the index to be at the same place as previously selected item
		Object selectedObj = edr_jlist.getSelectedValue();
		// The previous selection is read before setListData, which replaces the list model and
		// clears the selection.
		int newSelected = determineNewEdrIndexToSelect(sigma, selectedObj);
		
		// Update list window
		edr_jlist.setListData(sigma);
		
		// Reselecting fires EdrListSelectionListener, which reloads products for the re-found
		// entry; with no match the list stays unselected and the load button disabled.
		if (newSelected != -1)
		{
			edr_jlist.setSelectedIndex(newSelected);
		}											
	}
	
	// Determine the new index of the given selection .. which is taken to be 
	// an object that has already been previously selected (or is null) .. and a list
	// of—sorted—entries which is to be updated in the list box.
	protected int determineNewEdrIndexToSelect(List sorted_items, Object selectedObj)
	{  
		// Returns -1 unless the model's edr_refresh_rdrs_link flag is on, a previous selection
		// exists and the new list is non-empty; otherwise the index of the first entry equal to
		// the selection. A previous entry now at position 4 of the sorted list gives 4; one no
		// longer present gives -1.
		int newSelected = -1;	    		
		
		// Has user enabled refresh RDR view linked to refreshed EDR?
		boolean flag = _model.getBooleanProperty("edr_refresh_rdrs_link");
		if (! flag)
			return newSelected;
				
		if (selectedObj == null || sorted_items == null || sorted_items.isEmpty())
			return newSelected;
		
		
		// Only need to scan list if we have a valid edr selected.
		for (int i=0; i < sorted_items.size() && newSelected == -1; i++)
		{							
			// Assuming each item in the list is a 'EdrListEntry'
			if (sorted_items.get(i).equals(selectedObj))
				newSelected = i;			
		}			
		return newSelected;
	}
	
	protected void sortEdrList(Vector sigma)
	{
		// Sort list by the model's sort mode .. see EdrListEntryComparator
		int sortingMode = _model.getEdrSortMode();
		// Modes 0, 1 and 2 sort with EdrListEntryComparator of the same mode (name, modification
		// time and SCLK in the sort menu); -1 or any other value keeps the generator's order.
		if (sortingMode == 1)
		{
			Collections.sort(sigma, new EdrListEntryComparator(1));
		}
		else if (sortingMode == 2)
		{
			Collections.sort(sigma, new EdrListEntryComparator(2));
		}
		else if (sortingMode == 0)
		{
			Collections.sort(sigma, new EdrListEntryComparator(0));
		}			
	}
	
	/**
	 * Refills the product type box with the types found in the current EDR result, keeping the
	 * previous choice selected. Needs _currentEdrResult and file_finder set, as they are when
	 * performEdrSearch calls it.
	 */
	protected void updateEdrFileTypes()
	{
		List result = null; 
		
		// Assumes EdrResult has been properly initialized
		result =  file_finder.extractImageTypes( _currentEdrResult.getFiles(), (short) 0);
				
		// Read before clearing; EdrFiletypeFilterBoxListener stays attached here, so clearing and
		// refilling fire it, and it ignores the null selection but otherwise rebuilds the list.
		String last_type = (String)edr_file_type_box.getSelectedItem();
		
		edr_file_type_box.removeAllItems();
		edr_file_type_box.addItem(no_filter_str);			

		for (int i = 0, n = result.size(); i < n ; i++)
		{
			edr_file_type_box.addItem(result.get(i));				
		}								

		// With retention on, a previous specific type missing from the new result is appended so
		// it stays selectable: previous "X" with new types [A, B] gives ALL, A, B, X with X
		// selected.
		if (retain_last_edr_type)
		{
			// Retain the last selected EDR type: if it's not in the new list, add it
			if (! last_type.equals(no_filter_str) &&   !result.contains(last_type))
				edr_file_type_box.addItem(last_type);
		}				
		
		// Reselect last item .. if it exists
		int new_item = -1;
		for (int i=0, max_i = edr_file_type_box.getItemCount() ; i < max_i && new_item == -1; i++)
		{							
			String name = (String)edr_file_type_box.getItemAt(i);
			if (name.equals(last_type))
				new_item = i;			
		}			
		// If nothing matches, the box keeps whatever selection the refill left.
		if (new_item != -1)
			edr_file_type_box.setSelectedIndex(new_item);		
	}	
	
	/* Property listener for image viewer model */
	public void propertyChange(PropertyChangeEvent ev)
	{
		// Mirrors model property events into the GUI. Names are matched ignoring case, and
		// unlisted names are ignored. Some branches rebuild the list directly, some defer it with
		// invokeLater, and the RDR display options reload products.
		MarsImageFileFinder new_file_finder;
		String name = ev.getPropertyName();		
		
		
		
		
		// Handle only specific events we're interested in							
		if (name.equalsIgnoreCase("view_thumbnails"))
		{
			// If property is not reflected in the viewer, update accordingly
			boolean model_val = ((Boolean)ev.getNewValue()).booleanValue();
			
			// Setting the box only when it differs avoids firing ViewThumbnailsBoxListener for a
			// value the model already holds.
			if (model_val != view_thumbnails_box.isSelected() )
				view_thumbnails_box.setSelected(model_val);				
		}		
		else if (name.equalsIgnoreCase("filter_instrument"))
		{
			String model_inst_name = (String)ev.getNewValue();
			String inst_name = (String)instrument_type_box.getSelectedItem();
			
			// Check to make sure instrument name selected is current
			if (model_inst_name.equals(""))
			{
				// The model stores "" for no filter while the box shows no_filter_str, so "" maps
				// back to "ALL" here.
				model_inst_name = no_filter_str;
			}				
			if (! model_inst_name.equals(inst_name))
			{
				instrument_type_box.setSelectedItem(model_inst_name);
			}	
		}
		else if (name.equalsIgnoreCase("sol"))
		{			
			// Nothing to do for SOL changes
		}							
		else if (name.equalsIgnoreCase("file_finder"))
		{				
			new_file_finder = (MarsImageFileFinder)ev.getNewValue();				
			
			// Only a different finder triggers the full reset.
			if (new_file_finder != file_finder)
			{					
				resetFileFinder(new_file_finder);
			}				
		}
		else if (name.equalsIgnoreCase("status_message"))
		{
			final String curr_message = (String)ev.getNewValue();
							
			// An unchanged text skips the update and repaint.
			if (! info_label.getText().equals(curr_message))
			{													
				info_label.setText(curr_message);
				
				if (useAsyncCalls)
				{
					if (curr_message.contains(loadingTextSearch))
					{
						info_label.setIcon( loadingIcon);
					}
					else
						info_label.setIcon(null);
				}
				
				// paintImmediately draws the new text at once, so it appears even while the event
				// thread stays busy with a following blocking search, grouping or query.
				Dimension dims = info_label.getSize();
				info_label.paintImmediately(0,0,dims.width, dims.height);
			}																				
		}
		else if (name.equalsIgnoreCase("use_recent_data_indicator"))
		{
			// Repaint the entire list
			edr_jlist.repaint();
		}
		else if (name.equalsIgnoreCase("last_modiciation_time"))
		{												
			// Keeps the date panel showing the model's cutoff and repaints the list so recent-data
			// highlighting uses the new value.
			long curr_last_modification = 
				((Long)ev.getNewValue()).longValue();	
			
			_model.setStatusMessage("Setting cutoff date to "+_cutoffDatePanel.getCalDate());
			_cutoffDatePanel.setDate(curr_last_modification);
			edr_jlist.repaint();				
		}
		else if (name.equalsIgnoreCase("use_thumbnail_quickview"))
		{
			// Here, we update list use new use_thumbnail_quickview setting.
			boolean newViewVal = ((Boolean)ev.getNewValue()).booleanValue();
			_model.setStatusMessage("Setting EDR thumbnail view to "+newViewVal);
			// The list is rebuilt, thumbnail loading is switched to match and the list repainted;
			// rows gain icons as ThumbnailListener reports thumbnails.
			updateEdrList();
			// Update thumbnail manager
			_thumbnailManager.enableLoading(newViewVal);
			edr_jlist.repaint();
		}
		else if (name.equalsIgnoreCase("thumbnail_orientation"))
		{				
			// Update placement of thumbnail image relative to text entry
			int orient_val = ((Integer)ev.getNewValue()).intValue();
			
			// VERTICAL and HORIZONTAL are the SwingConstants values JLabel inherits; any other
			// value still rebuilds the list but posts no status message.
			if (orient_val == EdrFileListRenderer.VERTICAL)
				_model.setStatusMessage("Setting EDR thumbnail orientation to VERTICAL");
			else if (orient_val == EdrFileListRenderer.HORIZONTAL)
				_model.setStatusMessage("Setting EDR thumbnail orientation to HORIZONTAL");
			
			updateEdrList();
		}							
		else if (name.equalsIgnoreCase("group_edrs_by_id"))
		{
			// Update list on the swing thread
			SwingUtilities.invokeLater( new RunnableUpdateEdrList()); 
		}
		else if (name.equalsIgnoreCase("edr_version_filtering_enabled"))
		{
			// Perform a new search
			SwingUtilities.invokeLater( new RunnablePerformEdrSearch());
		}				
		else if (name.equalsIgnoreCase("list_popups_enabled"))
		{
			boolean popupsEnableFlag = ((Boolean)ev.getNewValue()).booleanValue();
			// Here, no need to update list data ... just update the tooltip enable/disable
			file_list_renderer.enableTooltips(popupsEnableFlag);
		}			
		else if (name.equalsIgnoreCase("edr_list_sort_mode"))
		{
			// Modification-time sorting (mode 1) also makes the renderer show each file's
			// modification time in tooltips regardless of the cutoff; the list is rebuilt later on
			// the event queue.
			boolean emptyTextFlag = (((Integer)ev.getNewValue()).intValue() == 1);
				
			file_list_renderer.enableAlwaysDisplayModTime(emptyTextFlag);
			
			SwingUtilities.invokeLater( new RunnableUpdateEdrList()); 
		}
		
		else if (name.equalsIgnoreCase("stage_coding_enabled"))
		{
			// Update the value
			boolean enable_flag = ((Boolean)ev.getNewValue()).booleanValue();
			
			// Here, update menu item			
			options_menu_stage_enable_menu.setSelected(enable_flag);
			
			// We now retrieve current RDR set .. and re-tab 
			performRdrLoad();				
		}
		else if (name.equalsIgnoreCase("product_tooltip_verbose"))
		{
			// As with stage_coding_enabled above and when_filter_ensure_underlay below: the menu
			// item is synced and products for the selected row are reloaded so the tabs reflect
			// the option.
			boolean enable_flag = ((Boolean)ev.getNewValue()).booleanValue();
			
			// Here, update menu item			
			options_menu_product_tooltips_verbose_enable_menu.setSelected(enable_flag  );
				
			// We now retrieve current RDR set .. and re-tab 
			performRdrLoad();				
		}
		else if (name.equalsIgnoreCase("when_filter_ensure_underlay"))
		{								
			boolean enable_flag = ((Boolean)ev.getNewValue()).booleanValue();
			// Here, update the retain underlay checkbox menu item			
			options_menu_filter_retain_underlay_item.setSelected(enable_flag);
		
			// We now retrieve current RDR set .. and re-tab
			performRdrLoad();				
		}
		else if (name.equalsIgnoreCase("wildcard_expression"))
		{							
			String expressionVal = (String)ev.getNewValue();
			
			if (expressionVal != null && expressionVal.length() > 0)
			{
				_model.setStatusMessage("Setting wildcard expression to "+expressionVal);
			}
			else
			{
				_model.setStatusMessage("Resetting wildcard expression");
			}						
			// Setting the combo keeps it in step when the expression changed elsewhere; the list
			// is then rebuilt with the new wildcard filter.
			wildcardComboBox.setSelectedItem(expressionVal);
			updateEdrList();				
		}
		else if (name.equalsIgnoreCase("wildcard_filter_enabled"))
		{
			
			boolean enableVal = ((Boolean)ev.getNewValue()).booleanValue();
			
			wildcardCheckBox.setSelected(enableVal);								
			_model.setStatusMessage("Setting wildcard filtering to "+(enableVal));				
			updateEdrList();
		}
	}
	
	
	/**
	 * Draws every EdrListEntry with this one reused JLabel: HTML text, alternating background, a
	 * highlight for entries with files modified after the model's cutoff, an optional thumbnail
	 * icon placed per the model's orientation, and optional multi-line tooltips listing each file.
	 */
	class EdrFileListRenderer extends JLabel implements ListCellRenderer
	{
		/**
		 * Background for unselected rows holding a file newer than the cutoff; applied after, and
		 * so over, the alternating tint.
		 */
		final Color _highlightColor = new Color(154, 255, 154);
		final Color _oddIndexColor = new Color(230, 245, 235 );		

		String formatString = "yyyy-MM-dd'T'HH:mm:ssZ";
		
		/**
		 * Formats modification times in tooltips; the Z pattern letter gives a numeric zone offset
		 * such as +0000.
		 */
		DateFormat format = new SimpleDateFormat(formatString); 
			
		
		boolean tooltipsEnabled = true;
		/**
		 * Set by propertyChange when the sort mode is modification time; tooltips then show every
		 * file's modification time, not only those after the cutoff.
		 */
		boolean alwaysDisplayModTime = false ;
		/**
		 * Set from the miv.modtime.millis system property; when true the formatted time is
		 * followed by ';' and the epoch milliseconds.
		 */
		boolean displayModTimeAsMillis = false;
		
		/**
		 * A single Date reused by getToolTipString, whose time is reset before each format.
		 */
		Date date;
		
		public EdrFileListRenderer()
		{
			super(); 
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            date = new Date();
            checkOverrides();
		}
			
		protected void checkOverrides()
		{
			String display_millis = System.getProperty("miv.modtime.millis");
			if (display_millis != null)
			{
				displayModTimeAsMillis = Boolean.parseBoolean(display_millis);
			}
		}

		public Component getListCellRendererComponent(JList list,
		   Object value,
		   int index,
		   boolean isSelected,
		   boolean cellHasFocus)
		{
			EdrListEntry entry = (EdrListEntry)value;
			String label_txt = entry.getHtmlExpression();
			// The entry's first file is the key for its thumbnail; getResultIterator must yield at
			// least one element.
			String text_txt = entry.getResultIterator().next().toString();
			
			JLabel label = this;
			
			label.setText(label_txt);
			// Tooltip building walks every file in the group and may read modification times, so
			// it runs only when tooltips are enabled.
			if (tooltipsEnabled)
			{			
				// Convert edr group to string ..
				EdrGroup group = entry.getEdrGroup();
				String groupedTooltip = generateToolTipText(group);
				
				if (groupedTooltip != null && groupedTooltip.length() > 0)
				{
					label.setToolTipText(groupedTooltip);
				}
				else
					label.setToolTipText(null);				
			}
			else
				label.setToolTipText(null);
			
			// Font, opacity, colors, icon and border are set on every call because this single
			// label is shared across rows.
			label.setFont(list.getFont());
			label.setOpaque(true);
			
			

			if (isSelected) {				
				label.setBackground(list.getSelectionBackground());
				label.setForeground(list.getSelectionForeground());
			}
			else
			{
				// Unselected rows alternate: even indexes (0, 2, 4 ...) get the tint, odd ones the
				// list background.
				if (index % 2 == 0)
					label.setBackground(_oddIndexColor);	
				else
					label.setBackground(list.getBackground());					
								
				label.setForeground(list.getForeground());
			}
			
			// Recent-data check: stops at the first file modified after the cutoff; a cutoff of -1
			// means none is set, so nothing is highlighted.
			if (_model.isRecentDataIndicatorEnabled() && !isSelected)
			{
				boolean present = false;
				if (_model.getLastModificationCutoff() != -1)
				{
					Iterator group_iterator = entry.getResultIterator();
					String currValue = null;
					while (group_iterator.hasNext() && present == false)
					{
						currValue = group_iterator.next().toString();
						
						long testMod  = getDateIffAfterMod(currValue); 
						
						if (testMod != -1)
						{
							present = true;
						}
					}					
				}
				
				if (present)
					label.setBackground(_highlightColor );						
			}
			// Layout follows the model settings read at paint time, so a repaint is enough after
			// they change.
			if (_model.isEdrThumbnailViewEnabled())
			{				
				// Vertical puts the text under the icon; otherwise the text sits right of the icon
				// with a space appended.
				if (_model.getEdrThumbnailOrientation() == VERTICAL)
				{
					label.setHorizontalTextPosition(JLabel.CENTER);
					label.setVerticalTextPosition(JLabel.BOTTOM);
					label.setVerticalAlignment(JLabel.BOTTOM);
				}
				else
				{
					label.setHorizontalTextPosition(JLabel.RIGHT);
					label.setVerticalTextPosition(JLabel.CENTER);
					label.setVerticalAlignment(JLabel.CENTER);
					label.setHorizontalAlignment(JLabel.RIGHT);
					label.setText(label_txt +" ");
				}
				
				label.setBorder( BorderFactory.createLineBorder(Color.lightGray));
				
				// A row shows an icon only once the manager has a thumbnail for its key; otherwise
				// the icon is cleared, since this label may have drawn another row's icon.
				if (_thumbnailManager.thumbnailExistsFor(text_txt))
				{
					label.setIcon( _thumbnailManager.getIconOrDefaultFor(text_txt) );
				}
				else 
				{
					// Leave blank
					label.setIcon( null );
					
				}
			}
			else // Thumbs disabled
			{
				// Icon and border are reset because the same label may just have drawn a thumbnail
				// row.
				label.setIcon(null);
				label.setHorizontalTextPosition( JLabel.CENTER);
				label.setHorizontalAlignment(JLabel.LEADING);				
				
				label.setBorder( BorderFactory.createEmptyBorder());
			}
				
			
			return label;
		}
		
		/**
		 * Joins each file of the group, via getToolTipString, into one HTML tooltip with <BR>
		 * between lines and none after the last; two files a and b give
		 * <HTML><BODY>a<BR>b</BODY></HTML>.
		 */
		protected String generateToolTipText(EdrGroup group)
		{    
			StringBuffer sb = new StringBuffer();
		    
			Iterator iter = group.iterator();		
		
			group.getSize();	    
			// Marks whether the first element has been appended
			int count = 0;
			
			sb.append("<HTML><BODY>");
			while (iter.hasNext())
			{
				Object obj = iter.next();
				String currVal = obj.toString();
				
				String stringVal = getToolTipString(currVal);
				
				
				if (count == 0)
				{
					count = 1;
					sb.append(stringVal);
				}
				else
				{									
					sb.append(stringVal);
					
				}
				// Last element doesn't get <BR>
				if (iter.hasNext())
					sb.append("<BR>");
			}
			sb.append("</BODY></HTML>");
			return sb.toString();
		
		}
				
		/**
		 * Returns the file text, with " (modified: <time>)" appended when a modification time
		 * applies: always when alwaysDisplayModTime is set, otherwise only for files newer than
		 * the cutoff.
		 */
		protected String getToolTipString(String text_txt)
        {
        	String tipVal = text_txt;
        	
        	
            long modTime = -1;
            
            if (alwaysDisplayModTime)
            	modTime = getModTime(text_txt); 				            
            else
            	modTime = getDateIffAfterMod(text_txt);            		            	
            
            if (modTime != -1)
            {
            	Date date = this.date;
            	date.setTime(modTime);                            
            	String formattedTime = getModTimeString(date);
            	
            	
            	tipVal = text_txt + " (modified: "+formattedTime+")";
            }
            
            return tipVal;
        }
        
		protected String getModTimeString(Date date)
		{
			String returnString = format.format(date);			
			
			if (displayModTimeAsMillis)
			{
				long millis = date.getTime();
				returnString = returnString+";"+millis;
			}
			return returnString;
		}
				
        /**
         * Delegates to FileResourceUtils; used both for tooltip times and for the cutoff
         * comparison.
         */
        protected long getModTime(String fileName)
        {
        	return FileResourceUtils.getModificationTime(fileName);
        }
                        
		/**
		 * Returns the file's modification time only when the recent-data indicator is on, a cutoff
		 * is set (not -1) and the time is strictly later; else -1. With cutoff 1000, a time of
		 * 1000 yields -1 and 1001 yields 1001.
		 */
		protected long getDateIffAfterMod(String fileName)
		{
			long lastMod = -1;						
			if (_model.isRecentDataIndicatorEnabled())
			{
				long cutoffTime = _model.getLastModificationCutoff();
				if (cutoffTime != -1)
				{						
					long modTime = getModTime(fileName);						
					if (modTime > cutoffTime)
						lastMod = modTime;									
				}
			}				
			return lastMod;			
		}
		
		public void enableTooltips(boolean enable)
		{
			tooltipsEnabled = enable;
		}
				
		public void enableAlwaysDisplayModTime(boolean enable)
		{			
			alwaysDisplayModTime = enable;
		}		
		
		public boolean isTooltipsEnabled()
		{
			return tooltipsEnabled;
		}
		
		public boolean isAlwaysDisplayModTimeEnabled()
		{
			return alwaysDisplayModTime;
		}
	}
	
	/**
	 * Accepts every file when the id is "ALL" (any case) or null; otherwise compares the finder's
	 * extracted instrument ignoring case and rejects files with none.
	 */
	class InstrumentFilter implements ImageFilter
	{
		protected String _instrumentId;
		
		public InstrumentFilter(String instrumentId)
		{
			_instrumentId = (instrumentId == null ? no_filter_str : instrumentId);			
		}
		
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;			
			
			if (_instrumentId.equalsIgnoreCase(no_filter_str))
			{
				returnVal = true;
				return returnVal;
			}			
			String extractedInstrument = finder.extractInstrument(file, (short) 0);
			// Files without an extractable instrument are rejected
			if (extractedInstrument != null && extractedInstrument.equalsIgnoreCase(_instrumentId))
			{
				returnVal = true;
			}							
			return returnVal;
		}		
	}					
	
	/**
	 * Like InstrumentFilter but compares the instrument category; this is the filter assignFilters
	 * builds from the instrument box.
	 */
	class InstrumentCategoryFilter implements ImageFilter
	{
		protected String _instrumentCategory;
		
		public InstrumentCategoryFilter(String instrumentCategory)
		{
			_instrumentCategory = (instrumentCategory == null ? no_filter_str : instrumentCategory);			
		}
		
		// Returns true if the file's instrument category matches
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;			
			
			if (_instrumentCategory.equalsIgnoreCase(no_filter_str))
			{
				returnVal = true;
				return returnVal;
			}			
			String extractedInstrument = finder.extractInstrumentCategory(file);
			
			// Files without an extractable instrument category are rejected
			if (extractedInstrument != null && extractedInstrument.equalsIgnoreCase(_instrumentCategory))
			{
				returnVal = true;
			}							
			return returnVal;
		}		
	}					

	/**
	 * Compares numeric eye types: the file's extracted type against the box text translated by the
	 * same finder; "ALL" or null accepts every file.
	 */
	class EyeFilter implements ImageFilter
	{
		protected String _eyeId;
		
		public EyeFilter(String eyeId)
		{
			_eyeId = (eyeId == null ? no_filter_str : eyeId);			
		}
		
		// Returns true if the file's camera eye matches
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;			
			
			if (_eyeId.equalsIgnoreCase(no_filter_str))
			{
				returnVal = true;
				return returnVal;
			}			
			int eye_type = finder.extractEyeType(file, (short) 0);
			if (eye_type == finder.translateEyeStringToType(_eyeId))
				returnVal = true;
			
			return returnVal;
		}		
	}
	
	/**
	 * Accepts a file whose extracted product type equals the chosen type ignoring case; "ALL" or
	 * null accepts every file, and a file with no type is rejected.
	 */
	class ProductTypeFilter implements ImageFilter
	{
		protected String _typeId;
		
		public ProductTypeFilter(String edr_type)
		{
			_typeId = (edr_type == null ? no_filter_str : edr_type);			
		}
		
		// Returns true if the file's product type matches
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;			
			
			if (_typeId.equalsIgnoreCase(no_filter_str))
			{
				returnVal = true;
				return returnVal;
			}			
			String imageProdType = finder.extractImageType(file, (short) 0);
			if (imageProdType != null && imageProdType.equalsIgnoreCase(_typeId))
				returnVal = true;
						
			return returnVal;
		}		
	}
	
	/**
	 * When thumbnails are allowed every file passes; otherwise files the finder reports as
	 * thumbnails are dropped.
	 */
	class ThumbnailFilter implements ImageFilter
	{
		protected boolean _allowThumbnails;		
		
		public ThumbnailFilter(boolean allowThumbnails)
		{
			_allowThumbnails = allowThumbnails ;						
		}
		
		// Returns true if images or thumbnails are allowed
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;
			
			if (_allowThumbnails)
			{
				returnVal = true;
				return returnVal;
			}			
			returnVal = !finder.isThumbnail(file);
			return returnVal;
		}		
	}
	
	/**
	 * Empty and null expressions both mean no filtering; otherwise the finder's filename for the
	 * file must satisfy the wildcard expression, and a file with no filename is rejected.
	 */
	class WildcardFilter implements ImageFilter
	{
		protected String _wildcardExpr ;
		
		public WildcardFilter(String wildcardExpr)
		{
			if (wildcardExpr != null && wildcardExpr.length() == 0)
				wildcardExpr = null;
			
			_wildcardExpr = wildcardExpr;			
		}
		
		// Returns true if the filename satisfies the wildcard expression
		public boolean accept(MarsImageFileFinder finder, String file)
		{
			boolean returnVal = false;
			
			if (_wildcardExpr == null)
			{
				returnVal = true;
				return returnVal;
			}
			
			String filename = finder.extractFilename(file);
			
			// If the filename is null, assume not accepted
			if (filename == null)
				return false;
						
			returnVal = RegexUtil.satifiesWildcardExpression(filename, _wildcardExpr) ;						
			return returnVal;
		}
	}
	
	
	
	/**
	 * Sets the instrument name if changed 
	 */
	class InstrumentFilterBoxListener implements ActionListener
	{
		/**
		 * Maps the chosen instrument into the model ("ALL" becomes ""), writing only when it
		 * differs, then rebuilds the list between two status messages. A null selection, as during
		 * removeAllItems, is ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JComboBox comboBox = (JComboBox)e.getSource();
			String selection = (String)comboBox.getSelectedItem();
			
			if (selection == null)
				return ;
			
			if (selection.equalsIgnoreCase(no_filter_str) )
			{
				selection = "";
			}								
			if (! selection.equals(_model.getInstrumentNameFilter()))
			{
				_model.setInstrumentNameFilter(selection);
				_model.setStatusMessage("Setting model name filter to "+selection);
			}												
			
			
			_model.setStatusMessage("Updating EDR list...");
			updateEdrList();				
			_model.setStatusMessage("Updated EDR list.");	
		}
	}
	
	/**
	 * Sets the camera eye filter if changed 
	 */
	class EyeFilterBoxListener implements ActionListener
	{
		/**
		 * Same flow as the instrument listener, for the camera eye filter.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JComboBox comboBox = (JComboBox)e.getSource();
			String selection = (String)comboBox.getSelectedItem();
			
			if (selection == null)
				return;
			
			if (selection.equalsIgnoreCase(no_filter_str) )
			{
				selection = "";
			}								
			if (! selection.equals(_model.getCameraEyeFilter()))
			{
				_model.setCameraEyeFilter(selection);
				_model.setStatusMessage("Setting model camera eye to "+selection);
			}																	
			_model.setStatusMessage("Updating EDR list...");
			updateEdrList();				
			_model.setStatusMessage("Updated EDR list.");	
		}
	}
	
	/**
	 * Sets file type .. and updates EDR list
	 */
	class EdrFiletypeFilterBoxListener implements ActionListener
	{
		/**
		 * Same flow for the product type filter; updateEdrFileTypes refills this box while this
		 * listener stays attached.
		 */
		public void actionPerformed(ActionEvent e)
		{
			JComboBox comboBox = (JComboBox)e.getSource();
			String selection = (String)comboBox.getSelectedItem();
			
			if (selection == null)
				return;
			
			if (selection.equalsIgnoreCase(no_filter_str) )
			{
				selection = "";
			}								
			if (! selection.equals(_model.getEdrFileTypeFilter()))
			{
				_model.setEdrFileTypeFilter(selection);
				_model.setStatusMessage("Setting model type filter to "+selection);
			}																	
			_model.setStatusMessage("Updating EDR list...");
			updateEdrList();				
			_model.setStatusMessage("Updated EDR list.");	
		}
	}
		
	
	/**
	 * Toggles the allow images flag and updates EDR list 
	 */
	class ViewThumbnailsBoxListener implements ItemListener 
	{
		
		/**
		 * Any state change other than DESELECTED counts as selected; the model is written only
		 * when it differs, then the list is rebuilt so ThumbnailFilter reflects the box.
		 */
		public void itemStateChanged(ItemEvent e)
		{		    				
			JCheckBox comboBox = (JCheckBox)e.getSource();
			
			boolean selection;
			
			if (e.getStateChange() == ItemEvent.DESELECTED)
				selection = false;
			else 
				selection = true;
			
			if (_model.getViewThumbnails() != selection)
			{
				_model.setViewThumbnails(selection);
				_model.setStatusMessage("Setting model thumbs flag to "+selection);
			}														
			_model.setStatusMessage("Updating EDR list...");
			updateEdrList();				
			_model.setStatusMessage("Updated EDR list.");	
		}
	}		
	
	
	/**
	 * Used by the refresh button and the popup's 'Refresh List'; both run a new EDR search for the
	 * current SOL.
	 */
	class RefreshSearchButtonListener implements ActionListener	
	{
		public void actionPerformed(ActionEvent e)
		{												
			performEdrSearch();
		}
	}
		
		
	class EdrListSelectionListener implements ListSelectionListener	
	{		
		/**
		 * Ignores intermediate events while the selection is still adjusting; an empty selection
		 * disables the load button, and any settled selection loads that row's products at once.
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			JList source = (JList)e.getSource();
			
			if (e.getValueIsAdjusting())
				return  ;
			
			if (source.isSelectionEmpty())
			{
				load_rdr_button.setEnabled(false);								
			}
			else 
			{
				load_rdr_button.setEnabled(true);											
				_model.setStatusMessage("Retrieving product set.  Please wait...");				
				performRdrLoad();				
			}
		}
	}		
	
	
	/**
	 * Thumbnail Listener to coordinate updates to the main EDR list when thumbnails become available
	 */
	class ThumbnailListener implements ThumbnailManagerListener
	{
		/**
		 * The repaint is queued with invokeLater so it runs on the event thread whichever thread
		 * reports the thumbnail; the whole list repaints because the renderer looks up each row's
		 * icon when drawing.
		 */
		public void thumbnailAvailable(String fname)
		{
			
			// Do a repaint of whole list
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run()
					{ 
						edr_jlist.repaint();
					}
				} );
		}		
	}
	
	/**
	 * Right-click menu for the EDR list: an EDR options submenu, 'Refresh List' and, only while a
	 * row is selected, 'Refresh Selection' at the end.
	 */
	class EdrListMenuMouseListener extends MouseAdapter
	{
		JPopupMenu menu = null;
		JMenu subMenu = null;
		JMenuItem refreshItem = null;
		JMenuItem refreshSelectionItem = null;
		
		public EdrListMenuMouseListener()
		{
			menu = new JPopupMenu("Edr Options");
			subMenu = new EdrListOptionsMenu(_model, _cutoffDateDialog);
					
			refreshItem = new JMenuItem("Refresh List");
			refreshItem.setToolTipText("Refreshes EDR list");
			refreshItem.addActionListener(new RefreshSearchButtonListener());													
			
			refreshSelectionItem = new JMenuItem("Refresh Selection");
			refreshSelectionItem.setToolTipText("Refreshes RDR display");			
			refreshSelectionItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					performRdrLoad();
				}				
			});
			
			menu.add(subMenu);
			
			menu.addSeparator();
			
			menu.add(refreshItem);
			menu.addSeparator();
		}
		
		/**
		 * Both press and release are checked because platforms differ on which of them is the
		 * popup trigger.
		 */
		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}
		
		 public void mouseReleased(MouseEvent e)
		 {
			 maybeShowPopup(e);			 			 
		 }
		 
		 protected void maybeShowPopup(MouseEvent e)
		 {
			if (e.isPopupTrigger()) 
			{
				Component c = (Component)e.getSource();
				
				conditionTheMenu(e);							
                            
	            menu.show(c, e.getX(), e.getY());			            
			}
		 }
		 
		 /**
		  * 'Refresh Selection' is removed and re-added on each popup so it appears only while a
		  * row is selected; it depends on the current selection, not on the row under the pointer.
		  */
		 protected void conditionTheMenu(MouseEvent e)
		 {
			// Only offer 'Refresh Selection' when the list has a selected item
			menu.remove(refreshSelectionItem);
			
			Object source = e.getSource();
			
			if (source instanceof JList)
			{
				JList list = (JList)source;
				int index = list.locationToIndex(e.getPoint());
				int size = list.getModel().getSize();
				Object selValue ;				
				
				// The size check skips the element lookup for an empty list, where locationToIndex
				// returns -1.
				if (size > 0)
				{
					selValue = list.getModel().getElementAt(index);					
					int selIndex = list.getSelectedIndex();
					
					if (selIndex >= 0)
					{
						menu.add(refreshSelectionItem);						
					}											
				}				
			}			
		 }
	}		

	/**
	 * Sub menu for the EDR list panel.  Utilizes same model as main model for listening purposes
	 *  
	 */		
	class EdrListOptionsMenu extends JMenu implements PropertyChangeListener
	{
		/**
		 * JMenu of EDR list options over the model: each item writes its setting to the model, and
		 * propertyChange ticks the item again when the model changes from elsewhere, such as the
		 * other instance of this menu.
		 */
		JMenu edrThumbOrientMenu, edrSortMenu;
		JCheckBoxMenuItem groupEdrsItem, edrThumbsItem, modDateItem, tooltipTextItem, filterEdrVersionsItem;				  
		JMenuItem modDateEditItem;
		JRadioButtonMenuItem edrThumbVerticalItem, edrThumbHorizontalItem;
		
		MarsImageViewModel model;				
		/**
		 * Cutoff-date dialog shown by 'Change Cutoff Date'.
		 */
		Dialog dialog;
		
		JCheckBoxMenuItem sortNoneItem, 
			sortSclkItem, sortModtimeItem, 
			sortNameItem;		
		
		public EdrListOptionsMenu(MarsImageViewModel model, Dialog dialog)
		{
			super("EDR List Options");
			this.model = model;
			this.dialog = dialog;
			
			// Initialize items
			create();
			
			// Registered after create, so propertyChange never sees unbuilt items.
			model.addPropertyChangeListener(this);
		}
		
		protected void create()
		{											
			setToolTipText("Options pertaining to the EDR List panel.");							
						
			// 1. Group Edrs By ID item  => make sure model and property chg listener are updated 
			groupEdrsItem =	new JCheckBoxMenuItem("Enable EDR Grouping", true);				
								
			groupEdrsItem.setToolTipText("<HTML><BODY>Combines EDRs with same id as single entry.<BR><B>Required</B> for stereo viewing.</BODY></HTML>");
			groupEdrsItem.setSelected(_model.isGroupEdrsByIdEnabled());
			
			groupEdrsItem.setMnemonic(KeyEvent.VK_G);
			groupEdrsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.ALT_MASK));
			
			// Only SELECTED and DESELECTED are acted on; the model change then reaches the panel's
			// propertyChange, which rebuilds the list with or without grouping.
			groupEdrsItem.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{	
							
							if (e.getStateChange() == ItemEvent.SELECTED)
							{								
								model.setGroupEdrsByIdEnabled(true);								
								model.setStatusMessage("EDR Grouping enabled");															
							}																
							else if (e.getStateChange() == ItemEvent.DESELECTED)
							{								
								model.setGroupEdrsByIdEnabled(false);									
								model.setStatusMessage("EDR Grouping disabled");								
							}												
						} 
					}
				);
			
			add(groupEdrsItem);				
			addSeparator();
			
			// Version filtering is a query parameter, so the panel answers this model change with
			// a fresh EDR search.
			filterEdrVersionsItem = new JCheckBoxMenuItem("Filter EDR Versions", true);				
			filterEdrVersionsItem.setToolTipText("<HTML><BODY>Removes older versions of EDRs so that only highest is displayed.</BODY></HTML>");
			filterEdrVersionsItem.setSelected(_model.isEdrVersionFilteringEnabled());
			
			filterEdrVersionsItem.setMnemonic(KeyEvent.VK_V);
			filterEdrVersionsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.ALT_MASK));
			
			filterEdrVersionsItem.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{	
							
							if (e.getStateChange() == ItemEvent.SELECTED)
							{								
								model.setEdrVersionFilteringEnabled(true);								
								model.setStatusMessage("EDR version filtering enabled");															
							}																
							else if (e.getStateChange() == ItemEvent.DESELECTED)
							{								
								model.setEdrVersionFilteringEnabled(false);									
								model.setStatusMessage("EDR version filtering disabled");								
							}												
						} 
					}
				);
			
			add(filterEdrVersionsItem);				
			addSeparator();
			
			
			// Make a submenu for the sort mode
			edrSortMenu = new JMenu("Sort List by...");
			edrSortMenu.setToolTipText("Sort the EDR entries by one of the following modes");
				
			// Sort modes: -1 none, 0 name, 2 SCLK, 1 modification time; the item matching the
			// model's mode starts checked.
			boolean sorting_none_selected = 
				(_model.getEdrSortMode() == -1);
			
			sortNoneItem = new JCheckBoxMenuItem("None", sorting_none_selected

			);
			sortNoneItem.setToolTipText("No sorting applied.");									
	
			sortNoneItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e)
				{			
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						model.setEdrSortMode( -1);
					}						
				}
			});
			edrSortMenu.add(sortNoneItem);

			boolean sorting_name_selected = 
				(_model.getEdrSortMode() == 0 );
			
			sortNameItem = new JCheckBoxMenuItem("Name", sorting_name_selected);
			sortNameItem.setToolTipText("Sort using product filename.");									
					
			sortNameItem.addItemListener(new ItemListener() {					
					public void itemStateChanged(ItemEvent e)
					{								
						if (e.getStateChange() == ItemEvent.SELECTED)
						{
							model.setEdrSortMode( 0);
						}						
					}
			});
			edrSortMenu.add(sortNameItem);
				
			boolean sorting_sclk_selected = 			
				(_model.getEdrSortMode() == 2);
			
			sortSclkItem = new JCheckBoxMenuItem("SCLK", sorting_sclk_selected);
			sortSclkItem.setToolTipText("Sort using product SCLK");						
	
			sortSclkItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e)
				{			
					if (e.getStateChange() == ItemEvent.SELECTED)					
						model.setEdrSortMode( 2);						
				}
			});														
			edrSortMenu.add(sortSclkItem);
					
			boolean sorting_modtime_selected = 				
				(_model.getEdrSortMode() == 1);
			
			sortModtimeItem = new JCheckBoxMenuItem("Modification Time", sorting_modtime_selected);			
			sortModtimeItem.setToolTipText("Sort using product modification time");						
	
			sortModtimeItem.addItemListener(new ItemListener(){
					
					public void itemStateChanged(ItemEvent e)
					{							
						if (e.getStateChange() == ItemEvent.SELECTED)						
							model.setEdrSortMode( 1);								
					}
			});
			edrSortMenu.add(sortModtimeItem);
			
			// Sort items are mutually exclusive
			ButtonGroup sort_group = new ButtonGroup();
			// In a ButtonGroup checking one item deselects the previous one; only SELECTED events
			// write a mode, so those deselect events are ignored.
			sort_group.add(sortNoneItem);
			sort_group.add(sortNameItem);
			sort_group.add(sortSclkItem);
			sort_group.add(sortModtimeItem);			
			
			add(edrSortMenu);
			addSeparator();
			
			// 2. Thumbnail quickview item  => make sure model and property chg listener are updated 
			edrThumbsItem = new JCheckBoxMenuItem("Enable Thumbnail Quickview", false);						
			edrThumbsItem.setToolTipText("Displays thumbnail image with filename in EDR view.");
			edrThumbsItem.setSelected(model.isEdrThumbnailViewEnabled());
			
			edrThumbsItem.setMnemonic(KeyEvent.VK_Q);
			edrThumbsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
			
			edrThumbsItem.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{	
							
							if (e.getStateChange() == ItemEvent.SELECTED)
							{						
								
								model.enableEdrThumbnailView(true);								
								model.setStatusMessage("EDR Thumbnail View enabled");															
							}																
							else if (e.getStateChange() == ItemEvent.DESELECTED)
							{								
								model.enableEdrThumbnailView(false);									
								model.setStatusMessage("EDR Thumbnail View disabled");								
							}												
						} 
					}
				);
			
			add(edrThumbsItem);
			
			// 3. EDR Thumbnail placement option
			edrThumbOrientMenu = new JMenu("Orientation Options");			
			edrThumbOrientMenu.setToolTipText("Specify placement of image relative to filename");
			
			edrThumbVerticalItem = new JRadioButtonMenuItem("Vertical Orientation");
			edrThumbHorizontalItem = new JRadioButtonMenuItem("Horizontal Orientation");
			edrThumbVerticalItem.setToolTipText("Places image on top of filename");
			edrThumbHorizontalItem.setToolTipText("Places image on left of filename");
			
			// Any orientation other than HORIZONTAL starts on vertical.
			if (_model.getEdrThumbnailOrientation() == HORIZONTAL)
			{
				edrThumbHorizontalItem.setSelected(true);
				edrThumbVerticalItem.setSelected(false);
			}
			else // Default is vertical
			{
				edrThumbVerticalItem.setSelected(true);
				edrThumbHorizontalItem.setSelected(false);
			}
			
			// Group the radio buttons together.
			ButtonGroup group = new ButtonGroup();
			group.add(edrThumbVerticalItem);
			group.add(edrThumbHorizontalItem);
				
			// Make listener
			ItemListener oListener = new ItemListener()
			{
				// One listener serves both radio items; it acts only on the item becoming
				// selected, so the paired deselect does nothing.
				public void itemStateChanged(ItemEvent ev)
				{										
					AbstractButton ctrlObj = (AbstractButton)ev.getItem();
					
					if (ctrlObj == edrThumbVerticalItem && ev.getStateChange() == ItemEvent.SELECTED)
					{
						model.setEdrThumbnailOrientation(EdrFileListRenderer.VERTICAL);
					} 
					else if (ctrlObj == edrThumbHorizontalItem && ev.getStateChange() == ItemEvent.SELECTED)
					{
						model.setEdrThumbnailOrientation(EdrFileListRenderer.HORIZONTAL);
					}
				}
			};
			
			// Add listener and add items
			edrThumbVerticalItem.addItemListener(oListener);
			edrThumbHorizontalItem.addItemListener(oListener);
			
			edrThumbOrientMenu.add(edrThumbVerticalItem);
			edrThumbOrientMenu.add(edrThumbHorizontalItem);
			add(edrThumbOrientMenu);
			
			addSeparator();
			// Toggle modification date indicator
			modDateItem = new JCheckBoxMenuItem("Enable Recent Data Indicator", false);

			modDateItem.setToolTipText("If enabled, marks files which have been modified after cutoff date");
			// Toggles highlighting of rows with files modified after the cutoff; the panel
			// repaints the list on the model event.
			modDateItem.setSelected(_model.isRecentDataIndicatorEnabled());
			
			modDateItem.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent ev)
						{	
							
							if (ev.getStateChange() == ItemEvent.SELECTED)
							{						
								
								model.enableRecentDataIndicator(true);								
								model.setStatusMessage("Recent Data Indicator enabled");															
							}																
							else if (ev.getStateChange() == ItemEvent.DESELECTED)
							{								
								model.enableRecentDataIndicator(false);									
								model.setStatusMessage("Recent Data Indicator disabled");								
							}												
						} 
					}
				);			
			
			add(modDateItem);
			
			// Add listener .. bring up date edit window
			modDateEditItem  = new JMenuItem("Change Cutoff Date");
			modDateEditItem.setToolTipText("Specify the cutoff date");
			
			ActionListener oEdit =	        
			new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					// Each time it opens, the dialog is positioned relative to the product view.
					dialog.setLocationRelativeTo(MarsImageViewPanel.this.view_panel);
					dialog.setVisible(true);	
				}
			};
			modDateEditItem.addActionListener(oEdit);										
			add(modDateEditItem);
			
			// 5. Turn on/off popups
			tooltipTextItem = new JCheckBoxMenuItem("Enable File Entry Popups", false);						
			tooltipTextItem.setToolTipText("Displays file list entries in popup window.");
			// Toggles row tooltips; the panel passes the new value to the renderer.
			tooltipTextItem.setSelected(model.isFileListPopupsEnabled());
			
			tooltipTextItem.setMnemonic(KeyEvent.VK_P);
			tooltipTextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.ALT_MASK));
			
			tooltipTextItem.addItemListener(
					new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{	
							
							if (e.getStateChange() == ItemEvent.SELECTED)
							{						
								
								model.setFileListPopupsEnabled(true);								
								model.setStatusMessage("EDR List Tooltips enabled");															
							}																
							else if (e.getStateChange() == ItemEvent.DESELECTED)
							{								
								model.setFileListPopupsEnabled(false);									
								model.setStatusMessage("EDR List Tooltips disabled");								
							}												
						} 
					}
				);
			
			add(tooltipTextItem);
		}
		
		public void propertyChange(PropertyChangeEvent p)
		{
			String name = p.getPropertyName();
			
			
			// The boolean branches change an item only when its state differs from the model,
			// which avoids a redundant listener round trip back into the model.
			if (name.equals("group_edrs_by_id"))
			{
				boolean groupChecked = ((Boolean)p.getNewValue()).booleanValue();
				
				if (groupEdrsItem.isSelected() != groupChecked)
		 			 groupEdrsItem.setSelected(groupChecked);		 			 
			} 
			else if (name.equals("use_thumbnail_quickview"))
			{
				boolean thumbsEnabled  = ((Boolean)p.getNewValue()).booleanValue();
				
				if (edrThumbsItem.isSelected() != thumbsEnabled)
		 			 edrThumbsItem.setSelected(thumbsEnabled);
			}
			else if (name.equals("thumbnail_orientation"))
			{
	 			int orientation  = ((Integer)p.getNewValue()).intValue();
	 			
	 			// Selecting one radio item deselects the other through their ButtonGroup.
	 			if (orientation == HORIZONTAL && !edrThumbHorizontalItem.isSelected())
	 			{
			 		edrThumbHorizontalItem.setSelected(true);
	 			}
	 			else if (orientation == VERTICAL && !edrThumbVerticalItem.isSelected())
	 			{
			 		edrThumbVerticalItem.setSelected(true);	 				
	 			}
			}			 
			else if (name.equals("use_recent_data_indicator"))
			{
	 			boolean recentIndicatorEnabled  = ((Boolean)p.getNewValue()).booleanValue();
	 			
	 			if (modDateItem.isSelected() != recentIndicatorEnabled)
			 			 modDateItem.setSelected(recentIndicatorEnabled);	 				 				
			}					
			else if (name.equals("list_popups_enabled"))
			{
	 			boolean tipsEnabled  = ((Boolean)p.getNewValue()).booleanValue();
	 			
	 			if (tooltipTextItem.isSelected() != tipsEnabled)
			 		tooltipTextItem.setSelected(tipsEnabled);	 				 				
			}							
			else if (name.equals("list_popups_enabled"))
			{
	 			boolean tipsEnabled  = ((Boolean)p.getNewValue()).booleanValue();
	 			
	 			if (tooltipTextItem.isSelected() != tipsEnabled)
			 		tooltipTextItem.setSelected(tipsEnabled);	 				 				
			}						
			else if (name.equals("edr_list_sort_mode"))
			{				 
	 			// Checking the matching sort item deselects the others through the ButtonGroup; an
	 			// unknown mode leaves the items unchanged.
	 			int sortVal   = ((Integer)p.getNewValue()).intValue();
	 			
	 			if (sortVal == -1)	 			
	 				sortNoneItem.setSelected(true);	 				 				
				else if (sortVal == 0)
					sortNameItem.setSelected(true);	 				 				
				else if (sortVal == 2)
					sortSclkItem.setSelected(true);	 				 				
				else if (sortVal == 1)
					sortModtimeItem.setSelected(true);	 				 				
							
			}			
			else if (name.equals("file_finder"))
			{
				// Not needed for this menu 
			} 					
		}
		
	}
	
	
	
	/**
	 * Lightweight class to hold relevant filter information
	 * for the wildcard GUI panel and model.  To be used 
	 * w/ WildcardFilter class
	 *
	 */
	class WildcardFilterModel
	{			
		protected String expression;
		
		protected boolean enabled;
		
		public WildcardFilterModel()
		{
			
		}
		
		public String getExpression()
		{
			return expression;
		}
		
		public boolean isEnabled()
		{
			return enabled;
		}
		
		public void setEnabled(boolean enable)
		{
			
		}
		
		public void setExpression(String expr)
		{
			expression = expr;
		}
		
	}
	
	
	
	class SolPanelEnterListener implements ActionListener
	{
		/**
		 * A search is started by enter in the SOL panel as well as by the refresh button and the
		 * list popup.
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Each time enter is pressed, we do a search
			performEdrSearch();
		}
	}
	
	/**
	 * Runnable wrappers that propertyChange passes to invokeLater, so the list rebuild or search
	 * runs after the current event has finished.
	 */
	class RunnableUpdateEdrList implements Runnable
	{
		@Override
		public void run() {
			updateEdrList();
		}
	}
	
	class RunnablePerformEdrSearch implements Runnable
	{
		@Override
		public void run() {
			performEdrSearch();
		}
	}
}
