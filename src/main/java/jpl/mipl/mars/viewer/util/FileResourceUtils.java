package jpl.mipl.mars.viewer.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class provides some test and convenience methods for inspecting 
 * a resource locator or resource.
 * 
 * For example, this class provides a method to determine if a resource is local
 * to the host machine or accessible over the network.  There is also methods 
 * for constructing a file save name or location.
 * 
 */
public class FileResourceUtils {

	/**
	 * Sequential copy numbers are tried up to this count before the suffix switches to the current
	 * time in milliseconds.
	 */
	public static final int SAVE_FILE_MAX_CHECK_ITERATIONS = 100;


	/**
	 * Performs a more thorough check if a URL is local to the machine this 
	 * software is executing on.  This includes the general checks for 
	 * {@link #isLocalFile(URL)} and a check of the inner location of a URL
	 * using the "jar" protocol.
	 * 
	 * @param a_url the URL to check for local sources.
	 * 
	 * @return true if the URL represents a local file on the host machine;
	 * otherwise false.
	 */
	public static boolean isLocal(URL a_url) {
		boolean isLocal = false;
		if(isLocalFile(a_url)) {
			isLocal = true;
		} else {
			// check for the situation of getting a file or URL
			// as the inner path info for the other URL
			if("jar".equalsIgnoreCase(a_url.getProtocol())) {
				String cmpStr = a_url.getPath();
				// For "jar:file:/a/b.jar!/x/y" the path is "file:/a/b.jar!/x/y"; cutting at the
				// last '!' leaves "file:/a/b.jar".
				int lastIndex = cmpStr.lastIndexOf('!');
				if(lastIndex == -1) {
					// no entry separator, use the whole path as the inner url
				} else {
					// strip the entry path to get the inner url
					cmpStr = cmpStr.substring(0, lastIndex);
				}
				try {
					// The inner location gets the same checks, so a nested jar URL recurses again;
					// an unparsable inner location leaves the result false.
					isLocal = isLocal(new URL(cmpStr));
				} catch (MalformedURLException e) {
					// we could not parse as a file or URL, not local, no-op
				}
			}
		}
		return isLocal;
	}
	
	/**
	 * Checks if the specified URL represents a local file that is accessible directly
	 * from this host machine.  This can be used to determine fast file IO access
	 * reader classes; whereas, URL streaming classes will have to be employed
	 * for accessing files over the network (internet).
	 * 
	 * @param a_url the URL to check if represents a local file.
	 * @return true if the URL represents a local file that is directly accessible 
	 * from this host machine.
	 * 
	 */
	public static boolean isLocalFile(URL a_url) {
		return "file".equalsIgnoreCase(a_url.getProtocol()) && !hasHost(a_url);
	}

	
	/**
	 * Checks if the specified URL has a valid non-empty host name.
	 * 
	 * @param a_url the URL to perform this check.
	 * 
	 * @return true if the URL specifies a non-null non-empty host.
	 */
	public static boolean hasHost(URL a_url) {
		String host = a_url.getHost();
		return host != null && !"".equals(host);
	}
	
	/**
	 * Convenience method to construct a new URL from the specified contextURL.  The given
	 * location string will be used to build the new URL.
	 * <p>
	 * Note that the new URL will be created using the URL protocol and domain information of 
	 * the contextURL.  If this is not desired, build a URL directly using the URL(String) constructor.
	 * 
	 * @param a_contextURL the context URL used to obtain the protocol, host, and other identifying 
	 * information to help build this new URL instance.
	 * @param a_location the new location/path that should be included when building this URL.
	 * 
	 * @return a URL instance for the specified location, built using contextURL.
	 * 
	 * @throws MalformedURLException thrown if this new URL cannot be built.
	 */
	public static URL createURL(URL a_contextURL, String a_location) throws MalformedURLException {
		return new URL(a_contextURL, a_location);
	}
	
	/**
	 * Checks if the specified file or equivalent string URL refers to a file that 
	 * is local to a host machine running this software.
	 * <p>
	 * If no existing file is found, the location is parsed as a URL and checked
	 * with {@link #isLocal(URL)}.
	 * <p>
	 * If a URL cannot be obtained, and the resource is not local, return false.
	 * 
	 *  @param a_location the file or equivalent string URL to check.
	 *  @return true if the location refers to a locally accessible file and false if the file is remote.
	 */
	public static boolean isLocal(String a_location) {
		if(a_location == null || a_location.equals("")) {
			return false;
		}
		
		File f = null;
		try {
			f = new File(a_location);
			// A path that exists on disk is local without URL parsing; a plain path that does not
			// exist fails URL parsing below and is reported as not local.
			if(f.exists()) {
				return true;
			}
		}
		catch(Exception e) {
			// no-op
		}
		
		URL url = null;
		try {
			url = new URL(a_location);
			return isLocal(url);
		}
		catch(MalformedURLException e) {
			// no-op
		}
		
		return false;
	}
	
	/**
	 * Checks if the specified file or equivalent string URL refers to a file that
	 * is remote to the machine running this software or remote to the network.
	 * <p>
	 * This uses the opposite behavior of {@link #isLocal(URL)} 
	 * <p>
	 * @param a_location the file or equivalent string URL to check.
	 * @return true if the location refers to a remote file and false if the file is locally accessible.
	 */
	public static boolean isRemote(String a_location) {
		// There is no disk check here, so a plain path without a scheme returns false, the same
		// answer as for a local file.
		if(a_location == null || a_location.equals("")) {
			return false;
		}

		URL url = null;
		try {
			url = new URL(a_location);
			return !isLocal(url);
		}
		catch(MalformedURLException e) {
			// no-op
		}
		
		return false;
	}
	
	/**
	 * Checks if the specified resource identified by the string a_resource exists.
	 *  
	 * @param a_resource the URL string or local file path of what to check.
	 * @return true if the resource exists.
	 */
	public static boolean resourceExists(String a_resource) {
		boolean exists = false;
		int pCount = 0;
		
		// Local resources are checked on disk; everything else is decided by urlExists.
		if(isLocal(a_resource)) {
			exists = fileExists(a_resource);
		}
		else {
			exists = urlExists(a_resource);
		}
		
		return exists;
	}
	
	/**
	 * Checks if the specified file string points to an existing file.
	 *  
	 * @param a_file the path string of the file to check for existence.
	 * @return true if the file exists.
	 */
	protected static boolean fileExists(String a_file) {
		boolean exists = false;
		
		File f = null;
		try {
			f = new File(a_file);
			exists = f.exists();
		}
		catch(Exception e) {
			exists = false;
		}
		
		return exists;
	}
	
	/**
	 * Checks if the specified URL (as a string) points to an existing file.
	 *  
	 * @param a_url the URL string of the file to check for existence.
	 * @return true if the file exists.
	 */
	protected static boolean urlExists(String a_url) {
		// no connection is made; the file is assumed to exist.
		return true;
	}
	
	/**
	 * <p>
	 * Extracts the file name portion of the provided URL; this is the
	 * simple name (e.g. C2411A_2.IMG) of the file, including its extension,
	 * without the path. If the provided URL has no separator, it is
	 * returned unchanged.
	 * </p>
	 * @param a_url the URL string of the file.
	 * @return the basename of the URL.
	 *
	 */
	public static String getBasename(String a_url) {
		String base = "";
		int index = -1;
		
		if(isLocal(a_url)) {
			index = a_url.lastIndexOf(File.separator);
		}
		else {
			index = a_url.lastIndexOf("/");
		}
		
		if(index != -1) {
			base = a_url.substring(index+1);
		}
		else {
			base = a_url;
		}
		
		return base;
	}

	/**
	 * <p>
	 * Extracts the parentpath portion of the provided URL.
	 * For example, if the <a_url> provided was "http://pds.nasa.gov/collection01/someData/file.txt" then 
	 * this method will return "http://pds.nasa.gov/collection01/someData/.  If the URL does not contain
	 * any '/' or equivalent <code>File.separator<code> then the <a_url> is returned without any change.
	 *  
	 * This method is idempotent.
	 * </p>
	 * @param a_url the URL string of the file.
	 * @return the pathname string from the <a_url> specified minus a possible base name.
	 *
	 */
	public static String getParentname(String a_url) {
		String base = "";
		int index = -1;
		
		if(isLocal(a_url)) {
			index = a_url.lastIndexOf(File.separator);
		}
		else {
			index = a_url.lastIndexOf("/");
		}
		
		if(index != -1) {
			base = a_url.substring(0, index+1);
		}
		else {
			base = a_url;
		}
		
		return base;
	}

	/**
	 * <p>
	 * Returns a file location string string with the file extension removed.
	 * This will locate the last "." in the file location and remove it including any 
	 * subsequent characters.
	 * </p> 
	 * @param a_url the URL to remove the extension of the URL.
	 * @return <a_url> with its extension removed.  If no "." is found in the <a_url>, it is returned unchanged.
	 */
	public static String removeExtension(String a_url) {
		String result = "";
		
		// index of the last period found in the name
		int index = a_url.lastIndexOf(".");
		
		if(index != -1) {
			result = a_url.substring(0, index);
		}
		else {
			result = a_url;
		}
		
		return result;
	}
	
	/**
	 * <p>
	 * Returns the extension of the provided URL, which is text that
	 * follows the period (.) sign starting at the end of the URL.  For example,
	 * if the URL was "myImage.jpg" then this method would return "jpg".
	 * The URL mimetype is NOT checked.  If there is no "." (period), then it is 
	 * assumed there is no extension and null is returned.
	 * </p> 
	 * @param a_url the URL to obtain an extension from.
	 * @return the extension of the URL, or null if none is found.
	 */
	public static String getExtension(String a_url) {
		String result = null;
		// index of the last period found in the name
		int index = a_url.lastIndexOf(".");
		// A trailing dot counts as no extension: "x.jpg" gives "jpg", "x." gives null.
		if(index != -1 && index < a_url.length()-1) {
			result = a_url.substring(index+1);
		}
		else {
			result = null;
		}
		return result;
	}
	
	/**
	 * <p>
	 * Similar to {@link #getBasename(String)}, but obtains the full path
	 * of the file. 
	 * If the provided strings represents a local file, return the canonical
	 * path of such a file.
	 * Otherwise the string is expanded as a URL; if that fails, the same
	 * a_url string that is passed in is returned.
	 * </p>
	 * @param a_url the URL to obtain the full path string from.
	 * @return the full path of the file specified.  If the <a_url> specifies
	 * a remote (or possibly remote) file, a fully qualified, URL in its string form is returned.
	 */
	public static String getFullpath(String a_url) {
		String pathname = "";
		
		// Local files are resolved to their canonical path, falling back to the input if that
		// fails.
		if(isLocal(a_url)) {
			File f = new File(a_url);
			try {
				pathname = f.getCanonicalPath();
			} catch (Exception e) {
				// couldn't obtain the canonical file form, use the local file
				pathname = a_url;
			}
		}
		else {
			// Checking if the name can be expanded to a valid file/URL
			try {
				// Other locations are normalized through URL parsing; unparsable strings come back
				// unchanged.
				pathname = new URL(a_url).toExternalForm();
			}
			catch(Exception e) {
				// cannot obtain/expand the URL path
				pathname = a_url;
			}
		}
		
		return pathname;
	}
	
	/**
	 * Obtains the last modification time from the specified URL string.
	 * 
	 * @param a_url the URL string to inspect.  If the URL is a local file representation, the file will be checked.  Otherwise,
	 * it is assumed to be remote, and local data caches will be checked to see if a value was provided if this string was previously processed.
	 * 
	 * @return the UTC milliseconds of the last modification date from the file/url if available.  Otherwise, 
	 * {@link FileResourceMetadataCache#NO_VALUE} will be returned.
	 */
	public static long getModificationTime(String a_url) {
		long result = FileResourceMetadataCache.NO_VALUE;
		
		// Local files are read from disk; other locations only have a time if it was cached
		// earlier, otherwise NO_VALUE.
		if(isLocal(a_url)) {
			File f = new File(a_url);
			try {
				if(f.exists()) {
					result = f.lastModified();
				}
			} catch (Exception e) {
				result = FileResourceMetadataCache.NO_VALUE;
			}
		}
		else {
			// remote location, use the locally cached file values
			result = FileResourceMetadataCache.getInstance().getModificationTime(a_url);
		}
		
		return result;
	}

	
	/**
	 * A method that will attempt to create a File instance that does not overwrite (clobber)
	 * an existing file of the same type.
	 * <p>
	 * This will generate a file
	 * specified by the <code>label</code> string used as a base name.  The 
	 * parentDir will indicate where to place this file.  A <code>extension</code>
	 * is used to indicate the file extension.
	 * <p>
	 * The file construction method may result in:
	 * <br>
	 * <pre>
	 * parentDir/label.extension
	 * or
	 * parentDir/label_CopyN.extension
	 * 
	 * </pre>
	 * where N is some suffix value in order to prevent clobbering or overwriting 
	 * another file that might be existing in the <code>parentDir</code>
	 * 
	 * @param label The label or file location string that will help identify the 
	 * construction of the new saveas File.
	 * 
	 * @param parentDir The directory where the final save file will be located.
	 * Note that this method does not check if the <code>parentDir</code> 
	 * will be writable or even exists.
	 * 
	 * @param extension The file extension for the new save file.
	 * 
	 * @return the save-as File.
	 */
	public static File getSuggestedSaveFile(String label, File parentDir, String extension) {
		String baseName = FileResourceUtils.getBasename(label);
		
		if(baseName == null) {
			return null;
		}
		
		String label2 = FileResourceUtils.removeExtension(baseName);
		
		if(label2 == null) {
			return null;
		}
		
		// The label is reduced to its base name without extension before the new extension is
		// added: "/d/img.IMG" with "png" gives "img.png".
		String finalName = label2 + "." + extension;
		String fullPath = parentDir.getAbsolutePath() + File.separator + finalName;
		File saveAsFile = new File(fullPath);
		
		long i = 0;
		// With "img.png" and "img_Copy1.png" present this returns "img_Copy2.png"; after 100
		// attempts each retry uses the current time as N. The file is not created here, so the
		// name is only free at the time of the check.
		while(saveAsFile.exists()) {
			i++;
			if(i > SAVE_FILE_MAX_CHECK_ITERATIONS) {
				i = System.currentTimeMillis();
			}
			finalName = label2 + "_Copy" + i + "." + extension;
			fullPath = parentDir.getAbsolutePath() + File.separator + finalName;
			saveAsFile = new File(fullPath);
		}
		
		return saveAsFile;
	}

	public static File createTempDirectory(String suffix) throws IOException {
		// The unique temp file name is reused for a directory by deleting the file and creating a
		// directory at the same path.
		final File temp = File.createTempFile("mesh", suffix);

		if (!(temp.delete())) {
			throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
		}

		if (!(temp.mkdir())) {
			throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
		}

		return (temp);
	}
}
