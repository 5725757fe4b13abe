package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.URL;

/**
 * Use this as a factory to return the appropriate type of OpgsPdsW10nService object.
 * 
 *
 */
public class OpgsW10nServiceFactory {

	/**
	 * Name of the system property selecting the W10n query service type.
	 */
	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";

	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	/**
	 * Not final, because determineDefault may replace it once while the class loads.
	 */
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
	
	static {
		determineDefault();
	}
	
	/**
	 * Checks the system property "w10n.query.service.type" for a default value.
	 * If it names the filesystem type, the default is set to PROPERTY_W10N_TYPE_FILESYSTEM.
	 */
	protected static void determineDefault() {
		String property;
		
		property = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		
		// An unset property, or any name other than "filesystem" (ignoring case), leaves the
		// default unchanged.
		if (property == null) return;
		
		if (property.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM))
			PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
		return;
	}

	/**
	 * Returns the OpgsPdsW10nService object to use based on the file finder root URL and the queryType parameter.
	 * @param rootUrl
	 * @param queryType
	 * @return
	 */
	protected static OpgsPdsW10nService getService(URL rootUrl, int queryType) {
		// queryType is not consulted here, and every call builds a new
		// OpgsW10nSessionFileSystemService.
		return new OpgsW10nSessionFileSystemService(rootUrl);
	}
	
	/**
	 * Returns the OpgsPdsW10nService object to use based on the file finder root URL passed as an argument.
	 * @param rootUrl
	 * @return
	 */
	public static OpgsPdsW10nService getService(URL rootUrl) {
		return getService(rootUrl, PROPERTY_W10N_TYPE_DEFAULT);
	}
	
}
