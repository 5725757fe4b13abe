package jpl.mipl.mars.viewer.api;

import java.util.Hashtable;
import java.util.Map;

/**
 * A {@code EdrQuery} object is a request for an EDR.
 * The response to a request is an {@link EdrResult}.
 * @see EdrResult
 */
public class EdrQuery
{
  /**
   * The counter is kept in an array so the array itself can serve as the lock in getNextId, which
   * keeps IDs unique when queries are built on several threads.
   */
  private static int[] __uniqueId = { 0 };

  /**
   * Unique ID.
   */
  protected final int _id = getNextId();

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
   * Initializes the {@code EdrQuery} object.
   */
  public EdrQuery()
  {
    _parameters = new Hashtable();
    _creationTime = System.currentTimeMillis();
    // Integer.MIN_VALUE marks the sol as unset, and getSol returns it until setSol is called.
    _solValue = Integer.MIN_VALUE;
  }


  /**
   * Returns the uniquie ID of this request.
   */
  public int getId()
  {
    return _id;
  }


  /**
   * Sets generic name value parameters that fine tune the search for EDRs.
   * @param name the parameter name
   * @param value may be null to indicate this value should be reset to default or unspecified state
   */
  public void setParameter(String name, Object value)
  {
    if (name != null)
      {
      // A null value removes the entry, so the map never holds null and isParameterSet can rely on
      // containsKey.
      if (value != null)
        _parameters.put(name, value);
      else
        _parameters.remove(name);
      }
  }

  
  /**
   * Returns the value of a parameter.
   * @param name the name of the parameter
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
   * Return the next unqiue ID for a request.
   */
  private static int getNextId()
  {
    int result;

    synchronized (__uniqueId)
      {
      // The read and the increment happen under one lock. IDs start at 0 and, as Java int
      // arithmetic does, wrap to negative values after Integer.MAX_VALUE.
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
