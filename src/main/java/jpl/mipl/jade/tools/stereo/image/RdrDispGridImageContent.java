package jpl.mipl.jade.tools.stereo.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;
import javax.swing.JButton;
import javax.swing.JPanel;

import jpl.mipl.jade.util.JAICoordinateMapper;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContentBase;
import jpl.mipl.mars.viewer.util.ImagePreferenceIdentifier;
import jpl.mipl.mars.viewer.util.ImagePreferences;


/**
 * This class is intended to draw a grid on top of a disparity image that
 * represents the grid points at which disparity displacement data is pulled.
 */
public class RdrDispGridImageContent extends RdrImageContentBase implements
		GriddableRdrImageContent {

	private final String __classname = RdrDispGridImageContent.class.getName();

	protected ParameterBlockJAI _constantPB, _mergePB;
	protected RenderedOp _constantImage, _mergeImage;
	protected ParameterBlockJAI _cScalePB;
	protected RenderedOp _cScaleImage;
	protected TiledImage _tiledImage;
	
	protected DisparityGridExtractor _gridExtractor;
	protected GridExtractionParameters _geParams;

	/*
	 * Stereo related members
	 */
	
	protected TiledImage _tiledImageBuffer[];
	
	protected int _tiledImageBufferIndex;
	
	protected Boolean _drawMappedData;		//Flag that determines if the disparity texture images should be mapped or unmapped (if Boolean is null, use default, else use specified value
	
	protected boolean _isStereo=true;		// Flag that determines if image is part of pair; selects the grid colors

	protected static int _bandCount = 2;
	protected static Color _colors[] = {Color.RED, Color.CYAN};
	protected static Color _stereoColor = Color.WHITE;
	protected static Color _clearColor = new Color(1, 1, 1);		// Use non-zero to init the buffered images

	/**
	 * <h3>Constructor</h3>
	 * 
	 * @param filename
	 */
	public RdrDispGridImageContent(String filename, String imageFilename,PropertyManager model) {
		
		this(filename,imageFilename,model,false,false);

	}

	/**
	 * Draws the first grid right away, so _gridExtractor, _geParams and _tiledImageBuffer must
	 * already have been built by createGraph().
	 */
	protected RdrDispGridImageContent(String filename, String imageFilename,PropertyManager model,boolean debug, boolean isStereo) {
		
		super(filename, imageFilename,model);
		
		refreshTiledImageRendereing();
		
	}
	
	/**
	 * This constructor draws no grid. The overlay keeps its constant fill until a refresh.
	 */
	public RdrDispGridImageContent(RenderedOp image, String filename, String imageFilename,PropertyManager model) {
		
		super(image, filename, imageFilename,model);
	}

	 /**
     * Initializes the control panel widgets.
     */
    protected void createControl() {

		_controlPanel = new JPanel();
		_controlPanel.setLayout(new BorderLayout());
	
		// The coordinator wraps _geParams, so createGraph() must have built it before this runs.
		final DispGridOptionsPanel dEditor = new DispGridOptionsPanel();
		dEditor.addPropertyChangeListener(new DispGridOptionsPanelCoordianator(_geParams, dEditor));
		
		_controlComp = dEditor;
		_controlPanel.add(_controlComp, BorderLayout.CENTER);

		JPanel resetsPanel=new JPanel();
		resetsPanel.setLayout(new GridLayout(1, 2));
		
		JButton resetButton=new JButton("Reset");
		resetButton.addActionListener(new ActionListener()  {
			
			public void actionPerformed(ActionEvent e) {
				// reset() notifies the panel of the restored values, but the redraw must be
				// triggered here. It also restores DEFAULT_INCLUDE_LINES, which turns lines off
				// even though createExtractionParameters() turned them on.
				_geParams.reset();
				
				RdrDispGridImageContent.this.refreshTiledImageRendereing();
			}
		});		
		resetsPanel.add(resetButton);
		
		_controlPanel.add(resetsPanel, BorderLayout.SOUTH);
		
	}

	/**
	 * Create JAI graph.
	 */
	protected void createGraph() {

		super.createGraph();

		// Create a RenderedImage used to draw the grid over after the scale
		// operation
		
		// Create a raw image of the width and height of the loaded image, that will hold the grid
		
		Byte bandValues[] = { new Byte("1"), new Byte("1"), new Byte("1") };

		// A three-band byte image of the load image's size with every sample 1. The grid is drawn
		// into copies of it, so drawing coordinates are load-image pixels.
		_constantPB = new ParameterBlockJAI("constant");
		_constantPB.setParameter("width", new Float(_loadImage.getWidth()));
		_constantPB.setParameter("height", new Float(_loadImage.getHeight()));
		_constantPB.setParameter("bandValues", bandValues);
		_constantImage = JAI.create("constant", _constantPB);
	
		// Two buffers let each refresh draw into the image that is not currently feeding the scale
		// op. The second buffer is created on first use.
		_tiledImageBuffer=new TiledImage[2];	
		_tiledImageBuffer[0]=new TiledImage(_constantImage, false);
	
		_tiledImageBufferIndex=0;
		_tiledImage=_tiledImageBuffer[0];

		/*
		 * Retrieve a series of parameters used to refine the grid building process 
		 */
		
		_geParams=createExtractionParameters();
		
		/*
		 * Create a class that will calculate the grid
		 */
		
		_gridExtractor=createGridExtractor(_loadImage);
		

			// The overlay, not the loaded image, becomes the final image, scaled by the same
			// _scale.
			_cScalePB = new ParameterBlockJAI("scale");
			_cScalePB.setSource(_tiledImage, 0);
			_cScalePB.setParameter("xScale", _scale);
			_cScalePB.setParameter("yScale", _scale);
			_cScaleImage = JAI.create("scale", _cScalePB);

			_finalImage = _cScaleImage;


	}

	protected void refreshTiledImageRendereing() {

		// Switching buffers first means the scale op is handed a different source image at the end
		// of each refresh.
		prepareNextTiledImage();

		
		/*
		 * Extract the grid
		 */
		
		_gridExtractor.process(_geParams);
		
		/*
		 * Get the grid points of interest
		 */
		
		List<Point2D> points=_gridExtractor.getPoints();
		List<Line2D> lines=_gridExtractor.getLines();
		
		/*
		 * Draw point and lines on tiled image
		 */
		
		Graphics2D g2d=_tiledImage.createGraphics();
		
		// Lines go first so points are drawn over them. Double coordinates are truncated toward
		// zero, so 47.5 becomes 47.
		g2d.setColor(getLineColor());
		
		for(Line2D l : lines)
			g2d.drawLine((int)l.getX1(), (int)l.getY1(), (int)l.getX2(), (int)l.getY2());
		
		g2d.setColor(getPointColor());
		
		// drawRect spans width + 1 pixels, so a point at (30, 45) gets a 3 x 3 outline from (29,
		// 44) to (31, 46).
		final int rect=1;
		final int wh=rect+rect;
		
		for(Point2D p : points)
			g2d.drawRect((int)(p.getX()-rect), (int)(p.getY()-rect), wh, wh);

		// Re-pointing the scale op at the freshly drawn buffer makes the display pick up the new
		// grid.
		_cScalePB.setSource(_tiledImage, 0);
		_cScaleImage.setParameterBlock(_cScalePB);
		
	}
	
	public void enableDrawMappedData(boolean enable) {
		
		// Fire a PropertyChange
		_drawMappedData=new Boolean(enable);
		// Stored in _drawMappedData so that later calls to createExtractionParameters() use it
		// instead of the eye-type default.
		_geParams.setDrawMappedData(_drawMappedData.booleanValue());
		refreshTiledImageRendereing();
	}
	
	public void setRelativeDisparity(boolean enable) {
		_geParams.setRelativeDisparity(enable);
		refreshTiledImageRendereing();
		
	}
	
	public void setIsStereo(boolean isStereo) {
		
		// Only the flag changes. The new colors appear at the next refresh.
		_isStereo=isStereo;
	}
	

	/**
	 * Switches to the next TiledImage in the buffer and clears it.
	 */

	
	protected void prepareNextTiledImage() {

		/* 
		 * Increment the active _tiledImage based on the size of 
		 * _tiledImageBuffer, which should be 2
		 * 
		 * _tiledImageBuffer index cycles from 0...1 then returns to 0
		 */
		
		_tiledImageBufferIndex=(_tiledImageBufferIndex+1)%(_tiledImageBuffer.length);
		
		
		if(_tiledImageBuffer[_tiledImageBufferIndex]==null)
			_tiledImageBuffer[_tiledImageBufferIndex]=new TiledImage(_constantImage, false);
		
		_tiledImage=_tiledImageBuffer[_tiledImageBufferIndex];
		
		Graphics2D g2d=_tiledImage.createGraphics();
		
		int w=_tiledImage.getWidth();
		int h=_tiledImage.getHeight();
		
		// clearRect fills with the background color. fillRect then sets every pixel to
		// _clearColor, matching the constant image's 1-valued bands, so a reused buffer looks like
		// a fresh one.
		g2d.clearRect(0, 0, w, h);
		g2d.setColor(_clearColor);
		g2d.fillRect(0, 0, w, h);
		

	}
		
	
public void setScale(float scale) {
	
	super.setScale(scale);
	
	// xScale and yScale are always set together, so checking one is enough.
	if(_cScalePB.getFloatParameter("xScale") != scale) {
		_cScalePB.setParameter("xScale", scale);
		_cScalePB.setParameter("yScale", scale);
		_cScaleImage.setParameterBlock(_cScalePB);
	}
}

public void nullify() {
	
	// After this, setScale() and refreshTiledImageRendereing() cannot run, since their ops are
	// gone.
	_mergeImage = null;
	_mergePB = null;
	
	_cScaleImage = null;
	_cScalePB = null;
	_constantImage = null;
	_constantPB = null;
	
	super.nullify();
}

	protected String[] getDataNodeKeys() {
		
		// Order follows the bands: band 0 is line, band 1 is sample.
		String rc[] = {
			"Line",
			"Sample",
		};
		return rc;
	}
	

	// *TODO this can be override to support the number of bands in image
	public int getBandCount() {
		return _bandCount;
	}
	
	protected Histogram createHistogram() {
		
		// 1024 buckets over [0, 1024) give a bin width of 1. Values outside that range are not
		// counted.
		int buckets[] = {1024};
		double rangeLow[] = {0};
		double rangeHigh[] = {1024};
		return new Histogram(buckets, rangeLow, rangeHigh);
	}
	
	protected Color getLineColor() {
		
		// In the case the source image represents only a single eye, use the second eye color for lines
		if (!_isStereo) {
			return _colors[1];
		}
		else
			return _stereoColor;
		
	}
	
	protected Color getPointColor() {
		// In the case the source image represents only a single eye, use the first eye color for points
		if (!_isStereo) {
			return _colors[0];
		}
		else
			return _stereoColor;
	}
	
	/**
	 * Takes a position relative to the load image's top-left corner and returns it relative to the
	 * rotated image's top-left corner. Returns null if either position is out of bounds.
	 */
	public Point getFinalImageCoordiantes(int x, int y) {
		
		if (x<0 || y<0 || x>= _loadImage.getWidth() || y>=_loadImage.getHeight())
			return null;
		
		int ox=x+_loadImage.getMinX();
		int oy=y+_loadImage.getMinY();
		Point2D.Double s=new Point2D.Double(ox, oy);
		Point2D p=JAICoordinateMapper.forwardMap(_tiledImage, s, _rotateImage);
		
		if (p==null)
			return null;
		
		// Drop the point values
		int xx=(int)Math.floor(p.getX()+0.5);
		int yy=(int)Math.floor(p.getY()+0.5);
		
		xx-=_rotateImage.getMinX();
		yy-=_rotateImage.getMinY();
		
		boolean ok=((xx>=0) &&(yy>=0) && xx<_rotateImage.getWidth() && yy<_rotateImage.getHeight());
		
		if (ok)
			return new Point(xx, yy);
		else
			return null;
	}
	
	
	
	/**
	 * Reverse of getFinalImageCoordiantes. The input is not range checked; only the result is.
	 */
	public Point getSourceImageCoordiantes(int x, int y) {
		
		
		int ox = x + _rotateImage.getMinX();
		int oy = y + _rotateImage.getMinY();
		Point2D.Double s=new Point2D.Double(ox, oy);
		
		Point2D p=JAICoordinateMapper.backwardMap(_rotateImage, s, _tiledImage);
		
		if (p==null)
			return null;
		
		// Drop the point values
		int xx=(int)(p.getX()+0.5);
		int yy=(int)(p.getY()+0.5);
		
		
		boolean ok=((xx>=0) &&(yy>=0) && xx<_loadImage.getWidth() && yy<_loadImage.getHeight());
		
		if (ok)
			return new Point(xx, yy);
		else
			return null;
	}
	
	protected DisparityGridExtractor createGridExtractor(RenderedImage image) {
		
		DisparityGridExtractor e=new DisparityGridExtractor(image);
		
		return e;
	}
	
	protected GridExtractionParameters createExtractionParameters() {
		
		GridExtractionParameters p=new GridExtractionParameters();
		/*
		 * The _drawMappedData has 3 states:
		 * - null: default, decided by the eye type of the image file
		 * - true: use this value
		 * - false: use this value
		 */
		if (_drawMappedData==null) {
			// Only an eye type of 2 turns mapped drawing on. Any other value, or no file finder,
			// leaves it false.
			if (_fileFinder!=null) {
				int et=_fileFinder.extractEyeType(_imageFilename, (short) 1);
				if (et==2)
					p.setDrawMappedData(true);
			}
		}
		else
			p.setDrawMappedData(_drawMappedData.booleanValue());
		
		// Lines are always enabled here, regardless of DEFAULT_INCLUDE_LINES.
		p.setIncludeLines(true);
		
		return p;
	}
	
	class DispGridOptionsPanelCoordianator implements PropertyChangeListener {
		
		GridExtractionParameters params;
		DispGridOptionsPanel panel;
		
		DispGridOptionsPanelCoordianator(GridExtractionParameters params, DispGridOptionsPanel panel) {
			this.params=params;
			this.panel=panel;
			
			// The panel is filled before the coordinator listens to it, so the initial values
			// cause no redraw.
			initPanelFromParams();
			setPanelAsListener();
		}
		
		protected void initPanelFromParams() {
		
			panel.setProperty(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED, new Boolean(params.isIncludeLines()));
			panel.setProperty(GridExtractionParameters.PROPERTY_INVALID_VALUE, new Double(params.getInvalidValue()));
			
			int[] p=params.getPeriod();
			panel.setProperty(GridExtractionParameters.PROPERTY_PERIOD_XY, p);
			
			int[] o=params.getOffset();
			panel.setProperty(GridExtractionParameters.PROPERTY_OFFSET_XY, o);
			
			panel.addPropertyChangeListener(this);
			
			
		}
		
		protected void setPanelAsListener() {
			params.addPropertyChangeListener(panel);
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			
			// Event new values must be a Boolean, Double or int[] to match the property, or the
			// casts throw.
			String property=evt.getPropertyName();
			
			if (property.equalsIgnoreCase(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED)) {
				boolean oldValue=((Boolean)evt.getNewValue()).booleanValue();
				boolean newValue=params.isIncludeLines();
				
				// Equal values are ignored, so an event that only echoes the current parameters
				// causes no redraw.
				if (oldValue!=newValue) {
					params.setIncludeLines(oldValue);
					refreshTiledImageRendereing();
				}
			}
			else if (property.equalsIgnoreCase(GridExtractionParameters.PROPERTY_INVALID_VALUE)) {
				double oldValue=((Double)evt.getNewValue()).doubleValue();
				double newValue=params.getInvalidValue();
				
				if (oldValue!=newValue) {
					params.setInvalidValue(oldValue);
					refreshTiledImageRendereing();
				}
			}
			else if (property.equalsIgnoreCase(GridExtractionParameters.PROPERTY_OFFSET_XY)) {
				
				int ov[]=(int[])evt.getNewValue();
				int []dv=params.getOffset();
				boolean dirty=(ov[0]!=dv[0] || ov[1]!=dv[1]);
				
				if (dirty) {
					params.setOffset(ov);
					refreshTiledImageRendereing();
				}

				
			}
			else if (property.equalsIgnoreCase(GridExtractionParameters.PROPERTY_PERIOD_XY)) {
				
				int ov[]=(int[])evt.getNewValue();
				int []dv=params.getPeriod();
				boolean dirty=(ov[0]!=dv[0] || ov[1]!=dv[1]);
				
				if (dirty) {
					params.setPeriod(ov);
					refreshTiledImageRendereing();
				}
			}
			
		}
	}

	@Override
	public void checkPreferences() {
		
		if(_model==null)
			return;
		
		super.checkPreferences();
		
		if(!_model.getBooleanProperty("use_preferences")) {
			return;
		}
		
		ImagePreferences ip=(ImagePreferences )_model.getProperty("image_preferences");
		// Grid preferences are keyed by product, size and geometry type.
		ImagePreferenceIdentifier idf=new ImagePreferenceIdentifier(_productType, _sizeType, _geometryType);
		
		if (ip.contains(idf)) {
			Map map=ip.getAll(idf);
			
			Boolean b=null;
			Double d=null;
			int []p=null;
			
			// Stored values must have the types the events carry: Boolean, Double and int[].
			b=(Boolean)map.get(GridExtractionParameters.PROPERTY_DRAW_LINES_ENABLED);
			if (b!=null)
				_geParams.setIncludeLines(b.booleanValue());
			
			d=(Double)map.get(GridExtractionParameters.PROPERTY_INVALID_VALUE);
			if (d!=null)
				_geParams.setInvalidValue(d.doubleValue());
			
			p=(int[])map.get(GridExtractionParameters.PROPERTY_OFFSET_XY);
			if (p!=null)
				_geParams.setOffset(p);
			
			p=(int[])map.get(GridExtractionParameters.PROPERTY_PERIOD_XY);
			if (p!=null)
				_geParams.setPeriod(p);
		
		}
		
		// Registered after the stored values are applied, so loading them is not written back.
		// From here on, each parameter change is saved under the same key.
		_geParams.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				
				String key=evt.getPropertyName();
				Object value=evt.getNewValue();
				
				ImagePreferences ip=(ImagePreferences)_model.getProperty("image_preferences");
				ImagePreferenceIdentifier pid=new ImagePreferenceIdentifier(_productType,_sizeType,_geometryType);
				ip.add(pid, evt.getPropertyName(), evt.getNewValue());
				
			}
		});


	}


}
