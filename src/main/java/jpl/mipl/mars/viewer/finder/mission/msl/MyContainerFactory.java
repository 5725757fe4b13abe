/*
 * Makes json-simple build JSON arrays as LinkedList and JSON objects as LinkedHashMap, so parsed
 * objects keep their keys in the order they appear in the text.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

class  MyContainerFactory implements ContainerFactory {
	
	/**
	 * constructor
	 */
	public MyContainerFactory() {
		super();
	}

	/**
	 * @return A linked list
	 */
	public List creatArrayContainer() {
		return new LinkedList();
	}
	/**
	 * @return an ordered map
	 */
	public Map createObjectContainer() {
		return new LinkedHashMap();
	}
}
