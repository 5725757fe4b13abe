/*
 * Prints a prose report for each mission namespace, covering every described image type that has
 * products in that mission. write resets the shared buffer and loops over the missions.
 * processMission gets a map from image type id to product type identifiers, and doStuff writes
 * each described type found in that map. For each type, writeEntry builds a wrapped paragraph from
 * the general and visualization text and adds the default settings. It then lists the products,
 * either as one comma line or grouped by each product's own description. All writers append to the
 * buffer field, which goes to standard output once every mission is done.
 */
package jpl.mipl.mars.viewer.image.desc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.image.config.QueryUtil;

/**
   A text-based report regarding image type descriptions
 */
public class DescriptionsPdsReport extends DescriptionsSimpleReport
{
	protected ImageConfiguration imageConfig;
	ImageTypeLookup imageLookup;
	protected QueryUtil queryUtil;
	protected StringBuffer buffer;
	/**
	 * False unless changed, so products are grouped by description instead of printed as one comma
	 * list.
	 */
	protected boolean simpleProductList = false;
	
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
		
		DescriptionsPdsReport report = new DescriptionsPdsReport(fieldList); 				

		report.write(d);
	}
	
	public DescriptionsPdsReport(List<String> fieldList)
	{
		super(fieldList);
		imageConfig = ImageConfigurationSingleton.getConfiguration();
		imageLookup = imageConfig.getImageLookup();
		queryUtil = new QueryUtil(imageConfig);
	}

	@Override
	public void write(ImageDescriptions imageDesc)
	{
		// A fresh buffer per call keeps text from earlier calls out of this report.
		buffer = new StringBuffer();
		
		QueryUtil q = new QueryUtil(imageConfig);
		
		String[] missions = q.getMissionNamespaces();
		for (String mission : missions)
			processMission(imageDesc, mission);
	
		System.out.println(buffer.toString());
	}
	
	protected void processMission(ImageDescriptions imageDesc, String mission)
	{
		// Each mission block starts with a row of asterisks and a "MISSION:" header, followed by
		// its image types.
		buffer.append("*****************************************************\n");
		buffer.append("MISSION: ").append(mission).append("\n\n");
		
		imageConfig.getProductContext(mission);
		
		// get all the products; group by image type
		Map<String, List<String>> productsAndImageTypes = queryUtil.getProductTypesForAllImageTypes(mission);
		doStuff(imageDesc, productsAndImageTypes, mission);
	}
	
	protected void doStuff(ImageDescriptions imageDesc, Map<String, List<String>> typeProducts, String mission)
	{
		List<String> productsForType;
		
		// Types with no product list in this mission are skipped. The matching list is sorted in
		// place, which also reorders the list held in the map.
		for (String id : imageDesc.getIds())
		{
			ImageDescriptionEntry desc = imageDesc.getImageDescription(id);
			productsForType = typeProducts.get(id);
			
			if (productsForType != null)
			{
				Collections.sort(productsForType);
				writeEntry(desc, productsForType, mission);
				buffer.append("\n\n");
			}	
		}
	
	
	}

	protected void writeEntry(ImageDescriptionEntry desc, List<String> productList, String mission)
	{
		String id = desc.getId();
		String gen = desc.getDescription();
		String vis = desc.getVsualizationStandard();
		String overvis = desc.getVsualizationOverlay();
		String ctrls = desc.getControlsStandard();
		String overctrls = desc.getControlsOverlay();
		String settings = desc.getDefaultSettings();
		
		// List.toString gives "[a, b]"; dropping the first and last characters leaves "a, b", and
		// an empty list gives "".
		String allTypes = productList.toString();
		int end = allTypes.length() - 1;
		allTypes = allTypes.substring(1, end);
		
		
		writeGeneral(id, gen, vis, overvis);
		
		// Settings are printed as their own lines below the paragraph, and only when they are
		// non-null and non-empty.
		if (settings != null && ! settings.isEmpty())
			writeSettings(settings);
			
		if (simpleProductList)
			writeProducts(allTypes);
		else
			writeProductsDescription(productList, mission, id);
	}
	
	protected void writeGeneral(String id, String gen, String vis, String overvis)
	{
		// breakLines is called on gen directly, so this needs a non-null general description; a
		// null vis is treated as empty.
		String[] genList = removeEmpty(breakLines(gen));
		
		String visLocal = vis;
		if (overvis != null)
			visLocal = overvis;
		
		String[] visList = removeEmpty(breakLines(vis == null ? "" : vis));
		makeFirstCharFirstLineLower(visList);
		
		String type = imageConfig.getImageLookup().getImageName(id);

		StringBuffer genSb = new StringBuffer();
				
		String lead = "";
		genSb.append(lead).append(type).append(": ");
		
		int i;
		
		for (i = 0; i < genList.length; i++)
			writeLineToBuffer(genSb, genList[i]);
		
		genSb.append(" ");
		
		genSb.append("The extras for this RDR are visualized as ");
		
		if (overvis != null)
		{
			String[] overvisList = removeEmpty(breakLines(overvis));
			makeFirstCharFirstLineLower(overvisList);
			
			genSb.append("taking the original representation [");
			
			for (i = 0; i < visList.length; i++)
			{
				writeLineToBuffer(genSb, visList[i]); 
				genSb.append(" ");
			}
			
			// After the loop the text ends in the last standard line plus a space, so length-2 is
			// that line's final character. For example, "shown in red. " becomes "shown in red "
			// and then "shown in red ] and then further making it ".
			genSb.deleteCharAt(genSb.length() - 2);
			genSb.append("] and then further making it ");
			
			for (i = 0; i < overvisList.length; i++)
			{
				writeLineToBuffer(genSb, overvisList[i]);
				genSb.append(" ");
			}
		}
		else
		{ 
			for (i = 0; i < visList.length; i++)
			{
				writeLineToBuffer(genSb, visList[i]); 
				genSb.append(" ");
			}
		}	

		// Wrapping at 76 also splits on the breaks added for colon lines. Blank pieces returned by
		// fixLength are dropped below, so no empty lines are printed.
		String[] fixSb = fixLength(genSb.toString(), 76);
		
		for (i = 0; i < fixSb.length; i++)
		{
			String fs = fixSb[i];
			if (! fs.trim().isEmpty())
			{	
				buffer.append(lead).append(fs).append("\n");
			}	
		}
	}
	
	protected void writeLineToBuffer(StringBuffer sb, String line)
	{
		if (line.trim().isEmpty())	// no empties
			return;
	
		// A leading colon marks a forced break: ":Note" becomes a newline followed by "Note".
		// Other lines are appended with nothing between them and the text before.
		if (line.startsWith(":"))
		{
			line = line.substring(1);	// kill the colon
			sb.append("\n").append(line);
		}
		else	
			sb.append("").append(line).append("");
	}
	
	protected void writeVis(String vis)
	{
		// Needs at least one non-blank line in vis, because the first remaining line is read
		// directly. That line is lowercased so it reads on from "Visualized as ".
		String[] visList = breakLines(vis);
		visList = removeEmpty(visList);
		makeFirstCharFirstLineLower(visList);
		
		// first line
		buffer.append("Visualized as ").append(visList[0]).append("\n");
		
		int i;
		for (i = 1; i < visList.length; i++)
		{
			String visI = visList[i];
			if (! visI.trim().isEmpty())	// no empties
			{	
				buffer.append("").append(visI).append("\n");
			}	
		}
	}
	
	protected void writeVisOver(String overvis)
	{
		// As in writeVis, at least one non-blank line is needed, and the first one continues the
		// fixed overlay sentence on the next line.
		String[] visList = breakLines(overvis);
		visList = removeEmpty(visList);
		makeFirstCharFirstLineLower(visList);
		
		// first line
		buffer.append("When overlaid on top of a image background, the product is visualized as \n")
			.append(visList[0]).append("\n");
		
		int i;
		for (i = 1; i < visList.length; i++)
		{
			String visI = visList[i];
			if (! visI.trim().isEmpty())	// no empties
			{	
				buffer.append("").append(visI).append("\n");
			}	
		}
	}
	
	protected void writeSettings(String settings)
	{
		String[] settingsList = breakLines(settings);
		settingsList = removeEmpty(settingsList);
		
		int i;
		for (i = 0; i < settingsList.length; i++)
		{
			String settingsI = settingsList[i];
			if (! settingsI.trim().isEmpty())	// no empties
			{	
				buffer.append("").append(settingsI).append("\n");
			}	
		}
	}
	
	protected void writeProducts(String products)
	{
		String label = "Product Type Identifiers: ";
		products = label + products;
	
		// The comma list holds no line breaks, so fixLength only wraps it at spaces, and the label
		// stays on the first line.
		String[] fixedProd = fixLength(products, 75);
		
		for (String fp : fixedProd)
			buffer.append(fp).append("\n");
	}
		
	/**
	 * Looks up the product's own description for the mission context and product type, and treats
	 * a lookup exception as no description. With falllBackToImage set, a missing result falls back
	 * to the description of the image type.
	 */
	protected String ppoo(String context, String type, String imageType, boolean falllBackToImage)
	{
		String ret = null;
		
		try
		{
			ret = imageConfig.getProductDescription(context, type);
		}
		catch (ImageTypeLookupException e)
		{
			ret = null;
		}
		
		if (ret == null && falllBackToImage)
		{
			ret = imageLookup.getImageDescription(imageType);
		}
		
		return ret;
	}
	
	protected String getImageDescriptionFromConfig(String imageType)
	{
		String ret = null;
		
		ret = imageLookup.getImageDescription(imageType);
		return ret;
	}
	
	protected String getDefaultProductType(String imageType)
	{
		return imageLookup.getDefaultType(imageType);
	}
	
	protected void writeProductsDescription(List<String> prodList, String context, String type)
	{
	
		String label = "Product Type Identifiers: ";
		buffer.append(label).append("\n");
	
		// Products are grouped by description text, so each distinct description is printed once
		// with every product that shares it. Products without a description share the empty
		// nullKey group, and a product repeated in prodList is listed once.
		Map<String,List<String>> descAndProd = new HashMap<String,List<String>>();
		List<String> entryList;
		List<String> tentativeList = new ArrayList<String>();

		
		String desc;
		String nullKey = "";
		for (String prod : prodList)
		{
			desc = ppoo(context, prod, type, false);
			
			if (desc == null)
				desc = nullKey;
			
			entryList = descAndProd.get(desc);
			if (entryList == null)
			{
				entryList = new ArrayList<String>();
				descAndProd.put(desc, entryList);
			}
			
			if (! entryList.contains(prod))
				entryList.add(prod);
		}	
		
		// Groups come out in HashMap key order, which is unspecified, so the order of lines can
		// differ between runs.
		Iterator<String> iter = new ArrayList<String>(descAndProd.keySet()).iterator();
		String key, val;
		String[] fixed;
		
		boolean foundDefault = false;
		
		while (iter.hasNext())
		{
			key = iter.next();
			entryList = descAndProd.get(key);
			if (entryList != null && !entryList.isEmpty())
			{
				val = entryList.toString();
				val = val.substring(1, val.length() - 1);
				if (nullKey.equals(key))
					key = "\n" + label;
				
				// foundDefault stays false in this method, so each line puts the products first:
				// "+ a, b: some description". For the empty key the text becomes "+ a, b:
				// \nProduct Type Identifiers: ", which fixLength splits into those two lines plus
				// an empty one; each is printed after one leading space.
				if (foundDefault)
					key = key + ": " + val;
				else
					key = val + ": " + key;
				
				fixed = fixLength("+ " + key, 75);
				for (String fs : fixed)
					buffer.append(" " + fs).append("\n");
			}
		}
	}

	/**
	 * Keeps the original order and drops elements that are empty or only whitespace.
	 */
	protected String[] removeEmpty(String[] in)
	{
		String s;

		List<String> l = new ArrayList<String>();
		for (int i = 0; i < in.length; i++)
		{
			s = in[i];
			if (! s.trim().isEmpty())
				l.add(s);
		}
		
		return l.toArray(new String[] {});
	}

	protected void makeFirstCharFirstLineLower(String[] lines)
	{
		// Trims the first line and lowercases only its first character, so "Shown in gray" becomes
		// "shown in gray"; an empty array is left as it is.
		if (lines.length == 0)
			return;
		lines[0] = lines[0].trim();
	
		String s = lines[0];
		if (! s.isEmpty())
			s = s.substring(0, 1).toLowerCase() + s.substring(1);
			
		lines[0] = s;
	}
	
	/**
	  wrap the lines to the specified length
	 */
	protected String[] fixLength(String orig, int length)
	{
		// Each input line is cut at single spaces, and tokens are added while the line stays
		// within length, each followed by a space. With length 10, "aaaa bbbb cccc" gives "aaaa
		// bbbb " and "cccc ". Each input line after the first is followed by an empty entry, and a
		// first token longer than length first emits an empty entry.
		String[] rr = new String[] {};
		List<String> rl = new ArrayList<String>();

		String split = "\\r?\\n";
		String[] lines = orig.split(split);
		
		String line, token;
		String[] tokens;
		int i, j;
		for (i = 0; i < lines.length; i++)
		{
			line = lines[i];
			tokens = line.split(" ");
			line = "";
			
			for (j = 0; j < tokens.length; j++)
			{
				token = tokens[j];
				if (line.length() + token.length() > length)
				{
					rl.add(line);
					line = "";
				}
	
				line = line + token + " ";	
			}
			
			if (! line.isEmpty())
				rl.add(line);

			if (i > 0)
				rl.add("");
		}
				
		return rl.toArray(rr);
	}
	

	
}
