/*
 * Builds a Swing panel that shows a primary image and an optional background source image, with a
 * menu bar, a "Label View" window, a status line and read-only path and type fields. One property
 * model is created per panel and also registered as the application-wide property manager. The
 * views, the menu and the content objects read settings such as zoom, rotation and stretch type
 * from it, and the panel listens to it to mirror status messages. Images arrive either from
 * constructor arguments, which openLater defers to the event thread and openInitialImage verifies
 * and loads, or from the Open and Reload menu items, whose listeners read images already held by
 * the file select dialog. Each path builds RdrImageContent objects, prepares them, wraps them in a
 * result tied to the file finder, and publishes it as the "rdr_views" property. init must run
 * first, because every load path uses the model, file finder and widgets it creates.
 */
package jpl.mipl.jade.viewer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.MarsImageDomView;
import jpl.mipl.mars.viewer.MarsImageRdrView;
import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.ImageSetPanel;
import jpl.mipl.mars.viewer.ui.ImageSetPanelStateIf;
import jpl.mipl.mars.viewer.ui.ProductSetPanel;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;

/**
 * A self-contained panel with image control, view, and info panels,
 * for display and scrutiny of image data.
 */
public class ImageViewPanel
	extends JPanel
	implements PropertyChangeListener
{
	/**
	 * Splits a product type string of the form namespace:type. getNamespace takes the text before
	 * the first separator, and getProductType takes the text after it.
	 */
	public static final String SEPARATOR = ":";
	private final String className_ = "ImageViewPanel";
	/**
	 * Shared property store that every view and content object created here receives; init creates
	 * it and registers it globally before any widget exists.
	 */
	protected PropertyManager _model;
	protected MarsImageDomView dom_view;
	/**
	 * Holds the current image and source paths; each RdrResultBase built by createResult is tied
	 * to it, and it is also stored under the "file_finder" property.
	 */
	protected SimpleImageFileFinder _fileFinder;
	/**
	 * Created lazily, either by openInitialImage (rooted at the image's parent directory) or by
	 * the Open listener; stays null until then. translateProductToImageId and getNamespace read
	 * its image configuration, so they need it to exist.
	 */
	protected ImageViewFileSelectDialog _fileOpenDialog = null;
	protected JPanel info_panel;
	protected JLabel info_label;
	/**
	 * Separate window that hosts dom_view; the menu receives it, so it must exist before
	 * createMenu runs.
	 */
	JFrame label_frame;
	protected JPanel north_panel;
	protected JPanel control_panel;
	protected MarsImageRdrView view_panel;
	protected JPanel menu_panel;
	protected MarsImageViewMenu menu_bar;
	/**
	 * The reload item is enabled only once the dialog holds an image; successful loads enable it,
	 * and "dialog_image_files" events toggle it.
	 */
	protected JMenuItem main_load_item, main_reload_item;
	/**
	 * Display-only fields that are set after each successful load; none of them is editable by the
	 * user.
	 */
	protected JTextField image_name_field, image_type_field,
		source_name_field;

	/*
	  Text Strings
	*/
	protected final String defaultEntry = "None selected";
	protected final String defaultTypeEntry = "N/A";


	/**
	 * Builds an empty panel; nothing is shown until the user opens an image from the menu.
	 */
	public ImageViewPanel() {
		init();
	}

	/**
	 * Clicking the item runs LoadImageActionListener synchronously on the calling thread, so this
	 * must be called on the event thread after createMenu has built the item.
	 */
	public void showFileSelector() {
		main_load_item.doClick();
	}


	/**
	 * With no source path, openInitialImage marks the primary content itself as the source.
	 */
	public ImageViewPanel( String initial_image_path,
	                       String initial_image_type ) {
		init();
		openLater( initial_image_path, initial_image_type, null, null );

	}

	/**
	 * The background type "Background" is passed through verifyImage and translateProductToImageId
	 * like any other type.
	 */
	public ImageViewPanel( String initial_image_path,
	                       String initial_image_type,
	                       String initial_source_path ) {
		init();
		openLater( initial_image_path, initial_image_type,
		           initial_source_path, "Background" );

	}

	/**
	 * Both types may be bare product types or namespace:type strings; openInitialImage resolves
	 * them through translateProductToImageId.
	 */
	public ImageViewPanel( String initial_image_path,
	                       String initial_image_type,
	                       String initial_source_path,
	                       String initial_source_type ) {
		init();
		openLater( initial_image_path, initial_image_type,
		           initial_source_path, initial_source_type );

	}


	/**
	 * The model is created first because setting "file_finder" and every view built by createGui
	 * need it. The listener is registered before any property is set, and propertyChange checks
	 * info_label for null because the label does not exist yet at that point.
	 */
	protected void init() {
		_model = new ImageViewModel();

		ApplicationPropertyManager.set( _model );
		//add a property change listener.
		_model.addPropertyChangeListener( this );

		// With this flag true, postPrepareContents calls checkPreferences on every loaded content.
		_model.setProperty( "use_preferences", true );

		_fileFinder = new SimpleImageFileFinder();
		_model.setProperty("file_finder",_fileFinder);
		createGui();

	}


	/**
	 * Child construction order matters: the label frame must exist before createNorthPanel,
	 * because createMenu hands label_frame to the menu. The menu also needs _model, which init has
	 * already set.
	 */
	protected void createGui() {
		// create ui components
		setLayout( new BorderLayout() );

		// dom_view and label_frame are created here, ahead of the menu that takes label_frame as
		// an argument.
		createLabelFrame();

		createViewPanel();


		createInfoPanel();

		createNorthPanel();

		//
		// assemble the panel
		//
		add( north_panel, BorderLayout.NORTH );
		// The info panel holds info_label, which propertyChange updates with each status message.
		add( info_panel, BorderLayout.SOUTH );
		add( view_panel, BorderLayout.CENTER );
	}


	/**
	 * Builds the label window around a MarsImageDomView that shares the panel's model. The window
	 * starts hidden, and the menu receives it in createMenu.
	 */
	protected void createLabelFrame() {

		dom_view = new MarsImageDomView(_model);

		// Overriding setVisible keeps dom_view's visibility in step with the frame, and refreshes
		// dom_view each time the frame is shown, so it reflects the latest model state.
		label_frame = new JFrame( "Label View" ) {
			public void setVisible( boolean state ) {
				super.setVisible( state );
				dom_view.setVisible( state );
				if ( state )  dom_view.update();
			}
		};
		GuiUtils.setWindowIcon( label_frame,
		                        "/jpl/mipl/jade/viewer/resources/jiv_logo_sm.png" );
		label_frame.setLocationRelativeTo( this );
		// Hiding instead of disposing keeps the frame and dom_view alive, so they can be shown
		// again later.
		label_frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		label_frame.getContentPane().add( dom_view );
		label_frame.pack();
	}


	public void createViewPanel() {
		// The view receives the shared model, through which it gets the "rdr_views" result
		// published by the load paths.
		view_panel = new MarsImageRdrView( _model, true );
	}

	/**
	 * Places the menu panel in the north slot of north_panel; createControlPanel still runs here,
	 * so the three text fields exist for the load paths to fill.
	 */
	protected void createNorthPanel() {
		north_panel = new JPanel();
		north_panel.setLayout( new BorderLayout()    );
		createControlPanel();
		createMenu();
		north_panel.add( menu_panel, BorderLayout.NORTH );
	}


	/**
	 * Builds two horizontal rows inside a titled vertical box: the primary row holds the image
	 * path and type fields, and the source row holds the background path.
	 */
	protected void createControlPanel()
	{
		control_panel = new JPanel();
		control_panel.setLayout( new BoxLayout( control_panel, BoxLayout.Y_AXIS ) );
		control_panel.setBorder( BorderFactory.createTitledBorder
		                             (BorderFactory.createEtchedBorder(),
		                              "Image Data") );

		image_name_field = new JTextField( defaultEntry, 45 );
		image_type_field = new JTextField( defaultTypeEntry, 3 );
		source_name_field = new JTextField( defaultEntry, 45 );
		image_name_field.setEditable(false);
		image_type_field.setEditable(false);
		source_name_field.setEditable(false);

		// Capping the maximum size at the preferred size stops BoxLayout from stretching the
		// narrow type field across the free width of the row.
		image_type_field.setMaximumSize(image_type_field.getPreferredSize());

		JPanel primary_pane = new JPanel();
		primary_pane.setLayout( new BoxLayout( primary_pane, BoxLayout.X_AXIS ) );

		JLabel primary_label = new JLabel( "Primary:" );
		Font font = primary_label.getFont();
		// A bold monospaced font one point larger than the default label font, shared by all three
		// labels.
		Font new_font = new Font( "Monospaced", Font.BOLD,
		                          font.getSize()+1 );
		primary_label.setFont( new_font );

		primary_pane.add( primary_label );
		primary_pane.add(Box.createHorizontalStrut(5));
		primary_pane.add( image_name_field) ;
		primary_pane.add(Box.createHorizontalStrut(15));
		// The glue takes the spare width, which pushes the type label and field to the right end
		// of the row.
		primary_pane.add(Box.createHorizontalGlue());

		JLabel type_label = new JLabel( "Type :" );
		type_label.setFont( new_font );
		primary_pane.add( type_label );
		primary_pane.add( image_type_field );
		primary_pane.add(Box.createHorizontalStrut(2));

		control_panel.add( primary_pane );

		JPanel source_pane = new JPanel();
		source_pane.setLayout( new BoxLayout( source_pane, BoxLayout.X_AXIS ) );
		JLabel source_label = new JLabel( "Source :" );
		source_label.setFont( new_font );
		source_pane.add( source_label );
		source_pane.add(Box.createHorizontalStrut(5));
		source_pane.add( source_name_field );
		source_pane.add(Box.createHorizontalGlue());

		control_panel.add( source_pane );
	}


	/**
	 * The info label starts as "Info Panel" and is then overwritten by every new status message
	 * through propertyChange.
	 */
	protected void createInfoPanel()
	{

		info_panel = new JPanel();
		info_panel.setLayout( new BorderLayout() );
		info_panel.setBorder( BorderFactory.createEtchedBorder() );

		info_label = new JLabel( "Info Panel" );
		info_panel.add( info_label, BorderLayout.CENTER );
	}



	/**
	 * Builds the menu bar with an optional logo icon and inserts the Reload and Open items into
	 * it.
	 */
	protected void createMenu() {

		menu_panel = new JPanel();
		menu_panel.setLayout( new BorderLayout() );

		ImageIcon icon =null;
		// If the logo resource cannot be loaded, any exception from the lookup or from building
		// the icon is swallowed, and the menu is built with a null icon.
		try {
			URL url = MarsImageViewMenu.class.getResource(
				"/jpl/mipl/jade/viewer/resources/jiv_logo.png");
			icon = new ImageIcon(url);
		}
		catch (Exception e) {
			// no logo available; menu is built without an icon
		}
		menu_bar = new  MarsImageViewMenu(_model,
		                                  this,
		                                  label_frame,
		                                  "JADE Image Viewer v. 1.5.8\n\n" +
		                                  "Author: Alex Sample,\n" +
		                                  "Sample Vision Group\n" +
		                                  "Email: alex.sample@mail.example\n",
		                                  icon);

		main_reload_item = new JMenuItem( "Reload Image" );
		main_reload_item.setToolTipText(
			"Reloads image by reading file." );
		main_reload_item.setMnemonic( 'R' );
		main_reload_item.setAccelerator(
			KeyStroke.getKeyStroke( (int) 'E', ActionEvent.ALT_MASK ) );
		main_reload_item.addActionListener(
			new ReloadImageActionListener() );
		// During construction _fileOpenDialog is still null, so the reload item always starts
		// disabled here. It is enabled later by a load or a "dialog_image_files" event.
		if ((_fileOpenDialog == null) ||
		    (_fileOpenDialog.getImage() == null))
			main_reload_item.setEnabled(false);
		// Reload is inserted first and Open afterwards, both at index 0. The last argument and the
		// boolean flags are passed through to the menu unchanged.
		menu_bar.insertMenuItem(0, main_reload_item,
		                        true, 1);

		// Add Open Item to menu
		main_load_item = new JMenuItem( "Open Image" );
		main_load_item.setToolTipText(
			"Loads image(s) with optional background for viewing." );
		main_load_item.setMnemonic( 'O' );
		main_load_item.setAccelerator(
			KeyStroke.getKeyStroke( (int) 'O', ActionEvent.ALT_MASK ) );
		main_load_item.addActionListener(
			new LoadImageActionListener() );
		// Open is given a false flag where Reload was given true.
		menu_bar.insertMenuItem(0, main_load_item,
		                        false, 1);

		menu_panel.add( menu_bar, BorderLayout.CENTER );
	}


	/**
	 * Defers the initial load with invokeLater, so it runs on the event thread after the
	 * constructor has returned and after any events queued before it.
	 */
	protected void openLater( final String image_path,
	                          final String image_type,
	                          final String source_path,
	                          final String source_type )
	{
		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				openInitialImage( image_path, image_type, source_path, source_type );
			}
		}
		);
	}


	//
	//  Public methods
	//
	//  Public convenience method for opening images
	//
	public  void  openInitialImage( String image_path,
	                                String image_type,   // for image
	                                String source_path,
	                                String source_type ) // for background
	{
		// The status is set before verification, so the user sees progress even when a later step
		// fails. Each failure shows a dialog and returns without publishing any result.
		_model.setProperty( "status_message", "Loading initial image(s)..." );
		view_panel.displayMessage( "Loading initial image(s)..." );
		Vector contents = new Vector();

		RdrImageContent content = null;
		RdrImageContent source_content = null;
		String error_message = null;

		// Verify Image
		String verified_path = null;
		try {
			// For local paths verifyImage returns the absolute path, which is then used for the
			// finder, the factory, the fields and the dialog; remote paths pass through unchanged.
			verified_path = verifyImage( image_path, image_type );
			image_path = verified_path;
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog
				( this,
				  "Cannot open initial image. \n" +
				  e.getMessage() +
				  "\nAborting image load...",
				  "Dialog Error",
				  JOptionPane.ERROR_MESSAGE );
			return;
		}


		// Verify source
		String verified_source = null;
		// A null or empty source path skips all source handling. A source given without a type
		// defaults to "EDR".
		if (( source_path != null) && ! source_path.equals("")) {
			if ((source_type == null) || source_type.equals("")) {
				source_type = "EDR";
			}

			try {
				verified_source = verifyImage( source_path, source_type );
				source_path = verified_source;
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog
					( this,
					  "Cannot open initial image. \n" +
					  e.getMessage() +
					  "\nAborting image load...",
					  "Dialog Error",
					  JOptionPane.ERROR_MESSAGE );
				return;
			}
			try {
				// Setting the source on the finder here means a rejected source aborts the load
				// before the dialog is built.
				_fileFinder.setSource(source_path);
			}
			catch (FileFinderException e) {
				JOptionPane.showMessageDialog
					( this,
					  "Cannot open initial image. \n" +
					  e.getMessage() +
					  "\nAborting image load...",
					  "Dialog Error",
					  JOptionPane.ERROR_MESSAGE );
				return;
			}
		}

		// Set up _ImageFileSelectDialog...
		if ( _fileOpenDialog == null ) {
			try {
				File fs_root = null;
				if ( FileResourceUtils.isLocal( image_path )) {
					fs_root = new File( image_path );
					fs_root = fs_root.getParentFile();
					if ( !( fs_root.isDirectory() && fs_root.canRead()))
						fs_root = null;
				}
				_fileOpenDialog = new ImageViewFileSelectDialog( fs_root );
				_fileOpenDialog.setLocationRelativeTo( ImageViewPanel.this );
			}
			catch (IOException e) {
				_model.setProperty( "status_message",
				                    "File open error occurred." );
				e.printStackTrace();
				JOptionPane.showMessageDialog
					( ImageViewPanel.this,
					  "Unable to construct a new file select dialog.  " +
					  "Error message: \n" + e.getMessage() + "\n\n" +
					  "See stack trace for more information.",
					  "Dialog Error",
					  JOptionPane.ERROR_MESSAGE );
				return;
			}
			_fileOpenDialog.addPropertyChangeListener( ImageViewPanel.this );
		}

		// Both translations need the dialog built just above. A null source_type yields a null id.
		String image_tid = translateProductToImageId(image_type);
		String source_tid = translateProductToImageId(source_type);

		String iname = _fileOpenDialog.getNameForId(image_tid);
		// If the dialog has no name for the id, including a null id, the raw type string given by
		// the caller is used as the image type name.
		if (iname == null)  iname = image_type;

		// set up image...
		try {
			// source_path may still be null here when no background was given; the finder then
			// receives null as its source.
			_fileFinder.setImage(image_path,iname);
			_fileFinder.setSource(source_path);
		}
		catch (FileFinderException e) {
			JOptionPane.showMessageDialog
				( this,
				  "Cannot open initial image. \n" +
				  e.getMessage() +
				  "\nAborting image load...",
				  "Dialog Error",
				  JOptionPane.ERROR_MESSAGE );
			return;
		}

		try {
			content =
				RdrImageContentFactory.createImage( image_path,
				                                    iname,     // itype
				                                    image_tid, // type_id
				                                    _model);
		}
		catch (Exception e) {
			content = null;
			e.printStackTrace();
			error_message = e.getMessage();
		}

		// A null content covers both a factory exception (whose message is kept) and a factory
		// that returned null (no message), so the dialog text adapts to either case.
		if (content == null) {
			_model.setProperty( "status_message",
			                    "Image error occurred." );
			JOptionPane.showMessageDialog
				( this,
				  "Unable to construct a content image.  " +
				  ((error_message == null)
				   ? "\n"
				   : "Error message: \n" + error_message + "\n" ) +
				  "See stack trace for more information.\n",
				  "Image Error",
				  JOptionPane.ERROR_MESSAGE );
			_model.setProperty
				( "status_message", "Load Aborted" );
			return;
		}

		// Preparing the content as primary lets an "Image" type receive stretch type 1, while
		// other types take the model's stretch_type.
		prepareContent(content,true);


		contents.add(content);
		image_name_field.setText( image_path );
		image_type_field.setText( iname );
		try {
			// Storing the path and type id in the dialog is what later lets Reload rebuild this
			// image. If the dialog rejects them, the reload item is disabled and the load stops
			// before anything is published.
			_fileOpenDialog.setImagePath( image_path );
			_fileOpenDialog.setImageTypeId( image_tid );
			main_reload_item.setEnabled( true );
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog
				( this,
				  "Exception occurred while setting dialog image path.\n" +
				  "Error message: \n" + e.getMessage() + "\n" +
				  "See stack trace for more information.\n",
				  "Dialog Error",
				  JOptionPane.ERROR_MESSAGE );
			main_reload_item.setEnabled( false );
			return;
		}


		// create source image, if a verified source path was given
		String source_error = null;

		// verified_source is non-null only when a non-empty source path was given and passed
		// verifyImage.
		if (verified_source != null ) {

			try {
				source_content = RdrImageContentFactory.createImage
					( source_path,
					  source_type,
					  source_tid,
					  _model );
			}
			catch (Exception e) {
				source_error = e.getMessage();
				e.printStackTrace();
				source_content = null;
			}
			if (source_content == null) {
				JOptionPane.showMessageDialog
					( this,
					  "Unable to construct a background content image.  " +
					  ((source_error == null)
					   ? "\n"
					   : "Error message: \n" + source_error + "\n" ) +
					  "See stack trace for more information.\n",
					  "Image Error",
					  JOptionPane.ERROR_MESSAGE );
				_model.setProperty
					( "status_message", "Load Aborted" );
				// A failed background does not stop the load: the primary content is marked as the
				// source and published alone.
				content.setSource(true);  // treat like an overlay
			}
			else {
				prepareContent(source_content,false);
				source_name_field.setText( source_path );
				try {
					_fileOpenDialog.setSourcePath( source_path );
					_fileOpenDialog.setSourceTypeId( source_tid );
					main_reload_item.setEnabled( true );
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog
						( this,
						  "Exception occurred while setting " +
						  "dialog source path.\n" +
						  "Error message: \n" + e.getMessage() + "\n" +
						  "See stack trace for more information.\n",
						  "Dialog Error",
						  JOptionPane.ERROR_MESSAGE );
					main_reload_item.setEnabled( false );
					return;
				}
				// The background is added after the primary, so createResult registers it second.
				contents.add(source_content);
			}
		}
		else {
			 // treat EDR as an overlay for this case.
			content.setSource(true);
		}

		// contents holds the primary image and, if its construction succeeded, the background.
		if (contents.size() > 0) {
			_model.setProperty( "status_message",
			                    "Loading image(s)..." );

			// The result is built, and overlay mode and preferences are applied, before
			// "rdr_views" is set, so listeners of that property receive contents that are already
			// configured.
			RdrResult r_result = createResult(contents);
			postPrepareContents(contents);
			_model.setProperty("rdr_views",r_result);
		}
		else {
			_model.setProperty( "status_message",
			                    "Load cancelled." );
		}

	}

	/**
	 * Reads the overlay and preference flags once from the model, then applies them to every
	 * content in the list, in list order.
	 */
	protected void postPrepareContents( List contents )
	{
		boolean view_overlays, use_preferences;

		view_overlays   = _model.getBooleanProperty("view_overlays");
		use_preferences = _model.getBooleanProperty("use_preferences");


		for (Iterator i = contents.iterator(); i.hasNext(); ) {
			RdrImageContent c = (RdrImageContent) i.next();

			c.enableOverlayMode(view_overlays);
			if (use_preferences) c.checkPreferences();
		}
	}

	/**
	 * A null content is ignored. Only a primary content whose type is "Image" gets stretch type 1;
	 * backgrounds and other primaries use the model's "stretch_type".
	 */
	protected void prepareContent( RdrImageContent content,
	                               boolean primary )
	{
		if (content == null)  return;
		if (primary &&
		    content.getType().equals("Image"))
			content.setStretchType( 1 );
		else
			content.setStretchType( _model.getIntProperty("stretch_type") );

		PropertyManager pm = _model;
		// Zoom and rotation come from the model, so a newly loaded image matches the current view
		// settings rather than starting at defaults.
		float zoom  = pm.getFloatProperty("zoom_factor");
		float angle = pm.getFloatProperty("rotation_angle");
		content.setScale( zoom );
		content.setRotationAngle( angle );
	}

	/**
	 * Rejects a null or empty path or type with a plain Exception, whose message the callers show
	 * in their dialogs. For a local path such as img/a.IMG it returns the absolute form resolved
	 * against the working directory, after checking that the file is readable and is not a
	 * directory. Non-local paths come back unchanged.
	 */
	protected String verifyImage( String path, String type )
		throws Exception
	{
		String new_path = path;

		if ((path == null) || path.equals("") )
			throw new Exception( "Image path is null or empty string." );
		if ((type == null) || type.equals("") )
			throw new Exception( "Image type is null or empty string." );

		if ( FileResourceUtils.isLocal( path )) {
			File file = new File( path ).getAbsoluteFile();
			if ( !file.canRead() ) {
				throw new Exception( "File '" + path +
				                     "' does not exist or " +
				                     "cannot be read." );
			}
			if ( file.isDirectory() )
				throw new Exception( "'" + path + "' is a " +
				                     "directory, not a file." );
			new_path = file.getAbsolutePath();
		}
		return new_path;
	}

	/**
	 * Each content is added under the "images" key with a true flag, in list order, so the primary
	 * always precedes any background.
	 */
	protected RdrResult createResult( List contents )
	{
		RdrResultBase r_result = new RdrResultBase(_fileFinder);
		for (Iterator i = contents.iterator(); i.hasNext(); ) {
			r_result.addRdr("images",i.next(),true);
		}
		return r_result;
	}


	/**
	 * Captures the planted cursor and pan offset only when the active panel is an ImageSetPanel;
	 * otherwise both stay null, and isSet on the result returns false.
	 */
	protected CachedIspState createCachedState()
	{
		Point pnt = null, pan_offset = null;
		ProductSetPanel p = view_panel.getActivePanel();
		if (p instanceof ImageSetPanel) {
			ImageSetPanelStateIf isps = ((ImageSetPanel)p).getStateInterface();
			pan_offset = isps.getPanOffset();
			pnt = isps.getPlantedCursor();
		}
		CachedIspState cs = new CachedIspState();
		cs.setPlantedCursor(pnt);
		cs.setPanOffset(pan_offset);
		return cs;
	}

	/**
	 * Nothing is restored when no state was captured. Otherwise the restore is deferred with
	 * invokeLater, so it runs after events already queued and acts on whichever panel is active at
	 * that time.
	 */
	protected void restoreCachedState( final CachedIspState cached_state )
	{
		if ((cached_state == null) || ! cached_state.isSet())  return;

		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				ProductSetPanel p = view_panel.getActivePanel();
				if (p instanceof ImageSetPanel) {
					ImageSetPanelStateIf isps = ((ImageSetPanel)p).getStateInterface();
					Point pnt = cached_state.getPlantedCursor();
					Point pan_offset = cached_state.getPanOffset();
					// A cursor whose x is Integer.MIN_VALUE is skipped, just like a null cursor,
					// so no cursor is planted and no mouse coordinates are published.
					if ((pnt != null) && (pnt.x != Integer.MIN_VALUE)) {
						isps.setPlantedCursor(pnt);
						// Publishing the restored point as "image_mouse_coordinates" lets
						// coordinate listeners match the replanted cursor.
						_model.setProperty("image_mouse_coordinates",pnt);
					}
					if (pan_offset != null)
						isps.setPanOffset(pan_offset);
				}
			}
		}
		);
	}

	//
	//  PropertyChange  method
	//
	//  Respond to property change event report.
	//
	public void propertyChange( PropertyChangeEvent e )
	{
		// Property names are compared without regard to case; any other property is ignored. A
		// status message equal to the current label text leaves the label untouched, and the null
		// check covers events fired while init runs.
		String p_name = e.getPropertyName();

		if ( p_name.equalsIgnoreCase( "status_message" )) {
			String strnew = (String)e.getNewValue();
			if (( info_label != null) &&
			    ! info_label.getText().equals( strnew ))
				info_label.setText(strnew);
		}
		else if ( p_name.equalsIgnoreCase( "dialog_image_files" )) {
			// The dialog reports its current image file list; an empty or null list disables
			// Reload, and any entry enables it.
			String [] s = (String [])e.getNewValue();
			if ( main_reload_item == null )  return;
			if ( (s == null) || ( s.length == 0 ) )
				main_reload_item.setEnabled( false );
			else
				main_reload_item.setEnabled( true );
		}
	}



	/**
	 * Runs when the Open item fires. It shows the file dialog and, on OK, builds content from the
	 * images the dialog has already read and publishes them. Cancel only updates the status; any
	 * other return status changes nothing.
	 */
	class LoadImageActionListener
		implements ActionListener
	{

		public void actionPerformed( ActionEvent e ) {

			// If no initial image was loaded, the dialog is created here with its default root,
			// and the panel is registered so it receives the dialog's "dialog_image_files" events.
			if (_fileOpenDialog == null) {

				try {
					_fileOpenDialog = new ImageViewFileSelectDialog();
					_fileOpenDialog.setLocationRelativeTo( ImageViewPanel.this );

				}
				catch (IOException ex) {
					_model.setProperty( "status_message",
					                    "File open error occurred." );
					JOptionPane.showMessageDialog
						( ImageViewPanel.this,
						  "Unable to construct a new file select dialog.  " +
						  "Error message: \n" +
						  ex.getMessage(),
						  "Dialog Error",
						  JOptionPane.ERROR_MESSAGE );
					return;
				}
				_fileOpenDialog.addPropertyChangeListener( ImageViewPanel.this );
			}

			_fileOpenDialog.setVisible( true );
			int choice = _fileOpenDialog.getReturnStatus();
			if ( choice == ImageViewFileSelectDialog.OK_OPTION )
			{
				Vector contents = new Vector();

				RdrImageContent content = null;
				// The dialog supplies image objects it has already read, together with their paths
				// and type ids; the display names are looked up from those ids.
				RenderedOp image = _fileOpenDialog.getImage();
				String path      = _fileOpenDialog.getImagePath();
				String image_tid = _fileOpenDialog.getImageTypeId();
				String itype     = _fileOpenDialog.getNameForId(image_tid);
				RenderedOp source = _fileOpenDialog.getSource();
				String spath      = _fileOpenDialog.getSourcePath();
				String source_tid = _fileOpenDialog.getSourceTypeId();
				String sname      = _fileOpenDialog.getNameForId(source_tid);

				try {
					// The finder is updated before any content is built; spath is null when no
					// background was chosen.
					_fileFinder.setImage(path,itype);
					_fileFinder.setSource(spath);
				}
				catch (FileFinderException ffe) {
					JOptionPane.showMessageDialog
						( ImageViewPanel.this,
						  "Cannot open initial image. \n" +
						  ffe.getMessage() +
						  "\nAborting image load...",
						  "Dialog Error",
						  JOptionPane.ERROR_MESSAGE );
					return;
				}


				try {
					content = RdrImageContentFactory.
						createImage( image,
						             path,
						             itype,
						             image_tid,
						             _model );
					// A null result is turned into an exception, so a single catch block reports
					// both failure kinds and aborts before the fields change.
					if (content == null)
						throw new Exception("Image content factory returned null");
					prepareContent(content,true);
				}
				catch (Exception ex) {
					_model.setProperty( "status_message",
					                    "Image error occurred." );
					ex.printStackTrace();
					JOptionPane.showMessageDialog
						( ImageViewPanel.this,
						  "Unable to construct a content image.  " +
						  "Error message: \n" +
						  ex.getMessage() + "\n" +
						  "See stack trace for more information.\n",
						  "Image Error",
						  JOptionPane.ERROR_MESSAGE );
					_model.setProperty
						( "status_message", "Load Aborted" );
					return;
				}
				// The fields are updated only after the primary content was built successfully.
				image_name_field.setText( path );
				image_type_field.setText( itype );

				contents.add(content);

				if( source != null ) {
					RdrImageContent source_content;
					try {
						source_content =
							RdrImageContentFactory.
							createImage( source,
							             spath,
							             sname,
							             source_tid,
							             _model );
						prepareContent(source_content,false);
					}
					catch (Exception ex) {
						_model.setProperty( "status_message",
						                    "Image error occurred." );
						ex.printStackTrace();
						JOptionPane.showMessageDialog
							( ImageViewPanel.this,
							  "Unable to construct a background " +
							  "content image.  " +
							  "Error message: \n" +
							  ex.getMessage() + "\n" +
							  "See stack trace for more information.\n",
							  "Image Error",
							  JOptionPane.ERROR_MESSAGE );
						_model.setProperty
							( "status_message", "Load Aborted" );
						return;
					}
					source_name_field.setText( spath );
					// A finder failure at this point is only printed and does not stop the
					// background from being added.
					try { _fileFinder.setSource(spath);
					} catch (FileFinderException ffe) { ffe.printStackTrace(); }
					contents.add(source_content);
				}
				else {
					// no background: the primary image serves as source
					content.setSource(true);
				}

				if (contents.size() > 0) {

					_model.setProperty( "status_message",
					                    "Loading image(s)..." );

					// Reload becomes available because the dialog now holds the image that was
					// just loaded.
					main_reload_item.setEnabled( true );
					ImagePreferences image_pref =
						(ImagePreferences) _model.getProperty(
						"image_preferences"
						);

					RdrResult r_result = createResult(contents);
					_model.setProperty("rdr_views",r_result);

					postPrepareContents(contents);
				}
				else {
					_model.setProperty( "status_message",
					                    "Load cancelled." );
				}

			}
			else if ( choice ==
			          ImageViewFileSelectDialog.CANCEL_OPTION ) {
				_model.setProperty( "status_message", "Load cancelled." );
			}
		}
	}


	/**
	 * Runs when the Reload item fires. It asks the dialog to reset its images, then rebuilds
	 * content from the paths and type ids the dialog still holds. The pan offset and planted
	 * cursor of the current view are kept across the reload.
	 */
	class ReloadImageActionListener
		implements ActionListener
	{
		public void actionPerformed( ActionEvent e ) {

			if (_fileOpenDialog == null) {
				JOptionPane
					.showMessageDialog(
						ImageViewPanel.this,
						"Reload cannot be performed.  " +
						"No file dialog exists\nPress OK to continue.",
						"Reload Error",
						JOptionPane.ERROR_MESSAGE );
			}
			// After the reset, the getters below return the dialog's refreshed image objects for
			// the same paths.
			_fileOpenDialog.resetImages();

			Vector contents = new Vector();

			RdrImageContent content = null;
			RenderedOp image = _fileOpenDialog.getImage();
			String path      = _fileOpenDialog.getImagePath();
			String image_tid = _fileOpenDialog.getImageTypeId();
			String itype     = _fileOpenDialog.getNameForId(image_tid);
			RenderedOp source = _fileOpenDialog.getSource();
			String spath      = _fileOpenDialog.getSourcePath();
			String source_tid = _fileOpenDialog.getSourceTypeId();
			String sname      = _fileOpenDialog.getNameForId(source_tid);

			try {
				content = RdrImageContentFactory.
					createImage( image,
					             path,
					             itype,
					             image_tid,
					             _model );

				prepareContent(content,true);
			}
			catch (Exception ex) {
				_model.setProperty( "status_message",
				                    "Image error occurred." );
				ex.printStackTrace();
				JOptionPane.showMessageDialog
					(
						ImageViewPanel.this,
						"Unable to construct a content image.  " +
						"Error message: \n" +
						ex.getMessage() + "\n" +
						"See stack trace for more information.\n",
						"Image Error",
						JOptionPane.ERROR_MESSAGE );
				_model.setProperty
					( "status_message", "Reload Aborted" );
				return;
			}

			contents.add(content);

			if( source != null ) {
				RdrImageContent source_content;
				try {
					source_content =
						RdrImageContentFactory.
						createImage( source,
						             spath,
						             sname,
						             source_tid,
						             _model );
					prepareContent(source_content,false);
				}
				catch (Exception ex) {
					_model.setProperty( "status_message",
					                    "Image error occurred." );
					ex.printStackTrace();
					JOptionPane.showMessageDialog
						( ImageViewPanel.this,
						  "Unable to construct a background " +
						  "content image.  " +
						  "Error message: \n" +
						  ex.getMessage() + "\n" +
						  "See stack trace for more information.\n",
						  "Image Error",
						  JOptionPane.ERROR_MESSAGE );
					_model.setProperty
						( "status_message", "Reload Aborted" );
					return;
				}
				// The background follows the primary, matching the order used by the Open path.
				contents.add(source_content);
			}
			else {
				// no background: the primary image serves as source
				content.setSource(true);
			}


			if (contents.size() > 0) {

				// The state is captured before the new "rdr_views" is published, while the old
				// view is still active, so its cursor and pan can be reapplied to the reloaded
				// images.
				final CachedIspState cached_state =
					createCachedState();

				_model.setProperty( "status_message",
				                    "Reloading image(s)..." );

				RdrResult r_result = createResult(contents);
				_model.setProperty("rdr_views",r_result);
				postPrepareContents(contents);

				// The restore runs deferred, after the new result has been published and the
				// contents configured.
				restoreCachedState(cached_state);
			}
			else {
				_model.setProperty( "status_message",
				                    "Reload cancelled." );
			}
		}
	}

	//***********************************************************\
	// Begin code for  product name translation to namespace:id  *
	//***********************************************************/

	protected String translateProductToImageId(String type)
	{
		// A null type returns null. A type that the configuration already knows by name is taken
		// as an id as is; otherwise it is split into namespace and product type, and the id is
		// looked up from them. A failed lookup is printed and yields null. The dialog must already
		// exist, because the configuration comes from it.
		if (type == null)  return null;

		String image_tid = null;
		ImageConfiguration itypes =
			_fileOpenDialog.getImageConfiguration();

		if (itypes.getImageLookup().getImageName(type) != null)
			image_tid = type;
		else {
			String namespace, product_type;
			namespace    = getNamespace(type);
			product_type = getProductType(type);
			try { image_tid =
				itypes.getImageTypeId( namespace, product_type );
			} catch (ImageTypeLookupException e) {
				e.printStackTrace();
				image_tid = null;
			}
		}

		return image_tid;
	}

	/**
	 * For "ns:EDR" the namespace is "ns". A type without a separator takes the finder's current
	 * product namespace. An empty prefix, or a finder with no namespace, leaves null, which
	 * triggers the lookup fallback below. Unlike getProductType, a null type is not handled here.
	 */
	protected String getNamespace( String type )
	{
		ImageConfiguration itypes =
			_fileOpenDialog.getImageConfiguration();

		String namespace = null;
		if (type.contains(SEPARATOR)) {
			String prefix = type.substring(0, type.indexOf(SEPARATOR));
			if ((prefix != null) && ! prefix.equals(""))
				namespace = prefix;
		} else {
			namespace = _fileFinder.getProductNamespace();
		}

		if (namespace == null) {
			String namespaces[] = null;
			// The return value of this lookup is discarded; only an exception with errno 2
			// matters, because it carries the candidate namespaces for the type.
			try { itypes.getImageTypeId(null, type);	} // test lookup
			catch (ImageTypeLookupException e) {
				if (e.getErrno() == 2)
					namespaces = e.getNamespaces();
			}
			// If more than one namespace has this type, force user
			// to select namespace
			//
			if ((namespaces != null) && (namespaces.length > 0)) {
				// A single candidate is used directly. With several candidates, the user picks one
				// in a dialog with the first candidate preselected, and cancelling that dialog
				// leaves the namespace null.
				if (namespaces.length == 1)
					namespace = namespaces[0];
				else {
					String answer= (String)JOptionPane.showInputDialog
						( this,
						  "Ambiguous product type '" + type + "'.\n" +
						  "Please select the intended mission id: ",
						  "Type Mission Select",
						  JOptionPane.PLAIN_MESSAGE,
						  null,
						  namespaces,
						  namespaces[0]);
					if ( answer != null) namespace = answer;
				}
			}
		}

		return namespace;
	}

	/**
	 * Splits at the first separator, so "ns:EDR" gives "EDR" and "a:b:c" gives "b:c". A trailing
	 * separator, as in "ns:", gives null, and a type without a separator is returned whole.
	 */
	protected String getProductType( String type )
	{
		if (type == null) return null;

		String product_type = null;

		if (type.contains(SEPARATOR)) {
			String suffix = type.substring(type.indexOf(SEPARATOR) + 1);
			if ((suffix != null) && ! suffix.equals(""))
				product_type = suffix;
		} else {
			product_type = type;
		}

		return product_type;
		}

	//***********************************************************\
	//   End  code for  product name translation to namespace:id  *
	//***********************************************************/

	class CachedIspState
	{
		/**
		 * Either point may be null; isSet is true when at least one of them was captured.
		 */
		Point plantedCursor, pannedOffset;

		public CachedIspState()  { }
		public void setPlantedCursor( Point p )  { plantedCursor = p; }
		public void setPanOffset( Point p )  { pannedOffset = p; }
		public Point getPlantedCursor()  { return plantedCursor; }
		public Point getPanOffset()  { return pannedOffset; }
		public boolean isSet()
		{ return plantedCursor != null || pannedOffset != null;	}
	}


}
