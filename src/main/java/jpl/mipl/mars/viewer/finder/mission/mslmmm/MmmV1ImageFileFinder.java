package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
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
import jpl.mipl.mars.viewer.finder.util.EyeSizeResultWrapper;
import jpl.mipl.mars.viewer.finder.util.PatternFileFilter;

/**
 * Finds MSL MMM image files according to specification v1.
 */
public abstract class MmmV1ImageFileFinder extends AbstractMarsImageFileFinder 
                                    implements MmmImageFileFinder
{
   private final String className_ = "MmmImageFileFinder";
   protected Pattern _edrPattern = null;
   protected Map<String, String> _thumbnailMap;
   MissionSpecUiContext _uiContext;
   MissionResultWrapper _resultWrapper;

   
  // EDR Image Files -------------------------------------------------------

  public static final String alnum_ = "[0-9a-zA-Z_]";
  // 4 chars, 2-letter instrument id, 10-digit image track id, file type letter,
  // version char, '_', 4-letter processing code, one more char, extension
  public static final String  EDR_REGEX =
     "[0-9a-zA-Z_]{4}\\p{Alpha}{2}[0-9]{10}\\p{Alpha}\\p{Alnum}[_]\\p{Alpha}{4}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG))$"; 
  


  public static final String EYE_ID_LEFT      = "L";
  public static final String EYE_ID_RIGHT     = "R";
  public static final String EYE_ID_MONO      = "M";
  public static final String EYE_ID_STEREO    = "S";
  public static final String EYE_ID_ANAGLYPH  = "A";
  public static final String EYE_ID_NONE      = "N";
  
  public static final String SOL_UNKNOWN = "UNK";
  protected static String[] sourceTypes = { "E", "I", "J", "M", "Q" };

  public MmmV1ImageFileFinder(String root) throws FileFinderException
  {
    super(root);

    _productNamespace = "MSL-MMM";
    _comparator = new MmmImageComparator(this);
    _edrPattern = Pattern.compile(EDR_REGEX);
    _groupIdentifier = new MmmV1GroupIdentifier(this);
    _instrumentInfo = new MmmSpecInstrumentInfo();
    this.initThumbnailMap();
    _uiContext = new MmmUiContext(this);
    _resultWrapper = new EyeSizeResultWrapper();
  }

  protected void initThumbnailMap() 
  {  
    _thumbnailMap = new Hashtable<String, String>();
    // Full-size file types map to their thumbnail type, and thumbnail types map to themselves, in
    // both cases. Types not listed have no thumbnail.
    _thumbnailMap.put("D", "J");
    _thumbnailMap.put("d", "j");
    _thumbnailMap.put("E", "J");
    _thumbnailMap.put("e", "j");
    _thumbnailMap.put("F", "I");
    _thumbnailMap.put("f", "i");
    _thumbnailMap.put("G", "N");
    _thumbnailMap.put("g", "n");
    _thumbnailMap.put("H", "O");
    _thumbnailMap.put("h", "o");
    _thumbnailMap.put("J", "J");
    _thumbnailMap.put("j", "j");
    _thumbnailMap.put("J", "J");
    _thumbnailMap.put("j", "j");
    _thumbnailMap.put("I", "I");
    _thumbnailMap.put("i", "i");
    _thumbnailMap.put("N", "N");
    _thumbnailMap.put("n", "n");
    _thumbnailMap.put("O", "O");
    _thumbnailMap.put("o", "o");
 
  }

  protected Pattern createRdrPattern(String rdrFullPath) 
  {
    return createRdrPattern(rdrFullPath, true);
  }
    

    /**
     * This method will return a Pattern that will match any other RDR
     * file that could exist with the named EDR, RDR, or REGEST.
     * @param rdrFullPath
     * @param matchEvenIfNotStereo if true, the eye character of the name is kept as is
     * @return Pattern A pattern that will match all possible rdr images for an rdr file name
     */
    protected Pattern createRdrPattern(String rdrFullPath, boolean matchEvenIfNotStereo) {

        String test1;

        String rdrName = extractFilename(rdrFullPath);

        // first validate the rdrFullPath
        if (!isProductNameFormatted(rdrName)) throw new IllegalArgumentException(
            "MmmImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");

        // First lets get the instrument
        String instAbbrev = extractInstrumentCategory(rdrName);

                boolean instIsStereo = _instrumentInfo.isCategoryStereo(instAbbrev);
        String fnFilekind = "\\p{Alpha}{4}";
        String fnSignal = "\\w";
        String fnExt = "((VIC)|(IMG)|(vic)|(img)|(JPG)|(jpg))";

        test1 = "[LRNA]";

        String filename1 = null;
        String filename2 = null;
        String filename4 = null;


        // The eye widens to any of L, R, N or A only when matchEvenIfNotStereo is false and the
        // category is stereo. Otherwise the first six characters, including the eye at index 5,
        // must match exactly.
        if (matchEvenIfNotStereo || !instIsStereo) {
            filename1 = rdrName.substring(0, 6);
        }		       
        else {
            // Index 5 is also the second of the two instrument characters returned by
            // extractInstrumentId.
            filename1 = rdrName.substring(0, 5) + test1;  // any eye in place of the camera eye
        }
        filename2 = rdrName.substring(6, 17);
        filename4 = rdrName.substring(18, 19);
        StringBuffer sb = new StringBuffer();
        // Keeps the track id and file type (indices 6 to 16) and the underscore, but lets the
        // version (index 17), the processing code and the extension vary. For
        // "abcdXY0000000001E1_PROC.IMG" this gives "abcdXY0000000001E\w_\p{Alpha}{4}." followed by
        // the extension group.
        sb.append(filename1).append(filename2).append(fnSignal).append(filename4).append(fnFilekind).append(".").append(fnExt);
        Pattern p = Pattern.compile(sb.toString());


        return p;
    }

    /**
     * Given an rdrFullPath create a simple parent directory pattern that can be used with
     * the parent dir
     * parentdir,
     * @param rdrFullPath the full name of the rdrFile
     * @return Pattern the reg ex pattern that can be used on a collection of filenames to
     * match any possible like rdr products
     */
    protected Pattern createRdrVersionPattern(String rdrFullPath) {

        String rdrName = extractFilename(rdrFullPath);

        // first validate the rdrFullPath
        if (!isProductNameFormatted(rdrName)) throw new IllegalArgumentException(
            "MmmImageFileFinder::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
       
        String sequence = "\\w";
        String filename1;
        String filename2;
        // compare everything except the version character
        filename1 = rdrName.substring(0, 17);
        filename2 = rdrName.substring(18, 27);

        
        // Everything but index 17 is copied, so the pattern matches only versions of the same
        // product. For "abcdXY0000000001E1_PROC.IMG" it is "abcdXY0000000001E\w_PROC.IMG", and
        // index 27 is the end of a formatted name.
        Pattern p = Pattern.compile(filename1+sequence+filename2);
        return p;
    }

  protected boolean isInstrumentStereo(String instrumentAbbrev)
  {
    String cat = _instrumentInfo.getInstrumentCategory(instrumentAbbrev);
    return _instrumentInfo.isCategoryStereo(cat);
    
  }
  protected List grabMatchingRdrs(String rdrDir, String rdrFullPath) throws FileFinderException
   {
       // The eye stays exact (matchEvenIfNotStereo is true), so only products with the same eye
       // are gathered.
       return grabMatchingRdr(rdrDir, createRdrPattern(rdrFullPath));
   }

    protected List grabMatchingRdr(String rdrDir, Pattern rdrPattern) throws FileFinderException
   {
       List rgstr = new Vector();
       String[] dir_listing = null;

       File cwd = new File(rdrDir);

       cwd = cwd.getAbsoluteFile();
       // One Matcher is reused for every directory entry through reset.
       Matcher rdrMatcher = rdrPattern.matcher("");
       // Readability is checked before listing, so a missing or unreadable directory throws
       // FileFinderException with code -3011.
       if (!cwd.canRead()) throw new FileFinderException("Directory '" + rdrDir + "' does not exist or is not readable.", -3011);
       dir_listing = cwd.list();
       for (int i = 0; i < dir_listing.length; ++i)
       {
           String fileName = dir_listing[i];
           rdrMatcher.reset(fileName);
           if (rdrMatcher.matches())
           {
               // Matching paths are joined with the platform separator and passed through
               // removeRedundantSlashes before duplicates by version are removed.
               rgstr.add(removeRedundantSlashes(rdrDir + File.separator + fileName));
           }
       }
        //return the best rdrs of all the algorithms
        return getBestRdrs(rgstr);
    }
  
  /**
   * Is the image a thumbnail?
   * @param fullPath the fullpath of the image file in question.
   * @return boolean true if the image is a thumbnail, false otherwise.
   */
  public boolean isThumbnail(String fullPath) {
	  
	    boolean isThumbnail = false;
	    
	    String filetype = extractFiletype(fullPath);

	    if(filetype.equalsIgnoreCase("I") || filetype.equalsIgnoreCase("J")
	    		|| filetype.equalsIgnoreCase("K") || filetype.equalsIgnoreCase("L") 
	    		|| filetype.equalsIgnoreCase("M") || filetype.equalsIgnoreCase("N") 
	    		|| filetype.equalsIgnoreCase("O")  ) 
	    {
	    	isThumbnail = true;
	    }

	   
	    return isThumbnail;
	}
  /**
   * Return the file type for the MSL MMM file.
   * @param imagePath the fullpath or just the name of the
   * image file.
   * @return the fileType
   */
  public String extractFiletype(String imagePath) {

            String fileName = extractFilename(imagePath);

         if (!isProductNameFormatted(fileName)) throw new IllegalArgumentException(
         "MmmImageFileFinder::extractInstrument(): Filename '" + fileName + "' is not formatted correctly.");

         // Index 16 is the single letter after the 10-digit track id.
         return fileName.substring(16, 17);
        
     }
  
  public boolean isNominal(String imagePath) {
	   // nominal unless the geometry is "L"
	   boolean isNominal= true;
	   // Because of how extractGeometry works, an unformatted name counts as nominal instead of
	   // throwing.
	   String geo = this.extractGeometry(imagePath);
	   if (geo.equals("L")) {
	      isNominal = false;
	   }
	   
	   return isNominal;
  };

  public boolean isThumbnailType(String imagePath) {
    return false;
  }
  public String[] getInstrumentTypes()
  {
      return _instrumentInfo.getInstrumentCategories();
  }

  public String[] getRdrTypes()
  {
        return new String[] { "rad", "disp",  "xyz", "range", "reach", "normal", "rough"};
  }
  
  public String[] getCameraEyeTypes()
  {
      return new String[] {EYE_ID_LEFT,  EYE_ID_RIGHT, EYE_ID_MONO, EYE_ID_STEREO, EYE_ID_ANAGLYPH, EYE_ID_NONE};
  }
  
  
    /**
     * The "image type" is an abstraction of the various data encoding schemes
     * which exist in image files.
     * @param imageFullPath the full path of the image file
     * @param nameLength the name format flag
     * @return The upper case file type, with "C" appended for the processing
     * codes DRXX and DRLX.
     */
    public String extractImageType(String imageFullPath, short nameLength) {
      String imageType;
        String instrument = extractFiletype(imageFullPath);
        // extractFiletype has already thrown for a name that is not formatted, so procCode is
        // never null here. nameLength is not read.
        String procCode = extractProcessingCode(imageFullPath);
    	
        imageType = instrument;
        // For example, file type "e" with processing code "DRXX" gives "EC".
        if (procCode.equals("DRXX") || procCode.equals("DRLX")) {
           imageType = imageType +"C";
        }
        return imageType.toUpperCase();
    }

    
    public int extractEyeType(String imageFullPath, short nameLength) {
        int eyeType = 0;
        String imageName = extractFilename(imageFullPath);
        
      if (!isProductNameFormatted(imageName)) throw new IllegalArgumentException(
         "MmmImageFileFinder::extractEyeType(): Filename '" + imageName + "' is not formatted correctly.");

      String defaultEye = EYE_ID_NONE;
        String productCategory = this.extractInstrumentCategory(imageFullPath);
      // A null category leaves the eye type at 0. Non-stereo categories always give 5, whatever
      // index 5 holds.
      if(productCategory != null) {  
         boolean isInstrumentStereo = _instrumentInfo.isCategoryStereo(productCategory);
         if(isInstrumentStereo) {
          eyeType = translateEyeStringToType(imageName.substring(5, 6));
          } else {
            eyeType = 5;
          }
     }
    
      return eyeType;
    }


  /**
   * Removes rdr products that differ only by version, keeping the last
   * of each run in sorted order.
   */
   protected List getBestRdrsOriginal(List unfiltered) {

        // The list is sorted in place before filtering. The loop only removes neighbouring
        // entries, so it relies on the comparator placing versions of one product next to each
        // other.
        Collections.sort(unfiltered, _comparator);
        if(unfiltered.size() < 2) return unfiltered;
        boolean eol = false;
        int idx = 1;
        int idx2 = 0;
        String rdrFile = null;
        String rdrFile2 = null;
        Matcher mch = null;
        Pattern pat = null;
        // idx2 always equals idx - 1. After a removal, idx already points at the next unseen
        // entry, so it is not advanced.
        while(!eol) {
          rdrFile = (String)unfiltered.get(idx);
          rdrFile = extractFilename(rdrFile);
          rdrFile2 = (String)unfiltered.get(idx2);
          rdrFile2 = extractFilename(rdrFile2);
          
                      pat = createRdrVersionPattern(rdrFile);
          mch = pat.matcher(rdrFile2);
          
          if(mch.matches()) {
            // same product with another version: remove the earlier one
            unfiltered.remove(idx2);
          } else {
            // no match, so go to next
            idx2 = idx;
            idx++;
          }
          if( idx >= unfiltered.size() )
            eol = true;
          
        }
        return unfiltered;
        
    }

 protected List getBestRdrs(List unfiltered) {

    // Products are grouped by their version pattern string, so names that differ only at index 17
    // share a group. Every entry must be a formatted name, or createRdrVersionPattern throws
    // IllegalArgumentException.
    Map versionMap = new Hashtable();
    List bestList = new ArrayList();
    Pattern pat = null;
    for(int i=0;i<unfiltered.size();i++) {

       String fullName = (String)unfiltered.get(i).toString();
       String simpleName = extractFilename(fullName);
       pat = createRdrVersionPattern(simpleName);
       String patStr = pat.pattern();
       List<String> mapList = null;
      if(!versionMap.containsKey(patStr)) {
         mapList = new ArrayList<String>();
         versionMap.put(patStr, mapList);
       }
      else {
         mapList = (List<String>)versionMap.get(patStr);
       }
      mapList.add(fullName);
    }
    // now get the last in sorted order of each
    Set<String> versionMapKeys = versionMap.keySet();
    for (String key : versionMapKeys) {
       List<String> mapList = (List<String>)versionMap.get(key);
      // Within each group, the last entry in comparator order is kept as the best version.
      Collections.sort(mapList, _comparator);
       bestList.add(mapList.get(mapList.size()-1));
    }
    // The caller's list is emptied and refilled in place, then sorted, so the returned list is the
    // argument itself. An empty input yields an empty list.
    unfiltered.clear();
    unfiltered.addAll(bestList);
    Collections.sort(unfiltered, _comparator);
   return unfiltered;
 }

    public boolean isTypeNominal(String imageFullPath) {

        return false;
    }

    /**
     * All files are treated as source files.
     */
    public boolean isTypeSource(String imageFullPath) {

        return true;
    }

    public String getEdrThumbnail(String filename, List fileList) {
       
        File chkfile = new File(filename);
        if(!chkfile.exists()) return null;
        filename = chkfile.getAbsolutePath();
        
        File thumbFile = null;
        String thumbFileName = null;
        String filetype ;
        File parentFile = chkfile.getParentFile();
        // For a 27-character product name, the last 10 characters of the path start at the version
        // character (index 17). The character just before sclkIdx is therefore the file type at
        // index 16.
        int sclkIdx = filename.length() - 10;
  
        String sclkStr = filename.substring(sclkIdx);
        filetype  = filename.substring(sclkIdx-1, sclkIdx);
        String edrFileStr = filename.substring(0, sclkIdx-1);
        // Only the file type character is replaced, by its thumbnail type. Types absent from
        // _thumbnailMap give null and end the search.
        String thumbType = (String)_thumbnailMap.get(filetype);
        
        if(thumbType== null || thumbType.length() == 0)
          return null;

        // The rebuilt name goes through createRdrVersionPattern, which throws
        // IllegalArgumentException if it is not a formatted product name. The pattern accepts any
        // version of the thumbnail.
        Pattern pat = createRdrVersionPattern(edrFileStr+thumbType +sclkStr);
     
        File[] files = null;
        // listFiles returns null if the parent cannot be listed, and that is treated like finding
        // no match.
        files = parentFile.listFiles ( new PatternFileFilter ( pat ));
        
        if ( files != null && files.length != 0 )
        {
            List<File> fileVector = new ArrayList<File> ();
            
            for ( File fnft : files )
                fileVector.add ( fnft );
            
            final int num_files = fileVector.size ();

            // Files sort by pathname, and the matches differ only in the version character, so the
            // last one after sorting has the highest version.
            if ( num_files > 1 )
                java.util.Collections.sort ( fileVector );

            thumbFile = (File) fileVector.get ( num_files - 1 );  // take the highest version
            thumbFileName = thumbFile.getAbsolutePath();
        }
        else {
             return null;
        }
        
      
      return thumbFileName;
        
    }
 
    /**
     * @return the path to the thumbnail of the given file, the given path if
     * it is a thumbnail itself, or null, if none 
     */
    public String getEdrThumbnailOrig(String pathToGivenFile) {
       File chkfile = new File(pathToGivenFile);
          if(!chkfile.exists()) return null;
            
        String filename = chkfile.getAbsolutePath();

        String thumbnailType = null;
        // extractFiletype throws IllegalArgumentException for a name that is not formatted, before
        // the thumbnail check is made.
        String filetype = extractFiletype(pathToGivenFile);
        
       
        // A thumbnail is returned exactly as passed, not as an absolute path.
        if (isThumbnail(pathToGivenFile)) {
           // just return it
           return pathToGivenFile;
      }
      // As in getEdrThumbnail, the character before sclkIdx is the file type, which is dropped
      // here and replaced below.
      int sclkIdx = filename.length() - 10;
        String sclkStr = filename.substring(sclkIdx);    
        String edrFileStr = filename.substring(0, sclkIdx-1);
       
        if(_thumbnailMap.containsKey(filetype)) 
            thumbnailType = (String)_thumbnailMap.get(filetype);
    
      if(thumbnailType == null) return null;
      String checkForThumbPath = edrFileStr+thumbnailType +sclkStr;
      File checkForThumb = new File(checkForThumbPath);
      if(checkForThumb.canRead()){
         return checkForThumb.getAbsolutePath();
      }
      else
      {
         // When the mapped thumbnail is not readable, "Y" in the file type position is tried as a
         // second candidate.
         String checkForThumbPath2 = edrFileStr + "Y" + sclkStr;
         checkForThumb = new File(checkForThumbPath2); 
         if(checkForThumb.canRead()){
            return checkForThumb.getAbsolutePath();
         }   
      }
        
        
        return null;
    }

   
  public boolean isStereoPair(String fname1, String fname2) {
      int c1 = 0;
    String filtercode1 = extractImageType(fname1, (short) 1);
    
    String filtercode2 = extractImageType(fname2, (short) 1);
    
    String projname1 = extractInstrumentCategory(fname1);
    String projname2 = extractInstrumentCategory(fname2);
    int eye1 = extractEyeType(fname1, (short) 1);
    int eye2 = extractEyeType(fname2, (short) 1);
    int proj1 = extractProjectionType(fname1);
    int proj2 = extractProjectionType(fname2);
    String grpId1 = getGroupId(fname1);
    String grpId2 = getGroupId(fname2);
    
    // Only fname1 with eye type 1 and fname2 with eye type 2 qualify, so swapping the arguments of
    // a pair returns false. An unformatted name makes these calls throw IllegalArgumentException.
    return( (filtercode1.equals(filtercode2)) && (projname1.equals(projname2)) && 
            (grpId1.equals(grpId2)) && ((eye1 == 1) && (eye2 == 2)) && (proj1 == proj2));
        
  } 
  
  public String getGroupId(String fileName) 
  {
      return super.getGroupId(fileName);
  }
  /**
   * 
   * @param fullName
   * @return the image track id, or null if the name is not formatted correctly
   */
  public String extractImageTrackId(String fullName) {
    
    String trackId = null;
    if (!isProductNameFormatted(fullName)) return null;
    // Indices 6 to 15 are the 10 digits of the track id.
    trackId = extractFilename(fullName).substring(6, 16);
    return trackId;
  }

  public String extractVersion(String fullName, short length) {

    String version = null;
    if (!isProductNameFormatted(fullName)) return null;
    // Index 17 is the version character.
    version = extractFilename(fullName).charAt(17) + "";
    return  version;
  }
  public String extractGeometry(String fullName) {
    
    // assume for now that its not an L.
    String geomStr ="X";
    String procCode = extractProcessingCode(fullName);
    if(procCode != null){
         // Any "L" among the four processing code characters sets geometry "L". An unformatted
         // name has a null code and stays "X".
         if(procCode.contains("L")) {
          geomStr ="L";
       }
       else
          geomStr="X";
    } 
    return geomStr;
  }

  public String extractProcessingCode(String fullName){
    
    String procCode =null;
    if (!isProductNameFormatted(fullName)) return null;

    // Indices 19 to 22 follow the underscore at index 18.
    procCode = extractFilename(fullName).substring(19, 23);
    
    
    return procCode;
  }
  
  public String extractSample(String fullName) {
    
   
    String sampleBits = null;
     
    if (!isProductNameFormatted(fullName)) return null;

    // Reads the same index 17 character as extractVersion.
    sampleBits = extractFilename(fullName).charAt(17) + "";
    
    return sampleBits;
  }

    /**
     * Determine if an image filename is "formatted" according to the
     * implemented mission specification.  The mission spec is the 
     * naming convention of the MSL missions spec.
     * @param fullPath the image fullpath
     * @return true if the name is formatted correctly, false otherwise.  True means
     * you can start exracting information from the file name.
     */
    public boolean isProductNameFormatted(String fullPath) {

        boolean result = false;

        String productName = extractFilename(fullPath);


        // The whole name must match EDR_REGEX, so a formatted name is exactly 27 characters long.
        // Every fixed substring index in this class relies on that and is reached only after this
        // check passes.
        if (productName != null)
      result = productName.matches(EDR_REGEX);
        return result;
    }

  /**
   * Extract the spacecraft clock from the image file name.
   * @param fullPath the file path
   * @return an empty string, or null if the name is not formatted correctly
   */
    public String extractSclk(String fullPath) {

        // Extract file
        if (!isProductNameFormatted(fullPath)) return null;

    // return empty string
        return "";
    }

  /**
   * Extract the instrument abbreviation from the image file name.
   * @param fullPath the file path
   * @return the two instrument characters [4..5]
   */
    @Override
    public String extractInstrumentId(String fullPath) {

        // Extract file name
        String fName = extractFilename(fullPath);
        if (!isProductNameFormatted(fName)) throw new IllegalArgumentException(
            "MmmImageFileFinder::extractInstrument(): Filename '" + fName + "' is not formatted correctly.");

        return fName.substring(4, 6);
    }

  protected void sortImageList(List unfilteredList) {
        Collections.sort(unfilteredList, _comparator);
    }
    

    /*
        1 for geometry "L", 0 otherwise.
  */
    public int extractGeometryType(String imageName) {
       // The -1 is always overwritten, so only 1 and 0 are returned.
       int type= -1;

     String imageGeom = extractGeometry(imageName);
     if(imageGeom.equals("L")) {
        type = 1;
     } 
     else {
        type = 0;
     }
    
     return type;
      
    }


   /*
    // Sizetype 0 = regular, 1 = thumbnail
  */
    
  public int extractSizeType(String imageName) {

            // 0 means regular size and 1 means thumbnail, as decided by isThumbnail.
            int sizetype = 0;

            // is this a thumbnail?

            if(isThumbnail(imageName)) sizetype = 1;

            return sizetype;

        }

    @Override
    public MissionSpecUiContext getUIContext() {
        return _uiContext;
    }
    
  public MissionResultWrapper getResultWrapper(){
    return _resultWrapper;
  }

    public MissionSpecInstrumentInfo getInstrumentInfo() {
        return _instrumentInfo;
    }

    /**
     * Return all the possible projection types for Mars Images.
     * @return the projection types for Mars Images.
     */
    @Override
    public int[] getProjectionTypes() {
        return new int[]{}; 
    }

}
