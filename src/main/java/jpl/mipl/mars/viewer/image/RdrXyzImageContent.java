/*
 * Image content for a three-band XYZ product. It fixes the band count at three, uses x, y and z as
 * its data-node keys, and reads raw per-pixel values from the loaded image. Stretching and display
 * come from RdrContourStretchImageContent.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrXyzImageContent extends RdrContourStretchImageContent {
	private final String __classname = RdrXyzImageContent.class.getName();


	/**
	 * Static, so every instance shares this count and reads it through getBandCount.
	 */
	static protected int _bandCount = 3;
	
	public RdrXyzImageContent(String file, String type, PropertyManager model) {
		super(file, type, model);
	}
	
	public int getBandCount() {
		return _bandCount;
	}
	
	public RdrXyzImageContent(RenderedOp image, String fileName, String type, PropertyManager model) {
		super(image, fileName, type, model);
	}
	protected String[] getDataNodeKeys() {
		return new String[] {"x", "y", "z"};
	}
		
	/**
	 * Requests a 1x1 region at (x, y), reads that pixel into a float array sized by getBandCount,
	 * then boxes each value into the list, one Float per band in band order.
	 */
	public List getPixelData(int x, int y) {
		float[] values = new float[getBandCount()];
		
		values = _loadImage.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, values);
		
		List l = new ArrayList();	
		for(int i = 0; i < values.length; i++)
			l.add(new Float(values[i]));

		return l;
	}
}
