package jpl.mipl.jade.tools.stereo.api;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/** Default implementation of the ContentTriple interface.
 * This implementation holds a left image, a right image and a
 * disparity image.
 *
 */
public class DefaultContentTriple
    extends ContentTripleBase
{
    /** the left image in the map. */
    protected RdrImageContent _leftImage;
    /** the right image in the map. */
    protected RdrImageContent _rightImage;
    /** the disparity image. */
    protected RdrImageContent _disparityImage;
    /** if the disparity image is relative or absolute. */
    protected boolean _disparityIsRelative;
    /** whether or not the disparity image is right to left rather than left to
	right */
    protected boolean _disparityIsRightToLeft;

    /** the image triple used to create this DefaultContentTriple. */
    protected ImageTriple _sourceTriple;

  /** Creates the DefaultContentTriple with no images. */
    public DefaultContentTriple(ImageTriple source)
    {
	// All three images start out null. The methods that forward to the images throw a
	// NullPointerException until all three are set.
	this(source, null, null, null);
    }

  /**
   * Creates the DefaultContentTriple.
   * @param leftImage the left image to add to the map.
   * @param rightImage the right image to add to the map.
   * @param disparityImage the disparity image added to the map.
   */
    public DefaultContentTriple(ImageTriple source,
				RdrImageContent leftImage,
				RdrImageContent rightImage,
				RdrImageContent disparityImage)
    {
	// The relative flag is taken from the source triple, and a null source means absolute.
	// Right-to-left is always false through this constructor.
	this(source, leftImage, rightImage, disparityImage,
	     (source == null) ? false : source.isDisparityRelative(), false);
    }

  /**
   * Creates the DefaultContentTriple.
   * @param leftImage the left image to add to the map.
   * @param rightImage the right image to add to the map.
   * @param disparityImage the disparity image added to the map.
   * @param relative if disparity is relative
   * @param rightToLeft whether or not the disparity image is right to left
   */
    public DefaultContentTriple(ImageTriple source,
				RdrImageContent leftImage,
				RdrImageContent rightImage,
				RdrImageContent disparityImage,
				boolean relative,
				boolean rightToLeft)
    {
	// init() creates the observer list, so it runs first. The setters only assign fields and send
	// no notices.
	init();
	_sourceTriple = source;
	setLeftImage(leftImage);
	setRightImage(rightImage);
	setDisparityImage(disparityImage, relative, rightToLeft);
    }

    /**
     * Get the disparity image layer to display.
     */
    public RdrImageContent getDisparityImage()
    {	return _disparityImage; }

  /** Returns whether the disparity image is relative or absolute. */
    public boolean isDisparityRelative()
    {	return _disparityIsRelative; }

  /** Returns whether the disparity image vector points right to left. */
    public boolean isDisparityRightToLeft()
    {	return _disparityIsRightToLeft; }

  /** Sets the disparity image.
   * @param image the image to set as the disparity image
   */
    public void setDisparityImage(RdrImageContent image)
    {	_disparityImage = image; }

 /**
  * Sets the image and both flags together. The one-argument setter leaves the previous flags in
  * place.
  */
 public void setDisparityImage(RdrImageContent image,
                               boolean relative,
                               boolean rightToLeft)
    {
	setDisparityImage(image);
	_disparityIsRelative = relative;
	_disparityIsRightToLeft = rightToLeft;
    }

    /** Gets the left image to display. */
    public RdrImageContent getLeftImage()
    {	return _leftImage; }

  /** Sets the left image to display. */
    public void setLeftImage(RdrImageContent image)
    {	_leftImage = image; }

    public RdrImageContent getRightImage()
    { return  _rightImage; }

  /* Sets the right image to display. */
    public void setRightImage(RdrImageContent image)
    {	_rightImage = image; }

    public ImageTriple getImageTriple()
    {	return _sourceTriple; }

    public void checkPreferences()
    {
	// All three images must be non-null. Observers get a single notice, sent only after all three
	// are updated.
	_leftImage.checkPreferences();
	_rightImage.checkPreferences();
	_disparityImage.checkPreferences();

	triggerObserverUpdate();
    }

    public void setScale(float scale)
    {
	// The same scale goes to all three images so they stay registered with each other. There is
	// one notice for the whole change.
	_leftImage.setScale(scale);
	_rightImage.setScale(scale);
	_disparityImage.setScale(scale);
	triggerObserverUpdate();
    }

    public void setTranslation(float xTrans, float yTrans)
    {
	_leftImage.setTranslation(xTrans, yTrans);
	_rightImage.setTranslation(xTrans, yTrans);
	_disparityImage.setTranslation(xTrans, yTrans);
	triggerObserverUpdate();
    }

    public void setXTranslation(float xTrans)
    {
	_leftImage.setXTranslation(xTrans);
	_rightImage.setXTranslation(xTrans);
	_disparityImage.setXTranslation(xTrans);
	triggerObserverUpdate();
    }

    public void setYTranslation(float yTrans)
    {
	_leftImage.setYTranslation(yTrans);
	_rightImage.setYTranslation(yTrans);
	_disparityImage.setYTranslation(yTrans);
	triggerObserverUpdate();
    }

    public void setRotationAngle(float theta)
    {
	_leftImage.setRotationAngle(theta);
	_rightImage.setRotationAngle(theta);
	_disparityImage.setRotationAngle(theta);
	triggerObserverUpdate();
    }

    public JPanel getControl()
    {
	// Builds a new panel on every call. Each image's own control becomes a tab, so all three
	// images must be set.
	JPanel mainPanel = new JPanel(new BorderLayout());
	JTabbedPane imageTabs = new JTabbedPane();
	imageTabs.setTabPlacement(JTabbedPane.LEFT);
	mainPanel.add(imageTabs, BorderLayout.CENTER);

	imageTabs.add("Left", getLeftImage().getControl());
	imageTabs.add("Right", getRightImage().getControl());
	imageTabs.add("Disparity", getDisparityImage().getControl());
	return mainPanel;
    }

    public void enableOverlayMode(boolean enable)
    {
	// Overlay mode is switched on all three images before observers are told of the change.
	_leftImage.enableOverlayMode(enable);
	_rightImage.enableOverlayMode(enable);
	_disparityImage.enableOverlayMode(enable);
	triggerObserverUpdate();
    }
}
