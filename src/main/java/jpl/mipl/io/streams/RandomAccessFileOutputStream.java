package jpl.mipl.io.streams;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream writing sequentially into a RandomAccessFile from its
 * current position. Closing it cuts the file at the position reached, so
 * that nothing of an older, longer file is left behind, and closes the file.
 */
public class RandomAccessFileOutputStream extends OutputStream {

	protected RandomAccessFile _file;

	public RandomAccessFileOutputStream(RandomAccessFile file) {
		_file = file;
	}

	public void write(int b) throws IOException {
		// Writes at the file pointer and advances it, so the stream continues from wherever the
		// file was positioned.
		_file.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		_file.write(b, off, len);
	}

	public void close() throws IOException {
		// The isOpen check makes a second close do nothing. setLength drops whatever lay beyond
		// the last byte written.
		if (_file.getChannel().isOpen()) {
			_file.setLength(_file.getFilePointer());
			_file.close();
		}
	}
}
