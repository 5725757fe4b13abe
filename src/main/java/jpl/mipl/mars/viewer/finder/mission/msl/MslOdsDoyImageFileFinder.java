/*
 * Sets sol ranges and sol labels to day-of-year values from 1 to 366, built on the MSL ODS finder;
 * formatSol prints in-range values as three digits and falls back to N/A or UNK.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.text.DecimalFormat;

import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;

public class MslOdsDoyImageFileFinder extends MslOdsImageFileFinder
{
  private final String className_ = "MslOdsDoyImageFileFinder";
  public static final int DOY_MAX = 366;
  // days of year start at 1 (Jan 1)
  public static final int DOY_MIN = 1;
  
  private DecimalFormat _doySubFormatter;
  /**
   * Type identifier of this finder.
   * */
  public static final String TYPE_IDENTIFIER = "MSL_ODS_DOY";
  
  /**
   * Constructor
   */
  
  public MslOdsDoyImageFileFinder(String name) throws FileFinderException
  {
    super(name);
  }
  
  public String getType()
  {
	  return TYPE_IDENTIFIER;
  }

  protected void initSolRange()
  {
	  _solRange = new SolRange(DOY_MIN, DOY_MAX, DOY_MIN, true);
  }

  public String formatSol(int sol)
  {
	  String formatted = null;
	  // Integer.MIN_VALUE gives N/A; -1 and anything outside 1..366, such as 0 or 400, give UNK.
	  if (sol == Integer.MIN_VALUE)
	  {
		  formatted = "N/A";
	  }
	  else if (sol == -1)
	  {
		  formatted = "UNK";
	  }
	  else if (sol < DOY_MIN || sol > DOY_MAX)
	  {
		  formatted = "UNK";
	  }
	  else
	  {
	    // days of year use 3 digits
	    if (_doySubFormatter == null)
	    {
	      // Created on the first in-range call and reused after that; for example, 7 becomes 007
	      // and 245 stays 245.
	      _doySubFormatter = new DecimalFormat("#000");
	    }
	    formatted = _doySubFormatter.format(sol);
	  }
	  return formatted;
  }
}
