/*
 * Roughness product content. It passes a lower bound of 0 and a no-data value of 0.1 to the
 * inherited format-content class and reads the "roughness" data node. Once the parent has built
 * its graph, it adds a mask that zeroes pixels whose scaled value reaches the no-data value, then
 * converts the masked result to bytes as the final image. The histogram covers the range from 0 up
 * to that no-data value.
 */
package jpl.mipl.mars.viewer.image;

import java.awt.image.DataBuffer;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class RdrRoughImageContent extends RdrFormatImageContent {
    
    private final String __classname = RdrRoughImageContent.class.getName();
    
    ParameterBlockJAI _piecewiseMaskPB;
    RenderedOp _piecewiseMaskImage;
    ParameterBlockJAI _maskedValuePB;
    RenderedOp _maskedValueImage;
    ParameterBlockJAI _formatMaskPB;
    RenderedOp _formatMaskImage;
    
    /**
     * A static field shared by all instances, so getBandCount reports 1 for every roughness
     * product.
     */
    protected static int _bandCount = 1;
    
    /**
     * Used both as the upper histogram bound and as the mask breakpoint in createGraph.
     */
    protected static double NO_DATA_VALUE = 0.1;
    protected static double PW_DELTA = 1e-5; 
    
    public RdrRoughImageContent( String sourceImagePath, String type, PropertyManager model ) {
        super( sourceImagePath, type, model, 0, NO_DATA_VALUE);
    }
    
    protected RdrRoughImageContent( String sourceImagePath, String type, PropertyManager model, double min, double noDataValue) {
        super( sourceImagePath, type, model, min, noDataValue);
    }
    
    public RdrRoughImageContent( RenderedOp imageContent, String name, String type, PropertyManager model ) {
        super( imageContent, name, type, model, 0, NO_DATA_VALUE);
    }
    
    public RdrRoughImageContent( RenderedOp imageContent, String name, String type, PropertyManager model, double min, double noDataValue ) {
        super( imageContent, name, type, model, min, noDataValue);
    }
    
    protected String[] getDataNodeKeys(){
        return new String[]{ "roughness" };
    }
    
    public int getBandCount(){
        return _bandCount;
    }
    
    /**
     * 256 bins span 0 to 0.1, so each bin is about 0.00039 wide.
     */
    protected Histogram createHistogram() {
        int[] bins = {256};
        double[] lows = {0};
        double[] highs = {NO_DATA_VALUE};
        
        return new Histogram( bins , lows, highs );
    }
    
    /**
     * The parent's graph must be built first, because this method reads the _scaleImage and
     * _finalImage that it sets.
     */
    protected void createGraph() {
        super.createGraph();
        
        // mask: 1 below the no-data value, 0 at it
        _piecewiseMaskPB = new ParameterBlockJAI( "Piecewise" );
        // The breakpoints at x 0, 0.09999 and 0.1 map to y 1, 1 and 0; for example, a scaled value
        // of 0.05 gives 1 and a value of 0.1 gives 0.
        float[][][] piecewiseBreakPoints = new float[1][2][3];
        piecewiseBreakPoints[0][0][0] = 0f;
        piecewiseBreakPoints[0][0][1] = (float)(NO_DATA_VALUE - PW_DELTA);
        piecewiseBreakPoints[0][0][2] = (float)NO_DATA_VALUE;
        piecewiseBreakPoints[0][1][0] = 1.0f;
        piecewiseBreakPoints[0][1][1] = 1.0f;
        piecewiseBreakPoints[0][1][2] = 0.0f;
        _piecewiseMaskPB.setParameter( "breakPoints", piecewiseBreakPoints );
        _piecewiseMaskPB.setSource( _scaleImage, 0 );
        
        _piecewiseMaskImage =  JAI.create( "Piecewise", _piecewiseMaskPB );

        // Multiplying by the mask sets pixels at the no-data value to 0 and keeps the others
        // unchanged.
        RenderedOp source = _finalImage;
        
        _maskedValuePB = new ParameterBlockJAI( "Multiply" );
        _maskedValuePB.setSource( source, 0 );
        _maskedValuePB.setSource( _piecewiseMaskImage, 1 );
        _maskedValueImage =  JAI.create( "Multiply", _maskedValuePB );
        
        // Converts the masked image to byte type, and the reassignment below makes it the image
        // this content reports.
        _formatMaskPB = new ParameterBlockJAI( "format" );
        _formatMaskPB.setSource( _maskedValueImage, 0 );
        _formatMaskPB.setParameter( "dataType", DataBuffer.TYPE_BYTE );
        
        _formatMaskImage =  JAI.create("format", _formatMaskPB);
        
        _finalImage =  _formatMaskImage;
        
    }
}
