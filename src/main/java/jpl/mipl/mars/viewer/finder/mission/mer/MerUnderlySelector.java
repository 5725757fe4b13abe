/*
 * Derives a surrogate overlay id for a product by taking the finder's overlay id for it and, when
 * that id's last character equals the product's who field, replacing that character with "M".
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import jpl.mipl.mars.viewer.finder.util.SurrogateUnderlySelector;

/**
 * <p>Title: MerUnderlySelector</p>
 *
 * <p>Description: Selects underlying things for RDRs.</p>
 *
 */
public class MerUnderlySelector
  extends SurrogateUnderlySelector
{
  MerImageFileFinder _merFinder;

  public MerUnderlySelector(MerImageFileFinder finder)
  {
    super(finder);
    _merFinder = finder;
  }


  @Override
  protected String getSurrogateOverlayId(Object object)
  {
    String productName = object.toString();
    String result = null;

    String overlayId = _merFinder.getOverlayId(productName);
    if (overlayId != null)
    {
      String who = _merFinder.extractWhoField(productName);

      int lastIndex = overlayId.length() -1;

      // For example an id ending in "T" with who "T" becomes the same prefix plus "M". A differing
      // last character, a null who, or no overlay id all leave the result null.
      if (overlayId.substring(lastIndex, lastIndex+1).equals(who))
      {
        String prefix = overlayId.substring(0,lastIndex);

        result = prefix + "M";
      }
    }

    return result;
  }

}
