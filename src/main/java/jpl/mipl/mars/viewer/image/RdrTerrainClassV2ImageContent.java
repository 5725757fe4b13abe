/*
 * Extends the value-to-hue map content for a product whose band 0 holds a class value and whose
 * further bands hold confidence. It names the bands for data display and shows confidence samples
 * as fractions of 255 rather than raw integers. Band 0 formatting, graph building, control, scale,
 * preferences and cleanup are all handed to the superclass unchanged.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

/**
 * This class adds functionality on top of the RdrValueHue Image
 * to normalize the confidence to decimal value rather than integer
 *
 */
public class RdrTerrainClassV2ImageContent extends RdrValueHueMapImageContent {

	private final String __classname  = RdrTerrainClassV2ImageContent.class.getName();

	/**
	 * Parallel tables in which index i of each array describes class value i; for example, value 1
	 * is Sand with hue 85, or 120 on the 360 scale.
	 */
	public static final int[] valueArray = { 0, 1, 2, 3, 4, 5, 6 };
	public static final int[] hueArray = { 0, 85, 155, 43, 21, 1, 128 };
	public static final int[] hueArray360 = { 0, 120, 215, 60, 30, 1, 180 };
	public static final String[] nameArray = { "None", "Sand", "Small rocks", "Bedrock", "Large Rocks", "Outcrop", "Wheel Tracks" };
	public static final String BAND0_LABEL = "terrain";
	public static final String BANDN_LABEL = "confidence";

	/**
	 * Confidence samples are clamped to this range before being divided by CONFIDENCE_MAX.
	 */
	public static final float CONFIDENCE_MIN = 0;
	public static final float CONFIDENCE_MAX = 255;

	public RdrTerrainClassV2ImageContent(String fileName, String type, PropertyManager model) {
		super(fileName, type, model );
	}

	protected RdrTerrainClassV2ImageContent(String fileName, String type, PropertyManager model, double minClamp, double maxClamp) {
		super( fileName, type, model, minClamp, maxClamp );
	}

	protected RdrTerrainClassV2ImageContent(String fileName, String type, PropertyManager model, double minClamp, double maxClamp, boolean isConfidence) {
		super( fileName, type, model, minClamp, maxClamp, isConfidence );
	}

	public RdrTerrainClassV2ImageContent(RenderedOp sourceImage, String fileName, String type, PropertyManager model) {
		super(sourceImage, fileName, type, model);
	}

	protected RdrTerrainClassV2ImageContent(RenderedOp sourceImage, String fileName, String type, PropertyManager model, double minClamp, double maxClamp) {
		super(sourceImage, fileName, type, model, minClamp, maxClamp);
	}

	protected RdrTerrainClassV2ImageContent(RenderedOp sourceImage, String fileName, String type, PropertyManager model, double minClamp, double maxClamp, boolean isConfidence) {
		super(sourceImage, fileName, type, model, minClamp, maxClamp, isConfidence);
	}


	@Override
	protected void createGraph() {

		super.createGraph();

	}

	@Override
	protected String[] getDataNodeKeys() {

		// Produces one key per band, with band 0 labelled terrain. Exactly two bands give the
		// plain confidence key, while more bands get numbered keys; for example, three bands yield
		// terrain, confidence1, confidence2. A zero-band image gives an empty array.
		int numBands = _loadImage.getNumBands();

		String[] keys = new String[numBands];
		if( numBands > 0 ) {
			keys[0] = BAND0_LABEL;
		}

		if( numBands == 2 ) {
			keys[1] = BANDN_LABEL;
		}
		else if( numBands > 2 ) {
			for( int i = 1; i < numBands; i++) {
				keys[i] = BANDN_LABEL+i;
			}
		}

		return keys;

	}

	@Override
	protected void createControl() {

		super.createControl();
	}

	protected String normalizeConfidence(float value) {

		// For example, 128 becomes 0.502, 300 clamps to 1.000 and -5 clamps to 0.000.
		// String.format uses the default locale, so the decimal separator follows that locale.
		if( value < CONFIDENCE_MIN) { value = (float)CONFIDENCE_MIN; }
		if( value > CONFIDENCE_MAX) { value = (float)CONFIDENCE_MAX; }
		value = value / CONFIDENCE_MAX;
		return String.format( "%.3f", value );
	}

	@Override
	protected String formatBandSample(int sampleNum, float value) {

		// Every band after the first is treated as confidence, while band 0, the class value,
		// keeps the superclass formatting.
		if( sampleNum > 0 ) {
			return normalizeConfidence( value );
		}

		return super.formatBandSample( sampleNum, value );
	}

	@Override
	public void setScale(float scale) {
		super.setScale(scale);
	}

	@Override
	public void readPreference(ImagePreferenceElement preference) {
		super.readPreference(preference);

	}

	@Override
	public void nullify() {
		super.nullify();
	}
}
