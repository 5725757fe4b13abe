package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Local-disk finder for the ODS layout, where a sol's products sit under
 * <root>/<sol>/soas/edr/<instrument>/ and <root>/<sol>/soas/rdr/<instrument>/.
 */
public class MmmV2OdsImageFileFinder extends MmmV2ImageFileFinder
{
   private final String className_ = "Mmm2OdsImageFileFinder";

   /**
    * Read once, in the constructor, by checkOverrides. The network ODS finder reads a different
    * property name.
    */
   public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

   public static final String TYPE_IDENTIFIER = "MSL_MMM_V2_ODS";


   protected final String slash = File.separator;

   protected final String path_prefix_edr = slash + "soas" + slash + "edr" + slash;
   protected final String path_prefix_rdr = slash + "soas" + slash + "rdr" + slash;

   /**
    * Used to indicate whether a missing directory should generate an
    * exception.  This is settable via property set.
    */
   protected boolean _missingDirectoryIsError = false;

   /**
    * Used to format the sol for all queries.
    */
   protected DecimalFormat _odsSolFormatter;


   /**
    * Construct the finder object.
    * @param root Local file system root directory to use to navigate the image tree.
    */
   public MmmV2OdsImageFileFinder(String root) throws FileFinderException
   {
      super(root);

      checkOverrides();
   }

   /**
    * Only a non-empty property changes the default. Boolean.parseBoolean turns any value other
    * than "true" (in any case) into lenient mode.
    */
   protected void checkOverrides()
   {
      String s = System.getProperty(PROPERTY_FAIL_ON_ERROR);

      if (s != null && !s.equals(""))
         _missingDirectoryIsError = Boolean.parseBoolean(s);
   }


   /**
    * Return the type of the file finder.
    */
   @Override
   public String getType()
   {
      return TYPE_IDENTIFIER;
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
      File instrDir = null;
      String instrPath = null, name = null, imageType = null;
      List acc = new Vector();

      // For example, sol "00042" gives <root>/00042/soas/edr/. In lenient mode a missing sol
      // directory is not an error: each instrument directory is then skipped and the result is
      // empty.
      String solPath = _treeRootStr + slash + sol + path_prefix_edr;
      if (!new File(solPath).getAbsoluteFile().exists() && _missingDirectoryIsError)
      {
         throw new FileFinderException("Path base '" + solPath + 
               " does not exist.  Cannot proceed.", -3011);
      }

      String[] instruments = getInstrumentTypes();
      for (int i = 0; i < instruments.length; i++)
      {
         // Check that the directory corresponding to the instrument category exists
         instrPath = solPath + instruments[i] + File.separator; 
         instrDir = new File(instrPath).getAbsoluteFile();
         if (!instrDir.exists())
            continue;

         String[] entries;
         entries = instrDir.list();

         for (int j = 0; j < entries.length; j++)
         {
            // For the current directory entry, determine whether it's an edr.  If it is,
            // then figure out whether we should include it in the results set.
            name = entries[j];

            Matcher m = _edrPattern.matcher(name);
            if (!m.matches())
               continue;

            // Skip entries whose instrument category cannot be extracted.
            String cat_check = null;
            // A category lookup may either throw or return null. Both cases drop only this entry,
            // not the whole sol.
            try{cat_check = extractInstrumentCategory(name);}catch(IllegalArgumentException e){}
            if (cat_check == null)
               continue;

            // Only source images are included.
            imageType = extractImageType(name, (short) 0);

            if (!isTypeSource(imageType))
               continue;

            // If we've determined that this is an image we care about, then add it
            acc.add((instrPath + name).replaceAll("/++", "/").replaceAll("\\\\+", "\\\\"));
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
      String edrInstrumentCat;
      List acc = new Vector();
      List temp = new Vector();

      edrInstrumentCat = extractInstrumentCategory(edrPath);
      extractImageType(edrPath, (short) 0);
      boolean isEdrThumb = isThumbnail(edrPath);
      isNominal(edrPath);
      String rdrPath;

      if (edrInstrumentCat == null)
         throw new IllegalArgumentException (className_ + ":;getRdrs(): Could not extract the instrument type from edr path '" + edrPath + "'.");

      // Create an RDR regular expression pattern for some extra filtering of the RDRs
      Pattern p = createRdrPattern(edrPath);

      // Get all associated rdr paths from the edr and rdr directories of the instrument
      // category, located relative to the edr's grandparent directory.
      File edrFile = new File(edrPath);
      File rootDir = edrFile.getParentFile();
      if (rootDir != null)
      {
         rootDir = rootDir.getParentFile();
         if (rootDir != null)
            rootDir = rootDir.getParentFile();
      }
      // An EDR path with fewer than three parent levels cannot be mapped onto the edr and rdr
      // directories.
      if (rootDir == null)
         throw new FileFinderException(className_ + "::getRdrs(): Missing a parent directory!", -3011);

      String[] dirnames = new String[2];
      dirnames[0] = rootDir + slash + "edr" + slash + edrInstrumentCat + slash;
      dirnames[1] = rootDir + slash + "rdr" + slash + edrInstrumentCat + slash;

      for (int j = 0; j < dirnames.length; j++)
      { 
         File rdrsDir = new File(dirnames[j]);

         // Strict mode throws -3011. Lenient mode warns on stderr and goes on with the remaining
         // directory.
         if (!rdrsDir.exists())
         {
            if (_missingDirectoryIsError)
            {
               throw new FileFinderException(className_ + "::getRdrs(): Could not find rdr directory:\n" +
                     rdrsDir.getAbsolutePath(), -3011);
            }
            else
            {
               System.err.println("Warning: File finder '" + getType() + "' could not find rdr directory: \n" +
                     rdrsDir.getAbsolutePath());
               continue;
            }
         }

         // In lenient mode this returns an empty list, whatever the edr directory already
         // produced.
         if (!rdrsDir.isDirectory())
         {
            if (_missingDirectoryIsError)
            {
               throw new FileFinderException(className_ + "::getRdrs(): Expected directory but found a file:\n" + 
                     rdrsDir.getAbsolutePath(), -3011);
            }
            else
            {
               System.err.println("Warning: File finder '" + getType() + "' found file but expected directory:\n" +
                     rdrsDir.getAbsolutePath());
               return temp;
            }
         }

         List l = grabMatchingRdr(rdrsDir.getAbsolutePath(), p);
         if (l != null && !l.isEmpty())
         {
            acc.addAll(l);
         }
      }

      // Keep only the products whose thumbnail status matches that of the edr.
      String rdrImageType;
      Iterator it = acc.iterator();
      boolean isImThumb, isImSource;
      
      while (it.hasNext())
      {
         rdrPath = it.next().toString();
         // Normalized like the EDR paths, so later string comparisons, including the EDR removal,
         // compare like forms.
         rdrPath = rdrPath.replaceAll("/++", "/").replaceAll("\\\\+", "\\\\");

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
      // Moving an entry to the front keeps the size unchanged, so n stays a valid bound. Several
      // sources end up in reverse scan order: [a,S1,b,S2] becomes [S2,S1,a,b].
      for (int i = 0; i < n; i++)
      {
         f = (String)temp.get(i);
         rdrImageType = extractImageType(f, (short) 1);
         isImSource = isTypeSource(rdrImageType);

         if (isImSource)
         {
            // We have a primary, so make sure it's first in the list
            temp.remove(i);
            temp.add(0, f);
         }
      }

      sortImageList(temp);

      // Remove the EDR path itself from the results
      if (temp.contains(edrPath))
         temp.remove(edrPath);
      return temp;
   }



   /**
    * Given a path corresponding to a particular product (edr/rdr) return the
    * RDR constituting the source product.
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

      // Returns the product itself if it is already a source. Otherwise it returns the first
      // source-type match under the tree root whose thumbnail and nominal flags both equal the
      // product's, or null if none qualifies.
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
      // Searches from the tree root, not from the product's sol directory.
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
         // criteriaEval stops the scan at the first qualifying match, so the order returned by
         // grabMatchingRdr decides between several candidates.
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
      // If the parameter is absent, filtering stays on. Otherwise only text equal to "true" in any
      // case keeps it on, so "yes" or "1" turns it off.
      Object v = query.getParameter("filterVersions");
      if (v != null)
         filter = Boolean.parseBoolean(v.toString());

      List edrPaths = getEdrsForSol(solStr, filter);
      return new EdrResult(query, this, removeRedundantSlashes(edrPaths));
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
         rdrList = removeRedundantSlashes(rdrList);

         wrr.addAllRdrs(edr, rdrList, removeZ);
      }

      return wrr;
   }

   /**
    * Validity check on the sol.  Sets a simple validity range (0 to 99999).
    */
   @Override
   protected void initSolRange()
   {
      // The upper bound matches the five-digit sol directory names produced by formatSol.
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
      // Integer.MIN_VALUE gives "N/A". -1 and any other value outside 0..99999 give "UNK".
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

      // Created on first use. Pads to five digits, e.g. 42 -> "00042" and 1234 -> "01234".
      if (_odsSolFormatter == null)
         _odsSolFormatter = new DecimalFormat("00000");
      return _odsSolFormatter.format(sol);
   }
}
