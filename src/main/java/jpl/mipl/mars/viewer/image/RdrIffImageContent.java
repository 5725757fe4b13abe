/*
 * Describes a single-band image product with values from 0 to 1. Constructors without a range
 * forward 0 and 1 to RdrFormatImageContent, the histogram covers that same span, and the data tree
 * has the single key dn.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrIffImageContent extends RdrFormatImageContent {
  private final String __classname = RdrIffImageContent.class.getName();

  
  
  public RdrIffImageContent(String fileName, String type, PropertyManager model) {
	  this(fileName, type, model, 0,1);
  }

  protected RdrIffImageContent(String fileName, String type, PropertyManager model, double minRange, double maxRange) {
      super(fileName, type, model, minRange, maxRange);
  }

  
  
  public RdrIffImageContent(RenderedOp op, String fileName, String type, PropertyManager model) {
	  this(op, fileName, type, model, 0,1);
  }


  public RdrIffImageContent(RenderedOp op,String fileName, String type, PropertyManager model, double minRange, double maxRange) {
      super(op, fileName, type, model, minRange, maxRange);
  }
  
  
  protected String[] getDataNodeKeys() {
    return new String[] { "dn"};
  }
  
  /**
   * 256 bins across 0 to 1 make each bin 1/256, about 0.0039, wide; a value of 0.5 lands in bin
   * 128 and the top of the range sits just past the last bin.
   */
  protected Histogram createHistogram() {
	  int[] bin = new int[]{256};
	  double[] min = new double[]{0};
	  double[] max = new double[]{1};
	  return new Histogram(bin, min, max);
  }
  
  
  
  
}
