package jpl.mipl.mars.viewer.finder.preset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Utility for locating configuration file for finder presets.
 * Looks for system property 'finder.preset.config' first
 * and settles for defaults presets delivered with viewer
 * if not found.
 * 
 *
 */
public class FinderPresetRegistrySource {

	public FinderPresetRegistrySource() {
	}

	/**
	 * The system property path is used first. If it is unset or cannot be opened, the bundled
	 * resource is used instead. Returns null if that resource is also absent, and the caller must
	 * close the stream.
	 */
	public InputStream getInputStream() {
		InputStream is = null;

		String propval = System.getProperty("finder.preset.config");
		if (propval != null) {
			File file = new File(propval);
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				System.err.println("Warning - could not locate file finder config file \"" + file.getAbsolutePath() + "\". Using default.");
				is = null;
			}
		}
		if (is == null) { // load installed default...
			is = FinderPresetRegistrySource.class.getResourceAsStream("/jpl/mipl/mars/viewer/finder/preset/finderpreset.xml");
		}

		return is;
	}

}
