package jpl.mipl.io;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import jpl.mipl.io.plugins.PDSImageReader;
import jpl.mipl.io.plugins.RawImageReader;

/**
 * ImageUtils reads an image and its metadata with the ImageIO reader that
 * recognises the content (VICAR, PDS, or any other registered format).
 * Configure it with the setters, then call one of the fullRead methods.
 */
public class ImageUtils {

	protected String _fileName;
	protected String _filePath;
	protected int _imageIndex = 0;
	protected boolean _getAsRenderedImage = false;
	protected boolean _formatToByte = false;

	public ImageUtils() {
	}

	/**
	 * @param file the file read by fullRead()
	 */
	public ImageUtils(File file) {
		_fileName = file.getPath();
	}

	/**
	 * @param fileName the file read by fullRead()
	 */
	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	/**
	 * @param filePath the directory relative file names are resolved against
	 */
	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	/**
	 * @param imageIndex index of the image read from a multi-image input
	 */
	public void setImageIndex(int imageIndex) {
		_imageIndex = imageIndex;
	}

	/**
	 * @param getAsRenderedImage true to read with readAsRenderedImage, false with read
	 */
	public void setGetAsRenderedImage(boolean getAsRenderedImage) {
		_getAsRenderedImage = getAsRenderedImage;
	}

	/**
	 * @param formatToByte true to return the image as bytes, samples clipped to 0..255
	 */
	public void setFormatToByte(boolean formatToByte) {
		_formatToByte = formatToByte;
	}

	/**
	 * Reads the file set with setFileName or the constructor.
	 */
	public IIOImage fullRead() throws IOException {
		if (_fileName == null) {
			throw new IllegalStateException("No file name set");
		}
		return fullRead(_fileName);
	}

	public IIOImage fullRead(String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute() && _filePath != null) {
			file = new File(_filePath, path);
		}
		if (!file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			return fullRead(in, file.getAbsoluteFile().getParentFile().toURI().toString());
		}
	}

	/**
	 * Reads from a stream, which is left open.
	 */
	public IIOImage fullRead(InputStream stream) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(stream);
		if (in == null) {
			throw new IIOException("Cannot read from " + stream);
		}
		try {
			return fullRead(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return the image and its metadata, read by the first reader that
	 * recognises the content; a detached PDS label's image file is read from the file path (a directory or its URL)
	 */
	public IIOImage fullRead(ImageInputStream in) throws IOException {
		boolean dir = _filePath != null && new File(_filePath).isDirectory();
		return fullRead(in, dir ? new File(_filePath).toURI().toString() : _filePath);
	}

	/**
	 * @param dir the URL of the directory a detached PDS label's image file is read from
	 */
	protected IIOImage fullRead(ImageInputStream in, String dir) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
		if (!readers.hasNext()) {
			throw new IIOException("No image reader recognises the input");
		}
		ImageReader reader = readers.next();
		try {
			reader.setInput(in);
			if (reader instanceof PDSImageReader) {
				((PDSImageReader) reader).setFilePath(dir);
			}
			RenderedImage image = _getAsRenderedImage ? reader.readAsRenderedImage(_imageIndex, null)
					: reader.read(_imageIndex);
			if (_formatToByte) {
				image = toByte(image);
			}
			return new IIOImage(image, null, reader.getImageMetadata(_imageIndex));
		} finally {
			reader.dispose();
		}
	}

	/**
	 * @return the image as bytes, samples clipped to 0..255
	 */
	protected RenderedImage toByte(RenderedImage image) {
		if (image.getSampleModel().getDataType() == DataBuffer.TYPE_BYTE) {
			return image;
		}
		Raster src = image.getData();
		int w = src.getWidth(), h = src.getHeight(), bands = src.getNumBands();
		WritableRaster dst = Raster.createBandedRaster(DataBuffer.TYPE_BYTE, w, h, bands, null);
		double[] line = new double[w];
		for (int b = 0; b < bands; b++) {
			for (int y = 0; y < h; y++) {
				src.getSamples(src.getMinX(), src.getMinY() + y, w, 1, b, line);
				for (int x = 0; x < w; x++) {
					line[x] = Math.max(0, Math.min(255, line[x]));
				}
				dst.setSamples(0, y, w, 1, b, line);
			}
		}
		return new BufferedImage(RawImageReader.createColorModel(DataBuffer.TYPE_BYTE, bands), dst, false, null);
	}
}
