/*
 * Both createImageDisplay methods return null for any input. The inner class lets a JadeDisplay be
 * used as an ImageDisplay; it adds no methods, so it relies on JadeDisplay's own setImage and
 * getImage.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Point;
import java.awt.image.RenderedImage;

import jpl.mipl.jade.JadeDisplay;

public class ImageDisplayFactory {

	
	public ImageDisplay createImageDisplay(Object data){
		
		return null;
	}
	
	
	public ImageDisplay createImageDisplay(Object [] data){
	    
	    return null;
	}
	
	
	class JadeImageDisplayMarker extends JadeDisplay implements ImageDisplay{

        public JadeImageDisplayMarker(RenderedImage ri) {
            super(ri);
          
        }
        public JadeImageDisplayMarker(RenderedImage ri, Point p, int i) {
            super(ri, p, i);
        }
        
        public JadeImageDisplayMarker(RenderedImage ri, Point p, int i, boolean b) {
            super(ri, p, i, b);
        }
        
	}

}
