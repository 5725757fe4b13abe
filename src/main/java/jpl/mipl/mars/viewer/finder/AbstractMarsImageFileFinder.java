/*
 * Base class for image finders that holds a search root, either a readable local directory or a
 * URL, plus a default comparator, group identifier, underlay selector, mesh framework and
 * directory searcher. Querying and product-name parsing are left to subclasses. The constructor
 * builds these defaults first, then validates the root through setRoot and creates the sol range.
 * Helpers such as getOverlayId, extractInstrument and extractImageTypes combine the subclass
 * extractors into grouping keys and labels. The instrument lookups use _instrumentInfo, which is
 * left null here, so it must be set before they are called.
 */
package jpl.mipl.mars.viewer.finder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.io.DirectorySearchFactory;
import jpl.mipl.mars.viewer.finder.io.IDirectorySearch;
import jpl.mipl.mars.viewer.finder.util.DefaultGroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.DefaultImageComparator;
import jpl.mipl.mars.viewer.finder.util.DefaultUnderlySelector;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.mesh.api.DefaultMeshFramework;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

public abstract class AbstractMarsImageFileFinder implements MarsImageFileFinder {

	private final String className_ = "AbstractMarsImageFileFinder";

	/**
	 * formatSol returns these strings in place of Integer.MIN_VALUE and -1.
	 */
	protected static final String SOL_NOT_APPLICABLE = "N/A",
			SOL_UNKNOWN = "UNK";

	/**
	 * translateEyeStringToType matches these codes case-insensitively and maps them to the
	 * integers 0 to 8.
	 */
	public static final String 
	EYE_STRING_LEFT = "L",
	EYE_STRING_RIGHT = "R",
	EYE_STRING_ANAGLYPH = "A",
	EYE_STRING_STEREO = "S",
	EYE_STRING_MONO = "M",
	EYE_STRING_COLORSTEREO = "C",
	EYE_STRING_COLORGLYPH = "G",
	EYE_STRING_MIXED = "X",
	EYE_STRING_NOTAPPLICABLE = "N",
	EYE_STRING_BOTH = "B";
	/**
	 * When set, this always ends with a separator. setRoot appends one if it is missing.
	 */
	protected String _treeRootStr = null;
	/**
	 * Assigned only for local roots.
	 */
	protected File _treeRoot = null;
	/**
	 * Assigned only for remote roots that parse as a URL.
	 */
	protected URL _treeRootUrl = null;
	protected SolRange _solRange = null;
	protected Comparator _comparator = null;
	protected GroupIdentifier _groupIdentifier = null;
	protected MissionSpecInstrumentInfo _instrumentInfo;
	protected String _productNamespace = null;
	protected SessionCredential _credential = null;
	protected IDirectorySearch _directorySearcher = null;
	protected UnderlySelector _underlySelector = null;
	protected MeshFramework _meshFramework;

	/**
	 * The defaults are created before setRoot runs. If setRoot throws, construction fails with the
	 * same FileFinderException.
	 */
	public AbstractMarsImageFileFinder(String treeRoot) 
			throws FileFinderException {

		_comparator = new DefaultImageComparator();
		_groupIdentifier = new DefaultGroupIdentifier(); // by default
		
		_underlySelector = new DefaultUnderlySelector(this);
		_meshFramework = new DefaultMeshFramework();
		
		_directorySearcher = DirectorySearchFactory.get();
		this.setRoot(treeRoot);
		initSolRange();
	}

	/**
	 * Local roots must exist and be readable, or this throws -3011 or -3012. A remote root that
	 * java.net.URL rejects is ignored without error, and the earlier root is kept. Fields of the
	 * other kind of root are not cleared.
	 */
	public void setRoot(String root) throws FileFinderException {

		boolean isLocal = FileResourceUtils.isLocal(root);
		String sep = null;
		URL url = null;

		if (isLocal) {

			// For example, on Unix "data/mer" becomes "data/mer/" before the File is built.
			if (!root.endsWith(File.separator))
				root = root + File.separator;
			File rootDir = new File(root);
			// this makes it absolute and shortens references up the tree
			rootDir = rootDir.getAbsoluteFile();
			if (!rootDir.exists()) {
				throw new FileFinderException("Directory root '" + root + "' does not exist.", -3011);
			}
			
			if (!rootDir.canRead()) {
				throw new FileFinderException("Directory root '" + root + "' does not have read access.", -3012);
			}
			
			// The string keeps the form the caller gave, which may be relative, while _treeRoot
			// holds the absolute file.
			_treeRootStr = root;
			_treeRoot = rootDir;

		} else { // not local // remote

			sep = "/"; // url needs unattached slash
			if (!root.endsWith(sep))
				root = root + sep;
			// not local, could be valid url
			url = null;
			// The URL constructor checks only syntax. Reachability is not tested.
			try { // only guarantees the floor is there,, not the contents
				url = new URL(root);
			} catch (MalformedURLException me) {
				url = null;
			}

			if (url != null) {
				
				_treeRootStr = root;
				_treeRootUrl = url;
			}

		}
	}

	public abstract String getType();

	public String getRoot() {
		return _treeRootStr;
	}

	/**
	 * For a query for EDRs
	 *  
	 */
	public abstract EdrResult queryEdrs(EdrQuery query)
			throws FileFinderException;

	/**
	 * for a query for RDRs, either mono, left, right, or stereo
	 * 
	 * @param query
	 * @return
	 */
	public abstract RdrResult queryRdrs(RdrQuery query)
			throws FileFinderException;

	
	/**
	 * Returns the text after the last File.separator, or the whole string when there is none. For
	 * example, on Unix "/a/b/x.img" gives "x.img", and a trailing separator gives "".
	 */
	public String extractFilename(String pathStr) {
		String retStr = pathStr; // init for fall through
		int idx = pathStr.lastIndexOf(File.separator);
		if (idx != -1) {
			retStr = pathStr.substring(idx+1);
			if (retStr == null) {
				retStr = pathStr;
			}
		}
		return retStr;
	}
	
	public abstract String extractInstrumentId(String imageProductId);
	
	public abstract String extractImageType(String imageProductId, short typeFilter);
	
	public abstract int extractEyeType(String imageProductId, short typeFilter);
	
	/**
	 * Default used when a subclass does not override it: 0 for any product.
	 */
	public int extractProjectionType(String imageProductId) {
		return 0;
	}
	
	/**
	 * Default used when a subclass does not override it: 1 for any filename.
	 */
	public int extractVisualizationType(String imageFilename) {
		return 1;
	}

	public abstract boolean isThumbnail(String filename);

	public abstract boolean isThumbnailType(String typeCode);
	
	/**
	 * By default these lists are empty.
	 */
	public String[] getInstrumentTypes() {
		return new String[0];
	}
	
	public String[] getRdrTypes() {
		return new String[0];
	}
	
	public String[] getCameraEyeTypes() {
		return new String[0];
	}


	/**
	 * Builds a new list in the input order and leaves the input unchanged. Every element must be a
	 * String, or the cast throws.
	 */
	public List removeThumbnails(List filenameList) {
		List stList = new Vector();
		String cstr = null;
		int listSize = filenameList.size();
		for (int item = 0; item < listSize; item++) {
			cstr = (String) filenameList.get(item);
			if (isThumbnail(cstr)) {
				// skip, don't add it to output list
			} else {
				stList.add(cstr); // keep everything else
			}
		}
		return stList;
	}

	/**
	 * Two finders are equal only if they have the same concrete class name, equal root strings,
	 * and both report isLocal. This means two remote finders are never equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof MarsImageFileFinder)) {
			return false;
		}
		MarsImageFileFinder otherFinder = (MarsImageFileFinder) obj;
		if  (!this.getClass().getName().equals(otherFinder.getClass().getName())) {
			return false;
		}
		String otherRoot = otherFinder.getRoot();
		if  (!this.getRoot().equals(otherRoot)) {
			return false;
		}
		// it's local
		if (this.isLocal() && otherFinder.isLocal())
			return true;
		else 
		    return false;
	}

	/**
	 * For example, 42 gives "42", -1 gives "UNK" and Integer.MIN_VALUE gives "N/A". Other negative
	 * values are printed as they are.
	 */
	public String formatSol(int sol) {
		if (sol == Integer.MIN_VALUE)
			return SOL_NOT_APPLICABLE;
		else if (sol == -1) {
			return SOL_UNKNOWN;
		}

		return sol + "";
	}		

	public abstract String getSourceProductPath(String productname) throws FileFinderException;
	public abstract boolean isTypeNominal(String productname);
	public abstract boolean isTypeSource(String productname);

	/**
	 * Called by the constructor after setRoot. Subclasses can override it to supply a different
	 * range.
	 */
	protected void initSolRange() {
		_solRange = new SolRange();
	}

	public SolRange getSolRange() {

		return _solRange;
	}

	public String getEdrThumbnail(String productName,
			List associatedFilenameList) {
		return null;
	}

	public Comparator getImageComparator() {
		return _comparator;
	}

	public UnderlySelector getUnderlySelector() {
		return _underlySelector;
	}
	
	/**
	 * Returns null when the name is not formatted, when no identifier is set, or when the
	 * identifier throws. In that last case the stack trace is printed.
	 */
	public String getGroupId(String productName) {
		String groupName = null;
		if (isProductNameFormatted(productName) &&
			_groupIdentifier != null) {
			try {
				groupName = _groupIdentifier.getGroupId(productName);
			} catch (GroupIdentifierException gie) {
				gie.printStackTrace();
				groupName = null;
			}
		}
		return groupName;
	}

	/**
	 * Builds a key from the group id followed by the geometry, eye, projection and size codes. The
	 * eye type is read with filter 0.
	 */
	public String getOverlayId(String productName) {
		String unique = null;
		int emy = 0, lft = 0, rgh = 0, str = 0;
		int geometryType = 0,
		    eyeTypeToGroupBy = 0,
		    projectionType = 0,
		    sizeType = 0;
		
		unique = getGroupId(productName);
		if (unique == null) 
			unique = "";
		// group items by mono/stereo, just stereo, or left/right
		eyeTypeToGroupBy = extractEyeType(productName, (short) 0);
		// group items by monochrome, colored, mosaic, or all
		geometryType = extractGeometryType(productName);
		// group items by cylindrical or orthogonal
		projectionType = extractProjectionType(productName);
		sizeType = extractSizeType(productName);
		// For example, group "G1" with geometry 1, eye 4, projection 0 and size 1 gives
		// "G1_1_4_0_1". A null group gives "_1_4_0_1".
		unique = unique + "_" + geometryType + "_" + eyeTypeToGroupBy + "_" + projectionType
		       + "_" + sizeType;
		return unique;
	}
	
	/**
	 * Returns the instrument name for the instrument id extracted from the given product name.
	 * 
	 * @param imageProductName
	 * @param numberingType 
	 * @return the instrument name
	 */
	public String extractInstrument(String imageProductName, 
			                                      short numberingType) {
		// Looks up the name for the extracted instrument id. It throws IllegalArgumentException
		// when the lookup returns null or an empty string.
		String retInstrument = null;
		String instrumentCat = extractInstrumentId(imageProductName);
		retInstrument = _instrumentInfo.getInstrumentName(instrumentCat);
		if (retInstrument == null || retInstrument.equals("")) {
			throw new IllegalArgumentException("AbstractMarsImageFileFinder::extractInstrumentCategory(): "
					+ "Unrecognized instrument type/category '" + instrumentCat + "' from filename.");
		}
		return retInstrument;
	}
	

	/**
	 * Maps the extracted instrument id to its category. It throws IllegalArgumentException on a
	 * null or empty result.
	 */
	public String extractInstrumentCategory(String imageProductName) {
		String instrCat = null;
		String instrumentName = extractInstrumentId(imageProductName);
		instrCat = _instrumentInfo.getInstrumentCategory(instrumentName);
		if (instrCat == null || instrCat.equals("")) {
			throw new IllegalArgumentException("AbstractMarsImageFileFinder::extractInstrumentCategory(): "
					+ "Unrecognized instrument type/category '" + instrumentName + "' from filename.");
		}
		return instrCat;
	}
	
	/**
	 * The TreeSet upper-cases, removes duplicates and sorts the types. For example, "rad", "XYZ"
	 * and "RAD" give ["RAD", "XYZ"]. extractImageType must not return null here, or toUpperCase
	 * throws.
	 */
	public List extractImageTypes(List productNames, short typeCode) {
		TreeSet typeSet = new TreeSet();
		List typeList = new Vector();
		int namesize = productNames.size();
		String imgtype = null;
		for (int item = 0; item < namesize; item++) {
			imgtype = 
				this.extractImageType((String) productNames.get(item), typeCode);
			typeSet.add(imgtype.toUpperCase());
		}
		Iterator setiter = typeSet.iterator();
		while (setiter.hasNext()) {
			typeList.add(setiter.next());
		}

		return typeList;
	}
	
	public String getProductNamespace() {
		return _productNamespace;
	}
	
	/**
	 * base utility function, brutal and all inclusive
	 * @param str
	 * @return
	 */
	protected String removeRedundantSlashes(String str) {
		String nstr = str;
		if (nstr != null) {
			while (nstr.contains("//"))
			    nstr = nstr.replaceAll("//", "/"); 
			while (nstr.contains("\\\\"))
			    nstr = nstr.replace("\\\\", "\\"); 
		}
		return nstr;
	}
	
	/**
	 * Returns null for a null list. Each element is converted with toString and cleaned, and the
	 * order is kept.
	 */
	protected List removeRedundantSlashes(List lst) {
		List nlst = null;
		if (lst == null) 
			return null;
		nlst = new Vector();
		Iterator liter = lst.listIterator();
		String nElement = null;
		while (liter.hasNext()) {
			nElement = liter.next().toString();
			nElement = removeRedundantSlashes(nElement);
			if (nElement != null)
				nlst.add(nElement);
		}
		return nlst;
	}
	
	
	
	/**
	 * Returns the constant for a given camera eye identifier (EYE_STRING_...).
	 * Defaults to 0 (unknown)
	 * @param eyeTypeString
	 * @return
	 */
	public int translateEyeStringToType(String eyeTypeString) {
		// An unmatched code also gives 0, the same value as null, empty or "N". For example, "r"
		// gives 2. Both "X" and "B" map to 8.
		int eye = 0;
		if (eyeTypeString == null || eyeTypeString.equals(""))
			return eye;
		else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_NOTAPPLICABLE))	{
			eye = 0;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_LEFT)) {
			eye = 1;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_RIGHT)) {
			eye = 2;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_ANAGLYPH)) {
			eye = 3;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_STEREO)) {
			eye = 4;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_MONO)) {
			eye = 5;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_COLORSTEREO)) {
			eye = 6;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_COLORGLYPH)) {
			eye = 7;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_MIXED)) {
			eye = 8;
		} else if (eyeTypeString.equalsIgnoreCase(this.EYE_STRING_BOTH)) {
			eye = 8;
		} 
		return eye;
	}
	
	/**
	 * The default is true, even when the root is a URL. Subclasses override it, and equals depends
	 * on the result.
	 */
	public boolean isLocal() {
		return true; // default
	}
	
	/**
	 * sets a given credential with this finder
	 * @param credential
	 */
	public void setCredential(SessionCredential credential) {
		_credential = credential;
	}
	
	/**
	 * returns the current session credential, if any
	 * @return
	 */
	public SessionCredential getCredential() {
		return _credential;
	}

	/**
	 * creates a custom string version of this instance
	 */
	public String toString() {
		// For example, this produces "pkg.SomeFinder[TYPE; /data/mer/]". The root part is left out
		// when no root is set.
		String result = this.getClass().getName()
			+ "[" + this.getType();
		if (_treeRootStr != null) {
			result += "; " + _treeRootStr;
		}
		return result + "]";
	}

	/**
	 * Each call builds a new array, so a caller can change it without affecting later calls. The
	 * same holds for the size, geometry and eye lists below.
	 */
	@Override
	public int[] getProjectionTypes() {
		return new int[] {
				1,
				2,
				3,
				4,
				5,
				6,
				7,
				8,
		};
	}

	@Override
	public int[] getSizeTypes() {
		return new int[] {
				0,
				1,
		};
	}

	@Override
	public int[] getGeometryTypes() {
		return new int[] {
				0,
				1,
				2,
		};
	}

	@Override
	public int[] getEyeTypes() {
		// Eye code 0 is not listed, although translateEyeStringToType returns it for "N" and for
		// unknown codes.
		return new int[]{
				1,
				2,
				3,
				4,
				5,
				6,
				7,
				8,
		};
	}	
	
	public MeshFramework getMeshFramework() {
		return _meshFramework;
	}
}
