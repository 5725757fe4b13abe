/*
 * Holds one entry of an EDR group list. It keeps the group, a display expression, and the
 * character positions where the group's names differ. getHtmlExpression renders the expression as
 * HTML on first use and caches it, showing the differing characters in a highlight colour. Sorting
 * and equality both compare the expression text.
 */
package jpl.mipl.mars.viewer.util;

import java.util.Iterator;

import jpl.mipl.mars.viewer.api.EdrGroup;

public class EdrListEntry
    implements Comparable
{
    protected EdrGroup _edrGroup;
    /**
     * Character positions within _expression that should be highlighted.
     */
    protected int[] _differenceArray;
    protected String _expression;
    protected String _formattedExpr = null;
    protected static final String DEFAULT_COLOR_NAME = "BLACK";
    protected static final String DEFAULT_HL_COLOR_NAME = "#c82536";

    /**
     * These colours are static, so every entry uses the same pair.
     */
    protected static String __colorName = DEFAULT_COLOR_NAME;
    protected static String __hlColorName = DEFAULT_HL_COLOR_NAME;

    public EdrListEntry(EdrGroup edrGroup, 
                        String expression,
                        int[] diffArray)
    {
        _edrGroup = edrGroup;
        _expression = expression;
        _differenceArray = diffArray;
    }

    public Iterator getResultIterator()
    {
        return _edrGroup.iterator();
    }

    public int getResultSize()
    {
        return _edrGroup.getSize();
    }

    public String getExpression()
    {
        return _expression;
    }

    public String getHtmlExpression()
    {
        if (_formattedExpr == null)
        {
            _formattedExpr = formatExpression();
        }
        return _formattedExpr;
    }


    protected String formatExpression()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("<HTML>");

        // Marks each position to highlight in a mask as long as the expression. Positions past its
        // end are ignored.
        boolean[] boolDiffArray = new boolean[_expression.length()];

        for (int i=0; i<_differenceArray.length; i++)
        {
            if (_differenceArray[i] < boolDiffArray.length)
            {
                boolDiffArray[_differenceArray[i]] = true; 
            }
        }

        boolean diffValue = boolDiffArray[0];
        int curIndex = 0;
        int curInc = 1;
        
        // Splits the mask into runs of equal value and wraps each run in a normal or highlight
        // font tag. Adjacent runs always differ, so diffValue flips after each one. For example,
        // "ABCD" with difference [1] gives a mask of F T F F. The runs are "A" (normal), "B"
        // (highlight) and "CD" (normal).
        while (curIndex < boolDiffArray.length)
        {
            while ((curIndex + curInc) < boolDiffArray.length &&
                   boolDiffArray[curIndex] == boolDiffArray[curIndex + curInc])
            {
                curInc++;
            }
            String subExpr = _expression.substring(curIndex, curIndex + curInc);
            
            if (diffValue)
            {
                buff.append(wrapHighlightText(subExpr));
            }
            else
            {
                buff.append(wrapNormalText(subExpr));
            }

            curIndex += curInc;
            curInc = 1;
            diffValue = !diffValue;
        }            
        buff.append("</HTML>");

        return buff.toString();
    }


    protected String wrapHighlightText(String text)
    {
        return "<FONT COLOR="+__hlColorName+">"+text+"</FONT>";
    }

    protected String wrapNormalText(String text)
    {
        return "<FONT COLOR="+__colorName+">"+text+"</FONT>";
    }

    public EdrGroup getEdrGroup()
    {
        return _edrGroup;
    }

    public int compareTo(Object o)
    {
        int diffnum = 0;
        // Objects of other types compare as 0, but equals still rejects them by type first.
        if( o instanceof EdrListEntry )
        {
            EdrListEntry others = (EdrListEntry) o;
            diffnum = _expression.compareTo(others.getExpression());
        }
        return diffnum;
    }

    public boolean equals(Object o)
    {
        if( !(o instanceof EdrListEntry) ) return false;
        if( compareTo((EdrListEntry)o)==0 ) return true;
        return false;
    }

    public String toString()
    {
        return( _expression );
        
    }
}
