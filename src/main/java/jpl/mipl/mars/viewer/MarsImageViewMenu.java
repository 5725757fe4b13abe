/*
 * Builds the viewer's menu bar and ties each menu item to a shared PropertyManager model. Item
 * listeners write named properties such as stretch_type, view_overlays or
 * preferences_persist_enable into the model, and other components react to those writes. The bar
 * also listens to the model, so propertyChange keeps check boxes and the Save items in step with
 * changes made elsewhere, and passes the active image node to the description dialog. Menus are
 * built in a fixed order, because the Image menu reuses items created while building File and
 * Options. Inner classes hold the listeners, a dialog that validates and writes percent-stretch
 * bounds, and a runnable that encodes an image to a file with JAI.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.RandomAccessFile;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jpl.mipl.io.streams.RandomAccessFileOutputStream;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicDialog;
import jpl.mipl.mars.viewer.logging.LogManager;
import jpl.mipl.mars.viewer.ui.CopyImagePathMenuItem;
import jpl.mipl.mars.viewer.ui.FitToScreenMenu;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.OpenImageFolderMenuItem;
import jpl.mipl.mars.viewer.ui.SaveImageToFileProcess;
import jpl.mipl.mars.viewer.ui.SaveSourceToFileProcess;
import jpl.mipl.mars.viewer.util.RdrImageNode;
import jpl.mipl.mars.viewer.xten.help.HelpExtensionMenuBuilder;

/**
 * Subscribes itself to the model in the constructor and stays subscribed, so every model property
 * change reaches propertyChange below.
 */
public class MarsImageViewMenu extends JMenuBar implements PropertyChangeListener {
    /**
     * Used only as the prefix of the exception messages thrown by insertMenuItem.
     */
    private final String className_ = "MarsImageViewMenu"; 

    /**
     * Placement codes for insertMenuItem; any other value makes it throw IllegalArgumentException.
     */
    public final static int INSERT_AT_BEGINNING = 1;
    public final static int INSERT_AT_END = 2;

    /**
     * Menu ids for insertMenuItem, mapped one-to-one onto the five top-level JMenu fields; any
     * other id throws IllegalArgumentException.
     */
    public final static int FILE_MENU = 0;
    public final static int OPTIONS_MENU = 1;
    public final static int IMAGE_MENU = 2;
    public final static int WINDOW_MENU = 3;
    public final static int HELP_MENU = 4;

    /**
     * Shared model; each listener in this class reads or writes named properties through it
     * instead of touching other components directly.
     */
    protected PropertyManager _model;
    protected JPanel _viewPanel;
    /**
     * Frame this class only makes visible; both View Label and Label Display open the same frame.
     */
    protected JFrame _labelFrame;
    protected String _aboutString;

    /**
     * Created lazily on the first Percent Stretch Options click and then reused, so the dialog
     * keeps its field contents between openings.
     */
    protected JDialog _percentDialog = null;
    protected JDialog _rotateDialog = null;

    //main menu items
    protected JMenu         main_menu;
    protected JMenuItem     main_finder_item;
    protected JMenuItem     main_save_img_item;
    protected JMenuItem     main_save_src_item;
    protected JMenuItem     main_label_list_item;
    protected JMenuItem     main_exit_item;

    //help menu items
    protected JMenu         help_menu;
    protected JMenuItem     help_help_item;
    protected JMenuItem     help_about_item;

    //options menu items
    protected JMenu         options_menu;
    protected JMenu		    options_stretch_menu;
    protected JMenuItem     options_rotate_item;

    //options submenu items
    protected JMenu		    options_preferences_menu;
    protected JCheckBoxMenuItem	    enable_preferences_item;
    protected JMenuItem	   	reset_preferences_item;

    //stretch options submenu items
    protected JCheckBoxMenuItem	    stretch_use_extrema_item;
    protected JCheckBoxMenuItem	    stretch_use_percent_item;
    protected JMenuItem 	   	stretch_percent_param_item;
    protected JMenuItem	   	stretch_reset_item;

    //windows menu items
    protected JMenu         window_menu;
    protected JMenuItem	    window_operator_control_window_item;
    protected JMenuItem	    window_dn_window_item; 			//View DN Window
    protected JMenuItem	    window_rotate_window_item; 		//View Rotate Controls
    protected JMenuItem	    window_label_window_item; 		//View Label Info
    protected JMenuItem 	window_log_window_item;

    //image menu items
    protected JMenu         image_menu;
    protected JCheckBoxMenuItem image_view_overlays_item;
    protected JMenuItem 	image_copy_path_item;
    protected JMenuItem     image_open_folder_item;

    // Zoom sub-menu
    protected JMenu 		image_zoom_menu;
    protected JMenu			image_zoom_fit_menu;
    protected JCheckBoxMenuItem		image_zoom_thumbnails_item;

    protected JMenuItem     view_image_info_list_item;

    //RDR Pane options menu items
    protected JMenu		   rdr_options_menu;
    protected JMenuItem	   use_next_mouse;

    protected ImageIcon _icon = null;
    /**
     * Created in buildUI after the menus; reactToNode feeds it the active image type and
     * ViewImageInfoActionListener shows it.
     */
    DescriptionBasicDialog _descriptionDialog;

    /**
     * Stores the collaborators, subscribes to the model and then builds the menus; the initial
     * states of the check boxes come from the model's current property values at this point.
     */
    public MarsImageViewMenu(PropertyManager model, JPanel viewPanel, JFrame labelFrame, String aboutString, ImageIcon icon) {
        _model = model;
        _viewPanel = viewPanel;
        _labelFrame = labelFrame;
        _aboutString = aboutString;
        _icon = icon;

        _model.addPropertyChangeListener(this);

        buildUI();
    }

    protected void buildUI(){
        buildMenu();

        // TODO: should move to viewer?
        _descriptionDialog = new DescriptionBasicDialog(_viewPanel, false);
    }

    /**
     * Order matters: buildImageMenu adds the stretch submenu, rotate item and zoom menu made in
     * buildOptionsMenu and the label and description items made in buildFileMenu, so calling it
     * earlier would hand null to add. The add order also sets the left-to-right order of menus in
     * the bar.
     */
    protected void buildMenu() {
        buildFileMenu();
        buildOptionsMenu();
        buildImageMenu();
        buildWindowMenu();
        buildHelpMenu();
    }

    /**
     * Only Save Image, Save Source and Exit end up in the File menu; the label and description
     * items made here are placed in the Image menu later.
     */
    protected void buildFileMenu() {
        //File menu
        main_menu = new JMenu("File");
        add(main_menu);
        main_menu.setMnemonic(KeyEvent.VK_F);

        //Save Image menu
        main_save_img_item = new JMenuItem("Save Image");
        main_save_img_item.setToolTipText("Saves displayed image to file.");
        main_save_img_item.setMnemonic(KeyEvent.VK_S);
        main_save_img_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
        main_save_img_item.addActionListener(new SaveImageActionListener());
        // propertyChange enables both Save items once active_image_node holds a non-empty node and
        // disables them again otherwise.
        main_save_img_item.setEnabled(false);	//disabled until image selected
        main_menu.add(main_save_img_item);
        main_menu.addSeparator();

        //Save Source menu
        main_save_src_item = new JMenuItem("Save Source");
        main_save_src_item.setToolTipText("Saves source product to file.");
        main_save_src_item.setMnemonic(KeyEvent.VK_U);
        main_save_src_item.addActionListener(new SaveSourceActionListener());
        main_save_src_item.setEnabled(false);	//disabled until image selected
        main_menu.add(main_save_src_item);
        main_menu.addSeparator();

        //View Label menu
        main_label_list_item = new JMenuItem("View Label");
        main_label_list_item.setToolTipText("Displays label view windows.");
        main_label_list_item.setMnemonic(KeyEvent.VK_L);
        main_label_list_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK));
        main_label_list_item.addActionListener(new ViewLabelActionListener());

        //View Image/Product description menu
        view_image_info_list_item = new JMenuItem("View Image Description");
        view_image_info_list_item.setToolTipText("Displays image and product type information.");
        view_image_info_list_item.setMnemonic(KeyEvent.VK_L);
        view_image_info_list_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.ALT_MASK));
        view_image_info_list_item.addActionListener(new ViewImageInfoActionListener());

        //Exit item
        main_exit_item = new JMenuItem("Exit");
        main_exit_item.setToolTipText("Quits application.");
        main_exit_item.setMnemonic(KeyEvent.VK_X);
        main_exit_item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK));
        main_exit_item.addActionListener(new ExitActionListener());
        main_menu.add(main_exit_item);
    }

    /**
     * Only the Preference Options submenu goes straight into Options; the stretch submenu, rotate
     * item and zoom menu built here are placed in the Image menu by buildImageMenu.
     */
    protected void buildOptionsMenu() {
        //Options menu
        options_menu = new JMenu("Options");
        options_menu.setMnemonic(KeyEvent.VK_O);
        add(options_menu);

        //Preference Options Submenu
        options_preferences_menu = new JMenu("Preference Options");
        options_menu.add(options_preferences_menu);

        boolean prefState = false;
        int prop = _model.getIntProperty("preferences_persist_enable");
        // Only the value 1 shows the box checked; 0, and the value 2 that Reset All writes
        // briefly, both show it unchecked.
        prefState = (prop == 1) ? true : false;

        //enable Preferences option
        enable_preferences_item = new JCheckBoxMenuItem("Enable Preferences", prefState);
        enable_preferences_item.setToolTipText("Enable/disable preference persistence");
        // One listener class serves both preference items: its ItemListener side handles this
        // check box and its ActionListener side handles Reset All, each through its own instance.
        enable_preferences_item.addItemListener(new ResetPreferencesItemListener());
        options_preferences_menu.add(enable_preferences_item);

        //Reset Preferences option
        reset_preferences_item = new JMenuItem("Reset All");
        reset_preferences_item.setToolTipText("Restore initial option state");
        reset_preferences_item.addActionListener(new ResetPreferencesItemListener());
        options_preferences_menu.add(reset_preferences_item);

        //Stretch Options Submenu
        options_stretch_menu = new JMenu("Stretch Options");

        // Codes used throughout: 0 no stretch, 1 Auto Data Range, 2 percent stretch, 3 reset; each
        // box starts checked only when its own code is current, so at most one starts checked.
        int stretchType = _model.getIntProperty("stretch_type");
        //Extrema item (stretch type 1)
        stretch_use_extrema_item = new JCheckBoxMenuItem("Auto Data Range", false);
        stretch_use_extrema_item.setSelected(stretchType == 1);
        stretch_use_extrema_item.setToolTipText("Enable/disable auto data range (Increases load time when active)");
        stretch_use_extrema_item.addItemListener(new StretchWithExtremaItemListener());
        options_stretch_menu.add(stretch_use_extrema_item);
        options_stretch_menu.addSeparator();

        //Percent item (stretch type 2)
        stretch_use_percent_item = new JCheckBoxMenuItem("Percent Stretch", false);
        stretch_use_percent_item.setSelected(stretchType == 2);
        stretch_use_percent_item.setToolTipText("Enable/disable percent stretch (Increases load time when active)");
        stretch_use_percent_item.addItemListener(new StretchWithPercentItemListener());
        options_stretch_menu.add(stretch_use_percent_item);

        //Percent options item
        stretch_percent_param_item = new JMenuItem("Percent Stretch Options");
        stretch_percent_param_item.addActionListener(new PercentStretchOptionsActionListener());
        stretch_percent_param_item.setToolTipText("Specify min/max for percent stretch");
        options_stretch_menu.add(stretch_percent_param_item);
        options_stretch_menu.addSeparator();

        //Reset item
        stretch_reset_item = new JMenuItem("Reset Stretch");
        stretch_reset_item.setToolTipText("Disable all stretch modes and reset to default ranges.");
        stretch_reset_item.addActionListener(new ResetStretchActionListener());
        options_stretch_menu.add(stretch_reset_item);

        //Rotate item
        options_rotate_item = new JMenuItem("Rotate Images");
        options_rotate_item.setToolTipText("Rotate images in degrees/radians");
        options_rotate_item.setMnemonic(KeyEvent.VK_R);
        options_rotate_item.addActionListener(new RotateImageActionListener());

        //Zoom options
        image_zoom_menu = new JMenu("Zoom Options");

        image_zoom_fit_menu = new FitToScreenMenu(_model);
        image_zoom_menu.add(image_zoom_fit_menu);

        //Fit-Zoom thumbnails item
        boolean fitZoom = _model.getBooleanProperty("zoom_fit_thumbnails");
        // Initial state comes from zoom_fit_thumbnails; ZoomFitItemListener writes every later
        // toggle back to that property.
        image_zoom_thumbnails_item = new JCheckBoxMenuItem("Fit-Zoom Thumbnails", fitZoom);
        image_zoom_thumbnails_item.setToolTipText("Enable/disable zoom-fit operations for thumbnail images");
        image_zoom_thumbnails_item.addItemListener(new ZoomFitItemListener());
        image_zoom_menu.add(image_zoom_thumbnails_item);

        //RDR Options Submenu
        rdr_options_menu = new JMenu("RDR Pane Options");

        //Next Mouse Cursor option
        use_next_mouse = new JMenuItem("Next Mouse Cursor");
        // Each click raises overlay_mouse_cursor_id by one through NextMouseCursorActionListener.
        use_next_mouse.setToolTipText("Selects the next available mouse cursor");
        use_next_mouse.setMnemonic(KeyEvent.VK_M);
        use_next_mouse.addActionListener(new NextMouseCursorActionListener());
        rdr_options_menu.add(use_next_mouse);
    }

    /**
     * Assembles the Image menu mostly from components already built by buildOptionsMenu and
     * buildFileMenu, so it must run after both.
     */
    protected void buildImageMenu() {
        //Image menu
        image_menu = new JMenu("Image");
        image_menu.setMnemonic(KeyEvent.VK_I);
        add(image_menu);

        //add existing stretch menu
        image_menu.add(options_stretch_menu);

        //add existing rotate item
        image_menu.add(options_rotate_item);

        image_menu.addSeparator();

        image_menu.add(image_zoom_menu);

        image_menu.addSeparator();

        //add view overlays checkbox menu item
            boolean viewOverlays = _model.getBooleanProperty("view_overlays");
            image_view_overlays_item = new JCheckBoxMenuItem("View Overlays", viewOverlays);
            image_view_overlays_item.addItemListener(new ViewOverlaysItemListener());
            image_menu.add(image_view_overlays_item);

            image_menu.addSeparator();

        //add copy image path menu item
        image_copy_path_item = new CopyImagePathMenuItem(_model);
        image_menu.add(image_copy_path_item);

        //add open image folder menu item
        image_open_folder_item = new OpenImageFolderMenuItem(_model);
        image_menu.add(image_open_folder_item);

        image_menu.addSeparator();

        //add label list item
        image_menu.add(main_label_list_item);

        //add image info item
        image_menu.add(view_image_info_list_item);
    }

    /**
     * The operator, DN and rotation items only write a visibility property to the model; the label
     * item opens the frame directly and the log item goes through the LogManager singleton.
     */
    protected void buildWindowMenu() {
        //Window menu
        window_menu = new JMenu("Window");
        window_menu.setMnemonic(KeyEvent.VK_W);
        add(window_menu);

        //Open Operator Controls window item
        window_operator_control_window_item = new JMenuItem("Operator Controls");
        window_operator_control_window_item.setToolTipText("Open operator control window");
        window_operator_control_window_item.setMnemonic(KeyEvent.VK_O);
        window_operator_control_window_item.addActionListener(new ViewControlWindowActionListener());
        window_menu.add(window_operator_control_window_item);

        //Open DN Report window item
        window_dn_window_item = new JMenuItem("DN Report");
        window_dn_window_item.setToolTipText("Open DN report window");
        window_dn_window_item.setMnemonic(KeyEvent.VK_D);
        window_dn_window_item.addActionListener(new ViewDNWindowActionListener());
        window_menu.add(window_dn_window_item);

        //Open Rotate window
        window_rotate_window_item = new JMenuItem("Rotation Controls");
        window_rotate_window_item.setToolTipText("Open Rotate window");
        window_rotate_window_item.setMnemonic(KeyEvent.VK_R);
        window_rotate_window_item.addActionListener(new ViewRotateWindowActionListener());
        window_menu.add(window_rotate_window_item);

        //Open Label window item
        window_label_window_item = new JMenuItem("Label Display");
        window_label_window_item.setToolTipText("Displays label view windows.");
        window_label_window_item.addActionListener(new ViewLabelActionListener());
        window_menu.add(window_label_window_item);

        //Open error log window item
        window_log_window_item = new JMenuItem("Error Log Window");
        window_log_window_item.setToolTipText("Displays error log window.");
        window_log_window_item.addActionListener(new ViewLogWindowActionListener());
        window_menu.add(window_log_window_item);
    }

    protected void buildHelpMenu() {
        //Help menu
        help_menu = new JMenu("Help");
        help_menu.setMnemonic(KeyEvent.VK_H);
        add(help_menu);
        // The glue takes up the spare width of the bar after Help, and the strut keeps a fixed
        // 20-pixel gap at the right end.
        add(Box.createHorizontalGlue());
        add(Box.createHorizontalStrut(20));

        //About item
        help_about_item = new JMenuItem("About");
        help_about_item.setToolTipText("Viewer Info");
        help_about_item.setMnemonic(KeyEvent.VK_A);
        help_about_item.addActionListener(new AboutActionListener());
        help_menu.add(help_about_item);

        buildHelpMenuExtensions();
    }

    /**
     * Appends extension-provided items to Help, framed by separators above and below; a null or
     * empty array returns early and leaves Help holding only About with no separators.
     */
    protected void buildHelpMenuExtensions() {
        HelpExtensionMenuBuilder hemb = new HelpExtensionMenuBuilder();
        JMenuItem[] items = hemb.getMenuItems();

        if (items == null || items.length == 0) {
            //no extension-provided menus
            return;
        }

        help_menu.addSeparator();

        for (JMenuItem jmi : items) {
            help_menu.add(jmi);
        }

        help_menu.addSeparator();
    }

    /**
     * Inserts any component into a top-level menu at its start or end, with an optional separator
     * between it and the existing entries. Example: INSERT_AT_END on a menu of 3 entries with
     * forceSeparator puts the separator at 3 and the item at 4; INSERT_AT_BEGINNING puts the item
     * at 0 and the separator at 1. Both switches run before any change, so a bad menu id or
     * placement throws with the menu left untouched.
     */
    public void insertMenuItem(int menu, Component item, boolean forceSeparator,
            int insertPosition) {
        int index = 0;
        boolean separatorBefore = false;
        boolean separatorAfter = false;

        JMenu selectedMenu = null;

        switch (menu) {
        case FILE_MENU:
            selectedMenu = main_menu;
            break;
        case OPTIONS_MENU:
            selectedMenu = options_menu;
            break;
        case IMAGE_MENU:
            selectedMenu = image_menu;
            break;
        case WINDOW_MENU:
            selectedMenu = window_menu;
            break;
        case HELP_MENU:
            selectedMenu = help_menu;
            break;
        default:
            throw new IllegalArgumentException(className_ + "::insertMenuItem(): Unrecognized menu id: " + menu);
        }

        switch (insertPosition) {
        case INSERT_AT_BEGINNING:
            index = 0;
            separatorAfter = forceSeparator;
            break;
        case INSERT_AT_END:
            // getItemCount counts separators too, so this is the true end position of the popup.
            index = selectedMenu.getItemCount();
            separatorBefore = forceSeparator;
            break;
        default:
            throw new IllegalArgumentException(className_ + "::insertMenuItem(): Unrecognized placement: " + insertPosition);
        }

        // Stepping the index past the new separator makes the item land after it rather than
        // before it.
        if (separatorBefore) {
            selectedMenu.insertSeparator(index);
            index++;
        }

        selectedMenu.add(item, index);

        // The separator goes one slot after the item just inserted, so it sits between the new
        // item and the old first entry.
        if (separatorAfter) {
            index++;
            selectedMenu.insertSeparator(index);
        }
    }

    /**
     * Reads the type id of the node's first image content only; with a null node or null content
     * the dialog is given null. propertyChange calls this only for non-empty nodes.
     */
    protected void reactToNode(RdrImageNode node){
        RdrImageContent ric = null;
        String imageTypeId = null;

        if (node != null) {
            ric = node.getImageContent(0);
            if (ric != null) {
                ric.getType();
                imageTypeId = ric.getImageTypeId();
            }
        }

        _descriptionDialog.setData(imageTypeId);
    }

    /**
     * Property names are matched case-insensitively, and new values are cast to Integer, Float or
     * Boolean, so an event carrying another type for one of these names throws ClassCastException
     * here.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();

        if (propName.equalsIgnoreCase("active_image_node")) {
            //if active node is changed, update save menu items
            RdrImageNode node = (RdrImageNode) evt.getNewValue();

            // A null or empty node disables saving and skips reactToNode, so the description
            // dialog keeps showing the previous image type.
            if (node != null && node.getSize() > 0) {
                main_save_img_item.setEnabled(true);
                main_save_src_item.setEnabled(true);

                reactToNode(node);

            } else {
                main_save_img_item.setEnabled(false);
                main_save_src_item.setEnabled(false);
            }    

        } else if (propName.equalsIgnoreCase("stretch_type")) {
            // setSelected fires the item listeners only on an actual state change, and they write
            // stretch_type back to the model. Clearing the other box before checking this one
            // makes the last write equal the incoming type: for type 1 with the percent box
            // checked, the percent listener writes 0, then the extrema listener writes 1.
            int currentType = ((Integer) evt.getNewValue()).intValue();

            // 0 = no stretch, 3 = reset
            if ((currentType == 0)
                            || (currentType == 3)) {
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(false);

            } else if (currentType == 1) {
                //deselect percent item (exclusive stretch)
                stretch_use_percent_item.setSelected(false);
                stretch_use_extrema_item.setSelected(true);

            } else if (currentType == 2) {
                //deselect extrema item (exclusive stretch)
                stretch_use_extrema_item.setSelected(false);
                stretch_use_percent_item.setSelected(true);
            }

        } else if (propName.equalsIgnoreCase("rotation_angle")) {
            float angle = ((Float) evt.getNewValue()).floatValue();
            // Writes only when the event's value differs from what the model now reports; an equal
            // value skips the write, so this branch does not write again for its own value.
            if (angle != _model.getFloatProperty("rotation_angle")) {
                _model.setProperty("rotation_angle", angle);
            }

        } else if (propName.equalsIgnoreCase("view_overlays")) {
            boolean overlays = ((Boolean) evt.getNewValue()).booleanValue();
                // Only a real state change fires ViewOverlaysItemListener, which writes the same
                // value back and posts a status message.
                image_view_overlays_item.setSelected(overlays);
        }
    }

    // Dialog with two JTextField objects that allow the user to 
    // enter percent stretch min/max percentages
    class PercentStretchDialog extends JDialog implements PropertyChangeListener {
        // min/max values to stretch
        protected double _minVal;
        /**
         * _minVal and _maxVal hold the last applied bounds; setMinValue and setMaxValue compare
         * against them to decide whether to write the model.
         */
        protected double _maxVal;

        // PropertyManager object
        protected PropertyManager _model;

        // min/max text fields
        protected JTextField _minField;
        protected JTextField _maxField;
        // button to register changes
        protected JButton _okButton;
        // button to register changes, but keep dialog open
        protected JButton _applyButton;
        // button to discard changes and close dialog
        protected JButton _cancelButton;

        /**
         * Seeds the bounds from percent_stretch_min and percent_stretch_max, subscribes so changes
         * made elsewhere reach the fields, then builds the form.
         */
        public PercentStretchDialog(PropertyManager model) {
            super();
            setTitle("Percent Stretch");

            _model = model;

            _minVal = model.getDoubleProperty("percent_stretch_min");
            _maxVal = model.getDoubleProperty("percent_stretch_max");

            _model.addPropertyChangeListener(this);

            buildGui();
        }

        protected void buildGui() {
            JPanel rootPanel = new JPanel();
            rootPanel.setLayout(new BorderLayout());

            JPanel pnlMain = new JPanel();
            pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.Y_AXIS));

            // Fields show the doubles through string concatenation, so a stored 2 appears as
            // "2.0".
            _minField = new JTextField(_minVal + "", 5);
            _maxField = new JTextField(_maxVal + "", 5);

            //add minimum field
            pnlMain.add(Box.createVerticalStrut(5));
            JPanel pnlMin = new JPanel();
            pnlMin.setLayout(new BoxLayout(pnlMin, BoxLayout.X_AXIS));
            pnlMin.add(Box.createHorizontalStrut(5));
            JLabel label = new JLabel("Percent Stretch Minimum : ");
            Font font = pnlMin.getFont();
            // Monospaced bold one point above the panel font so the two labels line up; the same
            // font object is reused for the maximum label.
            font = new Font(Font.MONOSPACED, Font.BOLD, font.getSize() + 1);
            label.setFont(font);
            pnlMin.add(label);
            pnlMin.add(Box.createHorizontalStrut(20));
            pnlMin.add(_minField);
            pnlMin.add(Box.createHorizontalStrut(5));
            pnlMain.add(pnlMin);

            //add maximum field
            pnlMain.add(Box.createVerticalStrut(5));
            JPanel pnlMax = new JPanel();
            pnlMax.setFont(font);
            pnlMax.setLayout(new BoxLayout(pnlMax, BoxLayout.X_AXIS));
            pnlMax.add(Box.createHorizontalStrut(5));
            label = new JLabel("Percent Stretch Maximum : ");
            pnlMax.add(label);
            label.setFont(font);
            pnlMax.add(Box.createHorizontalStrut(20));
            pnlMax.add(_maxField);
            pnlMax.add(Box.createHorizontalStrut(5));
            pnlMain.add(pnlMax);

            //add okay button
            pnlMain.add(Box.createVerticalStrut(5));
            JPanel pnlOkay = new JPanel();
            pnlOkay.setLayout(new GridLayout(1, 3));

            _okButton = new JButton("OK");
            _okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Closes only when applyValues accepts the input; on rejection the error box
                    // has been shown and the dialog stays open for correction.
                    if (applyValues())
                        hide();
                }
            });

            _applyButton = new JButton("Apply");
            _applyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //dialog will not close on apply
                    applyValues();
                }
            });

            _cancelButton = new JButton("Cancel");
            _cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //reset to model values and close
                    String val=_model.getProperty("percent_stretch_min").toString();
                    String valb=_model.getProperty("percent_stretch_max").toString();
                    _minField.setText(val);
                    _maxField.setText(valb);
                    hide();
                }
            });

            pnlOkay.add(_okButton);
            pnlOkay.add(_applyButton);
            pnlOkay.add(_cancelButton);

            //add components to form
            rootPanel.add(pnlMain, BorderLayout.CENTER);
            rootPanel.add(pnlOkay, BorderLayout.SOUTH);

            getContentPane().add(rootPanel);
            pack();

            // Enter in either field goes through the Apply button, so it gets the same validation
            // and also leaves the dialog open.
            _minField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //on enter, validate and apply input
                    _applyButton.doClick();
                }
            });

            _maxField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //on enter, validate and apply input
                    _applyButton.doClick();
                }
            });

            GuiUtils.setWindowIcon(this);
        }

        /**
         * No-op when the value is unchanged; otherwise updates field and model. The model's
         * resulting event returns to propertyChange, where the same equality check stops a second
         * write.
         */
        public void setMinValue(double minVal) {
            if (_minVal != minVal) {
                _minVal = minVal;
                _minField.setText(_minVal + "");
                _model.setProperty("percent_stretch_min", _minVal);
            }
        }

        public double getMinValue() {
            return _minVal;
        }

        public void setMaxValue(double maxVal) {
            if (_maxVal != maxVal) {
                _maxVal = maxVal;
                _maxField.setText(_maxVal + "");
                _model.setProperty("percent_stretch_max", _maxVal);
            }
        }

        public double getMaxValue() {
            return _maxVal;
        }

        /**
         * Parses and checks both fields before writing anything, so any rejection leaves the model
         * unchanged. The sum of min and max must stay below 100: min 2 and max 3 pass since 2 <
         * 97, while min 60 and max 40 fail since 60 >= 60. On success min is written before max,
         * each as its own model event.
         */
        protected boolean applyValues() {
            //get input from min and max fields
            String minIn = _minField.getText();
            String maxIn = _maxField.getText();

            //check for error conditions
            double minVal = 0.0;
            try {
                minVal = Double.parseDouble(minIn);
                // Throwing here sends a negative number down the same error path as unparseable
                // text.
                if (minVal < 0) throw new Exception();
            }
            catch (Exception exe) {
                JOptionPane.showMessageDialog(this, "Value of min field is not valid."
                        + "  Please enter a non-negative real.", "Number Format Error", 
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            double maxVal = 0.0;
            try {
                maxVal = Double.parseDouble(maxIn);
                if (maxVal < 0) throw new Exception();
            }
            catch (Exception exe) {
                JOptionPane.showMessageDialog(this, "Value of max field is not valid."
                        + "  Please enter a non-negative real.", "Number Format Error", 
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (minVal >= (100 - maxVal)) {
                JOptionPane.showMessageDialog(this, "Bounds exceeded."
                        + "  Verify that min and max do not intersect.", "Percent Stretch Error", 
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            //update values
            setMinValue(minVal);
            setMaxValue(maxVal);
            return true;
        }

        //reset values
        public void reset() {
            // Sets both bounds to 0.0; each one is written to the model only if it was not already
            // 0.0.
            setMinValue(0.0);
            setMaxValue(0.0);
        }

        /**
         * Syncs the dialog when the model changes elsewhere; the equality checks skip values this
         * dialog has just written.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String propName = evt.getPropertyName();

            if (propName.equalsIgnoreCase("percent_stretch_min")) {
                double percentMin = ((Double) evt.getNewValue()).doubleValue();
                if (_minVal != percentMin) {
                    setMinValue(percentMin);
                }

            } else if (propName.equalsIgnoreCase("percent_stretch_max")) {
                double percentMax = ((Double) evt.getNewValue()).doubleValue();
                if (_maxVal != percentMax) {
                    setMaxValue(percentMax);
                }
            }
        }
    }

    class SaveImageActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A new save process per click, given the model and the view panel; the saving itself
            // happens inside that class.
            SaveImageToFileProcess saver = new SaveImageToFileProcess();
            saver.run(_model, _viewPanel);
        }
    }

    class SaveSourceActionListener implements ActionListener {
        @Override
		public void actionPerformed(ActionEvent e) {
            SaveSourceToFileProcess saver = new SaveSourceToFileProcess();
            saver.run(_model, _viewPanel);
        }
    }

    class ViewLabelActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The frame is shared, so repeated clicks reshow the same window rather than opening
            // new ones.
            _labelFrame.setVisible(true);
        }
    }

    class ViewImageInfoActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Shows whatever type id reactToNode last passed, or null if no non-empty node has
            // been active.
            _descriptionDialog.showMe();
        }
    }

    /**
     * Encodes an image to a file; reports the outcome on the event dispatch thread.
     */
    class SaveImageFileRunnerOld implements Runnable {
        protected File file;
        protected String directory;
        protected String filename;
        protected RenderedOp image;
        protected String writeFilename;
        protected String format;

        /**
         * Derives the output path and the encoder format from the file name up front; for example
         * photo.jpg gives format JPEG.
         */
        public SaveImageFileRunnerOld(RenderedOp image, File file) {
            this.file = file;
            this.image = image;

            directory = file.getParent();
            filename = file.getName();	
            format = getImageFormat(filename);
            writeFilename = file.getAbsolutePath();
        }

        @Override
        public void run() {
            // Any exception from saveFile is printed and then reported to the user on the event
            // dispatch thread.
            try {
                saveFile();
            }
            catch (Exception e) {
                e.printStackTrace();

                //show the error message
                String exMesg = e.getMessage();
                // The Thread object is used only as a Runnable; invokeLater runs its run method on
                // the event thread and never starts it as a thread.
                SwingUtilities.invokeLater(new Thread() {
                    public void run() {
                        _model.setProperty("status_message", "Save error occurred.");
                        JOptionPane.showMessageDialog(_viewPanel, "Error occurred while "
                                + "attempting to write image to file.\n\n" 
                                + "Error message:\n" + exMesg + "\n\n" + "See stack trace for "
                                + "more information.\n", "Save Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }

        /**
         * Encodes the image into the file through a stream wrapped around a RandomAccessFile
         * opened in "rw" mode, which creates the file when it is missing. Streams are closed and
         * success posted only when JAI.create returns an operation; a null result reports an error
         * on the event thread instead.
         */
        protected void saveFile() throws Exception {
            //create random access output file
            RandomAccessFile outFile = null;
            RandomAccessFileOutputStream outFileStream = null;
            outFile = new RandomAccessFile(writeFilename, "rw");
            outFileStream = new RandomAccessFileOutputStream(outFile);

            //set combine output stream with jai image
            ParameterBlockJAI pbMosaic = null;
            pbMosaic = new ParameterBlockJAI("encode");
            pbMosaic.setSource(image, 0);
            pbMosaic.setParameter("stream", outFileStream);
            pbMosaic.setParameter("format", format);
            RenderedOp result = JAI.create("encode", pbMosaic);
            if (result != null) {
                //delete image source
                image.removeSink(result);
                outFileStream.close();
                outFileStream = null;
                outFile.close();
                outFile = null;
                pbMosaic = null;
                result = null;

                //cause memory to be garbage-collected
                System.gc();

                //completed
                SwingUtilities.invokeLater(new Thread() {
                    public void run() {
                        _model.setProperty("status_message", "Save completed.");
                    }
                });
            } else {
                //error
                SwingUtilities.invokeLater(new Thread() {
                    public void run() {
                        _model.setProperty("status_message", "Save error occurred.");
                        JOptionPane.showMessageDialog(_viewPanel, "Error - Could not write to '" 
                                + file.getName()+ "'", "Save Error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
        }

        /**
         * Takes the text after the last dot, upper-cased, and maps common extensions to encoder
         * names. Examples: a.tif gives TIFF, scan.IMG gives pds, x.vic gives vicar, a.png gives
         * PNG, while a name with no dot or a trailing dot falls back to TIFF.
         */
        protected String getImageFormat(String filename) {
            String format = "TIFF";
            int formatIndex = -1;

            formatIndex = filename.lastIndexOf(".");
            if (formatIndex != -1 && formatIndex != filename.length()-1) {
                format = filename.substring(formatIndex+1).toUpperCase();
            }

            //convert from Windows OS representation to JAI format
            if (format.equals("JPG")) {
                format = "JPEG";
            } else if (format.equals("TIF")) {
                format = "TIFF";
            } else if (format.equals("IMG")) {
                format = "pds";
            } else if (format.equals("VIC")) {
                format = "vicar";
            }

            return format;
        }
    }

    class ZoomFitItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Events that are neither SELECTED nor DESELECTED are ignored.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("zoom_fit_thumbnails", Boolean.TRUE);
            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("zoom_fit_thumbnails", Boolean.FALSE);
            }
        }
    }

    class StretchWithExtremaItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Selecting writes code 1 and deselecting writes 0; propertyChange then clears the
            // percent box so only one stretch stays checked.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("stretch_type", 1);
                _model.setProperty("status_message", "Auto Data Range enabled.");

            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("stretch_type", 0);
                _model.setProperty("status_message", "Auto Data Range disabled.");
            }
        }
    }

    class StretchWithPercentItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Same as the extrema listener but with code 2, so selecting percent stretch clears
            // the extrema box through propertyChange.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                _model.setProperty("stretch_type", 2);
                _model.setProperty("status_message", "Percent Stretch enabled.");

            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("stretch_type", 0);
                _model.setProperty("status_message", "Percent Stretch disabled.");
            }
        }
    }

    class ResetStretchActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            //this is to trigger change in PropertyManager
            _model.setProperty("stretch_type", 3);
            _model.setProperty("stretch_type", 0);
        }
    }

    class PercentStretchOptionsActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Built and positioned relative to the view panel only on the first click; later
            // clicks just show the same dialog again.
            if (_percentDialog == null) {
                _percentDialog = new PercentStretchDialog(_model);	
                _percentDialog.setLocationRelativeTo(_viewPanel);
            }
            _percentDialog.setVisible(true);
        }
    }

    class RotateImageActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Writing null first means the later true differs from the stored value even if a
            // previous request already left it true.
            _model.setProperty("view_rotation_window", null);
            _model.setProperty("view_rotation_window", true);

        }
    }

    class NextMouseCursorActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            int cursor_id = _model.getIntProperty("overlay_mouse_cursor_id");
            // Incremented by one with no bound here; the value passes unchecked to whatever reads
            // overlay_mouse_cursor_id.
            cursor_id++;
            _model.setProperty("overlay_mouse_cursor_id", cursor_id);
        }
    }

    class ViewOverlaysItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Selecting writes true, deselecting false, each with a status message.
                _model.setProperty("view_overlays", true);
                _model.setProperty("status_message", "Overlays enabled.");

            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("view_overlays", false);
                _model.setProperty("status_message", "Overlays disabled.");
            }
        }
    }

    /**
     * One class for both preference items: actionPerformed handles Reset All, itemStateChanged
     * handles the Enable Preferences check box.
     */
    class ResetPreferencesItemListener implements ActionListener, ItemListener {
        public void actionPerformed(ActionEvent e) {
            //retrieve current preference option
            int flag = _model.getIntProperty("preferences_persist_enable");
            //preference clear
            _model.setProperty("preferences_persist_enable", 2);
            //preference restored
            _model.setProperty("preferences_persist_enable", flag);
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // Writes 1 or 0, the two values buildOptionsMenu reads back to set the box's
                // initial state.
                _model.setProperty("preferences_persist_enable", 1);
                _model.setProperty("status_message", "Preferences enabled.");

            } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                _model.setProperty("preferences_persist_enable", 0);
                _model.setProperty("status_message", "Preferences disabled.");
            }
        }
    }

    class AboutActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Uses the about text and icon passed to the constructor; the icon may be null.
            JOptionPane.showMessageDialog(_viewPanel, _aboutString, "About...", 
                    JOptionPane.INFORMATION_MESSAGE, _icon);
        }
    }

    class ExitActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only an explicit Yes exits; No or closing the dialog returns a different code and
            // the application keeps running.
            int result = JOptionPane.showConfirmDialog(_viewPanel, "Exit application?", 
                    "Quiting...", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (result == JOptionPane.YES_OPTION) {
                System.exit(0);
            }
        }
    }

    class ViewControlWindowActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Requests the window through the model with the same extra argument 2 that the DN and
            // rotation items pass.
            _model.setProperty("view_control_window", true, 2);
        }
    }

    class ViewDNWindowActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            _model.setProperty("view_dn_window", true, 2);
        }
    }

    class ViewRotateWindowActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            _model.setProperty("view_rotation_window", true, 2);
        }
    }

    class ViewLogWindowActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The log dialog belongs to the LogManager singleton, so every click reaches the same
            // instance.
            LogManager.getInstance().showDialog();
        }
    }
}
