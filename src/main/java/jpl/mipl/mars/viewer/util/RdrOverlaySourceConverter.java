/*
 * Lazily builds a two-stage image chain: RdrImageScaler scales the input image against the target
 * image, then RdrImageBWConverter processes the scaled output. getResult builds the chain on its
 * first call and returns the converter's output; nullify drops every stage image and releases both
 * stages.
 */
package jpl.mipl.mars.viewer.util;

import javax.media.jai.RenderedOp;

public class RdrOverlaySourceConverter {

    protected RenderedOp _inputImage;
    protected RenderedOp _targetImage;

    protected RenderedOp _scaleOutImage;
    protected RenderedOp _colorOutImage;
    protected RenderedOp _resultImage;
    
    RdrImageScaler _scaler;
    RdrImageBWConverter _colorConverter;
    
    public RdrOverlaySourceConverter(RenderedOp inputImage, RenderedOp targetImage) {
	_inputImage = inputImage;
	_targetImage = targetImage;
    }
    
    protected void createGraph() {
	// Order matters, because the BW converter takes the scaler's output as its input.
	_scaler = new RdrImageScaler(_inputImage, _targetImage);
	_scaleOutImage = _scaler.getResult();
	_colorConverter = new RdrImageBWConverter(_scaleOutImage);
	_colorOutImage = _colorConverter.getResult();
	_resultImage = _colorOutImage;
    }

    /**
     * True only when both stages exist.
     */
    protected boolean isInited() {
	boolean status = true;
	if (_scaler == null) {
	    status = false;
	}
	if (_colorConverter == null) {
	    status = false;
	}
	return status;
    }

    public void nullify() {
	_resultImage = null;
	_colorOutImage = null;
	_scaleOutImage = null;
	_targetImage = null;
	_inputImage = null;

	if (_colorConverter != null) {
	    _colorConverter.nullify();
	    _colorConverter = null;
	}
	if (_scaler != null) {
	    _scaler.nullify();
	    _scaler = null;
	}
    }

    public RenderedOp getResult() {
	// The chain is built once; later calls return the cached result.
	if (_resultImage == null) {
	    if (!isInited()) {
		createGraph();
	    }
	    return _resultImage;
	}
	return _resultImage;
    }

}
