package jpl.mipl.mars.viewer.finder.mission.mslmosaic;

import java.net.URL;

/**
 * Mainly a provider of a service.
 * The default service type may be overridden by a system property.
 *
 */
public class MslMosaicW10nServiceFactory
{
	public static final String PROPERTY_W10N_QUERY_TYPE 	= "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM 	= "filesystem";
	public static final String PROPERTY_W10N_TYPE_NAME_SEARCH 	= "search";

	public static final int PROPERTY_W10N_TYPE_FILESYSTEM 	= 0;		// ?? Make enumeration?
	public static final int PROPERTY_W10N_TYPE_SEARCH 	= 1;

		
	/* Mutable, so that the default may be chosen. */
	public static int PROPERTY_W10N_TYPE_DEFAULT = 0;		// FILESYSTEM
	
	
	static
	{
		determineDefault ();
	}

	
	
	protected static void determineDefault ()
	{
		// Matching ignores case. Any value other than "search" or "filesystem" leaves the current
		// default unchanged.
		String override = System.getProperty (PROPERTY_W10N_QUERY_TYPE); 
		
		if ( override != null  )
		{
			if ( override.equalsIgnoreCase (PROPERTY_W10N_TYPE_NAME_SEARCH) )
			{
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
			}
			else if ( override.equalsIgnoreCase (PROPERTY_W10N_TYPE_NAME_FILESYSTEM) )
			{
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
			}
		}
	}
	
	
	/** Provides a w10n service.
	 * 
	 * @param url
	 * 		The url that represents the base of where search will be applied.
	 * 
	 * @param type
	 * 		If SEARCH, a search service is returned; otherwise, a file system service.
	 */
	protected static MslMosaicW10nService getService (URL url, int type)
	{
		// Every type other than SEARCH, unknown numbers included, gives the file system service.
		if ( type == PROPERTY_W10N_TYPE_SEARCH )
		{
			return new MslMosaicW10nSessionSearchService (url);
			
		}
		return new MslMosaicW10nSessionFileSystemService (url);
	}
	
	
	/**
	 * Provides a w10n service of the default type. Requires a base path that 
	 * will be searched.
	 * 
	 * @param url
	 * @return
	 */
	public static MslMosaicW10nService getService (URL url)
	{
		return getService (url, PROPERTY_W10N_TYPE_DEFAULT);
	}
}
