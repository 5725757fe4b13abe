/*
 * Turns one image description entry into labeled, tab-indented text. The caller picks fields by
 * passing integer flags. writeEntry walks the six fields in a fixed order and keeps a field only
 * when two things hold: the flag in ALL_FIELDS at that field's position is in the list, and the
 * field's content is non-null. Each kept field is written as a label line, its non-blank lines
 * indented by a tab, and a closing blank line.
 */
package jpl.mipl.mars.viewer.image.desc;

/**
  Exports description XML data to text
 */
public class DescriptionBasicFormatter implements DescriptionFormatter
{
	// one flag per field, in the same order as the labels in writeEntry
	static int[] ALL_FIELDS = new int[]
	{
		  2,
		  4,
		  16,
		  8,
		  32,
		  64
	};

	public DescriptionBasicFormatter()
	{
	}

	/** 
	  Format the description using all available tags
	 */
	public String format(ImageDescriptionEntry entry)
	{
		return format(entry, ALL_FIELDS);
	}

	/** 
	  Format the description using the specified tags
	 */
	public String format(ImageDescriptionEntry entry, int[] fieldList)
	{
		StringBuffer buf = new StringBuffer();
		
		writeEntry(entry, fieldList, buf);
		
		// remove a trailing newline
		int pos = buf.length() - 1;
		// Each field ends with a blank line, so the text ends in "\n\n"; removing one character
		// leaves a single trailing newline, and an empty result is left alone.
		if (pos >= 0 && buf.charAt(pos) == '\n')
			buf.deleteCharAt(pos);
		
		return buf.toString();
	}	
	
	protected boolean fieldIncluded(int field, int[] fieldList)
	{
		boolean ret = false;
		
		for (int j = 0; j < fieldList.length && ! ret; j++)
			if (fieldList[j] == field)
				ret = true;
				
		return ret;
	}

	protected void writeEntry(ImageDescriptionEntry entry, int[] fieldList, StringBuffer buf)
	{
		String id = entry.getId();
		String gen = entry.getDescription();
		String vis = entry.getVsualizationStandard();
		String overvis = entry.getVsualizationOverlay();
		String ctrls = entry.getControlsStandard();
		String overctrls = entry.getControlsOverlay();
		String settings = entry.getDefaultSettings();
		
		String[] labels = new String[] 
			{"General", "Visualization", "Controls", "Overlay", "Overlay Ctrls", "Default Settings"}; 
		String[] contents = new String[] 
			{gen, vis, ctrls, overvis, overctrls, settings};
		String label, content;
		
		for (int j = 0; j < labels.length; j++)
		{
			// Flags are matched by position, not by list order: fieldList {16, 2} yields General
			// (index 0, flag 2) and then Controls (index 2, flag 16).
			if (fieldIncluded(ALL_FIELDS[j], fieldList))
			{
				label = labels[j];
				content = contents[j];
				
				if (content != null)
					writeField(label, content, buf);
			}
		}
	}
	
	protected void writeField(String label, String data, StringBuffer buf)
	{
		if (data == null)
			return;
	
		String[] lines = breakLines(data);
		
		buf.append(label).append(":\n");
		
		for (String line : lines)
		{
			if (! line.trim().isEmpty())	// no empties
			{	
				buf.append("\t").append(line).append("\n");
			}	
		}
		
		buf.append("\n");
	}
	
	protected String[] breakLines(String str)
	{
		// A run of CR and LF counts as one break, so blank lines disappear. A leading break gives
		// an empty first element, which writeField skips.
		return str.split("[\\r\\n]+");
	}
	
}
