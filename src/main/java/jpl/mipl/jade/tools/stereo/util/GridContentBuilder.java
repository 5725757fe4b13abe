/*
 * Builds a grid image content for a source image and, optionally, a matching grid overlay. Each
 * public method accepts the source as a file name, an existing RdrImageContent or a RenderedOp.
 * The first two are turned into a RenderedOp through getDefaultRenderedOp, and every variant then
 * delegates to the RenderedOp version. Content comes from RdrImageContentFactory with the "GRD"
 * type, falling back to a RdrDispGridImageContent. The overlay comes from RdrImageOverlayFactory,
 * also with "GRD", built from the content's displayed and loaded images plus the source image.
 */
package jpl.mipl.jade.tools.stereo.util;

import javax.media.jai.RenderedOp;

import jpl.mipl.jade.tools.stereo.image.RdrDispGridImageContent;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.RdrImageOverlay;
import jpl.mipl.mars.viewer.image.RdrImageOverlayFactory;

/**
 * 
 * An object that creates a RdrDispGridImageContent object and a
 * RdrDispGridImageOverlay object. The target images are provided during
 * creation.
 * 
 */

public class GridContentBuilder {
    public GridContentBuilder() {
    }

    /**
     * The content must be built before the overlay, because the overlay is made from the content's
     * own images. The overlay is then attached to the content that is returned.
     */
    public RdrImageContent buildContentWithOverlay(String gridContentName, String targetImgFname,
            PropertyManager appModel) {
        RenderedOp imgRdrop = getDefaultRenderedOp(targetImgFname, appModel);

        RdrImageContent gridContent = buildContent(gridContentName, imgRdrop, appModel);

        RdrImageOverlay gridOverlay = buildOverlay(gridContent, imgRdrop, appModel);

        gridContent.setOverlay(gridOverlay);
        return gridContent;
    }

    public RdrImageContent buildContentWithOverlay(String gridContentName, RdrImageContent osourceImgContent,
            PropertyManager appModel) {
        RenderedOp imgRdrop = getDefaultRenderedOp(osourceImgContent);

        RdrImageContent gridContent = buildContent(gridContentName, imgRdrop, appModel);

        RdrImageOverlay gridOverlay = buildOverlay(gridContent, imgRdrop, appModel);

        gridContent.setOverlay(gridOverlay);
        return gridContent;
    }

    public RdrImageContent buildContentWithOverlay(String gridContentName, RenderedOp sourceImg,
            PropertyManager appModel) {
        RdrImageContent gridContent = buildContent(gridContentName, sourceImg, appModel);

        RdrImageOverlay gridOverlay = buildOverlay(gridContent, sourceImg, appModel);

        gridContent.setOverlay(gridOverlay);
        return gridContent;
    }

    public RdrImageContent buildContent(String gridContentName, String targetImgFname, PropertyManager appModel) {
        RenderedOp imgRdrop = getDefaultRenderedOp(targetImgFname, appModel);

        RdrImageContent gridContent = buildContent(gridContentName, imgRdrop, appModel);

        return gridContent;
    }

    public RdrImageContent buildContent(String gridContentName, RdrImageContent osourceImgContent,
            PropertyManager appModel) {
        RenderedOp imgRdrop = getDefaultRenderedOp(osourceImgContent);

        RdrImageContent gridContent = buildContent(gridContentName, imgRdrop, appModel);

        return gridContent;
    }

    /**
     * Uses the grid name for both the factory lookup and the fallback content, then sets the
     * source image on whichever content results.
     */
    public RdrImageContent buildContent(String gridContentName, RenderedOp imgRop, PropertyManager appModel) {
        // use the factory's grid content if it has one, otherwise fall back to a disparity grid
        RdrImageContent gridContent = RdrImageContentFactory.createProduct(gridContentName, "GRD", appModel);
        if (gridContent == null) {
            gridContent = new RdrDispGridImageContent(gridContentName, "Disparity", appModel);
        }
        gridContent.setSourceImage(imgRop);

        return gridContent;
    }

    public RdrImageOverlay buildOverlay(RdrImageContent displayContent, String sourceImgFname,
            PropertyManager appModel) {
        RenderedOp fullImgRop = getDefaultRenderedOp(sourceImgFname, appModel);
        RdrImageOverlay overlay = buildOverlay(displayContent, fullImgRop, appModel);
        return overlay;
    }

    public RdrImageOverlay buildOverlay(RdrImageContent displayContent, RdrImageContent osourceContent,
            PropertyManager appModel) {
        RenderedOp fullImgRop = getDefaultRenderedOp(osourceContent);
        RdrImageOverlay overlay = buildOverlay(displayContent, fullImgRop, appModel);
        return overlay;
    }

    /**
     * The overlay id passed to the factory is always null. The content's current image and loaded
     * image are cast to RenderedOp, so content backed by another image type fails the cast.
     */
    public RdrImageOverlay buildOverlay(RdrImageContent displayContent, RenderedOp sourceImg, PropertyManager appModel) {
        RdrImageOverlay retOverlay = null;

        String id = null;
        retOverlay = RdrImageOverlayFactory.createProduct(id, "GRD", (RenderedOp) displayContent.getImage(),
                (RenderedOp) displayContent.getLoadImage(), sourceImg, appModel);

        return retOverlay;
    }

    /**
     * Loads the file as a throwaway "Source" content through the factory and keeps only its image,
     * cast to RenderedOp.
     */
    protected RenderedOp getDefaultRenderedOp(String sourceImgFname, PropertyManager appModel) {
        // Create the grid content and overlay with the full image...
        RdrImageContent touginContent = RdrImageContentFactory.createProduct(sourceImgFname, "Source", appModel);
        RenderedOp What = (RenderedOp) touginContent.getImage();
        return What;
    }

    /**
     * Reuses the image of an existing content without loading anything.
     */
    protected RenderedOp getDefaultRenderedOp(RdrImageContent gridStartContent) {
        // Create the grid content and overlay with the full image...
        RenderedOp rop = (RenderedOp) gridStartContent.getImage();
        return rop;
    }

}
