package jpl.mipl.mars.viewer.image.desc;

/**
  Exports description XML data to text
 */
public interface DescriptionFormatter
{
	/**
	  Formats an image description;  implementations determine what
	  fields are included */
	public String format(ImageDescriptionEntry entry);

	/** Formats an image description supplied the field types to include */
	public String format(ImageDescriptionEntry entry, int[] fieldList);
}
