package jpl.mipl.mars.viewer.api;

import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

/**
 * An EdrResult represents a collection of EDR file names from an
 * EdrQuery performed on an EDR grouping (i.e., mixer).
 * @see EdrQuery
 */
public class EdrResult
{
  /**
   * The query.
   */
  protected EdrQuery _request;


  /**
   * List of image files.
   */
  protected List<String> _imageFiles;


  /**
   * The file finder for this result.
   */
  protected MarsImageFileFinder _fileFinder;


  /**
   * Creates an {@code EdrResult} initialized with a {@code EdrQuery}
   * resulted EDR files.
   * @param query the request
   * @param fileFinder the MarsImageFileFinder reference
   * @param imageFiles the list of EDR files
   */
  public EdrResult(EdrQuery query, MarsImageFileFinder fileFinder,
    List<String> imageFiles)
  {
    _request = query;
    _fileFinder = fileFinder;
    // The list is kept by reference and getFiles returns the same object, so a change made through
    // either side is seen by both. It must be non-null for getSize and containsAll.
    _imageFiles = imageFiles;
  }


  /**
   * Returns list of EDR files resulting from a query.
   */
  public List<String> getFiles()
  {
    return _imageFiles;
  }


  /**
   * Getter for the EDR query request.
   */
  public EdrQuery getRequest()
  {
    return _request;
  }


  /**
   * Getter for the file finder of this result.
   */
  public MarsImageFileFinder getFileFinder()
  {
    return _fileFinder;
  }


  /**
   * Returns size of collected EDRs.
   */
  public int getSize()
  {
    return _imageFiles.size();
  }


  /**
   * Returns {@code true} if all of the EDR URLs in an
   * EDR result is be included within this object also.
   * @param	other		the EDR query result to check for
   * @return	{@code true} if all containes all of the list
   * of EDR URLs
   */
  public boolean containsAll(EdrResult other)
  {
    boolean result;
    List 	files;

    result = false;
    // A null other gives false. A non-null other whose list is empty gives true, and duplicates
    // and order in either list do not matter.
    if (other != null)
      {
      files = other.getFiles();
      result = _imageFiles.containsAll(files);
      }

    return result;
  }


}
