package jpl.mipl.mars.viewer.util;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;

public class ResourceOpener {
	/**
	 * determines correct way to open the parent of a resource and does the open.
	 * e.g.  http://localhost:8080/blah/boo   --> http://localhost:8080/blah
	 * e.g.  /tmp/a/b/c.png --> /tmp/a/b/
	 *
	 * @param resource, which can be a http url, https url, ftp url, or absolute file - if a true url and the parent can't be determined, the method will appear to do nothing
	 */
	public static void openParent(String resource) {
		String parent = null;
		if (FileResourceUtils.isLocal(resource)) {
			parent = (new File(resource)).getParentFile().getAbsolutePath();
		}
		else {
			parent = resource;
			int pos = parent.lastIndexOf("/");
			if (pos > 0) {
				// a trailing slash leaves the resource as is;
				// otherwise everything after the last slash is cut off
				if (pos == parent.length()-1) {
					// trailing slash, keep as is
				}
				else {
					parent = parent.substring(0, pos);
				}
			}
		}
		if (parent != null) {
			open(parent);
		}
	}

	/**
	 * Attempt to view/open the file using the local host desktop.
	 * The file can be either a local file or remote file,
	 * Implementation currently relies on the java6 Desktop facility.
	 *
	 * @param resource - file to open, can be either a local with absolute path or can be a URL
	 **/
	public static void open(String resource) {
		// Failures, including a platform without Desktop support or a malformed URL, are only
		// printed to stderr and never thrown.
		if (FileResourceUtils.isLocal(resource)) {
			File file = new File(resource);
		    try {
				Desktop.getDesktop().open(file);
		    }
			catch (Exception e)	{
				System.err.println("Could not open resource '" + file + "': " + e.getMessage());
		    }
		}
		else {
			try {
				URI uri = (new URL(resource)).toURI();
				Desktop.getDesktop().browse(uri);
			}
			catch (Exception e) {
				System.err.println("Could not open resource '" + resource + "': " + e.getMessage());
			}
		}
	}
}
