package jpl.mipl.mars.viewer.image.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exception indicating an error with an image type lookup query.
 *
 */

public class ImageTypeLookupException extends Exception {
	
	/**
	 * errno codes. The message-only constructor uses ERROR, and the list constructor always uses
	 * AMBIGUOUS_LOOKUP.
	 */
	public static final int ERROR = 0;
	public static final int NOT_FOUND = 1;
	public static final int AMBIGUOUS_LOOKUP = 2;
	
	List<String> namespaces;
	int errno;

	/**
	 * Constructor.
	 */

	public ImageTypeLookupException(String message) {
		super(message);
		errno = ERROR;
	}
	
	public ImageTypeLookupException(String message, int errno) {
		super(message);
		this.errno = errno;
	}
	
	/**
	 * Each element is stored through toString, so any object type in the list becomes its string
	 * form.
	 */
	public ImageTypeLookupException(String message, List namespaceList) {
		//The list of namespaces correspond to the multiple namespace products that have the same name
		super(message);
		errno = AMBIGUOUS_LOOKUP;
		namespaces = new ArrayList<String>();
		for(Iterator it = namespaceList.iterator(); it.hasNext();){
			Object namespace = it.next();
			namespaces.add(namespace.toString());
		}
		
	}
	
	public int getErrno() {
		return errno;
	}
	
	public String[] getNamespaces() {
		// Empty, never null, when the exception was not built from a namespace list.
		String[] names = new String[0];
		if (namespaces != null) {
			names = namespaces.toArray(names);
		}
		return names;
	}
}
