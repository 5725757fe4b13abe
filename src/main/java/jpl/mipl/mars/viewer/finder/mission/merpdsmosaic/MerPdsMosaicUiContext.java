package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/**
 * Display strings built from file name fields through the given finder.
 */
public class  MerPdsMosaicUiContext implements MissionSpecUiContext
{
	MerPdsMosaicImageFileFinder info;
	
	public MerPdsMosaicUiContext(MerPdsMosaicImageFileFinder finderInfoHelper)
	{
		this.info=finderInfoHelper;
	}

	@Override
	public String getTypeShortDisplay(String filePath)
	{
		String result="";
		// Image type, plus "-T" when the who field is T in either case. A missing type shows as
		// "???".
		String ftype=info.extractImageType(filePath, (short)1);
		String who=info.extractWhoField(filePath);
		if (ftype==null) ftype="???";
		if (who==null) who="X";
		if (who.equalsIgnoreCase("T"))
			result="-T";
		result=ftype+result;
		return result;
	}

		/**
		 * Not used; always returns null.
		 */
		@Override
		public String getTypeLongDisplay(String filePath)
		{
			return null;
		}

		/**
		 * Name of the filter field.
		 */
		@Override
		public String getFilterName()
		{
			return "Who";
		}


		/**
		 * Upper-cased who field of the file.
		 */
		@Override
		public String getFilterEntry(String filePath)
		{
			String who=info.extractWhoField(filePath);
			return who.toUpperCase();
		}
		
		/**
		 * Useful to show more than just the filter entry.
		 * For example, a file may be a fused/mosaic of multiple products, thus not fitting neatly into
		 * the filter. 
		 */
		@Override
		public  String getSupplementalDescription(String filePath)
		{
			String info="";
			List listInfo=new ArrayList();
			String who=this.info.extractWhoField(filePath);
			if (who==null) who="X";
			// Only an uppercase "T" adds the note. Otherwise the result is an empty string with no
			// parentheses.
			if (who.equals("T"))
				listInfo.add("True Attitude - MIPL");
			String extraInfo=IOUtils.join(listInfo," , ");
			if (!extraInfo.isEmpty())
			{
				extraInfo="("+extraInfo+")";
			}
			info=extraInfo;
			return info;
		}
	
}
