/*
 * Default image content built on RdrFormatImageContent: it supplies a single-band histogram, names
 * the data nodes by band, validates and applies stretch types, and picks the initial stretch mode
 * when the control is created. The public constructors fix the histogram DN range at 0 to 4095 and
 * do not read the histogram from the image; subclasses can pass their own range and flag through
 * the protected ones.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;

import javax.media.jai.Histogram;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrDefaultImageContent extends RdrFormatImageContent
{
	private final String __classname = RdrDefaultImageContent.class.getName() ;


     /**
      * Refreshed each time getDataNodeKeys runs, falling back to 1 when the band count cannot be
      * read.
      */
     protected int _bandCount;

	public RdrDefaultImageContent (String id, String fileName, PropertyManager model)
	{
		this (id, fileName, model, 0.d, 4095.d, false) ;
	}

	protected RdrDefaultImageContent (String id, String fileName, PropertyManager model, double histogramMinDN, double histogramMaxDN)
	{
		this (id, fileName, model, histogramMinDN, histogramMaxDN, false);
	}

	protected RdrDefaultImageContent (String id, String fileName, PropertyManager model, double histogramMinDN, double histogramMaxDN, boolean getHistFromImage)
	  {
	    super (id, fileName, model, histogramMinDN, histogramMaxDN, getHistFromImage);
	  }


	public RdrDefaultImageContent (RenderedOp image, String id, String fileName, PropertyManager model)
	{
		this (image, id, fileName, model, 0.d, 4095.d, false) ;
	}

	protected RdrDefaultImageContent (RenderedOp image, String id, String fileName, PropertyManager model, double histogramMinDN, double histogramMaxDN)
	{
		this(image, id, fileName,model, histogramMinDN, histogramMaxDN, false);
	}

	protected RdrDefaultImageContent (RenderedOp image, String id, String fileName, PropertyManager model, double histogramMinDN, double histogramMaxDN, boolean getHistFromImage)
	  {
	    super(image, id, fileName, model, histogramMinDN, histogramMaxDN, getHistFromImage);
	  }


	
	protected Histogram createHistogram()
	{
		double min = 0 ;
		double max = 255 ;
		int bins = 256 ;
		// the sample data type is fixed to signed short here
		switch (DataBuffer.TYPE_SHORT)
		{
			case DataBuffer.TYPE_BYTE:
				break ;
			case DataBuffer.TYPE_SHORT:
			case DataBuffer.TYPE_USHORT:
			case DataBuffer.TYPE_INT:
				min = 0 ;
				max = Short.MAX_VALUE ;
				bins = 8192 ;
				break ;
			case DataBuffer.TYPE_FLOAT:
			case DataBuffer.TYPE_DOUBLE:
				min = 0 ;
				max = 1 ;
				bins = 255 ;
		}
		// With the type fixed, the short branch is taken: 8192 bins over 0 to 32767, about 4 DN
		// per bin; the one-element arrays make the histogram cover a single band.
		int[] bin_cnts = { bins };
		double[] t_lo = { min };
		double[] t_hi = { max };

	    return new Histogram (bin_cnts, t_lo, t_hi) ;
	}

	protected String[] getDataNodeKeys()
	{
		RenderedImage image = null ;
		try
		  {
                      _bandCount = _loadImage.getSampleModel().getNumBands();
                  }
		catch (Exception e)
                  {
		    e.printStackTrace();
                    // On failure a single band is assumed, so the keys fall back to the one name
                    // dn.
                    _bandCount = 1;
                  }
		String[] t_keys = new String[_bandCount] ;
		// Several bands get 1-based names, e.g. 3 bands give Band 1, Band 2, Band 3; a band count
		// of 0 gives an empty array.
		if (_bandCount != 1)
		{
			for (int i = 0; i < _bandCount; i++)
			{
			  t_keys[i] = "Band " + (i + 1) ;
			}
		}
		else
		{
		  t_keys[0] = "dn" ;
		} //if _bandCount else
		return t_keys ;

	}


	public void setStretchType (int newType)
	{
		// Setting the current type again returns at once, so the stretch manager is not touched.
		if (_stretchType == newType)
		{
			return ;
		}
		// Only types 0 to 3 are accepted; any other value throws before _stretchType changes.
		switch (newType)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				throw new IllegalArgumentException (__classname + "::setStretchType():" + " Unknown stretch type: " + newType) ;
		}
    _stretchType = newType;
    // A locked stretch manager keeps its mode, and only _stretchType records the new type.
    if (!_stretchManager.isModeLocked())
      _stretchManager.setStretchMode(newType);
	}

	public int getBandCount ()
	{
		// Reads the load image directly, without the fallback that getDataNodeKeys applies.
		return _loadImage.getNumBands();
	}


	protected void createControl()
	{
		super.createControl() ;
		// Size type 1 always starts in stretch mode 1; any other size starts in the current
		// _stretchType.
		if(_sizeType != 1) {
				_stretchManager.setStretchMode
					(_stretchType); 
		}
		else
			_stretchManager.setStretchMode
				(1); 
	}
        /**
     * 
     * @param imageName the name of the image to load
     * @return the loaded RenderedImage
     */
    public static RenderedImage loadImage (String imageName) {
    	return RdrFormatImageContent.loadImage(imageName);
    }
}
