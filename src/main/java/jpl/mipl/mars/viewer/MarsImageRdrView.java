/*
 * Shows filtered Mars product results as one tab per product set, each backed by a pooled
 * image-set or mesh-set panel. Around the tabs sit a zoom/overlay/filter strip, a path field, a
 * line/sample strip, and dialogs for operator controls, DN reports and rotation. When the filter
 * manager publishes "filtered_rdr_result", its listener clears the tabs and runs updateRdrs, which
 * remembers the last selection, swaps in a new RdrProductMatrix, rebuilds the panel list and tabs,
 * and picks the active set. State is shared through the PropertyManager: widgets write properties,
 * AppPropChangeListener applies changes back, and equality checks stop writes from echoing.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultKeyParser;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.CopyClipboardMouseListener;
import jpl.mipl.mars.viewer.ui.EEDialog;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.GeometrySelectPanel;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.HideableTabbedPane;
import jpl.mipl.mars.viewer.ui.ImageDataModel;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;
import jpl.mipl.mars.viewer.ui.MeshSetPanel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectPanel;
import jpl.mipl.mars.viewer.ui.ProductSetPanel;
import jpl.mipl.mars.viewer.ui.RetainResultKeyModel;
import jpl.mipl.mars.viewer.ui.RotationController;
import jpl.mipl.mars.viewer.ui.StageSelectComboPanel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;
import jpl.mipl.mars.viewer.ui.ZoomBox;
import jpl.mipl.mars.viewer.ui.ZoomModel;
import jpl.mipl.mars.viewer.util.ContentDataNodeExtractor;
import jpl.mipl.mars.viewer.util.FitToScreenCalculatorImageContent;
import jpl.mipl.mars.viewer.util.FitToScreenSync;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.util.RdrImageSet;
import jpl.mipl.mars.viewer.util.RdrProductMatrix;
import jpl.mipl.mars.viewer.util.RdrProductSet;
import jpl.mipl.mars.viewer.util.RdrResultFilterManager;
import jpl.mipl.mars.viewer.util.RdrResultKeySelector;

/**
 * Swing panel that owns the current product matrix and the tabs built from it. The position of a
 * tab always matches the index of its product set in _imageMatrix and of its panel in
 * _activePanes.
 */
public class MarsImageRdrView extends JPanel {
    //...............................................................
    // CLASS CONSTANTS
    //...............................................................
    private final String className_ = "MarsImageRdrView";
    protected final int DEFAULT_INDEX = 0;
    protected final String STRING_NULL = "NULL";
    /**
     * Title of the placeholder tab shown when a result has no sets; cacheLastImageSetType also
     * refuses to remember a key equal to this text.
     */
    protected final String STRING_EMPTY = "Empty";
    /**
     * Initial text of both the path field and the placeholder tab, shown before any product is
     * selected.
     */
    protected final String DEFAULT_EMPTY_MESSAGE = "No product selected.";

    //...............................................................
    // INSTANCE FIELDS
    //...............................................................
    protected RdrProductMatrix _imageMatrix = null;
    /**
     * Shared property store: this panel both writes properties to it and reacts to its change
     * events.
     */
    protected PropertyManager _model = null;
    protected AppPropChangeListener _propChangeListener = null;
    /**
     * Source of filtered results; this view only reacts to its "filtered_rdr_result" events.
     */
    protected RdrResultFilterManager _rdrFilterManager;
    protected RdrFilterPropChangeListener _filterPropChangeListener;

    protected HideableTabbedPane _tabbedPane = null;
    /**
     * Pool of image panels reused across results. prepareDisplays only appends to it, and surplus
     * entries are emptied, not removed.
     */
    protected List<ImageSetPanel> _imageSetPanes = null;
    /**
     * Pool of mesh panels, kept the same way as _imageSetPanes.
     */
    protected List<MeshSetPanel> _meshSetPanes = null;
    /**
     * Panels for the current result in key order, so tab i shows _activePanes.get(i).
     */
    protected List<ProductSetPanel> _activePanes = null;
    protected JPanel _controlPanel = null;
    protected JCheckBox _controlPanelAlwaysOnTop = null;
    protected JPanel _viewPanel = null;
    protected JPanel _dnPanel = null;
    protected JDialog _contentControl = null;
    protected JTextField _rdrPathField = null;
    protected String _emptyMessage = DEFAULT_EMPTY_MESSAGE;
    protected JCheckBox _overlaysBox = null;
    protected ButtonGroup _controlButtonGroup = null;
    protected JButton _viewcontrolButton = null;
    /**
     * Opens the operator-control dialog; its id doubles as the "view_control_window" property
     * name.
     */
    protected ViewWindowListener _viewControlWindowAct = null;
    /**
     * Opens the DN report dialog; its id doubles as the "view_dn_window" property name.
     */
    protected ViewWindowListener _viewDnWindowAct = null;
    protected String _viewControlStr = "View";
    protected String _hideControlStr = "Hide";
    protected JDialog _dataTreeFrame = null;
    protected ButtonGroup _dnButtonGroup = null;
    protected JButton _viewDnButton = null;
    protected JCheckBox _dnPanelAlwaysOnTop = null;
    protected String _viewDnStr = "View DNs";
    protected String _hideDnStr = "Hide DNs";
    /**
     * DN report panel inside _dataTreeFrame; it shares the model's "image_data_model" with
     * _imageDataModel.
     */
    protected MarsImageDataPanel _dataTree = null;
    protected ImageDataModel _imageDataModel = null;
    protected DataTreeChangeListener _dataTreeListener = null;
    protected JTextField _lineField = null;
    protected JTextField _sampleField = null;
    protected JPanel _emptyPanel;
    protected JPanel _noFinderPanel;
    protected ZoomModel _zoomModel = null;
    protected ZoomBox _zoomBox = null;
    protected JDialog _rotateDialog = null;
    protected RotationController _rotControl = null;
    GeometrySelectPanel _geoSelectPanel;
    MissionFilterSelectPanel _specFlagSelectPanel;
    StageSelectComboPanel _stageSelectPanel;
    /**
     * First image content of _activeNode, or null; both are refreshed together when
     * "active_image_node" changes.
     */
    protected RdrImageContent _activeImage = null;
    protected RdrImageNode _activeNode = null;
    /**
     * Index of the active product set, or -1 for none; setActiveSetIndex is the only method that
     * changes it.
     */
    protected int _activeSetIndex = -1;
    protected RdrProductSet _activeProductSet = null;
    protected ProductSetPanel _activeSetPanel = null;
    protected int _width = 300;
    protected int _height = 300;
    protected String _zoomFormat = "#.##";
    /**
     * Built from "#.##", so 0.333 would print as "0.33" and 2.0 as "2".
     */
    protected NumberFormat _zoomFormatter = null;
    /**
     * Mirror of the "view_overlays" property, so a repeated event with the same value does no
     * work.
     */
    protected boolean _overlayMode = false;
    /**
     * Latches true after the first successful updateRdrs and never goes back to false.
     */
    protected boolean _initialized = false;
    /**
     * Chooses between the two rules in refreshOverlayBox: any set versus only the active set.
     */
    protected boolean _sustainOverlayBetweenSets = false;
    /**
     * When true, setActiveSetIndex reselects the previously viewed node type in the newly active
     * set.
     */
    protected boolean _maintainImageTypeSelection = true;
    protected boolean _maintainImageSetSelection = true;
    /**
     * Copied from _activeSetIndex just before a new result is applied, because updateRdrs then
     * resets the active index to -1.
     */
    protected int _lastSelectedIndex = -1;
    /**
     * Node type and geometry of the last viewed node, used by restoreLastImageType to pick a
     * matching node in another set.
     */
    protected String _lastSelectedNodeType = null;
    /**
     * Key of the last viewed product set, used by attemptToRestoreLastImageSet after a new result
     * arrives.
     */
    protected String _lastSelectedSetType = null;
    protected int _lastSelectedNodeGeo = -1;
    protected boolean _overlayWasActive = false;
    protected boolean _hideFilterPanels = false;
    JCheckBox adjustMouseButton;
    /**
     * Created lazily on the first set restore, from the model's "rdrview_maintain_settype_model".
     */
    RdrResultKeySelector _keySelector;

    //...............................................................
    // CONSTRUCTORS
    //...............................................................
    public MarsImageRdrView(PropertyManager model) {
        // Delegates with the filter selector panels shown.
        this(model, false);
    }

    public MarsImageRdrView(PropertyManager model, boolean hideFilterPanels) {
        _model = model;
        _hideFilterPanels = hideFilterPanels;
        _propChangeListener = new AppPropChangeListener();
        // From here on, every property change in the model reaches AppPropChangeListener.
        _model.addPropertyChangeListener(_propChangeListener);
        // The initial overlay mode comes from the model, so only a later event with a different
        // value switches the images.
        _overlayMode = _model.getBooleanProperty("view_overlays");
        _imageDataModel = (ImageDataModel) _model.getProperty("image_data_model");

        _zoomFormatter = new DecimalFormat(_zoomFormat);
        FitToScreenSync.setCalculator(new FitToScreenCalculatorImageContent(_model));
        // Placeholder matrix with no result, so _imageMatrix.getSize() is usable by
        // setActiveSetIndex before any filtering happens.
        _imageMatrix = new RdrProductMatrix(_model, null);
        _imageSetPanes = new Vector<ImageSetPanel>();
        _meshSetPanes = new Vector<MeshSetPanel>();
        _activePanes = new Vector<ProductSetPanel>();
        _activeProductSet = null;

        _rdrFilterManager = new RdrResultFilterManager(_model);
        _filterPropChangeListener = new RdrFilterPropChangeListener();
        // Filtered results arrive only through this listener, which drives updateRdrs.
        _rdrFilterManager.addPropertyChangeListener(_filterPropChangeListener);

        // The GUI is built after the matrix and pane lists exist, because widgets and listeners
        // created there read them.
        createGui();
        // _activeSetIndex already starts at -1, so this call returns at its equality check without
        // publishing a node.
        setActiveSetIndex(-1);
    }

    //...............................................................
    // INSTANCE METHODS - Creation
    //...............................................................
    protected void createGui() {
        setLayout(new BorderLayout());
        setToolTipText("Product Viewer Pane");

        // Created first so that image panels made later in prepareDisplays can register it.
        _dataTreeListener = new DataTreeChangeListener();
        createControlPanel();
        createContentControl();
        createDnPanel();
        createViewPanel();
        createRotationDialog();

        //build the split pane
        JSplitPane toolsSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _controlPanel, _viewPanel);
        toolsSplit.setOneTouchExpandable(true);
        toolsSplit.setBorder(null);
        // Weight 0 gives any extra height to the lower side, the tab area, so the control strip
        // keeps its size.
        toolsSplit.setResizeWeight(0.0);
        JSplitPane topSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, toolsSplit, _dnPanel);
        topSplit.setOneTouchExpandable(true);
        topSplit.setBorder(null);
        // Weight 1 gives any extra height to the upper split, so the DN strip at the bottom keeps
        // its size.
        topSplit.setResizeWeight(1.0);

        //add split pane to root panel
        add(topSplit, BorderLayout.CENTER);
        // Called last, so an override of addListeners can reach every component built above.
        addListeners();
    }

    /**
     * Does nothing here; overriding it is the intended way to attach extra listeners once the GUI
     * exists.
     */
    protected void addListeners() {

    }

    /**
     * Lays out one row with zoom and overlays on the left, the filter selectors in the middle and
     * the operator-controls button on the right, with the read-only path row underneath.
     */
    protected void createControlPanel() {
        _controlPanel = new JPanel();
        _controlPanel.setBorder(BorderFactory.createEtchedBorder());
        JPanel outpan = new JPanel();
        JPanel pathPanel = new JPanel();
        outpan.setLayout(new BoxLayout(outpan, BoxLayout.X_AXIS));
        pathPanel.setLayout(new BoxLayout(pathPanel, BoxLayout.X_AXIS));
        _controlPanel.setLayout(new BoxLayout(_controlPanel, BoxLayout.Y_AXIS));

        //controls button
        JPanel opcont = new JPanel();
        opcont.setToolTipText("JAI operator controls toggle");
        opcont.setLayout(new BoxLayout(opcont, BoxLayout.X_AXIS));
        _viewcontrolButton = new JButton("Operator Controls");
        _viewcontrolButton.setActionCommand(_viewControlStr);
        // The flag is true, so this button only ever opens the dialog; ViewWindowListener ignores
        // the action command set above.
        _viewControlWindowAct = new ViewWindowListener("view_control_window", true);
        _viewcontrolButton.addActionListener(_viewControlWindowAct);
        _viewcontrolButton.setToolTipText("Enable control for current image");
        opcont.add(Box.createHorizontalStrut(6));
        JPanel tphack = new JPanel();
        tphack.setLayout(new BoxLayout(tphack, BoxLayout.Y_AXIS));
        tphack.add(_viewcontrolButton);
        opcont.add(tphack);

        //zoom panel
        JPanel zoomPanel = new JPanel();
        zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
        zoomPanel.setToolTipText("Zoom for scale operator for image");
        JLabel zoomLabel = new JLabel("Zoom :");
        _zoomModel = new ZoomModel(_model);
        _zoomBox = new ZoomBox(_zoomModel);
        zoomLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        _zoomBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        zoomPanel.add(zoomLabel);
        zoomPanel.add(Box.createHorizontalStrut(10));
        zoomPanel.add(_zoomBox);
        zoomPanel.add(Box.createHorizontalStrut(5));

        //overlays panel
        JPanel overlaysPanel = new JPanel();
        overlaysPanel.setLayout(new BoxLayout(overlaysPanel, BoxLayout.X_AXIS));
        overlaysPanel.setToolTipText("Toggle between normal view and overlay view modes");
        // The box starts in the model's current overlay state.
        _overlaysBox = new JCheckBox("View Overlays", _model.getBooleanProperty("view_overlays"));
        _overlaysBox.setEnabled(true);
        _overlaysBox.setMnemonic(KeyEvent.VK_V);
        overlaysPanel.add(_overlaysBox);
        overlaysPanel.add(Box.createHorizontalStrut(5));
        _overlaysBox.setToolTipText("Toggle between normal view and overlay view modes");
        // Writes to the model only when the value differs. AppPropChangeListener then switches the
        // images, and the check stops a loop when the model event sets the box back.
        _overlaysBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // Any state other than DESELECTED counts as selected.
                boolean selected = evt.getStateChange() != ItemEvent.DESELECTED;
                if (_model.getBooleanProperty("view_overlays") != selected)
                    _model.setProperty("view_overlays", selected);
            }
        });
        // Add eester egg hack
        if (_model.getBooleanProperty("eester_ehg_enabled")) {
            EEDialog eedialog = new EEDialog();
            _overlaysBox.addKeyListener(eedialog);
        }
        _rdrPathField = new JTextField(_emptyMessage);
        _rdrPathField.setEditable(false);
        _rdrPathField.setToolTipText("Path of selected product");
        // Clicks on the read-only path field go to CopyClipboardMouseListener.
        _rdrPathField.addMouseListener(new CopyClipboardMouseListener(_rdrPathField));

        // All three selector panels are built from models held in the shared store, even when
        // hidden, so their fields are never null.
        GeometrySelectModel geoSelMod = (GeometrySelectModel) _model.getProperty("geometry_select_model");
        _geoSelectPanel = new GeometrySelectPanel(geoSelMod);

        MissionFilterSelectModel specFlagSelMod = (MissionFilterSelectModel) _model.getProperty("mission_filter_select_model");
        _specFlagSelectPanel = new MissionFilterSelectPanel(specFlagSelMod);

        StageSelectModel stageSelMod = (StageSelectModel) _model.getProperty("stage_select_model");
        _stageSelectPanel = new StageSelectComboPanel(stageSelMod);

        zoomPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        overlaysPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        JPanel leftpan = new JPanel();
        leftpan.setLayout(new BoxLayout(leftpan, BoxLayout.X_AXIS));
        leftpan.add(zoomPanel);
        leftpan.add(Box.createHorizontalStrut(20));
        leftpan.add(overlaysPanel);
        leftpan.setAlignmentX(Component.LEFT_ALIGNMENT);

        outpan.add(Box.createHorizontalStrut(5));
        outpan.add(Box.createHorizontalGlue());

        // With _hideFilterPanels true, outpan holds only struts and glue, and the selectors stay
        // off screen.
        if (!_hideFilterPanels) {
            outpan.add(new JSeparator(SwingConstants.VERTICAL));
            outpan.add(_geoSelectPanel);
            outpan.add(Box.createHorizontalGlue());
        }
        if (!_hideFilterPanels) {
            outpan.add(new JSeparator(SwingConstants.VERTICAL));
            outpan.add(_specFlagSelectPanel);
            outpan.add(Box.createHorizontalGlue());
        }
        if (!_hideFilterPanels) {
            outpan.add(new JSeparator(SwingConstants.VERTICAL));
            outpan.add(_stageSelectPanel);
            outpan.add(Box.createHorizontalGlue());
            outpan.add(new JSeparator(SwingConstants.VERTICAL));
        }

        outpan.add(Box.createHorizontalGlue());

        outpan.add(Box.createHorizontalStrut(5));
        outpan.add(Box.createHorizontalStrut(5));
        outpan.add(Box.createHorizontalGlue());

        //path field
        pathPanel.add(Box.createHorizontalStrut(5));
        pathPanel.add(new JLabel("Path : "));
        pathPanel.add(Box.createHorizontalStrut(10));
        pathPanel.add(_rdrPathField);

        JPanel controlPane = new JPanel(new BorderLayout());

        JPanel rstruts = new JPanel();
        rstruts.setLayout(new BoxLayout(rstruts, BoxLayout.X_AXIS));

        rstruts.add(opcont);
        rstruts.add(Box.createHorizontalGlue());
        rstruts.add(Box.createHorizontalStrut(5));
        controlPane.add(leftpan, BorderLayout.WEST);
        controlPane.add(outpan, BorderLayout.CENTER);
        controlPane.add(rstruts, BorderLayout.EAST);

        _controlPanel.add(controlPane);
        _controlPanel.add(pathPanel);
        _controlPanel.add(Box.createVerticalStrut(5));
    }

    /**
     * Fills the view area with a tabbed pane that starts with one placeholder tab.
     */
    protected void createViewPanel() {
        _viewPanel = new JPanel();
        _emptyPanel = GuiUtils.createMessagePanel(_emptyMessage);

        _tabbedPane = new HideableTabbedPane();
        boolean groupEdrsByID = _model.getBooleanProperty("group_edrs_by_id");
        // A true "group_edrs_by_id" maps to policy 1 and false to 0; the "group_edrs_by_id" event
        // handler applies the same mapping.
        int tabPolicy = groupEdrsByID ? 1 : 0;
        _tabbedPane.setSingleTabPolicy(tabPolicy);
        _tabbedPane.addChangeListener(new TabbedPaneChangeListener());
        _tabbedPane.addTab(STRING_EMPTY, _emptyPanel);
        _viewPanel.setLayout(new BorderLayout());
        _viewPanel.add(_tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Creates the hidden operator-control dialog. Its placeholder label is replaced by
     * refreshControlPanel each time the dialog is refreshed while showing.
     */
    protected void createContentControl() {
        _contentControl = new JDialog();
        _contentControl.setTitle("Operator Controls");
        _contentControl.setLocationRelativeTo(this);
        _contentControl.setVisible(false);
        _contentControl.addComponentListener(new ControlWindowListener());
        _contentControl.getContentPane().add(new JLabel("No controls available."));
        GuiUtils.setWindowIcon(_contentControl);
        boolean controlWindowOnTop = _model.getBooleanProperty("control_panel_ontop");
        _controlPanelAlwaysOnTop = new JCheckBox("Keep Visible");
        _controlPanelAlwaysOnTop.setToolTipText("Enable to keep control dialog visible");
        // The checkbox and the dialog's on-top state both start from "control_panel_ontop".
        _controlPanelAlwaysOnTop.setSelected(controlWindowOnTop);
        _contentControl.setAlwaysOnTop(controlWindowOnTop);

        boolean alwaysOnTopSupported = Toolkit.getDefaultToolkit().isAlwaysOnTopSupported();
        // Where the toolkit cannot keep windows on top, the checkbox stays disabled and explains
        // why.
        if (!alwaysOnTopSupported) {
            _controlPanelAlwaysOnTop.setEnabled(false);
            _controlPanelAlwaysOnTop.setToolTipText("Not supported for this environment.");
        }

        ControlPanelVisibleListener cpvl = new ControlPanelVisibleListener();
        // A ChangeListener runs on any button-model change, not only on selection, and each time
        // it writes the current selection to "control_panel_ontop".
        _controlPanelAlwaysOnTop.addChangeListener(cpvl);
    }

    /**
     * Builds the bottom strip with read-only line and sample fields on the left and the DN window
     * button on the right, and creates the DN dialog.
     */
    protected void createDnPanel() {
        _dnPanel = new JPanel();
        _dnPanel.setBorder(BorderFactory.createEtchedBorder());
        _dnPanel.setLayout(new BorderLayout());

        //right panel
        JPanel dnshowPanel = new JPanel();
        dnshowPanel.setToolTipText("DN reporting window toggle");
        dnshowPanel.setLayout(new GridLayout(1, 3));
        // This second layout replaces the GridLayout set just above, so the box layout is what
        // applies.
        dnshowPanel.setLayout(new BoxLayout(dnshowPanel, BoxLayout.X_AXIS));
        _viewDnButton = new JButton("View DN Window");
        _viewDnWindowAct = new ViewWindowListener("view_dn_window", true);
        _viewDnButton.addActionListener(_viewDnWindowAct);
        _viewDnButton.setToolTipText("Show DN report window");
        dnshowPanel.add(_viewDnButton);
        dnshowPanel.add(Box.createHorizontalStrut(15));

        //left panel
        JPanel coordPanel = new JPanel();
        // The initial coordinates come from the model; an Integer.MIN_VALUE value shows as an
        // empty field.
        int lineNumber = _model.getIntProperty("displayed_line_number");
        int sampleNumber = _model.getIntProperty("displayed_sample_number");
        String lineNumberString = convertImageCoordToString(lineNumber);
        String sampleNumberString = convertImageCoordToString(sampleNumber);
        _lineField = new JTextField(lineNumberString, 5);
        _sampleField = new JTextField(sampleNumberString, 5);
        _lineField.setEditable(false);
        _sampleField.setEditable(false);
        coordPanel.setLayout(new GridLayout(1, 2));
        JPanel lineCoordPanel = new JPanel();
        lineCoordPanel.add(new JLabel("Line:"));
        lineCoordPanel.add(_lineField);
        lineCoordPanel.add(Box.createHorizontalStrut(5));
        coordPanel.add(lineCoordPanel);
        JPanel sampleCoordPanel = new JPanel();
        sampleCoordPanel.add(new JLabel("Sample:"));
        sampleCoordPanel.add(_sampleField);
        sampleCoordPanel.add(Box.createHorizontalStrut(5));
        coordPanel.add(sampleCoordPanel);
        sampleCoordPanel.add(Box.createHorizontalStrut(15));

        adjustMouseButton = new JCheckBox("Adjustable", _model.getBooleanProperty("image_mouse_coordinates_adjustment"));
        adjustMouseButton.setToolTipText("When active, adjust locked cursor by using ALT + arrow key.");
        // Writes the new state every time; the model event then calls setSelected with the same
        // value, which raises no further ItemEvent.
        adjustMouseButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                boolean amb = evt.getStateChange() == ItemEvent.SELECTED;
                _model.setProperty("image_mouse_coordinates_adjustment", amb);
            }
        });

        // Must run here because _dataTree, used by the coordinate event handlers, is created
        // inside it.
        createDataTreeView();
        _dnPanel.add(coordPanel, BorderLayout.WEST);
        _dnPanel.add(dnshowPanel, BorderLayout.EAST);
    }

    /**
     * Rotation flows in a loop: controller change, then RotatePropertyListener, then
     * "rotation_angle" in the model, then AppPropChangeListener, which sets the controller and
     * matrix. The equality test in RotatePropertyListener ends the loop.
     */
    protected void createRotationDialog() {
        _rotControl = new RotationController();
        _rotControl.getModel().addPropertyChangeListener(new RotatePropertyListener());
        _rotateDialog = new JDialog();
        _rotateDialog.setLocationRelativeTo(this);
        _rotateDialog.setTitle("Rotation");
        // Hiding the dialog resets "view_rotation_window" to false, so a later request to show it
        // is a real change and fires again.
        _rotateDialog.addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                _model.setProperty("view_rotation_window", false);
            }
        });
        _rotateDialog.getContentPane().add(_rotControl);
        _rotateDialog.pack();
        GuiUtils.setWindowIcon(_rotateDialog);
    }

    /**
     * Creates the hidden DN report dialog around a MarsImageDataPanel bound to the model's image
     * data model, with a minimum size of 110 by 220.
     */
    protected void createDataTreeView() {
        ImageDataModel imageDataModel = (ImageDataModel) _model.getProperty("image_data_model");
        _dataTreeFrame = new JDialog();
        _dataTreeFrame.setTitle("DN Report");
        _dataTreeFrame.setLocationRelativeTo(this);
        _dataTreeFrame.setVisible(false);
        _dataTreeFrame.addComponentListener(new DnWindowListener());
        _dataTreeFrame.getContentPane().setLayout(new BorderLayout());
        _dataTree = new MarsImageDataPanel(_model);
        _dataTree.setModel(imageDataModel);
        _dataTreeFrame.getContentPane().add(_dataTree, BorderLayout.CENTER);
        _dataTreeFrame.pack();
        _dataTreeFrame.setMinimumSize(new Dimension(110, 220));
        boolean onTop = _model.getBooleanProperty("dn_panel_ontop");
        _dataTreeFrame.setAlwaysOnTop(onTop);
        GuiUtils.setWindowIcon(_dataTreeFrame);
    }

    /**
     * Integer.MIN_VALUE is the "no coordinate" value and becomes an empty string; other values
     * print as is, e.g. 42 gives "42".
     */
    protected String convertImageCoordToString(int i) {
        String coordString = null;
        if (i == Integer.MIN_VALUE)
            coordString = "";
        else
            coordString = i + "";
        return coordString;
    }


    //...............................................................
    // INSTANCE METHODS
    //...............................................................
    protected boolean updateRdrs(RdrProductMatrix result) {
        boolean updateSuccessful = true;
        // Both caches read the old active node and old matrix, so they must run before the matrix
        // is swapped.
        cacheLastImageType();
        cacheLastImageSetType();
        _tabbedPane.setSelectedIndex(-1);
        RdrProductMatrix oldResult = _imageMatrix;
        _imageMatrix = result;
        if (oldResult != null)
            oldResult.nullifyDifference(_imageMatrix);
        // Clearing the active index here keeps the equality shortcut in setActiveSetIndex from
        // skipping a later selection of the same index in the new result.
        setActiveSetIndex(-1);

        try {
            prepareDisplays();
            prepareTabbedPane();
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = "Unable to display image set panes." +
                    "\nReceived following error message: \n" +
                    ex.getMessage() + "\n" +
                    "See stack trace for more information.\n";
            JOptionPane.showMessageDialog(this,
                    message,
                    "Error Message",
                    JOptionPane.ERROR_MESSAGE);
            updateSuccessful = false;
        }

        // A failed update leaves _initialized unchanged, so one earlier success keeps it true.
        _initialized = _initialized || updateSuccessful;
        return updateSuccessful;
    }

    /**
     * Looks up, in matrix, the key at _lastSelectedIndex (not at oldSelectedIndex), then searches
     * oldResult's keys for it. With oldResult keys ["A","B","C"] and key "B" the result is 1. If
     * the key is missing the result is 0, or -1 when oldResult is empty or null.
     */
    protected int getNewSelectedIndex(RdrProductMatrix matrix, RdrProductMatrix oldResult, int oldSelectedIndex) {
        int newSelectedIndex = -1;
        String selectedSetKey = null;
        if (oldSelectedIndex > -1)
            selectedSetKey = matrix.getResult().getKeyAt(_lastSelectedIndex);
        if (oldResult != null) {
            newSelectedIndex = (oldResult.getSize() == 0) ? -1 : 0;
            if (selectedSetKey != null) {
                RdrResult result = oldResult.getResult();
                if (result != null) {
                    int keyCount = result.getKeyCount();
                    boolean keyNotFound = true;
                    for (int i = 0; i < keyCount && keyNotFound; i++) {
                        String key = result.getKeyAt(i);
                        if (key != null && key.equals(selectedSetKey)) {
                            newSelectedIndex = i;
                            keyNotFound = false;
                        }
                    }
                }
            }
        }
        return newSelectedIndex;
    }

    public ProductSetPanel getActivePanel(){
        return _activeSetPanel;
    }

    /**
     * Visualization type 1 means an image set. Any other type, or a missing set, makes
     * prepareDisplays use a mesh panel.
     */
    public boolean isProductSetImages(int index){
        boolean isImages = false;
        RdrProductSet prodSet = _imageMatrix.getProductSet(index);
        if(prodSet != null){
            isImages = (prodSet.getVisualizationType() == 1);
        }
        return isImages;
    }
    /**
     * Walks the result keys by position and takes the next free panel of the right kind from its
     * pool, creating one if the pool is short. Keys image, mesh, image give [image0, mesh0,
     * image1]. Panels only get their names here; product sets are assigned later in
     * setActiveSetIndex.
     */
    protected void prepareDisplays() throws Exception {
        ImageSetPanel imageSetPanel = null;
        MeshSetPanel meshSetPanel = null;
        RdrResult result = _imageMatrix.getResult();
        Iterator keys = result.getKeys();
        int keyCount = result.getKeyCount();
        int imagePaneCount = 0;
        int meshPaneCount = 0;
        List newPanes = new ArrayList();
        // The loop stops at the shorter of the key count and the iterator, so the index i stays
        // aligned with the key used.
        for (int i = 0; i < keyCount && keys.hasNext(); i++) {
            String key = keys.next().toString();
            if(isProductSetImages(i)){
                if (imagePaneCount >= _imageSetPanes.size()) {
                    imageSetPanel = new ImageSetPanel(_model);
                    // The data tree listener is registered only when a panel is created, so a
                    // reused panel is not registered twice.
                    imageSetPanel.addPropertyChangeListener("image_mouse_coordinates", _dataTreeListener);
                    _imageSetPanes.add(imageSetPanel);
                } else {
                    imageSetPanel = _imageSetPanes.get(imagePaneCount);
                }
                imageSetPanel.setName(key);
                newPanes.add(imageSetPanel);
                imagePaneCount++;
            }
            else{
                if (meshPaneCount >= _meshSetPanes.size()) {
                    meshSetPanel = new MeshSetPanel(_model);
                    _meshSetPanes.add(meshSetPanel);
                } else {
                    meshSetPanel = _meshSetPanes.get(meshPaneCount);
                }
                meshSetPanel.setName(key);
                newPanes.add(meshSetPanel);
                meshPaneCount++;
            }
        }
        // Pooled panels left over from a larger earlier result are emptied rather than removed, so
        // they can be reused.
        for (int i = imagePaneCount; i < _imageSetPanes.size(); i++) {
            imageSetPanel = _imageSetPanes.get(i);
            if (imageSetPanel != null) {
                imageSetPanel.setImageSet(null);
            }
        }
        for (int i = meshPaneCount; i < _meshSetPanes.size(); i++) {
            meshSetPanel = _meshSetPanes.get(i);
            if (meshSetPanel != null) {
                meshSetPanel.setProductSet(null);
            }
        }
        // Swapped in only after every panel is named, so _activePanes never holds a half-built
        // list.
        _activePanes = newPanes;
    }

    /**
     * Adds one tab per active pane, limited to the smaller of the matrix size and pane count. An
     * empty result gets the placeholder tab instead.
     */
    protected void prepareTabbedPane() {
        Component panel = null;
        int size = _imageMatrix.getSize();
        if (_activePanes.size() < size)
            size = _activePanes.size();
        if (size == 0) {
            setActiveSetIndex(-1);
            _tabbedPane.addTab(STRING_EMPTY, _emptyPanel);
        } else {
            for (int i = 0; i < size; i++) {
                panel = (Component) _activePanes.get(i);
                String key = panel.getName();
                String tip = getTabToolTip(i,key);
                // Keys longer than 10 characters get a short HTML label with a 1-based number,
                // e.g. the third tab becomes "Set 3". The full description stays in the tab
                // tooltip.
                if (key.length() > 10) {
                    key = "<HTML><BODY>Set <B>" + (i+1) + "</B></BODY></HTML>";
                }
                _tabbedPane.setToolTipText("");
                _tabbedPane.addTab(key, panel,tip);
            }
            // If the last set type cannot be found, the first tab becomes active.
            if(!attemptToRestoreLastImageSet()){
                setActiveSetIndex(0);
            }
        }
    }

    /**
     * Uses the key parser of the current result to describe
     * the given key as a tab tooltip.
     * @param keyNum
     * @param key
     * @return the key description, or an empty string if none is available
     */
    protected String getTabToolTip(int keyNum,String key){
        String toolTip ="";
        if(_imageMatrix!=null){
            RdrResult r = _imageMatrix.getResult();

            if(r!=null){
                RdrResultKeyParser parser = r.getKeyParser();
                if(parser!=null){
                    String parsedKey = parser.getKeyDescription(key);
                    if(parsedKey!=null){
                        toolTip = parsedKey;
                    }
                }
            }
        }
        return toolTip;
    }

    /**
     * Makes the given set active, or none when the index is -1 or out of range. With 3 sets, index
     * 5 becomes -1. Repeating the current index returns at once, so nothing reloads and no node
     * type is restored.
     */
    protected void setActiveSetIndex(int selectedIndex) {
        if (selectedIndex == _activeSetIndex) {
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < _imageMatrix.getSize()) {
            _activeSetIndex = selectedIndex;
        } else {
            _activeSetIndex = -1;
        }

        if (_activeSetIndex == -1) {
            _activeProductSet = null;
            _activeSetPanel = null;
            // An empty node is published so listeners of "active_image_node" clear their views.
            _model.setProperty("active_image_node", new RdrImageNode());
        } else {
            _activeProductSet = _imageMatrix.getProductSet(_activeSetIndex);
            refreshOverlayBox();
            ProductSetPanel oldActivePanel = _activeSetPanel;
            _activeSetPanel = _activePanes.get(_activeSetIndex);
            // The product set is handed to the panel only when its tab becomes active, not when
            // the tab is built.
            _activeSetPanel.setProductSet(_activeProductSet);
            // The old panel is deactivated after the new panel has its set and before the new one
            // is activated.
            if (oldActivePanel != null)
                oldActivePanel.deactivate();
            // The tab is selected only when it differs. The resulting change event calls back here
            // with the same index and stops at the equality check.
            if (_tabbedPane.getSelectedIndex() != _activeSetIndex)
                _tabbedPane.setSelectedIndex(_activeSetIndex);
            _activeSetPanel.activate();
        }
        if (_maintainImageTypeSelection) {
            restoreLastImageType();
        }
    }

    /**
     * Fills the data tree directly with the data node of each node that shares the active image's
     * geometry. It returns early when the dialog is hidden or the source content is unchanged.
     */
    protected void refreshDataTreeOld() {
        if (!_dataTree.isShowing())
            return;
        if (_activeImage == null) {
            _dataTree.reset();
            return;
        }
        RdrImageSet activeImageSet = _imageMatrix.getImageSet(_activeSetIndex);
        RdrImageContent sourceContent = null;
        int activeGeoNum = _activeImage.getGeometryType();
        RdrImageNode sourceNode = activeImageSet.getSourceNodeForOverlayId(_activeImage.getOverlayId());
        if (sourceNode != null) {
            sourceContent = sourceNode.getImageContent(0);
        }
        if (sourceContent == null) {
            _dataTree.reset();
            return;
        }
        if (sourceContent == _dataTree.getSource())
            return;
        _dataTree.setSource(sourceContent);
        RdrImageNode node = null;
        RdrImageContent nodeContent = null;
        int[] indices = activeImageSet.getIndicesForGeometry(activeGeoNum);
        for (int i = 0; i < indices.length; i++) {
            node = activeImageSet.getNode(indices[i]);
            nodeContent = (node == null) ? null : node.getImageContent(0);
            if (nodeContent != null) {
                _dataTree.add(nodeContent.getDataNode());
            }
        }
        _dataTree.changeOccurred();
        _dataTree.expandTypes();
        _dataTree.checkPreviousExpansions();
    }

    /**
     * Updates DN data only while the dialog is showing; viewWindow calls it right after showing
     * the dialog. Instead of filling the tree, it hands the source content, which may be null, and
     * an extractor to the shared image data model.
     */
    protected void refreshDataTree() {
        if (!_dataTree.isShowing()){
            return;
        }

        if (_activeImage == null) {
            _dataTree.reset();
            return;
        }

        if(_activeProductSet == null){
            _dataTree.reset();
            return;
        }

        RdrProductSet prodSet = _imageMatrix.getProductSet(_activeSetIndex);
        // Mesh sets and missing sets have no DN data, so the tree is reset.
        if(prodSet==null || prodSet.getVisualizationType() != 1){
            _dataTree.reset();
            return;
        }

        RdrImageSet activeImageSet = _imageMatrix.getImageSet(_activeSetIndex);
        RdrImageContent sourceContent = null;
        int activeGeoNum = _activeImage.getGeometryType();
        RdrImageNode sourceNode = activeImageSet.getSourceNodeForOverlayId(_activeImage.getOverlayId());
        if (sourceNode != null) {
            sourceContent = sourceNode.getImageContent(0);
        }
        _imageDataModel.setSourceContent(sourceContent);
        ContentDataNodeExtractor dExtractor = new ContentDataNodeExtractor(activeImageSet, _activeImage);
        _imageDataModel.setExtractor(dExtractor);
    }

    /**
     * Prefers a node of the cached type with the cached geometry, then the first node of that
     * type, then node 0. With type indices [2,5,7] whose geometries are 0,1,1 and a cached
     * geometry of 1, node 5 is chosen.
     */
    protected void restoreLastImageType() {
        if (_lastSelectedNodeType == null || _activeProductSet == null)
            return;
        int index = -1;
        int[] indices = _activeProductSet.getIndicesForType(_lastSelectedNodeType);
        if (indices != null && indices.length > 0) {
            for (int i = 0; i < indices.length && index == -1; i++) {
                int nodeIndex = indices[i];
                int geoNum = _activeProductSet.getGeometryType(nodeIndex);
                if (geoNum == _lastSelectedNodeGeo) {
                    index = nodeIndex;
                }
            }
            if (index == -1) {
                index = indices[0];
            }
        } else {
            index = 0;
        }

        // _activeSetPanel is non-null here because setActiveSetIndex sets it together with
        // _activeProductSet.
        _activeSetPanel.setSelectedIndex(index);
    }

    /**
     * Returns true only when the feature property is on, a set type was cached, the new result is
     * non-empty and the key selector finds a match, which then becomes active.
     */
    protected boolean attemptToRestoreLastImageSet() {
        if (!_model.getBooleanProperty("rdrview_maintain_settype")) {
            return false;
        }
        if (_lastSelectedSetType == null || _imageMatrix == null) {
            return false;
        }
        if (_imageMatrix.getSize() == 0) {
            return false;
        }
        RdrResult result = _imageMatrix.getResult();
        if (result == null) {
            return false;
        }
        // The selector is built once, from the retain-key model stored in the shared properties.
        if (_keySelector == null) {
            RetainResultKeyModel resultKeyModel = null;
            resultKeyModel = (RetainResultKeyModel) _model.getProperty("rdrview_maintain_settype_model");
            if (resultKeyModel != null) {
                _keySelector = new RdrResultKeySelector(resultKeyModel);
            }
        }
        int selectedKey = _keySelector.selectKey(result.getKeyList(), _lastSelectedSetType, result.getKeyParser());
        // -1 means no key matched; the caller then falls back to the first tab.
        if (selectedKey == -1) {
            return false;
        } else {
            setActiveSetIndex(selectedKey);
            return true;
        }
    }

    /**
     * Remembers type and geometry only for a node holding content; an empty node keeps the earlier
     * cached values.
     */
    protected void cacheLastImageType() {
        if(_activeNode == null){
            return;
        }
        if (_activeNode != null && _activeNode.getSize() > 0) {
            _lastSelectedNodeType = _activeNode.getType();
            _lastSelectedNodeGeo = _activeNode.getGeometryType();
        }
    }

    /**
     * Reads the key at _lastSelectedIndex in the still-current matrix. A null or placeholder key
     * leaves the previous set type in place, so it survives results where nothing was selected.
     */
    protected void cacheLastImageSetType() {
        if (_imageMatrix != null && _imageMatrix.getSize() > 0) {
            int index = _lastSelectedIndex;
            String key = _imageMatrix.getResult().getKeyAt(index);
            if (key == null || key.equals(STRING_EMPTY))
                return;
            _lastSelectedSetType = key;
        }
    }

    /**
     * Rebuilds the dialog only while it is showing; viewWindow calls it right after showing. The
     * content is the Keep Visible checkbox in a top bar above the active node's control panel or a
     * message.
     */
    protected void refreshControlPanel() {
        if (!_contentControl.isShowing())
            return;
        JPanel newControlPanel = null;
        if (_activeImage == null) {
            newControlPanel = GuiUtils.createMessagePanel("  No image selected.  ");
        } else {
            // _activeNode is non-null whenever _activeImage is, because both are set together in
            // the "active_image_node" handler.
            newControlPanel = _activeNode.getControl();
            if (newControlPanel == null)
                newControlPanel = GuiUtils.createMessagePanel("  No controls available.  ");
        }
        _contentControl.getContentPane().removeAll();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        JPanel topBar = new JPanel();
        topBar.setLayout(new BoxLayout(topBar, BoxLayout.X_AXIS));
        topBar.add(Box.createHorizontalGlue());
        // A component has one parent, so adding the checkbox here moves it out of the previous
        // panel.
        topBar.add(_controlPanelAlwaysOnTop);
        topBar.add(Box.createHorizontalStrut(3));

        panel.add(Box.createVerticalStrut(3));
        panel.add(topBar);
        panel.add(Box.createVerticalStrut(7));
        panel.add(newControlPanel);

        _contentControl.getContentPane().add(panel);
        // Packing resizes the dialog to fit the new controls.
        _contentControl.pack();
    }

    /**
     * Picks the path in this order: the active image's file path, then the first file path of the
     * model's active node, then "No image selected.".
     */
    protected void refreshPathField() {
        String path = null;
        path = (_activeImage == null) ? null :
                _activeImage.getFilepath();
        if (path == null || path.length() == 0) {
            RdrImageNode activeNode = (RdrImageNode) _model.getProperty("active_image_node");
            if (activeNode != null) {
                path = activeNode.getFilepath(0);
            }
        }
        if (path == null || path.length() == 0) {
            path = "No image selected.";
        }
        synchronized (_rdrPathField) {
            _rdrPathField.setText(path);
            // Putting the caret at the end keeps the tail of a long path, the file name, in view.
            _rdrPathField.setCaretPosition(path.length());
            _rdrPathField.setToolTipText(path);
        }
    }

    protected void refreshComponents() {
        synchronized (this) {
            refreshControlPanel();
            refreshDataTree();
            refreshPathField();
        }
    }

    /**
     * Returning true turns refreshOverlayBox into a no-op; an override returning false enables its
     * checks.
     */
    protected boolean skipOverlayRefresh() {
        return true;
    }

    /**
     * Enables the overlay box by one of two rules. In sustain mode it is on if any set has more
     * than one item; otherwise it is on only if the active set has more than one, so an active set
     * of size 1 turns it off.
     */
    protected void refreshOverlayBox() {
        if (skipOverlayRefresh()) {
            return;
        }

        boolean overlayActive = false;
        if (_imageMatrix != null) {
            if (_sustainOverlayBetweenSets) {
                int size = _imageMatrix.getSize();
                for (int i = 0; i < size; i++) {
                    RdrImageSet imageSet = _imageMatrix.getImageSet(i);
                    if (imageSet.getSize() > 1) {
                        overlayActive = true;
                    }
                }
            } else {
                overlayActive = true;
                if (_activeProductSet != null) {
                    if (_activeProductSet.getSize() <= 1) {
                        overlayActive = false;
                    }
                } else {
                    overlayActive = false;
                }
            }
        } else {
            overlayActive = false;
        }

        if (overlayActive) {
            _overlaysBox.setEnabled(true);
        } else {
            _overlaysBox.setEnabled(false);
        }
    }

    protected void resetTabbedPane() {
        _tabbedPane.removeAllTabs();
    }

    /**
     * Switches every image between overlay and normal view through the same -101 argument the
     * scale and rotation calls use. Errors are shown in a dialog, and the active panel is
     * refreshed either way.
     */
    protected void setImagesOverlayMode(boolean overlays) {
        try {
            _imageMatrix.enableOverlayMode(-101, overlays);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "Error occurred while changing overlay mode for image contents\n" +
                            "See stack trace for more information.\n",
                    "Overlay Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        if(_activeSetPanel != null){
            _activeSetPanel.refresh();
        }
    }

    /**
     * Puts a message panel in place of the first tab's content, or adds it as a tab when there is
     * none.
     */
    public void displayMessage(String string) {
        JPanel panel = GuiUtils.createMessagePanel(string);
        if (_tabbedPane.getTabCount() > 0) {
            _tabbedPane.setComponentAt(0, panel);
        } else {
            _tabbedPane.add(panel);
        }
    }

    /**
     * Window ids equal the model property names. Showing happens before the refresh because both
     * refresh methods skip hidden dialogs. Unknown ids do nothing.
     */
    protected void viewWindow(String window, boolean viewWindow) {
        if (window.equals("view_control_window")) {
            if (viewWindow) {
                _contentControl.setVisible(true);
                refreshControlPanel();
            } else {
                _contentControl.setVisible(false);
            }
        } else if (window.equals("view_dn_window")) {
            if (viewWindow) {
                _dataTreeFrame.setVisible(true);
                refreshDataTree();
            } else {
                _dataTreeFrame.setVisible(false);
            }
        }
    }

    //...............................................................
    // INNER CLASSES
    //...............................................................
    class AppPropChangeListener implements PropertyChangeListener {
        public AppPropChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent event) {
            String eventName = event.getPropertyName();
            if (eventName.equalsIgnoreCase("zoom_factor")) {
                // The zoom value must be a Float; it is applied to all sets through the -101
                // argument, and failures are shown in a dialog.
                float newZoom = ((Float) event.getNewValue()).floatValue();
                try {
                    _imageMatrix.setScale(-101, newZoom);
                } catch (Exception ex) {
                    String message = "Exception occurred while updating zoom." +
                            "\nReceived following error message: \n" +
                            ex.getMessage() + "\n" +
                            "See stack trace for more information.\n\n";
                    JOptionPane.showMessageDialog(MarsImageRdrView.this,
                            message,
                            "Error Message",
                            JOptionPane.ERROR_MESSAGE);
                }
            } else if (eventName.equalsIgnoreCase("position")) {
            }
            if (eventName.equalsIgnoreCase("view_overlays")) {
                boolean newOverlay = ((Boolean) event.getNewValue()).booleanValue();
                // Acts only on a real change of the cached mode. Setting the box then fires its
                // listener, which finds the model already matching and writes nothing.
                if (_overlayMode != newOverlay) {
                    _overlayMode = newOverlay;
                    if (_overlaysBox.isSelected() != _overlayMode)
                        _overlaysBox.setSelected(_overlayMode);
                    setImagesOverlayMode(_overlayMode);
                    refreshControlPanel();
                }
            } else if (eventName.equalsIgnoreCase("displayed_line_number")) {
                int newLine = ((Integer) event.getNewValue()).intValue();
                String coordText = convertImageCoordToString(newLine);
                // The field is rewritten only when the text differs, and the DN panel is told to
                // refresh after each coordinate change.
                if (!coordText.equals(_lineField.getText())) {
                    _lineField.setText(coordText);
                }
                _dataTree.changeOccurred();
            } else if (eventName.equalsIgnoreCase("displayed_sample_number")) {
                int newSample = ((Integer) event.getNewValue()).intValue();
                String coordText = convertImageCoordToString(newSample);
                if (!coordText.equals(_sampleField.getText())) {
                    _sampleField.setText(coordText);
                }
                _dataTree.changeOccurred();
            } else if (eventName.equalsIgnoreCase("rotation_angle")) {
                float newAngle = ((Float) event.getNewValue()).floatValue();
                // The controller model then fires back to RotatePropertyListener, which finds the
                // model already holding this angle.
                _rotControl.getModel().setRadians(newAngle);
                _imageMatrix.setRotationAngle(-101, newAngle);
            } else if (eventName.equalsIgnoreCase("active_image_node")) {
                // The node comes from the model rather than the event, and _activeImage becomes
                // its first content or null.
                _activeNode = (RdrImageNode) _model.getProperty("active_image_node");
                _activeImage = (_activeNode == null) ? null :
                        _activeNode.getImageContent(0);
                refreshComponents();
            } else if (eventName.equalsIgnoreCase("image_mouse_coordinates")) {
                // We have no data to set to the model.
                // But to clear the data panel we do this.
                _dataTree.changeOccurred();
                Point p = (Point) event.getNewValue();
                // Both coordinates at Integer.MIN_VALUE mean there is no position, so line and
                // sample numbers are reset to that same empty value.
                if (p != null && (p.x == Integer.MIN_VALUE && p.y == Integer.MIN_VALUE)) {
                    _model.setProperty("line_number", Integer.MIN_VALUE);
                    _model.setProperty("sample_number", Integer.MIN_VALUE);
                }
            } else if (eventName.equalsIgnoreCase("group_edrs_by_id")) {
                int tabPolicy = ((Boolean) event.getNewValue()).booleanValue() ? 1 : 0;
                _tabbedPane.setSingleTabPolicy(tabPolicy);
            } else if (eventName.equalsIgnoreCase("view_control_window")) {
                boolean view = ((Boolean) event.getNewValue()).booleanValue();
                // Only true opens the window; a false value is ignored here.
                if (view)
                    _viewControlWindowAct.openWindow();
            } else if (eventName.equalsIgnoreCase("view_dn_window")) {
                boolean view = ((Boolean) event.getNewValue()).booleanValue();
                if (view) {
                    _viewDnWindowAct.openWindow();
                }
            } else if (eventName.equalsIgnoreCase("view_rotation_window")) {
                Object newVal = event.getNewValue();
                // A null new value counts as a request to show the dialog.
                boolean showRotWindow = (newVal == null) ? true : ((Boolean) newVal).booleanValue();
                _rotateDialog.setVisible(showRotWindow);
                if (showRotWindow) {
                    _rotateDialog.toFront();
                }
            } else if (eventName.equalsIgnoreCase("view_overlays")) {
                boolean view = ((Boolean) event.getNewValue()).booleanValue();
                if (view != _overlaysBox.isSelected()) {
                    _overlaysBox.doClick();
                }
            } else if (eventName.equalsIgnoreCase("control_panel_ontop")) {
                boolean alwaysOnTop = ((Boolean) event.getNewValue()).booleanValue();
                _contentControl.setAlwaysOnTop(alwaysOnTop);
                // Keeps the checkbox in step when the property is changed from elsewhere.
                _controlPanelAlwaysOnTop.setSelected(alwaysOnTop);
            } else if (eventName.equalsIgnoreCase("dn_panel_ontop")) {
                boolean alwaysOnTop = ((Boolean) event.getNewValue()).booleanValue();
                _dataTreeFrame.setAlwaysOnTop(alwaysOnTop);
            }else if(eventName.equalsIgnoreCase("image_mouse_coordinates_adjustment")){
                boolean selected = ((Boolean) event.getNewValue()).booleanValue();
                adjustMouseButton.setSelected(selected);
            }
        }
    }

    /**
     * Pushes rotation controller changes into the model, skipping equal values; a controller at
     * 0.5 with the model at 0.5 writes nothing, which ends the rotation loop.
     */
    class RotatePropertyListener implements PropertyChangeListener {
        public RotatePropertyListener() {
        }

        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if (name.equals("rotation_angle")) {
                Float fobj = (Float) evt.getNewValue();
                float value = fobj.floatValue();
                float angle = _model.getFloatProperty("rotation_angle");
                if (value != angle) {
                    _model.setProperty("rotation_angle", value);
                }
            }
        }
    }

    /**
     * Caches the current node type before switching, so setActiveSetIndex can reselect it in the
     * new set. It passes -1 when the pane reports no selection.
     */
    class TabbedPaneChangeListener implements ChangeListener {
        public TabbedPaneChangeListener() {
        }

        public void stateChanged(ChangeEvent event) {
            cacheLastImageType();
            int selectedIndex = -1;
            if (_tabbedPane.isSelected()) {
                selectedIndex = _tabbedPane.getSelectedIndex();
            }
            setActiveSetIndex(selectedIndex);
        }
    }

    class ControlWindowListener extends ComponentAdapter {

    }

    class DnWindowListener extends ComponentAdapter {

    }

    class DataTreeChangeListener implements PropertyChangeListener {
        public DataTreeChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent event) {
        }
    }

    /**
     * Shows or hides the window named by windowId and records that state in the property of the
     * same name. The model event calls openWindow again, finds the property already equal, and
     * stops.
     */
    class ViewWindowListener implements ActionListener {
        String windowId;
        boolean openWindowFlag;

        public ViewWindowListener(String windowId, boolean openWindowFlag) {
            this.windowId = windowId;
            this.openWindowFlag = openWindowFlag;
        }

        public void actionPerformed(ActionEvent event) {
            openWindow();
        }

        public void openWindow() {
            viewWindow(windowId, openWindowFlag);
            if (openWindowFlag != _model.getBooleanProperty(windowId))
                _model.setProperty(windowId, openWindowFlag);
        }
    }

    /**
     * Writes the checkbox's current selection to "control_panel_ontop"; the model event then
     * applies it to the dialog.
     */
    class ControlPanelVisibleListener implements ChangeListener {
        public void stateChanged(ChangeEvent ce) {
            if (_controlPanelAlwaysOnTop.isSelected()) {
                _model.setProperty("control_panel_ontop", true);
            } else {
                _model.setProperty("control_panel_ontop", false);
            }
        }
    }

    /**
     * Applies each filtered result. It first records the active index and overlay state, then
     * clears the tabs and rebuilds the view while holding the tabbed pane's lock.
     */
    class RdrFilterPropChangeListener implements PropertyChangeListener {
        public RdrFilterPropChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getPropertyName().equalsIgnoreCase("filtered_rdr_result")) {
                final RdrResult result = (RdrResult) event.getNewValue();
                // Must be recorded before updateRdrs, which resets the active index to -1 before
                // cacheLastImageSetType reads this value.
                _lastSelectedIndex = _activeSetIndex;
                _overlayWasActive = _model.getBooleanProperty("view_overlays");
                synchronized (_tabbedPane) {
                    resetTabbedPane();
                    RdrProductMatrix rdr = new RdrProductMatrix(_model, result);
                    boolean success = updateRdrs(rdr);
                    final String msg = (success) ? "Product set retrieved." :
                            "Error retrieving product set.";
                    // The status message is posted with invokeLater, so it is set on the event
                    // thread after the current event finishes.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            _model.setProperty("status_message", msg);
                        }
                    });
                }
            }
        }
    }
}
