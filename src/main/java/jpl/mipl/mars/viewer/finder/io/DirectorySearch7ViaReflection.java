package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Directory search through the Java 7 java.nio.file API, reached via
 * reflection so that the class compiles without that API and only uses it
 * where File.toPath() exists at runtime.
 *
 */
public class DirectorySearch7ViaReflection implements IDirectorySearch {
	protected Method methodToFind = null; // java.io.File.toPath()

	protected Class clazzFiles=null; // java.nio.file.Files
	protected Class clazzPath=null;  // java.nio.file.Path
	protected Class clazzDirectoryStream=null; // java.nio.file.DirectoryStream
	protected Class clazzDirectoryIteratorException=null; // java.nio.file.DirectoryIteratorException

	protected Method methDirectoryStreamClose = null; // DirectoryStream.close()
	protected Method methDirectoryStreamIterator=null; // DirectoryStream.iterator()

	protected Method methPathGetFileName=null; // java.nio.file.Path.getFileName()
	
	protected Method methFilesNewDirectoryStream=null; // java.nio.file.Files.newDirectoryStream(Path)

	protected Class clazzFileSystems = null;
	protected Class clazzFileSystem = null;
	protected Class clazzPathMatcher = null;
	
	protected Method methFileSystemsGetDefault = null;
	protected Method methFileSystemGetPathMatcher = null;
	protected Method methPathMatcherMatches = null;

	/**
	 * Detects whether we have Java >= 7.
	 * @return true if we /do/ have java >= 7, false if we are below Java 7.
	 */
	public static boolean canRun() {
		
		try {
			// getMethod throws rather than return null, so a missing toPath lands in the catch and
			// gives false.
			return (null != File.class.getMethod("toPath", (Class[]) null));
		} catch (Exception e) {
			return (false);
		}

	}
	
	/**
	 * 
	 * You <b>must</b> call canRun() and if it returns false, /never/ call this method!!
	 * 
	 */
	public DirectorySearch7ViaReflection () {
		// Builds every reflective handle up front, so each search reuses them.
		initialize();
	}
	/**
	 * Lookups run in order. If one throws, the stack trace is printed and the handles after it
	 * stay null.
	 */
	public void initialize() {
		
		// get all the methods
		try {
			methodToFind  = File.class.getMethod("toPath", (Class[]) null);

			if (null != methodToFind) { // Java 7, initialize...
				ClassLoader cl = DirectorySearch7ViaReflection.class.getClassLoader();
				clazzPath=      (Class) cl.loadClass("java.nio.file.Path");
				clazzDirectoryStream = (Class) cl.loadClass("java.nio.file.DirectoryStream");
				clazzDirectoryIteratorException = (Class) cl.loadClass("java.nio.file.DirectoryIteratorException");
				clazzFiles =  		   (Class) cl.loadClass("java.nio.file.Files");

				clazzFileSystems =     (Class) cl.loadClass("java.nio.file.FileSystems");		 
				clazzFileSystem	 =     (Class) cl.loadClass("java.nio.file.FileSystem");		 
				clazzPathMatcher =     (Class) cl.loadClass("java.nio.file.PathMatcher");		 

				methDirectoryStreamClose = clazzDirectoryStream.getMethod("close", (Class[]) null);
				methPathGetFileName =   clazzPath.getMethod("getFileName", (Class[]) null);
				methDirectoryStreamIterator = clazzDirectoryStream.getMethod("iterator", (Class[]) null);
				// Looked up by its single Path parameter, which picks the overload that takes no
				// filter.
				methFilesNewDirectoryStream = clazzFiles.getMethod("newDirectoryStream", 
				  clazzPath);

				methFileSystemsGetDefault = clazzFileSystems.getMethod("getDefault", (Class[]) null);
				// getPathMatcher takes "syntax:pattern"; searchRegex and searchGlob add the
				// "regex:" or "glob:" prefix.
				methFileSystemGetPathMatcher = clazzFileSystem.getMethod("getPathMatcher", String.class);
				methPathMatcherMatches = clazzPathMatcher.getMethod("matches", clazzPath  );
			}
   }    catch (Exception e) {
	   e.printStackTrace();
   }    
	}
	
	//
	// methods
	//
	protected boolean canDoStuff() {
		// True once toPath was found, even if a later lookup in initialize() failed.
		return (null != methodToFind);
	}
	
	/**
	 * Given a starting directory, search that directory for entries that
	 * match the given regex or glob.
	 * 
	 * @param dir Directory to search.
	 * @param pattern the pattern with its syntax prefix, "glob:" or "regex:"
	 * 
	 * @return a List of entry <b>names</b> (Strings, not Files).
	 */
	protected List<String> getMatchingListFromDir(File dir, String pattern) {

		List<String> lfiles = new ArrayList<String>();

		try {
			Object wild_hair =null;

			// java.nio calls made through reflection:
			// matcher = FileSystems.getDefault().getPathMatcher(pattern);
			// stream = Files.newDirectoryStream(dir.toPath());
			if (methodToFind != null) { // we can populate java.nio.*
				Object fileSystem, matcher, dirPath;
				fileSystem =  methFileSystemsGetDefault.invoke(null); // Java 7
				matcher    =  methFileSystemGetPathMatcher.invoke(fileSystem, pattern);
				dirPath    =  methodToFind.invoke(dir, (Object[]) null); // get my dir as a path
				// newDirectoryStream is static, so invoke ignores the target argument; clazzFiles
				// is never used as a receiver.
				wild_hair =    methFilesNewDirectoryStream.invoke(clazzFiles, dirPath);
				Iterator it = ((Iterator) methDirectoryStreamIterator.invoke(wild_hair, (Object[]) null));
				while (it.hasNext()) {
					Object element = it.next();

					// Only the entry's file name is matched, so patterns must not contain
					// directory parts, and results are bare names.
					Object filename = (methPathGetFileName.invoke(element, (Object[]) null));
					Object matches = methPathMatcherMatches.invoke(matcher, filename);
					// invoke returns the boolean boxed as a Boolean.
					if (matches instanceof Boolean && ((Boolean) matches).booleanValue()) {
						String smallName = (filename).toString();
						lfiles.add(smallName);
					}
				}
			}

			if (wild_hair != null) {
				// Releases the directory handle opened by newDirectoryStream.
				methDirectoryStreamClose.invoke(wild_hair, (Object[])null);
			}
		} catch (Exception e) {
			// Any failure, such as a non-directory or a bad pattern, is printed, and the names
			// gathered so far are returned rather than null.
			e.printStackTrace();
		}

		return lfiles;
	}



	@Override
	public List<String> searchRegex(File dir, String regex) {
		// Null arguments give null; every other failure gives a list.
		if (dir == null || regex == null) {
			return (null);
		}
		// For example, "sol\\d+" becomes "regex:sol\\d+", which must match the whole name.
		return (getMatchingListFromDir(dir, "regex:"+regex));
	}

	@Override
	public List<String> searchGlob(File dir, String glob) {
		
		if (dir == null || glob == null) {
			return (null);
		}
		// For example, "*.img" becomes "glob:*.img".
		return (getMatchingListFromDir(dir, "glob:"+glob));
	}

	
	/**
	 * Just a test...
	 * @param args command-line args; expecting the directory and a pattern
	 */
	public static void main (String[] args) {
		// Exits with status 1 on a wrong argument count, or when toPath is unavailable.
		if (args.length != (2)) {
			System.err.println("Look, man, I was expecting a directory followed by a glob.  Jerk.");
			System.exit(1);
		}
		File dir = new File(args[0]);
		String sglob = args[1];

		DirectorySearch7ViaReflection blah = new DirectorySearch7ViaReflection();

	if (!blah.canDoStuff()) {
			System.err.println("This test kinda requires Java 7, which you don't seem to be running.  I'm out.");
	        System.exit(1); 
		}			

		List<String> res = blah.searchRegex(dir, sglob);
		// Prove it worked
		Iterator<String> its = (res == null ? null : res.iterator());
		if (its != null) {
			while (its.hasNext()) {
				System.out.println(">>> "+its.next());
			}
		}
	}

}
