/*
 * Reports a terrain class name for each pixel of an RGB classification image. getPixelData reads
 * the pixel's bands and turns the first three into a lowercase 0xRRGGBB key. It looks that key up
 * in a color-to-class table that is built on first use. Colors not in the table are reported as
 * hex and decimal text, and the result is a one-element list matching the single "Terrain" data
 * node key.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrTerrainClassImageContent extends jpl.mipl.mars.viewer.image.RdrRgbImageContent {

  private final String __classname = RdrTerrainClassImageContent.class.getName();

  protected static final double MAX_VALUE = 255.00;

  protected Map rgbToTerrainLookup;


  public RdrTerrainClassImageContent(String nextFile, String type, PropertyManager model) {
    super(nextFile, type, model);
  }

  protected RdrTerrainClassImageContent(String nextFile, String type, PropertyManager model, double minValue, double maxValue) {
    super(nextFile, type, model, minValue, maxValue);
  }

  protected RdrTerrainClassImageContent(String nextFile, String type, PropertyManager model, double minValue, double maxValue, boolean isUint8Label) {
    super(nextFile, type, model, minValue, maxValue, isUint8Label);
  }

  public RdrTerrainClassImageContent(RenderedOp loadImage, String nextFile, String type, PropertyManager model) {
    super(loadImage, nextFile, type, model);
  }

  protected RdrTerrainClassImageContent(RenderedOp loadedImage, String nextFile, String type, PropertyManager model, double minValue, double maxValue) {
    super(loadedImage, nextFile, type, model, minValue, maxValue);
  }

  protected RdrTerrainClassImageContent(RenderedOp loadedImage, String nextFile, String type, PropertyManager model, double minValue, double maxValue, boolean isUint8Label) {
    super(loadedImage, nextFile, type, model, minValue, maxValue, isUint8Label);
  }

  /**
   * The table is built lazily on first lookup and reused afterwards.
   */
  protected Map getTerrainLookup() {
    if (rgbToTerrainLookup == null) {
      initTerrainLookup();
    }
    return rgbToTerrainLookup;
  }

  protected void initTerrainLookup() {
    rgbToTerrainLookup = new HashMap();
    // Keys must be lowercase, six hex digits with a 0x prefix, because convertToTerrain builds its
    // lookup key in exactly that format.
    rgbToTerrainLookup.put("0x802020", "sand");
    rgbToTerrainLookup.put("0x00ff00", "bedrock");
    rgbToTerrainLookup.put("0x008000", "loose_rock");
    rgbToTerrainLookup.put("0xff0000", "embedded_pointy_rocks");
    rgbToTerrainLookup.put("0xff00ff", "embedded_round_rocks");
    rgbToTerrainLookup.put("0x9dfaff", "sky");
    rgbToTerrainLookup.put("0x000000", "none");
  }

  protected static String rgbToHex(int[] rgb) {
    int red = rgb[0];
    int green = rgb[1];
    int blue = rgb[2];

    // Example: {128, 32, 32} gives "0x802020 / 1283232"; the decimal fields are joined with no
    // separator.
    String hexOut = String.format("0x%02x%02x%02x", red, green, blue);
    String decOut = String.format("%02d%02d%02d", red, green, blue);
    String result = hexOut + " / " + decOut;
    return result;
  }

  protected String[] getDataNodeKeys() {
    String[] result = { "Terrain" };
    return result;
  }

  /**
   * Overridden to report the terrain class of the pixel
   */
  public List getPixelData(int x, int y) {
    int[] bands = new int[getBandCount()];
    // Only a 1x1 region is fetched, and the returned raster keeps image coordinates, so getPixel
    // is still called with x and y.
    Raster tile = _loadImage.getData(new Rectangle(x, y, 1, 1));
    bands = tile.getPixel(x, y, bands);

    String terrain = convertToTerrain(bands);
    if (terrain == null) {
      terrain = "N/A";
    }

    List result = new ArrayList();
    result.add(terrain);
    return result;
  }

  protected String convertToTerrain(int[] rgb) {
    String rgbHex = rgbToHex(rgb);
    // Example: {0, 255, 0} builds "0x00ff00" and maps to "bedrock"; a sample above 255 yields
    // extra digits and finds no entry.
    String cached = (String) getTerrainLookup().get(String.format("0x%02x%02x%02x", rgb[0], rgb[1], rgb[2]));
    if (cached == null) {
      cached = rgbHex;
    }
    return cached;
  }
}
