/*
 * Contour-stretch content for range data that always reports one band, keyed "range", whatever the
 * loaded image holds.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrRangeImageContent extends RdrContourStretchImageContent
{
    private final String __classname = RdrRangeImageContent.class.getName();
    
    /**
     * Static and not final, so changing it alters the band count reported by every instance.
     */
    protected static int _bandCount = 1;
    public RdrRangeImageContent(String product, String size, PropertyManager model)
    {
        super(product, size, model);
    }
    
   
    
    public RdrRangeImageContent(RenderedOp op, String product, String size, PropertyManager model)
    {
    	super(op, product, size, model);
    }
    
    

    
    protected String[] getDataNodeKeys() {
    	return new String[] {"range"};
    }

	public int getBandCount() {
		return _bandCount;
	}

}
