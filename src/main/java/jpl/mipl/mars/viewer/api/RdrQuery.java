package jpl.mipl.mars.viewer.api;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * An {@code RdrQuery} object is a complete request for an RDR file and
 * associated RDR files such as a projection file and other metadata.
 * This class is extendable to customize the search for an RDR file.
 * The response to a request is an {@link RdrResult}.
 * Common to all requests is the EdrGroup object to query.
 * @see RdrResult
 */
public class RdrQuery
{
  /**
   * The EDR grouping to query.
   */
  protected EdrGroup _edrGroup;


  /**
   * Unique ID counter.
   */
  private static int[] __uniqueId = { 0 };


  /**
   * Unique ID.
   */
  protected final int _id;


  /**
   * Request queries.
   */
  protected Map _parameters;


  /**
   * The time that this request was created.
   */
  protected long _creationTime;


  /**
   * The sol value.
   */
  protected int _solValue;


  /**
   * Initializes the request query for data.
   */
  public RdrQuery(EdrGroup edrGroup)
  {
    _edrGroup = edrGroup;
    // This counter is separate from EdrQuery's, so an RdrQuery and an EdrQuery can carry the same
    // ID.
    _id = getNextId();
    _creationTime = System.currentTimeMillis();
    _parameters = new Hashtable();
    // Integer.MIN_VALUE marks the sol as unset until setSol is called.
    _solValue = Integer.MIN_VALUE;
  }


  /**
   * Returns the EdrGroup object.
   */
  public EdrGroup getEdrGroup()
  {
    return _edrGroup;
  }


  /**
   * Returns the uniquie ID of this request.
   */
  public int getId()
  {
    return _id;
  }


  /**
   * Sets generic name value parameters that fine tune the search for RDR.
   * @param	name		parameter name
   * @param	value		may be null to indicate this value should be reset to default or unspecified state
   */
  public void setParameter(String name, Object value)
  {
    if (name != null)
      {
      // A null value removes the entry, so the map never holds null.
      if (value != null)
        _parameters.put(name, value);
      else
        _parameters.remove(name);
      }
  }

  
  /**
   * Returns the value of a parameter.
   * @return	the value of the parameter or {@code null} if not set
   */
  public Object getParameter(String name)
  {
    Object result;

    result = null;
    if (name != null)
      result = _parameters.get(name);

    return result;
  }


  /**
   * Determines if the parameter of the specified name is set
   * @param	name of the parameter
   * @return		{@code true} if the parameter is set and not {@code null},
   * {@code false} otherwise
   */
  public boolean isParameterSet(String name)
  {
    boolean result;

    result = false;
    if (name != null)
      result = _parameters.containsKey(name);

    return result;
  }


  /**
   * Initializes generic name value parameters that fine tune the search for RDR.
   * Add the name value pairs,
   * or set the given names with the given values.
   * @param	namedValues new set of fetch tuning parameters
   */
  public void setParameters(Map namedValues)
  {
    Object key;
    Object value;

    if (namedValues == null)
      return;
		
    // This merges into the existing parameters: names absent from namedValues are kept, and null
    // values are skipped rather than clearing the entry.
    Iterator scan = namedValues.keySet().iterator();
    while (scan.hasNext())
      {
      key = scan.next();
      value = namedValues.get(key);
      if (value != null)
        _parameters.put(key, value);
      }
  }

  
  /**
   * Return the name value pairs.
   * Do not modify the current parameters, but get the set of them.
   */
  public Map getParameters()
  {
    // The returned map is a shallow copy, so adding or removing entries in it leaves the query
    // unchanged, though the value objects are shared.
    return new Hashtable(_parameters);
  }


  /**
   * Return the next unqiue ID for a request.
   */
  private static int getNextId()
  {
    int result;

    // The array is the lock, so IDs stay unique across threads. They start at 0 and wrap after
    // Integer.MAX_VALUE.
    synchronized (__uniqueId)
      {
      result = __uniqueId[0];
      __uniqueId[0]++;
      }

    return result;
    }


  /**
   * Sets the sol value parameter.
   */
  public void setSol(int sol)
  {
    _solValue = sol;
  }


  /**
   * Returns the sol value.
   * Returns {@code Integer.MIN_VALUE} if not set.
   */
  public int getSol()
  {
    return _solValue;
  }


}
