package jpl.mipl.mars.viewer.api;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * A file resource object contains information about a resource referenced by
 * a file times.
 */
public class FileResource
{
  /**
   * Modification time/Size unset value.
   */
  protected static final long	NULL_MODTIME = -1, NULL_SIZE = -1;


  /**
   * The name of the referenced resource.
   */
  protected String  name;


  /**
   * The location of the referenced resource.
   */
  protected String  location;


  /**
   * Modification time of the resource, if known.
   * Use {@code NULL_MODTIME} to indicate unknown/unset.
   */
  protected long  modTime = NULL_MODTIME;


  /**
   * Size of the resource, if known.
   * Use {@code NULL_SIZE} to indicate unknown/unset.
   */
  protected long  size;


  /**
   * Is this a local file or remote resource.
   */
  protected boolean  isLocal;


  /**
   * If local file, the URL pointing to the file.
   */
  protected URL   url;


  /**
   * For a local file.
   */
  public FileResource(File file)
  {
    // Both values start unset, so if no URL can be built they stay NULL_MODTIME and NULL_SIZE,
    // name and location stay null, and isLocal stays false.
    modTime = NULL_MODTIME;
    size = NULL_SIZE;
    try
      { url = file.toURI().toURL(); }
    catch (SecurityException | MalformedURLException t)
      { url = null; }

    // Name, size and time are read only when a URL was built. File.length and lastModified return
    // 0 for a missing file, so a path that does not exist reports 0 rather than NULL_SIZE.
    if (url != null)
      {
      location = url.toExternalForm();
      name = file.getName();
      size = file.length();
      modTime = file.lastModified();
      isLocal = true;
      }

  } 


  /**
   * For an unknown remote resource.
   */
  public FileResource(String name)
  {
    this.name = name;
    // For a remote resource, location and url stay null until setLocation, so toString falls back
    // to the name.
    isLocal = false;
    modTime = NULL_MODTIME;
    size = NULL_SIZE;
  }


  /**
   * Return a report of this object.
   */
  public String toString()
  {
    StringBuffer  result;

    result = new StringBuffer();
    // When a location is set it takes precedence over the name, so a local file reports its URL
    // form.
    if (location != null)
      {
      result.append("").append(location);
      }
    else
      {
      result.append("").append(name);
      }

    return result.toString();
    }


  /**
   * Gets the file name only of the resource.
   */
  public String getName()
  {
    return name;
  }


  /**
   * Sets the location of file.
   */
  public void setLocation(String location)
  {
    this.location = location;

    // isLocal is recomputed from the new location and overrides whatever either constructor set.
    isLocal = FileResourceUtils.isLocal(this.location);
  }


  /**
   * Gets the location of this resource, local path or file.
   */
  public String getLocation()
  {
    return this.location;
  }


  /**
   * Sets the modification time, in ms, for this resource.
   */
  public void setModificationTime(long modTime)
  {
    this.modTime = modTime;
  }


  /**
   * Gets the modification time, in ms, of this resource.
   * {@code NULL_MODTIME} indicates unknown/unset.
   */
  public long getModificationTime()
  {
    return this.modTime;
  }


  /**
   * Sets the size of the this resource.
   */
  public void setSize(long size)
  {
    this.size = size;
  }


  /**
   * Gets the size of this resource, if known.
   * {@code NULL_SIZE} indicates unknown/unset.
   */
  public long getSize()
  {
    return this.size;
  }


  /**
   * Determines if the resource is local, that is, whether it exists in
   * a file system.
   */
  public boolean isLocal()
  {
    return this.isLocal;
  }


  /**
   * Getter for the URL of the local file, if known.
   */
  public URL getUrl()
  {
    return this.url;
  }


  /**
   * Determines if the modification time is set.
   */
  public boolean isModificationTimeSet()
  {
    // A modification time explicitly set to -1 reads as unset, the same as one never set.
    return (modTime != NULL_MODTIME);
  }


  /**
   * Determines if the size time is set.
   */
  public boolean isSizeSet()
  {
    return (size != NULL_SIZE);
  }


}
