package jpl.mipl.mars.viewer.finder.mission.mercombined;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mer.MerFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicFlatImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**
 * <p>Title: MerUberFlatImageFileFinder</p>
 *
 * <p>Description: Finds files based on the flat MER tree structure.</p>
 *
 */

public class MerUberFlatImageFileFinder extends AbstractDispatchableImageFileFinder
{
  /** The name of this class. */
  private final String className_ = "MerUberFlatImageFileFinder";


  /**
   * System property that, when set, decides whether a missing directory is
   * treated as an error.
   */
  public static final String PROPERTY_FAIL_ON_ERROR = "miv.mer.flat.failonerror";

  /**
   * Starts false. Only a non-empty system property changes it, in checkOverrides.
   */
  protected boolean _missingDirectoryIsError = false;

  /** Identifies the type of the finder. */
  public static final String TYPE_IDENTIFIER = "MER_UBER_FLAT";


  /** The file separator for the default file system. */
  protected final String slash = File.separator;

  /**
   * Constructor.
   * @param rootPath
   * @throws FileFinderException
   */
  public MerUberFlatImageFileFinder(String rootPath)
    throws FileFinderException
  {
    super(rootPath);

    // Runs after super(rootPath) returns, so the property is not yet applied while the superclass
    // constructor runs.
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
    // The flat finder is added before the mosaic finder, and both are built on the same root path.
    List<MarsImageFileFinder> finders = new ArrayList<MarsImageFileFinder>();

    MerFlatImageFileFinder flatFinder = new MerFlatImageFileFinder(rootPath);
    MerMosaicFlatImageFileFinder mosaicFinder = new MerMosaicFlatImageFileFinder(rootPath);
    finders.add(flatFinder);
    finders.add(mosaicFinder);
    return finders;
  }


  protected void checkOverrides()
  {
    String propertyValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
    // An unset or empty property keeps the default. Any value other than "true", ignoring case,
    // sets the flag to false.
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
    // Differs from the types of the two finders this one combines.
    return TYPE_IDENTIFIER;
  }
}
