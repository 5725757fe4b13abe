package jpl.mipl.jade.tools.stereo.api;

import java.awt.image.RenderedImage;

import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Interface <code>StereoImageNode</code> describes a single stereo node whose
 * left/right/disparity images can be set individually.
 */
public interface StereoImageNode
{
    /** Sets left image. */
    public void setLeftImage(RdrImageContent image);

    /** Sets right image. */
    public void setRightImage(RdrImageContent image);

    /** Sets disparity image. */
    public void setDisparityImage(RenderedImage image, boolean isRelative);

    /** Returns disparity image. */
    public RenderedImage getDisparityImage();

    /** Returns left image node. */
    public RdrImageContent getLeftImage();

    /** Returns right image node. */
    public RdrImageContent getRightImage();
}
