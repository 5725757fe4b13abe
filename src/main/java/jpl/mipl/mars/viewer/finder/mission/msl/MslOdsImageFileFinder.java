/*
 * Finds MSL image products on a local file tree laid out as root/sol/opgs/edr/instrument and
 * root/sol/opgs/rdr/instrument. queryEdrs formats the sol, lists source-type EDR files under each
 * instrument directory and returns them in an EdrResult. queryRdrs takes each EDR of a group,
 * gathers related products from the sibling edr and rdr directories for the same instrument, and
 * puts the EDR first in its list. getSourceProductPath goes the other way, from a derived product
 * back to a source product under the tree root. The miv.msl.ods.failonerror system property, read
 * once at construction, decides whether a missing directory throws or is skipped.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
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

public class MslOdsImageFileFinder extends MslImageFileFinder
{
   @SuppressWarnings("unused")
   private final String className_ = "MslOdsImageFileFinder";
   /**
    * Read by checkOverrides; when it is true, missing or non-directory paths raise
    * FileFinderException code -3011 instead of being skipped.
    */
   public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
   public static final String TYPE_IDENTIFIER = "MSL_ODS";

   protected final String slash = File.separator;
   /**
    * With '/' as the separator this is "/opgs/edr/", placed between the sol directory and the
    * instrument directory name.
    */
   protected final String path_prefix_edr = (slash + "opgs" + slash + "edr" + slash );
   protected final String path_prefix_rdr = (slash + "opgs" + slash + "rdr" + slash );
   protected boolean _missingDirectoryIsError = false;
   protected DecimalFormat _odsSolFormatter;
   
   public MslOdsImageFileFinder(String rootDir) throws FileFinderException
   {
     super(rootDir);
     // Runs after super so the fail-on-error flag is set before any search; the mesh framework
     // built next reads its own system property.
     checkOverrides();
     _meshFramework = new MslOpgsMeshFramework();
   }
   
   protected void checkOverrides()
   {
      // TODO: Consider reading from an MIV configuration file
      String ps = System.getProperty(MslOdsImageFileFinder.PROPERTY_FAIL_ON_ERROR);
      // An unset or empty property keeps the default false; "true" in any case gives true, and any
      // other text gives false, as Boolean.parseBoolean does.
      if (null != ps  &&  ! ps.equals( "" ))
      {
        _missingDirectoryIsError = Boolean.parseBoolean(ps);
      }
   }

   @Override
   public String getType()
   {
      return(TYPE_IDENTIFIER);
   }
   
    public List getEdrsForSol (String sol, boolean filterVersions) throws FileFinderException
    {
      String fullpath = null;
      String path_suffix_product = null;
      String path_suffix_index = null;
      String instrumentDirPath = null;
      List products = new Vector();
      // Example: root "/data" and sol "00100" give "/data/00100/opgs/edr/", and each instrument
      // type name is appended to this below.
      String solDirPath = this._treeRootStr + slash + sol + path_prefix_edr;
      File solDir = new File(solDirPath).getAbsoluteFile();
      /*
       * Test that the source image directory exists.
       */
      if (!solDir.exists())
      {
        // With the flag off, a missing sol directory is not an error; each instrument directory
        // check below then fails, so no files are added.
        if (this._missingDirectoryIsError)
        {
          throw new FileFinderException("Path base '" + solDirPath + " does not exist.  " +
              "Cannot proceed.", -3011);
        }
      }
      // if there are instruments then are we dealing with products.
      String[] imageTypes = this.getInstrumentTypes();
      for (int i=0; i < imageTypes.length; i++)
      {
        instrumentDirPath = solDirPath + imageTypes[i] + File.separator;
        File instrumentDir = new File(instrumentDirPath).getAbsoluteFile();
        if (instrumentDir.exists())
        {
          String expression = getEdrRegex();
          // The searcher's strings are appended to the instrument directory path below, so they
          // are used as names relative to it.
          List<String> rawEdrs = this._directorySearcher.searchRegex(instrumentDir, expression);
          Iterator<String> edrs = rawEdrs.iterator();
          while (edrs.hasNext())
          {
            String filename = edrs.next();
            String categoryStr = null;
            try
            {
              // A file whose category is null or raises IllegalArgumentException is skipped, so
              // the rest of the sol is still listed.
              categoryStr = MslOdsImageFileFinder.this.extractInstrumentCategory(filename);
            }
            catch (IllegalArgumentException iae)
            {
              categoryStr = null;
            }
            if (categoryStr == null)
            {
              continue;
            }
            String imgType = this.extractImageType(filename, (short)0);
            if (!isTypeSource(imgType))
            {
              continue;
            }
            // Add to list of products
            String rawpath = instrumentDirPath + filename;
            // Collapses runs of '/' and runs of '\' into single characters, so
            // "/data//00100/opgs/edr/inst/x" becomes "/data/00100/opgs/edr/inst/x".
            String refinedPath = rawpath.replaceAll("/++", "/").replaceAll("\\\\+", "\\\\");
            products.add(refinedPath);
          }
        }
      }
      if (filterVersions)
      {
        products = this.getBestRdrs(products);
      }
      return(products);
    }

  /**
   * The related products are reduced through getBestRdrs and then sorted.
   */
  public List getRdrsForEdr(String edrPath) throws FileFinderException
  {
    List products = new Vector();
    List radiantProducts = new Vector();
    String instrumentType = MslOdsImageFileFinder.this.extractInstrumentCategory(edrPath);
    MslOdsImageFileFinder.this.extractImageType(edrPath, (short) 0);
    boolean isEdrThumbnail = this.isThumbnail(edrPath);
    boolean isEdrNominal = this.isNominal(edrPath);
    Pattern radiantWildCardPattern = null;
    if (instrumentType == null)
    {
      throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.");
    }
    radiantWildCardPattern = createRdrPattern(edrPath);
    // Walks up three levels: for ".../00100/opgs/edr/inst/x.IMG" the parents are inst, edr and
    // then opgs, so the edr and rdr directories below are siblings under opgs. A path with fewer
    // than three parents throws -3011.
    File parentDir = new File(edrPath).getParentFile();
    if (parentDir != null)
    {
      parentDir = parentDir.getParentFile();
      if (parentDir != null)
      {
        parentDir = parentDir.getParentFile();
      }
    }
    if (parentDir == null)
    {
      throw new FileFinderException(className_ + "::getRdrs(): Missing a parent directory!", -3011);
    }
    String edrDir = parentDir + slash + "edr" + slash + instrumentType + slash;
    String rdrDir = parentDir + slash + "rdr" + slash + instrumentType + slash;
    String[] searchPaths = {edrDir, rdrDir};
    for (int i = 0; i < searchPaths.length; i++)
    {
      String curDirPathname = searchPaths[i];
      File curDir = new File(curDirPathname);
      // With the flag off, a missing directory only prints a warning and the other directory is
      // still searched.
      if (!curDir.exists())
      {
        if (this._missingDirectoryIsError)
        {
          throw new FileFinderException(className_ + "::getRdrs(): Could not "
                  + "find rdr directory:\n" + curDir.getAbsolutePath(), -3011);
        }
        else
        {
          System.err.println("Warning: File finder '" + this.getType() + "'" + " could not find rdr directory: \n" + curDir.getAbsolutePath());
          continue;
        }
      }
      // A path that exists but is a file ends the method; products is still empty here, so an
      // empty list is returned even if the edr directory already matched.
      if (!curDir.isDirectory())
      {
        if (this._missingDirectoryIsError)
        {
          throw new FileFinderException(className_ + "::getRdrs(): Expected " + "directory but found a file:\n" + curDir.getAbsolutePath(), -3011);
        }
        else
        {
          System.err.println("Warning: File finder '" + this.getType() + "'" + " found file but expected directory:\n" + curDir.getAbsolutePath());
          return(products);
        }
      }
      List matches = this.grabMatchingRdr(curDir.getAbsolutePath(), radiantWildCardPattern);
      if ((matches != null) && (!matches.isEmpty()))
      {
        radiantProducts.addAll(matches);
      }
    }
    // Keep the products whose thumbnail flag matches the EDR's.
    Iterator sameTypeIter = radiantProducts.iterator();
    while (sameTypeIter.hasNext())
    {
      String pname = (sameTypeIter.next().toString());
      pname = pname.replaceAll("/++", "/").replaceAll("\\\\+", "\\\\");
      extractImageType(pname, (short) 1);
      boolean isProdThumbnail = this.isThumbnail(pname);
      if (isProdThumbnail == isEdrThumbnail)
      {
        products.add(pname);
      }
    }
    // Put source type products at the top of the list.
    int prodLen = products.size();
    // Each source-type entry is taken out at its index and reinserted at 0; the loop runs over the
    // original size, and entries that were before it move one place later.
    for (int pindex = 0; pindex < prodLen; pindex++)
    {
      Object oname = products.get(pindex);
      if (this.isTypeSource(this.extractImageType(oname.toString(), (short) 1)))
      {
        products.remove(pindex);
        products.add(0, oname);
      }
    }
    List retval = getBestRdrs(products);
    this.sortImageList(retval);
    // Only an exact string match is removed, so the EDR does not appear among its own RDRs.
    if (retval.contains(edrPath))
    {
      retval.remove(edrPath);
    }
    return(retval);
  }
  
  @Override
  @SuppressWarnings("unused")
  public String getSourceProductPath(String rdrPath) throws FileFinderException
  {
    String imgType = null;
    boolean isRdrThumbnail = false;
    boolean isSourceThumbnail = false;
    boolean isRdrNominal = false;
    boolean isSourceNominal = false;
    final short srcIndex1 = 1;
    String edrPath = null;
    String filename = extractFilename(rdrPath);
    extractInstrument(rdrPath, srcIndex1);
    imgType = this.extractImageType(rdrPath, srcIndex1);
    // A product that is already a source type, judged at index 1, is its own source.
    if (this.isTypeSource(imgType))
    {
      return(rdrPath);
    }
    else
    {
      isRdrThumbnail = this.isThumbnail(filename);
      isRdrNominal = this.isNominal(filename);
      Pattern pattern = this.createRdrPattern(filename);
      // Searches the whole tree root with the RDR pattern, then takes the first source-type file
      // whose thumbnail and nominal flags both equal the input's; null if nothing matches.
      List edrFiles = grabMatchingRdr(_treeRootStr, pattern);
      boolean done = false;
      if (edrFiles.size() == 0)
      {
        edrPath = null;
        done = true;
      }
      else
      {
        Iterator edrIter = edrFiles.iterator();
        while (!done && edrIter.hasNext() )
        {
          String pathname = (String) edrIter.next();
          String teImgType = this.extractImageType(pathname, (short)0);
          if (isTypeSource(teImgType))
          {
            isSourceThumbnail = this.isThumbnail(pathname);
            isSourceNominal = this.isNominal(pathname);
            if ((isRdrThumbnail == isSourceThumbnail) && 
                (isRdrNominal == isSourceNominal))
            {
              done = true;
              edrPath = pathname;
            }
          }
        }
      }
    }
    return(edrPath);
  }
  
  @Override
  public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException
  {
    int sol = edrQuery.getSol();
    // The range is checked only when one is defined; out-of-range sols fail with code -3027 before
    // any directory access.
    if( _solRange.isRangeDefined() && (!_solRange.contains(sol)) )
      throw new FileFinderException("Invalid sol parameter in request: "+sol, -3027); 
    
    String solStr = formatSol(sol);
    boolean filterVersions = true;
    Object fvParm = edrQuery.getParameter("filterVersions");
    if (fvParm != null)
    {
      // Any value other than a case-insensitive "true" turns version filtering off; with no
      // parameter it stays on.
      filterVersions = Boolean.parseBoolean(fvParm.toString());
    }
    List edrs = getEdrsForSol(solStr, filterVersions);
    edrs = removeRedundantSlashes(edrs);
    EdrResult output = new EdrResult(edrQuery, this, edrs);    
    return output;
  }

  /**
   * Retrieves the RDRs related to each EDR of the query's EDR group.
   * 
   * @param rdrQuery The query containing the EDR group.
   * @return The result holding each EDR followed by its RDRs.
   * @throws FileFinderException if anything happens to a supporting service.
   */
  @Override
  public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException
  {
    Iterator edrGroupIter = rdrQuery.getEdrGroup().iterator();
    WriteableRdrResult result = new RdrResultBase(rdrQuery);
    while (edrGroupIter.hasNext()  )
    {
      String edrName = (edrGroupIter.next()).toString();
      List rdrList = getRdrsForEdr(edrName);
      // The EDR goes at index 0 so it leads its own list; getRdrsForEdr has already removed it
      // from the found products.
      rdrList.add(0, edrName);
      result.addAllRdrs(edrName, removeRedundantSlashes(rdrList), false);
    }  
 // TODO: Return an immutable data structure    
    return result;
  }

  @Override
  protected void initSolRange()
  {
    this._solRange = new SolRange(0,99999,1,true);
  }
  
  @Override
  public String formatSol(int sol)
  {
    // Example: 42 gives "00042"; Integer.MIN_VALUE gives "N/A"; -1 and any other value outside 0
    // to 99999 give "UNK". The formatter is created on first use.
    if( sol == Integer.MIN_VALUE)
      return "N/A";
    else if( sol == -1)
      return "UNK";
    else if( sol >= 0 && sol <= 99999 )
    {
        if( _odsSolFormatter == null)
          _odsSolFormatter = new DecimalFormat("00000");
        return _odsSolFormatter.format(sol);
    }
    else
      return "UNK";
  }
}
