package jpl.mipl.mars.viewer.logging;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Keeps what is logged through java.util.logging and what is written
 * to System.err, while still letting it through, so that it can be
 * viewed in the "Error Log Window".
 *
 */
public class LogManager {
	public static final String TITLE = "Error Log Window";
	/** Once the text is longer than this, its older half is dropped */
	protected static final int MAX_BYTES = 1 << 20;
	
	private static LogManager __instance = null;
	
	protected final ByteArrayOutputStream _buffer = new ByteArrayOutputStream();
	protected JDialog _dialog;
	protected JTextArea _textArea;
	
	private LogManager() {
	}
	
	/**
	 * Starts keeping log records and System.err output; later calls do nothing.
	 */
	public static synchronized void initialize() {
		// Later calls return at once, so System.err is wrapped only once.
		if (__instance != null) {
			return;
		}
		final LogManager manager = new LogManager();
		__instance = manager;
		
		Logger root = Logger.getLogger("");
		// This must run before System.setErr. Otherwise the console handler would write into the
		// wrapped stream and each record would be kept twice.
		root.getHandlers();		// sets up the console handler on the current System.err
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				if (isLoggable(record)) {
					byte[] text = getFormatter().format(record).getBytes();
					manager.append(text, 0, text.length);
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		handler.setFormatter(new SimpleFormatter());
		root.addHandler(handler);
		
		// Writes go to the original stream first and are then kept. Autoflush is on, so println
		// output shows at once.
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				err.write(b);
				manager.append(new byte[] { (byte) b }, 0, 1);
			}
			public void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				manager.append(b, off, len);
			}
			public void flush() {
				err.flush();
			}
		}, true));
	}
	
	public static synchronized LogManager getInstance() {
		initialize();
		return __instance;
	}
	
	/**
	 * Synchronized because log records and System.err output may arrive from any thread.
	 */
	protected synchronized void append(byte[] b, int off, int len) {
		_buffer.write(b, off, len);
		if (_buffer.size() > MAX_BYTES) {
			byte[] all = _buffer.toByteArray();
			_buffer.reset();
			// The cut is made by bytes, so the kept text may start in the middle of a line or of a
			// multi-byte character.
			_buffer.write(all, all.length - MAX_BYTES / 2, MAX_BYTES / 2);
		}
	}
	
	/**
	 * Decoded with the platform default charset, as the handler's getBytes encodes with it.
	 */
	protected synchronized String getText() {
		return _buffer.toString();
	}
	
	/**
	 * Shows the dialog with the text kept so far.
	 */
	public void showDialog() {
		// The dialog is created once and reused. Its text is a snapshot taken each time it is
		// shown and does not follow later output.
		if (_dialog == null) {
			_textArea = new JTextArea(25, 80);
			_textArea.setEditable(false);
			_textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			_dialog = new JDialog((JDialog) null, TITLE);
			_dialog.getContentPane().add(new JScrollPane(_textArea));
			_dialog.pack();
		}
		_textArea.setText(getText());
		_dialog.setVisible(true);
		_dialog.toFront();
	}
}
