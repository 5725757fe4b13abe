package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.util.Map;

/**
 * Checks and outputs the system environment variables.
 * 
 */
public class EnvVarDumper {
	/**
	 * Prints the system environment variables to the System.out stream.
	 */
	public static void dump() {
		PrintStream out = System.out;
		dump(out);
	}

	/**
	 * Prints the system environment variables to the specified PrintStream.
	 * 
	 * @param out
	 *            the PrintStream to write the output to.
	 */
	public static void dump(PrintStream out) {
		Map<String, String> m = System.getenv();
		// An empty environment prints a single marker line instead of the header.
		if (m == null || m.isEmpty()) {
			out.println(" ENV: {empty}");
			return;
		}
		dump(out, m);
	}

	/**
	 * Prints the specified environment variables name-value pairs to the
	 * specified PrintStream.
	 * 
	 * @param out
	 *            the PrintStream to write the output to.
	 * @param m
	 *            the name-value pair environment variables.
	 */
	public static void dump(PrintStream out, Map<String, String> m) {
		StringBuffer buf = new StringBuffer();
		buf.append("\n** Printing environment variables:\n");
		String sep = "\n";
		for (String name : m.keySet()) {
			// Null names or values are skipped, so only complete pairs are printed.
			if (name == null)
				continue;
			String value = m.get(name);
			if (value == null)
				continue;
			String nameStr = " ENV: NAME = " + name;
			String valueStr = "    VALUE = " + value;
			// Each pair goes on its own line as " ENV: NAME = PATH    VALUE = /bin", in the map's
			// key order.
			buf.append(nameStr).append(valueStr).append(sep);
		}
		out.println(buf.toString());
	}
}
