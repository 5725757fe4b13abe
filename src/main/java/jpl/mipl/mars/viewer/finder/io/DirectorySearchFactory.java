/*
 * Picks a directory search implementation: the java.nio one when File.toPath exists at runtime,
 * else the java.io one; main runs a regex search and prints each match.
 */
package jpl.mipl.mars.viewer.finder.io;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class DirectorySearchFactory {
	// constructor is default

	public static IDirectorySearch get() {
		if (DirectorySearch7ViaReflection.canRun()) {
			return (new DirectorySearch7ViaReflection());
		} else {
			return (new DirectorySearch6());
		}
	}
	public static void main (String[] args) {
		if (args.length != (3)) {
			System.err.println("Look, man, I was expecting a number (6 or 7), followed by a directory and then a Regex.  Jerk.");
			System.exit(1);
		}
		String ver = args[0];
		File dir = new File(args[1]);
		String sglob = args[2];

		IDirectorySearch blah=null;
		// Argument "6" or "7" forces that implementation; any other value falls back to get().
		if ("6".equals(ver)) { 
			blah =new DirectorySearch6();
		} else if ("7".equals(ver)) {
			blah =new DirectorySearch7ViaReflection();

		} else {
			blah = get();
		}
	
		List<String> res = blah.searchRegex(dir, sglob);
		// Prove it worked
		Iterator<String> its = (res == null ? null : res.iterator());
		// Guards against implementations that return null instead of a list.
		if (its != null) {
			while (its.hasNext()) {
				System.out.println(">>> "+its.next());
			}
		}
	}

}
