package jpl.mipl.mars.viewer.finder.w10n;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.security.SessionURL;
import jpl.mipl.mars.viewer.security.SessionUrlResult;
import jpl.mipl.mars.viewer.util.FileResourceMetadataCache;
import jpl.mipl.mars.viewer.util.JsonUtils;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * Reads w10n JSON listings and turns their leaves (files) and nodes (folders) into FileResources.
 * Subclasses supply the service-specific parts.
 */
public abstract class W10nServiceBase implements W10nService {

	/**
	 * A size or modified value of -1 means the listing supplied no such attribute.
	 */
	public class EntryData {
		String location;
		long size;
		long modified;
		String name;

		public EntryData() {
			size = -1;
			modified = -1;
		}
	}

	//
	// Constants that precisely match the W10n metadata JSON "keys".
	//

	public static final String KEY_LEAVES = "leaves";
	public static final String KEY_NODES = "nodes";
	public static final String KEY_NAME = "name";
	public static final String KEY_ATTRIBUTES = "attributes";
	public static final String KEY_MODIFIED = "mtime";
	public static final String KEY_SIZE = "size";
	public static final String KEY_W10N = "w10n";
	public static final String KEY_IDENTIFIER = "identifier";
	public static final String KEY_PATH = "path";
	public static final String KEY_VALUE = "value";
	public static final String KEY_TYPE = "type";

	public static final String TYPE_GLOB = "fs.glob";

	//
	// Variables
	//
	
	protected String dateFormatStr = "yyyy-MM-dd HH:mm:ss";
	protected String dateFormatTZStr = "yyyy-MM-dd HH:mm:ssZ";
	/**
	 * Appended to every time string before parsing with dateFormatTZStr, so server times are read
	 * as UTC.
	 */
	protected String serverTZ = "-0000";// Zulu time is expected
	protected DateFormat dateFormat = null;

	/** System property used for debug/logging information */
	public static final String PROPERTY_PRINT_DEBUG = "miv.w10nservice.debug.enabled";
	/**
	 * Set once by the static block at class load; changing the property afterwards has no effect.
	 */
	protected static boolean printDebug = false;
	
	static {
		checkForDefaultUseOverride();
	}

	/**
	 * Constructor
	 */
	public W10nServiceBase() {
		initialize();
	}

	
	protected static void checkForDefaultUseOverride() {
		String print_debug_str = System.getProperty(PROPERTY_PRINT_DEBUG,
				"false");
		if (print_debug_str != null) {
			boolean print_debug = Boolean.parseBoolean(print_debug_str);
			printDebug = print_debug;
		}
	}

	/**
	 * Initialization method
	 */
	protected void initialize() {
		// SimpleDateFormat is not thread-safe, so one service object should not parse times on
		// several threads at once.
		dateFormat = new SimpleDateFormat(dateFormatTZStr);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jpl.mipl.mars.viewer.finder.w10n.W10nService#queryFiles(java.net.URL)
	 */
	public List<FileResource> queryFiles(URL url) throws IOException {
		List<FileResource> file_resources = null;

		List<EntryData> entry_list = null;

		URL use_url = massageUrl(url);

		use_url.getQuery();

		Map<String, Object> json_container = readJsonFromUrl(use_url);
		if (json_container != null) {
			entry_list = extractFileList(json_container);
		}
		// Gets the caller's URL, not the one with output=json. Only its protocol, host and port
		// are used for item locations. A null entry_list gives an empty result.
		file_resources = gatherResults(url, entry_list);

		// Only file queries feed the metadata cache; folder queries do not.
		cacheRemoteFileMetadata(file_resources);

		return file_resources;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * jpl.mipl.mars.viewer.finder.w10n.W10nService#queryFolders(java.net.URL)
	 */
	public List<FileResource> queryFolders(URL url) throws IOException {
		List<FileResource> file_resources = null;
		List<EntryData> entry_list = null;

		URL use_url = massageUrl(url);

		use_url.getQuery();

		Map<String, Object> json_container = readJsonFromUrl(use_url);
		if (json_container != null) {
			entry_list = extractFolderList(json_container);
		}
		file_resources = gatherResults(url, entry_list);

		return file_resources;
	}

	/**
	 * Massage the URL (make sure it has the "output=json" set) so that the
	 * service returns json rather than html output.
	 */
	protected URL massageUrl(URL url) {
		String query_str = url.getQuery();

		// Assign initially to same (so that we can continue even if we can't
		// make a new URL)
		URL use_url = url;

		// Add a query
		if (query_str == null || (!query_str.contains("output=json") && !query_str.contains("output%3Djson"))) {
			try {
				use_url = new URL(url.toExternalForm() + (query_str == null ? "?" : "&") + "output" + "=" + "json");
			} catch (MalformedURLException e) {
				// Returns null if the extended URL cannot be built.
				use_url = null;
			}
		}
		
		return use_url;
	}

	protected List<FileResource> gatherResults(URL url, List<EntryData> entry_list) {
		List<FileResource> file_resources = new ArrayList<FileResource>();

		if (entry_list != null) {
			// Create a file resource for each item
			for (EntryData entry_data : entry_list) {
				String item_url_str = null;
				try {
					item_url_str = getRealUrl(url, entry_data.location);
				} catch (MalformedURLException e) {
					// The entry is still returned, with a null location.
					item_url_str = null;
				}

				FileResource file_res = new FileResource(entry_data.name);
				file_res.setModificationTime(entry_data.modified);
				file_res.setSize(entry_data.size);
				file_res.setLocation(item_url_str);

				file_resources.add(file_res);
			}
		}

		return file_resources;
	}

	protected Map<String, Object> readJsonFromUrl(URL url) throws IOException {
		Map<String, Object> json_container = null;
		BufferedReader reader = null;
		InputStream in_stream = null;
		
		try {
			// Open connection via SessionURL
			SessionURL java_url = new SessionURL(url.toString());
			SessionUrlResult result = java_url.open();
			if (result.isSuccessful()) {
				in_stream = result.getStream();
			}
		} catch (IOException e) {
			System.err.println("Warning: Could not read URL " + url.toExternalForm());
			in_stream = null;
		}
		// A failed open returns null instead of throwing, which callers treat as an empty listing.
		if (in_stream == null) {
			return json_container;
		}

		try {
			reader = new BufferedReader(new InputStreamReader(in_stream, Charset.forName("UTF-8")));

			String json_text = readAll(reader);
			if (printDebug) {
				System.out.println("DEBUG::W10nHttpFSService::URL = "
						+ url.toString() + "\nJSON TEXT = " + json_text + "\n");
			}
			
			// Text that does not look like a JSON collection yields null and is never parsed.
			if (JsonUtils.looksLikeJsonCollection(json_text)) {
				json_container = parseJson(json_text); 
			}
		} finally {
			// Closing the reader also closes the stream underneath; the stream is closed directly
			// only if the reader was never made.
			if (reader != null) {
				reader.close();
			} else if (in_stream != null) {
				in_stream.close();
			}
		}
		return json_container;
	}

	protected String readAll(Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		// Reads one UTF-16 unit at a time; surrogate pairs arrive as two units and are kept
		// intact.
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	protected List<EntryData> extractFileList(Map<String, Object> json_container) {
		List<EntryData> entry_list = null;
		if (json_container == null) {
			return null;
		}
		
		entry_list = new ArrayList<EntryData>();

		String path_for_items = getPathForItems(json_container);
		if (json_container.containsKey(KEY_LEAVES)) {
			Object leaves_obj = json_container.get(KEY_LEAVES);
			if (leaves_obj instanceof List<?>) {
				List<Object> leaves_list = (List<Object>) leaves_obj;

				for (Object obj : leaves_list) {
					if (obj instanceof Map<?,?>) {
						Map<String, Object> item = (Map<String, Object>) obj;
						EntryData entry_data = loadFileData(item);
						if (entry_data != null) {
							// We cannot construct FileResources until we know
							// of path to leaf items
							entry_data.location = path_for_items + entry_data.name;
							entry_list.add(entry_data);
						}
					}
				}
			}
		}
		return entry_list;
	}

	/**
	 * Cache remote file metadata (stats for each file)
	 * 
	 * @param file_resources
	 */
	protected void cacheRemoteFileMetadata(List<FileResource> file_resources) {
		for (FileResource file_resource: file_resources) {
			file_resource.getLocation();
			file_resource.getModificationTime();
			FileResourceMetadataCache.getInstance().addEntry(file_resource);
		}
	}

	protected List<EntryData> extractFolderList(Map<String, Object> json_container) {
		List<EntryData> entry_list = null;
		if (json_container == null) {
			return null;
		}

		entry_list = new ArrayList<EntryData>();

		String path_for_items = getPathForItems(json_container);
		if (json_container.containsKey(KEY_NODES)) {
			Object nodes_obj = json_container.get(KEY_NODES);
			if (nodes_obj instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Object> nodes_list = (List<Object>) nodes_obj;
				for (Object obj : nodes_list) {
					if (obj instanceof Map<?,?>) {
						Map<String, Object> item = (Map<String, Object>) obj;
						EntryData entry_data = loadFileData(item);
						if (entry_data != null) {
							// We cannot construct FileResources until we know
							// of path to leaf items
							entry_data.location = path_for_items + entry_data.name;
							entry_list.add(entry_data);
						}
					}
				}
			}
		}
		return entry_list;
	}

	/**
	 * Load file data (name, modification time and size)
	 * 
	 * @param item_data
	 * @return entry data, or null if the item has no name
	 */
	protected EntryData loadFileData(Map item_data) {
		EntryData entry_data = null;

		// Items without a name are skipped by the callers.
		if (item_data.containsKey(KEY_NAME)) {
			String name = item_data.get(KEY_NAME).toString();
			entry_data = new EntryData();
			entry_data.name = name;

			// Is there metadata to get as well?
			Object attr_obj = item_data.get(KEY_ATTRIBUTES);
			if (attr_obj instanceof List<?>) {
				List<Object> attr_list = (List<Object>) attr_obj;

				int count = attr_list.size();
				for (int i = 0; i < count; i++) {
					Object attr_obj2 = attr_list.get(i);
					if (attr_obj2 instanceof Map<?,?>) {
						Map<String, Object> attr_map = (Map<String, Object>) attr_obj2;
						// Check for modified time
						if (attr_map.containsValue(KEY_MODIFIED)) {
							long mod_time = parseModTime(attr_map.get(KEY_VALUE).toString());
							entry_data.modified = mod_time;
						}
						// Check for file size
						if (attr_map.containsValue(KEY_SIZE)) {
							long size = parseSize(attr_map.get(KEY_VALUE).toString());
							entry_data.size = size;
						}
					}
				}
			}
		}

		return entry_data;
	}

	/**
	 * Get absolute path for items that follow (based on 'path':'identifier'
	 * values, and the type of directory entry).
	 * 
	 * @param json_container
	 * @return path for items, or null if path, identifier or type is missing
	 */
	protected String getPathForItems(Map<String, Object> json_container) {
		String result = null;

		String identifier_value = null;
		String path_value = null;
		String type_value = null;

		if (json_container.containsKey(KEY_W10N)) {
			Object w10n_obj = json_container.get(KEY_W10N);
			if (w10n_obj instanceof List<?>) {
				List<Object> w10n_list = (List<Object>) w10n_obj;
				if (!w10n_list.isEmpty()) {
					Iterator<Object> iter = w10n_list.iterator();
					boolean need_values = true;
					// need_values is never cleared, so every element is scanned and a later
					// element with the same name overwrites an earlier one.
					while (iter.hasNext() && need_values) {
						Object elem_obj = iter.next();
						if (elem_obj instanceof Map<?,?>) {
							Map<String, Object> elem_data = (Map<String, Object>) elem_obj;
							if (elem_data.containsKey(KEY_NAME)
									&& elem_data.containsKey(KEY_VALUE)) {
								// Check against possible names
								if (elem_data.get(KEY_NAME).toString()
										.equals(KEY_IDENTIFIER)) {
									identifier_value = elem_data.get(KEY_VALUE).toString();
								} else if (elem_data.get(KEY_NAME).toString()
										.equals(KEY_PATH)) {
									path_value = elem_data.get(KEY_VALUE).toString();
								} else if (elem_data.get(KEY_NAME).toString()
										.equals(KEY_TYPE)) {
									type_value = elem_data.get(KEY_VALUE).toString();
								}
							}
						}
					}
				}
			}
		}

		// All three values are required, otherwise the result is null. A glob listing uses path +
		// "/". Any other type concatenates path and identifier directly.
		if (type_value != null && path_value != null && identifier_value != null) {
			if (type_value != null && type_value.equalsIgnoreCase(TYPE_GLOB)) {
				result = path_value + "/";
			} else {
				result = path_value + identifier_value;
			}
		}

		return result;
	}

	protected long parseModTime(String time_str) {
		long result = 0;

		// For a time string in "yyyy-MM-dd HH:mm:ss" form, "-0000" is appended so the "Z" pattern
		// parses it as UTC. A string that cannot be parsed gives 0.
		time_str += serverTZ;// Append the server time zone
		Date mod_date = null;
		try {
			mod_date = dateFormat.parse(time_str);
		} catch (ParseException e) {
			mod_date = null;
		}
		if (mod_date != null) {
			result = mod_date.getTime();
		}

		return result;
	}

	/**
	 * Parse file size (provided only in bytes) into a long.
	 * 
	 * @param size_str
	 * @return size in bytes, or 0 if it cannot be parsed
	 */
	protected long parseSize(String size_str) {
		// A size that cannot be parsed gives 0, which differs from the -1 that means the size was
		// absent.
		long result = 0;
		try {
			result = Long.parseLong(size_str);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	/**
	 * Parsing package override
	 */
	public class MyHttpContainerFactory implements ContainerFactory {
		/**
		 * LinkedHashMap keeps the JSON key order of each object.
		 */
		public Map createObjectContainer() {
			return new LinkedHashMap();
		}

		/**
		 * The name matches the json-simple ContainerFactory method; renaming it would stop it
		 * being called by the parser.
		 */
		public List creatArrayContainer() {
			return new LinkedList();
		}

	}

	protected Map<String, Object> parseJson(String text) {
		JSONParser par = new JSONParser();
		Map<String, Object> conf = null;
		MyHttpContainerFactory fact1 = new MyHttpContainerFactory();
		try {
			// A parse error is printed and null is returned.
			conf = (Map<String, Object>) par.parse(text, fact1);
		} catch (org.json.simple.parser.ParseException e) {
			System.out.println(e);
		}
		
		return conf;
	}

	/**
	 * TBD this may not be precisely right for all FileResource Locations -- we use 
	 * W10n URL front end to wrap actual files that are on the file system. We re-use
	 * the relative locations we find and place onto the base w10n URL.
	 * @param query_url
	 * @param relative_path
	 * @return real url string
	 * @throws MalformedURLException
	 */
	public String getRealUrl(URL query_url, String relative_path) throws MalformedURLException {
		String real_url_str = null;
		
		URL url2 = new URL(query_url.getProtocol(), query_url.getHost(), query_url.getPort(), "");
		// Strip leading slash, if there is one
		String url2_str = url2.toExternalForm();
		if (url2_str.endsWith("/") && relative_path.startsWith("/")) {
			relative_path = relative_path.substring(1);
		} 
		// Append the relative path.
		real_url_str = url2.toExternalForm() + relative_path;
		
		return real_url_str;
	}
}
