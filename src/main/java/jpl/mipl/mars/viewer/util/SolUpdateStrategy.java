/*
 * Chooses the value a PropertyManager's "sol" property should hold for a given SolRange: the
 * current sol is kept when the range contains it, and otherwise the range's initial sol is used.
 * Integer.MIN_VALUE means "no sol", both when the model has none and when the range has no initial
 * value.
 */
package jpl.mipl.mars.viewer.util;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.SolRange;

/**
 * Encapsulates the logic used to test the sol
 * of one SolRange against another SolRange (modeled
 * by a PropertyManager) to resolve the appropriate
 * target sol.
 *
 */
public class SolUpdateStrategy 
{
	protected static final boolean ifSameDoNotUpdate = true;
	
	private SolUpdateStrategy(){}
	
	/**
	 * Example: with oldSol 105, a range containing 105 returns 105, and a range that does not
	 * returns its initial value. A null range returns MIN_VALUE.
	 */
	protected static int getNewSol(SolRange range, int oldSol)
	{			
		int newSol = Integer.MIN_VALUE;	
		if(range != null &&
		   range != null &&
		   range.getInitial() != Integer.MIN_VALUE)
		{
			if(range.contains(oldSol) == true)
			{
				newSol = oldSol;
			}
			else
			{
				newSol = range.getInitial();
			}
		}
		return newSol;
	}
	
	public static void updateModel(PropertyManager model, SolRange range)
	{
		int oldSol = getOldSol(model);
		int newSol = getNewSol(range, oldSol);
		
		// Skips the write when the value is unchanged, so listeners on "sol" get no redundant
		// event; when the value differs, even MIN_VALUE is written.
		if( (oldSol == newSol) &&
		    (ifSameDoNotUpdate) )
		{
			return;
		}

		if(model != null)
		{
			model.setProperty("sol", newSol);
		}		
	}
	
	/**
	 * Gives the same result as updateModel but does not write it to the model.
	 */
	public static int getNewSol(PropertyManager model, SolRange range)
	{
		int oldSol = getOldSol(model);
		int newSol = getNewSol(range, oldSol);
		return newSol;
	}
	
	protected static int getOldSol(PropertyManager model)
	{	
		int oldSol = Integer.MIN_VALUE;
		
		if(model.isPropertySet("sol"))
		{
			oldSol = model.getIntProperty("sol");
		}
		
		return oldSol;
	}

}
