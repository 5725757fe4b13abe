/*
 * Wraps another ContentTriple and, while the grid flag is on, returns grid-overlaid left and right
 * image contents in place of the source's own. The grid contents are built lazily from the
 * disparity image on the first enable. Disparity and triple queries always go to the source. View
 * changes are applied to the source and, once built, to both grid contents, so the two sets stay
 * in step; these changes then notify observers through triggerObserverUpdate.
 */
package jpl.mipl.jade.tools.stereo.api;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jpl.mipl.jade.tools.stereo.image.GriddableRdrImageContent;
import jpl.mipl.jade.tools.stereo.util.GridContentBuilder;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * A ContentTriple that wraps another one and, when the grid is enabled,
 * shows grid overlaid versions of its left and right images.
 */

public class GridableContentTriple
    extends ContentTripleBase
{
    /**
     * Wrapped triple whose images are returned while the grid is off; it also supplies the
     * disparity image and the image triple.
     */
    ContentTriple source;
    /**
     * Stays null until the grid is first enabled; createGridImages sets it together with
     * rightGridContent.
     */
    RdrImageContent leftGridContent;
    RdrImageContent rightGridContent;
    boolean gridEnabled = false;
    PropertyManager model;

    public GridableContentTriple(ContentTriple source,
				 PropertyManager model)
    {
	this.source = source;
	gridEnabled = false;
	this.model = model;
	init();
    }

    /**
     * Builds both grid contents from the disparity image name and the source's current left and
     * right images. Only the right content gets mapped-data drawing and the relative-disparity
     * flag, and only when it is a GriddableRdrImageContent.
     */
    protected void createGridImages()
    {
	ImageTriple triple = getImageTriple();
	String disparityImage = triple.getDisparityImage();
	boolean disparityRelative = triple.isDisparityRelative();
	GridContentBuilder builder = new GridContentBuilder();
	leftGridContent = builder.buildContentWithOverlay(disparityImage,
							  source.getLeftImage(),
							  model);
 	// Drops whatever overlay the builder attached, so the content starts without one.
 	leftGridContent.setOverlay(null);

	rightGridContent = builder.buildContentWithOverlay(disparityImage,
							   source.getRightImage(),
							   model);
	rightGridContent.setOverlay(null);


	// Other RdrImageContent types lack these setters and are used as built.
	if(rightGridContent instanceof GriddableRdrImageContent)
	    {
		((GriddableRdrImageContent) rightGridContent).enableDrawMappedData(true);

 		((GriddableRdrImageContent) rightGridContent).
		    setRelativeDisparity(disparityRelative);
	    }
    }

    public RdrImageContent getDisparityImage()
    {
	return source.getDisparityImage();
    }

    public boolean isDisparityRelative()
    {
	return source.isDisparityRelative();
    }

    public RdrImageContent getLeftImage()
    {
	if(gridEnabled)
	    return leftGridContent;

	return source.getLeftImage();
    }

    public RdrImageContent getRightImage()
    {
	if(gridEnabled)
	    return rightGridContent;

	return source.getRightImage();
    }

    public ImageTriple getImageTriple()
    {
	return source.getImageTriple();
    }

    /**
     * True only when both grid contents exist, which guards every forwarding call below.
     */
    protected boolean gridsContentsExist()
    {
	if(leftGridContent == null || rightGridContent == null)
	    return false;

	return true;
    }

    /**
     * Does nothing if the flag is unchanged, so observers hear only real changes. Turning the grid
     * off keeps the built contents, so turning it back on reuses them.
     */
    public void setGridEnabled(boolean gridEnabled)
    {
	if(this.gridEnabled != gridEnabled)
	    {
		this.gridEnabled = gridEnabled;

		if(this.gridEnabled)
		    {
			if(!gridsContentsExist())
			    {
				createGridImages();
			    }
		    }

		triggerObserverUpdate();
	    }
    }

    public void checkPreferences()
    {
	source.checkPreferences();

	if(gridsContentsExist())
	    {
		leftGridContent.checkPreferences();
		rightGridContent.checkPreferences();
	    }

	triggerObserverUpdate();
    }

    public void setScale(float scale)
    {
	source.setScale(scale);

	// The grid contents get the same scale as the source, so switching the grid keeps the view.
	if(gridsContentsExist())
	    {
		leftGridContent.setScale(scale);
		rightGridContent.setScale(scale);
	    }

	triggerObserverUpdate();
    }

    public void setTranslation(float xTrans, float yTrans)
    {
	source.setTranslation(xTrans, yTrans);

	if(gridsContentsExist())
	    {
		leftGridContent.setTranslation(xTrans, yTrans);
		rightGridContent.setTranslation(xTrans, yTrans);
	    }

	triggerObserverUpdate();
    }

    public void setXTranslation(float xTrans)
    {
	source.setXTranslation(xTrans);

	if(gridsContentsExist())
	    {
		leftGridContent.setXTranslation(xTrans);
		rightGridContent.setXTranslation(xTrans);
	    }

	triggerObserverUpdate();
    }

    public void setYTranslation(float yTrans)
    {
	source.setYTranslation(yTrans);

	if(gridsContentsExist())
	    {
		leftGridContent.setYTranslation(yTrans);
		rightGridContent.setYTranslation(yTrans);
	    }

	triggerObserverUpdate();
    }

    public void setRotationAngle(float theta)
    {
	source.setRotationAngle(theta);

	if(gridsContentsExist())
	    {
		leftGridContent.setRotationAngle(theta);
		rightGridContent.setRotationAngle(theta);
	    }

	triggerObserverUpdate();
    }

    /**
     * The tab contents are chosen when this is called, so a later grid toggle does not change an
     * already built panel.
     */
    public JPanel getControl()
    {
	JPanel mainPanel = new JPanel(new BorderLayout());
	JTabbedPane imageTabs = new JTabbedPane();
	imageTabs.setTabPlacement(JTabbedPane.LEFT);
	mainPanel.add(imageTabs, BorderLayout.CENTER);

	imageTabs.add("Left", getLeftImage().getControl());
	imageTabs.add("Right", getRightImage().getControl());
	imageTabs.add("Disparity", getDisparityImage().getControl());
	return mainPanel;
    }

    /**
     * Overlay mode is forwarded like the view settings, so both sets of contents match.
     */
    public void enableOverlayMode(boolean enable)
    {
	source.enableOverlayMode(enable);
	if(gridsContentsExist())
	    {
	    	leftGridContent.enableOverlayMode(enable);
		rightGridContent.enableOverlayMode(enable);
	    }
	triggerObserverUpdate();
    }
}
