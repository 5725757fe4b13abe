package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class PhxPdsW10nImageFileFinder extends PhxPdsImageFileFinder {
  private final String className_ = "PhxPdsW10nImageFileFinder";

  public final static String PROPERTY_FAIL_ON_ERROR = "miv.phxpds.oss.failonerror";
  public final static String PROPERTY_AUTHTICATE = "miv.phxpds.w10n.authenticate";
  public final static String TYPE_IDENTIFIER = "PHX_PDS_W10N";


  protected final String slash = "/";
  protected final String path_entry_data = "data";
  protected final String path_entry_sol_prefix = "sol";

  protected boolean _missingDirectoryIsError = false;
  protected boolean _authenticateUser = false;
  protected DecimalFormat _phxPdsSolFormatter;
  protected PhxW10nService _queryInterface;
  PhxPdsInstrumentPaths _phxPdsInstrPaths;
  
  
  /**
   * constructor.
   * @param treeRootStr the full path of the root directory of the
   * data tree we will be searching.
   * @throws FileFinderException 
   */
  public PhxPdsW10nImageFileFinder(String treeRootStr) throws FileFinderException {
    super(treeRootStr);
    // The order matters here. Settings are read and the user is authenticated before any network
    // query. The query service is created last and is null when the factory default is the search
    // type.
    checkOverrides();
    checkAuth();
    testUrl(_treeRootUrl);
    _phxPdsInstrPaths = new PhxPdsInstrumentPaths(_treeRootStr);
    _queryInterface = PhxW10nServiceFactory.getService(_treeRootUrl);
  }
  
  
  protected void testUrl(URL url) throws FileFinderException {
    URL hostPortUrl = UrlUtils.getHostPortUrl(url);
    boolean isHostPortOK = false;
    
    if (hostPortUrl != null) {
      isHostPortOK = UrlUtils.testUrl(hostPortUrl);
    }
  }
  
  
  /**
   * check overrides
   */
  protected void checkOverrides() {
    // This property name is separate from the local finder's. Only a non-empty value changes the
    // default.
    String av = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    if (av != null && !av.isEmpty()) {
      _missingDirectoryIsError = Boolean.parseBoolean(av);
    }
  }
  
  /**
   * check for user authentication, so that application can run.
   * @throws FileFinderException
   */
  protected void checkAuth() throws FileFinderException {
    // Authentication is off unless this property is "true" in any case. When it is on, failing to
    // get credentials for the root URL ends construction with code -3026.
    String auth = System.getProperty(PROPERTY_AUTHTICATE);
    if (auth != null && !auth.isEmpty()) {
      _authenticateUser = Boolean.parseBoolean(auth);
    }
    if (_authenticateUser) {
      try {
        CredentialGetter.create(_treeRootUrl.toString());
      }
      catch (CredentialException ce) {
        throw new FileFinderException("Could not authenticate user for "+_treeRootUrl.toString(), -3026);
      }        
    }    
  }
  

  
  
  /**
   * return the finder type
   * @return the finder type
   */
  @Override
  public String getType() {
    return TYPE_IDENTIFIER;
  }
  
  
  
  /**
   * get the file name component from the string path.
   * @param arg the path string
   * @return the file name
   */
  @Override
  public String extractFilename(String arg) {
    String fn = arg;
    int index = arg.lastIndexOf(slash);
    if (index != -1) {
      fn = arg.substring(index+1);
      if (fn == null) {
        fn = arg;
      }
    }
    return fn;
  }

  
  
  /**
   * return list of edr urls (strings) for the given sol.
   * @param solStr the sol (001, 002, etc)
   * @param filterVersions a boolean indicating whether to filter for versions
   * @return list of edr urls (strings)
   * @throws FileFinderException 
   */
  public List getEdrsForSol(String solStr, boolean filterVersions) throws FileFinderException {
    List srcTable = new Vector();
    String [] instrPaths = _phxPdsInstrPaths.getEdrInstrumentPaths();
    URL [] urlTable = _queryInterface.getEdrQueryUrls(_treeRootUrl, solStr, instrPaths);
    
    for (int i=0; i<urlTable.length; i++) {
      boolean hasInstrument = true;
      if (hasInstrument) {
        List entryList = null;
        URL url = urlTable[i];
        try {
          // An IOException on one URL is printed and that URL is skipped, so the remaining
          // instruments are still searched.
          entryList = _queryInterface.queryFiles(url);
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
        }
        
        // walk thru image entry list and combine into list reachable via findImages();
        if (entryList != null) {
          for (int j=0; j<entryList.size(); j++) {
            FileResource entry = (FileResource)entryList.get(j);
            String name = entry.getName();
            // A name is kept only if it matches the inherited EDR pattern, its category can be
            // extracted and its type is a source. The value stored is the entry's location, not
            // its name.
            if (_edrPattern.matcher(name).matches()) {
              String instrumentName = null;
              try {
                instrumentName = extractInstrumentCategory(name);
              }
              catch (IllegalArgumentException iae) {
                // not a valid pds file.  Go to next.
              }
              if (instrumentName != null) {
                String imageType = extractImageType(name, (short) 0);
                if (isTypeSource(imageType)) {
                  srcTable.add(entry.getLocation());
                }
              }
            }
          }
        }
      }  // hasInstrument
    }  // instrument loop
    
    // perform version filtering if requested to do so.
    if (filterVersions) {
      srcTable = getBestRdrsViaMer(srcTable);
    }
    return srcTable;

  }
  
  
  /**
   * get the best rdrs (versions) using the mars exploration rovers technique.
   * @param rdrs the original list of rdrs
   * @return the modified list of rdrs
   */
  protected List getBestRdrsViaMer(List rdrs) {
    // collate into group table
    Map collationTable = new Hashtable();
    List collationLabelList = new ArrayList();
    // sorting must occur here for this version algorithm to work.
    Collections.sort(rdrs);
    for (Iterator it = rdrs.iterator(); it.hasNext();) {
      String fileUrl = (String)it.next();
      String file = extractFilename(fileUrl);
      // the label is the file name without its version character
      String collationLabel = file.substring(0, 26) + file.substring(27);
      int fileLength = file.length();
      int nominalDirLength = fileUrl.length()-fileLength;
      String dirPath = fileUrl.substring(0, nominalDirLength);
      // The URL text before the file name keeps files from different directories in separate
      // groups.
      collationLabel = dirPath + collationLabel;
      // if collation table already has key, add to group
      List collation = (List)collationTable.get(collationLabel);
      if (collation == null) {
        collation = new ArrayList();
        collationTable.put(collationLabel, collation);
        collationLabelList.add(collationLabel);
      }
      collation.add(fileUrl);
    }
    List obsoleteSources = new ArrayList();
    // loop thru table and find highest subversion 
    for (Iterator it = collationLabelList.iterator(); it.hasNext();) {
      String matchRdrName = (String)it.next();
      List matchList = (List)collationTable.get(matchRdrName);
      // Inside a group only index 26 differs, so the lexically last entry is kept and the rest are
      // removed.
      Collections.sort(matchList);
      int lastIndex = matchList.size()-1;
      for (int i=0; i<lastIndex; i++) {
        String obsolete = (String)matchList.get(i);
        obsoleteSources.add(obsolete);
      }
    } // loop
    // remove the obsoletes
    for (Iterator it = obsoleteSources.iterator(); it.hasNext();) {
      rdrs.remove((String)it.next());
    }
    return rdrs;
  }
  

  /**
   * extract the portion of the given data path that contains the sol portion of the directory structure.
   * @param dataPath the data path to extract
   * @return the sol portion, if it exists.  Null is returned if the expected link is not found.
   */
  protected String extractSolStr(String dataPath) {
    String solStr = null;
    // For example ".../sol007/x.IMG" becomes "sol007", then "007". A last segment without the
    // "sol" prefix yields null.
    String parentUrl = UrlUtils.getParentUrl(dataPath);
    // we want to throw out the trailing '/' at the end.
    if (parentUrl.endsWith("/")) {
      parentUrl = parentUrl.substring(0, parentUrl.length()-1);
    }
    int index = parentUrl.lastIndexOf("/");
    if (index != -1) {
      String lastPath = parentUrl.substring(index+1);
      if (lastPath.startsWith(path_entry_sol_prefix)) {
        solStr = lastPath.substring(path_entry_sol_prefix.length());
      }
    }
    return solStr;
  }
    
  
  /**
   * get the list of rdrs for the given edr 
   * @param edrUrlString the Url string for the edr
   * @return list of rdrs (urls) for this edr, in an order judged by similar products.
   * @throws FileFinderException 
   */
  public List getRdrsForEdr(String edrUrlString) throws FileFinderException {
    List rdrs = new Vector();
    List sources = new Vector();
    String solStr = null;

    String instrType = extractInstrumentCategory(edrUrlString);
    boolean isEdrThumbnail = isThumbnail(edrUrlString);
    
    // otherPaths should be only one string element
    String[] otherPaths = _phxPdsInstrPaths.getSearchPathsForProduct(edrUrlString);
    // A null or empty result fails with IllegalArgumentException before any query is made.
    if (otherPaths == null || otherPaths.length == 0) {
      throw new IllegalArgumentException("PhxPdsW10nImageFileFinder::getRdrs(): Could not extract the PDS instrument path from product '"+edrUrlString+"'.");
    }
    
    if (instrType == null) {
      throw new IllegalArgumentException("PhxPdsW10nImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"+edrUrlString+"'.");
    }
    
    Pattern searchPattern = createRdrPattern(edrUrlString);
    String wildcard = createRdrWildcardExpression(edrUrlString, true);
    solStr = extractSolStr(edrUrlString);
    URL [] urlTable = null;
    List resultList = null;
    URL edrUrl = null;
    // A malformed EDR URL leaves edrUrl null, and that null is passed on to getRdrQueryUrls
    // instead of failing here.
    try {
      edrUrl = new URL(edrUrlString);
    }
    catch (MalformedURLException mue) {
      // leave the edr url unset
    }
    // construct the rdr urls
    urlTable = _queryInterface.getRdrQueryUrls(_treeRootUrl, edrUrl, otherPaths, solStr, null, wildcard);
    // go thru the urls, and add them to all products list.
    for (int i=0; i<urlTable.length; i++) {
      URL url = urlTable[i];
      try {
        resultList = _queryInterface.queryFiles(url);
      }
      catch (IOException ioe) {
        // A failed query here aborts the whole lookup with code -3008, whereas the EDR search
        // skips a failed URL.
        throw new FileFinderException("Error occurred while querying  '"+url+"'.  Cannot proceed.", -3008);
      }
      if (resultList == null) {
        // something happened, but the show must go on.
        resultList = new ArrayList();
      }
      for (int j=0; j<resultList.size(); j++) {
        FileResource res = (FileResource)resultList.get(j);
        String name = res.getName();
        // Each returned name is checked again against the exact RDR pattern, since the server-side
        // wildcard is broader.
        if (searchPattern.matcher(name).matches()) {
          String instrumentName = null;
          try {
            instrumentName = extractInstrumentCategory(name);
          }
          catch (IllegalArgumentException iae) {
            // not a valid pds file.  Go to next.
          }
          if (instrumentName != null) {
            sources.add(res.getLocation());          
          }
        }
      }
    }
    Iterator it = sources.iterator();
    while (it.hasNext()) {
      String sourceStr = (String)it.next();
      String rdrType = extractImageType(sourceStr, (short) 1);
      boolean isRdrThumbnail = isThumbnail(sourceStr);
      // Thumbnails are kept only for a thumbnail EDR, and full-size images only for a full-size
      // one.
      if (isRdrThumbnail == isEdrThumbnail) {
        rdrs.add(sourceStr);
      }
    }
    // move the "best" source images to the top
    int sourceImageStartedAt = 0;
    for (int i=sourceImageStartedAt; i<rdrs.size(); i++) {
      String inp = (String)rdrs.get(i);
      String imageType = extractImageType(inp, (short) 1);
      if (isTypeSource(imageType)) {
        rdrs.remove(i);
        rdrs.add(0, inp);
      }
    }
    
    sortImageList(rdrs);
    List filteredRdrs = getBestRdrsViaMer(rdrs);
    
    if (filteredRdrs.contains(edrUrlString)) {
      // The EDR is removed because queryRdrs puts it back at index 0.
      filteredRdrs.remove(edrUrlString);
    }
    return filteredRdrs;
  }
  

  
  /**
   * create the search the search pattern for the rdr request
   * @param edrPath the edr (product) string
   * @param suffixFull indicate whether to use the full two-character suffix in the pattern, or just
   * its second character.  If suffixFull==false, then the first character of the suffix is replaced
   * with a wildcard (placed after the second character when eye and filter are transposed).
   * @return the look-for pattern.
   */
  protected String createRdrWildcardExpression(String edrPath, boolean suffixFull) {
    // extract the key portion of the rdr.
    String fname = extractFilename(edrPath);
    if (!isProductNameFormatted(fname)) {
      throw new IllegalArgumentException("PhxPdsW10nImageFileFinder::createRdrPattern(): File name is not of the write format.  Cannot continue.");
    }
    String wildcard = "*";
    String start = "*";
    String end = "*";
    String dotstar = "*";
    // The result is chars 0 to 4, "*", chars 8 to 22, the suffix part, then "**.*", so chars 5 to
    // 7 are always wildcarded. The name must reach at least index 24.
    String wc0 = fname.substring(0,5);
    String wc2 = fname.substring(8, 17);
    String wc3 = fname.substring(17, 23);
    // Without the full suffix, this is "*" followed by char 24, or char 24 followed by "*" when
    // eye and filter are transposed.
    String wc5 = dotstar + fname.substring(24, 25);
    if (_eyeAndFilterTransposed) {
      wc5 = fname.substring(24, 25) + dotstar;
    }
    if (suffixFull) {
      // The full suffix is chars 23 to 24 and replaces whichever choice was made above.
      wc5 = fname.substring(23, 25);
    }
    return wc0+wildcard+wc2+wc3+wc5+start+end+"."+dotstar;
  }
  
  
  

  /**
   * get the full path of the source (EDR) image for an escpecified RDR image path, by searching
   * the tree for a source product with the same thumbnail and nominal attributes.
   * @param file the file name of the RDR image (since there can be no ambiguity with a non-path.)
   * @return the pathname for the original EDR product, or null if it could not be found.
   * @throws FileFinderException
   */
  @Override
  public String getSourceProductPath(String file) throws FileFinderException {
    String sourcePath = null;
    boolean found = false;

    String fname = null;
    String classifier = null;
    List matchList = null;
    
    boolean isNominal = false;
    
    boolean isRdrThumbnail = false;
    
    boolean isEdrThumbnail = false;

    fname = extractFilename(file);
    
    extractInstrument(file, (short) 1);
    
    classifier = extractImageType(file, (short) 1);
    // An EDR given directly is returned unchanged.
    if (isTypeSource(classifier)) {
      // since we were actually given an EDR, we can just return here.
      return file;
    }
   
    isEdrThumbnail = isThumbnail(fname);
    isNominal = isNominal(fname);
    
    // The whole tree under the root is searched. No matches gives null.
    matchList = grabMatchingRdr(_treeRootStr, createRdrPattern(fname));
    
    if (matchList.size() == 0) {
      return null;
    }
    
    // walk thru list to see if the attributes (thumbnail, nominal) match.
    Iterator it = matchList.iterator();
    while (!found && it.hasNext()) {
      Object ntry = it.next();
      String match = (String)ntry;
      String matchClassification = extractImageType(match, (short) 0);
      boolean isCandidate = isTypeSource(matchClassification);
      if (isCandidate) {
        isRdrThumbnail = isThumbnail(match);
        boolean isRdrNominal = isNominal(match);
        // The first source-type match with the same thumbnail and nominal flags wins, and later
        // matches are ignored.
        if (isEdrThumbnail == isRdrThumbnail && isNominal == isRdrNominal) {
          sourcePath = match;
          found = true;
        }
      }
    }
    return sourcePath;
  }
  
  
  /**
   * query for the EDRs.
   * @param request the EdrQuery 
   * @return the EdrResult.
   * @throws FileFinderException 
   */
  @Override
  public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
    List edrs = null;
    int sol = request.getSol();
    
    // The range check applies only when a range is defined. A sol outside it fails with code
    // -3027.
    if (_solRange.isRangeDefined() && !_solRange.contains(sol)) {
      throw new FileFinderException("Invalid sol parameter in request: "+sol, -3027);
    }
    String solStr = formatSol(sol);
    
    // Version filtering stays on unless the parameter is present. If it is present, only "true" in
    // any case keeps filtering on.
    boolean filterVers = true;
    Object filterVersions = request.getParameter("filterVersions");
    if (filterVersions != null) {
      filterVers = Boolean.parseBoolean(filterVersions.toString());
    }
    
    edrs = getEdrsForSol(solStr, filterVers);
    EdrResult result = new EdrResult(request, this, edrs);
    
    return result;
  }
  
  /**
   * query for the RDRs.
   * @param request the RdrQuery
   * @return the RdrResult
   * @throws FileFinderException 
   */
  @Override
  public RdrResult queryRdrs(RdrQuery request) throws FileFinderException {
    Iterator it = request.getEdrGroup().iterator();
    WriteableRdrResult result = new RdrResultBase(request);

    while (it.hasNext()) {
      String edr = it.next().toString();
      List rdrsForEdr = getRdrsForEdr(edr);
      // add edr back in so we get a complete set.
      rdrsForEdr.add(0, edr);
      result.addAllRdrs(edr, rdrsForEdr, false);
    }
    return result;
  }
  
  
  /**
   * initialize the sol range for the finder.  This sol range is static 
   * and common to all filets coming from this data source server. 
   */
  @Override
  protected void initSolRange() {
    _solRange = new SolRange(0, 999, 1, true);
  }

  /**
   * format the given sol number for the PDS variety.
   * @param sol the sol to format
   * @return the formatted string.
   */
  @Override
  public String formatSol(int sol) {
    // 7 gives "007". Integer.MIN_VALUE gives "N/A", while -1 and anything outside 0 to 999 give
    // "UNK".
    if (sol == Integer.MIN_VALUE) {
      return "N/A";
    }
    if (sol == -1) {
      return "UNK";
    }
    if (sol <0 || sol>999) {
      // sol is bad or out of range.  Return a marking to denote the bad sol.
      return "UNK";
    }
    if (_phxPdsSolFormatter == null) {
      _phxPdsSolFormatter = new DecimalFormat("000");
    }
    return _phxPdsSolFormatter.format(sol);
  }

  /**
   * return the url object for this finder.
   * @return the url
   */
  public URL getRootUrl() {
    return _treeRootUrl;
  }
  

  /**
   * return true if this finder deals with resource stored on the local file system.
   * @return true if files/products are local.
   */
  @Override
  public boolean isLocal() {
    return false;
  }

  
}
