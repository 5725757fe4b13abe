package jpl.mipl.mars.viewer.api;

/**
 * Defines a single range of sols, days in Mars Surface
 * exploration.
 * The start and end values of the range are set on the initialization.
 */
public class SolRange
{
  /**
   * Default name for this range.
   */
  public static final String DEFAULT_NAME = "SOL";


  /**
   * Default description for sol ranges.
   */
  public static final String DEFAULT_DESC = "Solar day";


  /**
   * Indicate no sol specified.
   */
  public static final int NULL_SOL = Integer.MIN_VALUE;


  /**
   * Indicates an unknown sol.
   */
  public static final int UNK_SOL = -1;

  
  /**
   * Starting sol in the range.
   */
  public int startSol;
  
  
  /**
   * Last sol in the range.
   */
  public int endSol;


  /**
   * Sol the range starts at, default is the start sol.
   */
  public int initialSol;


  /**
   * Flag to ensure that the search for an unknown value is used.
   * This is to be set by initializing routines when UNK is a value.
   */
  boolean unknownIncluded;


  /**
   * Name of the mechanism holding the time range,
   * e.g., SOL.
   */
  protected String name;
  

  /**
   * Description of the mechanism denoting when this range applies,
   * e.g., solar day.
   */
  protected String desc;


	/**
 * Default name used in applications.
 */
  protected String label;
  
  
  /**
   * Initializes this object, with NULL sols.
   */
  public SolRange()
  {
    // With every value set to NULL_SOL, isRangeDefined is false and contains returns false for
    // every sol.
    this(NULL_SOL, NULL_SOL, NULL_SOL, false);
  }


  /**
   * Initializes this sol range object to include specified start and end.
   * The initial sol is on start.  This constructor uses 
   * "unknown excluded" and default name and desc.
   * @see #SolRange(int, int, int, boolean, String, String, String)
   */
  public SolRange(int start, int end)
  {
    this(start, end, start, false);
  }


  /**
   * Initializes this sol range object to include specified start and end,
   * and an initial sol.
   * This constructor uses "unknown excluded" and default name and desc.
   * @see #SolRange(int, int, int, boolean, String, String, String)
   */
  public SolRange(int start, int end, int initial)
  {
    this(start, end, initial, false);
  }


  /**
   * Initializes this sol range object to include specified start and end,
   * an initial sol, and whether to use "unknown".
   * This constructor uses default name and desc.
   * @see #SolRange(int, int, int, boolean, String, String, String)
   */
  public SolRange(int start, int end, int initial, boolean useUnknown)
  {
    // DEFAULT_NAME is passed for both the name and the label.
    this(start, end, initial, useUnknown, DEFAULT_NAME, DEFAULT_NAME, DEFAULT_DESC);
  }


  /**
   * Initializes this sol range object to include specified start and end,
   * an initial sol, flag for using an unknown value,
   * and name, label and desc.
   */
  public SolRange(int start, int end, int initial, boolean useUnknown,
    String rangeName, String rangeLabel, String rangeDesc)
  {
    int swap;
    
    // Reversed bounds are swapped, so (10, 3) becomes the range 3 to 10.
    if (start > end)
      {
      swap = start;
      start = end;
      end = swap;
      }

    // An initial sol outside the range is moved to the start, not the nearest end. For example, a
    // range of 3 to 10 with initial 12 gives 3. An initial of NULL_SOL is kept as it is.
    if ((initial != NULL_SOL) && (((initial < start) || (initial > end))))
      initial = start;

    // The name and description fall back to their defaults, but a null label is kept as null.
    if (rangeName == null)
      rangeName = DEFAULT_NAME;

    if (rangeDesc == null)
      rangeDesc = DEFAULT_DESC;

    this.startSol = start;
    this.endSol = end;
    this.initialSol = initial;
    this.unknownIncluded = useUnknown;
    this.name = rangeName;
    this.label = rangeLabel;
    this.desc = rangeDesc;
  }


  /**
   * Get whether both the start and end sols are defined.
   */
  public boolean isRangeDefined()
  {
    boolean	result;
    
    result = false;
    if ((startSol != NULL_SOL) && (endSol != NULL_SOL))
      result = true;

    return result;
  }


  /**
   * Get the start sol of the range.
   */
  public int getStart()
  {
    return this.startSol;
  }
  

  /**
   * Get the last sol of the range.
   */
  public int getEnd()
  {
    return this.endSol;
  }
  

  /**
   * Get the initial sol of the range to set by default, or select on startup.
   */
  public int getInitial()
  {
    return this.initialSol;
  }
  

  /**
   * Return whether an "unknown" value is used in this range.
   */
  public boolean isUnknownUsed()
  {
    return this.unknownIncluded;
  }
  

  /**
   * Tests whether the specified sol in inside this range.
   * This is a checking method, so that values such as NULL
   * are not in the range.
   * @see #isUnknownUsed()
   */
  public boolean contains(int sol)
  {
    boolean	result;
    
    result = false;
    // NULL_SOL and UNK_SOL are checked before the bounds. With unknown excluded, contains(-1) is
    // false even for a range of -5 to 5.
    if (sol == NULL_SOL)
      {
      result = false;
      }
    else if (sol == UNK_SOL)
      {
      result = isUnknownUsed();
      }
    else if ((sol >= startSol) && (sol <= endSol))
      {
      result = true;
      }

    return result;
  }


  /**
   * Returns the name of mechanism used throughout the application.
   * Default is "SOL".
   */ 
  public String getName()
  {
    return name;
  }

  
  /**
   * Returns the display name of mechanism used in user interfaces.
   * Default is "SOL".
   */ 
  public String getLabel()
  {
    return label;
  }

  
  /**
   * Returns the description of the period support by the mechanism, such as "Solar day".
   */ 
  public String getDescription()
  {
    return desc;
  }


}
