package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

/**
 * The StereoDispPosition class represents a position in the stereo images
 * and in the disparity image. If a location is not valid in an image, then
 * that coordinate is set to null.
 */
public class StereoDispPosition
   extends StereoPosition
{
    //Disparity Position in virtual image coordinate
    Point2D _dispPosition;

    /** Creates the StereoPositions with no locations specified. */
    public StereoDispPosition()
    {
	// StereoPosition's constructor has already run this override through super(). This second call
	// resets all three positions again.
	init();
    }

    /**
     * Creates the StereoPositions with specified locations.
     * If a specified position is not on the image, set it to null instead.
     * @param leftPosition position in the left image or null.
     * @param rightPosition position in the right image or null.
     * @param disparityPosition position in the disparity image or null.
     */
    public StereoDispPosition(Point2D leftPosition,
	    Point2D rightPosition, Point2D disparityPosition)
    {
	// The two-argument super constructor assigns the fields directly without calling init().
	super(leftPosition, rightPosition);
	_dispPosition = disparityPosition;
    }

    /** Resets all locations to unspecified. */
    protected void init()
    {
	super.init();
	_dispPosition = null;
    }

    /** the Disparity location. Returns null if not set. */
    public Point2D getDisparityPosition()
    {
	return _dispPosition;
    }

    /** Determine if disparity position is defined. */
    public boolean isDispairtyPositionDefined()
    {
	// Null means the position lies outside the disparity image.
	return (_dispPosition != null);
    }

    /**
     * Returns a String representation of this StereoDispPosition object.
     *
     * @return a String representation of this object.
     */
    public String toString()
    {
	// getClass().getName() prints the runtime class, so subclasses show their own name.
	StringBuffer result = new StringBuffer(getClass().getName());
	result.append("[ Left = ").append(_leftPosition);
	result.append(", Right = ").append(_rightPosition);
	result.append(", Disparity = ").append(_dispPosition).append("]");

	return result.toString();
    }
}
