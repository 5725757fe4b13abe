package jpl.mipl.mars.viewer.api;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * This class organizes the results of an {@link RdrQuery}.
 * This base class manages one RDR list, no partitions besides a default key.
 * The iteration of these RDRs can be done by iterator or
 * by index.
 * @see		RdrResult
 */
public class RdrResultBase implements WriteableRdrResult
{
  /**
   * The query that created this result.
   */
  protected RdrQuery _request;


  /**
   * The EdrGroup for the query.
   */
  protected EdrGroup _edrGroup;


  /**
   * Map associating particular RdrImage groups with their partitions
   * based on loose query particulars,
   * e.g., stereo eyes or product type such as epf and rdr.
   */
  protected Map _map;


  /**
   * The file finder for this RDR result.
   */
  protected MarsImageFileFinder _fileFinder;


  /**
   * The setting of keys to expect in the result.
   * These keys are used in the lookup table and only put
   * into the table if RDRs exist within a group.
   */
  protected List _keys;


  /**
   * The number of RDRs held in this result.
   */
  protected int _totalCount;


  /**
   * The total number of keys for RDR partitions.
   */
  protected int _keyCount;


  /**
   * Parsing object for the RDR keys.
   */
  protected RdrResultKeyParser _keyParser;


  /**
   * Create a new result container
   * with a mapping associated with the specified query.
   */
  public RdrResultBase(RdrQuery query)
  {
    _request = query;
    // The query and its EdrGroup must be non-null, or construction throws.
    _edrGroup = _request.getEdrGroup();
    _fileFinder = _edrGroup.getFileFinder();
    _map = new Hashtable();
    _keys = new Vector();
    _totalCount = 0;
    _keyCount = 0;
    // The parser is created before the keys are populated. Both calls are overridable and run
    // inside this constructor, so an override runs before a subclass's own constructor body or
    // field initializers.
    createKeyParser();
    populateKeysFromGroup();
    }	


  /**
   * Create a new result container
   * with a mapping associated with the specified EDR finder.
   */
  public RdrResultBase(MarsImageFileFinder fileFinder)
  {
    _request = null;
    _edrGroup = null;
    _fileFinder = fileFinder;
    _map = new Hashtable();
    _keys = new Vector();
    _totalCount = 0;
    _keyCount = 0;
    createKeyParser();
    populateKeysDefault();
    }	


  /**
   * Creates the RDR key parsing object.
   */
  protected void createKeyParser()
  {
    _keyParser = new InternalRdrResultKeyParser();
  }


  /**
   * Populate the keys with the associated groups from the EDR group.
   */
  protected void populateKeysFromGroup()
  {
    Iterator 	scan;
    Object 		entry;
    String 		key;
    
    // use group to initialize map
    scan = _edrGroup.iterator();
    while (scan.hasNext())
      {
      entry = scan.next();
      key = entry.toString();
      _keys.add(key);
      _map.put(key, new Vector());
      _keyCount++;
      }
  }


  /**
   * Populates the keys with the associated groups from a file finder.
   * An empty implementatiion, it is up to descendant class to override this.
   */
  protected void populateKeysDefault()
  {
  }


  /**
   * Return the RDRs for a particular query, given a state key index.
   * Returns {@code null} if no files are set.
   */
  public List getRdrsFor(String key)
  {
    List result;

    result = null;
    // An unknown key gives null rather than an empty list.
    if (_map.containsKey(key))
      result = (List) _map.get(key);
    
    return result;
  }


  /**
   * Get the query request that produced this RDR result.
   */
  public RdrQuery getRequest()
  {
    return _request;
  }
  

  /**
   * Returns the collection containing a string of all keys.
   */
  public Iterator getKeys()
  {
    return _keys.iterator();
  }
  

  /**
   * Get the list of keys.
   */
  public List getKeyList()
  {
    // The keys are returned as a new ArrayList, so changes to it do not alter this result.
    return getKeyListAll();
  }
  

  /**
   * Get the file finder for this RDR result.
   */
  public MarsImageFileFinder getFileFinder()
  {
    return _fileFinder;
  }
  

  /**
   * Adds the RDR to the specified group.
   */
  public void addRdr(String key, Object rdr, boolean creatable)
  {
    List list;
    
    list = (List) _map.get(key);
    // For an unknown key the RDR is silently dropped unless creatable is true. A created key is
    // appended at the end of the key order.
    if (list == null)
      {
      if (!creatable)
        return;

      list = new Vector();
      _keys.add(key);
      _map.put(key, list);
      _keyCount++;
      }

    // Duplicates within one key are skipped by equals, so _totalCount counts distinct RDRs per
    // key. The same RDR under two keys is counted twice.
    if (!list.contains(rdr))
      {
      list.add(rdr);
      _totalCount++;
      }
    }
  

  /**
   * Add all of the RDRs in the specified collection
   * to the specified group.
   */
  public void addAllRdrs(String key, List rdrs, boolean creatable)
  {
    Iterator scan;
    
    // rdrs must be non-null. Each element is checked and added in turn under the same creatable
    // rule.
    scan = rdrs.iterator();
    while (scan.hasNext())
      addRdr(key, scan.next(), creatable);
  }
  

  /**
   * Gets the number of RDRs held in this result.
   */
  public int getTotalCount()
  {
    return _totalCount;
  }
  

  /**
   * Gets the number of RDR partition keys.
   */
  public int getKeyCount()
  {
    return _keyCount;
  }
  

  /**
   * Returns the key for the specified index.
   * Returns {@code null} if index is out of bounds.
   */
  public String getKeyAt(int index)
  {
    if ((index < 0) || (index >= _keys.size()))
      return null;
    
    return (String) _keys.get(index);
  }
  

  /**
   * Returns the key parser for this class.
   */
  public RdrResultKeyParser getKeyParser()
  {
    return _keyParser;
  }


  /**
   * Sets the key parser for this class.
   */
  public void setKeyParser(RdrResultKeyParser keyParser)
  {
    _keyParser = keyParser;
  }


  /**
   * Defines the default key parsing logic to associate results with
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
     * Returns the key size for a map group key.
     * Always 2 in this class.
     */
    public int getKeySize(String key)
    {
      // The value 2 is the same size code MeshStereoRdrResult's parser gives to keys that are
      // neither Full nor Thumb.
      return 2;
    }
  

    /**
     * Returns the key projection for a map group key.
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
      return 0;
    }


    /**
     * Returns the key description for a group key.
     */
    public String getKeyDescription(String key)
    {
      return null;
    }


    /**
     * Returns the key visualization for a map group key.
     */
    public int getKeyVisualization(String key)
    {
      return 1;
    }


  }


  /**
   * Gets the list of all keys associated with a queryable group.
   * Note: it is recommended to use the {@link #getKeyList()} method.
   */
  public List getKeyListAll()
  {
    return new ArrayList(_keys);
  }


}
