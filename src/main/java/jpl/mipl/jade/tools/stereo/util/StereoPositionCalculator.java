/*
 * Maps a point in the left source image to its stereo match by reading the disparity image at that
 * point. The disparity's two bands give the line and sample offsets. A relative disparity adds
 * them to the point, while an absolute one takes them directly as the right-image coordinate. The
 * result pairs the left point, right point and disparity point in a StereoDispPosition, and the
 * content triple must first be set through setContentTriple.
 */
package jpl.mipl.jade.tools.stereo.util;

import java.awt.Point;
import java.util.List;

import jpl.mipl.jade.tools.stereo.api.ContentTriple;
import jpl.mipl.jade.tools.stereo.api.StereoDispPosition;
import jpl.mipl.jade.tools.stereo.api.StereoPosition;
import jpl.mipl.jade.tools.stereo.api.StereoState;
import jpl.mipl.mars.viewer.image.RdrImageContent;

/**
 * StereoPositionCalculator encapsulates the methods that finds appropriate
 * stereo position information for the current disparity or left image
 * coordinates.
 * 
 */
public class StereoPositionCalculator {
    ContentTriple contentTriple;
    
    public StereoPositionCalculator(StereoState stereoModel) {
        
    }
    
    public void setContentTriple(ContentTriple contentTriple) {
        this.contentTriple = contentTriple;
    }
    
    /**
     * Returns an all-null position when no triple is set, but null when the point is null. When
     * the disparity image is missing or has no data at the point, only the left point is filled.
     */
    public StereoDispPosition getStereoDispPosition(Point curMouse) {
        StereoDispPosition curStereoDispPosition = null;
        
        Point rightSourcePoint = null;
        Point disparityPoint = null;
        
        if (contentTriple == null) {
            return new StereoDispPosition(null, null, null);
        }
        
        boolean isRelativeType = contentTriple.isDisparityRelative();
        
        if (curMouse != null) {
            RdrImageContent disparityImage = this.contentTriple.getDisparityImage();
            if (disparityImage != null) {
                List pixelData = disparityImage.getPixelData(curMouse.x, curMouse.y);
                
                if (pixelData != null) {
                    // band 1 holds the sample (x) disparity, band 0 the line (y) disparity
                    float deltaX = ((Float) pixelData.get(1)).floatValue();
                    
                    float deltaY = ((Float) pixelData.get(0)).floatValue();
                    
                    disparityPoint = curMouse;
                    
                    // Relative example: point (100, 50) with offsets 3.7 and -1.2 gives (int)
                    // 103.7 and (int) 48.8, that is (103, 48). Absolute offsets 212.9 and 48.6
                    // give (212, 48). The casts truncate toward zero.
                    if (isRelativeType) {
                        rightSourcePoint = new Point((int) (curMouse.x + deltaX), (int) (curMouse.y + deltaY));
                    } else {
                        rightSourcePoint = new Point((int) deltaX, (int) deltaY);
                    }
                }
            }
            
            curStereoDispPosition = new StereoDispPosition(curMouse, rightSourcePoint, disparityPoint);
        }
        
        return curStereoDispPosition;
    }
    
    public StereoPosition getStereoPosition(Point curMouse) {
        StereoDispPosition dpos = getStereoDispPosition(curMouse);
        return dpos;
    }
    
}
