package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.io.File;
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
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;

public class PhxPdsLocalImageFileFinder extends PhxPdsImageFileFinder {
  private final String className_ = "PhxPdsLocalImageFileFinder";

  public final static String PROPERTY_FAIL_ON_ERROR = "miv.phxpds.local.failonerror";
  public final static String TYPE_IDENTIFIER = "PHX_PDS_LOCAL";

  protected final String slash = java.io.File.separator;
  protected final String path_entry_data = "data";
  protected final String path_entry_sol_prefix = "sol";

  protected boolean _missingDirectoryIsError = false;
  protected DecimalFormat _phxPdsSolFormatter;
  protected PhxPdsInstrumentPaths _phxPdsInstrPaths;
  
  /**
   * Constructor.  
   * @param treeRootStr argument is the full path of the root directory of the
   * product tree we will be searching.
   * @throws FileFinderException
   */
  public PhxPdsLocalImageFileFinder(String treeRootStr) throws FileFinderException {
    super(treeRootStr);
    checkOverrides();
    _phxPdsInstrPaths = new PhxPdsInstrumentPaths(_treeRootStr);
  }   
  
  
  /**
   * check overrides
   */
  protected void checkOverrides() {
    // Only a non-empty value changes the default. "true" in any case enables throwing on missing
    // directories, and any other text disables it. The value is read once, at construction.
    String av = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    if (av != null && !av.isEmpty()) {
      _missingDirectoryIsError = Boolean.parseBoolean(av);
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
   * get the file from the path/url.
   * @param path the path
   * @return the file name
   */
  @Override
  public String extractFilename(String path) {
    // With "/" as the separator, "/a/b/x.IMG" gives "x.IMG". A path without the separator is
    // returned whole.
    String fn = path;
    int index = path.lastIndexOf(File.separator);
    if (index != -1) {
      fn = path.substring(index+1);
      if (fn == null) {
        fn = path;
      }
    }
    return fn;
  }

  
  /**
   * get the list of EDRs for the given sol.
   * @param solStr the sol.
   * @param filterVersions if true, then filter the versions for the given edr.
   * @return the list of EDR paths for the given sol.
   * @throws FileFinderException 
   */
  public List getEdrsForSol(String solStr, boolean filterVersions) throws FileFinderException {
    java.io.File srcDir = null;
    String normalSolPath = null;
    List srcTable = new Vector();
    // obtain the list of instrument directories
    String[] paths = _phxPdsInstrPaths.getEdrInstrumentPaths();
    for (int i=0; i<paths.length; i++) {
      String path = paths[i];
      // For root "/r", instrument path "p" and solStr "007" this gives "/r/p/data/sol007/". The
      // trailing separator lets file names be appended directly. solStr must already be in the
      // formatSol form.
      normalSolPath = _treeRootStr+slash+path+slash+path_entry_data+slash+path_entry_sol_prefix+solStr+slash;
      srcDir = new File(normalSolPath);
      // By default a missing sol directory for one instrument is skipped, so the other instruments
      // still contribute. With the fail-on-error property set to true, the whole search fails with
      // code -3011.
      if (!srcDir.isDirectory()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException("PhxPdsLocalImageFileFinder::getEdrs(): Missing directory '"+srcDir.getAbsolutePath()+"'", -3011);
        }
        else {
          continue;
        }
      }
      // regular expression for raw EDR file names
      List<String> filenames = _directorySearcher.searchRegex(srcDir,
          "^[a-z][a-z][0-9_c]{3}\\p{Alpha}{3}[0-9]{9}\\p{Graph}\\p{Alnum}{4}\\p{Alnum}[a-z]\\p{Alnum}\\p{Alnum}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img))$");
      for (String file : filenames) {
        String instrumentName = null;
        try {
          instrumentName = extractInstrumentCategory(file);
        }
        catch (IllegalArgumentException iae) {
          // not a valid pds file.  Go to next.
        }
        // A name whose category cannot be extracted, by exception or null, is skipped instead of
        // failing the search.
        if (instrumentName != null) {
          String imageType = extractImageType(file, (short) 0);
          if (isTypeSource(imageType)) {
            String filepath = normalSolPath + file;
            String filepath2 = removeRedundantSlashes(filepath);
            srcTable.add(filepath2);          
          }
        }
      }
    }  // instrument loop end
    if (filterVersions) {
      srcTable = getBestRdrsViaMer(srcTable);
    }
    return srcTable; 
  }
  
  
  /**
   * get the best rdrs (versions) using the mars exploration rovers technique.
   * @param rdrs the input rdrs.
   * @return the input list reduced to only the best versions.
   */
  protected List getBestRdrsViaMer(List rdrs) {
    // collate into group table
    Map collationTable = new Hashtable();
    List collationLabelList = new ArrayList();
    // Sorts the caller's list in place, removes the older versions from it and returns that same
    // list. Every element must be a String, and every file name must have at least 27 characters
    // or substring throws.
    Collections.sort(rdrs);
    for (Iterator it = rdrs.iterator(); it.hasNext();) {
      String path = (String)it.next();
      String file = extractFilename(path);
      // the label is the file name without its version character
      String collationLabel = file.substring(0, 26) + file.substring(27);
      int fileLength = file.length();
      int nominalDirLength = path.length()-fileLength;
      String dirPath = path.substring(0, nominalDirLength);
      // Putting the directory in front keeps same-named files from different directories in
      // separate groups.
      collationLabel = dirPath + collationLabel;
      // if collation table already has key, add to group
      List collation = (List)collationTable.get(collationLabel);
      if (collation == null) {
        collation = new ArrayList();
        collationTable.put(collationLabel, collation);
        collationLabelList.add(collationLabel);
      }
      collation.add(path);
    }
    List obsoleteSources = new ArrayList();
    // loop thru table and find highest subversion 
    for (Iterator it = collationLabelList.iterator(); it.hasNext();) {
      String matchRdrName = (String)it.next();
      List matchList = (List)collationTable.get(matchRdrName);
      // Inside a group only index 26 differs, so lexical order ranks the group by that character
      // and only the last entry is kept. A group of one removes nothing.
      Collections.sort(matchList);
      int lastIndex = matchList.size()-1;
      for (int i=0; i<lastIndex; i++) {
        String obsolete = (String)matchList.get(i);
        obsoleteSources.add(obsolete);
      }
    } // loop
    // remove the obsoletes
    for (Iterator it = obsoleteSources.iterator(); it.hasNext();) {
      // Each obsolete string removes one equal entry, so one entry per label survives.
      rdrs.remove((String)it.next());
    }
    return rdrs;
  }
  


  /**
   * extract the sol portion from the url
   * @param url the url
   * @return the sol str.  null if no valid sol portion found.
   */
  protected String extractSolStr(String url) {
    String solStr = null;
    // For example ".../sol007/x.IMG" has parent ".../sol007/", then "sol007", then "007". A last
    // segment without the "sol" prefix yields null. Only "/" is used as the separator here.
    String parentUrl = UrlUtils.getParentUrl(url);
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
   * get the list of RDRs for the given EDR (product).  the RDRs returned will
   * be of the correct category and of the correct image type (thumbnail/fullsize).
   * @param edr the EDR (product).
   * @return list of rdrs for this edr, in an order judged by similar products.
   * @throws FileFinderException 
   */
  public List getRdrsForEdr(String edr) throws FileFinderException {
    java.io.File fDir = null;
    List rdrs = new Vector();
    List sources = new Vector();

    // A name whose category cannot be read can throw IllegalArgumentException here, before the
    // null check below.
    String instrType = extractInstrumentCategory(edr);
    boolean isEdrThumbnail = isThumbnail(edr);
    
    if (instrType == null) {
      throw new IllegalArgumentException("PhxPdsLocalImageFileFinder:;getRdrs(): Could not extract the instrument type from edr path '"+edr+"'.");
    }
    Pattern searchPattern = createRdrPattern(edr);
    
    // extract the path from the edr
    java.io.File file = new File(edr);
    String edrDirectory = file.getParent();
    // Both the EDR's own directory and its translated RDR directory are searched, so products
    // stored next to the EDR are found too.
    String rdrDirectory = _phxPdsInstrPaths.translateEdrPathToRdrPath(edrDirectory);
    String [] rdrDirectories = {edrDirectory, rdrDirectory};
    
    // process both the edr and the rdr directories
    for (int j=0; j<rdrDirectories.length; j++) {
      String currentRdrDirectory = rdrDirectories[j];
      fDir = new File(currentRdrDirectory);
      // This follows the same missing-directory rule as the EDR search: skipped by default, error
      // -3011 when the fail-on-error property is true.
      if (!fDir.isDirectory()) {
        if (_missingDirectoryIsError) {
          throw new FileFinderException("PhxPdsLocalImageFileFinder::getRdrs(): Could not find rdr directory:\n"+fDir.getAbsolutePath(), -3011);
        }
        else {
          continue;
        }
      }
      List matchList = grabMatchingRdr(fDir.getAbsolutePath(), searchPattern);
      if (matchList != null && !matchList.isEmpty()) {
        sources.addAll(matchList);
      }
    }  // for j
    
    for (Iterator it = sources.iterator(); it.hasNext();) {
      String path = (String)it.next();
      String path2 = removeRedundantSlashes(path);
      boolean isRdrThumbnail = isThumbnail(path2);
      // Thumbnails are kept only for a thumbnail EDR, and full-size images only for a full-size
      // one.
      if (isRdrThumbnail == isEdrThumbnail) {
        rdrs.add(path2);
      }
    }  // for
    
    // filter out and collate a-la Mars Exploration Rover style
    List filteredRdrs = getBestRdrsViaMer(rdrs);
    
    // sort the rdr's
    sortImageList(filteredRdrs);
    
    // get rid of edr, if it's the same in the list
    if (filteredRdrs.contains(edr)) {
      filteredRdrs.remove(edr);
    }
    
    return filteredRdrs;
  }
  
  
  /**
   * get the full path of the source (EDR) image for an escpecified RDR image path.
   * this is not necessary since the phx pds rdr name contains references to the edr.
   * @param file the RDR file
   * @return null always.
   * @throws FileFinderException
   */
  @Override
  public String getSourceProductPath(String file) throws FileFinderException {
    // This method always returns null.
    return null; // no need to do anything since there is a pointer to the src_product.
  }

    
  /**
   * query for the EDRs.
   * @param request the request
   * @return the EdrResult
   * @throws FileFinderException  
   */
  @Override
  public EdrResult queryEdrs(EdrQuery request) throws FileFinderException {
    List edrs = null;
    int sol = request.getSol();

    // The range check applies only when a range is defined. A sol outside it fails with code -3027
    // instead of being formatted as "UNK".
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
   * @param request the request 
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
    // This covers sols 0 through 999, which matches the three-digit form produced by formatSol.
    _solRange = new SolRange(0, 999, 1, true);
  }
  
  /**
   * format the given sol number for the PDS variety.
   * @param sol the sol to format
   * @return the formatted string.
   */
  @Override
  public String formatSol(int sol) {
    // 7 gives "007" and 123 gives "123". Integer.MIN_VALUE gives "N/A", while -1 and anything
    // outside 0 to 999 give "UNK".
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
   * return true if this finder deals with files/products stored on this computer ( and has nothing
   * to do with the internet).
   * @return true if files/products are local.
   */
  @Override
  public boolean isLocal() {
    return true;
  }
}
