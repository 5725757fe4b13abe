package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * We're being tempted to use the whole {@link javax.swing.ImageIcon} or
 * {@link java.awt.Image} class, but we don't necessarily want the overhead
 * in doing this.  This is just a holder that will allow us to work with a single
 * image, an array of images, and/or an empty list.
 * 
 * This represents any image (and its associated content), that
 * we'd like load into the Image/ImageIcon framework.  The dimensions
 * are dependent on the underlying list.
 *  
 * 
 *
 */
public class ImageContents
{

	/**
	 * Holds RdrImageContent references. _size is set by each constructor and must match the list
	 * length, because the getters rely on it.
	 */
	protected List _contentList;
	protected int _size;

	public ImageContents()
	{
		_contentList = new ArrayList();
		_size = _contentList.size();
	}

	public  ImageContents(RdrImageContent content)
	{
		this();
		
		_contentList.add(content);
		_size = _contentList.size();
	}

	/**
	 * contents must be non-null. Null entries are kept and counted in the size.
	 */
	public  ImageContents(RdrImageContent[] contents)
	{
		this();
		
		for (int i = 0; i < contents.length; i++)
		{
			_contentList.add(contents[i]);
		}
		_size = _contentList.size();
	}


	public Iterator iterator()
	{
		return _contentList.iterator();
	}


	public int getSize()
	{
		return _size;
	}


	public boolean isSingle()
	{
		return (_size == 1);
	}


	public boolean isEmpty()
	{
		return (_size == 0);
	}


	public RdrImageContent getFirst()
	{
		return getContent(0);
	}


	/**
	 * An out-of-range index returns null instead of throwing. A stored null entry also returns
	 * null.
	 */
	public RdrImageContent getContent(int index)
	{
		if ((index < 0) || index >= _size)
		{
			return null;
		}
		else
		{
			return (RdrImageContent)_contentList.get(index);
		}
	}

	/**
	 * Important to override in order to use the hashcode appropriately
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Two instances are equal only when they hold the same references in the same order.
		// Identical references give identical element hashes, which keeps hashCode consistent.
		if ((obj == null) || (obj instanceof ImageContents == false))
			return false;

		ImageContents content = (ImageContents) obj;
		if (_size != content.getSize())
			return false;

		for (int i = 0; i < _size; i++)
		{
			// recall that this is just a reference comparison, not a value comparison
			if (getContent(i) != content.getContent(i))
			{
				return false;
			}
		}
		return true;

	}


	/**
	 * Combines the size and the hash codes of all contents.
	 */
	@Override
	public int hashCode()
	{
		int hash = 13;

		// For an empty instance the result is 13 * 31 + 0 = 403.
		hash = hash * 31 + _size;

		Object o = null;
		for (int i = 0; i < _size; i++)
		{
			o = _contentList.get(i);
			// Element order affects the result, matching the order-sensitive equals.
			hash = hash * 7
					+ (null == o ? 0 : o.hashCode());
		}

		return hash;

	}

}
