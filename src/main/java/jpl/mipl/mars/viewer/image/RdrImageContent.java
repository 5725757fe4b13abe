/*
 * Declares the contract for a loaded image product: the displayed, non-rotated and load images,
 * zoom, translation and rotation settings, file and label metadata, a per-band data tree, an
 * attached overlay and preference handling. As a PropertyChangeListener, an implementation can
 * react to changes in the model. RdrGoodnessImageOverlay shows one use: it creates a content from
 * a file and feeds its non-rotated image into the intensity layer of its IHS merge.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.Point;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.media.jai.RenderedOp;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.util.ImagePreferenceElement;

import org.w3c.dom.Document;

public interface RdrImageContent extends PropertyChangeListener {
    // each image has 1 or more bands
    public int getBandCount();
    
    public JPanel getControl();
    public JPanel getControlComponent();
    public RenderedImage getImage();
    /**
     * RdrGoodnessImageOverlay casts this result to RenderedOp, so any implementation used there
     * must return one.
     */
    public RenderedImage getNonRotatedImage();
    public DefaultMutableTreeNode getDataNode();
    public void checkPreferences();
    
    /**
     * The overlays keep their own zoom value, read from the model's zoom_factor property, instead
     * of calling this.
     */
    public void setScale(float scale);
    public float getScale();
 
    public void setTranslation(float tx, float ty);
    public void setXTranslation(float tx);
    public float getXTranslation();
    public void setYTranslation(float ty);
    public float getYTranslation();

    public void setRotationAngle(float angle);
    public float getRotationAngle();
    
    public String getType();
    public String getFilename();
    public String getFilepath();    
    
    public boolean hasControl();
    
	public void propertyChange(PropertyChangeEvent event);
    
  
    // size of image for display and zooming
    public int getSizeType();
	public void setSizeType(int sizeType);

	public int getGeometryType();
	public void setGeometryType(int geometryType);

	public int getProjectionType();
	public void setProjectionType(int projectionType);

	public boolean isSource();
	public void setSource(boolean isSource);

	/**
	 * Overlays that own a content call this from their own nullify and then drop their reference
	 * to it.
	 */
	public void nullify();
	public void setSourceImage(RenderedOp sourceImage);
	public RenderedOp getSourceImage();

	public void enableOverlayMode(boolean arg);
	public boolean getOverlayMode();
	
	public void updateCoordinate(int x,int y, int side, int axis,
								 int source, String name);
	/** As updateCoordinate, x,y being a position of the source (load) image */
	public void updateSourceCoordinate(int x, int y);

	public List<Float> getPixelData(int bandIndex, int paramInt);

	public Point getSourceImageCoordiantes(int axis, int side);
	public Point getFinalImageCoordiantes(int axis, int side);

	public Document getLabel();

	public void setStretchType(int stretchType);
	public int getStretchType();
	
	public String toString();
	
	public void build();
	
	public void readPreference(ImagePreferenceElement imageElement);
    
  
	/**
	 * Set the RdrImageOverlay of this RdrImageContent.
	 * 
	 * @param overlay
	 *          RdrImageOverlay
	 */
	public void setOverlay(RdrImageOverlay overlay);

	/**
	 * Get RdrImageOverlay
	 * 
	 * @return RdrImageOverlay
	 */
	public RdrImageOverlay getOverlay();

	/**
	 * Get ImageOverlay ID
	 * 
	 * @return ImageOverlay ID
	 */
	public String getOverlayId();

	public RenderedImage getLoadImage();
	
	/** set the image type Id for this contents product */
	public void setImageTypeId(String imageTypeId);
	// get imageTypeId
	String getImageTypeId();
}
