package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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
 * An implementation of the FileResourceFinder API for MSL mosaic (MMM) ODS products using the W10N web service.  This Finder finds images through the web service.
 *
 * <P>Miscellaneous naming notes:
 * <UL>
 *   <LI>ODS == Online Data Store.
 *   <LI>EDR == Experiment Data Record. An image which has not been processed or derived from other images.
 *   <LI>RDR == Reduced Data Record. An image produced from one or more EDR's.  MSL RDR's include Thumbnail, Browse, Full res, and Nominal images.
 * </UL>
 */
public class MslMosaicOdsW10nImageFileFinder extends  MslMosaicImageFileFinder
{
    private final String className_ = "MslMosaicOdsW10nImageFileFinder";

    /**
     * This is a different property key from the file-system finder's. It is read only in
     * checkOverrides during construction.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS_W10N";

    /**
     * Fixed "/" rather than File.separator, because these paths are URLs.
     */
    protected final String slash = "/";
    protected final String path_entry_edr = "edr";  //name of the edr directory.
    protected final String path_entry_rdr = "rdr";  //name of the rdr directory
    protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;

    protected boolean _missingDirectoryIsError = false;
    /**
     * Always true here, so construction calls the credential lookup and a failure aborts with
     * -3025.
     */
    protected boolean _authenticateUser = true;  //should user be authenticated.  By default yes.

    protected DecimalFormat _odsSolFormatter;

    protected MslMosaicW10nService _queryInterface; //the interface that knows how to communicate to the web service.


    /**
     * Construct a MslMosaicOdsW10nImageFileFinder instance.
     * @param treeRoot Root URL of the W10N service which hosts the products.
     * @throws FileFinderException
     */
    public MslMosaicOdsW10nImageFileFinder(String treeRoot) throws FileFinderException
    {
     // checkAuth, testUrl and the service factory all read _treeRootUrl, which setRoot below
     // assigns. It must be set before the constructor reaches checkAuth.
     super(treeRoot);

     checkOverrides();

     //Check authentication of the user, throw an error if it fails.
     this.checkAuth();

     //Test if we can reach the host specified in the URL before creating the service.
     testUrl(_treeRootUrl);

     //Create the service interface for the tree root
     this._queryInterface = MslMosaicW10nServiceFactory.getService(_treeRootUrl);
    }


    /**
     * Check if the host of a URL is reachable.  The outcome is not acted upon.
     * @param url the url to test.
     * @throws FileFinderException
     */
    protected void testUrl(URL url) throws FileFinderException
    {
     boolean hostFound = false;

     //Test if we can reach the host specified in the URL.
     URL hostUrl = UrlUtils.getHostPortUrl(url);
     if (hostUrl != null)
     {
      hostFound = UrlUtils.testUrl(hostUrl);
     } //if
    }


    protected void checkOverrides()
    {
     //See if the client told us we should throw an error if a given expected directory is missing.
     String prop = System.getProperty(PROPERTY_FAIL_ON_ERROR);
     if ( (prop != null) && (!prop.equals("")) )
     {
      this._missingDirectoryIsError = Boolean.parseBoolean(prop);
     }
    }


    /**
     * test if user authenticates successfully.
     * @throws FileFinderException if authentication fails
     */
    protected void checkAuth() throws FileFinderException
    {
     if (this._authenticateUser)
     {
      try
      {
       // The returned object is not kept; only whether this throws matters.
       CredentialGetter.create(this._treeRootUrl.toString());
      }
      catch (CredentialException cex)
      {
       String msg = "Could not authenticate user for " + this._treeRootUrl.toString();
       throw new FileFinderException(msg, -3025);
      }
     } //if user authentication flag is set
    }


    @Override
    public String getType()
    {
     return TYPE_IDENTIFIER;
    }


    /**
     * Override here since this is a remote/http finder.
     * @param url the Url from which to extract a file name.
     * @return the file name portion of url.
     */
    @Override
    public String extractFilename(String url)
    {
     String filename = url;

     int pos = url.lastIndexOf(slash);
     if (pos != -1)
     {
      filename = url.substring(pos+1);
      if (filename == null)
      {
       filename = url;
      }
     }
     return filename;
    }


    /**
     * Get a list of EDRs found on a given sol.
     * @param sol the sol for which to find edrs.
     * @param filterVersions if true, then only the highest version product will be included.  Otherwise, all versions are included.
     * @throws FileFinderException if an error occurs while finding EDRs.
     */
    public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException
    {
     //The ODS is divided by instruments.  We need to render a query for each instrument.  The query needs to include 
     //the day, the days' instrument, the product types (which specify which directory), and a file name pattern.
     List edrs = new Vector();

     //Loop over the instruments, querying the ODS for files.
     String[] instruments = this.getInstrumentTypes();
     // The service supplies the query locations for this sol and instrument list. Matches from all
     // of them are gathered into one list.
     URL[] edrLocations = this._queryInterface.getEdrQueryUrls(this._treeRootUrl, sol, instruments);

     //Query for files
     for (int i=0; i<edrLocations.length; i++)
     {
      boolean location = true;
      if (location)
      {
       List resources = null;
       URL locationUrl = edrLocations[i];  //this is the URL used to query for files
       // An IOException on one location is printed and that location is skipped. The sol then
       // returns whatever the other locations found.
       try
       {
        resources = this._queryInterface.queryFiles(locationUrl);
       }
       catch (IOException ioex)
       {
        ioex.printStackTrace();
        resources = null;
       }

       if (resources != null)
       {
        for (int j=0; j<resources.size(); j++)
        {
         FileResource fr = (FileResource)resources.get(j);
         String node = fr.getName();
         if (_edrPattern.matcher(node).matches())
         {
          //Extract the instrument name
          String instrumentCategory = null;
          try
          {
           instrumentCategory = extractInstrumentCategory(node);
          }
          catch(IllegalArgumentException iaex)
          {
           instrumentCategory = null;
          }

          if (instrumentCategory != null)
          {
           //Don't bother adding it if it's not a "type-A" ... a.k.a. a source image.
           String type = this.extractImageType(node, (short) 0);
           if (this.isTypeSource(type))
           {
            // The EDR is recorded by its location, not by its bare name.
            String edr = fr.getLocation();
            edrs.add(edr);
           }
          } //if instrument category found
         } //if this is an edr
        } //for all files found
       } //if we have a list of files
      } //if the location is valid
     } //for all query locations

     if (filterVersions)
     {
      edrs = this.getBestRdrs(edrs);
     }

     return edrs;
    }


    /**
     * Get a list of "corresponding" RDRs for an EDR.  Only RDRs with the same thumbnail status as the EDR are returned.
     * @param edr the path to the EDR for which to find RDRs.
     * @throws FileFinderException if an error occurs while finding files.
     */
    public List getRdrsForEdr(String edr) throws FileFinderException
    {
     List retval = new Vector();
     List retLeft = new Vector();  //RDRs matching the thumbnail status of the EDR.

     //Extract instrument attributes
     String instrument = this.extractInstrumentCategory(edr);
     extractImageType(edr, (short) 0);
     boolean edrIsThumb = this.isThumbnail(edr);
     isNominal(edr);

     //Use this array of directories to find the RDR files.
     if (instrument == null)
     {
      String msg = className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edr + "'.";
      throw new IllegalArgumentException(msg);
     }

     Pattern p = this.createRdrPattern(edr);

     //The wildcard to use when querying
     String wildcard = this.createRdrWildcardExpression(edr, true);

     URL edrLocation = null;
     try
     {
      // A malformed EDR URL is passed on as null to getRdrQueryUrls rather than failing here.
      edrLocation = new URL(edr);
     }
     catch (MalformedURLException ex)
     {
      edrLocation = null;
     }

     //Get the sol corresponding to this EDR
     String matchStr = "/sol/";
     // The sol is read from the "/sol/" path segment. For example, ".../sol/00123/opgs/..." yields
     // "00123", which needs a "/" after the sol digits.
     int solPos = edr.indexOf(matchStr);
     if (solPos == -1)
     {
      throw new IllegalArgumentException(this.className_ + ":;getRdrs(): Could not extract the sol from edr path '" + edr + "'.");
     }
     String solStr = edr.substring(solPos+matchStr.length());
     String sol = solStr.substring(0, solStr.indexOf("/"));

     //Array of URL's to query
     URL[] queryUrls = null;
     queryUrls = this._queryInterface.getRdrQueryUrls(this._treeRootUrl, edrLocation, sol, instrument, wildcard);

     //Query for files
     for (int i=0; i<queryUrls.length; i++)
     {
      List resources = null;
      URL queryUrl = queryUrls[i];
      try
      {
       resources = this._queryInterface.queryFiles(queryUrl);

      }
      catch (IOException ioex)
      {
       // A failed EDR-location query is only printed and skipped, but any failed RDR query aborts
       // the whole lookup with -3008.
       throw new FileFinderException("Error occurred while querying  '" + queryUrl + "'.  Cannot proceed.", -3008);
      }

      for (int j=0; j<resources.size(); j++)
      {
       FileResource fr = (FileResource)resources.get(j);
       String node = fr.getName();
       // The wildcard only narrows what the service returns. The regex p is the exact match
       // applied to each name.
       if (p.matcher(node).matches())
       {
        //Extract the instrument name
        String instrumentCategory = null;
        try
        {
         instrumentCategory = extractInstrumentCategory(node);
        }
        catch(IllegalArgumentException iaex)
        {
         instrumentCategory = null;
        }

        if (instrumentCategory != null)
        {
         String rdr = fr.getLocation();
         retval.add(rdr);
        } //if instrument category found
       } //if this is an rdr
      } //for all files found
     } //for all query locations

     for (Iterator it=retval.iterator(); it.hasNext(); )
     {
      String f = (String)it.next();

      //Want to add only files that match thumb status in RDR list
      this.extractImageType(f, (short) 1);
      boolean rdrThumb = this.isThumbnail(f);
      if (edrIsThumb == rdrThumb)
      {
       retLeft.add(f);
      }
     }
     retval = retLeft;

     //Want to sort it so that the source-image is first.
     int len = retval.size();
     for (int i=0; i<len; i++)
     {
      String p1 = (String)retval.get(i);
      String type1 = this.extractImageType(p1, (short) 1);
      if (this.isTypeSource(type1))
      {
       retval.remove(i);
       retval.add(0, p1);
      }
     }

     //Sort the image list using my custom comparator
     this.sortImageList(retval);

     // Unlike the file-system finder, RDRs here are version-filtered after sorting.
     retval = this.getBestRdrs(retval);

     //Check if the EDR directory is in the RDR list.  Should never be.
     if (retval.contains(edr))
     {
      retval.remove(edr);
     }

     return retval;
    }


    /**
     * Create an expression with appropriate wildcards for obtaining a set of files.
     * @param edr the EDR file upon which to base an expression.  The product name of the edr must have a certain form.
     * @param wildcardThumb not used in building the expression.
     * @return a file expression with wildcards.
     */
    protected String createRdrWildcardExpression(String edr, boolean wildcardThumb)
    {
     // Builds an expression from fixed offsets: name[0..2) + "*" + name[7..12) + "*" +
     // name[15..18) + "*" + name[24..35) + "*.*". Every other character, including the extension,
     // becomes a wildcard. The substrings need a name of at least 35 characters.
     String filename = this.extractFilename(edr);
     if (!this.isProductNameFormatted(filename))
     {
      throw new IllegalArgumentException(this.className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");
     }

     String instrument = this.extractInstrumentCategory(filename);
     this._instrumentInfo.isCategoryStereo(instrument);

     String sitedrive = "*";
     String month = "*";
     String day = "*";
     String orbit = "*";
     String suffix = "*";

     //Build the basis for creating the search pattern
     String strSiteDrive = filename.substring(0,2);
     String strSol = filename.substring(7,12);
     String strInstrument = filename.substring(15, 18);
     String strOrbit = filename.substring(24, 35);

     //Create a search expression
     StringBuffer sb = new StringBuffer();
     sb.append(strSiteDrive).append(sitedrive).append(strSol).append(month)
     .append(strInstrument).append(day)
     .append(strOrbit).append(orbit)
     .append(".").append(suffix);
     return sb.toString();
    }


    /**
     * A lightweight calculation to get the source-type for a given product.  
     * The product is THE image file that gets viewed if selected in the picklist.  It is also the name of the top-level directory
     * when compressed.  
     * @param productPath the path of the product whose source product is wanted.
     */
    @Override
    public String getSourceProductPath(String productPath) throws FileFinderException
    {
     String retval = null;

     String filename = extractFilename(productPath);
     this.extractInstrument(productPath, (short) 1);
     String type = this.extractImageType(productPath, (short) 1);
     if (this.isTypeSource(type))
     {
      return productPath;
     }
     else  //Derived product type (non-source)
     {
      boolean thumbnail = this.isThumbnail(filename);
      boolean nominal = this.isNominal(filename);

      String root = this._treeRootStr;
      Pattern p = this.createRdrPattern(filename);

      List rdrs = this.grabMatchingRdr(root, p);
      if (rdrs.size() == 0)
      {
       return null;
      }
      else
      {
       boolean found = false;
       for (Iterator it=rdrs.iterator(); !found && it.hasNext(); )
       {
        String edr = (String)it.next();
        String rdrType = this.extractImageType(edr, (short) 0);
        boolean isThumb = this.isThumbnail(edr);
        boolean isNominal = this.isNominal(edr);
        if (this.isTypeSource(rdrType) && (thumbnail == isThumb) && (nominal == isNominal))
        {
         retval = edr;
         found = true;
        } //if match
       } //for
      } //end if thumbs found
     } //end if derived product
     return retval;    
    }


    /**
     * Function for finding EDRs residing in the online file system.  This method will return EDRs on the ODS.
     * @param query the EdrQuery object containing all the parameters bearing on the search for EDRs.
     * @return an EdrResult containing the results of the query.
     * @throws FileFinderException if an error occurs while searching for images.
     */
    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
    {
     int sol = query.getSol();
     if( !_solRange.isRangeDefined() || _solRange.contains(sol) ) {
      String solStr = this.formatSol(sol);
  
   //The best EDRs on this sol
      boolean filterVersions = true;   //don't return back versioned files
      Object option = query.getParameter("filterVersions");
      if (option != null)
      {
       filterVersions = Boolean.parseBoolean(option.toString());
      }

      // Locations are used exactly as the service returns them. Collapsing "/" runs here would
      // also turn the "//" after the URL scheme into a single "/".
      List edrs = this.getEdrsForSol(solStr, filterVersions);

      EdrResult result = new EdrResult(query, this, edrs);
      return result;
     }else{
      throw new FileFinderException("Invalid sol parameter in request: "+sol, -3027);
     }
    }


    /**
     * Function for finding RDRs residing in the online file system.  This method will return RDRs on the ODS.
     * @param query the RdrQuery object containing all the parameters bearing on the search for RDRs.
     * @return an RdrResult containing the results of the query.
     * @throws FileFinderException if an error occurs while servicing the request.
     */
    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
    {
     Iterator it = query.getEdrGroup().iterator();
     WriteableRdrResult retval = new RdrResultBase(query);

     while (it.hasNext())
     {
      String edr = it.next().toString();

      //Get all of this EDR's RDRs
      List rdrs = this.getRdrsForEdr(edr);
      // The EDR is prepended so it heads its own group. getRdrsForEdr has already removed it from
      // the list.
      rdrs.add(0, edr);

      //Add to the result object (do not skip the edr in the results list)
      retval.addAllRdrs(edr, rdrs, false);
     } //for
     return retval;
    }


    @Override
    protected void initSolRange() {
     // 0..99999 matches the five-digit range that formatSol zero-pads.
     this._solRange = new SolRange(0, 99999, 1, true);
    }


     @Override
     public String formatSol(int sol) {
         String ret = null;
         // If single file query, no need of a sol
         if( sol == Integer.MIN_VALUE) {
             ret = "N/A";
         }
         // Case when the sol is not defined
         else if( sol == -1) {
             ret = "UNK";
         }
         // Case the sol is defined
         else
         {
             // 0 is sol 0, 99999 is the last sol
             if(sol >= 0 && sol <= 99999) {
                 if(_odsSolFormatter == null) {
                     _odsSolFormatter = new DecimalFormat("00000");
                 }
                 ret = _odsSolFormatter.format(sol);
             } else {
                 ret = "UNK";
             }
         }
         return ret;
     }


    /**
     * Always remote, which is the opposite of what the local file-system finder is for.
     */
    @Override
    public boolean isLocal()
    {
     return false;
    }

    @Override
    public void setRoot(String treeRoot)  throws  FileFinderException
    {
     //Ensure that the URL ends in '/'.
     if (! treeRoot.endsWith(slash))
     {
      treeRoot = treeRoot + slash;
     }

     //Convert to a URL, toss an exception if it's malformed.
     URL treeRootUrl = null;
     try
     {
      treeRootUrl = new URL(treeRoot);
     }
     catch (MalformedURLException ex)
     {
      throw new FileFinderException("Root location '" + treeRoot + "' is not a valid URL.", -3024);
     }

     //Set the tree root
     this._treeRootStr = treeRoot;
     this._treeRootUrl = treeRootUrl;
    }


    public URL getRootUrl()
    {
     return this._treeRootUrl;
    }


}
