/*
 * Builds a JAI chain that turns an error map into a false-colour RGB overlay. Intensity comes from
 * a converter fed by the source and formatted images. Hue is the formatted image inverted, scaled
 * and clamped. Saturation is a thresholded copy of the formatted image. The three bands are merged
 * as IHS and converted to sRGB. Either constructor ends in init, which stores the inputs,
 * registers for model events and builds the graph once. nullify detaches from the model and drops
 * every stage.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.beans.PropertyChangeEvent;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.swing.JPanel;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.RdrOverlaySourceConverter;

/**
 * Class that implements <code>RdrImageOverlay</code> for the purpose of handling Error Maps.
 * 
 * @see jpl.mipl.mars.viewer.image.RdrImageOverlay
 * @see jpl.mipl.mars.viewer.image.RdrFormatImageOverlay
 * @see jpl.mipl.mars.viewer.image.RdrImageOverlayFactory
 * 
 *  
 */
public class RdrErrorImageOverlay implements RdrImageOverlay {
	private final String __classname = RdrErrorImageOverlay.class.getName();

	protected PropertyManager _model = null;

	protected RenderedOp _finalImage = null;

	protected RenderedOp _formattedImage = null;

	protected RenderedOp _unformattedImage = null;

	protected RenderedOp _sourceImage = null;

	protected String _type;

	protected JPanel _controlPanel = null;

	/**
	 * Holds the last zoom factor seen, read in init and refreshed on zoom_factor events; nothing
	 * in the graph reads it.
	 */
	protected float _scale = 0;

	// tunables
	protected double _satConstant = 175;

	protected double _hueMinClamp = 0;

	protected double _hueMaxClamp = 169;

	/**
	 * Hue multiplier applied after inversion, so a byte pixel of 0 inverts to 255 and becomes
	 * about 166.
	 */
	protected double _hueScaleConstant = 0.65;

	/**
	 * Three 8-bit byte components in IHS space, with no alpha; the merged image is tagged with it.
	 */
	protected ColorModel _ihsColorModel33;

	protected ImageLayout _ihsLayout;

	protected RenderingHints _layoutHint;

	protected ParameterBlockJAI _ihsMergePB;

	protected ParameterBlockJAI _rgbPB;

	protected RenderedOp _ihsMergeImage;

	protected RenderedOp _rgbImage;

	// needed during display configuration
	protected ParameterBlockJAI _intPrimePB;

	protected ParameterBlockJAI _huePrimePB;

	protected ParameterBlockJAI _satPrimePB;

	protected RenderedOp _intPrimeImage;

	protected RenderedOp _huePrimeImage;

	protected RenderedOp _satPrimeImage;

	protected RdrImageContent _sourceContent;

	RdrOverlaySourceConverter _sourceConverter;

	protected ParameterBlockJAI _hueInvertPB;

	protected RenderedOp _hueInvertImage;

	protected ParameterBlockJAI _hueScalePB;

	protected RenderedOp _hueScaleImage;

	protected ParameterBlockJAI _threshPB;

	protected ParameterBlockJAI _scalePB;

	protected RenderedOp _threshImage;

	protected RenderedOp _scaleImage;

	public RdrErrorImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, String imagePath,
			PropertyManager model, String type) {

		// The overlay owns this content, and nullify releases it; the second constructor leaves it
		// null.
		_sourceContent = RdrImageContentFactory.createProduct(imagePath, type,
				model);

		// The content's non-rotated image becomes the source passed to the converter.
		init(formattedImage, unformattedImage,
				(RenderedOp) _sourceContent.getNonRotatedImage(), model, type);
	}

	public RdrErrorImageOverlay(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager model, String type) {
		init(formattedImage, unformattedImage, sourceImage, model, type);
	}

	protected void init(RenderedOp formattedImage,
			RenderedOp unformattedImage, RenderedOp sourceImage,
			PropertyManager model, String type) {
		

		_formattedImage = formattedImage;
		_unformattedImage = unformattedImage;
		_sourceImage = sourceImage;// this is the actual loaded image		
		_model = model;
		_type = type;
		// Needs a non-null model that has a zoom_factor property.
		_scale = _model.getFloatProperty("zoom_factor");

		// Registered before the graph is built, so nullify must be called to remove this listener.
		_model.addPropertyChangeListener(this);

		_sourceConverter = new RdrOverlaySourceConverter(_sourceImage,					_formattedImage);

		createGraph();

	}

	protected void createGraph() {
		// IHS space for byte data, one band per component
		_ihsColorModel33 = new ComponentColorModel(IHSColorSpace.getInstance(),
				new int[] { 8, 8, 8 }, false, false,
				ColorModel.OPAQUE, DataBuffer.TYPE_BYTE);

		// The converter's output supplies the intensity band of the IHS merge.
		_intPrimeImage=	_sourceConverter.getResult();

		// Inverting makes low error values give large hue values before scaling.
		_hueInvertPB = new ParameterBlockJAI("invert");
		_hueInvertPB.setSource(_formattedImage, 0);
		_hueInvertImage = JAI.create("invert", _hueInvertPB);

		_hueScalePB = new ParameterBlockJAI("multiplyConst");
		_hueScalePB.setSource(_hueInvertImage, 0);
		_hueScalePB.setParameter("constants", new double[] { _hueScaleConstant });
		RenderedOp hueScaleImage = JAI.create("multiplyConst", _hueScalePB);

		// Keeps hue within 0 to 169 whatever the source data type allows.
		_huePrimePB = new ParameterBlockJAI("clamp");
		_huePrimePB.setSource(hueScaleImage, 0);
		_huePrimePB.setParameter("low", new double[] { _hueMinClamp });
		_huePrimePB.setParameter("high", new double[] { _hueMaxClamp });
		_huePrimeImage = JAI.create("clamp", _huePrimePB);

		
		// Pixels inside [1e-07, 255] become _satConstant and those below keep their value, so a
		// zero pixel keeps saturation 0 and shows with no hue.
		_threshPB = new ParameterBlockJAI("threshold");
		_threshPB.setSource(_formattedImage, 0);
		_threshPB.setParameter("low", new double[] { 1e-07 });
		_threshPB.setParameter("high", new double[] { 255.0 });
		_threshPB.setParameter("constants", new double[] { _satConstant });
		_threshImage = JAI.create("threshold", _threshPB);

		// Casts saturation to bytes to match the 8-bit components of the IHS colour model.
		_satPrimePB = new ParameterBlockJAI("format");
		_satPrimePB.setSource(_threshImage, 0);
		_satPrimePB.setParameter("dataType", DataBuffer.TYPE_BYTE);
		_satPrimeImage = JAI.create("format", _satPrimePB);

	

		// The layout for use with ColorSpace ops
		_ihsLayout = new ImageLayout();
		_ihsLayout.setColorModel(_ihsColorModel33);
		// Passing this layout to bandmerge makes the merged image carry the IHS colour model,
		// which colorconvert needs to read the bands as IHS.
		_layoutHint = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, _ihsLayout);

		// Source order is the band order the IHS space expects: 0 intensity, 1 hue, 2 saturation.
		_ihsMergePB = new ParameterBlockJAI("bandmerge");
		_ihsMergePB.setSource(_intPrimeImage, 0);// intensity
		_ihsMergePB.setSource(_huePrimeImage, 1);// hue
		_ihsMergePB.setSource(_satPrimeImage, 2);// saturation
		_ihsMergeImage = JAI.create("bandmerge",										_ihsMergePB, _layoutHint);

		// Converts from the merged image's IHS model to an opaque 8-bit sRGB model.
		_rgbPB = new ParameterBlockJAI("colorconvert");
		_rgbPB.setParameter("colorModel", new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 8, 8,
						8 }, false, false, Transparency.OPAQUE,
						DataBuffer.TYPE_BYTE));

		_rgbPB.setSource(_ihsMergeImage, 0);
		_rgbImage = JAI.create("colorconvert", _rgbPB);

		_finalImage = _rgbImage;
	}

	public RenderedImage getImage() {
		return _finalImage;
	}

	/**
	 * This overlay has no control panel.
	 */
	public JPanel getControl() {
		return null;
	}

	/**
	 * Only zoom_factor is handled, and it only updates _scale; the graph is not rebuilt.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();

		if (propName.equalsIgnoreCase("zoom_factor")) {
			float scale = ((Float) evt.getNewValue()).floatValue();
			if (scale != _scale)
				_scale = scale;
		}

	}

	/**
	 * Afterwards getImage returns null. The converter and any owned source content are nullified
	 * too, and the null checks let a second call run harmlessly.
	 */
	public void nullify() {
		if (_model != null)
			_model.removePropertyChangeListener(this);

		_model = null;
		_finalImage = null;
		_rgbImage = null;
		_rgbPB = null;
		_ihsMergeImage = null;
		_ihsMergePB = null;
		_satPrimeImage = null;
		_satPrimePB = null;
		_threshImage = null;
		_threshPB = null;
		_scaleImage = null;
		_scalePB = null;
		_huePrimeImage = null;
		_huePrimePB = null;
		_hueScaleImage = null;
		_hueScalePB = null;
		_hueInvertImage = null;
		_hueInvertPB = null;
		_intPrimeImage = null;
		_intPrimePB = null;
		_sourceImage = null;
		_unformattedImage = null;
		_formattedImage = null;
		if (_sourceConverter != null) {
			_sourceConverter.nullify();
			_sourceConverter = null;
		}

		if (_sourceContent != null) {
			_sourceContent.nullify();
			_sourceContent = null;
		}
	}

	/**
	 * Preferences are ignored by this overlay.
	 */
	public void checkPreferences(ImagePreferenceIdentifier id) {
	}

	public void readPreference(ImagePreferenceElement element) {
	}

	/**
	 * Debug helper that prints colour model details to standard output. It casts the colour space
	 * to ICC_ColorSpace to read its profile.
	 */
	protected void printColorModel(RenderedOp image, String msg) {
		System.out.println(">>Color Model info for " + msg);
		ColorModel cm = image.getColorModel();
		if (cm != null) {
			System.out.println("Num components = " + cm.getNumComponents());
			System.out.println("Color space ID = "
					+ cm.getColorSpace().getType());
			System.out.println("Pixel size     = " + cm.getPixelSize());
			System.out.println("ColorModel itself = " + cm);
			ICC_Profile prof = ((ICC_ColorSpace) image.getColorModel()
					.getColorSpace()).getProfile();
			System.out.println("ICC Profile itself = " + prof);

		} else
			System.out.println("ColorModel is NULL");
		System.out.println();
		System.out.println();
	}

	/**
	 * Debug helper that prints the image's sample model and data type, or a note when the sample
	 * model is null.
	 */
	protected void printSampleModel(RenderedOp image, String msg) {
		System.out.println(">>Sample Model info for " + msg);
		SampleModel sm = image.getSampleModel();
		if (sm != null) {
			System.out.println("Data Type      = " + sm.getDataType());
			System.out.println("SampleModel itself = " + sm);
		} else
			System.out.println("SampleModel is NULL");
		System.out.println();
		System.out.println();
	}

}
