package jpl.mipl.mars.viewer.image;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import jpl.mipl.io.plugins.IIOMetadataToDOM;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.io.vicar.VicarLabel;
import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.DisplayNames;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.IIOImageUtils;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class provides an image model of a rendered image with convenience
 * methods to get rendered image and rendered image control.
 *
 */
public class RdrImageContentBase implements RdrImageContent
{
    /**
     * Used as the prefix of exception messages.
     */
    private final String __classname = RdrImageContentBase.class.getName();

    /** If non-null, the path of the image file this instance represents */
    protected String _imageFilepath = null;
    /** If non-null, the filename of the image this instance represents */
    protected String _imageFilename = null;
    /** The product type of the image */
    protected String _productType = null;
    /** The image type id of the image */
    protected String _imageTypeId = null;
    /** If true, then the control has been created */
    protected boolean _controlBuilt = false;
    /** The control panel for this viewer */
    protected JPanel _controlPanel = null;
    protected JPanel _controlComp = null;
    /** The parameter object that represents the scale operator */
    protected ParameterBlockJAI _scalePB = null;
    /** The parameter object that represents the rotation operator */
    protected ParameterBlockJAI _rotatePB = null;
    /** Result of loadImage operator */
    protected RenderedOp _loadImage = null;
    /** Result of scale operator */
    protected RenderedOp _scaleImage = null;
    /** Result of rotate operator */
    protected RenderedOp _rotateImage = null;
    /** Result of the last operator */
    protected RenderedOp _finalImage = null;
    /** Scale factor used as a scale parameter for scaling operation */
    protected float _scale = 0;
    /** Translation factor used as a translation parameter for scaling operation */
    protected float _xTrans = 0;
    /** Translation factor used as a translation parameter for scaling operation */
    protected float _yTrans = 0;

    /** Angle in radians to rotate to */
    protected float _rotateAngle = 0;
    /** Model used to store property changes */
    protected PropertyManager _model = null;
    /** Convenience reference to file finder, which is also in model */
    protected MarsImageFileFinder _fileFinder = null;
    /** Source image used when creating the overlay */
    protected RenderedOp _sourceImage = null;
    /** The overlay, if any, for this image. */
    protected RdrImageOverlay _overlay = null;
    /** The external overlay, if one is set from a different but related image. */
    protected RdrImageOverlay _externalOverlay = null;
    /** If true, then display overlay instead of image */
    protected boolean _overlayMode = false;
    /**
     * If non-null, the name of the overlay image related to this.  The overlay image
     * contains graphical data and is meant to be displayed over a base image.
     */
    protected String _overlayId = null;
    /**
     * The geometry type of the image.  This field is read only after the
     * constructor if MarsImageFileFinder has been properly set up.
     */
    protected int _geometryType = -1;
    /**
     * The size type of the image, also known as partial size.  This field is
     * read only after the constructor if MarsImageFileFinder has been properly set up.
     */
    protected int _sizeType = 2;
    /**
     * The projection or transformation type of the image.  This field is read
     * only after the constructor if MarsImageFileFinder has been properly set up.
     */
    protected int _projectionType = 0;
    /**
     * True means that this image can be a source for a projection image.
     */
    protected boolean _isSource = false;
    /** Name of data node fields */
    protected String[] _dataKeys = new String[0];
    /** When displaying, this is dn values */
    protected DefaultMutableTreeNode _dataNode = null;
    /** When displaying, this is child of dn values */
    protected DefaultMutableTreeNode[] _subNodes = null;
    protected Document _label = null;
    protected int _stretchType = 0;
    /** Constant for not applicable. */
    protected final String _notApplicable = "N/A";
    /**
     * If this image is a combination image developed from multiple input
     * files, then this field contains the paths of the image files.
     */
    protected String[] _imagesCameFrom = null;
    /** If true, then this instance no longer has references and is to be garbage collected */
    protected boolean _nullified = false;
    /** The number of image bands. */
    protected int _bandCount = 1;
    /** String name for this image content.  This is meant to be a visible index label instead
     * of the filename or product id.
     */
    protected String _displayName = null;
    /** If true, then use AffineOp instead of RotateOp (default is true) */
    protected boolean _useAffineForRotation = true;

    public RdrImageContentBase(String imagePath, String productType, PropertyManager model)
        throws IllegalArgumentException
    {
        _productType = productType;
        _scale = 1.0f;
        _rotateAngle = 0f;
        _stretchType = 0;

        // Throws IllegalArgumentException when the path does not resolve to a resource. The model
        // must be non-null because it is used without a check.
        if (!FileResourceUtils.resourceExists(imagePath)) {
            throw new IllegalArgumentException(__classname+"::constructor: "+
                                               "File '"+imagePath+"' does not exist.");
        }

        try {
            _imageFilepath = imagePath;
            _imageFilename = FileResourceUtils.getBasename(imagePath);
            _imagesCameFrom = new String[] { _imageFilepath };
        } catch (Exception e) {
            throw new IllegalArgumentException(__classname+"::constructor: "+
                   "Error occurred while attempting to get file info from "+imagePath);
        }

        _model = model;
        // The listener is registered before build(), so the nullify() call that build() makes on
        // failure can remove it again.
        _model.addPropertyChangeListener(this);

        _overlayMode = false;
        _fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");
        _sizeType = 2;
        _geometryType = -1;
        _isSource = false;
        _overlayId = null;
        _displayName = _productType;
        _projectionType = 0;

        if (_fileFinder != null) {
            // The type fields are parsed from _imageFilename, so the filename must be set before
            // this block. Without a file finder, the defaults above remain.
            _sizeType = _fileFinder.extractSizeType(_imageFilename);
            _geometryType = _fileFinder.extractGeometryType(_imageFilename);
            _projectionType = _fileFinder.extractProjectionType(_imageFilename);
            _isSource = _fileFinder.isTypeSource(_productType);
            _displayName = DisplayNames.getDisplayName(_imageFilename, _productType, _fileFinder);
            _overlayId = _fileFinder.getOverlayId(_imageFilepath);
        }

        _scale = _model.getFloatProperty("zoom_factor");
        // Zoom factors of 0.02 or less, including zero and negative values, fall back to 1. This
        // keeps the scale operator away from non-positive factors.
        if (_scale <= 0.02f) _scale = 1f;

        // This is called last because createGraph needs _scale and _imageFilepath, and
        // createDataNode needs _displayName and the type fields set above.
        build();
    }

    /**
     * The order matters. createGraph sets _finalImage, which createRotatableImage uses as its
     * source. createDataNode may call updateCoordinate, which reads _rotateImage, so it must come
     * last. On failure, nullify drops the model listener so a half-built instance stops receiving
     * events, and then the exception is rethrown.
     */
    public void build()
        throws RuntimeException
    {
        try {
            createGraph();
            prepareControl();
            createRotatableImage();
            createDataNode();
        } catch (RuntimeException e) {
            nullify();
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * When provided with a RenderedOp, it's possible that the image name is not a file.
     */
    public RdrImageContentBase(RenderedOp image,
                               String imageName,
                               String productType,
                               PropertyManager model)
    {
        _productType = productType;
        _scale = 1.0f;
        _rotateAngle = 0f;
        _stretchType = 0;

        if (image == null) {
            throw new IllegalArgumentException(__classname+"::constructor: "+
                       "RenderedOp parameter is null.");
        }

        // Because _loadImage is already set, createGraph uses this image instead of loading one
        // from a file.
        _loadImage = image;

        if (imageName != null && !imageName.equals("")) {
            if (FileResourceUtils.resourceExists(imageName)) {
                _imageFilepath = FileResourceUtils.getFullpath(imageName);
                _imageFilename = FileResourceUtils.getBasename(imageName);
                _imagesCameFrom = new String[] { _imageFilepath };
            } else {
                // Handles names in the form "label(a.img, b.img)". The first "(" must come before
                // the first ")". For example, "mosaic(a.img, b.img)" gives the names ["a.img",
                // "b.img"], and _imageFilepath becomes the full path of a.img.
                int openParen = imageName.indexOf("(");
                int closeParen = imageName.indexOf(")");
                if (openParen > -1 && openParen < closeParen) {
                    /*
                     * If this is a comma separated list of file names, then examine
                     * each file to verify that it exists.
                     */
                    boolean ok = true;
                    String imageNameList = imageName.substring(openParen+1, closeParen);
                    imageNameList = imageNameList.trim();
                    String[] names = imageNameList.split(",");
                    // The array is sized for every name. If any name is missing, it is replaced
                    // below, so it never keeps null entries. It holds either all the paths, just
                    // the first one, or none.
                    _imagesCameFrom = new String[names.length];
                    for (int j = 0; j < names.length; j++) {
                        names[j] = names[j].trim();
                    }
                    for (int j = 0; j < names.length && ok; j++) {
                        String name = names[j];
                        if (FileResourceUtils.resourceExists(name)) {
                            _imagesCameFrom[j] = FileResourceUtils.getFullpath(name);
                            if (j == 0) {
                                _imageFilepath = _imagesCameFrom[j];
                                // The filename keeps the whole parenthesized string, not the first
                                // file's basename, and the file finder parses it as given.
                                _imageFilename = imageName;
                            }
                        } else {
                            if (j == 0) {
                                _imageFilepath = "UNKNOWN PATH";
                                _imageFilename = imageName;
                                // If the first file is missing, no source paths are kept, so label
                                // extraction has no files to read.
                                _imagesCameFrom = new String[0];
                            } else {
                                /*
                                 * So the first name is properly set but the rest failed.
                                 * So set the first name only so we have name.
                                 */
                                _imagesCameFrom = new String[] { _imagesCameFrom[0] };
                            }
                            ok = false;
                        }
                    }
                } else {
                    /*
                     * So _imageFilepath is marked as unknown but the name
                     * is something else, so there is a filename (such as
                     * "mosaic") but the file cannot be found
                     */
                    _imageFilepath = "UNKNOWN PATH";
                    _imageFilename = imageName;
                }
            }
        } else {
            // A null or empty name gives both placeholders.
            _imageFilepath = "UNKNOWN PATH";
            _imageFilename = "UNKNOWN NAME";
        }

        _model = model;
        _model.addPropertyChangeListener(this);
        _fileFinder = (MarsImageFileFinder) _model.getProperty("file_finder");

        _overlayMode = false;
        _sizeType = 2;
        _geometryType = -1;
        _isSource = false;
        _overlayId = null;
        _projectionType = 0;
        _displayName = _productType;

        if (_fileFinder != null) {
            _sizeType = _fileFinder.extractSizeType(_imageFilename);
            _geometryType = _fileFinder.extractGeometryType(_imageFilename);
            _projectionType = _fileFinder.extractProjectionType(_imageFilename);
            _isSource = _fileFinder.isTypeSource(_productType);
            _displayName = DisplayNames.getDisplayName(_imageFilename, _productType, _fileFinder);
            // The overlay id is taken from the filename here, because _imageFilepath may be
            // "UNKNOWN PATH". The file constructor uses the full path instead.
            _overlayId = _fileFinder.getOverlayId(_imageFilename);
        }

        _scale = _model.getFloatProperty("zoom_factor");
        if (_scale <= 0.02f) _scale = 1f;

        build();
    }

    /**
     * This method is overridden by subclass to read from a preference store.
     */
    public void readPreference(ImagePreferenceElement element)
    {
    }

    /**
     * This reads the load image directly, so it is only valid while _loadImage is set, before
     * nullify().
     */
    public int getBandCount()
    {
        return _loadImage.getNumBands();
    }

    /**
     * Loads from _imageFilepath only when no image was supplied. Translation is not set here, so
     * it keeps the scale operator's defaults until setTranslation is called.
     */
    protected void createGraph()
    {
        if (_loadImage == null) {
            _loadImage = RenderedOpLoader.loadImage(_imageFilepath);
        }

        _scalePB = new ParameterBlockJAI("scale");
        _scalePB.setSource(_loadImage, 0);
        _scalePB.setParameter("xScale", _scale);
        _scalePB.setParameter("yScale", _scale);

        _scaleImage = JAI.create("scale", _scalePB);

        // _finalImage is the end of the chain that the rotation takes as its source. Subclasses
        // may append operators and reassign it.
        _finalImage = _scaleImage;
    }

    protected void createControl()
    {
        // Do nothing as this needs to be defined by sub-class
        _controlBuilt = true;
    }

    /**
     * Builds one child per data key, labelled "key = N/A", in key order. updateSourceCoordinate
     * depends on that order.
     */
    protected void createDataNode()
    {
        _dataKeys = getDataNodeKeys();

        String s = _displayName;

        _dataNode = new DefaultMutableTreeNode(s);

        for (int i = 0; i < _dataKeys.length; i++) {
            _dataNode.add(new DefaultMutableTreeNode(_dataKeys[i]+" = N/A"));
        }

        Point mouse = (Point)_model.getProperty("image_mouse_coordinates");
        if (mouse != null) {
            // Forces the chain to render before the initial coordinate update reads from it.
            _finalImage.getRendering();
            // This image's own types are passed as the parent types, so the type check in
            // updateCoordinate always passes here.
            updateCoordinate(mouse.x,
                             mouse.y,
                             _geometryType,
                             _sizeType,
                             _projectionType,
                             _productType);
        }
    }

    /**
     * Subclasses override this. An empty array makes updateSourceCoordinate skip pixel reads
     * entirely.
     */
    protected String[] getDataNodeKeys()
    {
        return new String[] { "dn" };
    }

    /**
     * Both variants rotate about the image origin (0,0), so the rotated image can have a negative
     * minX or minY. The coordinate methods below subtract that origin for this reason. The source
     * is _finalImage as it stands at this point, so subclasses must finish the chain before this
     * is called.
     */
    protected void createRotatableImage()
    {
        if (_useAffineForRotation) {
            _rotatePB = new ParameterBlockJAI("affine");
            _rotatePB.setSource(_finalImage, 0);
            AffineTransform rot = AffineTransform.getRotateInstance(_rotateAngle);
            _rotatePB.setParameter("transform", rot);
            _rotatePB.setParameter("interpolation", new InterpolationBilinear());
            _rotateImage = JAI.create("affine", _rotatePB);
        } else {
            _rotatePB = new ParameterBlockJAI("rotate");
            _rotatePB.setSource(_finalImage, 0);
            _rotatePB.setParameter("angle", _rotateAngle);
            _rotatePB.setParameter("interpolation", new InterpolationBilinear());
            _rotateImage = JAI.create("rotate", _rotatePB);
        }
    }

    /**
     * Creates then caches the control panel for this image such as filters, stretches, etc.
     */
    protected void prepareControl()
    {
        // Subclass should override this method
    }

    /**
     * Return a vertically shrunk control panel based on _controlPanel field,
     * or return a vertically shrunk message panel for no control.
     * @return the panel of possible controls.
     */
    @Override
    public JPanel getControl()
    {
        // The control is created lazily on first request. createControl sets _controlBuilt, so it
        // runs only once.
        if (!_controlBuilt) {
            createControl();
        }

        JPanel panel = null;

        if (_controlPanel == null) {
            panel = GuiUtils.shrinkPanelVertical(GuiUtils.createMessagePanel("No controls available."));
        } else {
            // Overlay tabs appear only for an internal overlay that has its own control.
            if (_overlay != null && _overlay.getControl() != null) {
                /*
                 * Note that if the overlay is an external image overlay
                 * or null then no overlay controls are displayed.
                 */
                panel = new JPanel(new BorderLayout());
                JTabbedPane tp = new JTabbedPane();
                panel.add(tp, BorderLayout.CENTER);
                tp.addTab("Original", GuiUtils.shrinkPanelVertical(_controlPanel));
                tp.addTab("Overlay", GuiUtils.shrinkPanelVertical(_overlay.getControl()));
            } else {
                panel = GuiUtils.shrinkPanelVertical(_controlPanel);
            }
        }
        return panel;
    }

    /**
     * Return just the component portion of _controlPanel.  The caller is expected
     * to reserve space around the control component.
     * @return control component
     */
    @Override
    public JPanel getControlComponent()
    {
        if (!_controlBuilt) {
            createControl();
        }
        return _controlComp;
    }

    /**
     * Return the rotated image
     */
    @Override
    public RenderedImage getImage()
    {
        return _rotateImage;
    }

    /**
     * Return the image before rotation
     */
    @Override
    public RenderedImage getNonRotatedImage()
    {
        // In overlay mode this returns the overlay's image, with the external overlay preferred.
        if (!_overlayMode) return _finalImage;

        /*
         * So we are in overlay mode !
         */
        return getOverlay().getImage();
    }

    /**
     * Return the data node
     */
    @Override
    public DefaultMutableTreeNode getDataNode()
    {
        return _dataNode;
    }

    public void checkPreferences()
    {
        if (_overlay != null) {
            ImagePreferenceIdentifier identifier = getPreferenceIdentifier();
            _overlay.checkPreferences(identifier);
        }
    }

    protected ImagePreferenceIdentifier getPreferenceIdentifier()
    {
        return new ImagePreferenceIdentifier(_productType,
                                             _sizeType,
                                             _geometryType,
                                             _projectionType);
    }

    /**
     * Set scale value of image and update scale info
     */
    @Override
    public void setScale(float s)
    {
        // Rejects zero and negative factors. An unchanged value does nothing. The null checks let
        // this run before the graph exists or after nullify(), in which case only _scale changes.
        if (s <= 0) {
            throw new IllegalArgumentException(__classname+"::setScale(): "+
                "Scale factor must be a positive float value.  Parameter : "+s);
        }

        if (_scale != s) {
            _scale = s;
            if (_scalePB != null && _scaleImage != null) {
                _scalePB.setParameter("xScale", _scale);
                _scalePB.setParameter("yScale", _scale);
                _scaleImage.setParameterBlock(_scalePB);
            }
        }
    }

    /**
     * Return current scale value
     */
    @Override
    public float getScale()
    {
        return _scale;
    }

    /**
     * Set x,y translation value
     */
    @Override
    public void setTranslation(float x, float y)
    {
        // Unlike setScale, these setters have no null check. They need a built instance that has
        // not been nullified.
        _xTrans = x;
        _yTrans = y;
        _scalePB.setParameter("xTrans", _xTrans);
        _scalePB.setParameter("yTrans", _yTrans);
        _scaleImage.setParameterBlock(_scalePB);
    }

    /**
     * Set x translation value
     */
    @Override
    public void setXTranslation(float x)
    {
        _xTrans = x;
        _scalePB.setParameter("xTrans", _xTrans);
        _scaleImage.setParameterBlock(_scalePB);
    }

    /**
     * Return current x translation value
     */
    @Override
    public float getXTranslation()
    {
        return _xTrans;
    }

    /**
     * Set y translation
     */
    @Override
    public void setYTranslation(float y)
    {
        _yTrans = y;
        _scalePB.setParameter("yTrans", _yTrans);
        _scaleImage.setParameterBlock(_scalePB);
    }

    /**
     * Return Y translation
     */
    @Override
    public float getYTranslation()
    {
        return _yTrans;
    }

    /**
     * Set both rotateAngle and rotation parameter block
     */
    @Override
    public void setRotationAngle(float rangle)
    {
        // Normalizes the angle to the range -π to π. For example, 4 rad becomes 4 % 2π = 4, which
        // is above π, so it becomes 4 - 2π ≈ -2.283. An angle of -7 rad becomes -0.717 and needs
        // no correction.
        final float PI = (float)Math.PI;
        float angle = rangle;

        if (Math.abs(angle) > PI) {
            float twoPI = 2f * PI;
            angle = angle % twoPI;
            // Java's % keeps the sign of the dividend, so the remainder lies within (-2π, 2π), and
            // one correction of 2π brings it into range. Exactly ±π is left as it is.
            if (angle < - 1.0 * PI) angle = angle + twoPI;
            else if (angle > PI) angle = angle - twoPI;
        }

        // The comparison uses the normalized value, so an equivalent angle such as θ + 2π does not
        // rebuild the operator.
        if (_rotateAngle != angle) {
            _rotateAngle = angle;
            updateRotationOperator();
        }
    }

    /**
     * Failures are reported through the "status_message" property and are not rethrown. By this
     * point, _rotateAngle already holds the new angle even if the operator kept the old one.
     */
    protected void updateRotationOperator()
    {
        try {
            if (_useAffineForRotation) {
                AffineTransform rot = AffineTransform.getRotateInstance(_rotateAngle);
                _rotatePB.setParameter("transform", rot);
            } else {
                _rotatePB.setParameter("angle", _rotateAngle);
            }
            _rotateImage.setParameterBlock(_rotatePB);
        } catch (Exception e) {
            System.err.println("Error occurred while setting rotation angle to "+
                               _rotateAngle+" of "+this);
            _model.setProperty("status_message", "Set rotation angle error occurred.");
            e.printStackTrace();
        }
    }

    public void setImageTypeId(String id)
    {
        _imageTypeId = id;
    }

    public String getImageTypeId()
    {
        return _imageTypeId;
    }

    /**
     * Return current rotation angle
     */
    @Override
    public float getRotationAngle()
    {
        return _rotateAngle;
    }

    /**
     * Return the image content id
     */
    @Override
    public String getType()
    {
        return _productType;
    }

    @Override
    public String getFilename()
    {
        return _imageFilename;
    }

    /**
     * Return the filepath of the image, or "UNKNOWN PATH" if it is not known.
     */
    @Override
    public String getFilepath()
    {
        return _imageFilepath;
    }

    /**
     * Does this image content have its own control panel?
     */
    @Override
    public boolean hasControl()
    {
        return _controlPanel != null;
    }

    /**
     * Respond to changes of model properties
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // New values are cast to Float, MarsImageFileFinder and Integer. The zoom value is passed
        // to setScale without the 0.02 floor, so a non-positive value throws there.
        String name = evt.getPropertyName();
        if (name.equalsIgnoreCase("zoom_factor")) {
            // The comparisons skip redundant operator updates when the model echoes a value this
            // instance already holds.
            float f = ((Float) evt.getNewValue()).floatValue();
            if (f != _scale) setScale(f);
        }

        if (name.equalsIgnoreCase("rotation_angle")) {
            float f = ((Float) evt.getNewValue()).floatValue();
            if (f != _rotateAngle) setRotationAngle(f);
        }

        if (name.equalsIgnoreCase("file_finder")) {
            MarsImageFileFinder finder = (MarsImageFileFinder)evt.getNewValue();
            // Replacing the finder does not recompute the size, geometry or projection types set
            // in the constructor.
            if (finder != _fileFinder) {
                _fileFinder = finder;
            }
        }

        if (name.equalsIgnoreCase("stretch_type")) {
            Integer val = (Integer)evt.getNewValue();
            if (_stretchType != val.intValue()) {
                setStretchType(val.intValue());
            }
        }
        if (name.equalsIgnoreCase("view_overlays")) {
            ((Boolean)evt.getNewValue()).booleanValue();
        }
    }

    /**
     * Get the size type of the image.
     */
    @Override
    public int getSizeType()
    {
        return _sizeType;
    }

    @Override
    public void setSizeType(int type)
    {
        _sizeType = type;
    }

    /**
     * Get the geometry type of the image.
     */
    @Override
    public int getGeometryType()
    {
        return _geometryType;
    }

    @Override
    public void setGeometryType(int type)
    {
        _geometryType = type;
    }

    /**
     * Get the projection or local coordinate type of the image.
     */
    @Override
    public int getProjectionType()
    {
        return _projectionType;
    }

    @Override
    public void setProjectionType(int type)
    {
        _projectionType = type;
    }

    /** True means this instance can be a source for a projected image */
    @Override
    public boolean isSource()
    {
        return _isSource;
    }

    @Override
    public void setSource(boolean flag)
    {
        _isSource = flag;
    }

    /**
     * The listener is removed first, so model events no longer reach an instance whose operators
     * are null. Afterwards, methods that touch the image chain must not be called.
     */
    @Override
    public void nullify()
    {
        if (_model != null) {
            _model.removePropertyChangeListener(this);
        }
        _finalImage = null;
        _rotateImage = null;
        _rotatePB = null;
        _scaleImage = null;
        _scalePB = null;
        _loadImage = null;
        _controlPanel = null;
        _model = null;
        _fileFinder = null;
        // This instance owns the internal overlay and nullifies it. The external overlay is only
        // dropped, because it belongs to a related image.
        if (_overlay != null) _overlay.nullify();
        _overlay = null;
        _externalOverlay = null;
        _nullified = true;
    }

    @Override
    public void setSourceImage(RenderedOp img)
    {
        _sourceImage = img;
    }

    @Override
    public RenderedOp getSourceImage()
    {
        return _sourceImage;
    }

    @Override
    public void enableOverlayMode(boolean flag)
    {
        RdrImageOverlay overlayImage = null;
        if (flag) {
            if (_externalOverlay != null) {
                overlayImage = _externalOverlay;
            } else {
                // The internal overlay is created at most once, and only once a source image has
                // been set; later calls reuse it.
                if (_overlay == null && _sourceImage != null) {
                    if (_imageTypeId != null) {
                        _overlay = RdrImageOverlayFactory.createImage(_productType,
                                                                      _imageTypeId,
                                                                      _finalImage,
                                                                      _loadImage,
                                                                      _sourceImage,
                                                                      _model);
                    } else {
                        _overlay = RdrImageOverlayFactory.createProduct(
                                             (_fileFinder == null ? null:_fileFinder.getProductNamespace()),
                                             _productType,
                                             _finalImage,
                                             _loadImage,
                                             _sourceImage,
                                             _model);
                    }
                    boolean usePreferences = _model.getBooleanProperty("use_preferences");

                    if (usePreferences) {
                        ImagePreferenceIdentifier identifier = getPreferenceIdentifier();
                        if (_overlay != null) {
                            _overlay.checkPreferences(identifier);
                        }
                    }
                }
                overlayImage = _overlay;
            }
            // If no overlay can be found or created, a true flag changes nothing, and _overlayMode
            // keeps its previous value.
            if (overlayImage != null) {
                _rotatePB.setSource(overlayImage.getImage(), 0);
                _rotateImage.setParameterBlock(_rotatePB);
                _overlayMode = true;
            }
        } else {
            _overlayMode = false;
            _rotatePB.setSource(_finalImage, 0);
            _rotateImage.setParameterBlock(_rotatePB);
        }
    }

    @Override
    public boolean getOverlayMode()
    {
        return _overlayMode;
    }

    /**
     * If coordX,coordY are within the load image, then map them forward and return
     * them as rotated image coordinates.  Return null otherwise.
     * The geometry type and size type of the input and this are not required to match.
     */
    public Point getFinalImageCoordiantes(int coordX, int coordY)
    {
        // Input coordinates are zero-based within the load image. They are shifted by its minX and
        // minY into JAI image coordinates before mapping.
        int x;
        int y;
        boolean flag = false;

        if (coordX < 0 || coordY < 0 ||
            coordX >= _loadImage.getWidth() || coordY >= _loadImage.getHeight()) {
            return null;
        }

        x = (int)(coordX + _loadImage.getMinX());
        y = (int)(coordY + _loadImage.getMinY());

        Point2D.Double pt = new Point2D.Double(x, y);
        Point2D result = JAICoordinateMapper.forwardMap(_loadImage, pt, _rotateImage);

        if (result == null) {
            return null;
        } else {
            // floor(v + 0.5) rounds half up for negative values too. For example, -0.5 becomes 0
            // and 10.5 becomes 11.
            x = (int)Math.floor(result.getX() + 0.5);
            y = (int)Math.floor(result.getY() + 0.5);
        }

        /*
         * Offset the coordinates by the origin of the _rotateImage.
         */
        x -= _rotateImage.getMinX();
        y -= _rotateImage.getMinY();

        if ((x >= 0 && y >= 0) &&
            (x < _rotateImage.getWidth() && y < _rotateImage.getHeight())) {
            flag = true;
        }

        if (flag) {
            return new Point(x, y);
        }
        return null;
    }

    /**
     * Inverse of getFinalImageCoordiantes: map rasterX,rasterY of the rotated image
     * back to load image coordinates.  Return null if they fall outside the load image.
     */
    public Point getSourceImageCoordiantes(int rasterX, int rasterY)
    {
        // Coordinates are zero-based within the rotated image and are shifted by its origin before
        // mapping. For example, with minX = -120, rasterX 20 maps from image x -100.
        Point2D.Double pt = new Point2D.Double(rasterX + _rotateImage.getMinX(),
                                               rasterY + _rotateImage.getMinY());
        Point2D result = JAICoordinateMapper.backwardMap(_rotateImage, pt, _loadImage);

        if (result == null) {
            return null;
        }

        // Casting truncates toward zero, so a mapped value of -0.7 becomes 0 and passes the bounds
        // check as column 0. getFinalImageCoordiantes uses floor instead.
        int x = (int)(result.getX() + 0.5) - _loadImage.getMinX();
        int y = (int)(result.getY() + 0.5) - _loadImage.getMinY();

        if ((x >= 0 && y >= 0) &&
            (x < _loadImage.getWidth() && y < _loadImage.getHeight())) {
            return new Point(x, y);
        }
        return null;
    }

    /**
     * Map rasterX,rasterY from the rotated image back to the load image and update
     * the data node with the pixel values found there.  Nothing is updated unless
     * the parent geometry, size and projection types match those of this image.
     * If both coordinates are Integer.MIN_VALUE, then the values are reset to N/A.
     */
    @Override
    public void updateCoordinate(int rasterX, int rasterY,
                                 int parentGeomType,
                                 int parentSizeType,
                                 int parentTransformType,
                                 String parentType)
    {
        int x = rasterX;
        int y = rasterY;

        // When the types don't match, the method returns without touching the data node, so the
        // previous values remain displayed.
        if ((_geometryType != parentGeomType) ||
            (_sizeType != parentSizeType) ||
            (_projectionType != parentTransformType)) {
            return; // Do not display out-of-synch coordinates
        }

        // Only the pair (MIN_VALUE, MIN_VALUE) skips the mapping. It is passed on unchanged so
        // updateSourceCoordinate resets the values to N/A.
        if (rasterX != Integer.MIN_VALUE || rasterY != Integer.MIN_VALUE) {
            x = (int)(rasterX + _rotateImage.getMinX());
            y = (int)(rasterY + _rotateImage.getMinY());

            Point2D.Double pt = new Point2D.Double(x, y);
            Point2D result = JAICoordinateMapper.backwardMap(_rotateImage, pt, _loadImage);

            if (result == null) {
                /*
                 * The point cannot be mapped back to this image.
                 */
                return;
            }

            x = (int)(result.getX() + 0.5) - _loadImage.getMinX();
            y = (int)(result.getY() + 0.5) - _loadImage.getMinY();
        }
        updateSourceCoordinate(x, y);
    }

    /**
     * Update the data node with the pixel values found at x,y of the load image.
     * If both coordinates are Integer.MIN_VALUE, then the values are reset to N/A.
     */
    @Override
    public void updateSourceCoordinate(int x, int y)
    {
        // Coordinates are zero-based within the load image. Out-of-range coordinates are treated
        // like the MIN_VALUE reset: values become N/A, and source images publish MIN_VALUE as the
        // sample and line numbers.
        boolean flag = false;
        boolean needsDefault = false;
        List<Float> pixelData = null;

        if (x == Integer.MIN_VALUE && y == Integer.MIN_VALUE) {
            needsDefault = true;
        }

        if (!needsDefault) {
            /*
             * Here, x and y are based on the zero based origin for the _loadImage.
             */
            if ((x >= 0 && y >= 0) &&
                (x < _loadImage.getWidth() && y < _loadImage.getHeight())) {
                flag = true;
            }

            // Sample and line are published before the check for empty data keys, so source images
            // report position even with no keys.
            if (flag) {
                /* Publish the sample and line of source images */
                if (_isSource) {
                    int sample = x;
                    int line = y;
                    _model.setProperty("sample_number", sample);
                    _model.setProperty("line_number", line);
                }

                /*
                 * If there are no datakeys for this image, then there is
                 * no need to retrieve raster data from which to get pixel data
                 */
                if (_dataKeys.length == 0) return;

                // A failed pixel read leaves an empty list, which shows every key as N/A.
                try {
                    /*
                     * Retrieve pixel data here !
                     */
                    pixelData = getPixelData(x, y);
                } catch (Exception e) {
                    e.printStackTrace();
                    pixelData = new ArrayList<>();
                }
            } else {
                needsDefault = true;
            }
        }

        if (needsDefault) {
            if (_isSource) {
                int sample = Integer.MIN_VALUE;
                int line = Integer.MIN_VALUE;
                _model.setProperty("sample_number", sample);
                _model.setProperty("line_number", line);
            }
            pixelData = new ArrayList<>();
        }

        // Children are paired with _dataKeys by index. This relies on createDataNode having built
        // exactly one child per key. Extra bands are ignored, and missing bands show as N/A.
        Enumeration em = _dataNode.children();
        int ii = -1;
        while (em.hasMoreElements()) {
            ii++;
            String s = null;
            Object value = null;
            if (ii < pixelData.size()) {
                value = pixelData.get(ii);
            }
            if (value == null) {
                value = _notApplicable;
            }
            /*
             * In this implementation, each child is a child of the rasterdata node.
             * There is a direct mapping between the child value and the key value.
             */
            s = _dataKeys[ii] + " = " + value;
            ((MutableTreeNode)em.nextElement()).setUserObject(s);
        }
    }

    /**
     * Get pixel data of load image.
     */
    @Override
    public List<Float> getPixelData(int x, int y)
    {
        // Reads a 1x1 region and returns one Float per band of the load image. x and y are used as
        // image coordinates, both for the region and for getPixel.
        float[] values = new float[getBandCount()];

        Raster r = _loadImage.getData(new Rectangle(x, y, 1, 1));
        float[] pixel = r.getPixel(x, y, values);

        List<Float> temp = new ArrayList<>();

        for (int i = 0; i < pixel.length; i++) {
            temp.add(new Float(pixel[i]));
        }
        return temp;
    }

    @Override
    public Document getLabel()
    {
        // The label is extracted once and cached. A failed extraction caches the ERROR document,
        // so it is not retried.
        if (_label == null) {
            extractLabel();
        }
        return _label;
    }

    /**
     * Parse image metadata and store a Document representation of it in _label.
     * Only a separate VICAR label object is merged into a PDS label.
     */
    protected void extractLabelOriginal()
    {
        // This is the same as extractLabel, except a VICAR label is merged only when it comes from
        // the "vicar_label" property of the load image.
        IIOMetadata meta;
        IIOImage image;
        DOMutils domUtils = new DOMutils();

        Document result = null;
        List<Document> labels = new ArrayList<>();

        try {
            for (int i = 0; i < _imagesCameFrom.length; i++) {
                try {
                    image = IIOImageUtils.getImage(_imagesCameFrom[i]);
                } catch (IOException e) {
                    image = null;
                }
                meta = (image == null) ? null : image.getMetadata();

                Document document = null;

                if (meta == null) {
                    Document doc = domUtils.getNewDocument();
                    Element root = doc.createElement("ERROR");
                    Element comment = doc.createElement("COMMENT");
                    comment.appendChild(doc.createTextNode("/* No Metadata Available */"));
                    root.appendChild(comment);
                    doc.appendChild(root);
                    document = doc;
                } else {
                    String mda = meta.getNativeMetadataFormatName();
                    if (mda.equalsIgnoreCase("PDS_LABEL") ||
                        mda.equalsIgnoreCase("VICAR_LABEL") ||
                        mda.equalsIgnoreCase("ISIS_LABEL")) {
                        document = (Document)meta.getAsTree(mda);
                        if (mda.equalsIgnoreCase("PDS_LABEL")) {
                            /*
                             * Check for a separate VicarLabel object added as
                             * property "vicar_label".
                             */
                            Object vobj = _loadImage.getProperty("vicar_label");
                            if (vobj != null && vobj != Image.UndefinedProperty) {
                                Document combined = null;
                                boolean failed = false;
                                try {
                                    Document doc = domUtils.getNewDocument();
                                    Node vicarNode = ((VicarLabel)vobj).toXML(doc);
                                    combined = domUtils.getNewDocument();
                                    Element root = combined.createElement("IMAGE_LABEL");
                                    combined.appendChild(root);
                                    Node pdsNode = combined.importNode(document.getDocumentElement(), true);
                                    root.appendChild(pdsNode);
                                    Node vicarImport = combined.importNode(vicarNode, true);
                                    root.appendChild(vicarImport);
                                } catch (Exception e) {
                                    failed = true;
                                    System.err.println("ERROR occurred while merging PDS label with "+
                                                       "embedded VICAR label.\n\nException stack trace: ");
                                    e.printStackTrace();
                                }
                                if (!failed) {
                                    document = combined;
                                }
                            }
                        }
                    } else {
                        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(mda);
                        Document newDocument = new IIOMetadataToDOM(root).getDocument();
                        document = newDocument;
                    }
                }
                labels.add(document);
            }
            if (labels.size() == 1) {
                result = labels.get(0);
            } else {
                Document multiDoc = domUtils.getNewDocument();
                Element multiRoot = multiDoc.createElement("MULTI_IMAGE_LABEL");
                multiDoc.appendChild(multiRoot);
                for (int j = 0; j < labels.size(); j++) {
                    Document d = labels.get(j);
                    String fullpath = FileResourceUtils.getFullpath(_imagesCameFrom[j]);
                    Element elem = multiDoc.createElement("FILENAME");
                    elem.setAttribute("name", fullpath);
                    multiRoot.appendChild(elem);
                    Node fileNode = multiDoc.importNode(d.getDocumentElement(), true);
                    elem.appendChild(fileNode);
                }
                result = multiDoc;
            }
        } catch (Exception e) {
            StringWriter buff = new StringWriter();
            e.printStackTrace(new PrintWriter(buff));
            Document doc = domUtils.getNewDocument();
            Element root = doc.createElement("ERROR");
            Element comment = doc.createElement("COMMENT");
            comment.appendChild(doc.createTextNode("/* Error while extracting label */"));
            root.appendChild(comment);
            Element comment2 = doc.createElement("COMMENT");
            comment2.appendChild(doc.createTextNode("/*"+buff+"*/"));
            root.appendChild(comment2);
            doc.appendChild(root);
            result = doc;
        }
        _label = result;
    }

    /**
     * Parse image metadata and store a Document representation of it in _label.
     */
    protected void extractLabel()
    {
        // Builds one Document per entry of _imagesCameFrom. If that array is empty, the result is
        // an empty MULTI_IMAGE_LABEL.
        IIOMetadata meta;
        IIOImage image;
        DOMutils domUtils = new DOMutils();

        Document result = null;
        List<Document> labels = new ArrayList<>();

        try {
            for (int i = 0; i < _imagesCameFrom.length; i++) {
                try {
                    image = IIOImageUtils.getImage(_imagesCameFrom[i]);
                } catch (IOException e) {
                    image = null;
                }
                meta = (image == null) ? null : image.getMetadata();

                Document document = null;

                // A file without metadata still adds a placeholder ERROR document, so labels stay
                // aligned by index with _imagesCameFrom.
                if (meta == null) {
                    Document doc = domUtils.getNewDocument();
                    Element root = doc.createElement("ERROR");
                    Element comment = doc.createElement("COMMENT");
                    comment.appendChild(doc.createTextNode("/* No Metadata Available */"));
                    root.appendChild(comment);
                    doc.appendChild(root);
                    document = doc;
                } else {
                    String mda = meta.getNativeMetadataFormatName();
                    if (mda.equalsIgnoreCase("PDS_LABEL") ||
                        mda.equalsIgnoreCase("VICAR_LABEL") ||
                        mda.equalsIgnoreCase("ISIS_LABEL")) {
                        document = (Document)meta.getAsTree(mda);
                        if (mda.equalsIgnoreCase("PDS_LABEL")) {
                            /**
                             * The VICAR label could have already been merged into the PDS label
                             * or there may be a separate VicarLabel object added as property
                             * "vicar_label".  First check for a separate VICAR label object.
                             */
                            Document combined = null;
                            boolean failed = false;
                            // The property is read from _loadImage, so every file in a multi-file
                            // list merges the same VICAR label.
                            Object vobj = _loadImage.getProperty("vicar_label");
                            if (vobj != null && vobj != Image.UndefinedProperty) {
                                try {
                                    Document doc = domUtils.getNewDocument();
                                    Node vicarNode = ((VicarLabel)vobj).toXML(doc);
                                    combined = domUtils.getNewDocument();
                                    Element root = combined.createElement("IMAGE_LABEL");
                                    combined.appendChild(root);
                                    Node pdsNode = combined.importNode(document.getDocumentElement(), true);
                                    root.appendChild(pdsNode);
                                    Node vicarImport = combined.importNode(vicarNode, true);
                                    root.appendChild(vicarImport);
                                } catch (Exception e) {
                                    failed = true;
                                    System.err.println("ERROR occurred while merging PDS label with "+
                                                       "embedded VICAR label.\n\nException stack trace: ");
                                    e.printStackTrace();
                                }
                                if (!failed) {
                                    document = combined;
                                }
                            } else {
                                /*
                                 * Otherwise add the VICAR label found among the
                                 * metadata formats as a child of the outgoing document.
                                 */
                                String[] mdas = meta.getMetadataFormatNames();
                                try {
                                    combined = domUtils.getNewDocument();
                                    Element root = combined.createElement("IMAGE_LABEL");
                                    combined.appendChild(root);
                                    Node pdsNode = combined.importNode(document.getDocumentElement(), true);
                                    root.appendChild(pdsNode);
                                    for (int j = 0; j < mdas.length; j++) {
                                        String mdastr = mdas[j];
                                        // Every format's tree is cast to Document. A format whose
                                        // tree isn't a Document throws here, and the whole merge
                                        // falls back to the PDS label alone.
                                        Node top = ((Document)meta.getAsTree(mdastr)).getDocumentElement();
                                        top.getNodeName();
                                        if (mdastr.equalsIgnoreCase("VICAR_LABEL")) {
                                            // adoptNode moves the node into the combined document
                                            // instead of copying it.
                                            root.appendChild(combined.adoptNode(top));
                                        }
                                    }
                                } catch (Exception e) {
                                    failed = true;
                                    System.err.println("ERROR occurred while merging PDS label with "+
                                                       "embedded VICAR label.\n\nException stack trace: ");
                                    e.printStackTrace();
                                }
                                if (!failed) {
                                    document = combined;
                                }
                            }
                        }
                    } else {
                        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(mda);
                        Document newDocument = new IIOMetadataToDOM(root).getDocument();
                        document = newDocument;
                    }
                }
                labels.add(document);
            }
            // A single label is returned as it is. Otherwise, each label is wrapped in a FILENAME
            // element whose "name" attribute is the file's full path, under MULTI_IMAGE_LABEL.
            if (labels.size() == 1) {
                result = labels.get(0);
            } else {
                Document multiDoc = domUtils.getNewDocument();
                Element multiRoot = multiDoc.createElement("MULTI_IMAGE_LABEL");
                multiDoc.appendChild(multiRoot);
                for (int j = 0; j < labels.size(); j++) {
                    Document d = labels.get(j);
                    String fullpath = FileResourceUtils.getFullpath(_imagesCameFrom[j]);
                    Element elem = multiDoc.createElement("FILENAME");
                    elem.setAttribute("name", fullpath);
                    multiRoot.appendChild(elem);
                    Node fileNode = multiDoc.importNode(d.getDocumentElement(), true);
                    elem.appendChild(fileNode);
                }
                result = multiDoc;
            }
        } catch (Exception e) {
            // Any failure replaces the whole result with an ERROR document that carries the stack
            // trace in a COMMENT element.
            StringWriter buff = new StringWriter();
            e.printStackTrace(new PrintWriter(buff));
            Document doc = domUtils.getNewDocument();
            Element root = doc.createElement("ERROR");
            Element comment = doc.createElement("COMMENT");
            comment.appendChild(doc.createTextNode("/* Error while extracting label */"));
            root.appendChild(comment);
            Element comment2 = doc.createElement("COMMENT");
            comment2.appendChild(doc.createTextNode("/*"+buff+"*/"));
            root.appendChild(comment2);
            doc.appendChild(root);
            result = doc;
        }
        _label = result;
    }

    @Override
    public void setStretchType(int type)
    {
        // This only records the type. Subclasses apply any stretch.
        if (_stretchType == type) return;
        _stretchType = type;
    }

    @Override
    public int getStretchType()
    {
        return _stretchType;
    }

    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append("\n["+super.toString()+"] : \n");
        s.append("Filename = ").append(_imageFilename+";\n");
        s.append("Filepath = ").append(_imageFilepath+";\n");
        s.append("Type = ").append(_productType);
        s.append("; Size = ").append(_sizeType+"");
        s.append("; Source = ").append(_isSource+"");
        s.append("; Geometry = ").append(_geometryType);
        s.append("; Projection = ").append(_projectionType);
        s.append("; OverlayId =").append(_overlayId);
        s.append("; \n");
        s.append("Nullified = "+_nullified+"\n");
        return s.toString();
    }

    /**
     * If an overlay is set externally where oi is related to this, then set
     * that external overlay.  Otherwise, let this instance determine the overlay
     * and internally set.
     */
    @Override
    public void setOverlay(RdrImageOverlay oi)
    {
        // The current mode is re-applied, so a displayed overlay is swapped for the new one. When
        // the mode is off, this only re-points the rotation source at _finalImage.
        if (_externalOverlay != oi) {
            _externalOverlay = oi;
            enableOverlayMode(_overlayMode);
        }
    }

    /**
     * Return the external overlay if set.  Otherwise, return the internal overlay if set.
     * Otherwise, return null.
     */
    @Override
    public RdrImageOverlay getOverlay()
    {
        // The external overlay always takes precedence over the internal one.
        if (_externalOverlay != null) {
            return _externalOverlay;
        } else if (_overlay != null) {
            return _overlay;
        }
        return null;
    }

    @Override
    public String getOverlayId()
    {
        return _overlayId;
    }

    @Override
    public RenderedImage getLoadImage()
    {
        return _loadImage;
    }
}
