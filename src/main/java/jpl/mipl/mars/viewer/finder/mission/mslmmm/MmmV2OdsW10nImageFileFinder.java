package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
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

/**
 * Uses the same ODS layout as the local finder, but lists it through web queries on a root URL.
 * Results are resource locations rather than file paths.
 */
public class MmmV2OdsW10nImageFileFinder extends MmmV2ImageFileFinder
{
   private final String className_ = "MmmV2OdsW10nImageFileFinder";

   /**
    * This name differs from the local ODS finder's property, so the two are configured separately.
    */
   public static final String PROPERTY_FAIL_ON_ERROR = "miv.mslmmm.ods.failonerror";

   public static final String TYPE_IDENTIFIER = "MSL_MMM_V2_ODS_W10N";

   
   /**
    * Fixed to "/" because these are URL paths, whatever the platform separator is.
    */
   protected final String slash = "/";
   
   protected final String path_entry_edr = "edr";
   protected final String path_entry_rdr = "rdr";

   protected final String path_prefix_edr = slash + "soas" + slash + path_entry_edr + slash;
   protected final String path_prefix_rdr = slash + "soas" + slash + path_entry_rdr + slash;

   /**
    * Used to indicate whether a missing directory should generate an
    * exception.  This is settable via property set.
    */
   protected boolean _missingDirectoryIsError = false;

   /**
    * Defaults to true, so construction fails with -3025 unless credentials for the root URL can be
    * obtained.
    */
   protected boolean _authenticateUser = true;


   /**
    * Used to format the sol for all queries.
    */
   protected DecimalFormat _odsSolFormatter;
   
   /**
    * URL form of the tree root string.
    */
   protected URL _treeRootUrl;
   
   /**
    * The abstraction object that queries for the file information.
    */
   protected MmmW10nService _queryInterface;

   /**
    * Selects the thumbnails for remote EDRs.
    */
   protected ThumbnailSelector _thumbnailSelector;
   
   
   /**
    * Construct the finder object.
    * @param root Root URL of the image tree.
    */
   public MmmV2OdsW10nImageFileFinder(String root) 
   throws FileFinderException
   {
      // checkAuth, testUrl and the service factory all use _treeRootUrl, which only setRoot
      // assigns in this class, so they must run after super(root).
      super(root);

      checkOverrides();
      checkAuth();    // Must be authorized
      testUrl(_treeRootUrl); 
      
      // The implementation is picked by the factory's default type, which is fixed when that class
      // loads.
      _queryInterface = MmmW10nServiceFactory.getService(_treeRootUrl);

      _thumbnailSelector = new RemoteThumbnailSelector();
   }

   /**
    * Probes the host/port form of the url.  The result does not cause a failure.
    */
   protected void testUrl(URL url)
   throws FileFinderException
   {
      boolean accessible = false;
      // Only the host and port are probed, not the tree path.
      URL testUrl = UrlUtils.getHostPortUrl(url);
      if (testUrl != null && UrlUtils.testUrl(testUrl))
         accessible = true;
   }
   
   protected void checkOverrides()
   {
      String s = System.getProperty(PROPERTY_FAIL_ON_ERROR);

      if (s != null && !s.equals(""))
         _missingDirectoryIsError = Boolean.parseBoolean(s);
   }

   protected void checkAuth()
   throws FileFinderException
   {
      if (_authenticateUser)
      {
         try
         {
            CredentialGetter.create(_treeRootUrl.toString());
         }
         catch(CredentialException ce)
         {
            throw new FileFinderException("Could not authenticate user for " + _treeRootUrl.toString(), 
                  -3025);
         }
      }
   }

   /**
    * Return the type of the file finder.
    */
   @Override
   public String getType()
   {
      return TYPE_IDENTIFIER;
   }

   @Override
   public String extractFilename(String productPath)
   {
      // Splits on "/" only, because product paths here are URLs. A value without a slash is
      // returned whole.
      String filename = productPath;
      
      // Remove the path from the filepath
      int idx = productPath.lastIndexOf("/");
      if (idx != -1)
      {
         String t = productPath.substring(idx + 1);
         if (t != null)
            filename = t;
      }
      return filename;
   }
   
   
   /**
    * Given the sol, returns valid edr paths for the given sol.
    * 
    * @param sol
    * @param filterBest If true, the results are filtered through getBestRdrs.
    */
   public List getEdrsForSol(String sol, boolean filterBest)
   throws FileFinderException
   {
      boolean criteriaMet = false;
      URL[] queryUrls = null;
      List entries = null;
      FileResource fr = null;
      String name = null, imageType = null;
      List acc = new Vector();

      // Get the instrument type info
      String[] instruments = getInstrumentTypes();

      queryUrls = _queryInterface.getEdrQueryUrls(_treeRootUrl, sol, instruments);

      for (int i = 0; i < queryUrls.length; i++)
      {
         criteriaMet = false;
         entries = null;

         if (!criteriaMet)
         {
            URL query = queryUrls[i];
            try
            {
               // An I/O failure on one query is printed and only that subset is skipped; the rest
               // of the sol is still returned. getRdrsForEdr instead aborts on the first failure.
               entries = _queryInterface.queryFiles(query);
            }
            catch(IOException ioe)
            {
               ioe.printStackTrace();
            }
         }

         if (entries == null)
            continue;

         // Now filter entries individually
         for (int j = 0; j < entries.size(); j++)
         {
            fr = (FileResource)entries.get(j);
            name = fr.getName();

            // Check the regex pattern.  The edr and rdr may be different!
            Matcher m = _edrPattern.matcher(name);
            if (!m.matches())
               continue;

            // Skip entries whose instrument category cannot be extracted.
            String cat_check = null;
            try{cat_check = extractInstrumentCategory(name);}catch(IllegalArgumentException e){}
            if (cat_check == null)
               continue;

            // Check for a source image
            imageType = extractImageType(name, (short) 0);
            if (!isTypeSource(imageType))
               continue;

            // If we've determined that this is an image we care about, then add it
            acc.add(fr.getLocation());
         }
      }

      if (filterBest)
         acc = getBestRdrs(acc);
      
      return acc;
   }


   /**
    * Given a path to an EDR, return the paths of all related RDRs 
    */
   public List getRdrsForEdr(String edrPath) 
         throws FileFinderException
   {
      String name, edrInstrumentCat;
      List acc = new Vector();
      List temp = new Vector();

      List rdrsDir;
      edrInstrumentCat = extractInstrumentCategory(edrPath);
      extractImageType(edrPath, (short) 0);
      boolean isEdrThumb = isThumbnail(edrPath);
      isNominal(edrPath);
      boolean isImInst = false;
      boolean isImThumb = false;
      String rdrImageType = null;
      String rdrPath;
      
      if (edrInstrumentCat == null)
         throw new IllegalArgumentException (className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.");

      // Create an RDR regular expression pattern for some extra filtering of the RDRs
      Pattern p = createRdrPattern(edrPath);

      // Create the wildcard expression used as a filter in the web query
      String rdrWildcardExp = createRdrWildcardExpression(edrPath, true);
      createRdrGlobExpression(edrPath);

      URL productUrl = null;
      // productUrl stays null when edrPath is not a valid URL, and is passed on as null.
      try {productUrl = new URL(edrPath);}catch(MalformedURLException e){}

      // Get the sol from the path segment following "/sol/"
      String solPath = "/sol/";
      // For example, ".../sol/00042/soas/edr/..." gives sol "00042". The text after "/sol/" must
      // contain another "/".
      int idx = edrPath.indexOf(solPath);
      if (idx == -1)
         throw new IllegalArgumentException (className_ + ":;getRdrs(): Could not extract the sol from edr path '" + edrPath + "'.");
      String temp1 = edrPath.substring(idx + solPath.length());
      String sol  = temp1.substring(0, temp1.indexOf("/"));

      // The wildcard narrows what the server lists. The regex p then filters the returned names,
      // since the two expressions need not agree.
      URL[] queryUrls = _queryInterface.getRdrQueryUrls(_treeRootUrl, productUrl, sol, edrInstrumentCat, rdrWildcardExp);
      
      for (int j = 0; j < queryUrls.length; j++)
      { 
         URL rdrsQueryUrl = (URL)queryUrls[j];
         rdrsDir = null;
         
         try
         {
            rdrsDir = _queryInterface.queryFiles(rdrsQueryUrl);
         }
         catch(IOException e)
         {
            // One failed RDR query aborts the whole lookup with -3008.
            throw new FileFinderException("Error occurred while querying " +
                  " '" + rdrsQueryUrl + "'.  Cannot proceed.", 
                  -3008);
         }
         
         for (int i = 0; i < rdrsDir.size(); i++)
         {
            FileResource fr = (FileResource)rdrsDir.get(i);
            
            // Check the regex pattern.  The edr and rdr may be different!
            Matcher m = p.matcher(fr.getName());
            if (!m.matches())
               continue;

            name = fr.getName();
            
            // Skip entries whose instrument category cannot be extracted.
            String cat_check = null;
            try{cat_check = extractInstrumentCategory(name);}catch(IllegalArgumentException e){}
            if (cat_check == null)
               continue;
            
            acc.add(fr.getLocation());
         }
      }

      // Keep only the products whose thumbnail status matches that of the edr.
      Iterator it = acc.iterator();
      while (it.hasNext())
      {
         rdrPath = it.next().toString();

         rdrImageType = extractImageType(rdrPath, (short) 1);

         isImThumb = isThumbnail(rdrPath);
         if (isImThumb == isEdrThumb)
         {
            temp.add(rdrPath);
         }
      }

      // Sort out the primary image(s) from the derived/thumbnail images
      int n = temp.size();
      String f = null;
      // Sources move to the front in reverse scan order. The size does not change, so n stays
      // valid.
      for (int i = 0; i < n; i++)
      {
         f = (String)temp.get(i);
         rdrImageType = extractImageType(f, (short) 1);
         isImInst  = isTypeSource(rdrImageType);
         
         if (isImInst)
         {
            // We have a primary, so make sure it's first in the list
            temp.remove(i);
            temp.add(0, f);
         }
      }

      sortImageList(temp);

      // Best-version filtering always applies here, regardless of the EDR query's filterVersions
      // parameter.
      List filteredList = getBestRdrs(temp);
      
      // Remove the EDR path itself from the results
      if (filteredList.contains(edrPath))
         filteredList.remove(edrPath);
      return filteredList;
   }



   /**
    * Constructs a glob expression from the product file name: its first 22 characters,
    * a wildcard, the character at position 30 and a trailing wildcard.
    */
   protected String createRdrGlobExpression(String productPath)
   {
      String prefix = null, instrumentCat = null;
      String rdrGlob = null;
      
      String name = extractFilename(productPath);
      
      // Needs a name of at least 31 characters. The glob is name[0..21] + "*" + name[30] + "*".
      prefix = name.substring(0, 22);
      instrumentCat = name.substring(30, 31); 
      
      rdrGlob = prefix + "*" + instrumentCat + "*";
      
      return rdrGlob;
   }
   
   
   /**
    * Constructs a wildcard expression to use in the web query given a product name (filename only
    * of source or derived product).  
    * 
    * @param productPath Either the path to the product file or the the product filename.
    * @param ignoreEyes If true, will create a query expression that is instrument independent for a stereo
    * instrument.
    * @return The wildcard expression.
    */
   protected String createRdrWildcardExpression(String productPath, boolean ignoreEyes)
   {
      String instrumentCat = null;
      
      String name = extractFilename(productPath);
      // Names failing the format check throw here, before any substring is taken.
      if (!isProductNameFormatted(name))
         throw new IllegalArgumentException(className_ + "::createRdrPattern(): File name is not of the correct format.  Cannot continue.");

      instrumentCat = extractInstrumentCategory(name);
      boolean isStereo = _instrumentInfo.isCategoryStereo(instrumentCat);
      
      String seqno_wildcard = "*";
      String instrumentCat_wildcard = "*";
      String version_wildcard = "*";
      String eye_wildcard = "*";
      String file_ext = ".";
      
      // For a stereo instrument with eyes not ignored, the eye character is replaced by a wildcard
      boolean isMonoEye = (!ignoreEyes && isStereo) ? false : true;
      // With isMonoEye the first six characters are kept. Otherwise index 5 becomes "*", so any
      // character there matches.
      String eyeNum = (isMonoEye) ? name.substring(0, 6) : name.substring(0, 5) + eye_wildcard;
      String entryOnly = name.substring(6, 24);
      String entryComplete = name.substring(25, 26);
      
      StringBuffer sb = new StringBuffer(200);
      
      // Needs at least 26 characters. Layout: name[0..23] (index 5 possibly "*"), "*" in place of
      // index 24, name[25], then "*.*".
      sb.append(eyeNum).append(entryOnly).append(instrumentCat_wildcard).append(
            entryComplete).append(seqno_wildcard).append(
                  file_ext).append(version_wildcard);
      
      return sb.toString();
   }
   
   
   /**
    * Given the path to an EDR, return the path to the corresponding RDR which serves as the source
    * image from which the EDR image is derived.  
    * 
    * @param productPath File path to a particular EDR  
    */
   @Override
   public String getSourceProductPath(String productPath)
   throws FileFinderException
   {
      String rdrPath, imType;
      List acc = null;
      String name = null;
      Iterator it;
      boolean criteriaEval = false, isEdrThumb = false, isEdrIm = false;
      boolean isSource = false;
      
      name = extractFilename(productPath);

      extractInstrument(productPath, (short) 1);
      imType = extractImageType(productPath, (short) 1);
      isSource = isTypeSource(imType);

      // If this is a source, we're done.  Return quick.
      if (isSource)
         return productPath;

      // Get the thumbnail and nominal flags of the product
      isEdrThumb = isThumbnail(name);
      isEdrIm = isNominal(name);

      Pattern p = createRdrPattern(name);
      // Searches from _treeRootStr through grabMatchingRdr, the same search the local finder
      // performs.
      acc = grabMatchingRdr(_treeRootStr, p);

      if (acc.size() == 0)
      {
         rdrPath = null;
      }
      else
      { 
         // Try to find the source image
         rdrPath = null;
         it = acc.iterator();
         while (!criteriaEval && it.hasNext())
         {
            String curr = (String)it.next();

            // Check the type first
            if (!isTypeSource(extractImageType(curr, (short) 0)))
               continue;

            // Need to check whether the thumbnail property is equivalent to the
            // current product prior to deciding that this is indeed the source image.
            boolean isCurrThumb = isThumbnail(curr);
            boolean isCurrIm = isNominal(curr);

            if (isEdrThumb == isCurrThumb && isEdrIm == isCurrIm)
            {
               criteriaEval = true;
               rdrPath = curr;
            }
         }
      }
      return rdrPath;
   }
   


   /**
    * Implementation of the query method for queries of EDR types by sol.
    */
   @Override
   public EdrResult queryEdrs(EdrQuery query) 
         throws FileFinderException
   {
      EdrResult edrResult = null;
      int sol = query.getSol();

      // Check the requested sol - 
      if (_solRange.isRangeDefined() && !_solRange.contains(sol))
      {
         throw new FileFinderException(
               "Invalid sol parameter in request: " + sol, 
               -3027);
      }

      String solStr = formatSol(sol);


      // Filtering is applied by default; the query can turn it off.
      boolean filter = true;
      Object v = query.getParameter("filterVersions");
      if (v != null)
         filter = Boolean.parseBoolean(v.toString());

      List edrPaths = getEdrsForSol(solStr, filter);

      // Locations are passed on as the service returned them, without slash normalization.
      edrResult = new EdrResult(query, this, edrPaths);
      return edrResult;
   }


   /**
    * Implementation of the simple query capability for RDRs.  Thus, RDR queries == a list of
    * EDRs.  
    */
   @Override
   public RdrResult queryRdrs(RdrQuery query)
   throws FileFinderException
   {
      Iterator i = query.getEdrGroup().iterator();
      WriteableRdrResult wrr  = new RdrResultBase(query);
      boolean removeZ = false;

      // Iterate over the list of EDRs - place each EDR first with its corresponding RDRs
      while (i.hasNext())
      {
         String edr = i.next().toString();
         List rdrList = getRdrsForEdr(edr);

         
         // Add the edr to the head
         rdrList.add(0, edr);

         wrr.addAllRdrs(edr, rdrList, removeZ);
      }

      return wrr;
   }

   @Override
   public String getEdrThumbnail(String fullsizeEdrPath, List rdrs)
   {
      // Although isLocal() reports false for the finder, individual paths may still be local;
      // those use the base selection.
      if (FileResourceUtils.isLocal(fullsizeEdrPath))
      {
         // Local files are handled by the base implementation
         return super.getEdrThumbnail(fullsizeEdrPath, rdrs);
      }
      else
      {
         return _thumbnailSelector.getEdrThumbnail(this, fullsizeEdrPath, rdrs);
      }
   }
   
   /**
    * Validity check on the sol.  Sets a simple validity range (0 to 99999).
    */
   @Override
   protected void initSolRange()
   {
      _solRange = new SolRange(0, 99999, 1, true);
   }



   /**
    * Formats a given integer sol into something appropriate for the file finder.
    * 
    * @param sol Integer representing the requested sol.
    * @return Appropriately formatted string to be used to represent the sol.
    */
   @Override
   public String formatSol(int sol)
   {
      if (sol == Integer.MIN_VALUE)
      {
         return "N/A";
      }
      else if (sol == -1)
      {
         return "UNK";
      }
      else if (sol < 0 || sol > 99999)
      {
         return "UNK";
      }

      if (_odsSolFormatter == null)
         _odsSolFormatter = new DecimalFormat("00000");
      return _odsSolFormatter.format(sol);
   }
   
   /**
    * Sets the root of the file finder given a string representing the root of its tree.
    * 
    * @param root Representation of the root location as a string.
    */
   @Override
   public void setRoot(String root) throws FileFinderException
   {
      // We need the trailing slash for queries
      if (!root.endsWith("/"))
         root = root + "/";
      
      URL url = null;
      try{url = new URL(root);}catch(MalformedURLException e)
      {
         throw new FileFinderException("Root location '" + root + "' is not a valid URL.", 
               -3024);
      }
      
      // Both fields change only after the URL parses, so an invalid root leaves the previous root
      // in place.
      _treeRootStr = root;
      _treeRootUrl = url;
   }

   /**
    * Getter
    */
   public URL getRootUrl()
   {
      return _treeRootUrl;
   }

   /**
    * Whether any aspects of the data tree reside on the local disk.  
    */
   @Override
   public boolean isLocal()
   {
      // Always false, even though getEdrThumbnail handles individual local paths.
      return false;
   }

}
