/*
 * Builds MER PDS display strings for a file from two fields that the finder extracts from its
 * name: the image type and the who field. A who field of T marks a true-attitude product, shown as
 * a "-T" suffix on the short type and as a parenthesized note in the description.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MerPdsUiContext implements MissionSpecUiContext {
	/**
	 * Finder whose extractImageType and extractWhoField parse the file names for every method
	 * here.
	 */
	MerPdsImageFileFinder info;

	public MerPdsUiContext(MerPdsImageFileFinder info) {
		this.info = info;
	}
	
	@Override
	public String getTypeShortDisplay(String fileUrl) {
	      // example paths:
	      //  0101au0c.img
	      //  0224mr00.img
	      //  0224rl0P.img
	      //  0732NR0M
	      //  0140ML2P
	      //  0140FL2M.img
	      //  0954sp0R.img  (MRO here)
	      //  0965er0R.img  (MRO here)
		String imageType = info.extractImageType(fileUrl, (short) 1);
		String who = info.extractWhoField(fileUrl);
		String whoSuffix = "";
		// A missing image type shows as "???", so a file with no type and who "t" displays
		// "???-T".
		String shortImageType = (imageType != null) ? imageType : "???";
		
		if (who == null) {
			  who = "X";
		  }
		// Matching ignores case here, while getSupplementalDescription accepts only an upper-case
		// "T".
		if (who.equalsIgnoreCase("T")) {
			whoSuffix = "-T";
		}
		shortImageType += whoSuffix;	  
		
		return shortImageType;
	}

	@Override
	public String getTypeLongDisplay(String fileUrl) {
		// null means there is no special case here
		return null;
	}

	@Override
	public String getFilterName() {
		return "Who"; // Image Instrument
	}

	@Override
	public String getFilterEntry(String fileUrl) {
		// Upper-casing makes "t" and "T" the same filter entry.
		return ((MerPdsImageFileFinder) info).extractWhoField(fileUrl).toUpperCase();
	}

	@Override
	public String getSupplementalDescription(String fileUrl) {
		String fullMessage = "";

		List<String> messageItems = new ArrayList<String>();
		String who = ((MerPdsImageFileFinder) info).extractWhoField(fileUrl);
		
		if (who == null) {
			who = "X";
		}
		if (who.equals("T")) {
			messageItems.add("True Attitude - MIPL");
		}		
		
		// With at most one item, the join gives either "" or "True Attitude - MIPL"; only a
		// non-empty message is wrapped in parentheses.
		fullMessage = IOUtils.join(messageItems, " , ");
		if (!fullMessage.isEmpty()) {
			fullMessage = "(" + fullMessage + ")";			
		}

		return fullMessage;
	}
}
