package jpl.mipl.mars.viewer.finder;

import java.util.Comparator;
import java.util.List;

/**
 * 
 * MissionSpecFileInfo.Java
 * 
 * Mission specific knowledge of product names: parses the fields of a
 * product name and supplies the helpers (ui context, result wrapper,
 * instrument info, underly selector) of a mission.
 */

public interface MissionSpecFileInfo {

	/**
	 * Returns the file name part of a path
	 */
	public String extractFilename(String path);

	/**
	 * Returns the instrument id (e.g. "ML") of a product name
	 */
	public String extractInstrumentId(String productName);

	/**
	 * Returns the instrument of a product name for the given numberingType.
	 */
	public String extractInstrument(String productName, short numberingType);

	public String extractInstrumentCategory(String productName);

	/**
	 * Returns the product type code (e.g. "EDR") of a product name
	 * @param typeFilter Constants.PRODUCT_TYPE_EDR or PRODUCT_TYPE_RDR
	 */
	public String extractImageType(String productName, short typeFilter);

	/**
	 * List form of extractImageType: applies it to each of productNames with the same typeFilter.
	 */
	public List extractImageTypes(List productNames, short typeFilter);

	/**
	 * Returns one of the Constants.EYE_TYPE_* values
	 */
	public int extractEyeType(String productName, short typeFilter);

	public int extractGeometryType(String productName);

	public int extractSizeType(String productName);

	public int extractProjectionType(String productName);

	public int extractVisualizationType(String productName);

	public String extractSclk(String productName);

	public String extractVersion(String productName, short typeFilter);

	public boolean isThumbnail(String productName);

	public boolean isThumbnailType(String typeCode);

	/**
	 * isNominal and isThumbnail test a product name. isTypeNominal, isThumbnailType and
	 * isTypeSource test a type code.
	 */
	public boolean isNominal(String productName);

	public boolean isTypeNominal(String typeCode);

	public boolean isTypeSource(String typeCode);

	/**
	 * Tests whether the name follows the product naming of this mission
	 */
	public boolean isProductNameFormatted(String productName);

	/**
	 * The left and right product names are taken in that order.
	 */
	public boolean isStereoPair(String leftProductName, String rightProductName);

	public String getGroupId(String productName);

	/**
	 * Products with the same overlay id may be overlaid on each other
	 */
	public String getOverlayId(String productName);

	public String[] getInstrumentTypes();

	public String[] getRdrTypes();

	public String[] getCameraEyeTypes();

	/**
	 * Raw Comparator, so the type of the elements it orders is fixed by the implementation.
	 */
	public Comparator getImageComparator();

	/**
	 * These return the mission helpers. The underly selector picks the product an overlay is drawn
	 * on.
	 */
	public MissionSpecUiContext getUIContext();

	public MissionResultWrapper getResultWrapper();

	public MissionSpecInstrumentInfo getInstrumentInfo();

	public UnderlySelector getUnderlySelector();

}
