/*
 * Static helpers for writing strings to a file or stream, testing whether a path is a regular
 * file, joining strings with a delimiter, copying files through NIO channels and printing JVM heap
 * figures. The methods share no state; the List and Set join overloads turn their input into an
 * array and delegate to the array version.
 */
package jpl.mipl.mars.viewer.util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Set;

public class IOUtils {

	public static void stringToFile(String input, File output)
			throws IOException {
		Writer out = null;
		out = new BufferedWriter(new FileWriter(output));
		out.write(input);
		out.close();
	}

	public static void stringToStream(String input, OutputStream out)
			throws IOException {
		DataOutputStream s = new DataOutputStream(new BufferedOutputStream(out));
		// writeBytes keeps only the low eight bits of each char, and closing s also closes the
		// caller's stream.
		s.writeBytes(input);
		s.close();
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		// A directory path exists but fails isFile, so it yields false.
		return (file.exists() && file.isFile());
	}

	public static boolean isEmptyString(String s)
	{
		return (s == null || s.isEmpty());
	}

	public static String join(String[] strings,String delimiter)
	{
		if (strings == null)
			return "";
		int length = strings.length;
		int from = 0;
		
		// convert array to single string
		StringBuffer value = new StringBuffer();
		for (int i = from; i < length; i++) {
			// The delimiter goes before every element except the first, so {"a","b","c"} with ","
			// gives "a,b,c".
			if (i > from)
				value.append(delimiter);
			value.append(strings[i]);
		}
		return value.toString();
	}

	public static String join(List<String> strings,String delimiter)
	{
		if (strings == null)
			return "";
		return join(strings.toArray(new String[0]),delimiter);
	}

	public static String join(Set<String> strings,String delimiter)
	{
		if (strings == null)
			return "";
		// Element order follows the set's iterator.
		return join(strings.toArray(new String[0]),delimiter);
	}

	public static void copyFile(File from, File to) throws IOException
	{
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(from).getChannel();
			dst = new FileOutputStream(to).getChannel();
			dst.transferFrom(src, 0, src.size());
		} finally {
			// Both channels are closed whether or not the transfer throws; the null checks cover a
			// stream that never opened.
			if (src != null)
				src.close();
			if (dst != null)
				dst.close();
		}
	}

	public static void printHeapStatisticsDebug(PrintStream out){
		final int mb = 1048576; // from byte->mb
		
		Runtime runtime = Runtime.getRuntime();
		out.println("##### Heap utilization statistics [MB] #####");
		// Integer division by mb truncates, so under 1 MB prints as 0.
		out.println("Used Memory:"+  (runtime.totalMemory() - runtime.freeMemory()) / mb);
		out.println("Free Memory:"+  runtime.freeMemory() / mb);
		out.println("Total Memory:"+ runtime.totalMemory() / mb);
		out.println("Max Memory:"+   runtime.maxMemory() / mb); // Returns the maximum amount of memory that the Java virtual machine will attempt to use
	}
	
	
}
