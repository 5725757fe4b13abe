/*
 * Builds image panels for image nodes: a node of size 2 yields a stereo panel, and any other size
 * yields a single-image panel. Both kinds are built around one 1x1 RGB placeholder image made in
 * the constructor, so only the node's size is read.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.image.BufferedImage;

import jpl.mipl.mars.viewer.util.RdrImageNode;

public class JadePanelFactory {

  public JadePanelFactory() {
    createLoadingImage();
  }
  
  protected static final boolean createWithDefaultImage = true;
  
  /**
   * Runs from the constructor, so defaultImage exists before any create call, and every panel
   * shares this one image.
   */
  protected void createLoadingImage() {
    defaultImage = new BufferedImage(defaultImageDimension, defaultImageDimension, BufferedImage.TYPE_INT_RGB);
  }
  
  protected BufferedImage defaultImage;
  
  protected int defaultImageDimension = 1;
  
  

  /*
    Factory method
   */
  public IJadePanel create(RdrImageNode node) {
    Object obj = null;
    IJadePanel p;
    // getTypeOf only returns 0 or 1, and the default branch falls back to a single-image panel.
    switch (getTypeOf(node)) {
      case 0:
        p = createStandard(node);
        break;
      case 1:
        p = createStereo(node);
        break;
      default:
        // use 2D JadePanel
        p = createStandard(node);
    }
    return p;
  }
  
  /**
   * Ignores the node and passes the same placeholder image as both the left and the right image.
   */
  protected IJadePanel createStereo(RdrImageNode n) {
    return createStereoDefaultImage();
  }
  
  protected IJadePanel createStereoDefaultImage() {
    return new StereoJadePanel(defaultImage, defaultImage);  
  }
  
  protected IJadePanel createStandard(RdrImageNode n) {
    return createStandardDefaultImage();
  }
  
  protected IJadePanel createStandardDefaultImage() {
    return new MonoJadePanel(defaultImage);  
  }
  
  // 0 = single image, 1 = stereo pair (node of size 2)
  public static int getTypeOf(RdrImageNode n) {
    int type = 0;
    if (n.getSize() == 2) {
      type = 1;
    }
    return type;
  }
}
