package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

import org.apache.commons.codec.binary.Base64;

/**
 * Uses the search facility in W10n to locate data.
 * <p/>
 * API for it:
 * 
		-  <path> to <parent dir of query> 
			+ "/search?" + <query terms>
		- terms:
			+ output=json
			- start=n  (number of results to skip)
			- limit=n  (max number of results)
			- query=n  (base64 encoded query)  
*  Search query:
*	RDR products have "sol/sss/soas/rdr/ProdBase/File.IMG" .
*	EDR products have "sol/sss/soas/edr/ProdBase/File.IMG" .
*
*/
public class MslMosaicW10nSessionSearchService
	extends 
		W10nServiceBase
	implements
		MslMosaicW10nService
{
	public static final String PATH_SEARCH = "search";
	public static final String PATH_SEARCH_SLASH = PATH_SEARCH + "/";
	
	
	protected URL url;
	
	
	/**
	 * Two layouts, with a space or a 'T' between date and time. The DateFormat objects exist only
	 * after initialize runs.
	 */
	protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	protected DateFormat dateFormatA;
	protected DateFormat dateFormatB;

	
	protected static boolean printDebug = false;
	


	public MslMosaicW10nSessionSearchService (URL url)
	{
		this.url = createSearchLocation (url);
	}

	
	
	/**
	 * Adds the term "search" to the end of a w10n query, if it isn't already there.
	 * 
	 * @param url
	 * 		Base URL of the files to be searched.
	 * @return
	 * 		- If the @param already ends with the search path, it is returned as is.<br/>
	 * 		- Otherwise, a new URL with the search path added.<br/>
	 * 		
	 * 		If the @param url is null, then null is returned.
	 * 		If the new URL can't be made, the @param is returned as is.
	 */
	protected static URL createSearchLocation (URL url)
	{
		URL urlSearchQuery = null;
		
		if ( url == null )
		{
			return urlSearchQuery;
		}
		
		try
		{
			String purl = url.toString ();
			if ( purl.endsWith (PATH_SEARCH) || purl.endsWith (PATH_SEARCH_SLASH) )
			{
				urlSearchQuery = url;
			}
			else
			{
				if ( purl.endsWith ("/")  )
				{
					urlSearchQuery = new URL (url + PATH_SEARCH_SLASH);
				}
				else
				{
					urlSearchQuery = new URL (url + "/" + PATH_SEARCH_SLASH);
				}	
			}
		}
		catch (Exception e)
		{
			urlSearchQuery = url;			
		}
		
		return urlSearchQuery;
	}
	
	
	
	
	@Override
	protected void initialize()
	{
		dateFormatA = new SimpleDateFormat (dateFormatStrA);
		dateFormatB = new SimpleDateFormat (dateFormatStrB);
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
			MslMosaicW10nSessionSearchService service = new MslMosaicW10nSessionSearchService (null);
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

	
	/**
	 * Builds one search URL that matches the EDR images of all given product ids
	 * for the sol.
	 */
	@Override
	public URL [] getEdrQueryUrls (URL base, String sol, String [] ids)
	{
		final URL [] noresults = new URL [0];
		
		// base must not be null: createSearchLocation then returns null and toExternalForm throws.
		URL baseLocation = createSearchLocation (base);
		
		String baseString = baseLocation.toExternalForm ();
		String path = null;
		path = "path:/*sol/" + sol + "/soas/edr/";
		String collector = "/*IMG";
		StringBuffer searchTerm = new StringBuffer ();
		searchTerm.append ("w10n.type:fs.dir AND type:leaf");
		searchTerm.append (" AND (");
		for ( int i = 0; i < ids.length; i++ )
		{
			searchTerm.append (path).append (ids [i]).append (collector);
			if ( i < ids.length - 1 )
			{
				searchTerm.append (" OR ");
			}						
		}
		searchTerm.append (" ) ");

		String path64 = searchTerm.toString ();
		if ( printDebug )
		{

			System.out.println ("DEBUG::getEdrQueryUrls:: query = " + path64.toString ());
		}

		Base64.encodeBase64URLSafeString (path64.getBytes ());
		Base64.encodeBase64 (path64.getBytes (), false, true);
		// Only this standard-alphabet Base64 string goes into the URL, encoded from the platform
		// default charset. The RDR query uses the URL-safe alphabet instead.
		path64 = new String (Base64.encodeBase64 (path64.getBytes ()));
		
		// start=0 with limit 500 asks only for the first 500 results.
		String override = "?output=json&start=0&limit=" + 500 + "&query=" + path64;
		baseString = baseString + override;
		
		URL url = null;
					
		try
		{
			url = new URL (baseString);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			url = null;
		}
		
		// Always exactly one element, which is null when the URL is malformed, so callers must
		// check it.
		final int urlslots = 1;		
		URL [] urls = noresults;
		urls = new URL [urlslots];
		urls[0] = url;
					
		return urls;
	}
	
	
	/**
	 * Builds one search URL that matches both the EDR and the RDR images of the
	 * product prefix for the sol.
	 */
	@Override
	public URL [] getRdrQueryUrls (URL base, URL siteBySiteRdrQueryUrl, String sol, String siteprefix, String driveprefix)
	{	
		URL baseLocation = createSearchLocation (base);
		
		String baseString = baseLocation.toExternalForm ();
		siteBySiteRdrQueryUrl.toExternalForm ();
		
		URL url = null;
		
		String product = siteprefix;
		
		String path64 = null;
		String img = "/*IMG";
		StringBuffer searchTerm = new StringBuffer ();
		searchTerm.append ("w10n.type:fs.dir AND type:leaf");
		searchTerm.append (" AND (");
		{
			String edrpart = "path:/*sol/" + sol + "/soas/edr/" + product;
			String rdrpart = "path:/*sol/" + sol + "/soas/rdr/" + product;
			String [] parts = { edrpart, rdrpart };
			for ( int i = 0; i < parts.length; i++ )
			{
				String part = parts [i];
				searchTerm.append (part).append (img);
				if (i < parts.length - 1 )
				{
					searchTerm.append (" OR ");
				}				
			}
			
		}
		searchTerm.append (")");
		
		// URL-safe alphabet without padding, so the query needs no escaping in the URL.
		path64 = Base64.encodeBase64URLSafeString (searchTerm.toString ().getBytes ());
				
		// First 5000 results only.
		int limit = 1000 * 5;
		String override = "?output=json&start=0&limit=" + limit + "&query=" + path64;
		
		baseString = baseString + override;
		try
		{
			url = new URL (baseString);

		}
		catch (MalformedURLException e)
		{
			e.printStackTrace ();
			url = null;
		}
			
		
		// Always one element, which is null when the URL could not be built.
		URL [] urls = new URL [1];
		urls [0] = url;
					
		return urls;
	}
}
