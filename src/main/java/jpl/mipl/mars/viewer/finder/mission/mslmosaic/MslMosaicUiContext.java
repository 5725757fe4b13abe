package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

public class MslMosaicUiContext implements MissionSpecUiContext 
{
	protected MslMosaicImageFileFinder info;
	
	public MslMosaicUiContext (MslMosaicImageFileFinder info)
	{
		this.info = info;
	}
	
	
	/**
	 * Short display of the type: the short image type, followed by the special flag
	 * and the extension, when these are not the default ones.
	 */
	@Override
	public String getTypeShortDisplay (String filename)
	{
		String type = info.extractImageType (filename, (short) 1);
		String projtxt = info.extractProjection (filename);
		String extension = info.extractExtension (filename);
		String filter = info.extractSpecialChar (filename);
		
		// Take some steps to make sure we can even handle null inputs.
		if ( type == null )
		{
			type = "???";
		}
		if ( projtxt == null )
		{
			projtxt = "";
		}
		if ( extension == null )
		{
			extension = "";
		}
		if ( filter == null )
		{
			filter = "";
		}		
		// Lower-cased so "IMG" and "img" are both treated as the default extension. Example: type
		// "T", flag "A", extension "VIC" gives "T-A.vic"; flag "_", extension "IMG" gives "T".
		extension = extension.toLowerCase ();
		// We really don't need to explicitly see ".img", however, other types, lets us know.
		extension = extension.equals ("img") ? "" : ("." + extension);
		// "_" is the no-flag value and adds nothing.
		filter = filter.equals ("_") ? "" : ( "-" + filter );
		
		type = type + filter + extension;
		
		return type;
	}
	
	
	@Override
	public String getTypeLongDisplay (String filename)
	{
		String typedisp = null;
		return typedisp;
	}
	
	
	@Override
	public String getFilterName()
	{
        return "Special Flag";
    }

	@Override
	public String getFilterEntry (String filename)
	{
		return info.extractSpecialChar (filename);
	}


	public String getDescriptionFor (String filename)
	{
		String description = "";
		// TODO: Build the thing here, then have plugins deal with using it.
		return description;
	}


	@Override
	public String getSupplementalDescription (String filename)
	{
		String description = "";
		List<String> optioncol = new ArrayList<> ();
		
		String extension = info.extractExtension (filename);
		String filter = info.extractSpecialChar (filename);
		String stem = info.extractFilter (filename);
		
		if ( extension == null )
		{
			extension = "";
		}
		if ( filter == null )
		{
			filter = "";
		}
		if ( stem == null )
		{
			stem = "";
		}
		extension = extension.toLowerCase ();
				
		// Example: extension "vic", flag "_", filter "L0" gives "( Extension: vic , Filter: L0 )
		// ". With all defaults the result is "".
		if ( !(extension.equals ("img")) )
		{
			optioncol.add ("Extension: " + extension + "");
		}
		if ( !(filter.equals ("_")) )
		{
			optioncol.add ("Special Flag: " + filter);
		}
		if ( !(stem.isEmpty ()) )
		{
			optioncol.add ("Filter: " + stem);
		}
		description = IOUtils.join (optioncol, " , ");
		if ( !description.isEmpty () )
		{
			description = "( " + description + " ) ";
		}
		return description;
	}
}
