package jpl.mipl.mars.viewer.finder;

/**
 * 
 * MissionSpecInstrumentInfo.Java
 * 
 * Instruments and instrument categories of a mission.
 */

public interface MissionSpecInstrumentInfo {

	/**
	 * The names and categories that getInstrumentName and getInstrumentCategory map ids to.
	 */
	public String[] getInstrumentNames();

	public String[] getInstrumentCategories();

	/**
	 * Maps an instrument id (e.g. "ML") to an instrument name (e.g. "mcamL")
	 */
	public String getInstrumentName(String instrumentId);

	/**
	 * Maps an instrument id (e.g. "ML") to a category (e.g. "mcam")
	 */
	public String getInstrumentCategory(String instrumentId);

	/**
	 * Maps a category (e.g. "mcam") to a readable name (e.g. "Mastcam")
	 */
	public String getCategoryReadableName(String category);

	/**
	 * Tests whether products of the category may form stereo pairs.
	 */
	public boolean isCategoryStereo(String category);

}
