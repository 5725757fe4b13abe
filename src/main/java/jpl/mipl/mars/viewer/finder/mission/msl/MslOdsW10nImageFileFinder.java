/*
 * Finds MSL image products through a remote W10n service instead of a local directory tree.
 * Construction reads the fail-on-error property, gets credentials for the root URL, probes its
 * host and takes a MslW10nService from the factory. After that, each listing goes through the
 * service's query URLs and queryFiles, whose FileResource entries are filtered by name and
 * collected by location. queryEdrs and queryRdrs follow the same flow as the local finder: source
 * EDRs for a sol, then for each EDR its related products with the EDR placed first. Thumbnails of
 * non-local EDRs are chosen by a RemoteThumbnailSelector.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialGetter;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class MslOdsW10nImageFileFinder extends MslImageFileFinder
{
   @SuppressWarnings("unused")
   private final String className_ = "MslOdsW10nImageFileFinder";
   public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
   public static final String PROPERTY_AUTHTICATE = "miv.msl.w10n.authenticate";
   public static final String TYPE_IDENTIFIER = "MSL_ODS_W10N";

   /**
    * Fixed to '/' rather than the platform separator, because the paths here are parts of URLs.
    */
   protected final String slash = "/";
   protected final String path_entry_edr = "edr";
   protected final String path_entry_rdr = "rdr";
   protected final String path_prefix_edr = (slash + "opgs" + slash + "edr" + slash );
   protected final String path_prefix_rdr = (slash + "opgs" + slash + "rdr" + slash );
   protected boolean _missingDirectoryIsError = false;
   /**
    * Initialized to true, so construction always requests credentials through checkAuth unless
    * checkAuth is overridden.
    */
   protected boolean _authenticateUser = true;
   protected DecimalFormat _odsSolFormatter;
   /**
    * Shared by getEdrsForSol and getRdrsForEdr; set in the constructor once authentication has
    * passed.
    */
   protected MslW10nService _queryInterface;
   protected ThumbnailSelector _thumbnailSelector;
   
   public MslOdsW10nImageFileFinder(String rootUrl) throws FileFinderException
   {
     super(rootUrl);
     // Order matters: checkAuth uses _treeRootUrl from the superclass constructor, and the service
     // is fetched only if checkAuth did not throw.
     checkOverrides();
     checkAuth();
     testUrl(_treeRootUrl);
     _queryInterface = MslW10nServiceFactory.getService(_treeRootUrl);
     _thumbnailSelector = new RemoteThumbnailSelector();
   }

   /**
    * Derives the host-and-port form of the URL through UrlUtils and probes it only when that form
    * is not null.
    */
   protected void testUrl(URL url) throws FileFinderException
   {
    boolean reachable = false;
    URL hostUrl = UrlUtils.getHostPortUrl(url);
    if ((null != hostUrl) && UrlUtils.testUrl(hostUrl))
    {
      reachable = true;
    }
   }
   
   protected void checkOverrides()
   {
      // TODO: Consider reading from an MIV configuration file
      String ps = System.getProperty(MslOdsW10nImageFileFinder.PROPERTY_FAIL_ON_ERROR);
      if (null != ps  &&  ! ps.equals( "" ))
      {
        _missingDirectoryIsError = Boolean.parseBoolean(ps);
      }
   }

   /**
    * A CredentialException from CredentialGetter.create becomes FileFinderException code -3026,
    * which ends construction.
    */
   protected void checkAuth() throws FileFinderException
   {
      if (this._authenticateUser)
      {
         try
         {
            CredentialGetter.create(this._treeRootUrl.toString());
         }
         catch (CredentialException e)
         {
            throw new FileFinderException
               ("Could not authenticate user for " +
                  this._treeRootUrl.toString(), 
                  -3026);
         }
      }
   }

   @Override
   public String getType()
   {
      return(TYPE_IDENTIFIER);
   }

   /**
    * 
    * Extracts the filename (no path) from the fully qualified path specified.
    * 
    * @param fqPath The fileName (with full path) of the product.
    * @return The substring beginning with the char after the last '/' instance, or the
    * entire parameter input if there is no '/'.
    */
   @Override
   public String extractFilename(String fqPath)
   {
     String retval = fqPath;
     // Example: "a/b/1498X.IMG" gives "1498X.IMG", and a path ending in '/' gives the empty
     // string.
     int slashpos = fqPath.lastIndexOf("/");
     
     if (slashpos != -1)
     {
        retval = fqPath.substring(slashpos + 1);
        if (null == retval)
        {
          retval = fqPath;
        }
     }
     return retval;
   }

   public List getEdrsForSol (String sol, boolean filterVersions) throws FileFinderException
    {
      String fullpath = null;
      String path_suffix_product = null;
      String path_suffix_index = null;
      String instrumentDirPath = null;
      List products = new Vector();
      // if there are instruments then are we dealing with products.
      boolean isValidSource = true;
      URL[] currQueryUrls = null;
      String[] imageTypes = this.getInstrumentTypes();
      // The service turns the root URL, sol and instrument types into query URLs, and each one is
      // listed in turn.
      currQueryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, imageTypes);
      for (int i=0; isValidSource && i < currQueryUrls.length; i++)
      {
        List files = null;
        URL sourceQueryUrl = currQueryUrls[i];
        try
        {
          // An IOException prints its stack trace and leaves files null, so that URL adds nothing
          // and the loop moves on.
          files = _queryInterface.queryFiles(sourceQueryUrl);
        }
        catch (IOException ioe)
        {
          // TODO: Handle this better.
          ioe.printStackTrace();
        }
        if (null != files)
        {
          Iterator fileIter = files.iterator();
          while (fileIter.hasNext())
          {
            FileResource fRes = (FileResource) fileIter.next();
            String fname = fRes.getName();
            // The whole name must match the EDR pattern; as in the local finder, names with no
            // instrument category or with a non-source type at index 0 are then dropped.
            Matcher match = getEdrPattern().matcher(fname);
            if (match.matches())
            {
            String categoryStr = null;
            try
            {
               categoryStr = extractInstrumentCategory(fname);
            }
            catch (IllegalArgumentException iae)
            {
              categoryStr = null;
            }
            if (categoryStr == null)
            {
              continue;
            }
            String imgType = extractImageType(fname, (short)0);
            if (!isTypeSource(imgType))
            {
              continue;
            }
           // The resource's location is collected, not its name; getRdrsForEdr later parses that
           // string as a URL and searches it for "/sol/".
           products.add(fRes.getLocation());
          }
        }
      }
      }
      if (filterVersions)
      {
        products = this.getBestRdrs(products);
      }
      return(products);
    }

  public List getRdrsForEdr(String edrPath) throws FileFinderException
  {
    List products = new Vector();
    List radiantProducts = new Vector();
    String instrumentType = this.extractInstrumentCategory(edrPath);
    this.extractImageType(edrPath, (short) 0);
    boolean isEdrThumbnail = this.isThumbnail(edrPath);
    boolean isEdrNominal = this.isNominal(edrPath);
    Pattern radiantWildCardPattern = null;
    if (instrumentType == null)
    {
      throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.");
    }
    radiantWildCardPattern = createRdrPattern(edrPath);
    // The wildcard expression, built with isEdr true, is passed to the service to narrow the RDR
    // query, and the Pattern is applied again to each returned name.
    String rdrWildcardExpr = createRdrWildcardExpression(edrPath, true);
    URL edrUrl = null;
    try
    {
      // A string that is not a valid URL leaves edrUrl null, and null is still passed to
      // getRdrQueryUrls.
      edrUrl = new URL(edrPath);
    }
    catch (MalformedURLException murle)
    {
      edrUrl = null;
    }
    // storage/824183609/sol/1498/opgs/edr/mhli/1498MH0003000000102374E01_TXXX.IMG/1498MH0003000000102374E01_TXXX.jpg
    String solPattern = "/sol/";
    // Example from the path above: the text after "/sol/" up to the next '/' is "1498". Without
    // "/sol/" an IllegalArgumentException is thrown; with no '/' after the sol, substring receives
    // -1 and throws StringIndexOutOfBoundsException.
    int solIndex = edrPath.indexOf(solPattern);
    if (solIndex == -1)
    {
      throw new IllegalArgumentException(className_ + ":;getRdrs(): Could not extract the sol from edr path '" + edrPath + "'.");
    }
    String sol2 = edrPath.substring(solIndex + solPattern.length());
    int solLen = sol2.indexOf("/");
    String sol3 = sol2.substring(0, solLen);
    URL queryUrl = null;
    URL[] currQueryUrls;
    currQueryUrls = _queryInterface.getRdrQueryUrls(this._treeRootUrl, edrUrl, sol3, instrumentType, rdrWildcardExpr);
    for (int i = 0; i < currQueryUrls.length; i++)
    {
      List files = null;
      queryUrl = currQueryUrls[i];
      try
      {
        // Unlike getEdrsForSol, a failed query here stops the method with code -3008.
        files = _queryInterface.queryFiles(queryUrl);
      }
      catch (IOException ioe)
      {
        // TODO: Handle this better.
        throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
      }
      if (null == files)
      {
        files = new ArrayList();
      }
      for (int fileIndex = 0; fileIndex < files.size(); fileIndex++)
      {
        FileResource fresult = (FileResource) files.get(fileIndex);
        String fname = fresult.getName();
        // A name must fully match the RDR pattern and give an instrument category; matching
        // resources are kept by location.
        Matcher match = radiantWildCardPattern.matcher(fname);
        if (match.matches())
        {
          String categoryStr = null;
          try
          {
            categoryStr = MslOdsW10nImageFileFinder.this.extractInstrumentCategory(fname);
          }
          catch (IllegalArgumentException iae)
          {
            categoryStr = null;
          }
          if (categoryStr == null)
          {
            continue;
          }
          radiantProducts.add(fresult.getLocation());
        }
      }
    }
    // Keep the products whose thumbnail flag matches the EDR's.
    Iterator sameTypeIter = radiantProducts.iterator();
    while (sameTypeIter.hasNext())
    {
      String pname = (sameTypeIter.next().toString());
      // The thumbnail flag is judged with the image type at index 1, and only products whose flag
      // equals the EDR's are kept.
      extractImageType(pname, (short) 1);
      boolean isProdThumbnail = this.isThumbnail(pname);
      if (isProdThumbnail == isEdrThumbnail)
      {
        products.add(pname);
      }
    }
    // Put source type products at the top of the list.
    int prodLen = products.size();
    // Same move-to-front loop as the local finder: each source-type entry is reinserted at index 0
    // while the loop runs over the original size.
    for (int pindex = 0; pindex < prodLen; pindex++)
    {
      Object oname = products.get(pindex);
      if (this.isTypeSource(this.extractImageType(oname.toString(), (short) 1)))
      {
        products.remove(pindex);
        products.add(0, oname);
      }
    }
    // Here sorting runs before getBestRdrs, which is the reverse of the local finder's order.
    this.sortImageList(products);
    List retval = getBestRdrs(products);
    // The EDR is removed only when a location string equals edrPath exactly.
    if (retval.contains(edrPath))
    {
      retval.remove(edrPath);
    }
    return(retval);
  }

  /**
    * If the fileName parameter is of the correct format, which matches the format of a W10N product ID, then
    * this method will return a string which can be used for matching against an MSL W10N image.  Wildcards 
    * are used at locations where an exact match character cannot be given.
    * 
    * @param fileName  The MSL W10N product identifier that serves as the source (EDR) of a set of related
    * RDR products.
    * @return The String can then be used to match RDR products associated with the 
    * given MSL image.
    */
  protected String createRdrGlobExpression(String fileName)
  {
    // Keeps characters 0–1, 7–11, 15–17 and 24–34 of the name, each followed by '*'; a name
    // shorter than 35 characters throws StringIndexOutOfBoundsException.
    String retval = null;
    String filename = extractFilename(fileName);
    StringBuffer buff = new StringBuffer();
    buff.append(filename.substring(0, 2)).append("*");
    buff.append(filename.substring(7, 12)).append("*");
    buff.append(filename.substring(15, 18)).append("*");
    buff.append(filename.substring(24, 35)).append("*");
    retval = buff.toString();
    return retval;
  }
  
  
  protected String createRdrWildcardExpression(String fileName, boolean isEdr)
  {
    String retval = null;
    String filename = extractFilename(fileName);
    // Names rejected by isProductNameFormatted throw IllegalArgumentException before any substring
    // is taken.
    if (!isProductNameFormatted(filename))
    {
      // TODO: Internationalize this exception message.
      throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
    }
    String instrument = extractInstrumentCategory(filename);
    boolean isStereo = super._instrumentInfo.isCategoryStereo(instrument);
    boolean isHeadCam = ("mhli".equals(instrument)) ? true : false;
    String instrumentClass = null;
    String substituteChars = "[LRASG]";
    String defaultPattern = "[?ASG]";
    String instrumentPattern = null;
    String mhPattern = "((MH)|(HG)|(HA)|(HS))";
    // For an EDR of a stereo pair the second character of the name is kept as a specific
    // code (or a stereo code); for other products any left/right/stereo code is accepted.
    boolean useDefault = (!isEdr) && (isStereo);
    // The prefix is chosen by category. A non-stereo category keeps the first two characters. A
    // stereo "mhli" category accepts MH, HG, HA or HS. Other stereo categories keep the first
    // character followed by a character class.
    if (!isStereo)
    {
      instrumentPattern = filename.substring(0, 2);
    }
    else if (isHeadCam)
    {
      instrumentPattern = mhPattern;
    }
    else
    {
      // Example: a stereo EDR whose second character is 'L' gets the class "[LASG]", while a
      // non-EDR stereo name gets "[LRASG]" and accepts any of those five letters.
      if (!useDefault)
      {
         int instrumentclassChar = 1;
         String specificPattern = defaultPattern.replace('?', filename.charAt(instrumentclassChar));
         instrumentClass = specificPattern;
      }
      else
      {
         instrumentClass = substituteChars;
      }
      instrumentPattern = filename.substring(0, 1) + instrumentClass;
    }
    // The result is the prefix, '*', characters 4–12, '*', characters 17–33, and then "*.*".
    String codeSmpMethodPattern = filename.substring(4, 13);
    String timeVcidPattern = filename.substring(17, 34);
    StringBuffer full = new StringBuffer();
    full.append(instrumentPattern).append("*").append(codeSmpMethodPattern).append("*").
      append(timeVcidPattern).append("*").append(".").append("*");
    retval = full.toString();
    return retval;
  }

  @Override
  public String getSourceProductPath(String derivativePath) throws FileFinderException
  {
    String edrPath = null;
    String imgType = null;
    boolean isRdrThumbnail = false;
    boolean isSourceThumbnail = false;
    boolean isRdrNominal = true;
    boolean isSourceNominal = false;
    final short srcIndex1 = 1;
 
    String fullDerivativePath = derivativePath;
    String filename = extractFilename(fullDerivativePath);
    extractInstrument(fullDerivativePath, srcIndex1);
    imgType = this.extractImageType(fullDerivativePath, srcIndex1);
    // A product that is already a source type, judged at index 1, is returned as given.
    if (isTypeSource(imgType))
    {
      return fullDerivativePath;
    }
    else
    {
      isRdrThumbnail = this.isThumbnail(filename);
      isRdrNominal = this.isNominal(filename);
      Pattern pattern = this.createRdrPattern(filename);
      // Same search as the local finder, run against the root string: the first source-type match
      // whose thumbnail and nominal flags equal the input's is returned, otherwise null.
      List edrFiles = grabMatchingRdr(this._treeRootStr, pattern);
      boolean done = false;
      if (edrFiles.size() == 0)
      {
        done = true;
        edrPath = null;
      }
      else
      {
        Iterator edrIter = edrFiles.iterator();
        String pathname = null;
        while (!done && edrIter.hasNext() )
        {
          pathname = (String) edrIter.next();
          String teImgType = this.extractImageType(pathname, (short)0);
          if (this.isTypeSource(teImgType))
          {
            isSourceThumbnail = this.isThumbnail(pathname);
            isSourceNominal = this.isNominal(pathname);
            if ((isRdrThumbnail == isSourceThumbnail) && (isRdrNominal == isSourceNominal))
            {
             done = true;
             edrPath = pathname;
            }
          }
        }
      }
    }
    return edrPath;
  }
  
  @Override
  public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException
  {
    int sol = edrQuery.getSol();
    // Out-of-range sols fail with -3027 before any service query; the "filterVersions" parameter
    // defaults to true.
    if( _solRange.isRangeDefined() && (!_solRange.contains(sol)) )
      throw new FileFinderException("Invalid sol parameter in request: "+sol, -3027); 
    
    String solStr = formatSol(sol);
    boolean filterVersions = true;
    Object fvParm = edrQuery.getParameter("filterVersions");
    if (fvParm != null)
    {
      filterVersions = Boolean.parseBoolean(fvParm.toString());
    }
    // Unlike the local finder, the list is not passed through removeRedundantSlashes.
    List edrs = getEdrsForSol(solStr, filterVersions);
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
      // The EDR leads its own list, and the list is stored without slash cleanup.
      rdrList.add(0, edrName);
      result.addAllRdrs(edrName, rdrList, false);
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
    // Example: 7 gives "00007"; Integer.MIN_VALUE gives "N/A"; -1 and other values outside 0 to
    // 99999 give "UNK". The formatter is created on first use.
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

  @Override
  public String getEdrThumbnail(String edr, List thumbnails)
  {
    // Local EDR paths use the superclass's choice; every other path goes to the remote selector,
    // which also receives this finder.
    if (FileResourceUtils.isLocal(edr))
    {
      return super.getEdrThumbnail(edr, thumbnails);
    }
    return _thumbnailSelector.getEdrThumbnail(this, edr, thumbnails);
  }

  public URL getRootUrl()
  {
    // This is the inherited root URL that the constructor authenticated against and passed to the
    // service factory.
    return _treeRootUrl;
  }
      
  /**
   * This method returns false.
   */
  @Override
  public boolean isLocal()
  {
    return false;
  }
}
