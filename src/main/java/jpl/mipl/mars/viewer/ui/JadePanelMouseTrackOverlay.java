/*
 * Draws a crosshair over a JadeDisplay image and manages the mouse pointer around it. Callers pass
 * positions to setCursorCoordinates, which stores the center offset by the image origin and asks
 * the display to repaint the affected square. The display's overlay pass then calls paintOverlay,
 * which clips the arms to the image and hands drawing to the selected OverlayShape. The planted,
 * always-visible and in-image flags feed determineCursorVisbility, which swaps between a blank
 * pointer and the display's original one, and shape selection locks the shapes array.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

import jpl.mipl.jade.JadeDisplay;
import jpl.mipl.jade.OverlayPainter;

public class JadePanelMouseTrackOverlay implements OverlayPainter, JadePanelCursorOverlay {

  /**
   * Crosshair center in display coordinates (image position plus image origin) once set, and
   * Integer.MIN_VALUE while undefined.
   */
  protected int _x, _y;
  /**
   * When false, paintOverlay draws no shape.
   */
  boolean drawTCursor = true;
  boolean drawOverCentralPixel = false;
  Cursor blankCursor, originalCursor;
  JadeDisplay display;
  protected final static int UNDEFINED_DIMENSION = -1;
  
  /**
   * Tracks whether the mouse pointer is showing; it starts false to match the blank pointer that
   * init installs.
   */
  boolean cursorVisible = false;
  
  boolean cursorInImage = true;
  
  boolean alwaysShowCursor = false;
  boolean cursorPlanted = false;  // a cursor that has been put down
  
   /**
    * cursorSize starts from this value. It sets the arm length, the clip test in paintOverlay and
    * the repaint square in setCursorCoordinates.
    */
   int DEFAULT_CURSOR_SIZE = 10;
   
   // user settable.  Use setCursorSize()
   int cursorSize = DEFAULT_CURSOR_SIZE;
   
   /**
    * Only changes the base drawing color: white when true, green otherwise.
    */
   boolean stereoEnabled = false;

  public JadePanelMouseTrackOverlay(JadeDisplay d) {
    super();
    display = d;
    init();
  }

  /**
   * Both coordinates start undefined, so the first setCursorCoordinates call repaints only the new
   * square.
   */
  protected void init() {
    _y = Integer.MIN_VALUE;
    _x = Integer.MIN_VALUE;

    // The blank pointer image is loaded by the file name xparent.gif, with its hotspot at (0,0).
    // The display's existing cursor is saved for restoring, then replaced at once by the blank
    // one.
    Image cursorImage = Toolkit.getDefaultToolkit().getImage("xparent.gif");
    blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, new Point(0, 0), "invisibleCursor");
    
    originalCursor = display.getCursor();
    display.setCursor(blankCursor);
    
    // Array order sets the ids that setMouseIconId accepts: 0 disjoint cross, 1 outlined, 2 red
    // with outline, 3 red, 4 white, 5 full cross.
    shapes = new OverlayShape[] {
      new DisjointCrossShape(),
      new OutlineDisjointCrossShape(),
      new InvertOutlineDisjointCrossShape(),
      new RedDisjointCrossShape(),
      new BlueDisjointCrossShape(),
      new FullCrossShape()
    };
    
    shapeIndex = 0;
    
  }
  
  public boolean isCursorVisible() {
    return cursorVisible;
  }
  
  public boolean isCursorAlwaysVisible() {
    return alwaysShowCursor;
  }
  
  /**
   * Returns early after nullify, or when the state is unchanged, which avoids repeated setCursor
   * calls.
   */
  protected void setCursorVisible(boolean b) {
    if (display == null) return;
    if (cursorVisible == b) return;
    Cursor c = b ? originalCursor : blankCursor;
    if (b) {
      // show the cursor
      display.setCursor(c);
      // The root gets the same pointer, so it matches across the whole window and not only over
      // the display.
      if (SwingUtilities.getRoot(display) != null) {
        SwingUtilities.getRoot(display).setCursor(c);
      }
      cursorVisible = true;
    } else {
      // hide the cursor
      display.setCursor(c);
      if (SwingUtilities.getRoot(display) != null) {
        SwingUtilities.getRoot(display).setCursor(c);
      }
      cursorVisible = false;
    }
  }
  
  public void toggleCursorPlanted() {
    boolean b = !this.cursorPlanted;
    setCursorPlanted(b);
  }
  
  public void setCursorPlanted(boolean b) {
    // Visibility is recomputed only on a real change.
    if (b != this.cursorPlanted) {
      cursorPlanted = b;
      determineCursorVisbility();
    }
  }
  
  public void setCursorAlwaysVisible(boolean b) {
    if (b != this.alwaysShowCursor) {
      alwaysShowCursor = b;
      determineCursorVisbility();
    }
  }
  
  public void toggleCursorAlwaysVisible() {
    boolean b = !this.alwaysShowCursor;
    setCursorAlwaysVisible(b);
  }

  /*
    Things like
      alwaysShowCursor,
      cursorPlanted,
      cursorInImage
    interact to make visibility of crosshair or cursor.
    
  */
  protected void determineCursorVisbility() {
    // The pointer shows if alwaysShowCursor is set, if cursorPlanted is set, or if the mouse is
    // outside the image. It is hidden only when all three are off, which leaves the crosshair as
    // the only marker.
    boolean b = false;
    if (alwaysShowCursor) b=true;
    if (cursorPlanted) b=true;
    
    if (cursorInImage == false) {
      b=true;
    }
   
    setCursorVisible(b);
  }
  
  public void setCursorInImage(boolean b) {
    if (cursorInImage != b) {
      cursorInImage = b;
      determineCursorVisbility();
    }
  }

  
  /**
    Integer.MIN_VALUE marks an undefined coordinate.
  */
  public void setCursorCoordinates(int x, int y) {

    // After nullify there is no display, so nothing is repainted and the stored position stays
    // unchanged.
    if (display == null) return;

    // need same size as mouse cursor, so it will erase old
    int displaySize = 2 * cursorSize;

    display.getLocation();
    
    // compute the geometry of old cursor, so can erase old version
    Rectangle eraseRegion = new Rectangle(_x-displaySize, _y-displaySize, 2*displaySize+1, 2*displaySize+1);
    
    // eraseRegion covers the center stored by the previous call. Squares are 2*displaySize+1 wide:
    // with cursorSize 10, displaySize is 20 and each square spans 41 pixels, from center-20 to
    // center+20.
    int oldX = _x;
    int oldY = _y;
    
    _x = x;
    _y = y;
    
    // make x,y referring to the image
    Point di = display.getCurrentImageOrigin();
    // Offsets the new position by the image origin. Example: x=30 with origin (100,50) gives
    // displayOriginX 130.
    int displayOriginX = _x + di.x;
    int displayOriginY = _y + di.y;
    
    // make erase rect in image panel
    Rectangle displayRect;
    displayRect = new Rectangle(displayOriginX-displaySize, displayOriginY-displaySize, 2*displaySize+1, 2*displaySize+1);
    
    // if old cursor defined, add that to region
    if (oldX != Integer.MIN_VALUE && oldY != Integer.MIN_VALUE) {
      displayRect.add(eraseRegion);
    }
    
    // make region the coordinates relative to the component
    displayRect.translate(-di.x, -di.y);
    
    // The stored center keeps the origin offset, which is what paintOverlay compares against the
    // clip and the image bounds.
    _x = displayOriginX;
    _y = displayOriginY;
    
    display.paintNoErase(displayRect);
  }

  /**
   * Drops the display and both pointers, after which setCursorVisible and setCursorCoordinates
   * return without effect.
   */
  public void nullify() {
    display = null;
    blankCursor = null;
    originalCursor = null;
  }

  public void paintOverlay(Graphics g) {
    // skip painting if the clip region does not touch the cursor
    boolean doPaint = false;
    Rectangle clip = g.getClipBounds();
    int clipSize = cursorSize;
    if (clip == null) {doPaint = true;} 
    else {
      // Painting goes ahead only if the clip overlaps the square of half-width cursorSize around
      // the center. A null clip means the whole area is being painted.
      if (clip.x <= _x + clipSize) {
        if (clip.y <= _y + clipSize) {
          if (clip.x + clip.width > _x - clipSize) {
            if (clip.y + clip.height > _y - clipSize) {
              doPaint = true;
            }
          }
        }
      }
    }
    // don't draw if painting only part that has no cursor visible
    if (doPaint == false) return;
   
    // With the mouse outside the image nothing is drawn, even when the clip overlaps.
    if (cursorInImage == false) {
      return;
    }
    
    // end of clip checks
    
    Point pt = display.getCurrentImageOrigin();
    int w = display.getImage().getWidth();
    int h = display.getImage().getHeight();
    
    // Sets the base color that the plain and outlined shapes draw in.
    if (stereoEnabled) {
      g.setColor(Color.white);
    } else {
      g.setColor(Color.green);
    }

    if (drawTCursor) {

      int x0 = _x;
      int y0 = _y;

      // Arm ends are clamped to the image, which spans origin to origin+size-1. Example:
      // cursorSize 10, origin x 100, center 105: left becomes 100 instead of 95, and right is 115
      // if the image is at least 16 pixels wide.
      int left = Math.max(x0 - cursorSize, pt.x);
      int right = Math.min(x0 + cursorSize, w-1 + pt.x);
      int top = Math.max(y0 - cursorSize, pt.y);
      int bottom = Math.min(y0 + cursorSize, h-1 + pt.y);
      

      // A center to the right of or below the clamped range lies outside the image, so nothing is
      // drawn.
      if (_x > right || _y > bottom) {
        return;
      }

      // The shape is null when setMouseIconId stored a negative index, and then nothing is drawn.
      OverlayShape shape = getCurrentShape();
      if (shape != null) {
        shape.draw(g, left, top, right, bottom, x0, y0, cursorSize, pt.x, pt.y);
      }
       
    } // if
  }// paintOverlay
  
  
  
  // **********************************************
  // **** BEGIN OverlayShape Interface
  // **********************************************
  /**
   * Draw a cursor shape
   * @param g
   * @param left x of the left end of the cursor, clipped to the image
   * @param top y of the top end of the cursor, clipped to the image
   * @param right x of the right end of the cursor, clipped to the image
   * @param bottom y of the bottom end of the cursor, clipped to the image
   * @param x0 x for the center of the cursor
   * @param y0 y for the center of the cursor
   * @param size length of one arm of the cursor
   * @param originX x of the image origin in the display
   * @param originY y of the image origin in the display
   */
  static interface OverlayShape {
    void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int size, 
    final int originX, final int originY);
  }
  
  /**
   * Leaves a gap around the center, with positions measured from left, which is x0-s when not
   * clamped. Example: x0 50 and s 10 give arms 40..48 and 52..60, leaving 49..51 empty; top works
   * the same way vertically.
   */
  class DisjointCrossShape implements OverlayShape {
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      g.drawLine(left, y0, left + s - 2, y0); // left
      // The far arm is drawn only when its start lies before the clamped end, so an arm cut off at
      // the image edge is skipped.
      if (left + s + 2 < right) {
        g.drawLine(left + s + 2, y0, right, y0);  // right
      }
      g.drawLine(x0, top, x0, top + s - 2); // upper
      if (top + s + 2 < bottom) {
        g.drawLine(x0, top + s + 2, x0, bottom); // lower
      }
    }
  }
  
  /**
   * Draws the base shape in red, then restores the caller's color so later painting is unaffected.
   */
  class RedDisjointCrossShape extends DisjointCrossShape {
    Color mainColor;
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      mainColor = g.getColor();
      g.setColor(Color.RED);
      super.draw(g, left, top, right, bottom, x0, y0, s, originX, originY);
      g.setColor(mainColor);
    }
  }
  
  /**
   * Draws the base shape in white, then restores the caller's color.
   */
  class BlueDisjointCrossShape extends DisjointCrossShape {
    Color mainColor;
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      mainColor = g.getColor();
      g.setColor(Color.WHITE);
      super.draw(g, left, top, right, bottom, x0, y0, s, originX, originY);
      g.setColor(mainColor);
    }
  }
  
  /**
   * Adds a darker line one pixel to each side of every arm. Its color comes from the current color
   * and is cached until that color changes: hue +0.6 (getHSBColor uses only the fraction) and
   * brightness times 0.7. Example: green, hue about 0.333, becomes hue about 0.933 at brightness
   * 0.7.
   */
  class OutlineDisjointCrossShape extends DisjointCrossShape {
    Color mainColor, outlineColor;
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      super.draw(g, left, top, right, bottom, x0, y0, s, originX, originY);
      
      Color c = g.getColor();
      if (c.equals(mainColor) == false) {
        mainColor = c;
        float hsb[] = Color.RGBtoHSB(mainColor.getRed(), mainColor.getGreen(), mainColor.getBlue(), new float[3]);
        hsb[0] += .6;
        hsb[2] *= .7;
        outlineColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
      }
      g.setColor(outlineColor);
      // left
      if (y0-1 >= top) g.drawLine(left, y0-1, left + s - 2, y0-1);
      if (y0+1 <= bottom) g.drawLine(left, y0+1, left + s - 2, y0+1);
      // right
      if (left + s + 2 < right) {
        if (y0-1 >= top) g.drawLine(left + s + 2, y0-1, right, y0-1);
        if (y0+1 <= bottom) g.drawLine(left + s + 2, y0+1, right, y0+1);
      }
      // upper
      if (x0-1 >= left) g.drawLine(x0-1, top, x0-1, top + s - 2);
      if (x0+1 <= right) g.drawLine(x0+1, top, x0+1, top + s - 2);
      // lower
      if (top + s + 2 < bottom) {
          if (x0-1 >= left) g.drawLine(x0-1, top + s + 2, x0-1, bottom);
          if (x0+1 <= right) g.drawLine(x0+1, top + s + 2, x0+1, bottom); 
      }
      g.setColor(mainColor);
    }
  }
  
  /**
   * Sets red as the main color first, so the outline hue is 0.0+0.3, a green, at 70% brightness.
   */
  class InvertOutlineDisjointCrossShape extends DisjointCrossShape {
    Color mainColor, outlineColor, originalColor;
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      originalColor = g.getColor();
      g.setColor(Color.RED);
      super.draw(g, left, top, right, bottom, x0, y0, s, originX, originY);
      
      Color c = g.getColor();
      if (c.equals(mainColor) == false) {
        mainColor = c;
        float hsb[] = Color.RGBtoHSB(mainColor.getRed(), mainColor.getGreen(), mainColor.getBlue(), new float[3]);
        hsb[0] += .3;
        hsb[2] *= .7;
        outlineColor = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
      }
      g.setColor(outlineColor);
      // left
      if (y0-1 >= top) g.drawLine(left, y0-1, left + s - 2, y0-1);
      if (y0+1 <= bottom) g.drawLine(left, y0+1, left + s - 2, y0+1);
      // right
      if (left + s + 2 < right) {
        if (y0-1 >= top) g.drawLine(left + s + 2, y0-1, right, y0-1);
        if (y0+1 <= bottom) g.drawLine(left + s + 2, y0+1, right, y0+1);
      }
      // upper
      if (x0-1 >= left) g.drawLine(x0-1, top, x0-1, top + s - 2);
      if (x0+1 <= right) g.drawLine(x0+1, top, x0+1, top + s - 2);
      // lower
      if (top + s + 2 < bottom) {
          if (x0-1 >= left) g.drawLine(x0-1, top + s + 2, x0-1, bottom);
          if (x0+1 <= right) g.drawLine(x0+1, top + s + 2, x0+1, bottom); 
      }
      g.setColor(mainColor);
    }
  }


  /**
   * Draws the arms with no gap: the segments meet at left+s, which is the center when not clamped.
   * The second segment is drawn only when left+s+2 lies before the clamped end.
   */
  class FullCrossShape implements OverlayShape {
    public void draw(Graphics g, final int left, final int top, final int right, final int bottom, final int x0, final int y0, final int s, 
    final int originX, final int originY) {
      g.drawLine(left, y0, left + s, y0); // left
      if (left + s + 2< right) {
        g.drawLine(left + s, y0, right, y0);
      }
      g.drawLine(x0, top, x0, top + s); // upper
      if (top + s + 2 < bottom) {
      	g.drawLine(x0, top + s, x0, bottom);
      }
    }
  }
  
  // **********************************************
  // **** END OverlayShape Interface
  // **********************************************

  OverlayShape shapes[];
  /**
   * Index into shapes. Every read and write holds the lock on the shapes array.
   */
  int shapeIndex = 0;

  /**
   * Advances to the next shape and wraps to 0 after the last one. With six shapes, index 5 goes to
   * 0.
   */
  public void useNextMouseIcon() {
    synchronized (shapes) {
      int index = shapeIndex + 1;
      if (index >= shapes.length || index < 0) {
        index = 0;
      }
      setMouseIconId(index);
    }
  }
  
  /**
   * Reduces the id modulo the shape count, so with six shapes an id of 7 selects 1. Java keeps the
   * sign of a negative id, so -1 stays -1 and getCurrentShape then returns null.
   */
  public void setMouseIconId(int index) {
    synchronized (shapes) {
     shapeIndex = index % shapes.length;
    }
  }
  
  protected OverlayShape getCurrentShape() {
    OverlayShape shape = null;
    synchronized (shapes) {
      // The bounds check covers the negative index that setMouseIconId can store.
      if (shapeIndex >= 0 && shapeIndex < shapes.length) {
        shape = shapes[shapeIndex];
      }
    }
    return shape;
  }

  public void setStereoEnabled(boolean stereoEnabled) {
    this.stereoEnabled = stereoEnabled;
  }
  
  /**
   * No range check is made. The new size takes effect at the next paint and in the next repaint
   * square.
   */
  public void setCursorSize(int size) {
    this.cursorSize = size;
  }
  
  public int getCursorSize() {
    return this.cursorSize;
  }
  

  public boolean isCursorPlanted() {
    return cursorPlanted;
  }


}
