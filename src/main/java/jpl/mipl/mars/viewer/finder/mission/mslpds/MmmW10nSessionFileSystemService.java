package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * W10n service that builds directory query URLs for an MMM PDS archive file system.
 */
public class MmmW10nSessionFileSystemService extends W10nServiceBase implements MmmPdsW10nService {
    
    protected static final String data_dir = "DATA";
    protected static final String rdr_dir = "RDR";
    protected static final String surface_dir = "SURFACE";
    /**
     * Gives "DATA/RDR/SURFACE/", inserted between the instrument folder and the sol.
     */
    protected static final String path_entry = data_dir + "/" + rdr_dir + "/" + surface_dir + "/";
    
    /** If true, use the wildcard expression as the RDR query URL. */
    protected static final boolean RDR_QUERY_USE_PATTERN = false;
    
    /** Property affecting whether or not diagnostic output is printed. */
    public static final String PROPERTY_PRINT_DEBUG = "miv.mslpdsw10nfsservice.debug.enabled";
    /**
     * Set once at class load from PROPERTY_PRINT_DEBUG.
     */
    protected static boolean printDebug = false;
    
    static {
        checkForDefaultUseOverride();
    }
    
    /**
     * Constructor
     * @param rootUrl root URL (not used)
     */
    public MmmW10nSessionFileSystemService(URL rootUrl) {
    }
    
    /**
     * Reads the system property that enables diagnostic output.
     */
    protected static void checkForDefaultUseOverride() {
        final String propName = PROPERTY_PRINT_DEBUG;
        // The "false" fallback means an absent property turns output off; debugEnabled is never
        // null here.
        String debugEnabled = System.getProperty(propName, "false");
        if (null != debugEnabled)
            printDebug = Boolean.parseBoolean(debugEnabled);
    }
    
    
    /**
     * Produce the query urls for the EDR directories of a sol, one per EDR path fragment.
     * @param treeRootUrl
     * @param sol
     * @param edrPathsFrac EDR directory names below the root
     * @return array of query URLs
     */
    public URL[] getEdrQueryUrls(URL treeRootUrl, String sol, String[] edrPathsFrac) {
        URL[] edrQryUrlArray = new URL[0]; // type template for the returned array
        // The trailing slash is removed so the "/" added below does not double it.
        String edrQryUrlAppendable = UrlUtils.removeEndingSlash(treeRootUrl.toExternalForm());

        // Get EDR query URL string for each distinct EDR folder.
        String version = null;
        String fullRddPath = null;
        String fullEdrQryUrlStr = null;
        URL fullEdrQryUrl = null;
        List edrQryUrls = new ArrayList();
        for (int i=0; i<edrPathsFrac.length; i++) {
            fullRddPath = edrPathsFrac[i]; // e.g. m_mmm_mardi_atlas-v1007_rdr_suff
            // Example: sol "0155" gives "<root>/<fragment>/DATA/RDR/SURFACE/0155/".
            fullEdrQryUrlStr = edrQryUrlAppendable + "/" + fullRddPath + "/" + path_entry + sol + "/"; 

            // Generate URL from string to query.
            fullEdrQryUrl = null;
            try {
                fullEdrQryUrl = new URL(fullEdrQryUrlStr);
            }
            catch (MalformedURLException ex) {
                ex.printStackTrace();
                // A malformed URL is logged and left out, so the result can be shorter than
                // edrPathsFrac.
                fullEdrQryUrl = null;
            }
            if (fullEdrQryUrl != null) edrQryUrls.add(fullEdrQryUrl);
        }
        // The zero-length array only fixes the runtime type of the returned array.
        return (URL[]) edrQryUrls.toArray(edrQryUrlArray);
    }
    
    
    /**
     * Produce the query url for RDRs: the directory containing the given product.
     * @param treeRootUrl
     * @param productPathUrl
     * @param sol
     * @param instrument
     * @param wildcardExpression
     * @return array of query URLs
     */
    public URL[] getRdrQueryUrls(URL treeRootUrl, URL productPathUrl, String sol, String instrument, String wildcardExpression) {
        // RDRs are looked for in the directory that holds the product; productPathUrl must be
        // non-null.
        String edrPath = UrlUtils.removeEndingSlash(UrlUtils.getParentUrl(productPathUrl.toExternalForm()));
        URL[] rdrQueryUrls = new URL[0];
        
        // This flag is a constant false, so only the directory branch below runs.
        if (RDR_QUERY_USE_PATTERN) {
            rdrQueryUrls = new URL[0];
            try {
                rdrQueryUrls = new URL[1]; // pointing to just the one edr file
                rdrQueryUrls[0] = new URL(wildcardExpression);
            } catch (MalformedURLException muex) {
                rdrQueryUrls = new URL[0];
            }
        }
        else {
            rdrQueryUrls = new URL[1]; // pointing to just the one EDR directory
            String thumbSrcEdrPath = edrPath;
            try {
                rdrQueryUrls[0] = new URL(thumbSrcEdrPath);
            } catch (MalformedURLException muex) {
                // A directory that cannot be made into a URL yields an empty array rather than an
                // exception.
                rdrQueryUrls = new URL[0];
            }
        }
        return rdrQueryUrls;
    }
    
    
    /**
     * Main wrapper to list the files found at the supplied URL.
     * 
     * @param args specify URL as one and only argument
     */
    public static void main(String[] args)
    {
       if (args.length != 1) {
          System.err.println("Expected a URL!");
          // Exit status 2 is used both for bad usage and for any failure.
          System.exit(2);
       }
       
       try {
          URL url = new URL(args[0]);
          
          // The root URL is not needed just to list one location.
          MmmW10nSessionFileSystemService swl = new MmmW10nSessionFileSystemService(null);
          
          List<FileResource> listing = swl.queryFiles(url);
          
          for (FileResource res : listing) {
             String path = res.toString();
             
             System.out.println(path);
          }
        }
        catch(Exception e)
        {
           e.printStackTrace();
           System.exit(2);
        }
    }   
}
