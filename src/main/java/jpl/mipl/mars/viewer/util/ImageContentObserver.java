package jpl.mipl.mars.viewer.util;

/**
 * This is the basic interface for controlling an observer on when 
 * an image and all of its content is ready (from standpoint of Swing).
 * 
 
 */
public interface ImageContentObserver
{

	/**
	 * Basically will allow the caller to update a title bar.
	 * 
	 * 
     * @param w
     * @param h
     * @param contentsSize
     *  
     */
    public abstract void imageReady(int w, int h, int contentsSize);

}
