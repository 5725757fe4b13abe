package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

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
import jpl.mipl.mars.viewer.finder.util.RemoteThumbnailSelector;
import jpl.mipl.mars.viewer.finder.util.ThumbnailSelector;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * An implementation of the FileResourceFinder API for MSL mosaic ODS (online data store) products.  This Finder finds images on the file system.
 *
 * <P>Miscellaneous naming notes:
 * <UL>
 *   <LI>ODS == Online Data Store.
 *   <LI>EDR == Experiment Data Record. An image which has not been processed or derived from other images.
 *   <LI>RDR == Reduced Data Record. An image produced from one or more EDR's.  MSL RDR's include Thumbnail, Browse, Full res, and Nominal images.
 * </UL>
 */
public class MslMosaicOdsImageFileFinder extends MslMosaicImageFileFinder
{
    private final String className_ = "MslOdsImageFileFinder";

    /**
     * A non-empty value goes through Boolean.parseBoolean, so anything but "true" (ignoring case)
     * turns the flag off.
     */
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmosaic.ods.failonerror";

    public static final String TYPE_IDENTIFIER = "MSL_MOSAIC_ODS";

    protected final String slash = File.separator;
    protected final String path_prefix_edr = slash + "opgs" + slash + "edr" + slash;
    protected final String path_prefix_rdr = slash + "opgs" + slash + "rdr" + slash;
    protected final String path_prefix_mosaic = "mosaic" + slash;

    protected boolean _missingDirectoryIsError = false;

    protected DecimalFormat _odsSolFormatter;
    protected ThumbnailSelector _thumbnailSelector;


    /**
     * Construct a MslMosaicOdsImageFileFinder instance.
     * @param treeRoot the root of the tree to search.  Typically, this corresponds to the root of the mosaic directory tree.
     * @throws FileFinderException
     */
    public MslMosaicOdsImageFileFinder(String treeRoot) throws FileFinderException
    {
     super(treeRoot);
     // Runs after the superclass constructor. A later setMissingDirectoryError call still
     // overrides the property.
     checkOverrides();

     //Setup the thumbnail selector (a class responsible for choosing the best thumbnail for a given file path).
     _thumbnailSelector = new RemoteThumbnailSelector();
    }


    /**
     * If the property is unset or empty, the current flag value is left unchanged.
     */
    protected void checkOverrides()
    {
     //See if the client told us we should throw an error if a given expected directory is missing.
     String prop = System.getProperty(PROPERTY_FAIL_ON_ERROR);
     if ( (prop != null) && (!prop.equals("")) )
     {
      _missingDirectoryIsError = Boolean.parseBoolean(prop);
     }
    }


    @Override
    public String getType()
    {
     return TYPE_IDENTIFIER;
    }


    /**
     * Get a list of EDRs found on a given sol.
     * @param sol the sol for which to find edrs.
     * @param filterVersions if true, then only the highest version product will be included.  Otherwise, all versions are included.
     * @throws FileFinderException if an error occurs while finding EDRs.
     */
    public List getEdrsForSol(String sol, boolean filterVersions) throws FileFinderException
    {
     List edrs = new Vector();

     //The root of the hierarchy (where the directory for each sol lives)
     String solRdrDir = _treeRootStr + slash + sol + this.path_prefix_rdr + path_prefix_mosaic;
     // With root "/data" and sol "00123" this is "/data/00123/opgs/rdr/mosaic/". The trailing
     // separator lets each listed name be appended directly below.
     File solRdrDirectory = new File(solRdrDir);

     //Gather a list of EDR RDR's for this sol.
     solRdrDirectory = solRdrDirectory.getAbsoluteFile();
     // A missing sol directory throws -3011 only when the fail-on-error flag is set. Otherwise the
     // method returns an empty list.
     if (!solRdrDirectory.exists())
     {
      if (_missingDirectoryIsError)
      {
       String msg = "Path base '" + solRdrDir + "' does not exist.  Cannot proceed.";
       throw new FileFinderException(msg, -3011);
      }
     }
     else
     {
      String[] solRdrFiles = solRdrDirectory.list();
      for (int i=0; i<solRdrFiles.length; i++)
      {
       String node = solRdrFiles[i];
       // A name that matches the EDR pattern but has no extractable instrument category is skipped
       // rather than aborting the whole sol.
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
         // Only source-type products are listed here; derived products are reached through
         // getRdrsForEdr.
         if (this.isTypeSource(type))
         {
          String edr = solRdrDir + node;
          // Collapses runs of "/" into one, so a root ending in a separator plus the sol part,
          // e.g. "/data//00123", becomes "/data/00123". The second replace does the same for runs
          // of "\".
          edr = edr.replaceAll("/++", "/");  //combine adjacent forward slashes into one.
          edr = edr.replaceAll("\\\\+", "\\\\");  //combine adjacent backward slashes into one.
          edrs.add(edr);
         }
        } //if
       } //if this file is an edr
      } //for
     } //if the directory exists

     if (filterVersions)
     {
      edrs = this.getBestRdrs(edrs);
     }

     return edrs;
    }


    /**
     * Get a list of "corresponding" RDRs for an EDR.  Only RDRs with the same thumbnail status as the EDR are returned.
     * @param edrPath the path to the EDR for which to find RDRs.
     * @throws FileFinderException if an error occurs while finding files.
     */
    public List getRdrsForEdr(String edrPath) throws FileFinderException
    {
     List retval = new Vector();

     //Extract the instrument attribute
     String instrumentCategory = this.extractInstrumentCategory(edrPath);
     boolean edrIsThumb = this.isThumbnail(edrPath);

     Pattern p = null;

     //Use this array of directories to find the RDR files.
     String[] dirs = null;
     if (instrumentCategory == null)
     {
      String msg = className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.";
      throw new IllegalArgumentException(msg);
     }

     p = this.createRdrPattern(edrPath);

     //Find the directory containing the RDRs (should be in the same directory as the EDR).
     File edr = new File(edrPath);
     // getParentFile is null for a bare name with no directory part. This throws -3011 whatever
     // the fail-on-error flag says.
     File edrParent = edr.getParentFile();
     if (edrParent == null)
     {
      String msg = className_ + "::getRdrs(): Missing a parent directory!";
      throw new FileFinderException(msg, -3011);
     }

     // RDRs are searched only in the EDR's own directory, so dirs always holds exactly one entry.
     String rdrDir = edrParent + slash;
     dirs = new String[] {rdrDir};

     //Make a list of all files in the RDR directory
     List listAllThumbs = new Vector();
     for (int i=0; i<dirs.length; i++)
     {
      String dir = dirs[i];
      File d = new File(dir);
      // With the flag off, a missing path or a plain file prints a warning and returns an empty
      // list at once.
      if (!d.exists())
      {
       if (_missingDirectoryIsError)
       {
        String msg = className_ + "::getRdrs(): Could not find rdr directory:\n" + d.getAbsolutePath();
        throw new FileFinderException(msg, -3011);
       }
       else
       {
        System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" + d.getAbsolutePath());
        return retval;
       }
      }
      else if (!d.isDirectory())
      {
       if (_missingDirectoryIsError)
       {
        String msg = className_ + "::getRdrs(): Expected directory but found a file:\n" + d.getAbsolutePath();
        throw new FileFinderException(msg, -3011);
       }
       else
       {
        System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" + d.getAbsolutePath());
        return retval;
       }
      }
      else
      {
       // A null and an empty result from grabMatchingRdr both contribute nothing.
       List thumbs = grabMatchingRdr(d.getAbsolutePath(), p);
       if (thumbs != null)
       {
        if (!thumbs.isEmpty())
        {
         listAllThumbs.addAll(thumbs);
        }
       }
      } //if the dir exists
     } //for

     //Want to add only files that match thumb status in RDR list
     for (Iterator i=listAllThumbs.iterator(); i.hasNext(); )
     {
      String s = (String)i.next();
      s = s.replaceAll("/++", "/");  //combine adjacent forward slashes into one.
      s = s.replaceAll("\\\\+", "\\\\");  //combine adjacent backward slashes into one.

      this.extractImageType(s, (short) 1);
      boolean rdrThumb = this.isThumbnail(s);
      // Thumbnails pair only with thumbnails, and non-thumbnails only with non-thumbnails.
      if (edrIsThumb == rdrThumb)
      {
       retval.add(s);
      }
     } //for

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

     //Check if the EDR directory is in the RDR list.  Should never be.
     if (retval.contains(edrPath))
     {
      // queryRdrs puts the EDR at index 0 itself, so it must not also appear here. The match is
      // exact, so the EDR string must equal the normalized path to be removed.
      retval.remove(edrPath);
     }

     return retval;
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
     // A source-type product returns itself. For a derived product, the tree root is searched for
     // a source product with the same thumbnail and nominal status; the first match wins, and null
     // means none was found.
     String retval = null;

     String filename = extractFilename(productPath);

     extractInstrument(productPath, (short) 1);
     String type = extractImageType(productPath, (short) 1);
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
      } //if thumbs found
     } //if else derived product
     return retval;    
    }


    @Override
    public EdrResult queryEdrs(EdrQuery query) throws FileFinderException
    {
     int sol = query.getSol();
     // With the range set in initSolRange, only sols 0..99999 pass; for example, 100000 fails with
     // -3027. An undefined range accepts any sol.
     if( !_solRange.isRangeDefined() || _solRange.contains(sol) ) {
      String solStr = this.formatSol(sol);
     
   //The best EDRs on this sol
      boolean filterVersions = true;   //don't return back versioned files
      // If the parameter is absent, filtering stays on. Any value other than "true" (ignoring
      // case) turns it off.
      Object option = query.getParameter("filterVersions");
      if (option != null) {
       filterVersions = Boolean.parseBoolean(option.toString());
      }
      List edrs = this.removeRedundantSlashes(this.getEdrsForSol(solStr, filterVersions));
      EdrResult result = new EdrResult(query, this, edrs);
      return result;
     }else{
      throw new FileFinderException("Invalid sol parameter in request: "+sol, -3027);
     }
    }


    /**
     * Function for finding RDRs in the file system.
     * @param query the RdrQuery object containing all the parameters bearing on the search for RDRs.
     * @return an RdrResult containing the results of the query.
     * @throws FileFinderException if an error occurs while servicing the request.
     */
    @Override
    public RdrResult queryRdrs(RdrQuery query) throws FileFinderException
    {
     Iterator it = query.getEdrGroup().iterator();

     WriteableRdrResult result = new RdrResultBase(query);

     while (it.hasNext())
     {
      String edr = it.next().toString();

      //Get all of this EDR's RDRs
      List rdrs = this.getRdrsForEdr(edr);
      // getRdrsForEdr leaves the EDR out, so prepending it makes it appear exactly once, at index
      // 0 of its group.
      rdrs.add(0, edr);
      rdrs = this.removeRedundantSlashes(rdrs);

      //Add to the result object
      result.addAllRdrs(edr, rdrs, false);
     } //for

     return result;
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
     * Change the behavior of the file finder when a directory is not found on the file system.
     * @param isError if false, the file finder is indicated to skip search of all sub-directories beneath the missing directory.  Otherwise,
     * the file finder is indicated to halt and throw an exception immediately.
     */
    public void setMissingDirectoryError(boolean isError)
    {
     this._missingDirectoryIsError = isError;
    }

    /**
     * Query the undelying behavior of the #setMissingDirectoryError(boolean) method.
     * @return true if the finder is set to halt and throw an exception when a missin directory is encountered.  Note that
     * this false by default.
     */
    public boolean isMissingDirectoryError()
    {
     return this._missingDirectoryIsError;
    }



    /**
     * Given a list of thumbnails, choose the best one for the given EDR.
     * @param edr the EDR for which to choose a thumbnail.
     * @param thumbs the candidate thumbnails.
     * @return the best thumbnail, chosen by the superclass for local files and by the thumbnail selector otherwise.
     */
    @Override
    public String getEdrThumbnail(String edr, List thumbs)
    {
     String ret = null;

     // Local paths go to the superclass. All others go to the selector created in the constructor.
     if ( FileResourceUtils.isLocal(edr) )
     {
      ret = super.getEdrThumbnail(edr, thumbs);
     }
     else
     {
      ret = this._thumbnailSelector.getEdrThumbnail(this, edr, thumbs);
     }

     return ret;
    }

}
