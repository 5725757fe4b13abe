/*
 * Finds the help extension config: a file named by the help.extension.config system property, or
 * else the helpextensions.xml resource bundled with this package.
 */
package jpl.mipl.mars.viewer.xten.help;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class HelpExtensionRegistrySource {
	public InputStream getInputStream() {
		InputStream inStream = null;
		String configFileProperty = System
				.getProperty("help.extension.config");

		if (configFileProperty != null) {
			File file = new File(configFileProperty);

			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// A missing file only warns, then falls back to the bundled resource.
				System.err
						.println("Warning - could not locate help extension config file \""
								+ file.getAbsolutePath() + "\". Using default.");
				inStream = null; // Extra-redundant
			}
		}

		if (inStream == null) {
			// Try to locate the system resource in the package jar
			String location = "/jpl/mipl/mars/viewer/xten/help/"
					+ "helpextensions.xml";
			Class mySelf = HelpExtensionRegistrySource.class;
			// Null if the resource is absent too; callers must handle null and close a returned
			// stream.
			inStream = mySelf.getResourceAsStream(location);
		}

		return inStream;
	}
}
