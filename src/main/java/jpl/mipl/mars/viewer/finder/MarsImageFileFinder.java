package jpl.mipl.mars.viewer.finder;

import java.io.File;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.security.SessionCredential;

/**
 * 
 * MarsImageFileFinder.Java
 * 
 * Defines a simple API for searching for image files.
 */

public interface MarsImageFileFinder extends MissionSpecFileInfo {

	
	/**
	 * This is the platform file separator, "\" on Windows. Remote roots use "/" regardless.
	 */
	public static final String SLASH = File.separator;
	
	
	
	/**
	 * Gets the type of file this object knows about (mer, phx, msl, etc)
	 * @return
	 */
	public String getType();
	
	/**
	 * Sets a new root/directory for the finder. 
	 * 
	 * @param rootUrl
	 */
	public void setRoot(String rootUrl) throws FileFinderException;
	
	/**
	 * gets the current root directory
	 * @return
	 */
	public String getRoot();
	
	/**
	 * for a query for EDRs on the tree
	 * @param query
	 * @return
	 */
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException;
	
	/**
	 * Queries RDRs, whether mono, left, right or stereo.
	 */
	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException;
	
	/**
	 * discards thumbnail files (if any) from list
	 * @param filenameList
	 * @return
	 */
	public List removeThumbnails(List filenameList);
	
	/**
	 * The base implementation reserves Integer.MIN_VALUE for "N/A" and -1 for "UNK".
	 */
	public String formatSol(int solNumber);	
	
	public String getSourceProductPath(String productName) throws FileFinderException;

	public SolRange getSolRange();
	
	/**
	 * May return null, and the base implementation always does.
	 */
	public String getEdrThumbnail(String edrFilename, List associatedFilenames);
	
	public String getProductNamespace();
	
	/**
	 * The base implementation returns 0 for null, empty or unrecognized eye strings.
	 */
	public int translateEyeStringToType(String eyeTypeString);
	
	/**
	 * The base equals counts only local finders as equal.
	 */
	public boolean isLocal();
	
	public void setCredential(SessionCredential credentials);
	
	public SessionCredential getCredential();
	
	/**
	 * Returns list of supported projection types
	 * @return
	 */
	public int[] getProjectionTypes();
	
	/**
	 * Returns list of supported image sizes
	 * @return
	 */
	public int[] getSizeTypes();
	
	/**
	 * Returns list of supported image geometries
	 * @return
	 */
	public int[] getGeometryTypes();
	
	/**
	 * Returns list of supported perspective/eye types
	 * @return
	 */
	public int[] getEyeTypes();

	public MeshFramework getMeshFramework();
	
}
