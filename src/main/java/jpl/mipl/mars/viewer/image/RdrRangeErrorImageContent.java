/*
 * Error-image content for range data. Its default display range is 0 to 0.10 unless the caller
 * supplies bounds, and only the band labels differ from the parent.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrRangeErrorImageContent extends RdrErrorImageContent
{
    private final String __classname = RdrRangeErrorImageContent.class.getName();
    
    protected    int         _bandCount;
    
    public RdrRangeErrorImageContent(String product, String size, PropertyManager model)
    {
        super(product, size, model, 0, 0.10);
    }
   
    protected RdrRangeErrorImageContent(String product, String size, PropertyManager model, double min, double max)
    {
        super(product, size, model, min, max);
    }

    public RdrRangeErrorImageContent(RenderedOp op, String product, String size, PropertyManager model)
    {
    	super(op, product, size, model, 0, 0.10);
    }
    
    public RdrRangeErrorImageContent(RenderedOp op, String product, String size, PropertyManager model, double min, double max)
    {
    	super(op, product, size, model, min, max);
    }

    
    /**
     * The fixed labels apply only to exactly three bands, in downrange, crossrange-H, crossrange-V
     * order. Any other band count uses the parent's names.
     */
    protected String[] getBandNames() {
    	
    	if (getBandCount() == 3) {
    		return new String [] {"Downrange Error   ", "Crossrange-H Error", "Crossrange-V Error" };
    	}
    	else
    		return super.getBandNames();
    }

}
