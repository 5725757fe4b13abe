/*
 * Prints every property of a PropertyManager, recursing into nested managers and showing arrays by
 * their first few elements. The one- and two-argument forms default to standard output and print a
 * header before the level-aware form does the work.
 */
package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.lang.reflect.Array;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class PropertyManagerDumper {
	
	/*
	 * Maximum number of array elements to dump.  Useful for pixel arrays.
	 */
	public static final int MAX_ARRAY_LENGTH = 6;
	
	public static void dump(PropertyManager pm) {
	    
		dump(pm, System.out);
	}
	
	public static void dump(PropertyManager pm, PrintStream stream) {
		stream.println("\n** Printing contents of the application model:\n");
		dump(pm, stream, 0);
	}
	
	/**
	 * Lines for this level are buffered and printed once after the loop, so a child manager's
	 * dump, printed during the loop, appears above its parent's properties.
	 */
	public static void dump(PropertyManager appModel, PrintStream stream, int level) {
		
		StringBuffer propsTxt = new StringBuffer();
	    String valString = "";
	    
	    Object value;
	    for (String key: appModel.getPropertyNames()) {
	       	value = appModel.getProperty(key);
	        if (value instanceof PropertyManager) {
	            PropertyManager child = (PropertyManager)value;
	            // The child header line is not indented; only property lines get the per-level
	            // indent.
	            stream.println(" CHILD MANAGER = " + key + "\n");
	            dump(child, stream, level + 1);
	            continue;		// outer loop
	        }
	        if (value == null) {
	            valString = "NULL";
	        } else if (value.getClass().isArray()) {
	        	StringBuffer buf = new StringBuffer(value.toString());
	        	buf.append(" {");
	        	int len = Array.getLength(value);
	        	// A 10-element array shows its first 6 elements followed by "...", while a
	        	// 4-element array shows all 4.
	        	int dumpLen = (len > MAX_ARRAY_LENGTH) ? MAX_ARRAY_LENGTH : len;
	        	for (int i = 0; i < dumpLen; i++) {
	        		buf.append(String.valueOf(Array.get(value, i))).append(" ");
	        	}
	        	if (dumpLen != len) {
	        		buf.append("...");
	        	}
	        	buf.append("}");
	        	valString = buf.toString();
	        } else {
	             valString = value.toString();
	        }
	        
	        // Four spaces of indent per nesting level.
	        for (int i = 0; i < level; i++) {
	    		propsTxt.append("    ");
	    	}
	        propsTxt.append(" KEYWORD = ").append(key).append("  VALUE = ").append(valString).append("\n");
	    }
	    stream.println(propsTxt.toString());
	}
	}
