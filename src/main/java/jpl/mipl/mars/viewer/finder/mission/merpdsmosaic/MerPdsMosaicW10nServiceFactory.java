/*
 * Hands out the MerPdsMosaicW10nService used by the W10n finder. A static initializer can set the
 * default type from the w10n.query.service.type property. Whatever type is passed, getService
 * returns a new MerPdsMosaicW10nSessionFileSystemService for the given root.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.net.URL;

/**
 * Create an w10nService to abstract out all the details related w10nService access to a path.
 */
public class MerPdsMosaicW10nServiceFactory {


	public static final String PROPERTY_W10N_QUERY_TYPE = "w10n.query.service.type";
	public static final String PROPERTY_W10N_TYPE_NAME_FILESYSTEM = "filesystem";
	public static final int PROPERTY_W10N_TYPE_FILESYSTEM = 0;
	/**
	 * Not final, so determineDefault can reassign it when the class loads.
	 */
	public static int PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;

	static {
		determineDefault();
	}

	protected static void determineDefault() {
		String prop = System.getProperty(PROPERTY_W10N_QUERY_TYPE);
		// Only the name "filesystem", matched ignoring case, is recognised; any other value leaves
		// the default unchanged.
		if (prop != null && prop.equalsIgnoreCase(PROPERTY_W10N_TYPE_NAME_FILESYSTEM)) {
			PROPERTY_W10N_TYPE_DEFAULT = PROPERTY_W10N_TYPE_FILESYSTEM;
		}
	}

	protected static MerPdsMosaicW10nService getService(URL treeRoot, int preferredType) {
		// currently, only 1 type
			return new MerPdsMosaicW10nSessionFileSystemService(treeRoot);
	}

	public static MerPdsMosaicW10nService getService(URL treeRoot) {
		// Uses the default type chosen when the class loaded.
		return getService(treeRoot, PROPERTY_W10N_TYPE_DEFAULT);
};
}
