/*
 * Implements the viewer's fit-to-screen calculator contract for stereo content triples. It
 * compares the bounds of the panel stored under "application_image_panel" with the width and
 * height of the left image of the current "content_triple", dividing display size by image size on
 * each axis. Both sizes are read from the model on every call, and -1 stands for a ratio that
 * cannot be computed. shouldResetZoom tells the caller whether a triple is loaded.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * Offers utility routines to calculate how to zoom/do fit to screen scaling.
 */

public class FitToScreenCalculatorTripleContent implements jpl.mipl.mars.viewer.util.FitToScreenCalculator {

    PropertyManager _model;

    public FitToScreenCalculatorTripleContent(PropertyManager appModel) {
        this._model = appModel;

        init();
    }

    protected void init() {
    }

    /**
     * Returns null when the panel is absent or not yet sized to a positive width and height.
     */
    public Dimension getDisplayDimension() {
        Dimension disDim = null;

        JPanel imagePanel = (JPanel) _model.getProperty("application_image_panel");

        int disW = -1;
        int disH = -1;
        if (imagePanel != null) {
            Rectangle dimension = imagePanel.getBounds();
            disW = dimension.width;
            disH = dimension.height;
        }

        if ((disW > 0) && (disH > 0)) {
            disDim = new Dimension(disW, disH);
        }
        return disDim;
    }

    /**
     * Only the left image is measured, via its loaded image as a RenderedImage, and any
     * ContentTriple implementation is accepted. Returns null when the triple, the left image or a
     * positive size is missing.
     */
    public Dimension getImageDimension() {
        Dimension imageDim = null;

        ContentTriple triple = (ContentTriple) _model.getProperty("content_triple");

        int imageW = -1;
        int imageH = -1;
        if (triple != null) {
            RdrImageContent leftImage = triple.getLeftImage();

            if (leftImage != null) {
                RenderedImage image = (RenderedImage) leftImage.getLoadImage();
                imageW = ((RenderedImage) image).getWidth();
                imageH = ((RenderedImage) image).getHeight();
            }
        }

        if ((imageW > 0) && (imageH > 0)) {
            imageDim = new Dimension(imageW, imageH);
        }
        return imageDim;
    }

    protected float calculateWidthRatio() {
        float ratio = -1.0f;

        Dimension imageDim = getImageDimension();
        Dimension displayDim = getDisplayDimension();

        if ((imageDim != null) && (displayDim != null)) {

            float imageW = imageDim.width;
            float displayW = displayDim.width;

            // A panel 1200 wide over an image 600 wide gives 2.0, which enlarges the image. The
            // getters guarantee both widths are positive.
            ratio = displayW / imageW;
        }

        return ratio;
    }

    protected float calculateHeightRatio() {
        float ratio = -1.0f;

        Dimension imageDim = getImageDimension();
        Dimension displayDim = getDisplayDimension();

        if ((imageDim != null) && (displayDim != null)) {

            float imageH = imageDim.height;
            float displayH = displayDim.height;

            ratio = displayH / imageH;
        }

        return ratio;
    }

    /**
     * Math.min keeps the whole image visible: a 1200 x 500 panel over a 600 x 1000 image gives
     * min(2.0, 0.5) = 0.5. A missing size makes both ratios -1, so the result is -1.
     */
    public float getImageDisplayRatio() {
        float widthRatio = calculateWidthRatio();
        float heightRatio = calculateHeightRatio();

        float ratio = Math.min(widthRatio, heightRatio);

        return ratio;
    }

    public float getImageDisplayWidthRatio() {
        float widthRatio = calculateWidthRatio();

        return widthRatio;
    }

    public float getImageDisplayHeightRatio() {
        float heightRatio = calculateHeightRatio();

        return heightRatio;
    }

    /*
     * The zoom is reset only while no content triple is loaded.
     */
    public boolean shouldResetZoom() {
        boolean reset = true;

        ContentTriple ct = (ContentTriple) _model.getProperty("content_triple");
        if (ct != null) reset = false;

        return reset;
    }
}
