/*
 * Picks which MslW10nService implementation to create. The default is the file-system service
 * unless the system property w10n.query.service.type says "search" in any letter case. The
 * property is read once, when the class loads, and any other value keeps the current default.
 * getService(URL) uses that default.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.net.URL;

/**
 * Factory for creating MSL-specific W10n service objects.
 */
public class MslW10nServiceFactory {
	public static final String  PROPERTY_W10N_QUERY_TYPE            = "w10n.query.service.type";
	public static final String  PROPERTY_W10N_TYPE_NAME_FILESYSTEM  = "filesystem";
	public static final String  PROPERTY_W10N_TYPE_NAME_SEARCH      = "search";
	
	public static final int  PROPERTY_W10N_TYPE_FILESYSTEM  =  0;
	public static final int  PROPERTY_W10N_TYPE_SEARCH = 1;
	
	public static int  PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
	
	static {
		determineDefault();
	}
	
	protected static void determineDefault() {
		String type = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		if (type != null) {
			if (type.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
			}
			else if (type.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
			}
		}
	}
	
	protected static MslW10nService getService(URL baseUrl, int type) {
		// Only type 1 gives the search service; 0 and any other int, even an unknown one, give the
		// file-system service.
		if (type == PROPERTY_W10N_TYPE_SEARCH) {
			return new MslW10nSessionSearchService(baseUrl);
		}
		else {
			return new MslW10nSessionFileSystemService(baseUrl);
		}
	}
	
	
	public static MslW10nService getService(URL url) {
		return getService(url, PROPERTY_W10N_TYPE_DEFAULT);
	}

}
