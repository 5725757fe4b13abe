package jpl.mipl.mars.viewer.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds one angle in radians within [-PI, PI]. It fires "rotation_angle" with old and new Float
 * values when the angle moves by at least _delta.
 */
public class RotationModel {

    private final String className_ = "RotationModel";

    /**
     * Angle managed by this class. Stored as radians between -PI and PI.
     */
    protected float _radians = 0.0f;

    /**
     * PI as a float.
     */
    protected float _pi = (float) Math.PI;

    /**
     * Double PI as a float.
     */
    protected float _piX2 = 2.0f * _pi;

    /**
     * Precision within which two values will be considered the same.
     */
    protected float _delta = 0.0001f;

    /**
     * Triggers notification upon changes to the angle.
     */
    PropertyChangeSupport changes;

    // **************************************** //
    //              Constructor(s) // 
    // **************************************** //

    /**
     * Only constructor
     */
    public RotationModel() {
        changes = new PropertyChangeSupport(this);
    }

    /**
     * Sets the angle in radians.
     * 
     * @param angle
     *            the angle in radians
     */
    public void setRadians(float angle) {

        // Only values beyond ±PI are wrapped. Because % keeps the sign, the result is folded back:
        // -4.0 % 6.2832 = -4.0 < -PI -> 2.2832.
        if ( Math.abs(angle) > _pi ) {
            angle = angle % _piX2;
            if ( angle < -1.0 * _pi ) {
                angle = angle + _piX2;
            } else if ( angle > _pi ) {
                angle = angle - _piX2;
            }
        }

        // Changes smaller than _delta are dropped without an event, so listeners see only real
        // moves.
        if ( !equalWithinDelta(angle, true) ) {
            float oldVal = _radians;
            _radians = angle;
            // Listeners such as RotationController cast these values to Float.
            changes.firePropertyChange("rotation_angle", new Float(oldVal),
                    new Float(_radians));

        }
    }

    /**
     * Gets the angle in radians
     * 
     * @return angle in radians
     */
    public float getRadians() {
        return _radians;
    }

    /**
     * Sets the angle in degrees.
     * 
     * @param degs
     *            the new angle in degrees
     */
    public void setDegrees(float degs) {
        // Degrees are converted first and then wrapped in radians, e.g. 270 -> 4.7124 -> -1.5708.
        setRadians((float) Math.toRadians(degs));
    }

    /**
     * Gets the angle in degrees
     * 
     * @return angle in degrees
     */
    public float getDegrees() {
        // This is derived from radians on every call, so degree values carry float rounding.
        return (float) Math.toDegrees(_radians);
    }

    /**
     * Sets the difference threshold used to determine if two values are
     * considered "equal".
     * 
     * @param delta:
     *            the new threshold
     */
    public void setDelta(float delta) {
        // A negative delta is stored as its magnitude. Zero makes every equalWithinDelta call
        // false.
        _delta = Math.abs(delta);
    }

    /**
     * Gets the threshold within which two values are considered "equal".
     * 
     * @return the threshold within which two values are considered "equal"
     */
    public float getDelta() {
        return _delta;
    }

    /**
     * Static utility to ensure angle is specified in range -180 to 180 degrees
     * or -PI to PI radians depending on the state of <tt>bRadian</tt>. Has
     * no effect on the current angle state managed by this instance.
     * 
     * @param angle
     *            angle value in either degrees or radians
     * @param bRadian
     *            whether <tt>angle</tt> is specified in radians. If false, then
     *            value is assumed to be in degrees. This flag also determines
     *            the return angle units.
     * 
     * @return an angle value in the [-180,180] range if degrees, or [-PI,PI] if
     *         radians
     */
    public static float enforceAngleRange(float angle, boolean bRadian) {
        
        // The same wrap as setRadians, but on the given value only, using 180 and 360 for degrees,
        // e.g. -190 % 360 = -190 < -180 -> 170.
        float pi = (float) Math.PI;
        float pi2 = 2 * pi;
        
        if (!bRadian){
            pi = 180;
            pi2 = 2 * pi;
        }
        
        float output = angle;
        
        // Exactly ±PI or ±180 is left untouched, so both ends of the range are kept.
        if ( Math.abs(angle) > pi) {
            output = output % pi2;
            if ( output < -1.0 * pi) {
                output += pi2;
            } else if ( output > pi) {
                output -= pi2;
            }
        }

        return output;
    }

    /**
     * Resets angle to zero radians and therefore zero degrees also.
     */
    public void reset() {
        setRadians(0.0f);
    }

    /**
     * Determines if provided angle is within <tt>_delta</tt> of
     * <tt>_radians</tt>.
     * 
     * @param angle
     *            the angle in either degrees or radians
     * @param bRadian
     *            whether the provided angle is in radians
     * 
     * @return true if the absolute value of the difference is less than the
     *         <tt>_delta</tt> threshold; false otherwise
     */
    public boolean equalWithinDelta(float angle, boolean bRadian) {
        if ( !bRadian ) {
            // Degrees are converted before comparing, so _delta is always in radians (0.0001 rad
            // is about 0.0057 degrees).
            angle = (float) Math.toRadians(angle);
        }

        return Math.abs(angle - _radians) < _delta;
    }

    // ***************************************************** //
    //        Models are observable(encouraged). // 
    // ***************************************************** //

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

}
