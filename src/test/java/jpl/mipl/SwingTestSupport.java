package jpl.mipl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import jpl.mipl.io.plugins.RawImageReader;

/** Driving Swing windows from tests (under Xvfb), and the images and printed output the tests work on */
public class SwingTestSupport {

	/**
	 * Unlike Runnable, this lets test lambdas throw checked exceptions.
	 */
	public interface Action {
		void run() throws Exception;
	}

	/** Sample (x, y, b) of an image */
	public interface Pixels {
		double at(int x, int y, int b);
	}

	/** Runs a on the event dispatch thread (at once when already there) and waits for it */
	public static void edt(Action a) throws Exception {
		// invokeAndWait throws when called on the event dispatch thread itself, so there a runs
		// directly.
		if (SwingUtilities.isEventDispatchThread())
			a.run();
		else
			SwingUtilities.invokeAndWait(() -> {
				try {
					a.run();
				} catch (Exception e) {
					// Checked exceptions are wrapped; invokeAndWait hands them back inside an
					// InvocationTargetException.
					throw new RuntimeException(e);
				}
			});
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(20000, done);
	}

	/** Waits, millis at most, until the check, run on the event dispatch thread, holds */
	public static void waitFor(long millis, Callable<Boolean> done) throws Exception {
		// A one-element array carries the check's result out of the event dispatch thread.
		boolean[] ok = new boolean[1];
		waitUntil(millis, () -> {
			edt(() -> ok[0] = done.call());
			return ok[0];
		});
	}

	/** Waits until the check, run on this thread, holds */
	public static void waitUntil(long millis, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.call()) {
			// The check always runs at least once, so millis of 0 still passes if it already
			// holds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Lets the event dispatch thread work off what is queued, and what that queues */
	public static void flush() throws Exception {
		// Each empty round trip waits for everything queued before it, so three trips also cover
		// work queued by queued work, two levels deep. Do not call this on the event dispatch
		// thread.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(() -> { });
	}

	/** The components of the type that pass p in the windows shown, the items of their menus included */
	public static <T> List<T> all(Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<>();
		// Only windows that are showing are searched; hidden windows are skipped even if they hold
		// components.
		for (Window w : Window.getWindows())
			if (w.isShowing())
				collect(w, type, p, found);
		return found;
	}

	/** Adds c and the components below it of the type that pass p, menu items included, to found */
	public static <T> List<T> collect(Component c, Class<T> type, Predicate<T> p, List<T> found) {
		// A parent is checked before its children, so find returns the outermost match.
		if (type.isInstance(c) && p.test(type.cast(c)))
			found.add(type.cast(c));
		// A menu's items sit in its popup rather than among its components, so they are walked
		// separately.
		if (c instanceof JMenu)
			for (Component k : ((JMenu) c).getMenuComponents())
				collect(k, type, p, found);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, type, p, found);
		return found;
	}

	/** The first of c and the components below it of the type that pass p, null if none */
	public static <T> T find(Component c, Class<T> type, Predicate<T> p) {
		List<T> found = collect(c, type, p, new ArrayList<>());
		return found.isEmpty() ? null : found.get(0);
	}

	/** As find, failing if there is none */
	public static <T> T in(Component c, Class<T> type, Predicate<T> p) {
		T found = find(c, type, p);
		assertNotNull(type.getSimpleName(), found);
		return found;
	}

	/** Waits until a window shown holds a component of the type that passes p; the first */
	public static <T> T one(Class<T> type, Predicate<T> p) throws Exception {
		List<T> found = new ArrayList<>();
		waitFor(() -> {
			// The list is refilled on each poll, so only the last check's matches are returned.
			found.clear();
			found.addAll(all(type, p));
			return !found.isEmpty();
		});
		return found.get(0);
	}

	public static AbstractButton button(String text) throws Exception {
		return one(AbstractButton.class, b -> text.equals(b.getText()));
	}

	public static void click(String text) throws Exception {
		AbstractButton b = button(text);
		edt(b::doClick);
	}

	/** Clicks the button of the text in c */
	public static void click(Component c, String text) throws Exception {
		edt(() -> in(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	/** For buttons that open a modal dialog */
	public static void clickLater(String text) throws Exception {
		// doClick on a button that opens a modal dialog would block until the dialog closed, so
		// the click is queued and not awaited.
		SwingUtilities.invokeLater(button(text)::doClick);
	}

	/** The shown dialog or frame of the title */
	public static Window window(String title) throws Exception {
		// Only Dialog and Frame have titles; any other window never matches.
		return one(Window.class, w -> w.isShowing()
				&& title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null));
	}

	public static void close(Window w) throws Exception {
		edt(() -> w.setVisible(false));
	}

	/** c as it paints itself */
	public static BufferedImage paint(Component c) throws Exception {
		// Sized from the component as it is laid out; a zero width or height makes BufferedImage
		// throw.
		BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		edt(() -> c.paint(shot.getGraphics()));
		return shot;
	}

	/** Sample (x, y, b) counted from the image's corner */
	public static int sample(RenderedImage im, int x, int y, int b) {
		// An image's coordinates may start somewhere other than 0, 0.
		return im.getData().getSample(im.getMinX() + x, im.getMinY() + y, b);
	}

	/** A w x h image of the data type, a bank per band, with the colour model the project's readers give it */
	public static BufferedImage image(int type, int bands, int w, int h, Pixels p) {
		WritableRaster r = Raster.createWritableRaster(new BandedSampleModel(type, w, h, bands), null);
		for (int b = 0; b < bands; b++)
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					r.setSample(x, y, b, p.at(x, y, b));
		return new BufferedImage(RawImageReader.createColorModel(type, bands), r, false, null);
	}

	/** What a prints on System.err (err) or System.out */
	public static String printed(boolean err, Action a) throws Exception {
		// The old stream is restored in finally, so it comes back even when a throws.
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		setPrintStream(err, new PrintStream(out, true));
		try {
			a.run();
		} finally {
			setPrintStream(err, old);
		}
		return out.toString();
	}

	static void setPrintStream(boolean err, PrintStream s) {
		if (err)
			System.setErr(s);
		else
			System.setOut(s);
	}
}
