package jpl.mipl.mars.viewer.util;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.ui.SwingWorker;

import org.w3c.dom.Document;

/**
 * RdrImageNode Object
 *
 * Convenience object containing a list of RdrImageContent objects.  It can be
 * initialized with one image path or content, or with a list of them, so
 * callers need not care how many contents went into initializing an object.
 */
public class RdrImageNode {
  // Constants
  public static final int ALL_INDICES = -101;
  private static int UNIQUE_ID = 0;

  protected static final int NULL_INDEX = -1;
  protected int _id;
  protected int _requestId;

  // Contents
  protected int _imageCount;
  protected String[] _imageTypes;
  protected String[] _imagePaths;
  protected RdrImageContent[] _imageContents;
  protected boolean[] _imageFlags;
  protected RenderedOp[] _imageSources;
  protected RdrImageNode _sourceNodeNew;
  protected boolean _sourceNodeLoaded;
  protected int _errorCount;

  // Property/Preference Handling

  protected boolean _enforceSameGeometry = true;
  protected boolean _enforceSameSize = true;
  protected boolean _enforceSameProjection = true;

  // Imagetype Summary Data
  // -- These 4 are consistent and literal if _errorCount is 0
  protected int  _geometryType;
  protected int  _sizeType;
  protected int  _projectionType;
  protected String _overlayId = null;

  // -- These 2 are consistent (not literal) even if _errorCount > 0
  protected boolean _allSources = true;
  protected String _imageType = "";

  protected String _displayName = "";

  // Models
  protected PropertyManager _model = null;
  protected MarsImageFileFinder _fileFinder = null;

  // Flags
  protected boolean _nullified;

  protected static final boolean _PRINT_DIAGNOSTICS = true;

  //--------------------------------------------------------------------------
  // Constructors
  //--------------------------------------------------------------------------

  /** Constructor
   * @param model the controlling PropertyManager
   * @param source the object or list of objects from which to build contents
   */
  protected RdrImageNode(
     PropertyManager model,
     Object source,
     boolean enforceSameGeometry,
     boolean enforceSameSize,
     boolean enforceSameProjection
  ) {
    _model = model;
    _fileFinder = _model == null
        ? null
        : (MarsImageFileFinder) _model.getProperty("file_finder");
    _enforceSameGeometry = enforceSameGeometry;
    _enforceSameSize = enforceSameSize;
    _enforceSameProjection = enforceSameProjection;
    _errorCount = 0;
    _geometryType = -1;
    _sizeType = 2;
    _projectionType = 0;
    _overlayId = null;

    init(source);
    try {
      checkEnforcementRules();
    } catch (Exception e) {
      ++_errorCount;
    }
  }

  /* Constructor - implicit */
  public RdrImageNode() { this(null, null); }

  /* Constructor - implicit */
  public RdrImageNode(PropertyManager model, Object source) {
    this(model, source, true, true, true);
  }

  //--------------------------------------------------------------------------
  // Protected Methods
  //--------------------------------------------------------------------------
  /** Initialize Arrays of Types, Filenames, & Contents */
  protected void init(Object source) {
    // Prepare source objects as a list
    List sourceObjects = new ArrayList();
    if (source instanceof String) {
      sourceObjects.add(source);
    } else if (source instanceof RdrImageContent) {
      sourceObjects.add(source);
    } else if (source instanceof List) {
      sourceObjects.addAll((List)source);
    }

    // Determine list source
    _imageCount = sourceObjects.size();
    _imageContents = new RdrImageContent[_imageCount];
    _imagePaths = new String[_imageCount];
    _imageTypes = new String[_imageCount];
    _imageFlags = new boolean[_imageCount];
    _imageSources = new RenderedOp[_imageCount];
    _nullified = false;
    _requestId = 0;
    _id = getNextId();
    initFromList(sourceObjects);
  }

  /** Initialize Arrays from a list of objects containing contents... */
  protected void initFromList(List sourceObjects) {
    for (int i=0; i<_imageCount; i++) {
      Object obj = sourceObjects.get(i);
      String imagepath = null;
      String imagetype = null;
      RdrImageContent content = null;
      boolean contentFlag = false;

      if (obj instanceof String) {
        imagepath = (String)obj;
        imagetype = _fileFinder.extractImageType(
            imagepath,(short) 1
        );
      } else if (obj instanceof RdrImageContent) {
        content = (RdrImageContent) obj;
        imagepath = content.getFilepath();
        imagetype = content.getType();
        contentFlag = true;
      }

      _imageContents[i] = content;
      _imagePaths[i] = imagepath;
      _imageTypes[i] = imagetype;
      _imageFlags[i] = contentFlag;
    }
  }

  /** Check enforcement rules
   *  If there is an inconsistency and the rule says no, throw an error
   *  Otherwise fall back to the default summary value
  */
  protected void checkEnforcementRules() throws IllegalArgumentException {
    if (_imageCount > 0) {
      // Check Geometry
      boolean same = true;
      int geometry = _fileFinder.extractGeometryType(_imagePaths[0]);
      for (int i=1; i<_imageCount && same==true; i++) {
        if (geometry != _fileFinder.extractGeometryType(_imagePaths[i])) {
          same = false;
        }
      }
      if (same) {
        _geometryType = geometry;
      } else {
        if (_enforceSameGeometry) {
          throw new IllegalArgumentException("Contents_"+_id+": "
              + "Inconsistency "
              + "with image geometries detected");
        }

        _geometryType = -1;
      }

      // Check Size
      same = true;
      int size = _fileFinder.extractSizeType(_imagePaths[0]);
      for (int i=1; i<_imageCount && same==true; i++) {
        if (size != _fileFinder.extractSizeType(_imagePaths[i])) {
          same = false;
        }
      }
      if (same) {
        _sizeType = size;
      } else {
        if (_enforceSameSize) {
          throw new IllegalArgumentException("Contents_"+_id+": "
              + "Inconsistency "
              + "with image sizes detected");
        }

        _sizeType = 2;
      }

      // Check Projection
      same = true;
      int proj = _fileFinder.extractProjectionType(_imagePaths[0]);
      for (int i=1; i<_imageCount && same==true; i++) {
        if (proj != _fileFinder.extractProjectionType(_imagePaths[i])) {
          same = false;
        }
      }
      if (same) {
        _projectionType = proj;
      } else {
        if (_enforceSameProjection) {
          throw new IllegalArgumentException("Contents_"+_id+": "
              + "Inconsistency "
              + "with image projections detected");
        }

        _projectionType = 0;
      }

      //--------------------------------------------------------------------
      // Check Type/Name and All Sources
      //--------------------------------------------------------------------
      // These two values are always assigned so they stay self-consistent,
      // even if the types differ.
      same = true;
      String type = _imageTypes[0];
      for (int i=1; i<_imageCount && same; i++) {
        if (!type.equals(_imageTypes[i])) {
          same = false;
        }
      }
      if (same) {
        _imageType = type;
        _displayName = DisplayNames.getDisplayName(
            _imagePaths[0],
            _imageType,
            _fileFinder
        );
      } else {
        String ret = "***";
        _imageType = ret;
        _displayName = ret;
      }
      // All Sources
      boolean allSources = true;
      for (int i=0; i<_imageCount && allSources; i++) {
        allSources = _fileFinder.isTypeSource(_imageTypes[i]);
      }
      _allSources = allSources;

      // Finally set _overlayId
      same = true;
      String id = _fileFinder.getOverlayId(_imagePaths[0]);
      if (id != null) {
        for (int i=1; i<_imageCount && same; i++) {
          same = id.equals(_fileFinder.getOverlayId(_imagePaths[i]));
        }
        if (same) {
          _overlayId = id;
        } else {
          // Join all overlay ids with underscores
          _overlayId = id;
          for (int i=1; i<_imageCount; i++) {
            String temp = _fileFinder.getOverlayId(_imagePaths[i]);
            String omit = "_"+temp;
              _overlayId = _overlayId+omit;
          }
        }
      }
    }
  }

  /** Builds any missing contents for the index (or all indices),
   *  loading the source imagery first.
   */
  protected synchronized void ensureContentBuilt(int index) {
    int curIndex = NULL_INDEX; // only for filling out the error message
    try {
      int[] indices = null;
      if (index == ALL_INDICES) {
        indices = new int[_imageCount];
        for (int i=0; i<_imageCount; i++) {
          indices[i] = i;
        }
      } else if (!indexOutOfBounds(index)) {
        indices = new int[] { index };
      } else {
        indices = new int[0];
      }

      // Load the source imagery
      if (!_sourceNodeLoaded) {
        _sourceNodeLoaded = true;
        prepareSourceImages();
      }

      // Then build the content
      for (int i=0; i<indices.length; i++) {
        curIndex = indices[i]; // for error msg

        if (_imageContents[curIndex] == null &&
            _imageFlags[curIndex] == false    &&
            _imagePaths[curIndex] != null     &&
            _imageTypes[curIndex] != null

        ) {
          _imageContents[curIndex] = createContent(curIndex);
          _imageFlags[curIndex] = true;
        }
      }
    } catch (RuntimeException e) {
      final String f_diagPrompt = "Diagnostic::";
      System.err.println(f_diagPrompt + " RdrImageNode::ensureContentBuilt() ");
      System.err.println(f_diagPrompt + " Thread " + Thread.currentThread().getName());
      System.err.println(f_diagPrompt + " Index parameter = " + index);
      if (curIndex != NULL_INDEX) {
        System.out.println(f_diagPrompt + " curIndex = " + curIndex);
      }
      System.err.println(f_diagPrompt + " Size of ctnt array = " + _imageContents.length);
      String fpath = curIndex >= 0 && _imagePaths.length > curIndex ? _imagePaths[curIndex] : "No Path";
      String ftype = curIndex >= 0 && _imageTypes.length > curIndex ? _imageTypes[curIndex] : "No Type";
      boolean built = curIndex >= 0 && _imageContents.length > curIndex ? _imageContents[curIndex] != null : false;
      System.err.println(f_diagPrompt + " Current path         = " + fpath);
      System.err.println(f_diagPrompt + " Current type         = " + ftype);
      System.err.println(f_diagPrompt + " Current ctnt built   = " + built);
      System.err.println(f_diagPrompt + " Exception message = " + e.getMessage());
      System.err.println();
      throw e;
    }
  }

  /** Create a content at index.  Assumes no boundary issues. */
  protected RdrImageContent createContent(int index) {
    String imagepath = _imagePaths[index];
    String imagetype = _imageTypes[index];
    String namespace = _fileFinder.getProductNamespace();
    RdrImageContent content = null;
    PropertyManager model = _model;

    String errorMessage = null;

    try {
      content = RdrImageContentFactory.createProduct(
      imagepath, namespace, imagetype, _model
      );
    } catch (Exception e) {
      errorMessage = "Error message: " + e.getMessage() + "\n" +
      "See stack trace for more information.\n";
      content = null;
    }

    if (content != null) {
      content.setSourceImage(_imageSources[index]);

      // transfer some preferences to the product
      float zoomFactor = model.getFloatProperty("zoom_factor");
      float rotationAngle = model.getFloatProperty("rotation_angle");
      boolean usePreferences = model.getBooleanProperty("use_preferences");
      int stretchType = model.getIntProperty("stretch_type");
      boolean viewOverlays = model.getBooleanProperty("view_overlays");

      content.setScale(zoomFactor);
      content.setRotationAngle(rotationAngle);
      if (usePreferences) {
        content.checkPreferences();
      }

      content.setStretchType(stretchType);
      content.enableOverlayMode(viewOverlays);
    } else {
      _model.setProperty("status_message", "Image error occurred.");

      // Display warning dialog
      tryShowImageCreationError(imagepath, errorMessage);
    }

    return content;
  }

  /** Shows an error dialog unless the model's property turns it off.
   *  Answering No turns the dialog off.
   */
  protected void tryShowImageCreationError(
      String imagepath,
      String secondaryMsg
  ) {
    final String showDialogKey = "imgctnt_error_show_dialog";
    boolean showDialog =
          _model.getBooleanProperty(showDialogKey);
    if (showDialog) {
      String msg =
          "Unable to construct a content image.  " +
          "\n\n" +
          "Filname: \n" +
          imagepath;
      if (secondaryMsg != null) {
        msg+=("\n\n" + secondaryMsg);
      }
      msg+=(
          "\n\n" +
          "Would you like to see this dialog again?"
      );

      final String title = "Image Error";
      final int optionType = JOptionPane.YES_NO_OPTION;
      final int messageType = JOptionPane.WARNING_MESSAGE;
      final String fMsg = msg;
      // shown on the event thread, so the worker does not wait with the node lock held
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          int selected =
          JOptionPane.showConfirmDialog(
              null,
              fMsg,
              title,
              optionType,
              messageType
          );
          if (selected == JOptionPane.NO_OPTION) {
            _model.setProperty(showDialogKey, false);
          }
        }
      });
    }
  }

  //--------------------------------------------------------------------------
  // Public Methods: Information
  //--------------------------------------------------------------------------
  /** Gets indices of images of a specified type (case-insensitive).
   *
   *  Note - type "all" is not supported.
   */
  public int[] getIndicesForType(String type) {
    List spectrumIndices = new ArrayList();
    for (int index=0; index<_imageCount; index++) {
      String imgtype = _imageTypes[index];
      if (imgtype != null && imgtype.equalsIgnoreCase(type)) {
        spectrumIndices.add(new Integer(index));
      }
    }

    int size = spectrumIndices.size();
    int[] indices = new int[size];
    for (int i=0; i<size; i++) {
      indices[i] = ((Integer)spectrumIndices.get(i)).intValue();
    }
    return indices;
  }

  /**
   * Gets indices of images with a known type whose path has the specified
   * geometry type.
   */
  public int[] getIndicesForGeometry(int geometryType) {
    List matchingIndices = new ArrayList();
    for (int i=0; i<_imageCount; i++) {
      if (_imageTypes[i] != null) {
        _fileFinder.isNominal(_imagePaths[i]);
        if (_fileFinder.extractGeometryType(_imagePaths[i]) == geometryType) {
          matchingIndices.add(new Integer(i));
        }
      }
    }

    int size = matchingIndices.size();
    int[] indices = new int[size];
    for (int i=0; i<size; i++) {
      indices[i] = ((Integer)matchingIndices.get(i)).intValue();
    }
    return indices;
  }

  /** Is the index out of bounds (in an acceptable way)? */
  protected boolean indexOutOfBounds(int index) {
    return !(index >= 0 && index < _imageCount);
  }

  public int getId() { return _id; }

  //--------------------------------------------------------------------------
  // Get Functions: Abstract objects directly; Use Index or Empty List
  //--------------------------------------------------------------------------
  /** Get a content with noted index.
   *  Returns without building - could return null
   */
  protected RdrImageContent getContentAt(int index) {
    if (indexOutOfBounds(index)) { return null; }
    else                         { return _imageContents[index]; }
  }

  protected List getContentList(int index) { // always size >= 0
    List contents = new ArrayList();
    if (index == ALL_INDICES) {
      for (int i=0; i<_imageCount; i++) {
        contents.add(_imageContents[i]);
      }
    } else if (!indexOutOfBounds(index)) {
      contents.add(_imageContents[index]);
    }

    return contents;
  }

  //--------------------------------------------------------------------------
  // Get Functions: By Index
  //--------------------------------------------------------------------------
  /** Get the number of RdrImageContents. */
  public int getSize() { return _imageCount; }

  /** Get the RdrImageContent for the index specified or null if the index is
   *  out-of-bounds
   */
  public RdrImageContent getImageContent(int index) {
    return getImageContent(index, true);
  }

  /** Get the RdrImageContent for the index specified or null if the index is
   *  out-of-bounds.  Use ensureContentBuilt flag to determine build policy.
   */
  public RdrImageContent getImageContent(int index, boolean ensureContentBuilt) {
    if (indexOutOfBounds(index)) {
      return null;
    } else {
      if (ensureContentBuilt) {
        ensureContentBuilt(index);
      }
      return getContentAt(index);
    }
  }

  /** Get the controller for the index specified or null if the index is
   *  out-of-bounds
   */
  public JPanel getControl(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getControl();
  }

  /** Get the controller for the index specified or null if the index is
   *  out-of-bounds
   */
  public JPanel getControlComponent(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getControlComponent();
  }

  /** Get the controller as a tabbed pane */
  public JPanel getControl() {
    JPanel panel = null;
    if (_imageCount > 1) {
      panel = new JPanel(new BorderLayout());
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.setTabPlacement(JTabbedPane.LEFT);
      panel.add(tabbedPane, BorderLayout.CENTER);
      for (int i=0; i<_imageCount; i++) {
        JPanel newPanel = getControl(i);
        if (newPanel != null) {
          tabbedPane.add("Image "+(i+1), newPanel);
        }
      }
    } else {
      panel = getControl(0);
    }
    return panel;
  }

  /** Get the RenderedImage for the index specified or null if index is out of
   *  bounds, image is "Unable to Find", or an exception occurred
   */
  public RenderedImage getImage(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getImage();
  }

  /** Get the RenderedImages for the any index representing a built image */
  public RenderedImage[] getImages() {
    RenderedImage[] returnImages = new RenderedImage[0];
    List imageList = new ArrayList();
    for (int i=0; i<_imageCount; i++) {
      RenderedImage image = getImage(i);
      if (image != null) {
        imageList.add(image);
      }
    }
    return (RenderedImage[]) imageList.toArray(returnImages);
  }

  /** Get the unrotated image for the index specified or null if the image
   *  is "Unable to Find", or an exception occurred
   */
  public RenderedImage getNonRotatedImage(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getNonRotatedImage();
  }

  /** Gets the DefaultMutableTreeNode representing data for the specified index
   *  or null if the index is out of bounds or an error occurred.
   */
  public DefaultMutableTreeNode getDataNode(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getDataNode();
  }

  //--------------------------------------------------------------------------
  // Change Functions
  //--------------------------------------------------------------------------
  /** Check Preferences */
  public void checkPreferences(int index) {
    List changeList = new ArrayList();
    List contentList = getContentList(index);
    Iterator it = contentList.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.checkPreferences();
      }
    }
  }

  /** Sets uniform scaling on specified RdrImageContent objects. */
  public void setScale(int index, float scale) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.setScale(scale);
      }
    }
  }

  /** Gets uniform scale from RdrImageContent objects,
   *  0 on out-of-bounds index
   */
  public float getScale(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return (float) 0;
    else                 return content.getScale();
  }

  /** Sets translation on specified RdrImageContent objects. */
  public void setTranslation(int index, float dX, float dY) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.setTranslation(dX, dY);
      }
    }
  }

  /** Set X Translation on specified RdrImageContent objects. */
  public void setXTranslation(int index, float dX) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.setXTranslation(dX);
      }
    }
  }

  /** Get X Translation from RdrImageContent objects,
   *  0 on out-of-bounds index
   */
  public float getXTranslation(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return (float) 0;
    else                 return content.getXTranslation();
  }

  /** Set Y Translation on specified RdrImageContent objects. */
  public void setYTranslation(int index, float dY) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.setYTranslation(dY);
      }
    }
  }

  /** Get Y Translation from RdrImageContent objects,
   *  0 on out-of-bounds index
   */
  public float getYTranslation(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return (float) 0;
    else                 return content.getYTranslation();
  }

  /** Sets uniform RotationAngle on specified RdrImageContent objects. */
  public void setRotationAngle(int index, float rotationAngle) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) {
        content.setRotationAngle(rotationAngle);
      }
    }
  }

  /** Gets uniform rotation angle from RdrImageContent objects,
   *  0 on out-of-bounds index
   */
  public float getRotationAngle(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return (float) 0;
    else                 return content.getRotationAngle();
  }

  //--------------------------------------------------------------------------
  // Retrieval Functions: By Index
  //--------------------------------------------------------------------------
  /** Get the image type for the index specified or null if the index is
   *  out-of-bounds
   */
  public String getType(int index) {
    if (indexOutOfBounds(index)) return null;
    else                         return _imageTypes[index];
  }

  /** Get the image filename for the index specified or null if the content
   *  is not available
   */
  public String getFilename(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getFilename();
  }

  /** Gets the file path for the index specified or null if the index is
   *  out-of-bounds
   */
  public String getFilepath(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) {
      if (indexOutOfBounds(index)) return null;
      else                         return _imagePaths[index];
    } else {
      return content.getFilepath();
    }
  }

  /** Gets if the index has a control, or false if the content is not
   *  available
   */
  public boolean hasControl(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return false;
    else                 return content.hasControl();
  }

  /** Get size type for the index specified or 2 if the index is
   *  out-of-bounds
   */
  public int getSizeType(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) {
      if (indexOutOfBounds(index)) {
        return 2;
      } else {
        boolean isThumbnail = _fileFinder.isThumbnail(_imagePaths[index]);
        return isThumbnail
            ? 1
            : 0;
      }
    } else {
      return content.getSizeType();
    }
  }

  /** Sets Size Type of specified RdrImageContent objects. */
  public void setSizeType(int index, int sizeType) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.setSizeType(sizeType); }
    }
  }

  /** Get geometry type for the index specified or -1 if the index is
   *  out-of-bounds
   */
  public int getGeometryType(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) {
      if (indexOutOfBounds(index)) {
        return -1;
      } else {
        return _fileFinder.extractGeometryType(_imagePaths[index]);
      }
    } else {
      return content.getGeometryType();
    }
  }

  /** Sets Geometry Type of specified RdrImageContent objects. */
  public void setGeometryType(int index, int geometryType) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.setGeometryType(geometryType); }
    }
  }

  /**
   * Return true if the content at the index is designated to be a source.
   */
  public boolean isSource(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return false;
    else                 return content.isSource();
  }

  /**
   * Designates contents as sources.
   */
  public void setSource(int index, boolean value) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.setSource(value); }
    }
  }

  //--------------------------------------------------------------------------
  // Dangerous Functions:
  // --------------------
  // These change the internal set of contents.  Use with care.
  //--------------------------------------------------------------------------
  /**
   * Nullifies the contents at this index.
   * @param index the index to nullify.
   */
  public void nullify(int index) {
    List toNullify = getContentList(index);

    RdrImageContent nullifyContent;
    Iterator it = toNullify.iterator();
    while (it.hasNext()) {
      nullifyContent = (RdrImageContent) it.next();
      if (nullifyContent != null) {
        nullifyContent.nullify();
      }
    }
  }

  /**
   * Nullifies all contents contained in the RdrImageNode.
   */
  public void nullify() {
    nullify(ALL_INDICES);
    _imageCount = 0;
    _imageContents = new RdrImageContent[_imageCount];
    _model = null;
    _fileFinder = null;
    _nullified = true;
  }

  /** Sets of all contents */
  public Set getAllContents() {
    Set contentsSet = new HashSet();
    RdrImageContent content = null;
    for (int i=0; i<_imageCount; i++) {
      content = getContentAt(i);
      if (content != null) contentsSet.add(content);
    }

    return contentsSet;
  }

  /** image contents */
  public List getAllImageContents() {
    List contentsList = new ArrayList();
    RdrImageContent content = null;
    for (int i=0; i<_imageCount; i++) {
      content = getImageContent(i);
      if (content != null) contentsList.add(content);
    }

    return contentsList;
  }

  /**
   * Nullifies the contents of this node not found in the other node,
   * then clears this node.
   * @param toCompare - New RdrImageNode compared to this.
   */
  public void nullifyDifference(RdrImageNode toCompare) {
    // Get the set of contents
    Collection toCompareContents =
    toCompare == null ? new TreeSet() : toCompare.getAllContents();
    nullifyDifference(toCompareContents);
  }

  /** Nullify the difference */
  public synchronized void nullifyDifference(Collection toCompareContents) {
    // Find distinct contents
    RdrImageContent content = null;
    for (int i=0; i<_imageCount; i++) {
      content = getContentAt(i);
      if (content != null) {
        if (!toCompareContents.contains(content)) {
          nullify(i);
        }
      }
    }

    _imageCount = 0;
    _imageContents = new RdrImageContent[_imageCount];
    _model = null;
    _fileFinder = null;
    _nullified = true;
  }

  public boolean isNullified() {
    return _nullified;
  }

  /** Overlay mode */
  public void enableOverlayMode(int index, boolean viewOverlays) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.enableOverlayMode(viewOverlays); }
    }
  }

  public boolean getOverlayMode(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return false;
    else                 return content.getOverlayMode();
  }

  /** Passes the coordinate update to the contents */
  public void updateCoordinate(
   int index,
   int x, int y,
   int imageX, int imageY,
   int zoomLevel,
   String imageCoordinateSystem
  ) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.updateCoordinate(
       x, y,
       imageX, imageY,
       zoomLevel,
       imageCoordinateSystem
      );}
    }
  }

  /** Gets the source image coordinates from the content at the index */
  public Point getSourceImageCoordiantes(int index, int worldX, int worldY) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else return content.getSourceImageCoordiantes(worldX, worldY);
  }

  /** By Pixel */
  protected List getPixelData(int index, int imageX, int imageY) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return new ArrayList();
    else                 return content.getPixelData(imageX, imageY);
  }

  /** Gets the label of the content at the index */
  public Document getLabel(int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return null;
    else                 return content.getLabel();
  }

  public void setStretchType (int index, int type) {
    List toChange = getContentList(index);
    Iterator it = toChange.iterator();
    while (it.hasNext()) {
      RdrImageContent content = (RdrImageContent) it.next();
      if (content != null) { content.setStretchType(type); }
    }
  }

  public int getStretchType (int index) {
    RdrImageContent content = getContentAt(index);
    if (content == null) return 0;
    else                 return content.getStretchType();
  }

  /**
   * Thread Safe Content Creation
   */
  public synchronized int requestImage(
      final int index, final ImageContentObserver observer
  ) {


    final int requestId = (_requestId++)*13 + _id;
    new SwingWorker() {
      public Object construct() {
        return getImageContent(index);
      }
      public void finished() {
        observer.imageReady(requestId, _id, index);
      }
    }.start();

    return requestId;
  }

  public synchronized int requestImages(
      final ImageContentObserver observer
  ) {


    final int requestId = _requestId++*13 + _id;
    new SwingWorker() {
      public Object construct() {
        List images = new ArrayList();
        for (int i=0; i<_imageCount; i++) {
          images.add(getImageContent(i));
        }
        return images;
      }

      public void finished() {
        observer.imageReady(requestId, _id, ALL_INDICES);
      }
    }.start();

    return requestId;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());
    for (int i = 0; i<_imageCount; i++) {
      sb.append("\n"+i+" >>> "+_imagePaths[i]);
    }
    return sb.toString();
  }

  //--------------------------------------------------------------------------
  // Overlay Functions
  //--------------------------------------------------------------------------
  public void setSourceImageByOverlayId(
      RdrImageNode imageNode, String overlayId
  ) {
      if (imageNode == null) {
          return;
      }
      if (overlayId == null) {
          return;
      }
      if (!overlayId.equals(_overlayId)) {
          return;
      }
      _sourceNodeNew = imageNode;
  }
  protected void prepareSourceImages() {
    if (_sourceNodeNew == null) {
      return;
    }
    int imageCount = _sourceNodeNew.getSize();
    RenderedOp[] sourceImages = new RenderedOp[imageCount];
    // call RdrImageNode.getImageContent for the content object
    // if any content objects are NULL in the RdrImageNode then
    // they will remain NULL in sourceImages array.
    for (int i=0; i<imageCount; i++) {
      RdrImageContent content =_sourceNodeNew.getImageContent(i);
      if (content != null) {
        sourceImages[i] = (RenderedOp)content.getNonRotatedImage();
      }
    }
    // this sets source images on all content objects
    // for this node provided overlay Ids match.
    setSourceImageByOverlayId(_overlayId, sourceImages);
  }

  public void setSourceImageByOverlayId(
      String overlayId, RenderedOp[] source
  ) {
    if (overlayId != null && !overlayId.equals(_overlayId)) {
        return;
    }
    RenderedOp[] sourceImages =
      (source == null ? new RenderedOp[_imageCount] : source);
    RdrImageContent content = null;
    RenderedOp sourceImage = null;
    for (int i=0; i<_imageCount; i++) {
      sourceImage = null;
        if ( i < sourceImages.length) {
          sourceImage = sourceImages[i];
      }
        _imageSources[i] = sourceImage;

      content = _imageContents[i];
      if (content != null) {
          content.setSourceImage(sourceImage);
      }
    }
  }

  //--------------------------------------------------------------------------
  // Getters
  //--------------------------------------------------------------------------
  /** Passes back using enforce geometry flag */
  public boolean  isGeometryEnforced() {
    return _enforceSameGeometry;
  }

  /** Passes back using enforce size flag */
  public boolean  isSizeEnforced() {
    return _enforceSameSize;
  }

  /** Returns the engineering geometry type */
  public int  getGeometryType() {
    return _geometryType;
  }

  /** Returns the engineering projection type */
  public int  getProjectionType() {
    return _projectionType;
  }

  /** Returns the engineering size type */
  public int  getSizeType() {
    return _sizeType;
  }

  /** Returns the overlay ID */
  public String getOverlayId() {
    return _overlayId;
  }

  /** All_Sources */
  public boolean isAllSources() {
    return _allSources;
  }

  /**
   * Literal type if all contents share one type.  If there are
   * multiple types, it is a short-hand type only
   */
  public String getType() {
    return _imageType;
  }

  /**
   * Returns the user-friendly display name, or the image type if there is
   * no display name.
   */
  public String getShortDisplayName() {
    if (_displayName != null) {return _displayName;}
    else                      {return _imageType;}
  }

  //--------------------------------------------------------------------------
  // Internal
  //--------------------------------------------------------------------------
  private static synchronized int getNextId() {
    return ++UNIQUE_ID;
  }
}
