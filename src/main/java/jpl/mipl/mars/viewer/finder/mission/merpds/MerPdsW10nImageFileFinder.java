package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;

/**
 * Interface implementation connecting to Mer PDS data holdings from a URL.
 * This version only understands getting file listings from a 
 * server that contains everything.
 * 
 */
public class MerPdsW10nImageFileFinder extends MerPdsImageFileFinder {
  @SuppressWarnings("unused")
  private final String className_ = "MerPdsW10nImageFileFinder";
  
  /**
   * Both properties are read only in the constructor, so changing them later has no effect on an
   * existing finder.
   */
  public static final String PROPERTY_FAIL_ON_ERROR = "miv.merpds.oss.failonerror";
  public static final String PROPERTY_AUTHTICATE = "miv.merpds.w10n.authenticate";
  
  public static final String TYPE_IDENTIFIER = "MER_PDS_W10N";
  
  // path names that are not dependent on instrument
  // note that MER PDS is case insensitive:
  //   /microimager/data/sol0075/edr/4f688371esc5715s3.img 
  //   /mi/data/sol0075/edr/4f688371esc5715s3.img
  //
  //   /navcam/data/sol0080/edr/2f691448esc0012l0e.img 
  //   /ncam/data/sol0080/edr/2f691448esc0012l0e.img
  //   /n/data/sol0080/edr/2f691448esc0012l0e.img
  
  protected final String slash = "/";
  protected final String path_entry_edr = "edr";
  protected final String path_entry_rdr = "rdr";
  protected final String path_entry_data = "data";
  
  // note leading zeros are required -- you do not need them when constructing
  // a full path except for directory names!
  protected final String path_entry_sol_prefix = "sol";  // 0075 -- 4 digits
  
  protected boolean _missingDirectoryIsError = false;
  protected boolean _authenticateUser = false;
  
  protected DecimalFormat _merPdsSolFormatter;
  
  protected MerPdsW10nService _queryInterface;

  MerPdsInstrumentPaths _merPdsInstrPaths; // includes data dir in prefix for now
  
  /** 
   * The tree root is the URL of the server holding the data.
   */
  public MerPdsW10nImageFileFinder(String treeRoot) throws FileFinderException {
    // checkAuth and testUrl read _treeRootUrl, so they must run after super.
    super(treeRoot);
    checkOverrides();
    checkAuth();
    testUrl(_treeRootUrl);
    
    _queryInterface = MerPdsW10nServiceFactory.getService(_treeRootUrl);
  }
  
  protected void testUrl(URL url) throws FileFinderException {
    URL hostPortUrl = UrlUtils.getHostPortUrl(url);
    boolean urlOk = false;
    if (hostPortUrl != null) {
      if (UrlUtils.testUrl(hostPortUrl)) {
        urlOk = true;
      }
    }
  }
  
  protected void checkOverrides() {
    // The flag is overridden only when the property is non-empty. Any value other than "true", in
    // any case, sets it to false.
    String failOnError = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    if (failOnError != null && !failOnError.equals("")) {
      _missingDirectoryIsError = Boolean.parseBoolean(failOnError);
    }
  }

  protected void checkAuth() throws FileFinderException {
    String auth = System.getProperty(PROPERTY_AUTHTICATE);
    if (auth != null && !auth.equals("")) {
      _authenticateUser = Boolean.parseBoolean(auth);
    }
    if (_authenticateUser) {
      try {
        @SuppressWarnings("unused")
        boolean credsObj = CredentialGetter.create(_treeRootUrl.toString());
      } catch (CredentialException e) {
        // If authentication is enabled and the credential step fails, construction fails with code
        // -3026.
        throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(),
            -3026);
      }
    }
  }

  @Override
  public String getType() {
    return TYPE_IDENTIFIER;
  }

  @Override
  public String extractFilename(String pathOrUrl) {
      // Input without a slash is returned unchanged. A trailing slash yields the empty string. For
      // example, ".../edr/x.img" gives "x.img".
      String filename = pathOrUrl;
      int lastslash = pathOrUrl.lastIndexOf(slash);
      if (lastslash != -1) {
          filename = pathOrUrl.substring(lastslash + 1);
          if (filename == null) {
            filename = pathOrUrl;
          }
      }
      return filename;
  }

  protected String[] getInstrumentPaths() {
	 // Built lazily on first use from _treeRootStr and reused afterwards.
	 if (_merPdsInstrPaths == null) {
		 _merPdsInstrPaths = new MerPdsInstrumentPaths(_treeRootStr);
	 }
	 return _merPdsInstrPaths.getInstrumentPaths();
  }
  
  /**
   * Returns EDR locations, not names. A failed query for one instrument path is printed and
   * skipped, so the remaining paths still contribute. A name is kept only if it matches
   * _edrPattern, has a category that parses, and is a source type.
   */
  public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException {
	  URL edrUrl = null;
	  List edrs = new Vector();
	  
	  String[] instrumentPaths = getInstrumentPaths();
	  URL[] edrQueryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instrumentPaths);
	  
	  for (int i = 0; i < edrQueryUrls.length; i++) {
		  boolean hasAnEdr = true;  // in this case, if query fails, just don't show this
	  	if (hasAnEdr) {
	  List edrQueryResults = null;
	  edrUrl = edrQueryUrls[i];
    try {
		edrQueryResults = _queryInterface.queryFiles(edrUrl);
	} catch (IOException e) {
        e.printStackTrace();
	}
	// this added to bypass flaky query
    if (edrQueryResults != null) {
      for (int j = 0; j < edrQueryResults.size(); j++) {
    	    	  FileResource thisEdrFile = (FileResource) edrQueryResults.get(j);
    	  String candidateName = thisEdrFile.getName();
    	  if (_edrPattern.matcher(candidateName).matches()) {
    	    	String instrument = null;

          try {
				// A name the category parser rejects is dropped rather than failing the whole
				// listing.
				instrument = extractInstrumentCategory(candidateName);
			} catch (IllegalArgumentException e1) {
	          instrument = null;
			}
          if (instrument != null) {
        	  // most of the time we won't put in this check... since all EDRs will
        	  // be source products!
        	  if (isTypeSource(extractImageType(candidateName, (short) 0))) {
            edrs.add(thisEdrFile.getLocation());  // just add the path
        	  }
          }
        }
      }
    }
	}
	  }
	  
	  // Version filtering goes through the same best-product selection used for RDRs.
	  if (filterVersions) {
		  edrs = getBestRdrs(edrs);
  }
	  	  
	return edrs;
  }

  
  /** 
   * Gets the best RDRs for the given edr path. 
   */
  public List getRdrsForEdr(String edrPath) throws FileFinderException {
    List<String> rdrs = new Vector<String>();
    
    List<String> rdrsPreFiltering = new Vector<String>();
    
    String instrument = extractInstrumentCategory(edrPath);
    extractImageType(edrPath, (short) 0);
    boolean thumbnail = isThumbnail(edrPath);
    boolean nominal  = isNominal(edrPath);

    if (instrument == null) {
      throw new IllegalArgumentException("MerPdsW10nImageFileFinder:;getRdrs(): Could not extract " +
      		"the instrument type from edr path '" + edrPath + "'.");
    }	

    // The wildcard narrows what the service lists, and the regex then decides which names are
    // kept.
    Pattern rdrPattern = createRdrPattern(edrPath);  // more precise than wildcard
    String wcardPattern = createRdrWildcardExpression(edrPath, true);
    URL edrUrl = null;
    try {
		edrUrl = new URL(edrPath);
	} catch (MalformedURLException e) {
		edrUrl = null;
	}
    List rdrQueryResults = null;
    URL[] rdrQueryUrls;

    rdrQueryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, edrUrl, null, null, 
          wcardPattern);
    
    // get query results from each URL returned
    for (int i = 0; i < rdrQueryUrls.length; i++) {
      URL qUrl = rdrQueryUrls[i];
      rdrQueryResults = null;
      try {
		rdrQueryResults  = _queryInterface.queryFiles(qUrl);
	} catch (IOException e) {
		throw new FileFinderException("Error occurred while querying  '" + qUrl + "'.  Cannot proceed.", 
			  -3008);
	}
      if (rdrQueryResults == null) { // handle null gracefully
    	  rdrQueryResults = new ArrayList(); // make an empty list
     }
      // got results; now add them if they match
      for (int j = 0; j < rdrQueryResults.size(); j++) {
        FileResource rdr = (FileResource) rdrQueryResults.get(j);
        String candidateName = rdr.getName();
	    if (rdrPattern.matcher(candidateName).matches()) {
	    	String instr = null;
	    	  try {
	  	          instr = extractInstrumentCategory(candidateName);
				} catch (IllegalArgumentException e1) {
		          instr = null;
				}
	          if (instr != null) {
	          rdrsPreFiltering.add((rdr).getLocation());  // just add the data URL as a String
	            }
	    	  } 
	      }
      }

    // now filter for thumbnail/full size
    
    for (String aName : rdrsPreFiltering) {
    	String imageType = extractImageType(aName, (short) 1);
    	boolean candidateIsThumb = isThumbnail(aName);
    	// Keeps only products whose thumbnail flag equals the EDR's, so full-size and thumbnail
    	// results never mix.
    	if (candidateIsThumb == thumbnail) {
    		rdrs.add(aName);
    	}
    }
    
    
    // Now sort the list, but put the "source" name first.
    // It should be there because it matched the prefix pattern specified above.
    int size = rdrs.size();
    // Each move removes one element and inserts one, so the size stays the same throughout the
    // loop.
    for (int i = 0; i < size; i++) {
      String aName = rdrs.get(i);
      if (isTypeSource(extractImageType(aName, (short) 1))) {
        rdrs.remove(i);  // remove source like .img
        rdrs.add(0, aName);
      }
    }
    sortImageList(rdrs);

    rdrs = getBestRdrs(rdrs);
    // since the matches will include the EDR, remove it if it is there
    if (rdrs.contains(edrPath)) {
      rdrs.remove(edrPath);
    }
    return rdrs;
  }

  /**
   * Needs a file name of at least 35 characters. It keeps characters 0-1, 7-11, 15-17 and 24-34,
   * separated and ended by '*'.
   */
  protected String createRdrGlobExpression(String edrPath) {
	    String result = null;
	    String edrFilename = extractFilename(edrPath);
	    result = edrFilename.substring(0,2) + '*' + edrFilename.substring(7, 12) + '*' +
	    		edrFilename.substring(15, 18) + '*' + edrFilename.substring(24, 35) + '*';
	    return result;
  }
  
  /**
   * Throws IllegalArgumentException for a name that is not product-formatted, and needs at least
   * 25 characters.
   */
  protected String createRdrWildcardExpression(String edrPath, boolean useDateNotWildCard) {
    String result = null;
    String edrFilename = extractFilename(edrPath);
    if (!isProductNameFormatted(edrFilename)) {
      throw new IllegalArgumentException("MerPdsW10nImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
    }

    String mainWspace = "*";
    // note that we _know_ the index positions of the date-time bits
    String rnaWspace = "*";
    String parWspace = "*";
    String extWspace = "*";
    String initMainSpace = mainWspace;
    String instrAndFilter = edrFilename.substring(0,11);
    String theDate;
    if (useDateNotWildCard) {
    	// With the date kept, characters 14-24 are copied verbatim. Otherwise character 23 becomes
    	// '*'.
    	theDate = edrFilename.substring(14, 25);
    } else {
    	theDate = edrFilename.substring(14, 23) + rnaWspace + edrFilename.substring(24, 25);
    }
    // Result shape: characters 0-10, then "*", then the date part, then "**.*".
    String finalGoalPattern = instrAndFilter + mainWspace + theDate + parWspace + extWspace + '.' + initMainSpace;
    result = finalGoalPattern;
    return result;
  }

  @Override
  public String getSourceProductPath(String rdrPath) throws FileFinderException {
    	String result = null;
    	String instrument = null;
    	List rdrs = null;

    	String candidateName = null;
    	String fname = extractFilename(rdrPath);

    	instrument = extractInstrument(rdrPath, (short) 1);

    	// A path that is already a source product is its own source.
    	if (isTypeSource(extractImageType(rdrPath, (short) 1))) {
    		return rdrPath;
    	}
  	  boolean thumbnail = isThumbnail(fname);
  	  boolean nominal = isNominal(fname);

  	  // The first source candidate whose thumbnail and nominal flags both equal the input's wins.
  	  // If there is none, the result is null.
  	  rdrs = grabMatchingRdr(_treeRootStr, createRdrPattern(fname));
  	  if (rdrs.size() == 0) {
  		  result = null;
  	  } else{
  		  Iterator it = rdrs.iterator();
  		  boolean found = false;
  		  while (!found && it.hasNext()) {
  			  candidateName = (String) it.next();
  			  boolean candidateIsSource = isTypeSource(extractImageType(candidateName, (short) 0));

  			  if (candidateIsSource) {
  				boolean candidateIsThumb = isThumbnail(candidateName);
  				boolean candidateIsNominal = isNominal(candidateName);
    
    				if (thumbnail == candidateIsThumb) {
    					if (nominal == candidateIsNominal) {
    						result = candidateName;
    						found = true;
    					}
    				}
    			}
        }
    	}
  	  
  	return result;
  }

  
	@Override
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
	    // now execute the query and construct the results
	    List<String> edrs = null;
	    int sol = query.getSol();
	    // The range is checked only when it is defined; an out-of-range sol fails with code -3027.
	    if (_solRange.isRangeDefined() && (!_solRange.contains(sol))) {
	      throw new FileFinderException("Invalid sol parameter in request: " + sol,
	          -3027);
	    }
	    // "normalize" sol number to string of specific length
	    String solStr = formatSol(sol);
	    
	    boolean filterVersions = true;
	    // Defaults to true. Any parameter value other than "true", in any case, turns filtering
	    // off.
	    Object filterSpec = query.getParameter("filterVersions");
	    if (filterSpec != null) {
	      filterVersions = Boolean.parseBoolean(filterSpec.toString());  // TBD: create and catch exception instead?
	    }
	    
	    edrs = getEdrsForSol(solStr, filterVersions);
	    EdrResult result = new EdrResult(query, this, edrs);
	    return result;
	}
	
	
	@Override
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
		Iterator iter = query.getEdrGroup().iterator();
		WriteableRdrResult wRdrResult = new RdrResultBase(query);
		
		while (iter.hasNext()) {
		    String edrPath = iter.next().toString();
		    List<String> rdrs = getRdrsForEdr(edrPath);
		    
		    // For backwards compatibility, add the edr to the front of the list.
		    rdrs.add(0, edrPath);
		    
		    wRdrResult.addAllRdrs(edrPath, rdrs, false /* not a group */);
		    
		  }
		  
		  return wRdrResult;
	}
	
	
	
	@Override
	protected void initSolRange() {
	    // The upper bound 9999 matches the four-digit sol directory names that formatSol produces.
	    _solRange = new SolRange(0, 9999, 1, true);
	}
	
	
	@Override
    public String formatSol(int sol) {
		String solStr;
		
		// TBD: what spec to handle "unknown"?  For MER PDS, -1 was used for "unknown"?
   	   if (sol == Integer.MIN_VALUE) {
   		solStr = "N/A";
   	   } else
   	   if (sol == -1) {
   	     solStr = "UNK";  // (unknown)
   	   } else
       	 if (sol < 0 || sol > 9999) {
         solStr = "UNK";
       } else {
         if (_merPdsSolFormatter == null) {
           _merPdsSolFormatter = new DecimalFormat("0000");  // TBD: handle oddities of sol number?
         }
         solStr = _merPdsSolFormatter.format(sol);
       }

       return solStr;
    }
	
  public URL getRootUrl() {
    return _treeRootUrl;
  }

  /** Returns true if this class is intended to operate
   * on local resources, or false if it is intended to retrieve
   * a listing from a service.
   */
  @Override
  public boolean isLocal() {
    // Listings always come from a remote service.
    return false;
  }
  
}
