package jpl.mipl.mars.viewer.finder.mission.mslpdsmosaic;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * This implementation builds off of the session service and queries the file system directly.
 */

public class MslPdsMosaicW10nSessionFileSystemService extends W10nServiceBase implements MslPdsMosaicW10nService {

    protected static final String sol_dir = "SOL"; // MSL images under the SOL dir
    protected static final boolean RDR_QUERY_USE_PATTERN = false;

    public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsmosaicw10nfsservice.debug.enabled";

    protected static boolean printDebug = false;

    static {
        checkForDefaultUseOverride();
    }

    /**
     * The URL argument is not stored, so main can pass null.
     */
    public MslPdsMosaicW10nSessionFileSystemService(URL url) {
        super();
    }

    protected static void checkForDefaultUseOverride() {
        // This is read once at class load and defaults to false.
        String s = System.getProperty(PROPERTY_PRINT_DEBUG, "false");        
        if (s != null) {
            printDebug = Boolean.parseBoolean(s);
        }
        
    }

    /**
     * Returns URLs (rooted at the url passed in) of the SOL directories of the passed in
     * instrument paths, each ending with a slash.
     */
    @Override
    public URL[] getEdrQueryUrls(URL rootUrl, String solNo, String[] productTypes) {

        URL[] urls = new URL[0]; // start with an empty list;
        String solPath = null;
        String rootDirPath = null;
        rootDirPath = UrlUtils.removeEndingSlash(rootUrl.toExternalForm());

        URL[] dirPaths = null;
        List dirPathList = new ArrayList();
        // Add the roots from the products

        for (int ii = 0; ii < productTypes.length; ii++) {
            String ping = productTypes[ii];
            String resolvedSol = sol_dir + solNo + "/";
            String prod_path = rootDirPath + "/" + ping + "/" + resolvedSol;
            URL tmpUrl;
            try {
                tmpUrl = new URL(prod_path);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                tmpUrl = null;
            }
            if (tmpUrl != null) {
                dirPathList.add(tmpUrl); // Add the url for the query
            }
        }

        // Passing a zero-length URL[] makes toArray allocate a URL[] of the right size.
        return (URL[]) dirPathList.toArray(urls); // Copy the list into the URLs to be returned
    }

    /**
     * Returns the URL of the directory holding the passed in EDR, ending with a slash.
     * Only the EDR URL is used.
     */
    @Override
    public URL[] getRdrQueryUrls(URL rootUrl, URL edrUrl, String productType, String productName, String rdrWildcardPortion) {

        URL[] result = new URL[0];
        String parentDirUrlStr = UrlUtils.removeEndingSlash(UrlUtils.getParentUrl(edrUrl.toExternalForm()));
        try {	            
            result = new URL[1];
            String ss = parentDirUrlStr + "/"; // Make sure there's a slash
            result[0] = new URL(ss); 
        } catch (MalformedURLException e) {
            result = new URL[0];
        }
        
        return result;
    }
    
    /**
     * Lists the directory at the single URL argument. It exits with status 2 on a wrong argument
     * count or any failure.
     */
    public static void main(String[] args) {
        
        if (args.length != 1) {
            System.err.println("Expected a URL!");
            System.exit(2);
        }
        try {
            URL u = new URL(args[0]);
            MslPdsMosaicW10nSessionFileSystemService queryWebService = new MslPdsMosaicW10nSessionFileSystemService(null);
            List fileResources = queryWebService.queryFiles(u);
            for (Iterator iterator = fileResources.iterator(); iterator.hasNext();) {
                FileResource fileResource = (FileResource) iterator.next();
                String rep = fileResource.toString();
                System.out.println(rep);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }
    }
}
