/*
 * Chooses which NSYT w10n query service the finders use: the system property is read once when the
 * class loads and sets the default type, and getService(URL) builds a new search or filesystem
 * service for that default. Property values are matched ignoring case, and a missing or
 * unrecognized value keeps the filesystem default.
 */
package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.net.URL;

/**
 * Creates the NSYT w10n query service selected by a system property.
 */
public class NsytW10nServiceFactory {

	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	public static final String PROPERTY_W10N_TYPE_NAME_SEARCH = "search";

	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	public static final int PROPERTY_W10N_TYPE_SEARCH = 1;
	/**
	 * Left non-final because determineDefault overwrites it during class initialization.
	 */
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

	static {	// Does this at class init time...

		determineDefault();
	}


	protected static void determineDefault() {

		// Try to determine the default value...
		String typeStr;

		typeStr = (String) System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		if (typeStr != null) {
			if (typeStr.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_SEARCH)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_SEARCH;
			} else if (typeStr.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
				PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
			}
		}
	}


	protected static NsytW10nService getService(URL rootUrl, int type) {

		// Any type other than search, including unknown numbers, yields the filesystem service.
		if (type == PROPERTY_W10N_TYPE_SEARCH) {
			return new NsytW10nSessionSearchService(rootUrl);
		} else {
			return new NsytW10nSessionFileSystemService(rootUrl);
		}
	}


	public static NsytW10nService getService(URL rootUrl) {
		return getService(rootUrl, PROPERTY_W10N_TYPE_DEFAULT);
	}
}
