/*
 * Lists files from a w10n web service. queryFiles makes sure the query asks for JSON output,
 * downloads and parses the response, pulls the "leaves" entries into EntryData records, and turns
 * each one into a FileResource. Each location is the query URL's protocol, host and port plus the
 * identifier and path prefix from the response and the leaf name. An unreadable URL or a JSON
 * parse error yields an empty listing, and bad sizes or times become zero. The remaining public
 * helpers build sol-based EDR and RDR query URLs from fixed directory names.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nService;

import org.json.simple.parser.JSONParser;

/**
 * Implements a service to derive file listings from certain URLs.  
 * Expects w10n JSON structure.
 * 
 */
public class MslW10nFileSystemService implements W10nService {

	/**
	 * JSON keys read from the w10n response; KEY_NAME is used both for leaf names and for the name
	 * field of w10n entries.
	 */
	final static public String KEY_LEAVES = "leaves";
	final static public String KEY_NAME = "name";
	final static public String KEY_ATTRIBUTES = "attributes";
	final static public String KEY_MODIFIED = "mtime";
	final static public String KEY_SIZE = "size";
	final static public String KEY_W10N = "w10n";
	final static public String KEY_IDENTIFIER = "identifier";
	final static public String KEY_PATH = "path";
	final static public String KEY_VALUE = "value";
	
	protected URL url;
	/**
	 * The pattern used by parseModTime for the mtime attribute.
	 */
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected DateFormat dateFormat;
	
	
	/**
	 * The given URL is only stored; queryFiles works on the URL passed to it.
	 */
	public MslW10nFileSystemService(URL url) {
		this.url = url;
		initialize();
	}
	
	protected void initialize() {
		dateFormat = new SimpleDateFormat(dateFormatStr);
	}

	/** Retrieve the list of files from the given URL  */
	@Override
	public List<FileResource> queryFiles(URL queryUrl) throws IOException {
		List<EntryData> files = null;
		
		// Check/modify the query string so we make sure there is the needed parameter
		//   for JSON output.
		URL url = queryUrl;
		String queryString = queryUrl.getQuery();
		
		// Accept the parameter both URL encoded ('=' as %3D) and plain.
		if ((queryString == null) || (
				!queryString.contains("output=json") && !queryString.contains("output%3Djson"))) {
			String outputUrlStr = queryUrl.toExternalForm() + ((queryString == null) ? "?" : "&") + "output=json";
			url = new URL(outputUrlStr);
		}
		
		// Convert the JSON to a list structure
		Map<String, Object> jsonData = this.readJsonFromUrl(url);
		
		// A null map, from a failed read or parse, leaves files null, and the result is an empty
		// list.
		if (jsonData != null) {
			files = extractFileList(jsonData);
		}
		
		List<FileResource> listing = new ArrayList<FileResource>();
		if (files != null) {
			FileResource file;
			for (EntryData entry : files) {
				file = new FileResource(entry.name);
				file.setModificationTime(entry.modified);
				file.setSize(entry.size);
				// The location is built from queryUrl, not from the rewritten url; both share the
				// same protocol, host and port.
				file.setLocation(getRealUrl(queryUrl, entry.location));
				listing.add(file);
			}
		}
			
		return listing;
	}
	
	
	protected Map<String, Object> readJsonFromUrl(URL url) throws IOException {
		InputStream inputStream = null;
		try {
			// An open failure is only reported on stderr, and the method then returns null instead
			// of throwing.
			inputStream = url.openStream();  
		} catch(IOException ioe) {
			// It's ok, just means some data is missing or not available.
			System.err.println("Warning: Could not read URL " + url.toExternalForm());
		}           
		
		Map<String, Object> data = null;
		if (inputStream == null) {
			return data;
		}
		BufferedReader reader = null;
		try {
			// The response is decoded as UTF-8 regardless of what the server declares.
			reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
			String json = readAll(reader);
			data = parseJson(json);
		} finally {
			// Closing the reader also closes the wrapped stream, so the stream is closed directly
			// only when the reader was never built.
			if (reader != null) {
				reader.close();
			} else if (inputStream != null) {
				inputStream.close();
			}
		}
		return data;
	}

	protected String readAll(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		// Reads one character at a time until read returns -1 at end of stream.
		while ((cp = reader.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	
	protected List<EntryData> extractFileList(Map<String, Object> data) {
		List<EntryData> files = null;
		if (data != null) {
			files = new ArrayList<EntryData>();
			
			// Find the path
			String urlPortion = getPathForItems(data);
			
			// Find the leaves
			if (data.containsKey(KEY_LEAVES)) {
				Object leaves = data.get(KEY_LEAVES);
				if (leaves instanceof List<?>) {
					// Process each leaf
					EntryData item;
					for (Object node : (List<?>) leaves) {
						// Leaves that are not JSON objects are skipped, and so are objects without
						// a name, because loadFileData returns null for them.
						if (node instanceof Map<?,?>) {
							// Load the file resource data from the leaf.
							item = loadFileData((Map<?, ?>) node);
							
							// Send to list for return.
							if (item != null) {
								item.location = urlPortion + item.name;
								files.add(item);
							}							
						}
					}
				}
			}
		}
		return files;
	}
	
	protected EntryData loadFileData(Map<?,?> node) {
		EntryData file = null;
		// Get the name
		if (node.containsKey(KEY_NAME)) {
			// A name is required; without it the leaf is dropped and no other field is read.
			String name = node.get(KEY_NAME).toString();
						
			file = new EntryData();
			file.name = name;
			
			// Get attributes data
			if (node.containsKey(KEY_ATTRIBUTES)) {
				Object rawAttrList = node.get(KEY_ATTRIBUTES);
				if (rawAttrList instanceof List<?>) {
					List<?> attrList = (List<?>) rawAttrList;
					if (!attrList.isEmpty()) {
						// Only the first element of the attributes list is read; size "1024"
						// becomes 1024, and a missing mtime or size stays 0.
						Object attrContainer = attrList.get(0);
						
						// Get attribute fields
						if (attrContainer instanceof Map<?,?>) {
							Map<?, ?> attrData = (Map<?, ?>) attrContainer;
							if (attrData.containsKey(KEY_MODIFIED)) {
								file.modified = parseModTime(attrData.get(KEY_MODIFIED).toString());
							}
							if (attrData.containsKey(KEY_SIZE)) {
								file.size = parseSize(attrData.get(KEY_SIZE).toString());
							}						
						}
					}
				}
			}			
		}
		
		return file;
	}
	
	/**
	 * Construct from the w10n data of a node the path portion to prefix to the names
	 * of its items.  This looks at the w10n list for: 
	 * <br>
	 * 1. If w10n.value.name == "identifier" then, w10n.value.value<br>
	 * 2. If w10n.value.name == "path" then, w10n.value.value
	 * 
	 * Identifier and path are combined if both found.
	 *  
	 * @param data data node with needed w10n information
	 * @return Path information portion, as described above.
	 */
	protected String getPathForItems(Map<String,Object> data) {
		String path;
		
		String identifierPortion = null;
		String pathPortion = null;
		
		if (data.containsKey(KEY_W10N)) {
			Object w10nData = data.get(KEY_W10N);
			
			if ((w10nData instanceof List<?>)) {
				List<?> w10nList = (List<?>) w10nData;
				if (!w10nList.isEmpty()) {
					// Look for name=identifier or path
					boolean hasNotFoundAll = true;
					// Each matching entry overwrites the previous value, so if a name repeats, its
					// last occurrence wins.
					for (Object w10nNode : w10nList) {
						if ((w10nNode instanceof Map<?,?>) && hasNotFoundAll) {
							Map<?, ?> w10nEntry = (Map<?, ?>) w10nNode;
							if (w10nEntry.containsKey(KEY_NAME) && w10nEntry.containsKey(KEY_VALUE)) {
								if (w10nEntry.get(KEY_NAME).toString().equals(KEY_IDENTIFIER)) {
									identifierPortion = w10nEntry.get(KEY_VALUE).toString();
								} else if (w10nEntry.get(KEY_NAME).toString().equals(KEY_PATH)) {
									pathPortion = w10nEntry.get(KEY_VALUE).toString();
								}
							}
						}
					}
				}
			}
		}
		
		if ((identifierPortion != null) && (pathPortion != null)) {
			// For example identifier "/a" and path "/b/" combine to "/a/b/".
			path = identifierPortion + pathPortion;
		} else if (identifierPortion != null) {
			path = identifierPortion;
		} else if (pathPortion != null) {
			path = pathPortion;
		} else {
			path = null;
		}
		return path;
	}
	
	protected long parseModTime(String timeStr) {
		long time = 0;
		Date d = null;
		
		try {
			// A value that does not match dateFormatStr gives 0 instead of an exception.
			d = dateFormat.parse(timeStr);
		} catch (ParseException pe) {
			d = null;
		}
		
		if (d != null) {
			time = d.getTime();
		}
		
		return time;
	}
	
	protected long parseSize(String sizeStr) {
		long size = 0;

		try {
			// A value such as "12x" or "" gives 0.
			size = Long.parseLong(sizeStr);
		} catch(NumberFormatException nfe) {
			size = 0;				
		}
		return size;
	}
	
	

    protected Map<String, Object> parseJson(String jsonStr) {

        Map<String, Object> json = null;
    	
        JSONParser parser = new JSONParser();
        
        
	    // Use custom factory, for ordered map parameters.	    
	    MyContainerFactory containerFactory = new MyContainerFactory();
	    
	    
	    try{
	        // On a parse error the exception is printed and null is returned, which queryFiles
	        // turns into an empty listing.
	        json = (Map<String, Object>) parser.parse(jsonStr, containerFactory);
	    } catch(org.json.simple.parser.ParseException pe){
	    	System.out.println(pe);
	    }
	    
	    
	    return json;
    }
    
	@Override
	public List<FileResource> queryFolders(URL url) throws IOException {
		// Always returns null.
		return null;
	}
	
	/**
	 * Holds the fields of one leaf between parsing and the FileResource conversion.
	 */
	class EntryData {
		String location;
		long size;
		long modified;
		String name;
	}
	
	
	/**
	 * Takes a single URL argument, prints each listed file, and exits with status 2 on a wrong
	 * argument count or any error.
	 */
	protected static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			MslW10nFileSystemService service = new MslW10nFileSystemService(null);
			List<FileResource> files = service.queryFiles(url);
			String fileEntry;
			for (FileResource entry : files) {
				fileEntry = entry.toString();
				System.out.println(fileEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
		
		
	}

	public String getRealUrl(URL baseUrl, String path) throws MalformedURLException {
		// Build a URL from the path+file name with the base url
		String url;
		URL clone = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), "");
		url = clone.toExternalForm() + path;
		return url;
	}
	
	protected final static String sol_dir = "sol";
	protected final static String opgs_dir = "opgs";
	protected final static String edr_dir = "edr";
	protected final static String rdr_dir = "rdr";
	
	public URL[] getEdrQueryUrls(URL rootUrl, String solName, String[] edrSubsets) {
		URL[] EMPTY_URLS = new URL[0];		
		String base = rootUrl.toExternalForm();
		URL url;
		List<URL> urlList = new ArrayList<URL>();
		
		String edrAddition = "/" + opgs_dir + "/" + edr_dir + "/";
		String edrAddition2;
		String urlStr;
		for (int s = 0; s < edrSubsets.length; s++) {
			edrAddition2 = edrSubsets[s];
			urlStr = base + sol_dir + "/" + solName + edrAddition + edrAddition2 + "/";
			try {
				// A subset that makes a malformed URL is skipped, so the array can be shorter than
				// edrSubsets.
				url = new URL(urlStr);   
			} catch (MalformedURLException mue) {
				url = null;
				mue.printStackTrace();
			}
			if (url != null) {
				urlList.add(url);
			}
		}
		return urlList.toArray(EMPTY_URLS);
	}
	
	public URL[] getRdrQueryUrls(URL rootUrl, URL previousQueryUrl, String collectionName, String solName, String instrName) {
		URL[] EMPTY_URLS = new URL[0];
		String base = previousQueryUrl.toExternalForm();
		
		// trim off last 3 parts
		for (int p = 0; p < 3; p++) {
			base = base.substring(0, base.lastIndexOf("/"));
		}
		
		URL[] urls;
		try {
			urls = new URL[] {
							new URL(base + "/" + edr_dir + "/" + solName + "/"),
							new URL(base + "/" + rdr_dir + "/" + solName + "/")
							};
		} catch (MalformedURLException mue) {
			// If either URL is malformed, the result is an empty array rather than a partial one.
			urls = new URL[] {};
		}
		return urls;
	}

	
}
