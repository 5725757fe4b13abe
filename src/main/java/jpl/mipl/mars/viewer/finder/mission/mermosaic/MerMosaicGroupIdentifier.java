package jpl.mipl.mars.viewer.finder.mission.mermosaic;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * <p>Title: MerMosaicGroupIdentifier</p>
 *
 * <p>Description: Creates unique IDs respecting mosaics and mosaic slices.</p>
 *
 */
public class MerMosaicGroupIdentifier
  implements GroupIdentifier
{
  /** The finder to use with this instance. */
  protected MerMosaicImageFileFinder finder;

  /**
   * Constructor.
   * @param finder The parent finder to use with this instance.
   */
  public MerMosaicGroupIdentifier(MerMosaicImageFileFinder finder)
  {
    this.finder = finder;
  }


  /**
   * See interface for description.
   * @param productName See interface.
   * @return See interface.
   */
  @Override
  public String getGroupId(String productName)
  {
    // Get the filename and then parse out the unique fields
    // Note - indicies and matches pulled out of the filename spec...
    if(!finder.isProductNameFormatted(productName))
        return null;

    String filename = finder.extractFilename(productName);

    // The fixed offsets require a formatted name of at least 26 characters, which is why
    // unformatted names return null above. The id joins characters 0-5, 9-10, 14-20 and 25, giving
    // 6+2+7+1 = 16 characters.
    String unique = filename.substring(0,6);
    String type = filename.substring(9,11);
    String number = filename.substring(14,21);
    String view = filename.substring(25, 26);
    StringBuffer mosaicId = new StringBuffer();
    mosaicId.append(unique).append(type).append(number).append(view);
    return mosaicId.toString();
  }
}
