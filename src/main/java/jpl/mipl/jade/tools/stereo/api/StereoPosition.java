package jpl.mipl.jade.tools.stereo.api;

import java.awt.geom.Point2D;

/**
 * The StereoPosition class represents a position in one or both of the
 * stereo images. If a location is not valid in an image, then that
 * coordinate is set to null.
 *
 */
public class StereoPosition
{
    /**
     * Null means the position is not on the left image.
     */
    Point2D _leftPosition;

    Point2D _rightPosition;

    /** Creates the StereoPositions with no locations specified. */
    public StereoPosition()
    { init(); }

    /**
     * Creates the StereoPositions with specified locations.
     * If a specified position is not on the image, set it to null instead.
     * @param leftPosition position in the left image or null.
     * @param rightPosition position in the right image or null.
     */
    public StereoPosition(Point2D leftPosition, Point2D rightPosition)
    {
	// The given Point2D objects are kept as they are. Later changes the caller makes to them show
	// through the getters.
	_leftPosition = leftPosition;
	_rightPosition = rightPosition;
    }

  /** Resets the locations to unspecified. */
    protected void init()
    {
	// Called from the no-arg constructor and overridden in StereoDispPosition. An override
	// therefore runs before the subclass's own constructor body and must not rely on it.
	_leftPosition = null;
	_rightPosition = null;
    }

  /** the left location. Returns null if not set. */
    public Point2D getLeftPosition()
    { return _leftPosition; }

  /** the right location. Returns null if not set. */
    public Point2D getRightPosition()
    { return _rightPosition; }

  /** Determine if left position is defined. */
    public boolean isLeftPositionDefined()
    { return (_leftPosition != null); }

  /** Determine if right position is defined. */
    public boolean isRightPositionDefined()
    { return (_rightPosition != null); }

    /**
     * Returns a String representation of this StereoPosition object.
     *
     * @return a String representation of this object.
     */
    public String toString()
    {
	// getClass().getName() prints the runtime class, so a subclass that does not override toString
	// shows its own name.
	StringBuffer result = new StringBuffer(getClass().getName());
	result.append("[ Left = ").append(_leftPosition);
        result.append(", Right = ").append(_rightPosition).append("]");

        return result.toString();
    }
}
