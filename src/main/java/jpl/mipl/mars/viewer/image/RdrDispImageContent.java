/*
 * Builds a displayable disparity product on top of the parent's formatted image chain. After the
 * parent graph is built, a zero-valued constant band the size of the loaded image is scaled by the
 * current zoom. It is then band-merged after the formatted image, twice when the source has one
 * band, and the merge becomes the final image. setScale keeps the padding band's zoom in step with
 * the parent's. Band count, per-band labels and a fixed 0 to 1024 histogram are all derived from
 * the loaded image.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrDispImageContent extends RdrFormatImageContent {

	private final String __classname = RdrDispImageContent.class.getName();

	protected ParameterBlockJAI _constantPB, _mergePB;
	protected RenderedOp _constantImage, _mergeImage;
	protected ParameterBlockJAI _cScalePB;
	protected RenderedOp _cScaleImage;
	protected static int _bandCount = 2;

	public RdrDispImageContent(String fileName, String ext,
			PropertyManager model) {
		// The default data range of 0 to 1024 is the same range the histogram below covers.
		this(fileName, ext, model, 0.0, 1024.0);
	}

	protected RdrDispImageContent(String fileName, String ext,
			PropertyManager model, double dataMin, double dataMax) {
		super(fileName, ext, model, dataMin, dataMax);
	}

	public RdrDispImageContent(RenderedOp image, String fileName, String ext,
			PropertyManager model) {
		this(image, fileName, ext, model, 0.0, 1024.0);
	}

	public RdrDispImageContent(RenderedOp image, String fileName, String ext,
			PropertyManager model, double dataMin, double dataMax) {
		super(image, fileName, ext, model, dataMin, dataMax);
	}

	/**
	 * Create the JAI graph that's used to create this product.
	 */
	protected void createGraph() {
		// The parent graph is built first; the inherited _loadImage, _formatImage and _scale are
		// read right after it.
		super.createGraph();

		boolean singleBand = (_loadImage.getNumBands() == 1);

		// This is a one-band byte constant of value 0. It is sized to the loaded image, so it
		// needs the same zoom as the formatted image it is merged with.
		Byte[] bandValues = new Byte[1];
		bandValues[0] = new Byte("0");
		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width", new Float(_loadImage.getWidth()));
		_constantPB.setParameter("height", new Float(_loadImage.getHeight()));
		_constantPB.setParameter("bandValues", bandValues);
		_constantImage = JAI.create("constant", _constantPB);

		_cScalePB = new ParameterBlockJAI("scale");
		_cScalePB.setSource(_constantImage, 0);
		_cScalePB.setParameter("xScale", _scale);
		_cScalePB.setParameter("yScale", _scale);
		_cScaleImage = JAI.create("scale", _cScalePB);

		// Formatted bands come first, then the zero band(s). A 1-band disparity becomes 3 bands
		// (value, 0, 0), and a 2-band line/sample image becomes 3 bands (line, sample, 0).
		_mergePB = new ParameterBlockJAI("bandmerge");
		_mergePB.setSource(_formatImage, 0);
		_mergePB.setSource(_cScaleImage, 1);
		if (singleBand) {
			_mergePB.setSource(_cScaleImage, 2);
		}

		_mergeImage = JAI.create("bandmerge", _mergePB);

		_finalImage = _mergeImage;

	}

	/**
	 * Set the scale for zoom purposes.
	 * 
	 * @param s
	 *            the scale.
	 */
	public void setScale(float s) {
		super.setScale(s);
		// The constant's scale node is only retuned when the zoom actually changed; resetting its
		// parameter block makes JAI regenerate that node.
		if (_cScalePB.getFloatParameter("xScale") != s) {
			_cScalePB.setParameter("xScale", s);
			_cScalePB.setParameter("yScale", s);
			_cScaleImage.setParameterBlock(_cScalePB);
		}

	}

	public void nullify() {
		_mergeImage = null;
		_mergePB = null;

		_cScaleImage = null;
		_cScalePB = null;

		_constantImage = null;
		_constantPB = null;

		// This class's own nodes are dropped before the parent releases the images they were built
		// on.
		super.nullify();

	}

	protected String[] getDataNodeKeys() {
		int bandCount = getBandCount();

		String[] keys = new String[bandCount];

		// Two bands are labelled line and sample, and counts above two get numbered labels. A null
		// load image gives 0 bands and an empty array.
		if (bandCount == 2) {
			keys[0] = "Line";
			keys[1] = "Sample";
		} else if (bandCount == 1) {
			keys[0] = "Disparity";
		} else {
			for (int i = 0; i < bandCount; i++) {
				keys[i] = "Disparity " + (i + 1);
			}
		}

		return keys;

	}

	public int getBandCount() {
		return (_loadImage == null) ? 0 : _loadImage.getNumBands();
	}

	/**
	 * Create our histogram
	 * 
	 * @return the created histogram
	 */
	protected Histogram createHistogram() {
		// 1024 bins over 0 to 1024 give bins of width 1; for example, the value 37.5 falls in bin
		// 37.
		int[] numBins = { 1024 };
		double[] lowBins = { 0 };
		double[] highBins = { 1024 };
		return new Histogram(numBins, lowBins, highBins);

	}

}
