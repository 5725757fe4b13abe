/*
 * Builds directory URLs for mosaic products on a w10n file-system layout: an EDR query URL from
 * the base and the sol, and an RDR URL derived from an EDR URL. A malformed URL yields an empty
 * array rather than an exception. A debug flag shared by the class is read from a system property
 * when the class loads.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

/**
 * It uses the file system to determine where files are.
 *
 */
public class MslMosaicW10nSessionFileSystemService
	extends 
		W10nServiceBase
	implements
		MslMosaicW10nService
{
	SessionURL client;
	
	
	protected URL url;

	
	/** 
	 * Enabled by default.
	 */
	public static final boolean RDR_QUERY_USE_PATTERN = true;
	
	
	protected static final String sol_dir 		 = "sol";
	protected static final String opgs_dir 		 = "opgs";
	protected static final String rdr_dir 		 = "rdr";
	protected static final String mosaic_dir 	 = "mosaic";
	
	public static final String PROPERTY_PRINT_DEBUG = "miv.mslmosaicw10nfsservice.debug.enabled";

	protected static boolean printDebug = false;

	public MslMosaicW10nSessionFileSystemService (URL url)
	{

		
	}
	
	static
	{
		checkForDefaultUseOverride ();
	}
	
	/**
	 * Runs once, from the static block. parseBoolean is true only for "true" in any letter case,
	 * and the "false" default leaves the flag off when the property is unset.
	 */
	static protected void checkForDefaultUseOverride ()
	{
		String override = System.getProperty (PROPERTY_PRINT_DEBUG, "false"); 
		
		if ( override != null  )
		{
			printDebug = Boolean.parseBoolean (override);
		}
		
		return;
	}
	
	
	@Override
	protected void initialize()
	{
		super.initialize ();

		return;
	}
	
	
	
	protected static void main (String [] args)
	{
		if ( args.length != 1 )
		{
			System.err.println ("Expected a URL!");
			System.exit (2);
		}
		
		try
		{
			URL url = new URL (args [0]);
			MslMosaicW10nSessionFileSystemService service = new MslMosaicW10nSessionFileSystemService (null);
			List<FileResource> resources = service.queryFiles (url);
			for ( FileResource resource : resources )
			{
				String text = resource.toString ();
				System.out.println (text);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			System.exit (2);
		}
		
		return;
	}
	

	@Override
	public URL [] getEdrQueryUrls (URL base, String sol, String [] ids)
	{
		final URL [] noresults = new URL [0];
		
		String baseString = base.toExternalForm ();
		String path = null;
		
		// sol/559/opgs/rdr/mosaic/1000MH0003630010301522E01_DCAM.IMG

		URL url = null;
		List<URL> urls = new ArrayList<> ();
		path = baseString + sol_dir + "/" + sol + "/" + opgs_dir + "/" + rdr_dir + "/" + mosaic_dir + "/";
		try
		{
			url = new URL (path);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		// On a malformed URL the list stays empty, so the caller gets a zero-length array.
		if ( url != null )
		{
			urls.add (url);
		}
				
		return urls.toArray (noresults);
	}

	
	/**
	 * Gives the parent directory of the EDR sol query URL, followed by the drive
	 * directory when one is given.
	 */
	@Override
	public URL [] getRdrQueryUrls (URL base, URL edrSol, String sol, String siteprefix, String driveprefix)
	{
		final URL [] noresults = new URL [0];
		final int offset = 1;
		
		String edrSolPath = edrSol.toExternalForm ();
		
		// One pass cuts the string at its last "/". ".../mosaic/" becomes ".../mosaic", and the
		// "/" added below restores it, while ".../a/b" becomes ".../a". An edrSol with no "/"
		// makes lastIndexOf return -1, and substring then throws.
		for ( int i = 0; i < offset; i ++ )
		{
			edrSolPath = edrSolPath.substring (0, edrSolPath.lastIndexOf ("/"));			
		}	
				
		URL [] urls;
		try
		{
			urls = new URL [1];
			String path = edrSolPath + "/";
			// A non-null driveprefix adds one more directory level, followed by "/". A null
			// driveprefix leaves the trimmed path alone.
			if ( driveprefix != null )
			{
				path = path + driveprefix + "/";
			}
			urls [0] = new URL (path);
		}
		catch (MalformedURLException e)
		{
			urls = noresults;
		}
					
		return urls;
	}
}
