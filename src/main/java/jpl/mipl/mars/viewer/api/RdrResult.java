package jpl.mipl.mars.viewer.api;

import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * This class organizes the results of an {@link RdrQuery}.
 * This interface allows the iteration of these RDRs by iterator or
 * by index.
 */
public interface RdrResult
{
  /**
   * Default key for nonpartitioned images.
   */
  public static final String DEFAULT_KEY	=  "images";


  /**
   * Return the RDRs for a particular query group key,
   * Returns {@code null} if no file names are set.
   */
  public List getRdrsFor(String key);


  /**
   * Get the query request that produced this RDR result.
   */
  public RdrQuery getRequest();


  /**
   * Returns the collection containing a string of all keys.
   */
  public Iterator getKeys();


  /**
   * Get the list of keys.
   */
  public List getKeyList();


  /**
   * Get the file finder for this RDR result.
   */
  public MarsImageFileFinder getFileFinder();


  /**
   * Gets the number of RDRs held.
   */
  public int getTotalCount();


  /**
   * Gets the number of RDR partition keys.
   */
  public int getKeyCount();


  /**
   * Returns the key for the specified index.
   * Returns {@code null} if index is out of bounds.
   */
  public String getKeyAt(int index);


  /**
   * Returns the RDR key parsing object.
   */
  public RdrResultKeyParser getKeyParser();


  /**
   * Gets the list of all keys associated with a queryable group.
   * Note: it is recommended to use the {@link #getKeyList()} method.
   */
  public List getKeyListAll();


}
