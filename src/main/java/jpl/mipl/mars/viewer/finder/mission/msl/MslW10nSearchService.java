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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.W10nService;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Search service based client for W10n data
 */
public class MslW10nSearchService implements W10nService {

	/**
	 * Keys of the top-level search response object; the entry list is read from the "result" key.
	 */
	public static final String KEY_TOTAL = "total";
	public static final String KEY_RESULT = "result";
	
	/**
	 * Keys read from each entry object in the result list; an entry needs a name, and the other
	 * three are optional.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_MODIFIED = "mtime";
	public static final String KEY_SIZE = "size";
	public static final String KEY_PATH = "path";
	
	
	protected URL url;
	
	protected String dateFormatStrA = "yyyy-MM-dd HH:mm:ss";
	
	protected String dateFormatStrB = "yyyy-MM-dd'T'HH:mm:ss";
	
	protected DateFormat dateFormatA;
	
	protected DateFormat dateFormatB;
	
	public MslW10nSearchService(URL url) {
		this.url = url;
		initialize();
	}
	
	/**
	 * Initialize the service, setting up some components needed internally.
	 */
	protected void initialize() {
		// The two patterns differ only in the 'T' between the date and the time.
		dateFormatA = new SimpleDateFormat(dateFormatStrA);
		dateFormatB = new SimpleDateFormat(dateFormatStrB);
	}
	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.w10n.W10nService#queryFiles(java.net.URL)
	 */
	@Override
	public List<FileResource> queryFiles(URL url) throws IOException {
		// Returns an empty list, never null, when the feed cannot be read or parsed. Each entry's
		// location is rebuilt against the protocol, host and port of the query URL.
		List<EntryData> dataList = null;
		Map<String, Object> jsonData = this.readJsonFromUrl(url);
		if (jsonData != null) {
			dataList = extractFileList(jsonData);
		} 
		List<FileResource> resultList = new ArrayList<FileResource>();
		if (dataList == null) {
			return resultList;
		}
		FileResource resRec;
		EntryData dataRec;
		for (Iterator dataIter = dataList.iterator(); dataIter.hasNext();) {
			dataRec = (EntryData) dataIter.next();
			resRec = new FileResource(dataRec.name);
			resRec.setModificationTime(dataRec.modified);
			resRec.setSize(dataRec.size);
			// An entry without "path" keeps a null location, and string concatenation in
			// getRealUrl then appends the text "null".
			resRec.setLocation(getRealUrl(url, dataRec.location));
			resultList.add(resRec);
		}
		return resultList;
	}
	

	
	/* (non-Javadoc)
	 * @see jpl.mipl.mars.viewer.finder.w10n.W10nService#queryFolders(java.net.URL)
	 */
	@Override
	public List<FileResource> queryFolders(URL url) throws IOException {
		return null;
	}
	
	/**
	 * Read JSON info from a URL.
	 * 
	 * @param url URL to the JSON feed
	 * @return Map representation of JSON
	 * @throws IOException If an I/O error occurred
	 */
	protected Map<String,Object> readJsonFromUrl(URL url) throws IOException {
		// Returns null when the stream is null or the text is not valid JSON. I/O errors from
		// opening or reading propagate.
		Map<String,Object> jsonObj = null;
		InputStream is = null;
		BufferedReader in = null;
		
		is = url.openStream(); 
		if (is == null) {
			return jsonObj;
		}
		
		try {
			in = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			String jsonText = readAll(in);
			jsonObj = parseJson(jsonText);
			return jsonObj;
		}
		finally {
			// Closing the BufferedReader also closes the wrapped stream, so the stream is closed
			// directly only when the reader was never built.
			if (in != null) {
				in.close();
			}
			else if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Read all the data from a Reader, and give back the result as a single string.
	 * 
	 * @param reader Reader to read from
	 * @return Full content read from the Reader
	 * 
	 * @throws IOException If an I/O error occurred
	 */
	protected String readAll(Reader reader) throws IOException {
		// Reads one char at a time, so callers should pass a buffered reader.
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = reader.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}
	
	
	/**
	 * Extract out entry data from the JSON info.
	 * 
	 * @param jsonData Parsed JSON result from web service call
	 * 
	 * @return Listing of entry data
	 */
	protected List<EntryData> extractFileList(Map<String, Object> jsonData) {
		// Returns null only for null input. Otherwise it returns a list, empty when "result" is
		// missing, is not a list, or holds no named object entries. Non-object entries are
		// skipped.
		List<EntryData> dataList = null;
	
		if (jsonData == null) {
			return dataList;
		}
		
		dataList = new ArrayList<EntryData>();
		
		if (jsonData.containsKey(KEY_RESULT)) {
			Object jsonResult = jsonData.get(KEY_RESULT);
			if (jsonResult instanceof List) {
				List jsonResultList = (List) jsonResult;
				
				Map jsonRecData;
				EntryData dataRec;
				Object resultEntry;
				for (Iterator resultIter = jsonResultList.iterator(); resultIter.hasNext(); ) {
					resultEntry = resultIter.next();
					if (resultEntry instanceof Map) {
						jsonRecData = (Map) resultEntry;
						
						// Only process url's that have a name
						dataRec = loadFileData(jsonRecData);
						if (dataRec != null) {
							dataList.add(dataRec);
						}
					}
				}
			}
		}
		return dataList;
	}
	
	/**
	 * Load data from a single JSON object (where the object represents 1 file)
	 * 
	 * @param jsonRec JSON record
	 * 
	 * @return Entry data for the given record
	 */
	protected EntryData loadFileData(Map jsonRec) {
		// Returns null when the record has no "name". A missing path, mtime or size leaves null, 0
		// and 0.
		EntryData dataRec = null;
		
		// Only process url's that have a name
		if (jsonRec.containsKey(KEY_NAME)) {
			String name = jsonRec.get(KEY_NAME).toString();
			
			// Trim any trailing slash
			if (name.endsWith("/")) {
				name = name.substring(0, name.length() -  1);
			}
			
			dataRec = new EntryData();
			dataRec.name = name;
			
			if (jsonRec.containsKey(KEY_PATH)) {
				dataRec.location = jsonRec.get(KEY_PATH).toString();
			}
			if (jsonRec.containsKey(KEY_MODIFIED)) {
				dataRec.modified = parseModTime(jsonRec.get(KEY_MODIFIED).toString());
			}
			if (jsonRec.containsKey(KEY_SIZE)) {
				String sizeStr = jsonRec.get(KEY_SIZE).toString();
				dataRec.size = parseSize(sizeStr);
			}
		}
		return dataRec;
	}
	
	/**
	 * Parse the modified time from the given string.
	 * @param timeStr String time value
	 * @return Parsed long date
	 */
	protected long parseModTime(String timeStr) {
		// mtime must be whole-number text. A value the parser read as a decimal, e.g. 12.0, fails
		// here and becomes 0, as does any non-numeric text.
		long result = 0;
		try {
			result = Long.parseLong(timeStr);
		}
		catch (NumberFormatException nfe) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Parse a size from the given size string.
	 * @param sizeStr String version of size
	 * @return Parsed long size
	 */
	protected long parseSize(String sizeStr) {
		// Non-integer text yields 0, so 0 also covers an unknown size.
		long result = 0;
		try {
			result = Long.parseLong(sizeStr);
		}
		catch (NumberFormatException nfe) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * Parse JSON into a Map.
	 * 
	 * @param jsonStr JSON string
	 * 
	 * @return Map representation of JSON
	 */
	protected Map<String,Object> parseJson(String jsonStr) {
		// Returns null on malformed JSON after printing the error. A top-level JSON array yields a
		// List, and the cast to Map throws ClassCastException.
		Map<String, Object> jsonMap = null;
		
		JSONParser parser = new JSONParser();
		// Objects become LinkedHashMaps, so key order follows the response.
		ContainerFactory containerFactory = new MySearchContainerFactory(); 
		
		String jsonText = jsonStr;
		try {
			 jsonMap = (Map<String, Object>) parser.parse(jsonText, containerFactory);
		}
		catch (ParseException pe) {
			System.out.println(pe);
		}
		
		return jsonMap;
	}
	
	/**
	 * Simple test method.
	 * 
	 * @param args Arguments
	 */
	static protected void main(String[] args) {
		
		// Exits with status 2 on a wrong argument count or on any failure.
		if (args.length != 1) {
			System.err.println("Expected a URL!");
			System.exit(2);
		}
		
		try {
			URL url = new URL(args[0]);
			
			// queryFiles reads the URL it is given, not the one passed to the constructor.
			MslW10nSearchService service = new MslW10nSearchService(null);
			
			List<FileResource> fileList = service.queryFiles(url);
			FileResource rec;
			for (Iterator iter = fileList.iterator(); iter.hasNext(); ) {
				rec = (FileResource) iter.next();
				String recStr = rec.toString();
				System.out.println(recStr);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(2);
		}
	}
	
	/**
	 * Get URL to real file based on what was passed in and the query resulting information.
	 * 
	 * @param url Original URL used in query
	 * @param queryResultData Data returned from the query
	 * @return Real URL to real file
	 * @throws MalformedURLException Invalid URL generated
	 */
	public String getRealUrl(URL url, String queryResultData) throws MalformedURLException {
		URL protocolUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "");
		String protocolPath = protocolUrl.toExternalForm();
		return protocolPath + queryResultData;
	}
	
	/**
	 * Get URL's for querying EDR info.
	 * 
	 * @param url Original URL used in query
	 * @param sol Sol number
	 * @param pids product identifiers
	 * @return Array containing URL's to query EDR info.
	 */
	public URL[] getEdrQueryUrls(URL url, String sol, String[] pids) {
		URL[] queryUrls = null;
		
		String baseUrl = url.toExternalForm();

		String edrPrefix = "path:/*sol/" + sol + "/opgs/edr/";
		String idSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		query.append("w10n.type:fs.dir AND type:leaf");
		query.append(" AND (");
		for (int index = 0; index < pids.length; ++index) {
			query.append(edrPrefix).append(pids[index]).append(idSuffix);
			if (index < (pids.length - 1)) {
				query.append(" OR " );
			}
		}
		query.append(" ) ");
		
		String query1Str = query.toString();
		
		Base64.encodeBase64URLSafeString(query1Str.getBytes());
		Base64.encodeBase64(query1Str.getBytes(), false, true);
		
		// Standard alphabet with padding, unlike the RDR query, which uses the URL-safe form.
		byte[] query1Byte = Base64.encodeBase64(query1Str.getBytes());
		query1Str = new String(query1Byte);
		
		// A single page from start=0 holding at most 500 results; no further pages are requested.
		int limit = 500;
		String optionsStr = "?output=json&start=0&limit=" + limit + "&query=" + query1Str;
		
		String fullUrl = baseUrl + optionsStr;
		
		URL queryUrl1;
		try {
			queryUrl1 = new URL(fullUrl);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			queryUrl1 = null;
		}
		
		// The element is null when the URL could not be built.
		queryUrls = new URL[] { queryUrl1 } ;
		return queryUrls;
	}
	
	/**
	 * Get URL's for querying RDR info.
	 * 
	 * @param url Original URL used in query
	 * @param edrUrl EDR file URL
	 * @param sol Sol number
	 * @param productId product ID
	 * @param edrUrlToSearch Additional filter (unused)
	 * @return Array containing URL's to query RDR batch info.
	 */
	public URL[] getRdrQueryUrls(URL url, URL edrUrl, String sol, String productId, String edrUrlToSearch) {
		URL[] queryUrls = null;
		
		String baseUrl = url.toExternalForm();
		
		String sampleUrl = edrUrl.toExternalForm();
		
		String edrSearchPrefix = "path:/*sol/" + sol + "/opgs/edr/" + productId;
		String rdrSearchPrefix = "path:/*sol/" + sol + "/opgs/rdr/" + productId;
		String idSuffix = "/*IMG";
		
		StringBuffer query = new StringBuffer();
		query.append("w10n.type:fs.dir AND type:leaf");
		query.append(" AND (");
		String[] prefixArr = new String[]{edrSearchPrefix, rdrSearchPrefix};
		for (int index = 0; index < prefixArr.length; ++index) {
			query.append(prefixArr[index]).append(idSuffix);
			if (index < (prefixArr.length - 1)) {
				query.append(" OR " );
			}
		}
		query.append(")");
		
		String query1Str = query.toString();
		
		// URL-safe Base64 without padding: '-' and '_' replace '+' and '/', so the value needs no
		// further escaping.
		query1Str = Base64.encodeBase64URLSafeString(query1Str.getBytes());
		
		// A single page of at most 5000 results.
		int limit = 5000;
		String optionsStr = "?output=json&start=0&limit=" + limit + "&query=" + query1Str;
		
		String fullUrl = baseUrl + optionsStr;
		
		URL queryUrl1;
		try {
			queryUrl1 = new URL(fullUrl);
		}
		catch (MalformedURLException me) {
			me.printStackTrace();
			queryUrl1 = null;
		}
		
		queryUrls = new URL[] { queryUrl1 } ;
		
		return queryUrls;
	}
	
	/**
	 * Class for holding data about an entry in a catalog listing.
	 */
	class EntryData {
		String location;
		long size;
		long modified;
		String name;
	}
	
}
