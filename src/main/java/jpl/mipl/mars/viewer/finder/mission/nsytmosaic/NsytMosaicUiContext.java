/*
 * Builds display text for mosaic product file names by having the wrapped finder extract each name
 * field. getTypeShortDisplay combines image type, special flag and extension; getFilterEntry
 * returns the special flag; getSupplementalDescription lists filter and special flag in
 * parentheses.
 */
package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class NsytMosaicUiContext implements MissionSpecUiContext
{
	/**
	 * Every method extracts file-name fields through this finder, so a null finder makes each call
	 * throw.
	 */
	NsytMosaicImageFileFinder info;
	
	
	public NsytMosaicUiContext(NsytMosaicImageFileFinder info)
	{
		this.info = info;
	}


//-------------------- MissionSpecUiContext istantiations ---------------------//
	
	
	public String getTypeShortDisplay(String fileName)
	{
		String special, projection = null, type = null, extension = null;
		
		type = info.extractImageType(fileName, (short)1);
		projection = info.extractProjection(fileName);
		extension = info.extractExtension(fileName);
		special = info.extractSpecialFlag(fileName);
		
		// Missing fields become "???" for the type and empty strings otherwise, so the joined
		// label never contains "null".
		if (type == null)
			type = "???";
		if (projection == null)
			projection = "";
		if (extension == null)
			extension = "";
		if (special == null)
			special = "";
		extension = extension.toLowerCase();
		
		// img and vic extensions are hidden and others get a leading dot, e.g. type T, special "_"
		// and extension PNG give "T.png".
		if (extension.equals("img") || extension.equals("vic"))
			extension = "";
		else
			extension = "." + extension;
		
		// "_" means no special flag; any other flag F is appended as "-F".
		if (special.equals("_"))
			special = "";
		else
			special = "-" + special;
		
		return type + special + extension;
	}

	public String getTypeLongDisplay(String fileName)
	{
		return null;
	}
	
	/** "Specials" return a string describing the returned value. */
	public String getFilterName()
	{ return "Special Flag"; }
	
	
	public String getFilterEntry(String fileName) {
		return info.extractSpecialFlag(fileName);
	}
	

	public String getSupplementalDescription(String fileName)
	{
		String temp = "";
		List list = new ArrayList();
		String who = info.extractWhoField(fileName);

		if (who == null)
			who = "_";
		
		String filter = info.extractFilter(fileName);
		if (filter != null)
			list.add("Filter: " + filter);
		
		String special = info.extractSpecialFlag(fileName);
		if (special == null)
			special = "_";
		if (! special.equals("_"))
			list.add("Special flag: " + special);
		
		// Entries are joined with " , "; when none apply, the empty string is returned rather than
		// "()".
		temp = jpl.mipl.mars.viewer.util.IOUtils.join(list, " , ");
		if (! temp.isEmpty())
			temp = "(" + temp + ")";
		return temp;
		
	}


	
}
