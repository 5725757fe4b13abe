package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Directory search using the java.io.File listing methods, for runtimes
 * without java.nio.file.
 * 
 */
public class DirectorySearch6 implements IDirectorySearch {
	protected Method methodToFind = null; // java.io.File.toPath()

	protected Class myFiles=null; // java.nio.file.Files
	protected Class myPath=null;  // java.nio.file.Path
	protected Class myDirectoryStream=null; // java.nio.file.DirectoryStream
	protected Class myDirectoryIteratorException=null; // java.nio.file.DirectoryIteratorException

	protected Method myClose = null; // DirectoryStream.close()
	protected Method getIterator=null; // DirectoryStream.iterator()

	protected Method myGetFileName=null; // java.nio.file.Path.getFileName()
	
	protected Method dirStream=null; // java.nio.file.Files.newDirectoryStream(Path)

  public void initialize() {}

	
	//
	// methods
	//
	
	/**
	 * Given a directory, list the entries whose names begin with the given prefix.
	 * 
	 * @param prefix the filename prefix to match
	 * @param dir Directory to search.
	 * 
	 * @return a List of entry paths (Strings, not Files), or null if the
	 * directory has no entries.
	 */
	protected List<String> getMatchingListFromDir(String prefix, File dir) {

		// Entries are joined to dir's path, so results read like dir/name, not the bare names that
		// searchRegex returns.
		List<String> lfiles = new ArrayList<String>();

		try {
			// If dir.list() returns null, building the list below throws, and the catch returns
			// the empty list.
			String[] allfiles = dir.list();

			// keep the entries whose name begins with the prefix
			Iterator<String> it = new ArrayList<String>(java.util.Arrays.asList(allfiles)).iterator();
			String filename = null;
			if (!it.hasNext()) return (null);
			while (it.hasNext()) {
				File f = new File(dir.getPath() + File.separator + it.next());
				filename = f.getName();
				if (filename.startsWith(prefix)) {
					lfiles.add(f.getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lfiles;
	}

	public static void main (String[] args) {

	}

	/**
	 * Returns bare entry names, not paths.
	 */
	@Override
	public List<String> searchRegex(File dir, String prefix) {

		List<String> lfiles = new ArrayList<String>();

		// An invalid regex throws PatternSyntaxException to the caller.
		Pattern prefixPattern = Pattern.compile(prefix);
		
		String allfiles[] = dir.list();
		// Not a directory, or unreadable: an empty list, not null.
		if (allfiles == null) return (lfiles);
		for (int i=0; i < allfiles.length; i++) {
			String filename = allfiles[i];
			Matcher m1 = prefixPattern.matcher(filename);
			// matches() needs the whole name to match, so "img" does not match "img01.txt" but
			// "img.*" does.
			if (m1.matches()) {
				lfiles.add(filename);
			}
		}

		return (lfiles);
	}

	@Override
	public List<String> searchGlob(File dir, String glob) {
		return null;
	}


}
