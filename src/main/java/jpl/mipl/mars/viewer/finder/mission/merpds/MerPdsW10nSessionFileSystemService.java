package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;
import jpl.mipl.mars.viewer.finder.w10n.UrlUtils;
import jpl.mipl.mars.viewer.finder.w10n.W10nServiceBase;

/**
 * Builds the edr and rdr directory URLs to query for Mer PDS data
 * served as a file system.
 *
 */
public class MerPdsW10nSessionFileSystemService  extends W10nServiceBase
                                                 implements MerPdsW10nService {
  protected static final String sol_dir = "sol";
  protected static final String edr_dir = "edr";
  protected static final String rdr_dir = "rdr";
  
  protected static final boolean RDR_QUERY_USE_PATTERN = false;
  
  public static final String PROPERTY_PRINT_DEBUG = "miv.merpdsw10nfsservice.debug.enabled";
  /**
   * Read once at class load from PROPERTY_PRINT_DEBUG, defaulting to false.
   */
  protected static boolean printDebug = false;
  
  static {
    checkForDefaultUseOverride();
  }
 
  /**
   * treeRoot is not stored; each query method takes the root as a parameter, which is why main can
   * pass null.
   */
  public MerPdsW10nSessionFileSystemService(URL treeRoot) {
  }
  
  protected static void checkForDefaultUseOverride() {
    String str = System.getProperty(PROPERTY_PRINT_DEBUG, "false");
    if (str != null) {
      printDebug = Boolean.parseBoolean(str);
    }
    
  }
  
  
  /**
   * Given a tree root URL, builds for every instrument path a URL like
   *  
   *       <root>/microimager/data/sol0075/edr
   *       <root>/navcam/data/sol0080/edr
   *  
   *  URLs that are malformed are left out.
   */
  @Override
  public URL[] getEdrQueryUrls(URL treeRoot, String sol, String[] instrumentPaths) {
	 URL[] results = new URL[0];
	 URL edrUrl = null;
	 String root = UrlUtils.removeEndingSlash(treeRoot.toExternalForm());
	 String edrUrlStr;
	 List<URL> urlList = new ArrayList<URL>();
	 for (int i = 0; i < instrumentPaths.length; i++) {
		 String instPath = instrumentPaths[i];
		 edrUrlStr = root + "/" + instPath + "/" + 
		  		"data" + "/" +
		  		sol_dir + sol + "/" + edr_dir;
		 try {
			 edrUrl = new URL(edrUrlStr);
		 } catch (MalformedURLException e) {
			 e.printStackTrace();
			 edrUrl = null;
		 }
		 if (edrUrl != null) {
			 urlList.add(edrUrl);
		 }
	 }
	 results = urlList.toArray(results);
     return results;
  }

  @Override
  public URL[] getRdrQueryUrls(URL treeRoot, URL edrUrl, String who, String filters, String wcardExp) {
	 String edrUrlStr = edrUrl.toExternalForm();
	 String rdrUrlStr;  
	 
	 // strip the file name and the edr directory to get the sol directory
	 // Note that this _assumes_ the edr directory name is unchanged.
	 for (int i = 0; i < 2; i++) {
		 edrUrlStr = UrlUtils.getParentUrl(edrUrlStr);
	 }
	 rdrUrlStr = UrlUtils.removeEndingSlash(edrUrlStr);
	 URL[] rdrUrls = new URL[0];
	 String searchUrlStr = null;
	 try {
		  // The edr directory is listed first, then rdr. If either URL is malformed, an empty
		  // array is returned and nothing is searched. who, filters and wcardExp are not used to
		  // build these URLs.
		  rdrUrls = new URL[2];
		 searchUrlStr = rdrUrlStr + '/' + edr_dir + '/';
		 rdrUrls[0] = new URL(searchUrlStr);  // look in edr dir
		
		 searchUrlStr = rdrUrlStr + '/' + rdr_dir + '/';
		 rdrUrls[1] = new URL(searchUrlStr);  // look in rdr dir
	} catch (MalformedURLException e) {
		 rdrUrls = new URL[0];
	 }
     return rdrUrls;
     
  }

  /**
   * Lists one URL and prints each resource. Exits with status 2 on a wrong argument count or any
   * error.
   */
  public static void main(String[] args) {
	  if (args.length != 1) {
		  System.err.println("Expected a URL!");
		  System.exit(2);
	  }
	  try {
		  URL url = new URL(args[0]);
		  MerPdsW10nSessionFileSystemService service = new MerPdsW10nSessionFileSystemService(null);
		  List<FileResource> results = service.queryFiles(url);
		  for (FileResource result:results) {
			  String line = result.toString();
			  System.out.println(line);
		  }
	  } catch (Exception e) {
		  e.printStackTrace();
		  System.exit(2);
	  }
  }
  
}
