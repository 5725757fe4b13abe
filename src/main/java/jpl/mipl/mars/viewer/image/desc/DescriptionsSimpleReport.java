/*
 * Prints a plain-text report of every image description to standard output, one block per type id.
 * Command-line arguments give the XML source file and the field codes to include. main parses
 * both, builds the descriptions from the file and calls write. writeEntry walks six fields in a
 * fixed order and writes each one that isFieldIncluded selects and that is non-null. Each entry
 * ends with a dashed separator line.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
   A text-based report regarding image type descriptions
 */
public class DescriptionsSimpleReport implements DescriptionsReport
{
	public static final String FIELD_GENERAL = "gen";
	public static final String FIELD_VISUAL = "vis";
	public static final String FIELD_OVERLAY_VISUAL = "ovis";
	public static final String FIELD_CONTROLS = "ctrl";
	public static final String FIELD_OVERLAY_CONTROLS = "octrl";
	public static final String FIELD_SETTINGS = "set";
	public static final String FIELD_ALL = "all";
	
	public static final String[] FIELDS = new String[]
	{
		FIELD_GENERAL,
		FIELD_VISUAL, 
		FIELD_OVERLAY_VISUAL, 
		FIELD_CONTROLS, 
		FIELD_OVERLAY_CONTROLS,
		FIELD_SETTINGS,
		FIELD_ALL
	};

	protected List<String> fieldList;
	/**
	 * Filled once by the static block from FIELDS, "all" included. parseFieldList uses it to
	 * recognise field codes.
	 */
	protected static List<String> ALLOWABLE_LIST;
	
	static
	{
		initStatic();
	}
	
	public static void main(String[] argv)
	{	
		String filePath = getSourceFile(argv);
		List<String> fieldList = parseFieldList(argv);
		
		// usage was requested
		if (fieldList == null)
			return;
		
		File file = new File(filePath);
		
		ImageDescriptionBuilder builder = ImageDescriptionBuilder.builder();
		builder.build(file);		
		
		ImageDescriptions d = builder.getImageDescriptions();
		
		DescriptionsSimpleReport report = new DescriptionsSimpleReport(fieldList); 				

		report.write(d);
	}
	
	/**
	 * With no list given, the report includes every field.
	 */
	public DescriptionsSimpleReport()
	{
		fieldList = new ArrayList<String>();
		fieldList.add(FIELD_ALL);
	}
	
	public DescriptionsSimpleReport(List<String> fieldList)
	{
		this.fieldList = fieldList;
	}
	
	protected static void initStatic()
	{
		ALLOWABLE_LIST = new ArrayList<String>();
		
		int j = 0;
		
		for (String field : FIELDS)
			ALLOWABLE_LIST.add(FIELDS[j++]);
	}
	
	protected boolean isFieldIncluded(String field)
	{
		if (field == null)
			return false;
	
		// "all" anywhere in the list selects every field, whatever else the list holds.
		if (fieldList.contains(FIELD_ALL))
			return true;
	
		if (fieldList.contains(field))
			return true;
			
		return false;
	}
	
	public static String getSourceFile(String[] argv)
	{
		String ret = "C:\\temp\\miv_091806\\marsviewer\\src\\jpl\\mipl\\mars\\viewer\\image\\desc\\image_descriptions.xml";
	
		// With no arguments the built-in default path is used. Otherwise the first argument that
		// names an existing regular file wins, and if none does, the default is returned.
		if (argv.length == 0)
			return ret;
			
		for (String arg : argv)
		{
			File f = new File(arg);
			if (f.isFile() && f.exists())
			{
				ret = f.getAbsolutePath();
				break;
			}
		}
		
		return ret;
	}
	
	public static List<String> parseFieldList(String[] argv)
	{
		List<String> ret = new ArrayList<String>();
	
		// No arguments counts as a request for all fields. "help" or "-help", in any case, prints
		// usage to standard error and returns null, which main takes as the signal to stop.
		if (argv.length == 0)
		{
			argv = new String[] {FIELD_ALL};
		}	
			
		for (String arg : argv)
		{
			if (arg.equalsIgnoreCase("help") || arg.equalsIgnoreCase("-help"))
			{
				printUsage();
				return null;
			}
		
			// Every argument is kept, a source file path included, and recognised field codes are
			// then added a second time. Lookups only use contains, so the extra entries do not
			// change which fields are printed.
			ret.add(arg);
		}
		
		// only use allowable fields
		for (String arg : argv)
		{
			if (ALLOWABLE_LIST.contains(arg))
				ret.add(arg);
		}
	
		return ret;
	}
	
	public static void printUsage()
	{
		StringBuffer buf = new StringBuffer();
	
		buf.append("Argument fields: ");
		
		buf.append("  ").append(FIELD_GENERAL).append(" : general description").append("\n");
		buf.append("  ").append(FIELD_VISUAL).append(" : standard visualization").append("\n");
		buf.append("  ").append(FIELD_OVERLAY_VISUAL).append(" : overlay visualization").append("\n");
		buf.append("  ").append(FIELD_CONTROLS).append(" : standard controls").append("\n");
		buf.append("  ").append(FIELD_OVERLAY_CONTROLS).append(" : overlay controls").append("\n");
		buf.append("  ").append(FIELD_SETTINGS).append(" : default settings").append("\n");
		buf.append("      OR    ").append("\n");
		buf.append("  ").append(FIELD_ALL).append(" : all fields").append("\n");
		
		System.err.println(buf.toString());
	}


	public void write(ImageDescriptions imageDesc)
	{
		StringBuffer buffer = new StringBuffer();
		ImageDescriptionEntry entry;
		
		String[] ids = imageDesc.getIds();
		for (String i : ids)
		{
			entry = imageDesc.getImageDescription(i);
			writeEntry(entry, buffer);
		}
		
		System.out.println(buffer.toString());
	}
	
	protected void writeEntry(ImageDescriptionEntry entry, StringBuffer buf)
	{
		String id = entry.getId();
		String gen = entry.getDescription();
		String vis = entry.getVsualizationStandard();
		String overvis = entry.getVsualizationOverlay();
		String ctrls = entry.getControlsStandard();
		String overctrls = entry.getControlsOverlay();
		String settings = entry.getDefaultSettings();
		
		buf.append("Image type id: ").append(id).append("\n\n");
		
		// The fields, labels and contents arrays are matched by index, so all three must keep the
		// same order and length.
		String[] fields = new String[] {FIELD_GENERAL, FIELD_VISUAL, FIELD_CONTROLS, FIELD_OVERLAY_VISUAL, FIELD_OVERLAY_CONTROLS, FIELD_SETTINGS};
		String[] labels = new String[] {"General", "Visualization", "Controls", "Overlay", "Overlay Ctrls", "Default Settings"};
		String[] contents = new String[] {gen, vis, ctrls, overvis, overctrls, settings};
		String field, label, content;
		
		
		for (int j = 0; j < labels.length; j++)
		{
			field = fields[j];
			label = labels[j];
			content = contents[j];
			
			if (isFieldIncluded(field) && content != null)
				writeField(label, content, buf);
		}
		
		buf.append("\n");
		buf.append("-----------------------------------------------------------------");
		buf.append("\n\n");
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
		return str.split("[\\r\\n]+");
	}
	
}
