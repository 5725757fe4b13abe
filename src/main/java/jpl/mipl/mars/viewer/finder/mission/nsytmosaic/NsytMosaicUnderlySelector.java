package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.DefaultUnderlySelector;

/**
 * Decides which, if any, of the incoming underlying source images should be selected, preferring 
 * masked source products.<br /><br />
 * 
 * The selection mode may be set to 0 or 1 through the constructor.
 */
public class NsytMosaicUnderlySelector extends DefaultUnderlySelector {
	
	// Masked source product types
	public static final String ILUT_MASKED = "ILM";
	public static final String RAD_CORR_MASKED = "RDM";
	public static final String RAD_CORR_SCL_MASKED = "RSM";
	
	/** Products of interest (the masked images above) */
	protected static final String[] TYPES_OF_INTEREST = new String[] 
		{ ILUT_MASKED, RAD_CORR_MASKED, RAD_CORR_SCL_MASKED };
	
	public NsytMosaicUnderlySelector(MarsImageFileFinder finder)
	{  super(finder); }

	
	public NsytMosaicUnderlySelector(MarsImageFileFinder finder, int selectionMode)
	{	
		this(finder);
		
		// Any mode other than 0 or 1 keeps the mode set by the superclass.
		switch(selectionMode)
		{
			case 0:
				this.selectionMode = 0;
				break;
			case 1:
				this.selectionMode = 1;
				break;
		}
	}


	/**
	 * The masked search sees only the subset, but the fallback gets the full original list.
	 */
	public Object select(List<Object> items)
	{ 
		List<Object> validItems = subsetUnderlays(items);
		Object theObj = null;
		
		// Look for indicators of what should be prefered; fall back to the default selection only if nothing is found
		theObj = selectMaskedSource(validItems);
		if (theObj == null)
			theObj = super.select(items);
		
		return theObj;
	
	} // select



	/** Returns the first item whose image type is one of the <code>TYPES_OF_INTEREST</code>.  If no 
	 * item matches, returns <b>null</b>. 
	 * @see isProductCodeOfInterest 
	 */
	protected Object selectMaskedSource(List<Object> items)
	{
		Object theObj = null;
		String imageType = null;
		String candidate;
		Object item;
		
		// The first match wins and the loop stops there. Null items are skipped, and a failed type
		// extraction counts as no match.
		for (int t = 0; t < items.size() && theObj == null; t++) {
			item = items.get(t);
			if (item == null)
				continue;

			candidate = item.toString();
			
			try { imageType = finder.extractImageType(candidate, (short)0); }
			catch (Exception ex) { imageType = null; }
			
			if (imageType != null)
				if (isProductCodeOfInterest(imageType))
					theObj = item;
		} //for
		
		return theObj;
	}
	
	
	/** The product code to be queried for must be one of the items contained in the "TYPES_OF_INTEREST" variable */
	protected boolean isProductCodeOfInterest(String productCode)
	{
		// Comparison is exact and case-sensitive. Null or empty codes never match.
		if (productCode == null || productCode.isEmpty())
			return false;
		
		boolean isOfInterest = false;
		for (String code : TYPES_OF_INTEREST) {
			if (productCode.equals(code)) {
				isOfInterest = true;
				break;
			}
		} // for

		return isOfInterest;
	}
	
	
	/**
	 * Called by <code>select</code> to subset the elements passed in there.<br /><br />
	 * Only source images that are not overlayable are returned from this call.  Any other image 
	 * is ignored.  If there is no finder, all elements are returned.
	 * 
	 * @param underlays Candidate images.
	 * @return Subset of these incoming images.
	 */
	@Override
	protected List<Object> subsetUnderlays(List<Object> underlays)
	{
		List<Object> candidates = null;

		// With no finder, a copy of the whole list is returned. Otherwise the survivors are stored
		// as strings, not as the original objects, and a null element throws on toString.
		if (finder == null)
			candidates = new ArrayList<Object>(underlays);
		else {
			candidates = new ArrayList<Object>();
			String potential = null;
			String imageType = null;
			boolean isEye, isSource;
			
			for (Object obj : underlays) {
				potential = obj.toString();
				imageType = getProductId(potential);
				isEye = isTypeOverlayable(imageType);
				isSource = isTypeSource(imageType);
				// Drops overlayable types and anything that is not a source type.
				if (isEye || ! isSource)
					continue;
				candidates.add(potential);	
			} // for
		} // else
				
		return candidates;
		
	}
	
	
} // class
