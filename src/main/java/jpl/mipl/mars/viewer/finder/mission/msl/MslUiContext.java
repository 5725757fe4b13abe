/*
 * Turns MSL image filenames into display text by asking the wrapped MslImageFileFinder for each
 * filename field and formatting the answers. getTypeShortDisplay joins image type, geometry and
 * special flag into a compact label; getSupplementalDescription builds a parenthesized list of
 * geometry name, special flag and config text; getConfigInfo translates one-letter config values
 * for Mastcam, MAHLI and MARDI only. A special flag of "_" counts as no flag in both display
 * methods. The finder passed to the constructor is the only state.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * Accessor class, providing mission specific Mission Product Curator services as relates to
 * MSL product naming conventions, fields.
 * 
 *
 */
public class MslUiContext implements MissionSpecUiContext {

	MslImageFileFinder info;
	
	public MslUiContext(MslImageFileFinder info) {
		this.info = info;
		
	}

	@Override
	public String getTypeShortDisplay(String filename) {
		// Short display combines image type, geometry and special flag from the filename.
		String shortDesc = null;
		// The short value 1 is passed as it stands.
		String imageType = info.extractImageType(filename, (short) 1);
		String geometry = info.extractGeometry(filename);
		String specialFlag = info.extractSpecialFlag(filename);
		
		// Missing fields get placeholders; for type "T", geometry "G" and flag "_" the result is
		// "TG", and with flag "X" it is "TG-X".
		if (imageType == null) {
			imageType = "???";
		}
		if (geometry == null) {
			geometry = "";
		}
		if (specialFlag == null) {
			specialFlag = "_";
		}
		if (specialFlag.equals("_")) {
			specialFlag = "";
		} else {
			specialFlag = "-" + specialFlag;
		}
		
		shortDesc = imageType + geometry + specialFlag;
		return shortDesc;
	}

	@Override
	public String getSupplementalDescription(String filename) {
		// Provide supplemental information, relating to data extracted from the filename.
		String suppDesc = "";
		List<String> details = new ArrayList<String>();
		
		int geometryTypeVal = info.extractGeometryType(filename);
		String specFlagVal = info.extractSpecialFlag(filename);
		String configVal = getConfigInfo(filename);
		
		
		// A geometry type of -1 means none was found, and it adds no detail.
		if (geometryTypeVal != -1) {
			String geoName = TypeIdToName.getGeometryName(geometryTypeVal);
			if (geoName != null) {
				details.add("Geometry: " + geoName + "");
			}
		}
		if (specFlagVal == null) {
			specFlagVal = "_";
		}
		if (!specFlagVal.equals("_")) {
			details.add("Special flag: " + specFlagVal);
		}
		
		if (configVal != null) {
			details.add("Config: " + configVal);
		}
		
		// The text is wrapped in parentheses only when the joined details are non-empty.
		suppDesc = IOUtils.join(details, " , ");
		if (!suppDesc.isEmpty()) {
			suppDesc = "(" + suppDesc + ")";
		}
		
		return suppDesc;
	}

	protected String getConfigInfo(String filename) {
		// Translate the config values of Mastcam, MAHLI and MARDI into readable text.
		
		String readable = null;
		String config = info.extractConfig(filename);
		String category = info.extractInstrumentCategory(filename);
		
		// Without both a config and a category there is nothing to translate, so null is returned.
		if ((config == null) || (category == null)) {
			return null;
		}
		
		// Upper-casing lets a lowercase "r" match "R".
		config = config.toUpperCase();
		
		// Other categories leave readable as null, so for example a Navcam file gets no Config
		// detail.
		if (category.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MASTCAM) ||
				category.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MAHLI) ||
				category.equals(MslSpecInstrumentInfo.INSTRUMENT_CATEGORY_MARDI)) {

			if (config.equals("R")) {
				readable = "Red band";
			} else if (config.equals("G")) {
				readable = "Green band";
			} else if (config.equals("B")) {
				readable = "Blue band";
			} else if (config.equals("F")) {
				readable = "Full color de-Bayered RGB";
			} else if (config.equals("U")) {
				readable = "Upper half of Green cells only";
			} else if (config.equals("L")) {
				readable = "Lower half of Green cells only";
			} else if (config.equals("D")) {
				readable = "Green cells (double resolution in one dimension";
			} else if (config.equals("C")) {
				// Corrected for responsivity with the filter.
				readable = "All cells, corrected for responsivity with the filter";
			} else if (config.equals("A")) {
				readable = "All cells with 2x2 averaging";
			} else {
				// Filter could not be translated
				readable = "Filter " + config;
			}
		}
		return readable;
	}
	

	@Override
	public String getTypeLongDisplay(String filename) {
		// None available/needed for MSL
		return null;
	}

	@Override
	public String getFilterName() {
		return "Special Flag";
	}
	
	@Override
	public String getFilterEntry(String filename) {
		// Returns the raw flag, including "_", unlike the two display methods, which hide it.
		String flagValue = info.extractSpecialFlag(filename);
		return flagValue;
	}

	public String getDescriptionFor(String filename) {
		return "";
	}
	
	

	
}
