/*
 * Stores an error-band choice as two properties in the inherited property manager: the list of
 * band names and the selected index. Storing a new band set resets the index to the default of 0,
 * and reset does the same. The remaining methods are boolean-array helpers for selection flags.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

public class ErrorBandSelectModel extends PropertyManagerImpl
{
	public static final String PROPERTY_BAND_INDEX = "error_select_model_bandIndex";
	public static final String PROPERTY_BAND_SET   = "error_select_model_available_bands";
	
	
	public static final int BEST_CONFIGURATION = Integer.MAX_VALUE;
	
	
	public ErrorBandSelectModel()
	{
		setBandSet(null);
		setBandIndex(getDefaultBandIndex());
	}
	
	
	/**
	 * A null list is stored as an empty array, so after construction getBandSet holds an array,
	 * not null. The index is set to 0 before the list is replaced and to the default afterwards.
	 */
	public void setBandSet(String[] bands)
	{
		if (bands == null)
		{
			bands = new String[0];
		}
		
		int len = bands.length;
		
		setBandIndex(0);
        setProperty(PROPERTY_BAND_SET, bands);
		setBandIndex(getDefaultBandIndex());
	}
	
	
	public String[] getBandSet()
	{
		return (String[]) getProperty(PROPERTY_BAND_SET);
	}
	
	
	protected int getBandSetLength()
	{
		String[] bands = getBandSet();
		if (bands == null)
		{
			return 0;
		}
		return bands.length;
	}
	
	
	public void setBandIndex(int idx)
	{
		getBandSetLength();
		
		setProperty(PROPERTY_BAND_INDEX, idx);
	}

	
	public int getBandIndex()
	{
		return getIntProperty(PROPERTY_BAND_INDEX);
	}
  
  
	public int getDefaultBandIndex()
	{
		return 0;
	}
  
  
	/**
	 * Exactly one flag is set, either the first or the last; e.g. len 3 with selectLast gives
	 * {false, false, true}, and len 0 gives an empty array.
	 */
	public boolean[] getInitialIndices(int len, boolean selectLast)
	{
		boolean[] rslt = new boolean[len];
		if (len > 0)
		{
				if (selectLast)
				{
						rslt[len - 1] = true;
				}
				else
				{
						rslt[0] = true;
				}
		}
		return rslt;
	}
  
	
	public void reset()
	{
		setBandIndex(getDefaultBandIndex());
	}
	
	
	/**
	 * A null array becomes all true; a shorter one is copied and padded with false, e.g. {true} at
	 * size 3 gives {true, false, false}; a longer one is truncated; an equal-length array is
	 * returned as is, not copied.
	 */
	protected boolean[] ensureArraySize(boolean[] b, int size)
	{
		boolean[] a = b;
		
		if (b == null)
		{
			b = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				b[i] = true;
			}
		}
		else
		if (b.length < size)
		{
			// expand/pad
			b = new boolean[size];
			for (int i = 0; i < a.length; i++)
			{
				b[i] = a[i];
			}
			for (int i = a.length; i < size; i++)
			{
				b[i] = false;
			}
		}
		else
		if (b.length > size)
		{
			// truncate
			b = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				b[i] = a[i];
			}
		}
		
		return b;
	}
	
	
	public static boolean[] reverseBoolArray(boolean[] b)
	{
		if (b == null)
		{
			return null;
		}
		int N = b.length;
		boolean[] r = new boolean[N];
		for (int i = 0; i < N; i++)
		{
			r[i] = b[N - i - 1];
		}
		return r;
	}
	
	
	
}
