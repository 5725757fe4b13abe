package jpl.mipl.mars.viewer.finder.config;

/**
 * Registry entry of a file finder type: the type id (the finder's
 * TYPE_IDENTIFIER), the finder class, texts for the user and whether
 * the root is a local directory and whether it needs credentials.
 *
 */
public class FileFinderInfo {
	/**
	 * Set only by the constructor. The class has no setters.
	 */
	protected String _name;
	protected String _className;
	protected String _description;
	protected String _rootHint;
	protected boolean _local;
	protected boolean _secure;

	public FileFinderInfo(String name, String className, String description, String rootHint,
			boolean local, boolean secure) {
		_name = name;
		_className = className;
		_description = description;
		_rootHint = rootHint;
		_local = local;
		_secure = secure;
	}

	/**
	 * The file finder type id
	 */
	public String getName() {
		return _name;
	}

	/**
	 * Fully qualified name of the MarsImageFileFinder implementation
	 */
	public String getClassName() {
		return _className;
	}

	/**
	 * May be null when the registry entry has no description element.
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Describes the root the finder expects
	 */
	public String getRootHint() {
		// May be null when the entry has no root_hint element.
		return _rootHint;
	}

	/**
	 * True if the root is a local directory, false if it is a URL
	 */
	public boolean isLocal() {
		return _local;
	}

	/**
	 * True if a remote root needs user credentials
	 */
	public boolean isSecure() {
		// The builder defaults this to false when the secure element is missing.
		return _secure;
	}
}
