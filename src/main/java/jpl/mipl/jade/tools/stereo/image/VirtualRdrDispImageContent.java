package jpl.mipl.jade.tools.stereo.image;

import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import jpl.mipl.io.util.DOMutils;
import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Virtual content for a constant two-band image: band 0 holds the line disparity and band 1 the
 * sample disparity. The image is scaled, then rotated. It has no file, no real label and no
 * overlays.
 */
public class VirtualRdrDispImageContent implements RdrImageContent
{
	protected final String __classname = VirtualRdrDispImageContent.class.getName();

	///////////////////////////////////////
	// This section deals with the variables used.


	/**
	 * The number of bands that this object contains.
	 */
	protected static final int BAND_COUNT = 2;

	protected static final String NOT_APPLICABLE = "N/A";


	// Not initiated during construction.
	protected int _geometryType = -1;

	protected int _sizeType = 2;

	protected int _projectionType = 0;

	/**
	 * Does this object represent the geometry source of other bands and overlays?
	 */
	protected boolean _isSource = false;


	// Zoom amount for the image.
	protected float _scale;

	// Rotation angle in radians.
	protected float _rotateAngle;


	// The translation components.
	protected float _xTrans;

	protected float _yTrans;


	// The disparity amount.
	protected float _sampleDisparity;

	protected float _lineDisparity;


	protected List<Float> _disparities;


	protected float _width;

	protected float _height;


	protected boolean _createImage;


	// The name that is displayed.
	protected String _displayName;

	/**
	 * The string names for the current data for the current coordinate
	 */
	protected String[] _dataKeys = new String[0];

	// The tree of data elements for the current coordinate.
	protected DefaultMutableTreeNode _dataNode = null;

	/**
	 * For each dataNode, these are the names of the subnodes.
	 */
	protected DefaultMutableTreeNode[] _subNodes = null;

	/**
	 * An optional product type name for this image.  Good for naming operations.
	 */
	protected String _productType = null;

	/**
	 * The imageTypeId is the instanceof the same type of image, and is considered
	 * as the name for that type.
	 */
	protected String _imageTypeId = null;


	// An optional control.
	protected JPanel _controlPanel = null;

	protected JPanel _controlComp = null;


	/**
	 * The model that communicates viewer-wide information when changed.
	 */
	protected PropertyManager _model;


	/**
	 * Used to find resource files like colormap and such.
	 */
	protected MarsImageFileFinder _fileFinder;


	/**
	 * Set to true in the nullify() method.
	 */
	protected boolean _nullified = false;


	///////////////////////////////////////
	// This section deals with JAI things.


	/**
	 * The required JAI operations used to load and display the image.
	 * They are declared in order from source to draw operation.
	 */
	protected ParameterBlockJAI _scalePB = null;

	protected ParameterBlockJAI _rotatePB = null;


	// Other images in the operation lineage.
	protected RenderedOp _loadImage = null;

	protected RenderedOp _scaleImage = null;

	protected RenderedOp _rotateImage = null;

	protected RenderedOp _finalImage = null;

	protected ParameterBlockJAI _constantPB = null;

	protected RenderedOp _constantImage = null;

	// Used to turn on using the new affine or older rotate operation.
	protected boolean _useAffineForRotation = true;


	/**
	 * This document holds the meta data associated with the image.
	 */
	protected Document _label = null;


	///////////////////////////////////////
	// This section contains construction and initiation mehtods.


	public VirtualRdrDispImageContent(String productType, PropertyManager model, int width, int height, boolean create, float disparity)
	{

		// A single disparity value is used for both the line and sample bands.
		this(productType, model, width, height, create, disparity, disparity);
	}

	public VirtualRdrDispImageContent(String productType, PropertyManager model, int width, int height, boolean create, float lineDisparity, float sampleDisparity)
	{
		_model = model;
		_model.addPropertyChangeListener(this);

		// Set the image information first.
		_width = width;
		_height = height;
		_createImage = create;

		_productType = productType;

		_scale = 1.0f;

		_sampleDisparity = sampleDisparity;
		_lineDisparity = lineDisparity;

		init();
	}

	protected void init()
	{
		_fileFinder = (MarsImageFileFinder)_model.getProperty("file_finder");
		_displayName = _productType;

		// Line first, then sample. This order must match getDataNodeKeys() and the band order in
		// createGraph().
		_disparities = new java.util.ArrayList<Float>();
		_disparities.add(new Float(_lineDisparity));
		_disparities.add(new Float(_sampleDisparity));

		build();
	}


	///////////////////////////////////////
	// This section contains constructor helper methods.

	/**
	 * This builds and creates the components that this object uses.
	 */
	public void build()
	{
		try
		{
			// When create is false, no images are built and getImage() returns null. The
			// coordinate mapping methods need these images, so they require create to be true.
			if (_createImage)
			{
				createGraph();
				createRotatableImage();
			}

			createControl();
			createDataNode();
		}
		catch (RuntimeException ex)
		{
			// We need to break down any stuff that was created.
			nullify();

			ex.printStackTrace();
			throw ex;

		}
	}

	/**
	 * Constructs the graph for the known current chains.  After this is called, the
	 * final image can be accessed through getImage().  If you need any of the
	 * intermediates, then access them through the internal references.
	 */
	protected void createGraph()
	{
		// The Float band values make the constant image float-typed; band 0 is line and band 1 is
		// sample.
		Float[] bandValues = new Float[BAND_COUNT];
		bandValues[0] = new Float(_lineDisparity);
		bandValues[1] = new Float(_sampleDisparity);

		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width", new Float(_width));
		_constantPB.setParameter("height", new Float(_height));
		_constantPB.setParameter("bandValues", bandValues);
		_constantImage = JAI.create("constant",_constantPB);


		// To keep things consistent, the scale operation is performed
		// after the load, since currently there is no post load
		// operation.
		_scalePB = new ParameterBlockJAI("scale");
		_scalePB.setSource(_constantImage, 0);
		// _scale is 1 at construction; translation parameters are applied only later by the
		// translation setters.
		_scalePB.setParameter("xScale", _scale);
		_scalePB.setParameter("yScale", _scale);

		_scaleImage = JAI.create("scale", _scalePB);

		// This is the unrotated image; createRotatableImage() must run after this method because
		// it reads it.
		_finalImage = _scaleImage;
	}

	protected void createRotatableImage()
	{

		if (_useAffineForRotation)
		{
			_rotatePB = new ParameterBlockJAI("affine");
			_rotatePB.setSource(_finalImage, 0);

			// getRotateInstance turns about the origin of the scaled image, not its center.
			// Bilinear interpolation only blends values along the image edges, since the data is
			// constant.
			AffineTransform trans = AffineTransform.getRotateInstance(_rotateAngle);
			_rotatePB.setParameter("transform", trans);
			_rotatePB.setParameter("interpolation", new InterpolationBilinear());

			_rotateImage  = JAI.create("affine", _rotatePB);
		}
		else
		{
			_rotatePB = new ParameterBlockJAI("rotate");
			_rotatePB.setSource(_finalImage, 0);

			_rotatePB.setParameter("angle", _rotateAngle);
			_rotatePB.setParameter("interpolation", new InterpolationBilinear());
			_rotateImage  = JAI.create("rotate", _rotatePB);
		}
	}

	protected void createControl()
	{
	}


	///////////////////////////////////////
	// This section contains get methods.


	public int getBandCount()
	{
		return BAND_COUNT;
	}


	//
	// Interface: ImageContent
	//
	public JPanel getControl()
	{
		return null;
	}

	public JPanel getControlComponent()
	{
		return null;
	}

	/**
	 * The final image after any operation in the lineage has been applied.
	 */
	public RenderedImage getImage()
	{
		return _rotateImage;
	}

	public RenderedImage getNonRotatedImage()
	{
		return _finalImage;
	}


	protected String[] getDataNodeKeys()
	{
		return new String[]
			{"line", "sample"};
	}

	protected void createDataNode()
	{
		_dataKeys = getDataNodeKeys();
		String title = _displayName;

		_dataNode = new DefaultMutableTreeNode(title);

		for (int i = 0; i < _dataKeys.length; i++)
		{
			_dataNode.add(new DefaultMutableTreeNode(_dataKeys[i] + " = "+NOT_APPLICABLE));
		}

		// Get the last known mouse coordinate.
		Point mouse = (Point)_model.getProperty("image_mouse_coordinates");
		if (mouse != null)
		{
			// Passing this content's own types makes the type checks in updateCoordinate() pass.
			updateCoordinate(mouse.x, mouse.y, _geometryType, _sizeType, _projectionType, _productType);
		}
	}

	public DefaultMutableTreeNode getDataNode()
	{
		return _dataNode;
	}


	/**
	 * Does nothing, there are no preferences for this image.
	 */
	public void checkPreferences()
	{
	}

	/**
	 * Set the scale of the image.  Must be a positive value.
	 */
	public void setScale(float scale)
	{
		// Zero and negative scales are rejected, including those arriving through a zoom_factor
		// event.
		if (scale <= 0f)
			throw new IllegalArgumentException(__classname +"::setScale(): "
					+"Scale factor must be a positive float value.  Parameter : "+scale);

		if (_scale != scale)
		{
			_scale = scale;

			// Before the graph exists, the value is only stored and is then used when the graph is
			// built.
			if (_scalePB != null && _scaleImage != null)
			{
				_scalePB.setParameter("xScale", _scale);
				_scalePB.setParameter("yScale", _scale);
				// Resetting the parameter block makes JAI re-render this node and the nodes built
				// on it.
				_scaleImage.setParameterBlock(_scalePB);
			}
		}
	}

	/**
	 * Returns the scale amount of the current view port.
	 */
	public float getScale()
	{
		return _scale;
	}

	public String getType()
	{
		return _productType;
	}

	public String getFilename()
	{
		return null;
	}

	public String getFilepath()
	{
		return null;
	}


	// We do not have a control.
	public boolean hasControl()
	{
		return false;
	}



	///////////////////////////////////////
	// This section contains listener implemented methods.

	/**
	 * Reacts to changes of the model's properties.
	 */
	public void propertyChange(PropertyChangeEvent e)
	{
		// First, get the name of the event that was thrown.
		String name = e.getPropertyName();

		// ... Check for "zoom_factor" event...
		if (name.equalsIgnoreCase("zoom_factor"))
		{
			float scale = ((Float)e.getNewValue()).floatValue();

			if (scale != _scale)
			{
				setScale(scale);
			}
		}

		// ... Check for "rotation_angle" event...
		if (name.equalsIgnoreCase("rotation_angle"))
		{
			float angle = ((Float)e.getNewValue()).floatValue();
			if (angle != _rotateAngle)
			{
				setRotationAngle(angle);
			}
		}

		// ... Check for "file_finder" event...
		if (name.equalsIgnoreCase("file_finder"))
		{
			MarsImageFileFinder finder = (MarsImageFileFinder)e.getNewValue();

			if (finder != _fileFinder)
			{
				_fileFinder = finder;
			}
		}

		if (name.equalsIgnoreCase("view_overlays"))
		{
			((Boolean)e.getNewValue()).booleanValue();
		}
	}


	public int getSizeType()
	{
		return _sizeType;
	}

	public void setSizeType(int type)
	{
		_sizeType = type;
	}

	public int getGeometryType()
	{
		return _geometryType;
	}

	public void setGeometryType(int type)
	{
		_geometryType = type;
	}

	public int getProjectionType()
	{
		return _projectionType;
	}

	public void setProjectionType(int type)
	{
		_projectionType = type;
	}

	/**
	 * Does this image content represent the geometry source of other overlays and bands?
	 */
	public boolean isSource()
	{
		return _isSource;
	}

	public void setSource(boolean flag)
	{
		_isSource = flag;
	}

	/**
	 * Break everything and release references, such as
	 * the model instance.
	 */
	public void nullify()
	{
		// First, remove this as a listener from the model, or it will call
		// other evil model listeners who also have references to this object.
		if (_model != null)
		{
			_model.removePropertyChangeListener(this);
		}


		// Then, we need to remove all our references in something safe with
		// the order the images are referenced in.
		_finalImage = null;

		_rotateImage = null;
		_rotatePB = null;

		_scaleImage = null;
		_scalePB = null;

		_loadImage = null;

		_controlPanel = null;

		_model = null;

		// This is to check to see if nullify() is called by something else.
		_nullified = true;
	}

	/**
	 * Does nothing, this image content does not use a source image.
	 */
	public void setSourceImage(RenderedOp source)
	{
	}

	public RenderedOp getSourceImage()
	{
		return null;
	}


	/**
	 * If true, then this object must not interact with the user.  This
	 * will happen if the owner of this object wishes to display it with
	 * another object.
	 */
	public void enableOverlayMode(boolean flag)
	{
	}

	/**
	 * If true, then this object must not interact with the user.  This
	 * will happen if the owner of this object wishes to display it with
	 * another object.
	 */
	public boolean getOverlayMode()
	{
		return false;
	}

	/**
	 * Called when the mouse moves over the image control.  Here we will check
	 * to make sure the move cooresponds with us and update our information.
	 */
	public void updateCoordinate(int x, int y, int geometry, int media, int projection, String product)
	{
		// Updates only when the caller's geometry, size and projection types match this content's
		// own. The defaults are -1, 2 and 0.
		if (_geometryType != geometry)
		{
			return;
		}
		if (_sizeType != media)
		{
			return;
		}
		if (_projectionType != projection)
		{
			return;
		}

		boolean outOfBounds = false;
		boolean invalid = false;

		List<Float> data = null;

		// Check for null coordinates.
		if (x == Integer.MIN_VALUE && y == Integer.MIN_VALUE)
		{
			outOfBounds = true;
		}

		// Check for valid coordinates.
		if (!outOfBounds)
		{
			// A zero-sized image skips the bounds check.
			if (!(_width == 0 && _height == 0) && (x < 0 || y < 0 || x >= _width || y >= _height))
			{
				invalid = true;
			}

			if (!invalid)
			{
				// If there is no data grab function, do not execute remainder
				// of code below as it is not applicable.
				if (_dataKeys.length == 0)
				{
					return;
				}

				// The same disparities are shown at every in-bounds pixel.
				data = _disparities;
			}
			else
			{
				outOfBounds = true;
			}
		}

		if (outOfBounds)
		{
			data= new java.util.ArrayList<Float>();
		}

		Enumeration enu = _dataNode.children();
		int n = -1;
		while (enu.hasMoreElements())
		{
			n++;
			Object value = null;
			// Children beyond the data list, as with the empty list used out of bounds, show N/A.
			if (n < data.size())
			{
				value = data.get(n);
			}
			if (value == null)
			{
				value = NOT_APPLICABLE;
			}


			MutableTreeNode node = (MutableTreeNode)enu.nextElement();
			// The index into _dataKeys relies on createDataNode() having added exactly one child
			// per key, in key order.
			node.setUserObject(_dataKeys[n] +" = " +value);
		}
	}

	/**
	 * Called with a position of the source image; updateCoordinate already takes
	 * it as such, the disparities being the same everywhere.
	 */
	public void updateSourceCoordinate(int x, int y)
	{
		updateCoordinate(x, y, _geometryType, _sizeType, _projectionType, _productType);
	}

	/**
	 * Returns an arraylist of data values that pertain to the axis (x, y) given.  This
	 * means that each object within the arraylist cooresponds to a data value for a band
	 * represented by that axis.
	 */
	public List<Float> getPixelData(int x, int y)
	{
		// The coordinates are ignored, and the internal list itself is returned, not a copy.
		return _disparities;
	}



	/**
	 * Transforms the JCanvas coordinates to a point on the loaded
	 * source image.  If the point falls outside the source image, then
	 * null is returned.
	 */
	public java.awt.Point getSourceImageCoordiantes(int x, int y)
	{
		boolean inBounds = false;

		//
		// Do a backward map from the displayed image units to the
		// unscaled intermediate unit for scaling.  Check bounds.
		//

		// We need to add any offsets involved. For rotated images that are
		// expanded to fit their rotation, they will have offset values.
		// First, the coordinates of _rotateImage have to be given in the
		// offset form of the image, so we need to add to that too.
		int xCoord = x + _rotateImage.getMinX();
		int yCoord = y + _rotateImage.getMinY();
		Point2D source = new Point2D.Double(xCoord, yCoord);

		// Next do the backward mapping to get the coordinate to be the unscaled
		// probably small image that is rotated, which was sized and/or positioned.
		source = JAICoordinateMapper.backwardMap(_rotateImage, source, _constantImage);
		if (source == null)
		{
			return null;
		}

		// Casting truncates toward zero, so a mapped -0.7 becomes (int)(-0.2) = 0 and counts as
		// inside column 0. The forward mapping uses floor and would reject the same point.
		int xScale = (int)(source.getX()+0.5);
		int yScale = (int)(source.getY()+0.5);

		// Check to see if this coordinate is within our image's dimensions.
		if (xScale >= 0 && yScale >= 0 && xScale < _constantImage.getWidth() && yScale < _constantImage.getHeight())
		{
			inBounds = true;
		}

		if (inBounds)
		{
			return new java.awt.Point(xScale, yScale);
		}
		return null;
	}

	/**
	 * Transforms the source image coordinates to a point on the loaded
	 * final image.  If the point falls outside the final image, then
	 * null is returned.
	 */
	public java.awt.Point getFinalImageCoordiantes(int x, int y)
	{
		boolean inBounds = false;

		// Check to see if this coordinate is within our image's dimensions.
		if (x < 0 || y < 0 || x >= _constantImage.getWidth() || y >= _constantImage.getHeight())
		{
			return null;
		}

		// The coordinate given is in the unscaled offset form of the
		// original loaded image (include layout).  Map it to the final
		// image.

		int xCoord = x + _constantImage.getMinX();
		int yCoord = y + _constantImage.getMinY();

		Point2D source = new Point2D.Double(xCoord, yCoord);

		// First, forward maps from the original unformatted image, through the
		//	band manipulation and final scaling method for the final coordinates.
		source = JAICoordinateMapper.forwardMap(_constantImage, source, _rotateImage);
		if (source == null)
		{
			return null;
		}

		// The final coordinates are from the _rotateImage...convert to its format.
		int xFinal = (int)Math.floor(source.getX()+0.5);
		int yFinal = (int)Math.floor(source.getY()+0.5);

		// Add any offset...
		xFinal -= _rotateImage.getMinX();
		yFinal -= _rotateImage.getMinY();

		// Verify it.
		if (xFinal >= 0 && yFinal >= 0 && xFinal < _rotateImage.getWidth() && yFinal < _rotateImage.getHeight())
		{
			inBounds = true;
		}

		if (inBounds)
		{
			return new java.awt.Point(xFinal, yFinal);
		}
		return null;
	}

	public Document getLabel()
	{
		// The label is built on first request and then reused.
		if (_label == null)
		{
			extractLabel();
		}
		return _label;
	}

	/**
	 * Builds a placeholder label document, since a virtual image has no label.
	 */
	protected void extractLabel()
	{
		// First, create a document.
		DOMutils util = new DOMutils();
		Document doc = util.getNewDocument();
		Element root = doc.createElement("INFO");

		Element comment = doc.createElement("COMMENT");
		comment.appendChild(doc.createTextNode("/* This is a virtual image type, no label exists. */"));
		root.appendChild(comment);

		doc.appendChild(root);

		_label = doc;
	}


	/**
	 * Does nothing, disparity image cannot change stretch type.
	 */
	public void setStretchType(int type)
	{
	}

	/**
	 * Returns no stretch type, this image cannot be stretched.
	 */
	public int getStretchType()
	{
		return 0;
	}

	public void readPreference(ImagePreferenceElement element)
	{
	}

	/**
	 * This should be called before using addOverlay() of the manager implementing the
	 * overlay interface.
	 */
	public void setOverlay(RdrImageOverlay overlay)
	{
		// Do nothing, we do not allow overlays.
	}

	/**
	 * Does nothing, no overlay.
	 */
	public RdrImageOverlay getOverlay()
	{
		return null;
	}

	/**
	 * Does nothing, no overlay.
	 */
	public String getOverlayId()
	{
		return null;
	}

	/**
	 * The laod image is a special case, to support more than just RenderedOp's,
	 * this is needed sine less JAI specific and more bridging Java Image and JAI
	 * branches.  We allow for a RenderedImage source.
	 */
	public RenderedImage getLoadImage()
	{
		return _constantImage;
	}


	/**
	 * This allows the owner of the image, the viewer, to set a type name for this
	 * specific image instance.  Therefore, the type of image is the instance of
	 * this object.
	 */
	public void setImageTypeId(String id)
	{
		_imageTypeId = id;
	}

	/**
	 * Returns the imageTypeId that was set using setImageTypeId().  Will be
	 * null if none was set.
	 */
	public String getImageTypeId()
	{
		return _imageTypeId;
	}

	public void setTranslation(float x, float y)
	{
		_xTrans = x;
		_yTrans = y;

		// Translation changes only the scale node; rotation is applied after it.
		if (_scalePB != null && _scaleImage != null)
		{
			_scalePB.setParameter("xTrans", _xTrans);
			_scalePB.setParameter("yTrans", _yTrans);
			_scaleImage.setParameterBlock(_scalePB);
		}
	}

	public void setXTranslation(float x)
	{
		_xTrans = x;

		if (_scalePB != null && _scaleImage != null)
		{
			_scalePB.setParameter("xTrans", _xTrans);
			_scaleImage.setParameterBlock(_scalePB);
		}
	}

	public float getXTranslation()
	{
		return _xTrans;
	}

	public void setYTranslation(float y)
	{
		_yTrans = y;

		if (_scalePB != null && _scaleImage != null)
		{
			_scalePB.setParameter("yTrans", _yTrans);
			_scaleImage.setParameterBlock(_scalePB);
		}
	}

	public float getYTranslation()
	{
		return _yTrans;
	}


	public void setRotationAngle(float angle)
	{
		// Now, because the user / preferences may enter a huge value for the
		//	rotation angle, we should do some normalization.

		float normalizedAngle = angle;
		float fullCircle = (float)Math.PI * 2.0f;

		// If the absolute angle is larger than half a circle, do a mod.
		if (Math.abs(normalizedAngle) > (float)Math.PI)
		{
			normalizedAngle %= fullCircle;

			if (normalizedAngle < -1.0f * (float)Math.PI)
			{
				normalizedAngle += fullCircle;
			}
			else if (normalizedAngle > (float)Math.PI)
			{
				normalizedAngle -= fullCircle;
			}
		}


		// The comparison is made after normalization. propertyChange() compares the raw event
		// angle, so a raw 5.0 reaches this method again, normalizes to the stored -1.2832 and
		// causes no update.
		if (_rotateAngle != normalizedAngle)
		{
			_rotateAngle = normalizedAngle;

			// Before the rotation node exists, the angle is only stored; createRotatableImage()
			// reads it when it runs.
			if (_rotatePB != null && _rotateImage != null)
			{
				if (_useAffineForRotation)
				{
					_rotatePB.setParameter("transform", AffineTransform.getRotateInstance(_rotateAngle));
				}
				else
				{
					_rotatePB.setParameter("angle", _rotateAngle);
				}
				_rotateImage.setParameterBlock(_rotatePB);
			}
		}
	}

	public float getRotationAngle()
	{
		return _rotateAngle;
	}
}
