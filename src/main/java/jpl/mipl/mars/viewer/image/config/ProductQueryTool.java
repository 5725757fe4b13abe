/*
 * Command-line tool that prints how product types map to image types, and lists namespaces and
 * image types, from a loaded ImageConfiguration. main obtains the configuration and passes at most
 * one argument to run. run first checks for the help, namespace-listing and image-type flags;
 * otherwise it splits the query with parseQuery into namespace and product type. Which parts are
 * present picks one of four queries, and each that finds something builds Entry rows and hands
 * them to formatEntries for column-aligned output. Not-found messages and lookup stack traces go
 * to standard error, and a failed lookup for one product does not stop a listing.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductQueryTool {

	ImageConfiguration imageConfig;

	QueryUtil queryUtil;

	ImageTypeLookup imageTypeLookup;

	public static final String SEPARATOR = ":";

	/**
	 * Caches the configuration's image lookup and builds a QueryUtil on the same configuration;
	 * imageConfig must be non-null.
	 */
	public ProductQueryTool(ImageConfiguration imageConfig) {
		super();
		this.imageConfig = imageConfig;

		this.imageTypeLookup = imageConfig.getImageLookup();
		this.queryUtil = new QueryUtil(imageConfig);
	}

	/**
	 * Queries all product types for the provided namespace.
	 * 
	 * @param namespace -
	 *            the mission namespace to query.
	 */

	protected void queryNamespace(String namespace) {
		String imageType = "";
		// QueryUtil returns an empty array when the namespace has no product context, so an
		// unknown namespace and one with no products are both reported as not found.
		String[] productTypes = queryUtil.getProductTypes(namespace);
		if(productTypes == null || productTypes.length == 0){
			System.err.println("Namespace '"+namespace+"' not found.");
			return;
		}
		//Convert array to list so that we can sort
		List<String> productTypeList = new ArrayList<String>();
		for (String pt : productTypes) {
			productTypeList.add(pt);
		}

		// Sorted alphabetically because the context's names come out in hash-table key order.
		Collections.sort(productTypeList);
		List<Entry> entries = new ArrayList<Entry>();

		for (String productType : productTypeList) {
			String misc = "";
			try {
				imageType = imageConfig.getImageTypeId(namespace, productType);
			} catch (Exception e) {

				e.printStackTrace();
			}
			String descr = imageTypeLookup.getImageDescription(imageType);
			Entry entry = new Entry();
			entry.productType = productType;
			entry.imageType = imageType;
			entry.descr = descr;
			entries.add(entry);
		}
		System.out.println("Namespace " + namespace + ": ");
		formatEntries(entries);
	}

	/**
	 * Queries all namespaces in search of the provided product type
	 * 
	 * @param productType -
	 *            the unique identifier for the product type.
	 */
	protected void queryProductType(String productType) {
		String imageType = "";
		String[] namespaces = null;
		List<Entry> entries = new ArrayList<Entry>();
		try {
			// A null namespace is passed here. When the lookup fails with AMBIGUOUS_LOOKUP, the
			// namespaces carried by the exception are queried one by one below.
			imageType = imageConfig.getImageTypeId(null, productType);
			// A null or empty image type is treated as not found and adds no row.
			if (imageType != null && !imageType.equals("")) {
				String descr = imageTypeLookup.getImageDescription(imageType);
				Entry entry = new Entry();
				entry.productType = productType;
				entry.imageType = imageType;
				entry.descr = descr;
				entries.add(entry);
			}
		} catch (ImageTypeLookupException e) {
			// Other error codes leave namespaces null, so with no row added the product is
			// reported as not found.
			if(e.getErrno() == ImageTypeLookupException.AMBIGUOUS_LOOKUP){
				namespaces = e.getNamespaces();
			}
		}
		if(namespaces != null){
			for(String namespace : namespaces){
				// Rows are labelled with the namespace in front, e.g. namespace NS and product P
				// give NS:P, so matches from different namespaces can be told apart.
				String qualifiedProductType = namespace+":"+productType;
				try {
					imageType = imageConfig.getImageTypeId(namespace,productType);
				} catch (ImageTypeLookupException e1) {
					e1.printStackTrace();
				}
				String descr = imageTypeLookup.getImageDescription(imageType);
				Entry e = new Entry();
				e.productType = qualifiedProductType;
				e.imageType = imageType;
				e.descr = descr;
				entries.add(e);
			}
		}
		if(entries ==null || entries.isEmpty()){
			System.err.println("Product type '"+productType+"' not found.");
			return;
		}
		formatEntries(entries);
	}
	
	
	/**
	 * Queries for a specific product type under a given namespace
	 * @param namespace
	 * @param productType
	 */
	
	protected void queryFullProductType(String namespace, String productType){
		// The row label joins the parts with SEPARATOR, so the query NS:P is shown back as NS:P.
		String fprodType = namespace+SEPARATOR+productType;
		String imageType = "";
		try {
			imageType = imageConfig.getImageTypeId(namespace, productType);
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Only a null image type counts as not found here; unlike queryProductType, an empty one
		// still prints a row.
		if(imageType!=null){
			String descr = imageTypeLookup.getImageDescription(imageType);
			Entry entry = new Entry();
			entry.productType = fprodType;
			entry.imageType = imageType;
			entry.descr = descr;
			List<Entry> entries = new ArrayList<Entry>();
			entries.add(entry);
			formatEntries(entries);
		}
		else{
			System.err.println("Could not find info on '"+fprodType+"'");
		}
		
	}

	/**
	 * Queries all namespaces for all product types
	 */
	protected void queryAll() {
		String imageType = "";
		// Namespaces and, within each, product types are both sorted, so output does not depend on
		// hash-table order. Each namespace's group ends with a blank line.
		String[] namespaces = queryUtil.getMissionNamespaces();
		List<String> namespaceList = new ArrayList<String>();
		for(String namespace : namespaces){
			namespaceList.add(namespace);
		}
		Collections.sort(namespaceList);
		for(String namespace : namespaceList){
			List<Entry> entries = new ArrayList<Entry>();
			System.out.println("Namespace "+namespace+": ");
			String[] productTypes = queryUtil.getProductTypes(namespace);
			List<String> productTypeList = new ArrayList<String>();
			for(String pt: productTypes){
				productTypeList.add(pt);
			}
			Collections.sort(productTypeList);
			for (String productType : productTypeList) {
				String misc = "";
				try {
					imageType = imageConfig.getImageTypeId(namespace,
							productType);
				} catch (Exception e) {

					e.printStackTrace();
				}
				String descr = imageTypeLookup.getImageDescription(imageType);
				Entry entry = new Entry();
				entry.productType = productType;
				entry.imageType = imageType;
				entry.descr = descr;
				entries.add(entry);
				
			}
			formatEntries(entries);
			System.out.println("");
		}
		
	}

	/**
	 * One output row of up to four columns; queryImageTypes reuses productType and imageType for
	 * an image id and name. misc defaults to the empty string, so its column is only the two-space
	 * gap.
	 */
	class Entry {
		String productType;
		String imageType;
		String misc = "";
		String descr;
	}

	/**
	 * Basic utility for formatting output in columns
	 * @param entries
	 */

	@SuppressWarnings("nls")
	protected void formatEntries(List<Entry> entries) {

		// The first three columns are each left-justified to their longest value plus two spaces.
		// For example, product types AB and ABCDE give width 7 and format %-7s, so AB is followed
		// by five spaces. The description is appended unpadded as the last column.
		int productLength = 0;
		int imageLength = 0;
		int descrLength = 0;
		int miscLength = 0;

		for (Entry e : entries) {
			if (e.productType.length() > productLength)
				productLength = e.productType.length();
			// productType and imageType must be non-null in every entry, since length() is called
			// on them; only descr and misc are null-checked.
			if (e.imageType.length() > imageLength)
				imageLength = e.imageType.length();
			if (e.descr != null && e.descr.length() > descrLength)
				descrLength = e.descr.length();
			if (e.misc != null && e.misc.length() > miscLength)
				miscLength = e.misc.length();
		}

		productLength += 2;
		imageLength += 2;
		descrLength += 2;
		miscLength += 2;

		String pFormat = "%-" + productLength + "s";
		String imFormat = "%-" + imageLength + "s";
		String miscFormat = "%-" + miscLength + "s";
		String desFormat = "%-" + descrLength + "s";

		for (Entry e : entries) {
			String p = String.format(pFormat, e.productType);
			String im = String.format(imFormat, e.imageType);
			String m = String.format(miscFormat, e.misc);
			// A null description is printed as the text null by string concatenation.
			String des = e.descr;
			String message = p + im + m + des;

			System.out.println("   " + message);
		}

	}
	
	
	/**
	 * Basic method that parses the namespace and product from the given query
	 * @param query
	 * @return
	 */
	protected String[] parseQuery(String query){
		// Returns {namespace, productType}, either of which may be null. Null or empty input
		// returns both null, which run turns into queryAll.
		String[] response = new String[2];
		String namespace = null;
		String productType = null;
		if(query == null || query.equals("")){
			//Returns null for namespace and prodType: Will do queryAll
			return response;
		}
		// Examples: NS: gives {NS, null}; NS:P gives {NS, P}; P gives {null, P}. Only the first
		// separator splits, so NS:A:B gives product A:B. A trailing separator is checked first, so
		// NS:A: is read as namespace NS:A with no product.
		if(query.contains(SEPARATOR)){
			//A namespace is present
			if(query.charAt(query.length()-1) == SEPARATOR.charAt(0)){
				//namespace present but no prodType:
				namespace = query.substring(0, query.length()-1);
			}
			else{
				//namespace and prodType parsed
				int index = query.indexOf(SEPARATOR);
				namespace = query.substring(0,index);
				productType = query.substring(index+1,query.length());
			}
		}
		else{
			//Only a prodType present
			productType = query;
		}
		response[0] = namespace;
		response[1] = productType;
		return response;
	}
	
	/**
	 * Prints the basic usage to console
	 */
	protected void showHelp(){
		// Usage lines use the runtime class name, so a subclass prints its own name.
		String fullName = getClass().getCanonicalName(); 
		String simpleName = getClass().getSimpleName();
		String usage = "$ java "+fullName;
		System.out.println(simpleName +" Usage: \n");
		System.out.println("  "+usage);
		System.out.println("  Displays product information for all mission namespaces");
		System.out.println("  ");
		System.out.println("  "+usage+" -missions");
		System.out.println("  Displays supported mission namespaces");
		System.out.println("  ");
		System.out.println("  "+usage+" MISSION:");
		System.out.println("  Displays product information for the specified mission namespace");
		System.out.println("  Note the required colon.");
		System.out.println("  ");
		System.out.println("  "+usage+" PRODUCT");
		System.out.println("  Displays information for the specified product across namespaces");
		System.out.println("  ");
		System.out.println("  "+usage+" MISSION:PRODUCT");
		System.out.println("  Displays information for the specified product and namespace");
		System.out.println("  ");
		System.out.println("  "+usage+" -help");
		System.out.println("  Displays this usage message");
		System.out.println("  ");
		
		
	}
	
	/**
	 * Prints all supported namespaces to console.
	 */
	protected void queryNamespaces(){
		String[] namespaces = queryUtil.getMissionNamespaces();
		List<String> namespaceList = new ArrayList<String>();
		for(String namespace: namespaces){
			namespaceList.add(namespace);
		}
		Collections.sort(namespaceList);
		System.out.println("Mission namespaces:");
		for(String namespace : namespaceList){
			// Each namespace is printed with a trailing colon, the form run accepts for listing
			// that namespace.
			String temp = namespace +":";
			System.out.println("  "+temp);
		}
	}
	
	/**
	 * Prints supported image types
	 */
	
	protected void queryImageTypes(){
		ImageTypeLookup itLookup = imageConfig.getImageLookup();
		// Ids come in the order they were added to the lookup and are not sorted here.
		String[] imTypes = itLookup.getImageIds();
		if(imTypes==null || imTypes.length==0){
			System.out.println("No Image Types Found.");
			return;
		}
		List<Entry> entries = new ArrayList<Entry>();
		for(String imid: imTypes){
			String imName = itLookup.getImageName(imid);
			String imDesc = itLookup.getImageDescription(imid);
			String name;
			String desc;
			// Missing names and descriptions get placeholder text; present ones are wrapped in
			// single quotes.
			if(imName == null){
				name = "(no name)";
			}
			else{
				name = "'"+imName+"'";
			}
			if(imDesc == null){
				desc = "(no description)";
			}
			else{
				desc = "'"+imDesc+"'";
			}
			Entry entry = new Entry();
			entry.imageType = name; //Add name as imageType for display
			entry.productType = imid; //Add id as productType for display
			entry.descr = desc;
			entries.add(entry);
		}
		
		//Add header to display
		Entry summ = new Entry();
		// The header and divider are inserted at positions 0 and 1 before formatting, so they
		// count toward the column widths and print first.
		summ.productType = "Id";
		summ.imageType = "Name";
		summ.descr = "Description";
		entries.add(0,summ);
		
		Entry divider = new Entry();
		divider.imageType = "---------------";
		divider.productType = "---------------";
		divider.descr = "---------------";
		entries.add(1, divider);
		formatEntries(entries);
	}
	
	
	/**
	 * Runs the tool on the given query. Uses parseQuery() to figure out search type.
	 * @param query
	 */
	public void run(String query){
		// Flags are matched case-insensitively before parsing, so -help is never taken as a
		// product type. A null or empty query skips them and, through parseQuery, reaches
		// queryAll.
		if(query != null && !query.equals("")){
			if(query.equalsIgnoreCase("-help") || query.equalsIgnoreCase("help")){
				showHelp();
				return;
			}
			if(
					query.equalsIgnoreCase("-missions") || 
					query.equalsIgnoreCase("-namespaces") ||
					query.equalsIgnoreCase("-mission") ||
					query.equalsIgnoreCase("-namespace")
			){
				queryNamespaces();
				return;
			}
			if(
					query.equalsIgnoreCase("-imagetype") || 
					query.equalsIgnoreCase("-imagetypes") ||
					query.equalsIgnoreCase("-image") ||
					query.equalsIgnoreCase("-images")
			){
				queryImageTypes();
				return;
			}
		}
		String[] qr = parseQuery(query);
		String namespace = qr[0];
		String prodType = qr[1];

		// Both parts present selects queryFullProductType, only a namespace selects
		// queryNamespace, only a product selects queryProductType, and neither selects queryAll.
		if (namespace != null && prodType != null) {
			//Namespace and prod type
			queryFullProductType(namespace, prodType);
		} else if (namespace != null) {
			//Just namespace, no prod type
			queryNamespace(namespace);
		} else if (prodType != null) {
			//Just prod type, no namespace
			queryProductType(prodType);
		} else {
			//Nothing at all. Just print out everything.
			queryAll();
		}
	}

	/**
	 * Creates a ProductQueryTool and runs it on the given query.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		String query = null;// By default, do query all

		// No arguments leave query null, which lists everything; more than one argument exits with
		// status 1.
		if (args.length == 1) {
			//query = namespace:prodtype
			query = args[0];
		} else if (args.length > 1) {
			System.err.println("Too many args");
			System.exit(1);
		}

		ImageConfiguration ic = null;

		// The singleton is instantiated before getConfiguration is called; a null configuration
		// ends the program with status 1.
		new ImageConfigurationSingleton();
		ic = ImageConfigurationSingleton.getConfiguration();
		if (ic == null) {
			System.err
					.println("Could not create an instnace of ImageConfiguraiton.");
			System.exit(1);
		}


		ProductQueryTool tool = new ProductQueryTool(ic);
		tool.run(query);

	}

}
