package jpl.mipl.mars.viewer.finder.mission.mercombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mer.MerOssImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicOssImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * <p>Title: MerUberOssImageFileFinder</p>
 *
 * <p>Description: Finds files based on the flat MER Uber OSS tree structure.</p>
 *
 */

public class MerUberOssImageFileFinder extends AbstractDispatchableImageFileFinder
{
  /** The name of this class. */
  private final String className_ = "MerUberOssImageFileFinder";


  /**
   * System property that, when set, decides whether a missing directory is
   * treated as an error.
   */
  public static final String PROPERTY_FAIL_ON_ERROR = "miv.mer.oss.failonerror";

  /**
   * Starts false. Only a non-empty system property changes it, in checkOverrides.
   */
  protected boolean _missingDirectoryIsError = false;

  /** Identifies the type of the finder. */
  public static final String TYPE_IDENTIFIER = "MER_UBER_OSS";


  /** The file separator for the default file system. */
  protected final String slash = File.separator;

  /**
   * Constructor.
   * @param rootPath
   * @throws FileFinderException
   */
  public MerUberOssImageFileFinder(String rootPath)
    throws FileFinderException
  {
    super(rootPath);

    // Applied after super(rootPath), so the superclass constructor sees the default value rather
    // than the property.
    checkOverrides();
  }


  /**
   * See superclass. Creates a list of all image file finders used to coordinate
   * multiple trees of files.
   * @return The list, can not be null.
   * @param rootPath
   */
  @Override
  protected List<MarsImageFileFinder> createFinderList(String rootPath)
    throws FileFinderException
  {
    // The OSS finder comes first and the mosaic finder second. Both share rootPath.
    List<MarsImageFileFinder> finders = new ArrayList<MarsImageFileFinder>();

    MerOssImageFileFinder ossFinder = new MerOssImageFileFinder(rootPath);
    MerMosaicOssImageFileFinder mosaicFinder = new MerMosaicOssImageFileFinder(rootPath);
    finders.add(ossFinder);
    finders.add(mosaicFinder);
    return finders;
  }


  protected void checkOverrides()
  {
    String propertyValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    // An unset or empty property keeps the current value. "TRUE" or "true" enables it, and
    // anything else disables it.
    if (propertyValue != null && !propertyValue.equals(""))
    {
    	_missingDirectoryIsError = Boolean.parseBoolean(propertyValue);
    }
  }


  /**
   * See interface for description.
   * @return See interface.
   */
  @Override
  public String getType()
  {
    // Distinct from the types of the two wrapped finders.
    return TYPE_IDENTIFIER;
  }
}
