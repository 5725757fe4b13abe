/*
 * Resizes an image to a target size with a nearest-neighbour JAI scale that is built lazily. Each
 * constructor computes separate x and y factors as target size over input size and decides whether
 * scaling is needed. getResult builds the scale operation on its first call, or returns the input
 * unchanged when no scaling is needed.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Dimension;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

public class RdrImageScaler {
	
	protected RenderedOp _inputImage;

	protected Dimension _dimension;

	protected float _xScale;

	protected float _yScale;

	protected boolean _performScale;

	ParameterBlockJAI _scaledSourcePB;

	RenderedOp _scaledSourceImage;

	/**
	 * 
	 * @param inputImage
	 * @param targetWidth
	 * @param targetHeight
	 */
	public RdrImageScaler(RenderedOp inputImage, int targetWidth,
			int targetHeight) {
		_inputImage = inputImage;

		// A null input or a non-positive target turns scaling off. For example, a 1024x512 input
		// with a 256x256 target gives factors of 0.25 and 0.5.
		if (inputImage != null && targetWidth > 0 && targetHeight > 0) {
			_performScale = true;
			_xScale = (float) targetWidth / (float) inputImage.getWidth();
			_yScale = (float) targetHeight / (float) inputImage.getHeight();
		} else {
			_performScale = false;
			return;
		}

	}

	/**
	 * 
	 * @param inputImage
	 * @param targetImage
	 */
	public RdrImageScaler(RenderedOp inputImage, RenderedOp targetImage) {
		_inputImage = inputImage;

		// Matching sizes skip scaling. Unlike the other constructor, a null image here throws
		// NullPointerException.
		if (inputImage.getWidth() == targetImage.getWidth()
				&& inputImage.getHeight() == targetImage.getHeight()) {

			_performScale = false;

			return;
		}

		_performScale = true;
		_xScale = (float) targetImage.getWidth()
				/ (float) inputImage.getWidth();
		_yScale = (float) targetImage.getHeight()
				/ (float) inputImage.getHeight();
	}

	protected void createGraph() {
		_scaledSourcePB = new ParameterBlockJAI("scale");
		_scaledSourcePB.setSource(_inputImage, 0);
		_scaledSourcePB.setParameter("xScale", _xScale);
		_scaledSourcePB.setParameter("yScale", _yScale);

		// Zero translation keeps the scaled image anchored at the source origin.
		_scaledSourcePB.setParameter("xTrans", 0.0f);
		_scaledSourcePB.setParameter("yTrans", 0.0f);

		_scaledSourcePB.setParameter("interpolation",
				new InterpolationNearest());

		// No rendering hints are supplied.
		_scaledSourceImage = JAI.create("scale", _scaledSourcePB, null);
	}

	public void nullify() {
		_scaledSourceImage = null;
		_scaledSourcePB = null;

		_inputImage = null;
	}

	public RenderedOp getResult() {
		RenderedOp result = null;

		if (_performScale) {
			// The scale operation is created once and then reused.
			if (_scaledSourceImage == null) {
				createGraph();
			}

			result = _scaledSourceImage;
		} else {
			result = _inputImage;
		}

		return result;
	}
}
