/*
 * Holds the settings for one image type, keyed by an id fixed at construction;
 * ImageConfigurationBuilder fills it through the setters while walking an image_type element.
 * Unset values keep sentinels: the name falls back to the id, the description to
 * ImageTypeInfo.NO_DESCRIPTION, the band count to 0 and the no-data value to NaN. The type list
 * only grows and skips duplicates, and the default type must come from that list or be null.
 */
package jpl.mipl.mars.viewer.image.config;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * An image configuration entry representing a single definition of an
 * image type. An ImageTypeEntry is a container class for meta information
 * about a product type: id, name, description, types, band count,
 * no-data value and the content and overlay implementation classes.
 */
public class ImageTypeEntry
{
    protected String _id;
    protected String _name;
    protected String _description;
    /**
     * Raw list that getTypes casts element by element to String, so only strings may be added;
     * insertion order is kept.
     */
    protected List _types;
    protected String _contentClassname;
    protected Properties _contentProperties;
    protected String _overlayClassname;
    protected Properties _overlayProperties;
    protected String _defaultType;
    protected int _bands;
    /**
     * NaN marks that no no-data value was given; hasNoDataDnValue tests exactly this, so a real
     * value can never be NaN.
     */
    protected double _noDataDnValue;
    protected boolean _isOverlayable;

    public ImageTypeEntry(String id)
    {
        _id = id;
        _name = _id;
        _description = ImageTypeInfo.NO_DESCRIPTION;
        _types = new Vector();
        _contentProperties = new Properties();
        _overlayProperties = new Properties();

        // Zero means no band count; the builder only calls setBands with values of 1 or more, so
        // band text such as "0" or "abc" leaves it at 0.
        _bands = 0;
        _noDataDnValue = Double.NaN;
    }

    public String getId()
    {
        return _id;
    }


    public void addType(String type)
    {
        if(!_types.contains(type))
        {
            _types.add(type);
        }
    }

    public void setDefaultType(String type)
    {
        // A type not yet added through addType is silently ignored, so addType must run first;
        // null clears the default.
        if(type == null || _types.contains(type))
        {
            _defaultType = type;
        }
    }

    public void setDescription(String desc)
    {
        if(desc == null)
        {
            desc = ImageTypeInfo.NO_DESCRIPTION;
        }
        _description = desc;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setName(String name)
    {
        // Only null falls back to the id; an empty string is stored as given.
        if(name == null)
        {
            name = getId();
        }
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public String getDefaultType()
    {
        return _defaultType;
    }

    public boolean containsType(String typeName)
    {
        return _types.contains(typeName);
    }

    public String[] getTypes()
    {
        // Copies into a new array in insertion order, so changing the array leaves the entry
        // untouched.
        String[] types = new String[_types.size()];
        for(int i = 0; i < types.length; i++)
        {
            types[i] = (String)_types.get(i);
        }
        return types;
    }

    public void setContentClassname(String classname)
    {
        _contentClassname = classname;
    }

    public void setOverlayClassname(String classname)
    {
        _overlayClassname = classname;
    }

    public void setBands(int bands)
    {
        _bands = bands;
    }

    public int getBands()
    {
        return _bands;
    }

    public String getContentClassname()
    {
        return _contentClassname;
    }

    public String getOverlayClassname()
    {
        return _overlayClassname;
    }

    public void setContentProperty(String name, String value)
    {
        if(name != null)
        {
            // A null value removes the key, because Properties, as a Hashtable, rejects null
            // values.
            if(value != null)
            {
                _contentProperties.setProperty(name, value);
            }
            else
            {
                _contentProperties.remove(name);
            }
        }
    }

    public void setOverlayProperty(String name, String value)
    {
        if(name != null)
        {
            if(value != null)
            {
                _overlayProperties.setProperty(name, value);
            }
            else
            {
                _overlayProperties.remove(name);
            }
        }
    }

    /**
     * Returns the live object, so a caller's edits change this entry.
     */
    public Properties getContentProperties()
    {
        return _contentProperties;
    }

    public Properties getOverlayProperties()
    {
        return _overlayProperties;
    }

    public boolean hasNoDataDnValue()
    {
        return !Double.isNaN(_noDataDnValue);
    }

    public double getNoDataDnValue()
    {
        return _noDataDnValue;
    }

    public void setNoDataDnValue(double value)
    {
        _noDataDnValue = value;
    }

    public boolean isOverlayable()
    {
        return _isOverlayable;
    }

    public void setOverlayable(boolean value)
    {
        _isOverlayable = value;
    }


    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("ImageTypeEntry[");
        sb.append("id=").append(_id).append(",");
        sb.append("name=").append(_name);
        sb.append(";content=").append(_contentClassname);
        sb.append(";overlay=").append(_overlayClassname);
        sb.append("]");
        return sb.toString();
    }
}
