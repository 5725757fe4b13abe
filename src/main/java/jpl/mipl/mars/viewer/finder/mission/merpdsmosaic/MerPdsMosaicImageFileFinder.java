/*
 * Abstract finder for MER PDS mosaic products, whose file names have a fixed layout: a
 * 27-character stem, a separator character and a three-letter extension. It checks names against
 * that layout and builds regexes for related products by keeping some character positions and
 * wildcarding the rest. It sorts three-letter image type codes into thumbnail, nominal and source
 * kinds, and upshifts strings returned by the superclass. The constructor passes this finder to
 * its comparator, group identifier and UI context. Thumbnail lookup goes to the superclass for
 * local files and to the thumbnail selector otherwise.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.EyeProjectionResultWrapper;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * The MerPdsMosaicImageFileFinder is used to access MER PDS/VICAR mosaic data files.
 *
 */
public abstract class MerPdsMosaicImageFileFinder extends MerMosaicImageFileFinder {
	private final String className_ = "MerPdsMosaicImageFileFinder";
	/**
	 * Set in the constructor to the same layout that isProductNameFormatted tests.
	 */
	protected Pattern _edrPattern = null;
	
	protected DecimalFormat _solFormatter=null;

	
	protected MissionSpecUiContext _uiContext;
	protected MissionResultWrapper _resultWrapper;
	protected ThumbnailSelector _thumbnailSelector;
	
	public static final String EXTENSION_PDS = "IMG";
	public static final String EXTENSION_VICAR = "VIC";
	public static final String EXTENSION_MASK = "MSK";
	/**
	 * Accepts only IMG, VIC and MSK, in all upper or all lower case, so it is narrower than the
	 * name patterns, which also accept jpg, png and tif.
	 */
	public static final String EXTENSION_REGEX = "((" + EXTENSION_PDS + ")|(" + EXTENSION_PDS.toLowerCase() + ")|(" + EXTENSION_VICAR + ")|(" + EXTENSION_VICAR.toLowerCase() + ")|(" + EXTENSION_MASK + ")|(" + EXTENSION_MASK.toLowerCase() + "))";
	
	
	
	/**
	 * Type codes that isTypeSource treats as source products, compared ignoring case.
	 */
	protected static String[] sourceTypes = { "EFF", "FFL", "ESF", "SFL", "EDN", "DNL", "ETH", "THN", "ILF", "ISF", "INN", "ITH", "RSD", "RSL", "RSN", "RST"    };

	/**
	 * Constructor.
	 * 
	 * @param rootLocation
	 * @throws FileFinderException
	 */
	public MerPdsMosaicImageFileFinder(String rootLocation) throws FileFinderException {
		super(rootLocation);
		_comparator = new MerPdsMosaicImageComparator(this);
		// Stem positions: 0 digit, 1-2 letters, 3-5 name characters, 6-8 letters, 9-10 name
		// characters, 11-13 letters, 14-15 name characters, 16 letter, 17-20 digits, 21 letter,
		// 22-24 digits, 25 letter, 26 alphanumeric; then one character and the extension.
		_edrPattern = Pattern.compile("\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$");
		_groupIdentifier = new MerPdsMosaicGroupIdentifier(this);
		_instrumentInfo = new MerPdsMosaicSpecInstrumentInfo();
		_uiContext = new MerPdsMosaicUiContext(this);
		_resultWrapper = new EyeProjectionResultWrapper();
	        _thumbnailSelector = new RemoteThumbnailSelector();

	}

	@Override
	protected java.util.regex.Pattern createRdrPattern(String strName) {
		return createRdrPattern(strName, true);
	}

	/**
	 * Returns a regex for finding related RDR files.  The fixed parts of the template name are kept,
	 * and the system codes, eye and sequence digits are replaced by wildcards.
	 * 
	 * @param strName template product name
	 * @param bufferLocInfTimeDigits not used by this implementation
	 * 
	 */
	@Override
	protected java.util.regex.Pattern createRdrPattern(String strName, boolean bufferLocInfTimeDigits) {
		String head= null;
		String tail= null;
		final String numericString = "\\p{Digit}{3}";
		final String alphaForSystemTail = "\\p{Alpha}{3}";
		final String alnumString = "\\p{Alnum}";
		final String extensionString = "((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))";

		strName = extractFilename(strName);
		// Product name format check.
		if(!isProductNameFormatted(strName)) {
			throw new IllegalArgumentException("MerPdsMosaicImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
		}
		String instrType = extractInstrumentCategory(strName);
		_instrumentInfo.isCategoryStereo(instrType);

		// Positions 0-5, 9-10, 14-20 and 25 are copied as-is, the same positions
		// MerPdsMosaicGroupIdentifier joins into a group id.
		head = strName.substring(0, 6);
		// Positions 6-8 and 11-13 become any three letters, so products from every system code
		// match.
		String mid1 = alphaForSystemTail;
		String mid2 = strName.substring(9, 11);
		String mid3 = alphaForSystemTail;
		String mid4 = strName.substring(14, 21);
		// Insert wildcard in place of left/right eye.
		String mid5 = "[lrmsagnc]";
		String mid6 = strName.substring(25, 26);
		// Position 26 becomes any alphanumeric, so every version matches as well.
		tail = numericString + mid6 + alnumString + "." + extensionString;

		StringBuffer sbuf = new StringBuffer();
		sbuf.append(head).append(mid1).append(mid2).append(mid3).append(mid4).append(mid5).append(tail);
		
		
		// Return pattern.		
		return Pattern.compile(sbuf.toString());
	}

	
	/**
	 * Returns a regex matching the given name with any word character at index 26.
	 */
	@Override
	protected java.util.regex.Pattern createRdrVersionPattern(String strName) {
		String head= null;
		String tail= null;
		String anyChar = "\\w";

		strName = extractFilename(strName);
		// Product name format check.
		if(!isProductNameFormatted(strName)) {
			throw new IllegalArgumentException("MerPdsMosaicImageFileFinder::createRdrPattern(): Filename '" + strName + "' is not of the correct format. " +
					"  Cannot continue.");
		}
		
		// Keeps positions 0-25 and the final four characters (27-30), so only the character at
		// index 26 may differ between matches.
		head = strName.substring(0, 26);
		// Skip the character at index 26.
		tail = strName.substring(27, 31);
		// Return pattern.		
		return(Pattern.compile(head + anyChar + tail));
	}
	


	@Override
	public boolean isThumbnail(String productName) {
		// The type code is looked up with version status 1 and upshifted by extractImageType
		// below.
		String typeCode = extractImageType(productName, (short) 1);
		return isThumbnailType(typeCode);
	}

	
	@Override
	public boolean isNominal(String filename) {
		String typeCode = extractImageType(filename, (short) 1);
		return isTypeNominal(typeCode);
	}

	
	@Override
	public boolean isThumbnailType(String typeCode) {
		typeCode = typeCode.toUpperCase();  // just to be safe
		// EDN and INN end in N but must not count as thumbnails, so they are excluded before the
		// suffix test.
		if (typeCode.equalsIgnoreCase("EDN") || typeCode.equalsIgnoreCase("INN")) {
			return false;
		} else {
			// For example, THN, ETH and RST are thumbnails, while EFF and DNL are not.
			if (typeCode.endsWith("T") || typeCode.endsWith("N")) {
				return true;
			} else if (typeCode.equalsIgnoreCase("ETH") || typeCode.equalsIgnoreCase("ITH")) {
				return true;
			}
		}
		return(false);
	}
	

	@Override
	public String[] getRdrTypes() {
		return(null);
	}


	@Override
	public String[] getCameraEyeTypes() {
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		String[] eyeTypes = new String[5];
		eyeTypes[0] = "L";
		eyeTypes[1] = "R";
		eyeTypes[2] = "A";
		eyeTypes[3] = "M";
		eyeTypes[4] = "N";
		return(eyeTypes);
	}

	
	/** Upshifts the image type.
	 * @see MerMosaicImageFileFinder#extractImageType */
	@Override
	public String extractImageType(String productName, short versionStatus) {
		String rc = super.extractImageType(productName, versionStatus);
		return((rc == null) ? rc : rc.toUpperCase());
	}

	
	/** Maps "N" to eye type 5; other values are handled by the superclass. */
	@Override
	public int translateEyeStringToType(String strCameraEye){
		// The comparison is case sensitive, so only upper-case "N" maps to 5.
		if(strCameraEye.equals("N")){
			return 5;
		}else{
			return super.translateEyeStringToType(strCameraEye);
		}
	}

	
	@Override
	public boolean isTypeNominal(String typeCode) {
		typeCode = typeCode.toUpperCase();  // paranoia
		// EDN and INN are nominal even though they end in N.
		if (typeCode.equalsIgnoreCase("EDN") || typeCode.equalsIgnoreCase("INN")) return true;

		// For example, FFL and THN are not nominal, while EFF and ETH are; ETH is therefore both
		// nominal and a thumbnail.
		if (typeCode.endsWith("L") || typeCode.endsWith("l") || typeCode.endsWith("N") || typeCode.endsWith("n")) {
			return(false);
		} else  {
			return(true);
		}
	}
	
	
	@Override
	public boolean isTypeSource(String typeCode) {
		typeCode = typeCode.toUpperCase();  // paranoia
		for (int i = 0; i < sourceTypes.length; i++) {
			if (typeCode.equalsIgnoreCase(sourceTypes[i])) return true;
		}
		return(false);
	}
	

	@Override
	public String getEdrThumbnail(String filename, List fileList) {
		// The path decides the strategy: the superclass handles local files and the thumbnail
		// selector handles other locations.
		if (FileResourceUtils.isLocal(filename)) {
		       return(super.getEdrThumbnail(filename, fileList));
		} else {
		       return (_thumbnailSelector.getEdrThumbnail(this, filename, fileList));
		}
	}

	
	/** Upshifts the group ID.
	 * @see MerMosaicImageFileFinder#getGroupId */
	 @Override
	 public String  getGroupId(String name){
		String rc = super.getGroupId(name);
		return((rc == null) ? rc : rc.toUpperCase());		 
	}
	 
	
	 @Override
	 public String extractVersion(String productName, short versionStatus) {
		String rc = super.extractVersion(productName, versionStatus);
		return((rc == null) ? rc : rc.toUpperCase());
	 }
	 
	 
	 @Override
	 public boolean isProductNameFormatted(String productFileName){
		 // The pattern matches the whole name, so a name that is longer or shorter than the layout
		 // fails.
		 String testPattern = "\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$";
		productFileName = extractFilename(productFileName);
		// The null check covers extractFilename returning null; in that case the name counts as
		// not formatted.
		return(((productFileName != null) && 
		        productFileName.matches(testPattern)));
	 }	 
	 

	 @Override
	 public String extractInstrumentId(String productName) {
		 String rc = super.extractInstrumentId(productName);
		 return((rc == null) ? rc : rc.toUpperCase());	
	 }

	 
	 @Override
	 public String extractWhoField(String productName) {
		 String rc = super.extractWhoField(productName);
		 return((rc == null) ? rc : rc.toUpperCase());	
	 }


	 @Override
	 public MissionSpecUiContext getUIContext() {
		return(_uiContext);
	 }

	 
	 @Override
	 public MissionResultWrapper getResultWrapper() {
		return(_resultWrapper);
	 }


	 @Override
	 protected void sortImageList(List location) {
	 	    // Sorts the caller's list in place, using the comparator set in the constructor.
	 	    Collections.sort(location, _comparator);		
	}

}
