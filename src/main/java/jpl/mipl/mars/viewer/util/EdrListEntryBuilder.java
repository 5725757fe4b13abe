/*
 * Creates EdrListEntry objects from EDR groups. The first file's basename becomes the display
 * expression, and a character-by-character comparison of all basenames finds the positions where
 * they differ. main runs the builder on three sample paths and prints the resulting HTML.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrGroup;

public class EdrListEntryBuilder
{
    public static EdrListEntry build( EdrGroup edrGroup )
    {
        EdrListEntry edrListEntry = null;

        String expression = determineExpression(edrGroup);
        
        int[] diffArray = determineDifferences(edrGroup);

        edrListEntry = new EdrListEntry(edrGroup, expression, diffArray);

        return edrListEntry;
    }


    protected static String determineExpression(EdrGroup edrGroup)
    {
        String result = null;

        Iterator iter = edrGroup.iterator();
        // Only the first file in the group sets the expression. The other files count only toward
        // the differences.
        String firstEdrItem = iter.next().toString();
        firstEdrItem = getBasename(firstEdrItem);
        result = firstEdrItem;
        
        return result;
    }

    /**
     *  @return int[] of the index difference of the edrGroup
     */
    protected static int[] determineDifferences(EdrGroup edrGroup)
    {
        int[] diffArray = null;

        int emtryCount = edrGroup.getSize();
        char[][] baseArray = new char[emtryCount][];

        Iterator iter = edrGroup.iterator();
        for (int i=0; i<emtryCount; i++)
        {
            String basename = getBasename(iter.next().toString());
            char[] baseCharArray = basename.toCharArray();
            baseArray[i] = baseCharArray; 
        }

        // Only the columns up to the shortest basename are compared.
        int minLenIndex = baseArray[0].length;
        for (int i=1; i<baseArray.length; i++)
        {
            if (minLenIndex > baseArray[i].length)
            {
                minLenIndex = baseArray[i].length;
            }
        }
            
        boolean boolCompare = true;
        // The mask is sized by the first basename. Columns past the shortest name stay false and
        // so count as differences. For example, "ABCD" against "AB" reports positions 2 and 3.
        boolean[] boolDiffArray = new boolean[baseArray[0].length];
        
        for (int j=0; j<minLenIndex; j++)
        {
            boolCompare = true;
            char compareChar = baseArray[0][j];
            // A column stays true only if every basename has the same character there as the
            // first. For "ABC", "AXC" and "ABD", column 1 and column 2 are false, giving [1, 2].
            for (int i=1; boolCompare && i<baseArray.length; i++)
            {
                if (j >= baseArray[i].length)
                {
                	boolCompare = false;
                }
                else if (baseArray[i][j] != compareChar)
                {
                    boolCompare = false;
                }
            }
            boolDiffArray[j] = boolCompare;
        }

        int diffLen = 0;
        for (int i=0; i<boolDiffArray.length; i++)
        {
            if (!boolDiffArray[i])
            {
                diffLen++;
            }
        }

        // The false columns are counted first so that the result array can be sized exactly before
        // it is filled.
        diffArray = new int[diffLen];
            
        int diffIndex = 0;
        for (int i=0; i<boolDiffArray.length; i++)
        {
            if (!boolDiffArray[i]) // find false
            {
                diffArray[diffIndex] = i;
                diffIndex++;
            }   
        }
        
        return diffArray;
    }

    protected static String getBasename(String filename)
    {
        return FileResourceUtils.getBasename(filename);
    }


    /**
     * Demonstration: groups three sample paths and prints the highlighted HTML expression.
     */
    public static void main(String[] argv)
    {
        String[] testNames = new String[] {
            "/Users/sample/ABCDEFG.TXT",
            "/Users/sample/AXCDEFG.TXS",
            "/Users/sample/ABCDEYG.TXR",
        };
        List fileList = new ArrayList();
        for (int i=0; i<testNames.length; i++)
        {
            fileList.add(testNames[i]);
        }
        EdrGroup edrGroup = new EdrGroup(null, fileList);

        EdrListEntry edrListEntry = build(edrGroup);
        
        String expr = edrListEntry.getHtmlExpression();
        System.out.println(expr);                
    }

}
