package jpl.mipl.jade.viewer;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.jade.JadeFileChooser;
import jpl.mipl.mars.viewer.image.RenderedOpLoader;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationLoader;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.desc.DescriptionBasicDialog;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptions;
import jpl.mipl.mars.viewer.image.desc.ImageDescriptionsSingleton;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * This class is a modal dialog box that is used for entry of primary image(s)
 * to be displayed, the primary image type and an optional background image.
 * 
 * <p>
 * The Select button validates the entries, prepares the image files and sets
 * exit_status to OK_OPTION. The Cancel button hides the dialog, restores the
 * previous entries and sets exit_status to CANCEL_OPTION.
 * 
 * <p>
 * The images created can later be accessed through the accessor methods. The
 * names and types of images are read from the image configuration.
 * 
 * <p>
 * Multiple images that should be merged can be entered in the primary image
 * field as "Merged Images (img1, img2, ...)". This format is produced by
 * formatFilePaths() when several files are picked with the multi-file chooser
 * of the primary image field. If only a single file is selected the format is
 * not used.
 **/
public class ImageViewFileSelectDialog extends JDialog {
	private static final long serialVersionUID = 1222214857072474415L;
	private final String className_ = "ImageViewFileSelectDialog";

	// JDialog return state values -- class data
	public static int OK_OPTION = 1;
	public static int CANCEL_OPTION = 2;
	/**
	 * This is 0 until the dialog is first closed, which is neither OK_OPTION nor CANCEL_OPTION.
	 */
	protected int exit_status = 0;

	// Default type combo box index
	protected int defaultTypeIndex = 0; // "Image"

	// gui
	protected JPanel main_panel = null;
	protected JTextField img_name_field = null, src_name_field = null;
	protected JComboBox type_box;
	protected JButton img_open_chooser_btn, src_open_chooser_btn,
			ok_button, cancel_button, type_desc_button;

	// variables set on return
	protected RenderedOp _image, _source;
	protected String _imageTypeId, _sourceTypeId, _imagePath, _sourcePath;
	protected boolean _imageSingleImg, _sourceSingleImg;
	protected String[] _imageFilepaths, _sourceFilepaths;

	/**
	 * These are updated by both choosers and both prepare methods, and read as the start directory
	 * of the next chooser.
	 */
	protected File _imgDir, _srcDir; // internal use

	// for notifying listeners of file changes
	protected PropertyChangeSupport changes = new PropertyChangeSupport(this);

	// -- image names and types (pairs associated through paired indices)
	protected String[] _imageNames;
	/**
	 * This is parallel to _imageNames: the entry at each index is the type id for the name at the
	 * same index.
	 */
	protected String[] _imageNameTypes;
	protected ImageConfiguration _imageConfig;
	protected Map _imageNameToIdMap;

	protected ImageDescriptions _imageDescriptions;
	protected DescriptionBasicDialog _descDialog;

	// ///// Constructors

	/**
	 * Simple value constructor.
	 * 
	 * @throws java.io.IOException
	 */
	public ImageViewFileSelectDialog() throws IOException {
		this(getDefaultDirectory());
	}// constructor()

	/**
	 * Constructor using initial directory specifying directory for initialized
	 * selection process. The image file chooser and source file chooser are
	 * both defaulted to this directory.
	 * 
	 * @param dir
	 *            java.io.File -- the starting directory
	 * @throws java.io.IOException
	 * @see #ImageViewFileSelectDialog(File, File)
	 */
	public ImageViewFileSelectDialog(File dir) throws IOException {
		this(dir, dir);
	}// constructor()

	/**
	 * Constructor using initial directories for default search locations. It is
	 * possible to set the search directories for both the primary image file
	 * chooser and the background file chooser.
	 * 
	 * @param imgDir
	 *            java.io.File -- the starting primary image directory
	 * @param srcDir
	 *            java.io.File -- the starting source image directory
	 * @throws java.io.IOException
	 */
	public ImageViewFileSelectDialog(File imgDir, File srcDir)
			throws IOException {
		super();
		// Because the dialog is modal, show/setVisible(true) blocks the caller until Select or
		// Cancel hides it.
		setModal(true); // dialog will block until closed by user

		// test params
		String methodName_ = "ImageViewFileSelectDialog::constructor: ";
		if (imgDir == null || imgDir.equals("")) {
			imgDir = getDefaultDirectory();
		}
		if (srcDir == null || srcDir.equals("")) {
			srcDir = imgDir;
		}
		// Both start directories must exist and be readable. Otherwise an unchecked
		// IllegalArgumentException is thrown before any GUI is built.
		if (!imgDir.canRead() || !imgDir.isDirectory()) {
			throw new IllegalArgumentException(methodName_ + "File `"
					+ imgDir.getAbsolutePath() + "` is not directory");
		}
		if (!srcDir.canRead() || !srcDir.isDirectory()) {
			throw new IllegalArgumentException(methodName_ + "File `"
					+ srcDir.getAbsolutePath() + "` is not directory");
		}

		// init data members
		_imgDir = imgDir;
		_srcDir = srcDir;
		_imageTypeId = "Image";

		// init lookup structures
		_imageNameToIdMap = new Hashtable();

		// load the image type configuration
		loadImageInfo();

		// init GUI
		buildGui();

	}// constructor()

	/**
	 * The default start directory is the working directory of the JVM.
	 */
	protected static File getDefaultDirectory() {
		return new File(System.getProperty("user.dir"));
	}

	protected void loadImageInfo() {
		String[] names = new String[0], ids = new String[0];
		
		// check system property for alternate config file first...
		File configFile = null;
		final String PROPERTY = "jade.image.config";
		String path = System.getProperty(PROPERTY);
		if (path == null) {
			path = System.getProperty(PROPERTY);
		}
		if (path != null) {
			configFile = new File(path);
			// An unreadable configured path falls back to the loader default by passing it null.
			if (!configFile.canRead()) {
				System.err
						.println("Warning - could not locate config file "
								+ "\""
								+ configFile.getAbsolutePath()
								+ "\". Using default.");
				configFile = null;
			}
		}
		// load the config and set locally
		_imageConfig = new ImageConfigurationLoader(configFile).getImageConfiguration();
		// With no configuration, the name and id arrays stay empty and the combo box offers only
		// "Image".
		if (_imageConfig != null) {
			ImageTypeLookup imageLookup = _imageConfig.getImageLookup();

			// build the local data structures
			ids = imageLookup.getImageIds();
			names = new String[ids.length];
			for (int i = 0; i < ids.length; ++i) {
				String id = (String) ids[i];
				String idName = imageLookup.getImageName(id);
				names[i] = idName;
				// Names map to ids; a repeated name keeps the last id. Hashtable.put throws
				// NullPointerException if a name is null.
				_imageNameToIdMap.put(idName, id);
			}
		} else {
			System.err.println("Warning - property " + PROPERTY
					+ " has no value.  Attempt to load default configuration" 
					+ " file failed. No configuration will be loaded.");
		}
		// create local copy with addition of "Image" type to names
		int size = names.length + 1;
		_imageNames = new String[size];
		_imageNameTypes = new String[_imageNames.length];
		// need to add local "Image" type...
		_imageNames[0] = "Image";
		_imageNameTypes[0] = "Image";
		for (int i = 0; i < names.length; ++i) {
			_imageNames[i + 1] = names[i];
			_imageNameTypes[i + 1] = ids[i];
		}

		_imageDescriptions = ImageDescriptionsSingleton.getInstance();
	}// loadImageInfo()

	/**
	 * This method builds all of the GUI components and registers action
	 * listeners for buttons and the dialog box.
	 */
	protected void buildGui() {

		setTitle("File / Type Selection...");
		GuiUtils.setWindowIcon(this);

		// -- primary details panel
		main_panel = new JPanel();
		main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));

		JPanel details_panel = new JPanel();
		details_panel.setLayout(new BoxLayout(details_panel, BoxLayout.Y_AXIS));

		// -- images details panel
		JPanel img_name_panel = new JPanel();
		img_name_panel.setLayout(new BoxLayout(img_name_panel,
				BoxLayout.Y_AXIS));
		img_name_panel.setToolTipText("Entry for primary image(s)");

		JPanel imgname_sub = new JPanel();
		img_name_field = new JTextField(45);
		img_name_field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			}
		});
		img_open_chooser_btn = new JButton("...");
		img_open_chooser_btn.setToolTipText("Click to select image(s).");

		img_open_chooser_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// if fp exists, try parse...
				String fp = img_name_field.getText();
				// Local text in the field steers where the chooser opens: a directory is used as
				// is, and a file uses its readable parent. Both directories are updated.
				if (fp != null && !fp.equalsIgnoreCase("")
						&& FileResourceUtils.isLocal(fp)) {
					File fpFile = new File(fp);
					if (fpFile.isDirectory()) {
						_srcDir = fpFile;
						_imgDir = fpFile;
					} else if (fpFile.getParent() != null
							&& fpFile.getParentFile().canRead()) {
						_srcDir = fpFile.getParentFile();
						_imgDir = fpFile.getParentFile();
					}
				}
				String[] fps = retrieveImages(_imgDir, true); // multi-mode
				// A null or empty result, as on cancel, leaves the current selection untouched.
				if (fps != null && fps.length != 0) {
					prepareImageFiles(fps);
				}
			}
		});
		imgname_sub.add(img_name_field);
		imgname_sub.add(img_open_chooser_btn);
		img_name_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Primary Image"));
		img_name_panel.add(imgname_sub);

		// -- image types panel
		JPanel type_panel = new JPanel();
		type_panel.setToolTipText("Select the primary image type class");
		type_panel.setLayout(new BoxLayout(type_panel, BoxLayout.Y_AXIS));

		_descDialog = new DescriptionBasicDialog(this);
		type_desc_button = new JButton("?");
		type_desc_button.setEnabled(false); // off by default till type
		// selected
		type_desc_button.setToolTipText("Display description of image type");
		type_desc_button.addActionListener(new ShowDescriptionReactor());

		type_box = new JComboBox(_imageNames);
		type_box.setSelectedIndex(0);
		type_box.setEditable(false);
		// This shows one row more than the current maximum, which is the Swing default of 8 on a
		// new box.
		type_box.setMaximumRowCount(type_box.getMaximumRowCount() + 1);

		type_box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// enabled if the selected type has a description
				int typeIndex = type_box.getSelectedIndex();
				// The selected index maps into the parallel type array. The "?" button is enabled
				// only when that type has a description.
				String imageType = _imageNameTypes[typeIndex];
				Object result = _imageDescriptions
						.getImageDescription(imageType);
				boolean f = (result != null);
				type_desc_button.setEnabled(f);
			}
		});

		JPanel type_box_panel = new JPanel();
		type_box_panel.setLayout(new BoxLayout(type_box_panel, BoxLayout.X_AXIS));
		type_box_panel.add(Box.createHorizontalStrut(15));
		type_box_panel.add(type_box);
		// The description button is only placed in the panel when descriptions were loaded.
		if (_imageDescriptions != null) {
			type_box_panel.add(Box.createHorizontalStrut(5));
			type_box_panel.add(type_desc_button);
		}
		type_box_panel.add(Box.createHorizontalStrut(15));
		type_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Primary Image Type"));
		type_panel.add(Box.createVerticalStrut(5));
		type_panel.add(type_box_panel);
		type_panel.add(Box.createVerticalStrut(5));

		// -- source details panel

		JPanel source_panel = new JPanel();
		source_panel.setLayout(new BoxLayout(source_panel, BoxLayout.Y_AXIS));
		source_panel.setToolTipText("Entry for single source image");

		JPanel src_sub = new JPanel();
		src_name_field = new JTextField(45);
		src_name_field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
			}
		});
		src_open_chooser_btn = new JButton("...");
		src_open_chooser_btn
				.setToolTipText("Click to select an single source image.");
		src_open_chooser_btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// if fp exists, try parse...
				String fp = src_name_field.getText();
				if (fp != null && !fp.equalsIgnoreCase("")
						&& FileResourceUtils.isLocal(fp)) {
					File fpFile = new File(fp);
					if (fpFile.isDirectory()) {
						_imgDir = fpFile;
						_srcDir = fpFile;
					} else if (fpFile.getParent() != null
							&& fpFile.getParentFile().canRead()) {
						_srcDir = fpFile.getParentFile();
						_imgDir = _srcDir;
					}
				}
				String fp2 = retrieveImage(_srcDir);
				// A null path means the chooser was cancelled or the field named an unusable
				// directory, so the selection is left as is.
				if (fp2 == null) {
					return;
				}
				prepareSourceFiles(new String[] { fp2 });

			}
		});
		src_sub.add(src_name_field);
		src_sub.add(src_open_chooser_btn);
		source_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "Background Image"));
		source_panel.add(src_sub);

		// -- button panel
		JPanel button_panel = new JPanel();
		button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.X_AXIS));
		ok_button = new JButton("Select");
		ok_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Only the cached ops are dropped. The file arrays are replaced below, so
				// getImage() rebuilds from the new selection.
				resetImages(); // reset any previous image selections
				int err_count = 0;
				// examine image field -- parse -> abs. path[s] -> create op...
				String fp = img_name_field.getText();
				if (fp == null || fp.equals("")) {
					JOptionPane
							.showMessageDialog(ImageViewFileSelectDialog.this,
									"Please select an image to display or Cancel dialog.");
					return;
				}

				// test for multi-images first [format: `Merged Images (...)`]
				if (fp.startsWith("Merged Images")) {
					try {
						// Parse errors and the IllegalArgumentException from prepareImageFiles are
						// both caught here. The dialog then stays open with exit_status unchanged.
						String[] fps = parseMultiFiles(fp);
						prepareImageFiles(fps);
					} catch (Exception e) {
						JOptionPane
								.showMessageDialog(
										ImageViewFileSelectDialog.this,
										"Error occured while preparing merged image set."
												+ "\nError message: "
												+ e
												+ "\n"
												+ "See stack trace for more info",
										"File Error",
										JOptionPane.ERROR_MESSAGE);
						return;
					}
				}

				// not a multi-image set, more tests...
				else {
					// guess if its a local or remote path
					if (FileResourceUtils.isLocal(fp)) {
						File testfile = new File(fp);
						if (!testfile.canRead()) {
							JOptionPane
									.showMessageDialog(
											ImageViewFileSelectDialog.this,
											"File '"
													+ fp
													+ "'\n cannot be "
													+ "found or is unreadable.  Check selection.",
											"File Error",
											JOptionPane.ERROR_MESSAGE);
							return;
						}
						if (testfile.isDirectory()) {
							JOptionPane
									.showMessageDialog(
											ImageViewFileSelectDialog.this,
											"File '"
													+ fp
													+ "' is a directory."
													+ "\nPlease specify a file or file "
													+ "set only.",
											"File Error",
											JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Only local paths are checked for readability and made absolute. Other
						// paths, such as URLs, go through unchanged and are checked by
						// prepareImageFiles.
						prepareImageFiles(new String[] { testfile
								.getAbsolutePath() });
					} else {
						prepareImageFiles(new String[] { fp });
					}
				}

				// Now for optional source image...(need at least a null array
				// to represent no source
				String fp2 = src_name_field.getText();
				if (fp2 == null || fp2.equals("")) {
					// don't require the source file - no error
					prepareSourceFiles(null);
				} else {
					if (FileResourceUtils.isLocal(fp2)) {
						File testfile = new File(fp2);
						if (!testfile.canRead()) {
							JOptionPane
									.showMessageDialog(
											ImageViewFileSelectDialog.this,
											"Source file '" + fp2
													+ "' cannot be found."
													+ "  Check selection.");
							return;
						}
						if (testfile.isDirectory()) {
							JOptionPane
									.showMessageDialog(
											ImageViewFileSelectDialog.this,
											"Background image file '" + fp2
													+ "' is a directory."
													+ "\nPlease specify a file "
													+ "only.",
											"File Error",
											JOptionPane.ERROR_MESSAGE);
							return;
						}
						prepareSourceFiles(new String[] { testfile
								.getAbsolutePath() });
					} else {
						prepareSourceFiles(new String[] { fp2 });
					}
				}

				// parse the primary image type from combo box
				// -- assign local types from displayed items
				int i = type_box.getSelectedIndex();
				// An index of -1 means nothing is selected. It falls back to entry 0, the built-in
				// "Image" type.
				if (i == -1) { // no selection -- assume default
					i = 0; // `Image` type...
				}
				// The combo box was built from _imageNames, so its index addresses the parallel
				// _imageNameTypes array directly.
				_imageTypeId = _imageNameTypes[i];
				// -- assign the background image (main src image is always a
				// background)
				_sourceTypeId = "Background";

				// finished -- clean-up
				exit_status = OK_OPTION;
				// exit_status must be set before hiding. The modal show returns on hide, and
				// callers read getReturnStatus() right after.
				setVisible(false);
			}
		});
		cancel_button = new JButton("Cancel");
		cancel_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The status is set before hiding for the same reason as on Select.
				exit_status = CANCEL_OPTION;
				hide();
				// return to the previous dialog selections - note no
				// resetImages() call
				type_box.setSelectedItem(_imageTypeId);
				img_name_field.setText(_imagePath);
				src_name_field.setText(_sourcePath);
			}
		});
		button_panel.add(Box.createHorizontalGlue());
		button_panel.add(ok_button);
		button_panel.add(Box.createHorizontalStrut(20));
		button_panel.add(cancel_button);
		button_panel.add(Box.createHorizontalGlue());

		// build the final image in order
		details_panel.add(Box.createVerticalStrut(5));
		details_panel.add(img_name_panel);
		details_panel.add(Box.createVerticalStrut(10));
		details_panel.add(type_panel);
		details_panel.add(Box.createVerticalStrut(10));
		details_panel.add(source_panel);
		main_panel.add(details_panel);
		main_panel.add(button_panel);

		getContentPane().add(main_panel);
		this.pack();
		
	}// buildGui()

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		changes.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		changes.removePropertyChangeListener(pcl);
	}

	protected void setImageFiles(String[] files) {
		// fires a change only when the file array is replaced
		if (files != _imageFilepaths) {
			String[] old = _imageFilepaths;
			_imageFilepaths = files;
			changes.firePropertyChange("dialog_image_files", old,
					_imageFilepaths);
		}
	}

	protected void setSourceFiles(String[] files) {
		// fires a change only when the file array is replaced
		if (files != _sourceFilepaths) {
			String[] old = _sourceFilepaths;
			_sourceFilepaths = files;
			changes.firePropertyChange("dialog_source_files",
					old, _sourceFilepaths);
		}

	}

	// ///// Public Methods

	public int getReturnStatus() {
		return exit_status;
	}

	/**
	 * A convenience that permits a client to reset files and/or images. This can
	 * be useful for avoiding multiple or redundant create ops or clearing dialog.
	 * 
	 * @param filesToo
	 *            boolean -- If false, only the images are set to null.
	 */
	public void resetImages(boolean filesToo) {
		_image = null;
		_source = null;
		if (filesToo) {
			setImageFiles(null);
			setSourceFiles(null);
		}
	}

	/**
	 * A convenience that permits a client to reset or force creation of images
	 * at a later time. This can be useful for avoiding multiple or redundant
	 * createOps or clearing dialog.
	 */
	public void resetImages() {
		resetImages(false);
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	/**
	 * This method returns the image created. The image is created on first
	 * request to avoid unnecessary image creates.
	 * 
	 * @return javax.media.jai.RenderedOp instance representing the constructed
	 *         image or null if not image created
	 */
	public RenderedOp getImage() {
		// The op is built lazily and cached. A failed build is swallowed, returns null and is
		// retried on the next call because _image stays null.
		if (_image == null && _imageFilepaths != null) {
			try {
				_image = createRenderedOp(_imageFilepaths);
			} catch (Exception e) {
				// drop through...
				_image = null;
			}
		}
		return _image;
	}

	/**
	 * This method is used to determine if a single image (rather than multiple
	 * images for compositing) has been selected.
	 * 
	 * @return boolean
	 */
	public boolean isImageSingleFile() {
		return _imageSingleImg;
	}

	/**
	 * Returns a RenderedOp instance for the source image or null if not created
	 * or not available.
	 * 
	 * @return RenderedOp -- for background image
	 */
	public RenderedOp getSource() {
		if (_source == null && _sourceFilepaths != null) {
			try {
				_source = createRenderedOp(_sourceFilepaths);
			} catch (Exception e) {
				// drop through...
				_source = null;
			}
		}
		return _source;
	}

	/**
	 * This method is used to determine if a single source image (rather than
	 * multiple images for compositing) has been selected.
	 * 
	 * @return boolean
	 */
	public boolean isSourceSingleFile() {
		return _sourceSingleImg;
	}

	/**
	 * This method indicates whether or not source image files have been set.
	 * 
	 * @return boolean
	 */
	public boolean includesSource() {
		// An empty file array counts as no source, the same as null.
		return (_sourceFilepaths != null) && _sourceFilepaths.length > 0;
	}

	/**
	 * This method returns an image type id for the main image (CatalogName
	 * metadata string).
	 * 
	 * @return java.lang.String -- the type id for the image or null if type not
	 *         supported
	 */
	public String getImageTypeId() {
		return _imageTypeId;
	}

	/**
	 * This method returns an image type for the source image (ImageType
	 * metadata string).
	 * 
	 * @return java.lang.String -- the type name for the image or null if type
	 *         not supported or not included
	 */
	public String getSourceTypeId() {
		return _sourceTypeId;
	}

	/**
	 * This method returns an image path for primary image.
	 * 
	 * @return java.lang.String -- the path of the primary image
	 */
	public String getImagePath() {
		return _imagePath;
	}

	/**
	 * This method returns a path for the source image.
	 * 
	 * @return java.lang.String -- the path of the background image or null if
	 *         not set
	 */
	public String getSourcePath() {
		return _sourcePath;
	}

	/**
	 * Accessor method for setting path for primary image. The signature permits
	 * additional form checks to be performed. However, callers are cautioned to
	 * make the string parsable as either a path, URL or special name that would
	 * be allowed for image I/O operations.
	 * 
	 * @param imgPath
	 *            java.lang.String -- path string for the primary image
	 */
	public void setImagePath(String imgPath) throws IllegalArgumentException {
		if (imgPath == null) {
			prepareImageFiles(null);
		} else {
			String fullpath = FileResourceUtils.getFullpath(imgPath);
			if (!FileResourceUtils.resourceExists(fullpath)) {
				throw new IllegalArgumentException(
						"ImageViewFileSelectDialog::setImagePath(): "
								+ "Parameter 'imgPath' does not refer to an "
								+ "image file that can be read.");
			}
			// prepareImageFiles also rewrites the field text, both on success and when it clears
			// on failure.
			String old = img_name_field.getText();
			img_name_field.setText(fullpath);
			try {
				prepareImageFiles(new String[] { fullpath });
			} catch (IllegalArgumentException e) {
				// On failure the image selection and field are cleared before the exception
				// propagates.
				prepareImageFiles(null); // null out image path on error
				throw e; // rethrow
			}
		}
	}

	/**
	 * Accessor method for setting the CatalogName metadata for primary image. A
	 * null id is replaced by "Image". The combo box selection is set to the
	 * name configured for the id, or to "Image" if there is none.
	 * 
	 * @param typeId
	 *            java.lang.String -- id of the primary image type
	 */
	public void setImageTypeId(String typeId) {
		if (typeId == null) {
			typeId = "Image";
		}
		_imageTypeId = typeId;
		String name = _imageConfig.getImageLookup().getImageName(typeId);
		if (name == null) {
			name = "Image";
		}
		// On a non-editable JComboBox, a name that is not among the items leaves the selection
		// unchanged.
		type_box.setSelectedItem(name);
	}

	/**
	 * Accessor method for setting the image type for background image. A null
	 * id is replaced by "Background".
	 * 
	 * @param typeId
	 *            java.lang.String -- type id of the background image
	 */
	public void setSourceTypeId(String typeId) {
		if (typeId == null) {
			typeId = "Background";
		}

		_sourceTypeId = typeId;
		_imageConfig.getImageLookup().getImageName(typeId);
	}

	/**
	 * Accessor method for setting path for source image. The signature permits
	 * additional form checks to be performed. However, callers are cautioned to
	 * make the string parsable as either a path, URL or special name that would
	 * be allowed for image I/O operations.
	 * 
	 * @param srcPath
	 *            java.lang.String -- path string for the source image
	 */
	public void setSourcePath(String srcPath) {
		if (srcPath == null) {
			prepareSourceFiles(null);
		} else {
			String fullpath = FileResourceUtils.getFullpath(srcPath);
			if (!FileResourceUtils.resourceExists(fullpath)) {
				throw new IllegalArgumentException(
						"ImageViewFileSelectDialog::setSourcePath(): "
								+ "Parameter 'srcPath' does not refer to an "
								+ "image file that can be read.");
			}
			String old = src_name_field.getText();
			src_name_field.setText(fullpath);
			try {
				prepareSourceFiles(new String[] { fullpath });
			} catch (IllegalArgumentException e) {
				// On failure the source selection and field are cleared before the exception
				// propagates.
				prepareSourceFiles(null); // null out img path on error
				throw e; // rethrow
			}
		}
	}

	/**
	 * Returns the last directory specified or used for the primary image
	 * chooser. This is useful for setting up a default path when initializing
	 * a file chooser.
	 * 
	 * @return java.io.File
	 */
	public File getImageDirectory() {
		return _imgDir;
	}

	/**
	 * Returns the last directory specified or used for the source image
	 * chooser. This is useful for setting up a default path when initializing
	 * a file chooser.
	 * 
	 * @return java.io.File
	 */
	public File getSourceDirectory() {
		return _srcDir;
	}

	/**
	 * This method uses the multi-file chooser (JadeFileChooser) to let the
	 * user select multiple file paths that can be used for the creation of an
	 * image view
	 * 
	 * @return java.lang.String[] -- an array of the selected fully qualified
	 *         paths
	 */
	protected String[] retrieveImages(File startPath, boolean enableMulti) {
		String[] paths = null;
		File[] files = null;
		final JDialog dialog = new JDialog(this, "Multifile Chooser");
		dialog.setModal(true);
		final JadeFileChooser chooser = new JadeFileChooser(startPath, false);
		dialog.getContentPane().add(chooser.getContentPane());
		chooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				PropertyChangeEvent event = pce;
				// Return values 0 and 2 close the chooser dialog, and 1 leaves it open. Only 0
				// yields files below.
				if (event.getPropertyName().equalsIgnoreCase("ReturnValue")) {
					String val = event.getNewValue().toString();
					int intValue = new Integer(val).intValue();
					if (intValue == 1) {
						// Not handling here
						return;
					} else if (intValue == 0) {
						chooser.setVisible(false);
						dialog.setVisible(false);
					} else if (intValue == 2) {
						chooser.setVisible(false);
						dialog.setVisible(false);
					}
					return;
				}
			}
		});
		chooser.pack();
		dialog.pack();
		// This blocks here because the dialog is modal, until the listener above hides it.
		dialog.setVisible(true);
		if (chooser.getReturnValue() == 0) {
			if (enableMulti) {
				files = chooser.getImageLeft();
			} else {
				files = new File[1];
				// In single mode, only the first chosen file is kept.
				files[0] = chooser.getImageLeft(0); // single case -- just pick
				// first one
			}
		}
		// Now convert image files to a path array for return
		if (files != null) {
			paths = new String[files.length];
			for (int i = 0; i < paths.length; ++i) {
				paths[i] = files[i].getAbsolutePath();
			}
		}
		return paths;
	}

	/**
	 * This method uses a standard JFileChooser to let the user select a single
	 * source image file.
	 * 
	 * @param startPath
	 *            java.io.File -- the initial path to start file choosing
	 * @return java.lang.String -- the selected fully qualified path or null if
	 *         nothing was selected
	 */
	protected String retrieveImage(File startPath) {
		File file = null;
		// set initial path to last
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(startPath);
		// plugin check of field content...
		String val = src_name_field.getText();
		// Local field text sets the start directory. If neither the text nor its parent is usable,
		// the user is told and null is returned without opening the chooser.
		if (val != null && !val.equals("") && FileResourceUtils.isLocal(val)) {
			File foo = new File(val);
			if (foo.isDirectory()) {
				chooser.setCurrentDirectory(foo);
			} else if (foo.getParent() != null && foo.getParentFile().canRead()) {
				chooser.setCurrentDirectory(foo.getParentFile());
			} else {
				JOptionPane.showMessageDialog(this, "Directory '" + val
						+ "' cannot be found.\n"
						+ "Please enter a valid directory path or leave "
						+ "field blank.");
				return null;
			}
		}
		chooser.setApproveButtonToolTipText("Approve selection as source");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setDialogTitle("Source Image Selector");
		int status = chooser.showOpenDialog(this);
		if (status == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
		}
		return (file == null) ? null : file.getAbsolutePath();
	}

	/**
	 * This method builds a RenderedOP from a set of files. it will simply
	 * generate a load operation if a single file is set and a band merge create
	 * operation if multiple files are set.
	 * 
	 * @param images
	 *            java.lang.String[] -- the set of image file paths to use
	 * @return javax.media.jai.RenderedOp -- the resulting image view or null if
	 *         arguments invalid
	 */
	protected RenderedOp createRenderedOp(String[] images) {
		RenderedOp img = null, result = null;
		int sucnt = -1;
		// record the set of files represented in the finished op
		int fcnt = images.length;
		// An empty array yields null before any arrays are allocated.
		if (fcnt == 0) {
			return null;
		}
		// The flags track which indices loaded, so failed files are left out of the merge instead
		// of stopping it.
		boolean[] f = new boolean[fcnt]; // success flag array
		RenderedOp[] ops = new RenderedOp[fcnt]; // temporary array of ops
		ParameterBlockJAI[] pbs = new ParameterBlockJAI[fcnt];
		for (int i = 0; i < f.length; ++i) {
			f[i] = true; // denotes good file...
		}
		// load images
		for (int i = 0; i < fcnt; ++i) {
			try {
				ops[i] = RenderedOpLoader.loadImage(images[i]);
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("ImageViewFileSelectDialog::createRenderedOP(): "
						+ "Ignoring bad image at index " + i);
				f[i] = false; // denotes bad file
			}
		}
		// A single file skips bandMerge and returns its loaded op directly, which is null if that
		// load failed.
		if (fcnt == 1) {
			return ops[0];
		}
		ParameterBlockJAI pb = new ParameterBlockJAI("bandMerge");
		for (int i = 0; i < fcnt; ++i) {
			// only successfully loaded images become merge sources
			if (f[i]) {
				// The counter starts at -1, so the first good image lands in source slot 0 and the
				// slots stay contiguous across failed loads. For example, with three files where
				// index 1 failed, ops 0 and 2 become merge sources 0 and 1.
				pb.setSource(ops[i], ++sucnt);
			}
		}
		result = JAI.create("bandMerge", pb);
		return result;
	}// createRenderedOp()

	// /// Debug Methods
	public static void main(String[] args) {
		ImageViewFileSelectDialog dialog = null;
		try {
			dialog = new ImageViewFileSelectDialog();
		} catch (Exception e) {
			e.printStackTrace();
			// The test program cannot run without the dialog, so it exits.
			System.exit(1); // fail if not created
		}

		JFrame app_frame = new JFrame("test program");
		JPanel button_panel = new JPanel();
		JButton show_button = new JButton("Show dialog");
		JButton print_button = new JButton("Print results");
		button_panel.setLayout(new GridLayout(3, 1));
		button_panel.add(show_button);
		button_panel.add(Box.createHorizontalStrut(200));
		button_panel.add(print_button);
		app_frame.getContentPane().add(button_panel);

		final ImageViewFileSelectDialog fdialog = dialog;
		// add action listeners...
		show_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fdialog.show();
				// The status is read only after the modal show() returns.
				if (fdialog.getReturnStatus() == ImageViewFileSelectDialog.OK_OPTION) {
					System.err.println("Test program: OK'd dialog closure");
				} else {
					System.err
							.println("Test program: Cancel'd dialog closure");

				}
			}
		});
		print_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.err.println("Printing results:");
				System.err.println("Image  = " + fdialog.getImage());
				System.err.println("Type   = " + fdialog.getImageTypeId());
				System.err.println("Path   = " + fdialog.getImagePath());
				System.err.println("Source = " + fdialog.getSource());
				System.err.println("Type   = " + fdialog.getSourceTypeId());
				System.err.println("Path   = " + fdialog.getSourcePath());
				System.err.println("Done.");
			}
		});
		app_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		app_frame.pack();
		app_frame.show();
	}// main

	/**
	 * This method returns the CatalogName defined name for an image type (as
	 * reported in METADATA and setup for all General Type instances).
	 * 
	 * @param typeId
	 *            java.lang.String -- image type
	 * @return java.lang.String -- corresponding name (the id itself if no name
	 *         is configured, null if the id is null)
	 */
	public String getNameForId(String typeId) {
		if (typeId == null) {
			return null;
		}
		// An id with no configured name is returned as its own name.
		String name = _imageConfig.getImageLookup().getImageName(typeId);
		if (name == null) {
			name = typeId;
		}
		return name;
	}// getNameForId()

	/**
	 * This method sets the list of files that have been used as the image set
	 * and sets the dialog items to the proper output paths. The list of images
	 * can be null indicating that no images were selected.
	 * 
	 * @param fpaths
	 *            java.lang.String[] -- array of absolute image paths
	 * @throws IllegalArgumentException
	 *             if paths not accessable
	 */
	protected void prepareImageFiles(String[] fpaths) {

		// reset if path null...
		if (fpaths == null) {
			_imagePath = null;
			_imageSingleImg = false;
			_image = null;

			img_name_field.setText("");
			setImageFiles(null); // calls a firePropertyChange...
			return; // done prep --- nothing more...
		}

		int size = fpaths.length;

		// Do nothing for empty case -- can be ignored (no exception, no
		// change...)
		if (size == 0) {
			// An empty array is a no-op, while null clears the selection. Callers use null to mean
			// "no image".
			return;
		}

		// now normalizing array elements
		String[] normPaths = new String[fpaths.length];
		// testing entries in fpaths array for resource access...
		for (int i = 0; i < normPaths.length; ++i) {
			// Every entry is normalized and checked before any field is touched. If one entry is
			// missing, the exception leaves the previous selection, paths and directories intact.
			normPaths[i] = FileResourceUtils.getFullpath(fpaths[i]);
			// test for existance....
			if (!FileResourceUtils.resourceExists(normPaths[i])) {
				throw new IllegalArgumentException(
						"ImageViewFileSelectDialog::prepareImageFiles(): "
								+ "Entry " + i + " (" + normPaths[i]
								+ ") is not a file.");
			}
		}

		String newpath = formatFilePaths(normPaths);
		if (newpath == null) {
			throw new IllegalArgumentException(
					"ImageViewFileSelectDialog::prepareImageFiles(): "
							+ "Could not format file path");
		}
		// now can take specific action...
		if (normPaths.length == 1) {
			_imageSingleImg = true;
		} else {
			_imageSingleImg = false;
		}
		// reset fields..
		_imagePath = newpath;
		img_name_field.setText(_imagePath);

		// get parent for updating diretory fields....
		String path = normPaths[0];
		if (FileResourceUtils.isLocal(path)) {
			File foo = new File(path);
			File parent = foo.getParentFile();
			_imgDir = parent;
			_srcDir = parent;
		}
		// want to broadcast update to listeners
		setImageFiles(normPaths);
	}// prepareImageFiles()

	/**
	 * This method sets the source files image src_image to be used and sets the
	 * src_dialog_src_path to the proper string.
	 * 
	 * @param fpaths
	 *            java.lang.String[] -- set of path strings for the merged image
	 *            or null for no image set
	 * @throws IllegalArgumentException
	 *             if paths not accessable
	 */
	protected void prepareSourceFiles(String[] fpaths) {
		if (fpaths == null) {
			_sourcePath = null;
			_sourceSingleImg = false;
			_source = null;
			src_name_field.setText("");
			setSourceFiles(null); // calls a firePropertyChange...
			return; // done prep --- nothing more...
		}

		int size2 = fpaths.length;

		// Do nothing for empty case -- can be ignored (no exception, no
		// change...)
		if (size2 == 0) {
			return;
		}

		// now normalizing array elements
		String[] normPaths = new String[fpaths.length];
		// testing entries in fpaths array for resource access...
		for (int i = 0; i < normPaths.length; ++i) {
			normPaths[i] = FileResourceUtils.getFullpath(fpaths[i]);
			// test for existance....
			if (!FileResourceUtils.resourceExists(normPaths[i])) {
				throw new IllegalArgumentException(
						"ImageViewFileSelectDialog::prepareSourceFiles(): "
								+ "Entry " + i + " (" + normPaths[i]
								+ ") is not a file.");
			}
		}

		String newpath = formatFilePaths(normPaths);
		if (newpath == null) {
			throw new IllegalArgumentException(
					"ImageViewFileSelectDialog::prepareSourceFiles(): "
							+ "Could not format file path");
		}
		// now can take specific action...
		if (normPaths.length == 1) {
			_sourceSingleImg = true;
		} else {
			_sourceSingleImg = false;
		}
		// reset fields..
		_sourcePath = newpath;
		src_name_field.setText(_sourcePath);

		// get parent for updating last/default directory...
		String path = normPaths[0];
		if (FileResourceUtils.isLocal(path)) {
			File foo = new File(path);
			File parent = foo.getParentFile();
			// setting both directories
			_imgDir = parent;
			_srcDir = parent;
		}
		// want to broadcast update to listeners
		setSourceFiles(normPaths);
	}// prepareSourceFiles()

	/**
	 * This method tries to format a set of paths for the primary image path
	 * field. Images are separated by commas and should begin and end with the
	 * parentheses. An example string follows: <br>
	 * Merged Images (/data/img1.png, /data/sub/img2.png,
	 * img3.png) <br>
	 * 
	 * This function accepts paths of all types, local, relative and web paths.
	 * The characteristic pattern of the string is: <br>
	 * pathTAG = {path,URL}<br>
	 * imgTAG = pathTAG [,pathTAG]*<BR>
	 * paramName = /"Merged Images/" <BR>
	 * paramVal = /"(" imgTAG /")/" <BR>
	 * 
	 * @param fps
	 *            java.lang.String[] -- a set of image file paths of the proper
	 *            format
	 * @return java.lang.String -- a formatted file path or null if no paths
	 *         were given.
	 */
	protected String formatFilePaths(String[] fps) {
		String result = null;
		if (fps == null || fps.length == 0) {
			return null;
		}
		// A single path comes back bare, without the "Merged Images" wrapper. So the Select
		// handler treats it as a plain path and does not parse it as a set.
		if (fps.length == 1) {
			return fps[0];
		}
		StringBuffer temp = new StringBuffer("Merged Images");
		temp.append(" (").append(fps[0]);
		for (int i = 1; i < fps.length; ++i) {
			temp.append(", ").append(fps[i]);
		}
		temp.append(")");
		result = temp.toString();
		return result;
	}// formatFilePaths()

	/**
	 * This method tries to extract a set of fully qualified path names
	 * corresponding to files that will be concatenated together for an image.
	 * Images are separated by commas. This multi-image parse recognizes certain
	 * types of string like the following:
	 * 
	 * <p>
	 * Merged Images (/data/img1.png, /data/sub/img2.png,
	 * img3.png)
	 * 
	 * <p>
	 * This function accepts paths of all types, local, relative and web paths.
	 * The characteristic pattern of the string is: <br>
	 * pathTAG = {path,URL}<br>
	 * imgTAG = pathTAG [, pathTAG]*<BR>
	 * paramName = /"Merged Images/" <BR>
	 * paramVal = /"(" imgTAG /")/" <BR>
	 * 
	 * <P>
	 * Thus an initial parse which splits on the parentheses and commas should
	 * reveal the constituent file names.
	 * 
	 * @param fp
	 *            java.lang.String -- a images file path of the proper format
	 * @see #formatFilePaths(String[]).
	 * 
	 * @return java.lang.String[] -- a set of path names.
	 * @throws IllegalArgumentException
	 *            if badly formatted.
	 */
	protected String[] parseMultiFiles(String fp) throws IOException {

		String[] results = null;
		// first check initial constraints...
		int p1 = fp.indexOf("(");
		int p2 = fp.indexOf(")");
		if (p1 < 0 || p1 >= p2) {
			throw new IllegalArgumentException(className_
					+ "::parseMultFiles():Argument does not match expected "
					+ "syntax: " + fp);
		}

		// pull out desired path substring and then separate
		// according to delimiter...
		// this allows for spaces to separate items we trim the result.
		String temp = fp.substring(p1 + 1, p2).trim();
		// For example, "Merged Images (/a.png, /b.png)" gives ["/a.png", "/b.png"] after trimming.
		// Empty parentheses give one empty entry, because String.split returns the whole string
		// when no comma is found.
		String[] temps = temp.split(",");
		results = new String[temps.length];
		for (int i = 0; i < results.length; ++i) {
			results[i] = (temps[i].trim());
		}

		return results;
	}// parseMultiFiles()

	public ImageConfiguration getImageConfiguration() {
		return _imageConfig;
	}

	// Class to handle Show Type button reaction
	class ShowDescriptionReactor implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			int typeIndex = type_box.getSelectedIndex();
			// An index of -1 means nothing is selected. The description shown is then that of
			// entry 0.
			if (typeIndex == -1) {
				typeIndex = 0;
			}
			// get selected image name
			String name = _imageNames[typeIndex];
			String id = _imageNameTypes[typeIndex];
			// get associated description and present
			if (id != null) {
				_descDialog.setData(id);
				_descDialog.showMe();
			}
			return;
		}
	}// ShowDescriptionReactor

}// ImageViewFileSelectDialog class
