/*
 * Orders EdrListEntry objects by one of three modes chosen at construction: expression text, file
 * modification time, or spacecraft clock string. Arguments that are not both entries, or an
 * unknown mode, compare as equal.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Comparator;

import jpl.mipl.mars.viewer.api.EdrGroup;

public class EdrListEntryComparator implements Comparator
{
    public static final int SORT_MODE_NAME = 0;
    public static final int SORT_MODE_MODTIME = 1;
    public static final int SORT_MODE_SCLK = 2;

    protected int _mode = SORT_MODE_NAME;

    public EdrListEntryComparator()
    {
        this(SORT_MODE_NAME);
    }

    public EdrListEntryComparator(int mode)
    {
        _mode = mode;
    }

    public int compare(Object o1, Object o2)
    {
        int diffnum = 0;
        if( o1 instanceof EdrListEntry && 
            o2 instanceof EdrListEntry )
        {
            EdrListEntry entry1 = (EdrListEntry) o1;
            EdrListEntry entry2 = (EdrListEntry) o2;

            if (_mode == SORT_MODE_MODTIME)
            {
                diffnum = compareModTime(entry1, entry2);        
            }
            else if (_mode == SORT_MODE_NAME)
            {
                diffnum = compareName(entry1, entry2);
            }
            else if (_mode == SORT_MODE_SCLK)
            {
                diffnum = compareSclk(entry1, entry2);
            }
        }
        return diffnum;
    }

    protected int compareName(EdrListEntry entry1, EdrListEntry entry2)
    {
        int diffnum = 0;
        // Compare the entries' string forms for NAME mode
        diffnum = entry1.toString().compareTo(entry2.toString());
        
        return diffnum;
    }

    protected int compareModTime(EdrListEntry entry1, EdrListEntry entry2)
    {
        int diffnum = 0;
        EdrGroup group1 = entry1.getEdrGroup();
        EdrGroup group2 = entry2.getEdrGroup();

        // The long difference is reduced to -1, 0 or 1 rather than cast to int, because a cast
        // could cut off high bits and flip the sign.
        long timeDiff = group1.getFileModTime() - group2.getFileModTime();
        
        if (timeDiff < 0)
        {
            diffnum = -1;
        }
        else if (timeDiff > 0)
        {
            diffnum = 1;
        }
        
        return diffnum;
    }


    protected int compareSclk(EdrListEntry entry1, EdrListEntry entry2)
    {
        int diffnum = 0;
        EdrGroup group1 = entry1.getEdrGroup();
        EdrGroup group2 = entry2.getEdrGroup();

        String sclk1 = group1.getSclk();
        String sclk2 = group2.getSclk();

        // Entries without an SCLK sort before those that have one. Two missing values are equal.
        if (sclk1 == null && sclk2 == null)
        {
            diffnum = 0;
        }
        else if (sclk1 != null && sclk2 == null)
        {
            diffnum = 1;
        }
        else if (sclk1 == null && sclk2 != null)
        {
            diffnum = -1;
        }
        else
        {        
            // This is a plain string comparison. Clock strings of different lengths therefore sort
            // by character, not by numeric value.
            diffnum = sclk1.compareTo(sclk2);
        }
        
        return diffnum;
    }
}
