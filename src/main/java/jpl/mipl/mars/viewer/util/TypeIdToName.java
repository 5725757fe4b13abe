/*
 * Translates integer type codes for the eye, geometry, size, projection, stage and visualisation
 * categories into display names and back again. Each category has a pair of maps filled by the
 * static initializer: one keyed by code and one keyed by the lower-cased name, so name lookups
 * ignore case. Code-to-name lookups return null for an unknown code. Name-to-code lookups return a
 * per-category fallback that is never one of that category's codes.
 */
package jpl.mipl.mars.viewer.util;

import java.util.HashMap;
import java.util.Map;

public class TypeIdToName {
	
	
	/**
	 * These display names also serve, lower-cased, as the keys for reverse lookup, so editing a
	 * string changes both what is shown and what text is accepted.
	 */
	public static final String EYE_STR_LEFT = "Left Eye";
	public static final String EYE_STR_RIGHT = "Right Eye";
	public static final String EYE_STR_MONO = "Mono Eye";
	public static final String EYE_STR_STEREO = "Stereo Pairs";
	public static final String EYE_STR_ANAGLYPH = "Anaglyph";
	public static final String EYE_STR_COLORGLYPH = "Colorglyph";
	public static final String EYE_STR_COLORSTEREO = "Color Stereo";
	public static final String EYE_STR_MIXED = "Mixed";
	
	public static final String GEO_STR_RAW = "Raw";
	public static final String GEO_STR_NOMINAL = "Nominal";
	public static final String GEO_STR_ACTUAL = "Actual";
	
	public static final String SIZE_STR_FULLSIZE = "Full";
	public static final String SIZE_STR_THUMBNAIL = "Thumbnail";
	
	public static final String PROJ_STR_CYLINDRICAL = "Cylindrical";
	public static final String PROJ_STR_PERSPECTIVE = "Perspective";
	public static final String PROJ_STR_CYLINDRICALPERSPECTIVE = "Cylindrical Perspective";
	public static final String PROJ_STR_POLAR = "Polar";
	public static final String PROJ_STR_ORTHOGRAPHIC = "Orthographic";
	public static final String PROJ_STR_ORTHORECTIFIED = "Orthorectified";
	public static final String PROJ_STR_VERTICAL = "Vertical";
	public static final String PROJ_STR_SINUSOIDAL = "Sinusoidal";
	
	public static final String STAGE_STR_PRIMARY = "Primary";
	public static final String STAGE_STR_SECONDARY = "Secondary";
	public static final String STAGE_STR_SPECIAL = "Special";
	
	public static final String VIZ_STR_IMAGE = "Image";
	public static final String VIZ_STR_MESH = "Mesh";
	
	
	/**
	 * The maps are not final; each initX call replaces its pair with new instances.
	 */
	static Map eyeTypeToStrMap;
	static Map eyeStrToTypeMap;
	static Map geoTypeToStrMap;
	static Map geoStrToTypeMap;
	static Map projTypeToStrMap;
	static Map projStrToTypeMap;
	static Map sizeTypeToStrMap;
	static Map sizeStrToTypeMap;
	static Map stageTypeToStrMap;
	static Map stageStrToTypeMap;
	static Map vizTypeToStrMap;
	static Map vizStrToTypeMap;

	
	static {
		init();
	}
	
	protected static void init() {
		initEye();
		initGeo();
		initSize();
		initProj();
		initStage();
		initViz();
	}
	
	protected static void initEye() {
		eyeTypeToStrMap = new HashMap();
		eyeStrToTypeMap = new HashMap();
		// The int keys are autoboxed to Integer, so they match the new Integer(type) keys used by
		// the getters because Integer equality is by value.
		eyeTypeToStrMap.put(1, EYE_STR_LEFT);
		eyeTypeToStrMap.put(2, EYE_STR_RIGHT);
		eyeTypeToStrMap.put(5, EYE_STR_MONO);
		eyeTypeToStrMap.put(4, EYE_STR_STEREO);
		eyeTypeToStrMap.put(3, EYE_STR_ANAGLYPH);
		eyeTypeToStrMap.put(7, EYE_STR_COLORGLYPH);
		eyeTypeToStrMap.put(6, EYE_STR_COLORSTEREO);
		eyeTypeToStrMap.put(8, EYE_STR_MIXED);
		// Keys are lower-cased, so getEyeType("LEFT EYE") and getEyeType("left eye") both find 1.
		eyeStrToTypeMap.put(EYE_STR_LEFT.toLowerCase(), new Integer(1));
		eyeStrToTypeMap.put(EYE_STR_RIGHT.toLowerCase(), new Integer(2));
		eyeStrToTypeMap.put(EYE_STR_MONO.toLowerCase(), new Integer(5));
		eyeStrToTypeMap.put(EYE_STR_STEREO.toLowerCase(), new Integer(4));
		eyeStrToTypeMap.put(EYE_STR_ANAGLYPH.toLowerCase(), new Integer(3));
		eyeStrToTypeMap.put(EYE_STR_COLORGLYPH.toLowerCase(), new Integer(7));
		eyeStrToTypeMap.put(EYE_STR_COLORSTEREO.toLowerCase(), new Integer(6));
		eyeStrToTypeMap.put(EYE_STR_MIXED.toLowerCase(), new Integer(8));
	}
	
	protected static void initGeo() {
		geoTypeToStrMap = new HashMap();
		geoStrToTypeMap = new HashMap();
		// Geometry codes start at 0, which is why getGeometryType falls back to -1 rather than 0.
		geoTypeToStrMap.put(0, GEO_STR_RAW);
		geoTypeToStrMap.put(1, GEO_STR_NOMINAL);
		geoTypeToStrMap.put(2, GEO_STR_ACTUAL);
		geoStrToTypeMap.put(GEO_STR_RAW.toLowerCase(), new Integer(0));
		geoStrToTypeMap.put(GEO_STR_NOMINAL.toLowerCase(), new Integer(1));
		geoStrToTypeMap.put(GEO_STR_ACTUAL.toLowerCase(), new Integer(2));
	}
	
	protected static void initSize() {
		sizeTypeToStrMap = new HashMap();
		sizeStrToTypeMap = new HashMap();
		// The only size codes are 0 and 1, and getSizeType falls back to 2.
		sizeTypeToStrMap.put(0, SIZE_STR_FULLSIZE);
		sizeTypeToStrMap.put(1, SIZE_STR_THUMBNAIL);
		sizeStrToTypeMap.put(SIZE_STR_FULLSIZE.toLowerCase(), new Integer(0));
		sizeStrToTypeMap.put(SIZE_STR_THUMBNAIL.toLowerCase(), new Integer(1));
	}
	
	protected static void initProj() {
		projTypeToStrMap = new HashMap();
		projStrToTypeMap = new HashMap();
		// Codes 1 through 8 are each used once, which leaves 0 free to serve as
		// getProjectionType's fallback.
		projTypeToStrMap.put(1, PROJ_STR_CYLINDRICAL);
		projTypeToStrMap.put(7, PROJ_STR_PERSPECTIVE);
		projTypeToStrMap.put(3, PROJ_STR_CYLINDRICALPERSPECTIVE);
		projTypeToStrMap.put(2, PROJ_STR_POLAR);
		projTypeToStrMap.put(4, PROJ_STR_ORTHOGRAPHIC);
		projTypeToStrMap.put(5, PROJ_STR_ORTHORECTIFIED);
		projTypeToStrMap.put(6, PROJ_STR_VERTICAL);
		projTypeToStrMap.put(8, PROJ_STR_SINUSOIDAL);
		projStrToTypeMap.put(PROJ_STR_CYLINDRICAL.toLowerCase(), new Integer(1));
		projStrToTypeMap.put(PROJ_STR_PERSPECTIVE.toLowerCase(), new Integer(7));
		projStrToTypeMap.put(PROJ_STR_CYLINDRICALPERSPECTIVE.toLowerCase(), new Integer(3));
		projStrToTypeMap.put(PROJ_STR_POLAR.toLowerCase(), new Integer(2));
		projStrToTypeMap.put(PROJ_STR_ORTHOGRAPHIC.toLowerCase(), new Integer(4));
		projStrToTypeMap.put(PROJ_STR_ORTHORECTIFIED.toLowerCase(), new Integer(5));
		projStrToTypeMap.put(PROJ_STR_VERTICAL.toLowerCase(), new Integer(6));
		projStrToTypeMap.put(PROJ_STR_SINUSOIDAL.toLowerCase(), new Integer(8));
	}	
	
	protected static void initStage() {
		stageTypeToStrMap = new HashMap();
		stageStrToTypeMap = new HashMap();
		// Stage codes also start at 0, hence the -1 fallback in getStageType.
		stageTypeToStrMap.put(0, STAGE_STR_PRIMARY);
		stageTypeToStrMap.put(1, STAGE_STR_SECONDARY);
		stageTypeToStrMap.put(2, STAGE_STR_SPECIAL);
		stageStrToTypeMap.put(STAGE_STR_PRIMARY.toLowerCase(), new Integer(0));
		stageStrToTypeMap.put(STAGE_STR_SECONDARY.toLowerCase(), new Integer(1));
		stageStrToTypeMap.put(STAGE_STR_SPECIAL.toLowerCase(), new Integer(2));
	}	
	
	protected static void initViz() {
		vizTypeToStrMap = new HashMap();
		vizStrToTypeMap = new HashMap();
		// The only codes are 1 and 2, and getVisualizationType returns 0 for unknown names.
		vizTypeToStrMap.put(1, VIZ_STR_IMAGE);
		vizTypeToStrMap.put(2, VIZ_STR_MESH);
		vizStrToTypeMap.put(VIZ_STR_IMAGE.toLowerCase(), new Integer(1));
		vizStrToTypeMap.put(VIZ_STR_MESH.toLowerCase(), new Integer(2));
	}
	
	
	/**
	 * Returns null for any code outside 1–8, e.g. getEyeName(0).
	 */
	public static String getEyeName(int type) {
		String s = null;
		s = (String) eyeTypeToStrMap.get(new Integer(type));
		return s;		
	}
	
	public static String getSizeName(int type) {
		String s = null;
		s = (String) sizeTypeToStrMap.get(new Integer(type));
		return s;	
	}
	
	/**
	 * Unknown codes, including 0, return null.
	 */
	public static String getProjectionName(int type) {
		String s = null;
		s = (String) projTypeToStrMap.get(new Integer(type));
		return s;
	}
	
	public static String getGeometryName(int type) {
		String s = null;
		s = (String) geoTypeToStrMap.get(new Integer(type));
		return s;
	}
	
	public static String getStageName(int type) {
		String s = null;
		s = (String) stageTypeToStrMap.get(new Integer(type));
		return s;
	}
	
	public static String getVisualizationName(int type) {
		String s = null;
		s = (String) vizTypeToStrMap.get(new Integer(type));
		return s;		
	}
	
	
	/**
	 * name must not be null, because toLowerCase is called on it directly and would throw
	 * NullPointerException. Example: "Stereo Pairs" lower-cases to "stereo pairs" and yields 4,
	 * while an unknown name yields 0.
	 */
	public static int getEyeType(String name) {
		int i = 0;
		Integer z = (Integer) eyeStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}
	
	/**
	 * The fallback is -1 because 0 is the valid code for "Raw"; "NOMINAL" yields 1.
	 */
	public static int getGeometryType(String name) {
		int i = -1;
		Integer z = (Integer) geoStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}
	
	/**
	 * The fallback 2 lies just past the two valid codes 0 and 1.
	 */
	public static int getSizeType(String name) {
		int i = 2;
		Integer z = (Integer) sizeStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}
	
	/**
	 * 0 signals an unknown name. The whole name must match: "cylindrical perspective" gives 3,
	 * while "cylindrical" alone gives 1.
	 */
	public static int getProjectionType(String name) {
		int i = 0;
		Integer z = (Integer) projStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}
	
	/**
	 * -1 signals an unknown name, since 0 means "Primary".
	 */
	public static int getStageType(String name) {
		int i = -1;
		Integer z = (Integer) stageStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}
	
	/**
	 * 0 signals an unknown name; "MESH" yields 2.
	 */
	public static int getVisualizationType(String name) {
		int i = 0;
		Integer z = (Integer) vizStrToTypeMap.get(name.toLowerCase());
		if (z != null) {
			i = z.intValue();
		}
		return i;
	}

}
