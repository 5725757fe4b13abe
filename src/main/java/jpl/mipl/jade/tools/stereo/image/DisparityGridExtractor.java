package jpl.mipl.jade.tools.stereo.image;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Given parameters, extract a grid out of a disparity image
 */
public class DisparityGridExtractor {
	
	protected GridExtractionParameters parameters;
	
	protected List<Point2D> points;
	protected List<Line2D> lines;
	
	protected boolean processed;
	
	protected RenderedImage image;
	protected Raster raster;
	
	
	/**
	 * Points and lines stay empty until process() is called.
	 */
	public DisparityGridExtractor(RenderedImage image) {
		this.image=image;
		
		init();
	}
	
	protected void init() {
		
		points=new ArrayList<Point2D>();
		lines=new ArrayList<Line2D>();
	}
	
	
	public void process(GridExtractionParameters parameters) {
		
		
		//Format of Disparity Image
		//  Bands:	0		1
		//		line	sample
		//
		// y = line of image
		// x = sample of image
		
		int []offset=parameters.getOffset();
		// Both periods must be positive. A zero period throws ArithmeticException at the modulo
		// below.
		int []period=parameters.getPeriod();
		double invalidValue=parameters.getInvalidValue();
		boolean addLines=parameters.isIncludeLines();
		
		
		// In case something is already in the list, it's all gone
		points.clear();
		lines.clear();
		
		int w=image.getWidth();
		int h=image.getHeight();
		
		int ox=offset[0];
		int oy=offset[1];
		int dx=period[0];
		int dy=period[1];
		
		//Reduce the offsets to the first grid position within one period
		//  and ensure that they are greater than or equal to zero
		ox %= dx;
		// For example, offset -4 with period 15 gives -4 % 15 = -4, then 11; offset 40 gives 10.
		while (ox < 0)
			ox += dx;
		oy %= dy;
		while (oy < 0)
			oy += dy;

		// Get raster from image
		raster = image.getData();
		
		
		//					|------------> x (horizontal)
		//  disparity image |
		//     (2D Array)	V
		//                  y (vertial)
		
		
		double d[]=new double[2];
		
		// For every grid point (y,x) in the disparity image, process
		//  outer for loop handles horizontal lines
		for (int y=oy ; y<h ; y+=dy) {
			
			// inner for loop handles vertical lines
			for (int x=ox ; x<w ; x+=dx) {
				
				// This fills d. A cell outside the image, or with every band equal to the invalid
				// value, is skipped along with its lines.
				if (getDataAt(x, y, d, parameters)==false)
					continue;
				
				// p must be built before the neighbour checks below, because they overwrite d.
				Point2D p=calculatePoint(x, y, d, parameters);
				
				points.add(p);
				
				// Only the right and lower neighbours are joined, so each grid edge is added once.
				// A neighbour that is off the image or invalid gets no line.
				if (addLines) {
					int xx=x+dx;
					int yy=y+dy;
					
					// is node x+dx ok to draw line to
					boolean ok1=getDataAt(xx, y, d, parameters);
					if (ok1) {
						Point2D o=calculatePoint(xx, y, d, parameters);
						Line2D line=new Line2D.Double(p, o);
						lines.add(line);
					}
					
					// is node y+dy ok to draw line to
					boolean ok2=getDataAt(x, yy, d, parameters);
					if (ok2) {
						Point2D o=calculatePoint(x, yy, d, parameters);
						Line2D line=new Line2D.Double(p, o);
						lines.add(line);
					}
				}
				
			}
			
		}
		
		processed=true;
		
	}
		
	
	
	
	/**
	 * Null or empty data counts as invalid. A single band that differs from invalidValue makes the
	 * pixel valid: {0, 3.2} with invalid value 0 is valid.
	 */
	protected boolean isInvalidData(double []data, double invalidValue) {
		//Data is invalid if it is missing or if every value equals invalidValue
		if (data==null || data.length==0)
			return true;

		int len=data.length;
		for (int n=0 ; n<len ; n++) {
			if (data[n]!=invalidValue)
				return false;		// At least one value is not invalid
		}
		
		return true;
		
	}
	
	// Column and row are relative to the top left corner of the image; not to the output of the source
	protected boolean getDataAt(int x, int y, double []d, GridExtractionParameters parameters) {
		
		if (image==null)
			return false;
		
		// are x & y on the image on which we operate
		if (x<0 || y<0 || x>=image.getWidth() || y>=image.getHeight())
			return false;
		
		if (raster==null)
			return false;
		
		// Raster coordinates are absolute, so the image's minX/minY are added. d is filled in
		// place and reused by the caller.
		d=raster.getPixel(x+image.getMinX(), y+image.getMinY(), d);
		
		return !isInvalidData(d, parameters.getInvalidValue());		
		
	}
	
	/**
	 * Return points retrieved from last call to process().
	 */
	public List<Point2D> getPoints() {
		// This is the live list. The next process() clears and refills it.
		return points;
	}
	
	/**
	 * Return lines retrieved from last call to process().
	 */
	public List<Line2D> getLines() {
		// Live list, cleared and refilled by the next process().
		return lines;
	}
	
	/**
	 * Mapped mode puts band 1 (sample) on x and band 0 (line) on y, and relative mode adds the
	 * grid position. At grid (30, 45) with d = {2.5, -1}, relative mapped gives (29, 47.5),
	 * absolute mapped gives (-1, 2.5), and unmapped gives (30, 45).
	 */
	protected Point2D calculatePoint(int x, int y, double []d, GridExtractionParameters parameters) {
		
		// d[0] holds the line (y) value and d[1] the sample (x) value
		Point2D.Double p=null;	
		
		Object actualDataNode=null;
		boolean mappedData=parameters.isDrawMappedData();
		boolean relativeDisparity=parameters.isRelativeDisparity();
			
		if (mappedData) {
			double a=d[1];
			double b=d[0];
			
			/* Relative disparity values are offsets from the grid position
			 */
			if (relativeDisparity) {
				a+=x;
				b+=y;
			}
			
			p=new Point2D.Double(a, b);
		}
		else		// draw unmapped data
			p=new Point2D.Double(x,y);
		
		return p;
	}


}
