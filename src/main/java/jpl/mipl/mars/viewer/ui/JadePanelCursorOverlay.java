/*
 * Declares what a crosshair overlay on an image panel offers: setting its position, visibility
 * flags that decide whether the mouse pointer shows, shape and size selection, a stereo switch,
 * and release of its display.
 */
package jpl.mipl.mars.viewer.ui;

public interface JadePanelCursorOverlay {
  
  /**
   * The same value the implementation treats as an undefined coordinate.
   */
  final public static int NULL_COORDINATE = Integer.MIN_VALUE;
  
  
  /**
    Integer.MIN_VALUE marks an undefined coordinate.
  */
  public void setCursorCoordinates(int x, int y);
  
  public void setCursorInImage(boolean cursorInImage);
  
  public void setCursorPlanted(boolean cursorPlanted);  
  public boolean isCursorPlanted();
  
  public void setCursorAlwaysVisible(boolean alwaysShowCursor);
  
  public void useNextMouseIcon();
  
  public void setMouseIconId(int id);
  
  public void setCursorSize(int size);
  public int getCursorSize();
  
  public void nullify();
  
  public void setStereoEnabled(boolean stereoEnabled);
  
  
}
