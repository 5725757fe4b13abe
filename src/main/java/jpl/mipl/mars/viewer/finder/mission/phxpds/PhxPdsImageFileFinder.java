package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.mission.phx.PhxImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 *  PhxPdsImageFileFinder provides an abstract class meant to be an ancestor 
 * to the PHX PDS-style product naming conventions.
 */ 

public abstract class PhxPdsImageFileFinder extends PhxImageFileFinder {

    private final String className_ = "PhxPdsImageFileFinder";
    
    protected ThumbnailSelector _thumbnailSelector = new RemoteThumbnailSelector();

    /* String used as a regular-expression to evaulate EDR filenames against
     */
    public static final String EDR_REGEX = 
                               "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}" +
                               ".((VIC)|(IMG)|(vic)|(img))$";
     
    /**
     * Same as EDR_REGEX but the eye letter sits at 24 instead of 23.
     */
    public static final String EDR_REGEX_EYE_FILT_TRANSPOSE = 
                               "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}" +
                               ".((VIC)|(IMG)|(vic)|(img))$";

    /**
		  Array of image "type" codes that are recognized as "thumbnail" sub-types.
	  */
	  protected static String [] thumbnailTypes =
		  { "ETH", "THN", /* Downlinked thumbnail products */
			"RAT", "RAN", "RFT", "RFN", "DIT", "DIN",
            "DST", "DSN", "DLT", "DLN", "XYT", "XYN",
			"XXT", "XXN", "XAT", "XAN", "YYT", "YYN",
			"YAT", "YAN", "ZZT", "ZZN", "ZAT", "ZAN",
			"RNT", "RNN", "ART", "ARN", "UVT", "UVN",
			"UUT", "UUN", "VVT", "VVN", "WWT", "WWN",
			"AUT", "AUN", "RUT", "RUN",
                        /* pds-compliant RDR thumbnail types */
                        "IDT", "IDN", "VIT", "VIN", "AST", "ASN",
                        "MST", "MSN",
                        "ITH", "IHN", "RST", "RSN", "SET", "SEN",   /* PHXOM */
                        "IET", "IEN", "AET", "AEN",                 /* PHXRAC */
                        "SLT", "SLN", "SRT", "SRN", "SMT", "SMN",   /* PHXSSI Soil */
                        "SHT", "SHN"                                /* PHXMOS RAWCAM server Image */
		};


   /**
      Array of image "type" codes that are recognized as "source" sub-types.
   */
   protected static String [] sourceTypes =
   { "EFF", "FFL",  /* EDR/RDR Left Fine Resolution Filter files */
     "ESF", "SFL",  /* EDR/RDR Left Super-fine Resolution Filter files */
     "EDN", "DNL",  /* EDR/RDR Left Normal Resolution Filter files */
     "EDK", "DKL",  /* EDR/RDR Left Darkchip Resolution Filter files */
     "ERP", "ERL",  /* Extended Range pointing files */
   };



    /** Default constructor
     *  @param rootPathUrl  The directory on the Server to begin and recurse from
     *                      when looking for image files.
     */
    public PhxPdsImageFileFinder(String rootPathUrl) throws FileFinderException {
        super(rootPathUrl);
    }


    /**
     *  Returns the regular expression used to match EDR Phx product filenames.
     */
    protected String getEdrRegex() {
        String regex = EDR_REGEX;
        if(_eyeAndFilterTransposed) regex = EDR_REGEX_EYE_FILT_TRANSPOSE;
        return regex;
    }

    /** Override of the grabMatchingRdr method of the parent class. This version is designed
     *  to apply the correct filename convention for RDRS for these specific PDS processing
     *  guidelines, especially when matching sister filenames for RDRS.
     */
    protected List grabMatchingRdr(String path, Pattern regex) throws FileFinderException {
      // Scans only the top level of path, not subdirectories. Entries are returned as path plus
      // separator plus name, not as absolute paths.
      List matchList = new Vector();

             // Access the top level directory with the file registry.
      File topLevelDirectory = (new File(path)).getAbsoluteFile();

      Matcher rdrMatcher = regex.matcher("");

      if(!topLevelDirectory.canRead()) {
          throw new FileFinderException("Directory '" + path + "' does not exist or is not readable.",
                                        -3011);
      } else {
          String listing[] = topLevelDirectory.list();
          String eachFile = null;

          for(int idx = 0; idx < listing.length; idx++) {
              eachFile = listing[idx];
              rdrMatcher.reset(eachFile);
              if(rdrMatcher.matches())
                  matchList.add(path + File.separator + eachFile);
          }

      }

      // Older versions are dropped only after every match is collected, so the comparison sees all
      // of them.
      matchList = extractLatestProducts(matchList);

      return matchList;
  }
    
  /**
	 * This method examines the filename associated with the local product, and checks
	 * to see if the filename provided is a thumbnail type.
	 * 
	 * @return boolean true if the filename provided is associated with a
	 * thumbnail type.
	 */
	public boolean isThumbnail(String localImageName) {
            boolean isThumb = false;
		/* First we have to detect the PDS formatted filename in terms of processing instrument.
		 */
		String typ = extractImageType(localImageName, (short) 1);
		isThumb = isThumbnailType(typ);
		return isThumb;
	}
   
  /**
	 * This method examines the filename associated with the local product, and checks
	 * to see if the filename provided is a nominal product.
	 * 
	 * @return boolean true if the filename provided is associated with a nominal
	 * product type.
	 */
	public boolean isNominal(String localImageName) {
            boolean isNom = false;
		/* First we have to detect the PDS formatted filename in terms of processing instrument.
		 */
		String typ = extractImageType(localImageName, (short) 1);
		isNom = isTypeNominal(typ);
		return isNom;
	}
   
    /**
        *  Answers whether the input String represents a Phoenix PDS image
        *  "type" shortcode which is classified as a Thumbnail-type sub-type
        */
        public boolean isThumbnailType(String shortTypeName) {
        boolean isThumb = false;
        // EDN and INN are checked first because they end in N and would otherwise count as
        // thumbnails. The thumbnailTypes array is not consulted here.
        String typ = shortTypeName.toUpperCase();

        /* There are several LVL3 PDS Phoenix types which are THN or ETH types.
            * Check for 'special case' EDN/INN first
            *
            *
            * EDN/INN - 0th lvl (EDR) 'normal' res (thumbnail size) images
            */
        if (typ.equalsIgnoreCase("EDN") ||
                typ.equalsIgnoreCase("INN"))
        {
                isThumb = false;
        }
        else if (typ.endsWith("T") || typ.endsWith("N"))  // THN and IHN
        {
                isThumb = true;
        }
        else if (typ.equalsIgnoreCase("ETH") ||
                    typ.equalsIgnoreCase("ITH"))
        {
                isThumb = true;
        }
        return isThumb;
    }

    /** Returns the list of instrument names known to this finder.
     */
    public String[] getInstrumentTypes() {
        return _instrumentInfo.getInstrumentNames();
    }

    /** Returns the RDR type names supported by this finder.
     */
    public String[] getRdrTypes() {
        return new String[] { "rad", "disp", "xyz", "range", "reach", "normal", "rough" };
    }

    /** Extracts the upper-cased 3-character product type from a PDS formatted filename.
     *  @throws IllegalArgumentException if the filename is not formatted correctly.
     */
    public String extractImageType(String info, short type_of_file_supplied) {
        String productName = extractFilename(info);
        if(!isProductNameFormatted(productName)) {
            throw new IllegalArgumentException("PhxPdsImageFileFinder::extractImageType(): Filename '" + productName
                    + "' is not formatted correctly.");
        }
        // Positions 5-7 hold the type in both filename layouts, e.g. "EFF" or "ETH".
        return productName.substring(5, 8).toUpperCase();
    }

    /** Extracts the eye type from a PDS formatted filename.
     *  @throws IllegalArgumentException if the filename is not formatted correctly.
     */
    public int extractEyeType(String info, short type_of_file_supplied) {
        String productName = extractFilename(info);
        if(!isProductNameFormatted(productName)) {
            throw new IllegalArgumentException("PhxPdsImageFileFinder::extractEyeType(): Filename '" + productName
                    + "' is not formatted correctly.");
        }
        // The eye letter moves from position 23 to 24 when eye and filter are transposed.
        String eye = productName.substring(23, 24);
        if(_eyeAndFilterTransposed) eye = productName.substring(24, 25);
        return translateEyeStringToType(eye.toUpperCase());
    }

    /** Sorts the list and removes older versions of a product, keeping
     *  only the latest version of each.
     */
    protected List extractLatestProducts(List<String> products) {
        // Sorts and prunes the given list in place and returns that same list. Every name must be
        // at least 27 characters long.
        int current = 1;
        int previous = 0;
        boolean done = false;
        Collections.sort(products);
        if(products.size() < 2) return products;
        // After sorting, names that differ only in the version character at 26 are adjacent, and
        // the earlier one is removed. Of "...1" and "...2" only "...2" survives. previous and
        // current always stay neighbours, because a removal shifts current down into previous's
        // slot.
        while(!done) {
            String currentName = extractFilename(products.get(current));
            String previousName = extractFilename(products.get(previous));
            // same product, differing only in the version character
            if(Pattern.compile(currentName.substring(0, 26) + "\\p{Alnum}" + currentName.substring(27))
                    .matcher(previousName).matches()) {
                products.remove(previous);
            } else {
                previous = current;
                current++;
            }
            if(current >= products.size()) done = true;
        }
        return products;
    }
    
    /** Processes the input image-type 'shortname' and determines whether the product
     *  is a Nominal, Thumbnail, or Quicklook product.
     *
     *  @return true if the product type is neither a thumbnail nor a quicklook type,
     *  returns true for the EDN and IDN types as well.
     */
    public boolean isTypeNominal(String typ) {
        boolean isNom = false;

        // EDN and IDN end in N, so they must be accepted before the suffix rule; for example,
        // "EFF" is nominal and "FFL" is not.
        typ = typ.toUpperCase();
        // Cover the case of the un-altered nominal images here...
        if(typ.equalsIgnoreCase("EDN") || typ.equalsIgnoreCase("IDN")) return true;

        isNom = true;
        // otherwise, if the image type
        // ends in a "T" or is a "{i,e}th"-style (ie. "ITH"),
        // then it is Nominal.

        // Nominal means anything not a
        // Thumbnail and not a Quicklook

        if(typ.endsWith("L") || typ.endsWith("l")) isNom = false;
        else if (typ.endsWith("N") || typ.endsWith("n")) isNom = false;
        return isNom;
    }

    /**
     *   Queries the "type" of source that an "info" ("filename") input represents.
     *   In this context, a "source" file is a file such as "Filter", "Pointing"
     *   or "Decompanding" table files that are used to inform the formatting
     *   of LVL0, 1, etc products.
     *
     *   This category of files is distinguished from quite each 'local product image'
     *   file by being distinguished at this level as "types" of products that
     *   return a positive response to isTypeSource, but not entirely,
     *   as certain filenames which are the source products in-correspondence
     *   are NOT reported here.
     */
    public boolean isTypeSource(String type) {
        boolean source = false;
        String t = type.toUpperCase();
        // Case-insensitive exact match against sourceTypes; anything else, including thumbnail
        // codes, returns false.
        for (int i=0; i < sourceTypes.length; i++) {
            if (t.equalsIgnoreCase(sourceTypes[i])) {
                source = true;
                break;
            }
        }
        return source;
    }

    /** Phoenix PDS Implementation-specific ancestor member
     * @return null if no ETH file is found
     */
    public String getEdrThumbnail(String edrFile) {
        // Returns null when the EDR file does not exist.
        File edr = new File(edrFile);
        if(edr.exists() == false) return null;
        String absPath = edr.getAbsolutePath();
        // The last 23 characters of a 31-character name start at name index 8, so the three
        // characters before them are the type at 5-7, which are replaced with ETH. The upper-case
        // variant is tried before the lower-case one.
        int start = absPath.length() - 23;
        String postfix = absPath.substring(start);
        int lessEyeInst = start - 3;
        String firstPart = absPath.substring(0,lessEyeInst);
        absPath = firstPart + "ETH" + postfix;
        // see if this path variant is there
        File lvl3EthFile = new File(absPath);
        if(lvl3EthFile.canRead()) {
            return lvl3EthFile.getAbsolutePath();
        }

        // try again at gleaning an LVL0 ETH path
        absPath = firstPart + "eth" + postfix;
        File lvl0EthFile = new File(absPath);
        if(lvl0EthFile.canRead())
            return lvl0EthFile.getAbsolutePath();
        else
            return null;
    }

 
    /**
     *   Phoenix-specific way of comparing equivalence.
     *   For several types of data, this simply requires the same type
     *   of data from 2 different eyes to be considered stereo.
     */
    public boolean isStereoPair(String lhsFile, String rhsFile) {
        // The order of arguments matters: lhs must be eye type 1 and rhs eye type 2, so swapping
        // them gives false. A malformed name throws IllegalArgumentException before any comparison
        // is made.
        boolean isStereo = false;

        // 0. determine filename type
        String lhsImageType  = extractImageType(lhsFile, (short) 1);
        String rhsImageType  = extractImageType(rhsFile, (short) 1);

        // 1. Instrument check
        String lhsInstName = extractInstrument(lhsFile, (short) 1);
        String rhsInstName = extractInstrument(rhsFile, (short) 1);

        // 2. Eye-type check (left then right)
        int lhsEyeType = extractEyeType(lhsFile, (short) 1);
        int rhsEyeType = extractEyeType(rhsFile, (short) 1);

        // 3. Projection type
        int lhsPrjType = extractProjectionType(lhsFile);
        int rhsPrjType = extractProjectionType(rhsFile);

        // 4. Group id must be the same
        String lhs_sclk = getGroupId(lhsFile);
        String rhs_sclk = getGroupId(rhsFile);

        if(lhsImageType.equals(rhsImageType)) {
            if(lhsInstName.equals(rhsInstName)) {
                // A null group id never pairs, even with another null.
                if(lhs_sclk != null && lhs_sclk.equals(rhs_sclk)) {
                    if(lhsEyeType == 1 && rhsEyeType == 2) isStereo = true;
                }
            }
        }
        return isStereo;
    }

    /**
     *   Get the Image Group Id based on inforamtion in the 'info' (Filename).
     *   Phoenix-specific variant: only SSI products have a group id.
     */
    public String getGroupId(String fullPathOrJustFileName) {
        String groupId = null;

        // Only SSI products get a group id; every other instrument returns null without consulting
        // the parent.
        String instrument = extractInstrument(fullPathOrJustFileName, (short) 0);
        if(instrument != null && instrument.equalsIgnoreCase("ssi")) {
            groupId = super.getGroupId(fullPathOrJustFileName);
        }

        return groupId;
    }

    /** Phoenix-specific variant. Returns the upper-cased version character of the filename,
     *  or null if the filename is not formatted correctly.
     */
    public String extractVersion(String filename, short type_of_file_supplied) {

        // 0. Extract unadorned product filename, if req'd
        String productName = extractFilename(filename);
        
        // 1. If this is a PHX Product Name, proceed with substring extraction.
        String versionText = null;
        // Unlike extractImageType, a malformed name gives null here instead of an exception.
        if(this.isProductNameFormatted(productName)) {
            char versionDigit = productName.charAt(26);
            versionText = versionDigit + "";
            versionText = versionText.toUpperCase();
        }
        return versionText;
   }
 /**
  * Method to determine whether the product name is in the default PDS format for product
  * names, including its extension.
  */
 public boolean isProductNameFormatted(String fname) {
     boolean valid = false;
     // First remove the path, if there is one.
     fname = extractFilename(fname);
     
     if(fname != null && fname.matches(getEdrRegex())) {
            valid = true;
     }
     return valid;
 }


 /**
     *   Phoenix variant to do the extracting
     */
    public String extractSclk(String fname) {
        String sclkUnderScored = null;
        String potentialSclk = super.extractSclk(fname);
        if(potentialSclk != null) sclkUnderScored = potentialSclk.toUpperCase();
        return sclkUnderScored;
    }


    /**
     *    Sorts the image list using the finder's comparator.
     */
    protected void sortImageList(List allTheImageFiles) {
       Collections.sort(allTheImageFiles, _comparator);
    }
     
   
   /**
    * Forces the instrument ID to uppercase for the Phoenix 
    */
   public String extractInstrumentId(String filename) {
	   String retId = super.extractInstrumentId(filename);
	   if(retId != null) retId = retId.toUpperCase();
	   return retId;
   }

   /**
	 *	Determines the geometry of the file: EDR/IDR projection or RDR projection.
	 */
	 public int extractGeometryType(String info) {
		 int outType = -1;

		 /* Use the image type PDS Phoenix instrument-name field
		 * to determine what geometry-type is indicated...
		 */
		 String typ = extractImageType(info, (short) 1);
		 // EDN and IDN end in N, so they are classified before the suffix rules. 0 means EDR
		 // geometry, 1 means RDR geometry, matching getGeometryTypes.
		 if (typ.equalsIgnoreCase("EDN") || typ.equalsIgnoreCase("IDN")) {
			 outType = 0; // EDR projection
		 }
		 else if (typ.endsWith("L") || typ.endsWith("l")) outType = 1; // RDR projection
		 else if (typ.endsWith("N") || typ.endsWith("n")) outType = 1;
		 else outType = 0;
		 return outType;
	 }

	 /**
	 *	Determines the size of the file: Normal resolution or Thumbnail sized.
	 *   Assumption: files that are not considered to be "normal" resolution
	 *   are thumbnail sized.  Normal resolutions will be deleivered by the .THN
	 * for the LVL0 products.
	 *
	 */
	public int extractSizeType(String info) {
		// 0 is normal resolution and 1 is thumbnail size. EDN and INN are checked first because
		// they end in N.
		int outType = 0; // default value: normal resolution size
		/* Use the image type to determine the size of the file
		* to determine normal/thumbnail status
		*/
		String typ = extractImageType(info, (short) 1);
		if (typ.equalsIgnoreCase("EDN") || typ.equalsIgnoreCase("INN"))
		{
			outType = 0;
		}
		else if (typ.endsWith("T") || typ.endsWith("N")) outType = 1;  // THN and IHN: thumbnail size
		else if (typ.equalsIgnoreCase("ETH") ||
			typ.equalsIgnoreCase("ITH"))
			{
				outType = 1;  
			}
		return outType;
	}
   
	public String getEdrThumbnail(String edr, List localImages) {
		String eth = null;
		// Local names use the parent's lookup; anything else goes through the remote thumbnail
		// selector.
		if (FileResourceUtils.isLocal(edr)) {
			/* In the event that these look-ups are being performed locally
				   * rather than on a remote server, we want to avoid invoking remote
				   * clients to ask for such look-ups.
						*/
			eth = super.getEdrThumbnail(edr, localImages);

		} else {
			/* Support may be necessary depending on what the MIPL PDS Phoenix
				   * version is named...
				   *
				   * What would it be called/how would we index to it?
				   */
			ThumbnailSelector  selector = _thumbnailSelector;
			eth = selector.getEdrThumbnail(this, edr, localImages);
		}
		return eth;
	}

 /**
  * @return int[]
  */
 public int[] getProjectionTypes() { return new int[0]; }

 /**
  * @return int[] the EDR and RDR projection geometry types
  */
 public int[] getGeometryTypes() { return new int[] { 0, 1 }; }

}
