package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.util.TypeIdToName;

/**
 * This class organizes the results of an {@link RdrQuery},
 * by RDR.  This version organizes the mesh files of the stereo results.
 * The iteration of these RDRs can be done by iterator or
 * by index.
 * @see		RdrResult
 * @see		RdrResultBase
 * @see		StereoRdrResult
 */
public class MeshStereoRdrResult extends StereoRdrResult
{
  /**
   * Default group key for 3D RDRs.
   */
  public static final String KEY_3D = "3D";


  /**
   * Default group key for mesh RDR file group,
   * including left and right RDR files.
   * @see #KEY_LEFT_MESH
   * @see #KEY_RIGHT_MESH
   */
  public static final String KEY_MESH = "Mesh";


  /**
   * Default group key for left mesh RDR file group.
   * Left RDR files share the same geometry (i.e., left Eye file) 
   * and projection file.
   * @see #KEY_MESH
   */
  public static final String KEY_LEFT_MESH = "L-Mesh";


  /**
   * Default group key for right mesh RDR file group.
   * Right RDR files share the same geometry (i.e., right Eye file)
   * and projection file.
   * @see #KEY_MESH
   */
  public static final String KEY_RIGHT_MESH = "R-Mesh";


  /**
   * Default group key for monoscopic mesh RDR file group.
   * Mono RDR file share the same projection file only.
   * @see #KEY_MESH
   */
  public static final String KEY_MONO_MESH = "M-Mesh";


  /**
   * Geometrical-mesh RDRs sorted by specifics.
   */
  protected List _leftMeshList;
  protected List _rightMeshList;
  protected List _monoMeshList;


  /**
   * The setting of keys to expect in the result.
   * These keys are used in the lookup table and only put
   * into the table if RDRs exist within a group.
   * @see #_MESH_SKEYS_LIST
   */
  protected static final List _MESH_KEYS_LIST;


  /**
   * The setting of keys to expect in the result.
   * These keys are used in the lookup table and only put
   * into the table if RDRs exist within a group.
   * Version for stereo RDR results.
   */
  protected static final List _MESH_SKEYS_LIST;


  static
    {
    // Keys are parsed by InternalRdrResultKeyParser: the first character gives the eye and the
    // text after the second character gives the size. For example, "L-Thumb" gives eye 1 and size
    // 1.
    _MESH_KEYS_LIST = Arrays.asList(new String[] {
      "L-Full",
      "R-Full",
      "M-Full",
      "A-Full",
      "G-Full",
      "L-Thumb",
      "R-Thumb",
      "M-Thumb",
      "A-Thumb",
      "G-Thumb",
      KEY_LEFT_MESH,
      KEY_RIGHT_MESH,
      KEY_MONO_MESH, } );

    // The stereo list differs only by the S-Full and S-Thumb keys, and getPopulatedKeys returns
    // keys in this list order.
    _MESH_SKEYS_LIST = Arrays.asList(new String[] {
      "L-Full",
      "R-Full",
      "S-Full",
      "M-Full",
      "A-Full",
      "G-Full",
      "L-Thumb",
      "R-Thumb",
      "S-Thumb",
      "M-Thumb",
      "A-Thumb",
      "G-Thumb",
      KEY_LEFT_MESH,
      KEY_RIGHT_MESH,
      KEY_MONO_MESH, } );
    }

  
  /**
   * Create a new result container
   * with a mapping associated with the specified query.
   */
  public MeshStereoRdrResult(RdrResult queryResult)
  {
    // The one-argument form always enables stereo keys.
    this(queryResult, true);
  }

  /**
   * Create a new result container
   * with a mapping associated with the specified query.
   */
  public MeshStereoRdrResult(RdrResult queryResult, boolean stereoEnabled)
  {
    super(queryResult, stereoEnabled);
  }	


  /**
   * Creates the RDR key parsing object.
   */
  protected void createKeyParser()
  {
    // This replaces the base parser so that keys ending in "Mesh" are described by visualization
    // instead of size.
    _keyParser = new InternalRdrResultKeyParser();
  }


  /**
   * Sort stereo & mesh RDRs within the specific map.
   * This also sort the special mesh RDR groups of the stereo RDR results.
   */
  protected void partitionResults()
  {
    // The superclass partition runs first. The first arguments 1, 2 and 5 are the same values
    // getKeyEye returns for L, R and M keys.
    super.partitionResults();

    _leftMeshList = extractImages(1, 0, 2);
    _rightMeshList = extractImages(2, 0, 2);
    _monoMeshList = extractImages(5, 0, 2);
  }


  /**
   * Initialize the stereo & mesh RDRs within the specific map.
   * This also sort the special mesh RDR groups of the stereo RDR results.
   */
  protected void initMap()
  {
    // This depends on partitionResults having run first, because _map is a Hashtable and rejects
    // null values.
    super.initMap();

    _map.put(KEY_LEFT_MESH, _leftMeshList);
    _map.put(KEY_RIGHT_MESH, _rightMeshList);
    _map.put(KEY_MONO_MESH, _monoMeshList);
  }


  /**
   * Returns the keys that have image file names stored by an RDR index.
   */
  protected List getPopulatedKeys()
  {
    List		result;
    Iterator	scan;
    String		keyName;
    List		keyFiles;

    result = new ArrayList();
    // Only keys whose list is non-null and non-empty are returned, in the order of the chosen
    // list.
    scan = ((_stereoEnabled) ? _MESH_SKEYS_LIST.iterator() : _MESH_KEYS_LIST.iterator());
    while (scan.hasNext())
      {
      keyName = scan.next().toString();
      keyFiles = getRdrsFor(keyName);
      if ((keyFiles != null) && (!keyFiles.isEmpty()))
        result.add(keyName);
      }

    return result;
  }


  /**
   * Returns size of collected RDRs.
   */
  public int getTotalCount()
  {
    // Mesh files are counted on top of the superclass total, so the mesh lists must already be
    // built or this throws.
    return super.getTotalCount() +
      (_leftMeshList.size() + _rightMeshList.size() + _monoMeshList.size());
  }


  /**
   * Returns the key parser for this class.
   */
  public RdrResultKeyParser getKeyParser()
  {
    return _keyParser;
  }


  /**
   * Gets the list of all keys associated with a queryable group.
   * NOT SUPPORTED IN THIS CLASS
   */
  public List getKeyListAll()
  {
    // This always returns null, so callers must check for it.
    return null;
  }


  /**
   * Defines the mesh key parsing logic to associate results with
   * a map group key.
   */
  class InternalRdrResultKeyParser implements RdrResultKeyParser
  {
    /**
     * Returns the key geometry for a map group key.
     */
    public int getKeyGeometry(String key)
    {
      return -1;
    }


    /**
     * Returns the key size for a map group key:
     * 0 for full, 1 for thumbnail, 2 otherwise.
     */
    public int getKeySize(String key)
    {
      int		result;
      String	sizeStr;
      
      // The size is the text after the two-character prefix: "L-Full" gives 0, "R-Thumb" gives 1,
      // and "M-Mesh" gives 2. A key shorter than two characters throws
      // StringIndexOutOfBoundsException.
      sizeStr = key.substring(2);
      if (sizeStr.equals("Full"))
        result = 0;
      else if (sizeStr.equals("Thumb"))
        result = 1;
      else
        result = 2;

      return result;
      }
    

    /**
     * Returns the key projection for a map group key.
     * This class support a single projection based on the
     * keys.
     */
    public int getKeyProjection(String key)
    {
      return 0;
    }


    /**
     * Returns the key eye for a map group key.
     */
    public int getKeyEye(String key)
    {
      int		result;
      String	eye;
      
      result = 0;
      // Only the first character is examined. A letter not listed, such as the "3" in "3D", gives
      // 0.
      eye = key.substring(0, 1);
      if (eye.equals("L"))
        result = 1;
      else if (eye.equals("R"))
        result = 2;
      else if (eye.equals("S"))
        result = 4;
      else if (eye.equals("M"))
        result = 5;
      else if (eye.equals("A"))
        result = 3;
      else if (eye.equals("G"))
        result = 7;

      return result;
    }


    /**
     * Returns the key visualization for a map group key.
     */
    public int getKeyVisualization(String key)
    {
      int		result;
      
      result = 1;
      // Any key ending in "Mesh" gives 2 and every other key gives 1. For example, "R-Mesh" gives
      // 2 and "G-Full" gives 1.
      if (key.endsWith("Mesh"))
        {
        result = 2;
        }

      return result;
    }


    /**
    * Returns the key description for a group key.
    */
    public String getKeyDescription(String key)
    {
      String	result;
      int		size;
      int		eye;
      int		visualization;
      String	eyeName;
      String	sizeName;
      String	visName;
      
      result = "";
      size = getKeySize(key);
      eye = getKeyEye(key);
      visualization = getKeyVisualization(key);
      eyeName = TypeIdToName.getEyeName(eye);
      sizeName = TypeIdToName.getSizeName(size);
      visName = TypeIdToName.getVisualizationName(visualization);
      if (eyeName == null)
        eyeName = "Unknown Eye";
      if (sizeName == null)
        sizeName = "Unknown Size";
      
      // mesh keys are described by visualization, others by size
      if (visualization == 2)
        result = (eyeName + ", " + visName);
      else
        result = (eyeName + ", " + sizeName);

      return result;
    }


  }


}
