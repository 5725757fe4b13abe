package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * <p>Title: MerMosaicFlatImageFileFinder</p>
 *
 * <p>Description: Finds files based on the flat MER Mosaic tree structure.</p>
 *
 */
public class MerMosaicFlatImageFileFinder
    extends MerMosaicImageFileFinder
{
  /** The name of this class. */
  private final String className_ = "MerMosaicFlatImageFileFinder";


  /**
   * Starts true, and the empty checkOverrides leaves it unchanged. A missing RDR directory, or a
   * file where the directory should be, therefore throws.
   */
  protected boolean _missingDirectoryIsError = true;


  /** Identifies the type of the finder. */
  public static final String TYPE_IDENTIFIER = "MER_MOSAIC_FLAT";


  /** The file separator for the default file system. */
  protected final String slash = File.separator;


  /** Prefix the mosaic directory contents. */
  protected final String path_prefix_mosaic = "mosaic" + slash;


  /**
   * Constructor.
   * @param rootPath
   * @throws FileFinderException
   */
  public MerMosaicFlatImageFileFinder(String rootPath)
    throws FileFinderException
  {
    super(rootPath);
    checkOverrides();
  }


  /**
   * Empty: no system property is read here, unlike in the combined finders.
   */
  protected void checkOverrides()
  {
  }


  /**
   * See interface for description.
   * @return See interface.
   */
  @Override
  public String getType()
  {
    return TYPE_IDENTIFIER;
  }


  /**
   * Returns all top level EDRs for this finder.
   * @param filterVersions If set to true, filters out all but the most recent
   * version of EDRs.
   * @return A List of Strings, each to the full path of an EDR.
   */
  public List getEdrs(boolean filterVersions) throws FileFinderException
  {
    List edrs = new Vector();
    // A trailing separator is ensured so each entry name can be appended directly.
    String canonicalDirPath = _treeRoot.getAbsolutePath();
    if (!canonicalDirPath.endsWith(File.separator))
    {
      canonicalDirPath = canonicalDirPath + File.separator;
    }


    // Only entries directly under the root are considered; subdirectories are not descended into.
    String[] filesAtEdrLevel = _treeRoot.list();
    for (int i = 0; i < filesAtEdrLevel.length; i++)
    {
      String name = filesAtEdrLevel[i];
      if (_edrPattern.matcher(name).matches())
      {
        String instrumentType = null;
        // A name that fits the EDR pattern but has no extractable category is skipped instead of
        // failing the whole listing.
        try
        {
          instrumentType = extractInstrumentCategory(name);
        }
        catch (IllegalArgumentException iae)
        {
          instrumentType = null;
        }

        if (instrumentType != null && isTypeSource(extractImageType(name, (short)0)))
        {
          // Collapses runs of "/" and of "\" into one, so "/a//b" becomes "/a/b".
          String newName = (canonicalDirPath + name).replaceAll("/++", "/").replaceAll("\\\\+","\\\\");
          edrs.add(newName);
        }
      }
    }

    if (filterVersions)
    {
      edrs = getBestRdrs(edrs);
    }
    return edrs;
  }


  /**
   * See interface for description.
   * @param edr See superclass.
   * @return See superclass.
   */
  public List getRdrsForEdr(String edr)
      throws FileFinderException
  {
    final String method = className_ + "::getRdrs(): ";
    List rdrs = new Vector();
    List newRdrs = new Vector();
    String edrInstrumentType = extractInstrumentCategory(edr);
    boolean edrThumbnail = isThumbnail(edr);

    // A path with no recognisable instrument fails with IllegalArgumentException, not
    // FileFinderException.
    if (edrInstrumentType == null)
    {
      throw new IllegalArgumentException(className_ + ":;getRdrs(): " +
                                         "Could not extract the instrument type from edr path '" +
                                         edr + "'.");
    }

    Pattern rdrPattern = createRdrPattern(edr);

    File f = new File(edr);
    File p = f.getParentFile();
    //NPE
    if ( null == p )
    {
      throw new FileFinderException ( method + "Missing a parent directory!", -3011 );
    }
    // RDRs are searched only in the EDR's own directory.
    String parentDir = p + slash;
    // Directories to search.
    String dirs[] = { parentDir };

    // Iterate the stuff looking for files...
    for (int i = 0; i < dirs.length; i++)
    {
      // Get the parent directory and see if it exists...
      String dirPath = dirs[i];
      File dir = new File(dirPath);

      // When the flag is off, a missing or wrong-typed directory only logs a warning and returns
      // an empty list.
      if (!dir.exists())
      {
        if (_missingDirectoryIsError)
        {
          throw new FileFinderException(method +
                                        "Could not find rdr directory:\n" +
                                        dir.getAbsolutePath(),
                                        -3011);
        }
        else
        {
          System.err.println("Warning: File finder '" + getType() +
                             "' could not find rdr directory: \n" +
                             dir.getAbsolutePath() );
          return rdrs;
        }

      }
      if (!dir.isDirectory())
      {
        if (_missingDirectoryIsError)
        {
          throw new FileFinderException(method +
                                        "Expected directory but found a file:\n" +
                                        dir.getAbsolutePath(),
                                        -3011);
        }
        else
        {
          System.err.println("Warning: File finder '" + getType() +
                             "' found file but expected directory:\n" +
                             dir.getAbsolutePath() );
          return rdrs;
        }

      }

      // Grab all files that look like an RDR...
      String dirLocationAbsolute = dir.getAbsolutePath();
      List matchingFiles = grabMatchingRdr(dirLocationAbsolute, rdrPattern);
      // If matchingFiles is not null, the list contains those for this directory.
      if (matchingFiles != null && !matchingFiles.isEmpty())
        newRdrs.addAll(matchingFiles);

    }

    // Keep only those whose thumbnail state matches the EDR.
    for(int i=0; i<newRdrs.size(); i++)
    {
        String currentRdr = (String)newRdrs.get(i);
        // Separators are normalised as in getEdrs so that names compare consistently with the EDR
        // path.
        String newName = currentRdr.replaceAll("/++", "/").replaceAll("\\\\+","\\\\");
        String rdrInstrumentType = extractImageType(newName, (short)1);
        boolean rdrThumbnail = isThumbnail(newName);
        // Thumbnails pair only with thumbnails, and full-size products only with full-size
        // products.
        if (rdrThumbnail == edrThumbnail)
            rdrs.add(newName);
    }
    // Put the source products at the start of the list.
    int size = rdrs.size();
    for(int i=0; i<size; i++)
    {
        String name = (String)rdrs.get(i);
        if ( isTypeSource(extractImageType(name, (short)1)))
        {
            rdrs.remove(i);
            rdrs.add(0, name);
        }
    }

    sortImageList(rdrs);
    // The EDR itself is dropped from its own RDR list. queryRdrs puts it back at the front.
    if ( rdrs.contains(edr))
        rdrs.remove(edr);

    return rdrs;
  }


  /**
   * See superclass. The full path + filename of the source product. This is used by mainly by the
   * cache to find source from an RDR.
   * @return See superclass. Null if not found.
   * @param productPath See superclass.
   * @throws FileFinderException If there was a problem locating the source.
   */
  @Override
  public String getSourceProductPath(String productPath)
      throws FileFinderException
  {
    String instrument = null;
    
    String sourceProductPath = null;
    String inputFilename = extractFilename(productPath);
    instrument = extractInstrument(productPath, (short)1);

    // A source product is its own source.
    if (isTypeSource(extractImageType(productPath, (short)1)))
      return productPath;

    // Pick out the source whose thumbnail and nominal state match the input.
    boolean inThumb = isThumbnail(inputFilename);
    boolean inNominal = isNominal(inputFilename);

    // Candidates come only from the tree root.
    List rdrList = grabMatchingRdr(_treeRootStr, createRdrPattern(inputFilename));

    if (rdrList.size() == 0)
    {
      return null;
    }
    else
    {
      Iterator iter = rdrList.iterator();
      boolean done = false;
      while (!done && iter.hasNext())
      {
        String currentRdr = (String)iter.next();
        if (!isTypeSource(extractImageType(currentRdr, (short)0))) // isEdr
          continue;
        boolean outThumb = isThumbnail(currentRdr);
        boolean outNominal = isNominal(currentRdr);
        // The first source whose thumbnail and nominal flags both match the input wins. If none
        // matches, the result is null.
        if (inThumb == outThumb && inNominal == outNominal)
        {
          done = true;
          sourceProductPath = currentRdr;
        }
      }
    }
    return sourceProductPath;
  }


  @Override
  public EdrResult queryEdrs(EdrQuery edrQuery)
    throws FileFinderException
  {
    // Versions are filtered unless the query supplies "filterVersions". Any value other than
    // "true" turns filtering off.
    final boolean DEFAULT_FILTER = true ;

    Object p = edrQuery.getParameter ( "filterVersions" );
    boolean filterVersions = DEFAULT_FILTER;
    if ( p != null )
    {
      filterVersions = Boolean.parseBoolean ( p.toString() );
    }
    List edrs0 = getEdrs(filterVersions);
    List edrs1 = removeRedundantSlashes(edrs0);
    EdrResult edrResult = new EdrResult ( edrQuery, this, edrs1 );

    return edrResult;
  }


  @Override
  public RdrResult queryRdrs(RdrQuery query)
    throws FileFinderException
  {
    Iterator iter = query.getEdrGroup().iterator();
    WriteableRdrResult rdrResult = new RdrResultBase ( query );
    boolean append = false;
    while ( iter.hasNext() )
    {
      String edr = iter.next().toString();
      List list = getRdrsForEdr ( edr );
      // Each result list starts with its EDR, followed by the RDRs found for it.
      list.add(0, edr);
      rdrResult.addAllRdrs ( edr, removeRedundantSlashes(list), append );
    }
    return rdrResult;
  }

}
