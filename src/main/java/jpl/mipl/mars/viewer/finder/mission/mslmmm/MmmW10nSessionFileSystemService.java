/*
 * Builds directory-style w10n URLs for EDR and RDR products by joining path segments under a base
 * URL, laid out as sol/<sol>/soas/edr or rdr/<name>/. getEdrQueryUrls makes one URL per EDR name.
 * getRdrQueryUrls takes such an EDR URL, cuts it back to its soas directory, and returns an EDR
 * URL and an RDR URL for one product. A static initializer reads the debug flag from a system
 * property when the class loads. main lists the files found at a URL given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;
import jpl.mipl.mars.viewer.security.SessionURL;

public class MmmW10nSessionFileSystemService extends W10nServiceBase implements
		MmmW10nService {

	SessionURL client;
	protected URL url;
	
	
	public static final boolean RDR_QUERY_USE_PATTERN = true;

	/**
	 * These segments are joined in the order sol, <sol>, soas, then edr or rdr, then the product
	 * name.
	 */
	protected static final String sol_dir = "sol";
	protected static final String soas_dir = "soas";
	protected static final String edr_dir = "edr";
	protected static final String rdr_dir = "rdr";
	

	/**
	 * The value is read with Boolean.parseBoolean, so only "true" in any letter case turns
	 * debugging on.
	 */
	public static final String PROPERTY_PRINT_DEBUG = "miv.mmmw10nfsservice.debug.enabled";
	protected static boolean printDebug = false;
	
	static {
		// This runs once at class load, so the property must be set before the class is first
		// touched.
		checkForDefaultUseOverride();
	}

	public MmmW10nSessionFileSystemService(URL url) {
		super();
	}

	protected static void checkForDefaultUseOverride() {
		String enabled_s = System.getProperty(PROPERTY_PRINT_DEBUG, "false");

		if (enabled_s != null)
			printDebug = Boolean.parseBoolean(enabled_s);
	}

	
	
	@Override
	protected void initialize() {
		super.initialize();
	}

	/**
	 * Takes exactly one URL argument, and exits with status 2 on a wrong argument count or on any
	 * exception.
	 */
	protected static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}

		URL url = null;

		try {
			url = new URL(args[0]);

			MmmW10nSessionFileSystemService service = new MmmW10nSessionFileSystemService(null);

			for (FileResource resource : service.queryFiles(url)) {
				String text = resource.toString();

				System.out.println(text);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.exit(2);
		}
	}
	

	@Override
	public URL[] getEdrQueryUrls(URL base, String sol, String [] edrFileNames) {
		// The empty array is the type template for toArray, so an empty name list gives an empty
		// array.
		URL [] result = new URL[0];

		String baseString = base.toExternalForm();
		URL edrUrl = null;
		
		List<URL> urls = new ArrayList<URL>();
		
		final String PATH_SEP = "/";

		for (int i = 0; i < edrFileNames.length; i++) {
			String solEdrUrlString = 
					baseString + sol_dir + PATH_SEP +
					sol + PATH_SEP + soas_dir + PATH_SEP +
					edr_dir + PATH_SEP +
					edrFileNames[i] + PATH_SEP;
			
			try {
				edrUrl = new URL(solEdrUrlString);
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				edrUrl = null;
			}

			// Names that form a malformed URL are dropped, so the result can be shorter than
			// edrFileNames and its indices need not match.
			if (null != edrUrl) urls.add(edrUrl);
		}

		result = urls.toArray(result);
		return result;
	}
	

	
	@Override
	public URL[] getRdrQueryUrls(URL base, URL edrSearchBase, String sol, String edrFileName, String rdrMatchString)
	{
		String edrSearchBaseString = edrSearchBase.toExternalForm();

		////////////////////////////////////////////////////////////////////////
		// Remove the EDR path information to create a base directory
		for (int i = 0; i < 3; i++)
		{
			// Example: ".../sol/00100/soas/edr/X/" loses "/", then "/X", then "/edr", leaving
			// ".../sol/00100/soas"; fewer than three slashes makes lastIndexOf return -1 and
			// substring throw StringIndexOutOfBoundsException.
			edrSearchBaseString = edrSearchBaseString.substring(0, edrSearchBaseString.lastIndexOf("/"));
		}
		////////////////////////////////////////////////////////////////////////
		
		URL[] result = new URL[0];
		
		try
		{
			// Example: ".../soas" with name "X" gives ".../soas/edr/X/" and ".../soas/rdr/X/"; a
			// non-null rdrMatchString is added to both as one more segment.
			String edr_url_s = edrSearchBaseString + '/' + edr_dir + '/' + edrFileName + '/';
			String rdr_url_s = edrSearchBaseString + '/' + rdr_dir + '/' + edrFileName + '/';
			
			if (rdrMatchString != null)
			{
				edr_url_s += rdrMatchString + '/';
				rdr_url_s += rdrMatchString + '/';
			}
			
			// Index 0 always holds the EDR URL and index 1 the RDR URL; a malformed URL gives an
			// empty array instead.
			result = new URL[2];
			result[0] = new URL(edr_url_s);
			result[1] = new URL(rdr_url_s);
		}
		catch (MalformedURLException ex)
		{
			result = new URL[0];
		}
		
		return result;
	}
	
	

	
	
	/**
	 * Holds the location, size, modification time and name of one listed entry.
	 */
	class EntryData {
		String location;
		long size;
		long modified;
		String name;
	}
}
