package jpl.mipl.mars.viewer.api;

/**
 * An interface for a class to parse RDR result group keys.
 * @see RdrResult
 */
public interface RdrResultKeyParser
{
  /**
   * Returns the key geometry for a map group key.
   */
  public int getKeyGeometry(String key);


  /**
   * Returns the key size for a map group key.
   */
  public int getKeySize(String key);
  

  /**
   * Returns the key projection for a map group file group key.
   */
  public int getKeyProjection(String key);


  /**
   * Returns the key eye for a map group key.
   */
  public int getKeyEye(String key);


  /**
   * Returns the key visualization for a map group key.
   */
  public int getKeyVisualization(String key);


  /**
    * Returns the key description for a group key.
    */
  public String getKeyDescription(String key);


}
