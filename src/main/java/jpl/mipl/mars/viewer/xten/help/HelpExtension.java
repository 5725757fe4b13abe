/*
 * Holds one help entry's title, location, description (used as the tooltip) and optional submenu
 * name; only the description can change after construction.
 */
package jpl.mipl.mars.viewer.xten.help;

public class HelpExtension {
	protected String _title;

	protected String _description;

	protected String _location;

	protected String _submenu;

	/**
	 * Leaves the submenu null, which the registry files under the top menu.
	 */
	public HelpExtension(String title, String location, String descr) {
		this(title, location, descr, null);
	}

	public HelpExtension(String title, String location, String descr,
			String submenu) {
		this._title = title;
		this._location = location;
		this._description = descr;
		_submenu = submenu;
		// Runs after all four fields are set, so an overriding init() can read them.
		init();
	}

	protected void init() {
	}

	public String getDescription() {
		return this._description;
	}

	/**
	 * Sets the description value to be used as the tooltip.
	 * 
	 */
	public void setDescription(String value) {
		_description = value;
	}

	public String getTitle() {
		return this._title;
	}

	public String getLocation() {
		return this._location;
	}

	public String getSubmenu() {
		return _submenu;
	}

	/**
	 * Returns this Help Extension formatted as a string
	 * 
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("HelpExtension{");

		// Null fields print as "null"; every field, including the last, is followed by a comma.
		buf.append("Title:").append(_title).append(",");
		buf.append("Location:").append(_location).append(",");
		buf.append("Submenu:").append(_submenu).append(",");
		buf.append("Descr:").append(_description).append(",");

		buf.append("}");

		return buf.toString();
	}
}
