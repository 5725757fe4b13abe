/*
 * Opens the file finder config: the file named by system property "file.finder.config" when it can
 * be opened, otherwise the bundled filefinder.xml resource.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileFinderRegistrySource {

	public InputStream getInputStream() {
		InputStream in = null;

		String filename = System.getProperty("file.finder.config");
		File config = null;
		
		if(filename != null) {
			config = new File(filename);
			
			try {
				in = new FileInputStream(config);
			} catch(FileNotFoundException fnfe) {
				System.err.println(
					"Warning - could not locate file finder config file \"" + config.getAbsolutePath()
					+ "\". Using default."
				);
				in = null;
			}
		}

		// An unset property and a file that cannot be opened both fall back here; the result is
		// null if the resource is also absent.
		if(in == null) {
			in = FileFinderRegistrySource.class.getResourceAsStream("/jpl/mipl/mars/viewer/finder/config/filefinder.xml");
		}

		return in;
	}

}
