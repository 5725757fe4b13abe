/*
 * Loads a JSON object from a URL into an order-preserving Map, and gives a quick shape test for
 * JSON text. read opens the stream and reads it whole as UTF-8, then hands the text to parseJson.
 * For https it uses UrlUtils.openHttpsUrl when the miv.https.check.disabled system property was
 * true at class load. Open and parse failures print a message and give null, while read errors
 * propagate as IOException.
 */
package jpl.mipl.mars.viewer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A miscellaneous JSON utility methods class.
 */
public class JsonUtils {
    
    protected static final String PROTOCOL_HTTPS = "https";
    protected static final boolean DISABLE_HTTP_CHECKS_DEFAULT = false;
    /**
     * Set once when the class loads; later changes to the system property apply only if
     * checkEnvironment runs again.
     */
    protected static boolean _disableHttpsChecks = DISABLE_HTTP_CHECKS_DEFAULT;

    static {
        checkEnvironment();
    }

    protected static void checkEnvironment() {
        String disable = System.getProperty("miv.https.check.disabled");
        if (disable != null) {
            // Boolean.parseBoolean is true only for "true" in any case, so any other value leaves
            // the checks enabled.
            _disableHttpsChecks = Boolean.parseBoolean(disable);
        }
    }

    public static Map<String,Object> read(URL url) throws IOException {
        if (url == null) {
            return null;
        }
        Map<String,Object> data = null;

        InputStream is = null;
        try {
            if (url.getProtocol().equalsIgnoreCase(PROTOCOL_HTTPS) &&
                shouldDisableHttpsChecks()) {
                is = UrlUtils.openHttpsUrl(url);
            } else {
                is = url.openStream();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.err.println("Warning: Could not read URL " + url.toExternalForm());
            is = null;
        }
        
        if (is == null) {
            return data;
        }
        
        BufferedReader reader = null;
        try {
            reader = new
                BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(reader);
            data = parseJson(jsonText);
        } finally {
            if (reader != null) {
                reader.close();
            } else if (is != null) {
                is.close();
            }
        }
        
        return data;
    }
    
    public static boolean shouldDisableHttpsChecks() {
        return _disableHttpsChecks;
    }
   
    protected static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        // The BufferedReader keeps these one-character reads from reaching the stream one at a
        // time.
        while ((cp = reader.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    protected static Map<String,Object> parseJson(String jsonText) {
        Map<String,Object> data = null;
        JSONParser parser = new JSONParser();
        // LinkedHashMap keeps object keys in document order, and arrays become LinkedLists.
        ContainerFactory containerFactory = new ContainerFactory(){
            public List creatArrayContainer() {
                return new LinkedList();
            }
            public Map createObjectContainer() {
                return new LinkedHashMap();
            }
        };
		
        try {
            // Only a top-level JSON object passes the cast; a top-level array throws
            // ClassCastException. Malformed text prints the error and gives null.
            data = (Map)parser.parse(jsonText, containerFactory);
        } catch (ParseException pe) {
            System.out.println(pe);
        }
        return data;
    }

    /**
     * Prints each line of a fixed HTTPS endpoint with a "POP: " prefix and exits with status 1 on
     * any failure.
     */
    public static void main(String args[]) {
        String path = "";
        String host = "scdb.example";
        int port = 9443;
        path = "/scdb-1.0/characterEntry/sol?sol=1&json=true";
        URL url = null;
        try {
            url = new URL("https://" + host + ":" + port + path);
        } catch (Exception e) {
            e.printStackTrace();
            url = null;
        }
        try {
            InputStream is = UrlUtils.openHttpsUrl(new URL("https://scdb.example:9443/scdb-1.0/characterEntry/sol?sol=1&json=true"));
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is));
            String line = null;
            while ((line = lnr.readLine()) != null) {
                System.out.println("POP: " + line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Only the first and last characters are checked after trimming, and not whether they pair, so
     * "{1]" counts. Null input throws NullPointerException.
     */
    public static boolean looksLikeJsonCollection(String possibleJson) {
        boolean isCollection = false;
        possibleJson = possibleJson.trim();
        if ((possibleJson.startsWith("{") || possibleJson.startsWith("[")) &&
            (possibleJson.endsWith("}") || possibleJson.endsWith("]"))) {
            isCollection = true;
        }
        return isCollection;
    }
}
