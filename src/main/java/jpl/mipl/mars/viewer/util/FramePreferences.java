/*
 * Saves a frame's bounds under a user preferences node and restores them later. The node path
 * comes from a dotted package name with the periods turned into slashes. Saving creates the node
 * if it is missing; applying leaves the frame untouched when the node is absent or the stored
 * bounds are rejected.
 */
package jpl.mipl.mars.viewer.util;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

/**
 * Caches frame data (i.e. position, size, etc.) to Java preferences and reapplies it
 * to frames. 
 * 
 */
public class FramePreferences {
	
	/**
	 * The default preferences path, used when no path is given.
	 */
	protected static String pathName = "jpl/mipl/mars/viewer/util";

	
	public static synchronized void savePreferences(String a_package, Frame a_appFrame) {
		// replace periods with slashes to form the preferences path
		String key = packageToPath(a_package);

		try {
			Preferences pref = getPreferences(key, true);
			Rectangle currentBounds = a_appFrame.getBounds();
			// Stored as "x,y,width,height", for example "10,20,800,600", which applyPreferences
			// splits back into four integers.
			String bounds = "" + currentBounds.x 
							+ "," + currentBounds.y
							+ "," + currentBounds.width
							+ "," + currentBounds.height;
			String dims = "" + a_appFrame.getWidth()
							+ "," + a_appFrame.getHeight();
	
			if(pref != null) {
				pref.put("frame.bounds", bounds);
				pref.put("frame.dimensions", dims);
			}
			
			// Flushes the preference changes to the backing store.
			pref.sync();
		}
		catch(Exception e) {
			System.err.println("Error occurred while caching application bound preferences");
			e.printStackTrace();
		}
	}
	
	public static synchronized void applyPreferences(String a_package, Frame a_appFrame) {		
		// replace periods with slashes to form the preferences path
		String key = packageToPath(a_package);
		
		try {
			// With autoCreate false, a package that was never saved yields null, so nothing is
			// applied.
			Preferences pref = getPreferences(key, false);
			if(pref == null) return;
			
			String value = null;
			value = pref.get("frame.bounds", null);
			if(value != null) {
				String b[] = FramePreferences.explode(value, ",");
				try {
					int x = Integer.parseInt(b[0]);
					int y = Integer.parseInt(b[1]);
					int width = Integer.parseInt(b[2]);
					int height = Integer.parseInt(b[3]);
					// Each size must lie between 250 and 5000. For example, "10,20,100,600" is
					// rejected and the frame keeps its current bounds.
					if(width > 5000 || height > 5000) throw new NumberFormatException();
					if(width < 250 || height < 250) throw new NumberFormatException();
					a_appFrame.setBounds(x, y, width, height);
				}
				catch(NumberFormatException nfe) {
					// no-op
				}
			}
		}
		catch(Exception e) {
			System.err.println("Error occurred while loading application bound preferences");
			e.printStackTrace();
		}

	}
	
	protected static Preferences getPreferences(String a_key, boolean a_autoCreate) {
		String key = a_key;
		// A null key falls back to the default path.
		if(key == null) {
			key = pathName;
		}
		Preferences p = null;
		try {
			Preferences root = Preferences.userRoot();
			
			boolean getPref = root.nodeExists(key);
			if(getPref) {
				p = root.node(key);
			}
			else if(a_autoCreate) {
				p = root.node(key);
			}
		}
		catch(Exception e) {
			System.err.println("Error occurred while loading application preferences");
			e.printStackTrace();
			p = null;
		}

		return(p);
	}
	
	private static String[] explode(String a_string, String a_pattern) {
		// StringTokenizer skips empty tokens, so "1,,2" gives two tokens. With fewer than four
		// tokens, the b[3] read in applyPreferences fails and that method's outer catch reports
		// it.
		StringTokenizer st = new StringTokenizer(a_string, a_pattern);
		int len = st.countTokens();
		String tokens[] = new String[len];
		
		for(int i = 0; i < len; i++) {
			tokens[i] = st.nextToken();
		}
		
		return(tokens);
	}
	
	protected static String packageToPath(String a_package) {
		// The period is escaped because replaceAll takes a regular expression. For example,
		// "jpl.mipl" becomes "jpl/mipl".
		String key= a_package.replaceAll("\\.", "/");
		return(key);
	}
	
	
}
