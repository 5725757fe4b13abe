package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import jpl.mipl.mars.viewer.finder.mission.mermosaic.MerMosaicImageComparator;

/**
 * MerPdsMosaicImageComparator is used to compare two image file names.
 * 
 * 
 */
public class MerPdsMosaicImageComparator extends MerMosaicImageComparator {
	
	String _productNamespace;
	
	/**
	 * Adds no ordering rules; all comparison comes from the superclass.
	 */
	public MerPdsMosaicImageComparator(MerPdsMosaicImageFileFinder finder) {
		super(finder);
	}

}
