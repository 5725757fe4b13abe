/*
 * Implements MarsImageFileFinder for a viewer that shows one image of a caller-chosen type, with
 * an optional source image underneath, and never searches an archive. setImage and setSource store
 * paths after checking that local files can be read, and setImage also makes the image's parent
 * the root. EDR and RDR queries always throw. The classification methods return fixed answers: one
 * overlay id, no geometry, size, projection or eye type, and no thumbnails. Products are told
 * apart only by file name: the one matching the image gets the image type, every other gets
 * SOURCE_TYPE, and isTypeSource then reports those as sources.
 */
package jpl.mipl.jade.viewer;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import jpl.mipl.mars.viewer.api.Constants;
import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionResultWrapper;
import jpl.mipl.mars.viewer.finder.MissionSpecInstrumentInfo;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.finder.UnderlySelector;
import jpl.mipl.mars.viewer.finder.util.DefaultImageComparator;
import jpl.mipl.mars.viewer.finder.util.DefaultResultWrapper;
import jpl.mipl.mars.viewer.finder.util.DefaultUiContext;
import jpl.mipl.mars.viewer.finder.util.DefaultUnderlySelector;
import jpl.mipl.mars.viewer.finder.util.FileFinderCollectionUtil;
import jpl.mipl.mars.viewer.mesh.api.DefaultMeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * A file finder for a single image of a given type, shown over an optional
 * source (background) image, whatever their names.  It does not search: the
 * viewer sets the image and the source, and the root is the image's
 * directory.  All images share one overlay id, geometry, size, projection and
 * eye type, so that they overlay each other.
 */
public class SimpleImageFileFinder implements MarsImageFileFinder {

	/**
	 * Returned both as the finder type and as the overlay id of every product, so all products
	 * fall into one overlay group.
	 */
	public static final String TYPE = "GENERIC_SIMPLE";

	/** type of every image other than the one set with setImage */
	public static final String SOURCE_TYPE = "EDR";

	/**
	 * Stays null until setImage or setRoot runs; isLocal treats a null root as local.
	 */
	protected String _root;
	protected String _imagePath;
	protected String _imageType;
	protected String _sourcePath;
	protected SessionCredential _credential;

	/**
	 * Each helper is created once per finder and returned by its getter. The UI context and the
	 * underly selector are given this finder.
	 */
	protected SolRange _solRange = new SolRange();
	protected Comparator _comparator = new DefaultImageComparator();
	protected MissionSpecUiContext _uiContext = new DefaultUiContext(this);
	protected MissionResultWrapper _resultWrapper = new DefaultResultWrapper();
	protected UnderlySelector _underlySelector = new DefaultUnderlySelector(this);
	protected MeshFramework _meshFramework = new DefaultMeshFramework();

	/**
	 * Sets the image and its type; the image's directory becomes the root.
	 * 
	 * @throws FileFinderException if a local image cannot be read
	 */
	public void setImage(String path, String typeName) throws FileFinderException {
		// The check runs before any field changes, so a failed check leaves the previous image,
		// type and root in place.
		checkReadable(path);
		_root = FileResourceUtils.getParentname(path);
		_imagePath = path;
		_imageType = typeName;
	}

	/**
	 * Sets the source (background) image; null or "" for none.
	 * 
	 * @throws FileFinderException if a local image cannot be read
	 */
	public void setSource(String path) throws FileFinderException {
		// "" becomes null before the check, so both mean no source; a null path skips the check.
		if ("".equals(path))
			path = null;
		checkReadable(path);
		_sourcePath = path;
	}

	protected void checkReadable(String path) throws FileFinderException {
		// Only local paths are tested, through File.canRead; non-local paths are accepted without
		// a check. The failure carries code -3013.
		if (path != null && FileResourceUtils.isLocal(path) && !new File(path).canRead())
			throw new FileFinderException("Image '" + path + "' does not exist or cannot be read.", -3013);
	}

	public String getType() {
		return TYPE;
	}

	public void setRoot(String rootUrl) throws FileFinderException {
		_root = rootUrl;
	}

	public String getRoot() {
		return _root;
	}

	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
		// Both queries fail with code -3014, because the finder holds only the images set on it.
		throw new FileFinderException(TYPE + " finder holds a single image and does not search.", -3014);
	}

	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
		throw new FileFinderException(TYPE + " finder holds a single image and does not search.", -3014);
	}

	public List removeThumbnails(List filenameList) {
		// The same list is returned unchanged, since isThumbnail reports no product as a
		// thumbnail.
		return filenameList;
	}

	public String formatSol(int solNumber) {
		// Plain decimal with no padding: 7 gives "7".
		return String.valueOf(solNumber);
	}

	/**
	 * @return the source image path, whatever the product
	 */
	public String getSourceProductPath(String productName) throws FileFinderException {
		// The product name is ignored; the result is null when no source is set.
		return _sourcePath;
	}

	public SolRange getSolRange() {
		return _solRange;
	}

	public String getEdrThumbnail(String edrFilename, List associatedFilenames) {
		return null;
	}

	public String getProductNamespace() {
		return null;
	}

	public int translateEyeStringToType(String eyeTypeString) {
		return Constants.EYE_TYPE_NONE;
	}

	public boolean isLocal() {
		// True when no root has been set yet, or when the root is local.
		return _root == null || FileResourceUtils.isLocal(_root);
	}

	public void setCredential(SessionCredential credentials) {
		_credential = credentials;
	}

	public SessionCredential getCredential() {
		return _credential;
	}

	/**
	 * Each of these type getters returns a new one-element array holding the matching NONE
	 * constant, consistent with the extract methods below.
	 */
	public int[] getProjectionTypes() {
		return new int[] { Constants.PROJECTION_TYPE_NONE };
	}

	public int[] getSizeTypes() {
		return new int[] { Constants.SIZE_TYPE_NONE };
	}

	public int[] getGeometryTypes() {
		return new int[] { Constants.GEOMETRY_TYPE_NONE };
	}

	public int[] getEyeTypes() {
		return new int[] { Constants.EYE_TYPE_NONE };
	}

	public MeshFramework getMeshFramework() {
		return _meshFramework;
	}

	public String extractFilename(String path) {
		// Cuts after the later of the last '/' and the last platform separator, so both URL-style
		// and local paths work. On Windows, "a/b\c.img" gives "c.img". With neither separator
		// present, -1 + 1 keeps the whole string.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
	}

	public String extractInstrumentId(String productName) {
		return "";
	}

	public String extractInstrument(String productName, short numberingType) {
		return "";
	}

	public String extractInstrumentCategory(String productName) {
		return "";
	}

	/**
	 * @return the type given with the image for the image (compared by file
	 *         name), else SOURCE_TYPE
	 */
	public String extractImageType(String productName, short typeFilter) {
		// Only file names are compared, so a product in another directory with the image's file
		// name also gets the image type. Before setImage, every product gets SOURCE_TYPE.
		if (_imagePath != null && extractFilename(productName).equals(extractFilename(_imagePath)))
			return _imageType;
		return SOURCE_TYPE;
	}

	public List extractImageTypes(List productNames, short typeFilter) {
		// Delegates to FileFinderCollectionUtil, passing this finder.
		return FileFinderCollectionUtil.extractImageTypes(this, productNames, typeFilter);
	}

	public int extractEyeType(String productName, short typeFilter) {
		return Constants.EYE_TYPE_NONE;
	}

	public int extractGeometryType(String productName) {
		return Constants.GEOMETRY_TYPE_NONE;
	}

	public int extractSizeType(String productName) {
		return Constants.SIZE_TYPE_NONE;
	}

	public int extractProjectionType(String productName) {
		return Constants.PROJECTION_TYPE_NONE;
	}

	public int extractVisualizationType(String productName) {
		return 1;
	}

	public String extractSclk(String productName) {
		return null;
	}

	public String extractVersion(String productName, short typeFilter) {
		return null;
	}

	public boolean isThumbnail(String productName) {
		return false;
	}

	public boolean isThumbnailType(String typeCode) {
		return false;
	}

	public boolean isNominal(String productName) {
		return false;
	}

	public boolean isTypeNominal(String typeCode) {
		return false;
	}

	/**
	 * @return whether the type is not that of the image
	 */
	public boolean isTypeSource(String typeCode) {
		// The complement of extractImageType: any type other than the image type counts as a
		// source, so SOURCE_TYPE is a source unless the image type is also "EDR". null is never a
		// source. Before setImage, every non-null type is a source.
		return typeCode != null && !typeCode.equals(_imageType);
	}

	public boolean isProductNameFormatted(String productName) {
		return false;
	}

	public boolean isStereoPair(String leftProductName, String rightProductName) {
		return false;
	}

	public String getGroupId(String productName) {
		return null;
	}

	public String getOverlayId(String productName) {
		// Every product shares the same id, so all images overlay each other.
		return TYPE;
	}

	public String[] getInstrumentTypes() {
		return new String[0];
	}

	public String[] getRdrTypes() {
		return new String[0];
	}

	public String[] getCameraEyeTypes() {
		return new String[0];
	}

	public Comparator getImageComparator() {
		return _comparator;
	}

	public MissionSpecUiContext getUIContext() {
		return _uiContext;
	}

	public MissionResultWrapper getResultWrapper() {
		return _resultWrapper;
	}

	public MissionSpecInstrumentInfo getInstrumentInfo() {
		// No instrument info is available, so callers get null.
		return null;
	}

	public UnderlySelector getUnderlySelector() {
		return _underlySelector;
	}
}
