/*
 * Turns an image into single-band greyscale through a JAI chain that is built lazily. The
 * constructor picks the steps from the input. sRGB images get an IHS colour conversion followed by
 * band selection, non-sRGB single-band images pass through unchanged, and other multi-band images
 * only get band selection. getResult builds the chain on its first call and then keeps returning
 * the same RenderedOp, and nullify drops the image references.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.image.BandCombineUtil;

public class RdrImageBWConverter {
	protected RenderedOp _inputImage;
    
    boolean _performHsiConversion;
        
    boolean _performBandExtraction;
    
    protected ColorModel _ihsColorModel;
    
    protected ParameterBlockJAI _ihsPB;
    protected RenderedOp _ihsImage;    
    
    protected ParameterBlockJAI _intPB;
    protected RenderedOp _intImage;

    public RdrImageBWConverter (RenderedOp inputImage) {
    	_inputImage = inputImage;
    	
    	//nothing to convert
    	if (inputImage == null) {
    		// With no input, both steps are off, so getResult returns null.
    		_performHsiConversion = false;
    		_performBandExtraction = false;
    		return;
    	}
    	
    	//RGB - convert to IHS, then extract the intensity band
    	if (inputImage.getColorModel().getColorSpace().isCS_sRGB()) {
    		_performHsiConversion = true;
    		_performBandExtraction = true;
    	}
    	
    	//not RGB - single band images are already greyscale
    	else if (inputImage.getNumBands() == 1) {
    		_performHsiConversion = false;
    		_performBandExtraction = false;
    	}
    	
    	//other multi-band images - extract the first band
    	else{
    		_performHsiConversion = false;
    		_performBandExtraction = true;
    	}
    }
    
    protected void createGraph() {
       	if (_performHsiConversion) {
            _ihsPB = new ParameterBlockJAI("colorconvert");
            // Target model: three 8-bit byte bands, no alpha, opaque.
            _ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
                                                     new int[]{8, 8, 8}, false,
                                                     false, Transparency.OPAQUE,
                                                     DataBuffer.TYPE_BYTE);
            _ihsPB.setParameter("colorModel", _ihsColorModel);

            _ihsPB.setSource(_inputImage, 0);
            _ihsImage = JAI.create("colorconvert", _ihsPB);
        }
        else {
            // Without colour conversion, band selection works on the input directly.
            _ihsImage = _inputImage;
        }

        
            if (_performBandExtraction) {
            //select the I channel
            int nBands = _ihsImage.getNumBands();

            _intPB = new ParameterBlockJAI("bandcombine");
            // Band index 0 is passed together with the source's band count, so the matrix width
            // follows the actual number of bands.
            double[][] test = BandCombineUtil.createBandSelectMatrix(0,
                    nBands);
            _intPB.setParameter("matrix", test);
            _intPB.setSource(_ihsImage, 0);
            _intImage = JAI.create("bandcombine", _intPB);
        }
        else {
            _intImage = _ihsImage;
        }
    }

    /**
     * The step flags are kept; only the images, parameter blocks and colour model are released.
     */
    public void nullify() {
        _intImage = null;
        _intPB = null;
        _ihsImage = null;
        _ihsPB = null;
        _ihsColorModel = null;
        _inputImage = null;
    }

    protected boolean shouldPerformConversion() {
        return _performBandExtraction || _performHsiConversion;
    }

    public RenderedOp getResult() {
        RenderedOp result = null;

        if (shouldPerformConversion()) {
            // The chain is built once and then reused on later calls.
            if (_intImage == null) {
                createGraph();
            }

            result = _intImage;
        }
        else {
            result = _inputImage;
        }

        return result;
    }	
}
