package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.AbstractMarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.util.EyeSizeMeshResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * Product names have a fixed layout, which all the extractors below index into: 0-1 instrument and
 * eye, 2 config, 3 special flag, 4-12 sclk, 13-15 image type, 16 geometry, 17 sample, 35 version,
 * 36 the character before the extension.
 */
public abstract class MslImageFileFinder extends AbstractMarsImageFileFinder
{
  private final String className_ = "MslImageFileFinder";
  protected Pattern _edrPattern__ = null;
  protected Map _geoemtryGroupMap;
  MissionSpecUiContext _uiContext;
  MissionResultWrapper _resultWrapper;
  public static final  String EYE_ID_LEFT     = "L";
  public static final  String EYE_ID_RIGHT    = "R";
  public static final  String EYE_ID_STEREO   = "S";
  public static final  String EYE_ID_ANAGLYPH = "A";
  public static final  String EYE_ID_NONE     = "N";
  public static final  String EYE_ID_MONO     = "M";
  
  public static final int SOL_MAX = 99999;
  public static final String SOL_UNKNOWN = "UNK";
  public static final String DEFAULT_SPECIAL_FLAG = "_";
  
  public static final String EXTENSION_REGEX_V1 ="((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";
  public static final String EXTENSION_REGEX_V2 ="((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png))";
  // note: iv added to v2 extension
  public static final String EXTENSION_REGEX_V2_IV ="((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(iv)|(IV))";
  // v3 extension equals v2 plus iv
  public static final String EXTENSION_REGEX_V3 ="((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg)|(PNG)|(png)|(iv)|(IV))";

  // a generic regex root for EDRs (not including image type/extension pattern)
  public static final String EDR_REGEX_ROOT = "[A-Z]{2}\\p{Alnum}\\w\\p{Alnum}{9}[A-Z]{3}\\w[A-Z]\\w{7}\\w{9}[A-Z]\\w.";
  // for v2 and v3 files
  protected String instanceEdrExtensionRegex = null;
  protected String instanceEdrRegex = null;
  protected Pattern instanceEdrPattern = null;
  protected static String[] sourceTypes = new String[] {"EDR","LIN","BAY","ILC","ILP",
	  "RAD","RAS","RAF","RIE","RIF","IOI","IOF","ILT","EDM","EVD","EZS", "ERD" };

  /**
   * Constructor
   */
  
  public MslImageFileFinder(String name) throws FileFinderException
  {
    // The helpers created below get a reference to this finder while its constructor is still
    // running.
    super(name);
    _productNamespace = "MSL";
    _comparator = new MslImageComparator(this);
    _groupIdentifier = new MslGroupIdentifier(this);
    _instrumentInfo = new MslSpecInstrumentInfo();
    initGeometryGroupMap();
    _uiContext = new MslUiContext(this);
    _resultWrapper = new EyeSizeMeshResultWrapper();
    _underlySelector = new MslUnderlySelector(this);
  }

  public String getEdrRegex()
  {
	  // Built once and cached, so the extension set chosen on the first call stays in force for
	  // the life of this instance.
	  if (instanceEdrRegex == null)
	  {
		  String extensionRegex = getEdrExtensionRegex();
		  instanceEdrRegex = EDR_REGEX_ROOT + extensionRegex;
	  }
	  return instanceEdrRegex;
  }
  
  /*
   * EDR regex depends on version we are using (look for force include flags)
   */
  protected String getEdrExtensionRegex()
  {
	  // Decided on the first call only; later changes to the mesh framework or the system property
	  // are not seen.
	  if (instanceEdrExtensionRegex == null)
	  {
		  boolean includeMeshes = _meshFramework == null ?  false : _meshFramework.isEnabled();
		  // backdoor force to include?
		  String includeString = System.getProperty("miv.msl.force.include.meshes");
		  // Boolean.parseBoolean accepts only "true", in any case; any other value leaves the
		  // framework setting alone.
		  if (includeString != null && Boolean.parseBoolean(includeString))
		  {
			  includeMeshes = true;
		  }
		  // V3 differs from V2 only by also accepting the iv/IV mesh extension.
		  instanceEdrExtensionRegex = includeMeshes ? EXTENSION_REGEX_V3 : EXTENSION_REGEX_V2;
	  }
	  return instanceEdrExtensionRegex;
  }

  protected Pattern getEdrPattern()
  {
	  if (instanceEdrPattern == null)
	  {
		  instanceEdrPattern = Pattern.compile(getEdrRegex());
	  }
	  return instanceEdrPattern;
  }
  
  
  protected Pattern createRdrPattern(String name)
  {
	 return createRdrPattern(name, true);
  }

  /**
   * Generate a pattern that when compiled can be matched against all related rdr files for this edr.
   * The rdr will match the original except for the geometry, and block.
   * @param name String denoting edr  (of appropriate wrapping namespace)
   * @param allBlocks whether stereo instruments match the anaglyph/mesh eye variants
   * */
  protected Pattern createRdrPattern(String name, boolean allBlocks)
  {
  	String filename = extractFilename(name);
  	// Throws rather than returning null, so callers passing an unformatted name get an
  	// IllegalArgumentException.
  	if (!isProductNameFormatted(filename))
  	{
  		throw new IllegalArgumentException("MslImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
  	}
  	String instrument = extractInstrumentCategory(filename);
  	boolean isStereo = _instrumentInfo.isCategoryStereo(instrument);
  	// special hack: mhli uses both anaglyph and mesh geometry group, so we have 2 rdrs per edr
  	boolean isHeadCam = instrument ==  "mhli";
  	// spacePlaceholder used to match ending version and extension
  	String spacePlaceholder = "\\p{Alnum}";
  	// alnumWildcard represents acceptable alphanumeric values for a place holder in source, project, anaglyph-eye
  	String alnumWildcard =  "\\w";
    String kernelPlaceholder = "\\p{Alpha}{3}";
    String finPlaceholder = "\\w";
    String edrInstrument = "[FSDTBY]";
    String edrEye = "[LRASG]";
    String edrEyeMesh = "[?ASG]";
  	// whatever projection represents with anaglyph right eye
  	String anaglyphRightEye = "\\p{Alpha}";
  	String projPlaceholder = "\\w";
    String extension = getEdrExtensionRegex();

  	String geometry = combineGeometryGroup(extractGeometry(filename));
  	// Any geometry code in the same group matches, e.g. a name with geometry '1' gives the class
  	// [1MB].
  	String geometryPattern = "[" + geometry + "]";
    boolean includeAllBlocks = (allBlocks || !isStereo) && !isHeadCam;
  	StringBuffer buf = new StringBuffer();
  	String edrEyePart = filename.substring(0,2);
  	if (!isStereo)
  	{
  		edrEyePart = filename.substring(0,2);
  	}
  	else
  	{
  		if (isHeadCam)
  		{
  		  edrEyePart = "((MH)|(HG)|(HA)|(HS))";
  		}
  		else
  		{
  		  // mesh lies in between anaglyph and stereo
  			if (allBlocks)
  			{
  			  // The '?' takes the name's own eye character, so an 'L' eye gives [LASG]: that eye
  			  // plus the anaglyph and mesh variants.
  			  String edrEyeReplaced = edrEyeMesh.replace('?', filename.charAt(1));
  		  	String instrumentPart = filename.substring(0,1);
  	      edrEyePart = instrumentPart + edrEyeReplaced;
  			}
  			else
  			{
  		  	String instrumentPart = filename.substring(0,1);
  	      edrEyePart = instrumentPart + edrEye;
  			}
  		}
  	}

  	// sclk
  	String psuedoSclk = filename.substring(4,13);
  	String postSclk = filename.substring(17,34);
  	// Pattern positions: 0-1 eye part, 2-3 any, 4-12 literal sclk, 13-15 any image type, 16
  	// geometry group, 17-33 literal, 34-35 any (35 is the version), 36 '.', then the extension.
  	buf.append(edrEyePart).append(spacePlaceholder).append(finPlaceholder).append(psuedoSclk).append(kernelPlaceholder).append(geometryPattern).
  	append(postSclk).append(anaglyphRightEye).append(projPlaceholder).append(".").append(extension);

    Pattern matchPattern = Pattern.compile(buf.toString());
    return matchPattern;
  }

  /**
   * Generate a pattern that when compiled can be matched against all related rdr versions for this rdr/edr:
   * The new rdr will match the original except for the version.
   *  
   * */
  protected Pattern createRdrVersionPattern(String name)
  {
  	String filename = extractFilename(name);
  	
  	if (!isProductNameFormatted(filename))
  	{
  		throw new IllegalArgumentException("MslImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.  Name: " + filename);
  	}
  	String versionPlaceholder = "\\w";

  	// Index 35 is the version character; everything before and after it is copied literally, so
  	// the pattern differs only in version.
  	String prefix = filename.substring(0,35);
  	// +1 to skip the version character
  	String postfix = filename.substring(35+1);
  	
  	// cut out the version for the matching pattern
  	StringBuffer buf = new StringBuffer();
  	buf.append(prefix).append(versionPlaceholder).append(postfix);
    Pattern matchPattern = Pattern.compile(buf.toString());
    return matchPattern;

  }

  /**
   * This is based on instrument name, not directory or edr
   */
  protected boolean isInstrumentStereo(String name)
  {
  	String instrument = _instrumentInfo.getInstrumentCategory(name);
  	return _instrumentInfo.isCategoryStereo(instrument);
  }

  protected List grabMatchingRdrs(String root, String filename_or_pathname)
  throws FileFinderException
  {
  	return grabMatchingRdr(root, createRdrPattern(filename_or_pathname));
  }

  /**
   * Loop through the directory to find all rdrs matching the parameter pattern.
   * @param directory is the name of the directory under which to find the rdrs  
   * @param pattern is the pattern the rdr file names must match
   * */
  protected List grabMatchingRdr(String directory, Pattern pattern)
  throws FileFinderException
  {
    List matches = new Vector();
    File root = new File(directory);
    root = root.getAbsoluteFile();
      
    String filepat = pattern.pattern();
    // Error code -3011 is reported for both a missing and an unreadable directory.
    if (!root.canRead())
    {
  	  throw new FileFinderException("Directory '" + directory + "' does not exist or is not readable.", -3011);
    }

    for (String edrMatch : _directorySearcher.searchRegex(root, filepat))
    {
  	  // Results are joined to the directory string as given, not to its absolute form.
  	  edrMatch = directory + File.separator + edrMatch;
  	  edrMatch = removeRedundantSlashes(edrMatch);
  	  matches.add(edrMatch);
    }
    // prune the result by version
    return getBestRdrs(matches);
  }

  public boolean isThumbnail(String name)
  {
  	// Throws NullPointerException for an unformatted name, since extractSample then returns null.
  	String sample = extractSample(name);
  	// T or Y sample marks a thumbnail
  	return (sample.equalsIgnoreCase("T")||sample.equalsIgnoreCase("Y"));
  }

  public boolean isNominal(String name)
  {
  	String geometry = extractGeometry(name);
  	boolean isNominal = false;
  	// "_" or a numeric geometry is nominal
  	if (geometry.equals(DEFAULT_SPECIAL_FLAG))
  	{
  		isNominal = true;
  	}
  	else
  	{
  		try {
  			Integer.parseInt(geometry);
  			isNominal = true;
  		}
  		catch (NumberFormatException nfe)
  		{
  			// not numeric, so not nominal
  		}
  	}
  	return isNominal;
  }
 

  public boolean isThumbnailType(String name)
  {
  	// make this type not the same as isThumbnail, push off to isThumbnail for now
  	return false;
  }

  public String[] getInstrumentTypes()
  {
  	return _instrumentInfo.getInstrumentCategories();
  }
  
  public String[] getRdrTypes()
  {
  	String[] geometryStrings = new String[] {"rad", "disp", "xyz", "range", "reach", "normal", "rough"};
  	// default types are geometry
  	return geometryStrings;
  }

  public String[] getCameraEyeTypes()
  {
  	String[] eyeString = new String[] {"L", "R", "M", "S", "A", "N"};
  	return eyeString;
  }

  public String extractImageType(String name, short subtype)
  {
  	String filename = extractFilename(name);
  	if (!isProductNameFormatted(filename))
  	{
  		throw new IllegalArgumentException("MslImageFileFinder::extractImageType(): Filename '" + filename + "' is not formatted correctly.");
  	}
  	return filename.substring(13, 16).toUpperCase();
  }

  public int extractEyeType(String name, short subtype)
  {
  	int eye = 0;
  	String filename = extractFilename(name);
  	if (!isProductNameFormatted(filename))
  	{
  		throw new IllegalArgumentException("MslImageFileFinder::extractEyeType(): Filename '" + filename + "' is not formatted correctly.");
  	}
  	// With a null category the eye stays 0.
  	String instrument = extractInstrumentCategory(name);
  	if (instrument != null)
  	{
  		if (_instrumentInfo.isCategoryStereo(instrument))
  		{
  			// stereo, first letter is source of data
  			// second letter is camera eye
        String eyeChar = filename.substring(1,2);
  			eye = translateEyeStringToType(eyeChar);
  		}
  	  else if (instrument.equals("mhli"))
  		{
  			// mhli has monaural geometry, 
  			// but also has both anaglyph and mesh geometry
  			if (filename.startsWith("H"))
  		  {
   			  // first letter is source, second is eye
   		    String eyeChar = filename.substring(1,2);
  		    eye = translateEyeStringToType(eyeChar);
  		  }
  			else
  			{
  				// 5 marks a monaural or eyeless image.
  				eye = 5;
  			}
  		}
  		else
  		{
  			// set monaural/no-eye explicitly
  			eye = 5;
  		}
  	}
  	return eye;
  }

  /**
   * Select the highest version for each rdr.
   * */
  protected List getBestRdrsOriginal(List edrs)
  {
  	boolean done = false;
    	    
    // Sorting first puts versions of one product next to each other; when two neighbours differ
    // only in version, the earlier one is removed and the later one is kept.
    Collections.sort(edrs, _comparator);
    // Lists of 0 or 1 entries are returned sorted, unpruned.
    if (edrs.size() < 2)
    {
  	  return edrs;
    }
	  int i = 1;
	  int j = 0;
	  while (!done)
	  {
	    String nextEdr = extractFilename((String)edrs.get(i));
	    String baseEdr = extractFilename((String)edrs.get(j));
	    Pattern rdrBasePattern = createRdrVersionPattern(nextEdr);
	    Matcher rdrMatcher = rdrBasePattern.matcher(baseEdr);
	    boolean baseIsVersionedRdr = rdrMatcher.matches();
	    if (baseIsVersionedRdr)
	    {
	  	  // After removal the next entry shifts down to index i, so i is not advanced.
	  	  edrs.remove(j);
	    }
	    else
	    {
	  	  j = i;
	  	  i += 1;
	    }
	    if (i >= edrs.size())
	    {
	    	done = true;
	    }
	  }
  
    return edrs;
  }
  
  protected List getBestRdrs(List edrs)
  {
    Map organizedRdrsMap = new Hashtable();
    
    // organize the files into map, where the edr is stripped of the version </edr_prefix/>
    // the value in the map will be an ordered list of rdr files.
    for (int ss = 0; ss < edrs.size(); ss++)
    {
        String currEdr = edrs.get(ss).toString();
        String theDatasetId = extractFilename(currEdr);
        // The key is the name with its version replaced by a wildcard, so all versions of one
        // product share a key.
        Pattern rdrBasePattern = createRdrVersionPattern(theDatasetId);
        String mapKey = rdrBasePattern.pattern();
        List rdrs = null;
        if (organizedRdrsMap.containsKey(mapKey))
        {
      	  rdrs = (List)organizedRdrsMap.get(mapKey);
        }
        else
        {
      	  rdrs = new ArrayList();
      	  organizedRdrsMap.put(mapKey, rdrs);
        }
        // Duplicate paths are stored once.
        if (!rdrs.contains(currEdr))
        {
  	      rdrs.add(currEdr);
        }
    }
    
    // now look through the hashtable and select the highest version file:
    List ret = new ArrayList();
    Set keySet = organizedRdrsMap.keySet();
    for (Iterator it = keySet.iterator(); it.hasNext();)
    {
      String key = (String) it.next();
      List rdrs = (List) organizedRdrsMap.get(key);
      
      int size = rdrs.size();
      if (size > 1)
      {
        // multiple choices, need to sort to figure out which the largest is
        Collections.sort(rdrs, _comparator);
      }
      // Each list holds at least one entry; after sorting, the last entry is the one the
      // comparator ranks highest.
      ret.add(rdrs.get(size-1));
    }
    
    // order the result
    Collections.sort(ret, _comparator);
    return ret;
  }

  /**
    determines if a type is for a Nominal eye
    @param  type denoting the image type
    @return boolean is this type Nominal
  */
  public boolean isTypeNominal(String type)
  {
    // no nominal types for Msl
    return false;
  }
  
  
  public boolean isTypeSource(String type)
  {
	  // A null type throws NullPointerException here.
	  type = type.toUpperCase();
	  for (int ii=0; ii<sourceTypes.length; ii++)
	  {
		  if (type.equalsIgnoreCase(sourceTypes[ii]))
		  {
			  return true;
		  }
	  }
	  return false;
  }
  
  
  public String getEdrThumbnail(String edr, final List matchingTlmEdrs)
  {
	  
    File edrFile = new File(edr);
    String thumbnail = null;
    
    if (!edrFile.exists()){
    	return thumbnail;
    }

    edr = edrFile.getAbsolutePath();
    File parent = edrFile.getParentFile();

    // the sample character sits just before this trailing part of the name
    int lenRdrVers=22;
    // Assumes a three-character extension: in a 40-character name the last 22 characters start at
    // index 18, so index 17, the sample, is the one replaced.
    String rdrVersExt= edr.substring(edr.length() - lenRdrVers);

	  // T is tried first; Y is tried only when no T thumbnail of any version exists.
	  Pattern pattern = createRdrVersionPattern(edr.substring(0, edr.length()-(lenRdrVers+1)) + "T" + rdrVersExt);
    File[] matchingFiles = parent.listFiles(new PatternFileFilter(pattern));
    if (matchingFiles == null || matchingFiles.length ==0)
    {
     	pattern = createRdrVersionPattern(edr.substring(0, edr.length()-(lenRdrVers+1)) + "Y" + rdrVersExt);     
    	matchingFiles = parent.listFiles(new PatternFileFilter(pattern));
    	
    	if (matchingFiles == null || matchingFiles.length ==0)
    	{
    	  return thumbnail;
    	}
    }
    
    List files = new ArrayList();
    for (File matchingFile : matchingFiles)
    {
      files.add( matchingFile );
    }

    int filesSize = files.size();
    if (filesSize > 1)
    {
      // Files sort by path name, so the last one has the highest version character.
      Collections.sort(files);
    }
    return( ((File) files.get(filesSize-1)).getAbsolutePath());
  }
  
  
  public String getEdrThumbnailOrig(String edr)
  {
    File edrFile = new File(edr);
    String thumbnail = null;
    // guess the filename of the thumbnail
    
    if (!edrFile.exists()){
    	return thumbnail;
    }

    edr = edrFile.getAbsolutePath();
    int lenRdrVers=22;
    String rdrVersExt= edr.substring(edr.length() - lenRdrVers);
    String ts = edr.substring(0,edr.length()-(lenRdrVers+1)) + "T" + rdrVersExt;
    File thumbnailFile = new File(ts);   
    if (thumbnailFile.canRead())
    {
      return thumbnailFile.getAbsolutePath();
    }

  ts = edr.substring(0,edr.length()-(lenRdrVers+1)) + "Y" + rdrVersExt;
  thumbnailFile = new File(ts);   
  if (thumbnailFile.canRead())
  {
    return thumbnailFile.getAbsolutePath();
  }
  
    return thumbnail;
  }
  
  
  /** 
    determines if two given file names constitute a stereo pair.  
    @param  filenameOrPath1 is one file
    @param  filenameOrPath2 is the other file
    @return boolean is this a stereo pair of images?
  */
  public boolean isStereoPair(String filenameOrPath1, String filenameOrPath2)
  {
    boolean stereoPair = false;

    // new msl stereo pair rules
    
    int subtype=(short)1;  
    String imageType1 = extractImageType(filenameOrPath1, (short)subtype);
    String imageType2 = extractImageType(filenameOrPath2, (short)subtype);
    String instrumentCategory1 = extractInstrumentCategory(filenameOrPath1);
    String instrumentCategory2 = extractInstrumentCategory(filenameOrPath2);
    int eye1 = extractEyeType(filenameOrPath1, (short)subtype);
    int eye2 = extractEyeType(filenameOrPath2, (short)subtype);  
    String groupId1 = getGroupId(filenameOrPath1);
    String groupId2 = getGroupId(filenameOrPath2);
    int tileId1 = extractProjectionType(filenameOrPath1);
    int tileId2 = extractProjectionType(filenameOrPath2);
    
    // Order matters: eye type 1 must be the first argument and 2 the second, so swapped arguments
    // give false. Unformatted names throw from extractImageType.
    stereoPair = imageType1.equals(imageType2) && 
                 instrumentCategory1.equals(instrumentCategory2) && 
                 groupId1.equals(groupId2) && 
                 tileId1 == tileId2 &&
                 (eye1 == 1) && (eye2 == 2);  

    return stereoPair;
  }  
  
  public String getGroupId(String filenameOrPath)
  {
     return super.getGroupId(filenameOrPath);
  }
  
  
  public String extractVersion(String name, short subtype)
  {
  	//<version>:  Alphanumeric digit with values 
  	//1-9 and A-Z
  	String version = null;
  	String filename = extractFilename(name);
  	if (!isProductNameFormatted(filename))
  	{
  		// Returns null, rather than throwing, for unformatted names.
  		return version;
  	}
  	version = filename.charAt(35) + "";
  	return version;
  }
  
  public String extractGeometry(String name)
  {
  	String filename = extractFilename(name);
  	if (!isProductNameFormatted(filename))
  	{
  		return null;
  	}
  	return filename.charAt(16) + "";
  }
  
  public String extractSample(String name)
  {
  	String filename = extractFilename(name);
  	if (!isProductNameFormatted(filename))
  	{
  		return null;
  	}
  	return filename.charAt(17) + "";
  }

  public boolean isProductNameFormatted(String name)
  {
	String filename = extractFilename(name);
	String regex = getEdrRegex();
	
	return filename != null && filename.matches(regex);
  }
  
  public String extractSclk(String name) {
      if (!isProductNameFormatted(name)) {
          return null;
      }
      String sclk = extractFilename(name).substring(4, 13);
      
      return sclk;
  }


	public int extractVisualizationType(String name)
	{
	  	if (!isProductNameFormatted(name))
	  	{
	  		return 0;
	  	}
		// differentiation of mesh and raster types: 0 undefined, 1 raster, 2 mesh
	    int vizType = 0;
	    
	  	String extension = extractExtension(name);
	  	if (extension == null)
	  	{
	  		vizType = 0;
	  	}
	  	else
	  	{
	      if (extension.equalsIgnoreCase("IV"))
	      {
	    	  vizType = 2;
	      }
	      else
	      {
	          vizType = 1;
	      }
	  	}
	    return vizType;
	}

	public String extractExtension(String name)
  {
  	String ext = null;
    String filename = extractFilename(name);
    
    if (!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("MslImageFileFinder::extractInstrument(): Filename '" + filename + "' is not formatted correctly.");
    }
  	// search for last period
  	int dotIndex = filename.lastIndexOf('.');
  	// A name ending in a dot gives null, not an empty string.
  	if (dotIndex == -1 || dotIndex+1 == filename.length())
  	{
  		return null;
  	}
  	else
  	{
  		ext = filename.substring(dotIndex+1);
  	}
    return ext;
  }

  public String extractInstrumentId(String name)
  {
  	String instrument = null;

    String filename = extractFilename(name);
    
    if (!isProductNameFormatted(filename))
    {
      throw new IllegalArgumentException("MslImageFileFinder::extractInstrument(): Filename '" + filename + "' is not formatted correctly.");
    }
    instrument = filename.substring(0,2);
    return instrument;
  }

  protected void sortImageList(List filenames)
  {
    Collections.sort(filenames, _comparator);
  }
  

  // each geometry code maps to the group of codes it is interchangeable with
  
  protected void initGeometryGroupMap()
  {
	  // Each code maps to the shared array of its whole group, so lookup by any member gives the
	  // same array.
	  _geoemtryGroupMap = new Hashtable();
	  
	  String[][] geometryGroups = {
			  {"_", "L", "A"},
			  {"1", "M", "B"},
			  {"2", "N", "C"},
			  {"3", "O", "D"},
			  {"4", "P", "E"},
			  {"5", "Q", "F"},
			  {"6", "R", "G"},
			  {"7", "S", "H"},
			  {"8", "T", "I"},
			  {"9", "U", "J"},
			  {"0", "V", "K"}
	  };
	  for (int i=0; i<geometryGroups.length; i++)
	  {
		  String[] geos = geometryGroups[i];
		  for (int j=0; j < geos.length; j++)
		  {
			  String geo = geos[j];
			  _geoemtryGroupMap.put(geo, geos);
		  }
	  }
  }
  
  protected String[] getGeometryGroup(String geometry)
  {
	  if (geometry == null)
	  {
		  return null;
	  }
	  String[] geos = (String[])_geoemtryGroupMap.get(geometry);
	  return geos;
  }
  
  protected String combineGeometryGroup(String geometry)
  {
	  String results = "";
	  String[] geos = getGeometryGroup(geometry);
	  if (geos != null)
	  {
		  for (int i=0; i<geos.length; i++)
		  {
			  results += geos[i];
		  }
	  }
	  return results;
  }

  public int extractGeometryType(String name)
  {
	  int geometryType = -1;
	  String geometry = extractGeometry(name);
	  // An unformatted name gives a null geometry and throws NullPointerException here.
	  if (geometry.equals(DEFAULT_SPECIAL_FLAG))
	  {
		  // full geo - no decimation
		  geometryType = 0;
	  }
	  else if (geometry.charAt(0) >= '0' && geometry.charAt(0) <= '9')
	  {
		  geometryType = 0;
	  }
	  else if (geometry.charAt(0) >= 'A' && geometry.charAt(0) <= 'K')
	  {
		  // A-K is the third column of the geometry groups; L-V and any other letter fall through
		  // to 1.
		  geometryType = 2;
	  }
	  else 
	  {
		  geometryType = 1;
	  }
	  return geometryType;
  }

  public int extractSizeType(String name)
  {
    // 0 = original size, 1 = thumbnail
    int sizeType = 0;
    String sample = extractSample(name);
    
    // Same T/Y rule as isThumbnail.
    if (sample.equalsIgnoreCase("T") || sample.equalsIgnoreCase("Y"))
    {
  	sizeType = 1;
    }
    
    return sizeType;
  }
  

  public int[] getProjectionTypes()
  {
	  return new int[0];
  }
  
  public String getOverlayId(String name)
  {
	  String id = super.getOverlayId(name);
	  if (id == null)
	  {
		  return null;
	  }
	  // msl/surface specific - also add flag
	  String flag = extractSpecialFlag(name);
	  if (flag != null)
	  {
		  // e.g. a base id "X" and a special flag "_" give "X__".
		  id += "_" + flag;
	  }
	  return id;
  }
  
  public MissionSpecUiContext getUIContext()
  {
	  return _uiContext;
  }
  
  public MissionSpecInstrumentInfo getInstrumentInfo()
  {
	  return _instrumentInfo;
  }
  
  public MissionResultWrapper getResultWrapper()
  {
	  return _resultWrapper;
  }

  
  // special methods
  public String extractSpecialFlag(String name)
  {
  	String specialFlag = null;
	String filename = extractFilename(name);
	if (!isProductNameFormatted(filename))
	{
	  return specialFlag;
    } 
    specialFlag = filename.charAt(3) + "";
    return specialFlag;
  }

  
  public String extractConfig(String name)
  {
  	String configChar = null;
	String filename = extractFilename(name);
	if (!isProductNameFormatted(filename))
	{
	  return configChar;
    } 
    configChar = filename.charAt(2) + "";
    return configChar;
  }


}
