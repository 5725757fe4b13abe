package jpl.mipl.mars.viewer.finder.preset;

/**
 * A preset instance for the file finder mechanism.
 * Pairs a file finder type with a location and a display name.
 * A preset may be user-defined or built-in.
 *
 */
public class FileFinderPreset  {
	protected String _presetId;
	protected String _description;
	protected String _fileFinderId;
	protected String _location;
	protected String _name;
	protected boolean _userDefined;
	
	protected static boolean DEFAULT_USER_DEFINED=true;
	
	/**
	 * The four-argument form makes the preset user-defined, following DEFAULT_USER_DEFINED.
	 */
	public FileFinderPreset(String presetId, String name, String finderId, String location) {
		this(presetId, name, finderId, location, FileFinderPreset.DEFAULT_USER_DEFINED);
		
		init();
	}
	
	public FileFinderPreset(String presetId, String name, String finderId, String location, boolean userDefined) {
		_presetId = presetId;
		_name = name;
		_fileFinderId = finderId;
		_location = location;
		_userDefined = userDefined;
		
		init();
	}
	
	/**
	 * Hook for subclasses, called from the constructors once the fields are assigned. The
	 * description is still null at that point.
	 */
	protected void init() {
	}
	
    public String getDescription() {
        return _description;
    }
    
    /**
     * The description is not a constructor argument, so it stays null until set here.
     */
    public void setDescription(String descr) {
    	_description = descr;
    }
    
	public boolean isUserDefined() {
		return _userDefined;
	}
	
    public String getId() {
        return _presetId;
    }
    
    public String getName() {
    	return _name;
    }
    
    /*
     *  Most commonly, the file finder ID.
     */
    public String getFinderType() {
     	return _fileFinderId;
    }
    
    /*
     *  Usually interpreted by the file finder ID.  (e.g., for a local file finder, the
     *  location is the root of the file finder (and in this case, absolute (i.e., the 'initial pwd').
     */
    public String getFinderLocation() {
     	return _location;
    }
    
    
    /**
     * Fields that are null print as "null".
     */
    public String toString() {
    	StringBuffer buffer = new StringBuffer("FinderPreset{");
    	buffer.append("Id:").append(_presetId).append(",");
    	buffer.append("Name:").append(_name).append(",");
    	buffer.append("FinderType:").append(_fileFinderId).append(",");
    	buffer.append("FinderRoot:").append(_location).append(",");
    	buffer.append("Descr:").append(_description).append(",");
    	buffer.append("UserDefined:").append(_userDefined);
    	buffer.append("}");
    	return buffer.toString();
    }

    
	public static void main(String[] args) {
	}
}
