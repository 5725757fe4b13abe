package jpl.mipl.jade.tools.stereo.api;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * The ContentTriple interface is a class that conceptually has
 * three images associated with it.
 * The three images are Left, Right and Disparity.
 *
 * @see ImageTriple
 *
 */
public interface ContentTriple
{
    /** Return the disparity image layer to display. */
    public RdrImageContent getDisparityImage();

    /** Returns Whether the disparity image is relative or absolute. */
    public boolean isDisparityRelative();

    /** Return the left image layer to display. */
    public RdrImageContent getLeftImage();

    /** Return the right image layer to display. */
    public RdrImageContent getRightImage();

    /**
     * Returns the ImageTriple of file names this content was built from. It may be null.
     */
    public ImageTriple getImageTriple();

    /**
     * Add an observer to the ContentTriple.
     * This observer will be notified when ContentTriple changes.
     * @param observer the observer to add to the notification list
     */
    public void addUpdateObserver(UpdateObserver observer);

    /**
     * Removes an observer added with addUpdateObserver, so it receives no further change notices.
     */
    public void removeUpdateObserver(UpdateObserver observer);

    public void checkPreferences();

    /**
     * Applies the same scale to every displayed image, so the left, right and disparity views stay
     * aligned.
     */
    public void setScale(float scale);

    public void setTranslation(float x, float y);

    public void setXTranslation(float x);

    public void setYTranslation(float y);

    public void setRotationAngle(float theta);

    public JPanel getControl();

    public void enableOverlayMode(boolean enable);
}
