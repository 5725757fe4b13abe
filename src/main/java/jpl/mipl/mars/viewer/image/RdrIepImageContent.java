/*
 * Describes a three-band image product whose values span 0 to pi. The short constructors forward a
 * fixed range of 0 to Math.PI to RdrFormatImageContent, and the histogram covers the same span, so
 * the value range and the histogram bins agree.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrIepImageContent extends RdrFormatImageContent {
  private final String __classname = RdrIepImageContent.class.getName();

  /**
   * Static, so every instance shares one value; getBandCount returns it, and it matches the three
   * keys from getDataNodeKeys.
   */
  protected static int _bandCount = 3;
  
  
  public RdrIepImageContent(String fileName, String type, PropertyManager model) {
	  this(fileName, type, model, 0, Math.PI);
  }

  protected RdrIepImageContent(String fileName, String type, PropertyManager model, double minRange, double maxRange) {
      super(fileName, type, model, minRange, maxRange);
  }

  
  
  public RdrIepImageContent(RenderedOp op, String fileName, String type, PropertyManager model) {
	  this(op, fileName, type, model, 0, Math.PI);
  }


  public RdrIepImageContent(RenderedOp op,String fileName, String type, PropertyManager model, double minRange, double maxRange) {
      super(op, fileName, type, model, minRange, maxRange);
  }
  
  
  protected String[] getDataNodeKeys() {
    return new String[] {"Band 1","Band 2","Band 3"};
  }
  

  
  public int getBandCount(){
    return _bandCount;
  }
  

  /**
   * 256 bins over 0 to pi make each bin about 0.0123 (pi/256) wide; a value of pi/2 falls in bin
   * 128.
   */
  protected Histogram createHistogram() {
	  int[] bin = new int[]{256};
	  double[] min = new double[]{0};
	  double[] max = new double[]{Math.PI};
	  return new Histogram(bin, min, max);
  }
  
  
  
  
}
