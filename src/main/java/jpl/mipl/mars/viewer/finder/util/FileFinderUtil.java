package jpl.mipl.mars.viewer.finder.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;

/**
 * FileFinderUtil A utility class for dealing with MarsImageFileFinders, used by multiple components/applications.
 * 
 */
public class FileFinderUtil {

	/**
	 * Test the given value for the supplied FileFinderInfo and return a value that is acceptable for use.
	 * Modifications to the supplied value may be made if needed.
	 * 
	 * @param info A FileFinderInfo instance describing the target root.
	 * @param value A String describing the value for installing a finder.
	 * 
	 * @return The value to install
	 * @throws FileFinderException A FileFinderException may be thrown if the value cannot be utilized for use.
	 */
	public static String testFileFinderRoot(FileFinderInfo info, String value) throws FileFinderException {
		// Local roots must be existing directories and come back absolute, e.g. relative "data"
		// resolves against the working directory. Remote roots must parse as both URL and URI and
		// come back in external form. Codes: -3009 empty, -3011 not a directory, -3024 bad URL.
		String installValue = null;
		String localVal = null;
		
		if (value == null || value.equals("")) {
			throw new FileFinderException("Please select a root location for the finder.", -3009);
		}
		else {
			if (info.isLocal()) {
				File aFile = new File(value);
				aFile = aFile.getAbsoluteFile();

				if (aFile.isDirectory()) {
					localVal = aFile.getAbsolutePath();
					installValue = localVal; // just use absolute vers	
				}
				else {
					throw new FileFinderException("Selected directory could not be found.  Select a valid directory.", -3011);
				}
			}
			else {// ! info.isLocal
				URL url = null;
				
				try {
					url = new URL(value);
					// validates the URL syntax only
					url.toURI();
				}
				catch (MalformedURLException ex) {
					throw new FileFinderException("Selected URL is malformed. Enter a valid URL. ", -3024);
				}
				catch (URISyntaxException ex) {
					throw new FileFinderException("Selected URL is malformed. Enter a valid URL. ", -3024);
				}
				installValue = url.toExternalForm();
			}

		}
		
		return installValue;
	}
	
	
}
