/*
 * Tells the json-simple parser to build arrays as LinkedList and objects as LinkedHashMap, so
 * parsed objects keep their keys in document order.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;

class MyHttpContainerFactory implements ContainerFactory
{
	public MyHttpContainerFactory(){}
	
	public List creatArrayContainer()
	{
		return new LinkedList();
	}

	public Map createObjectContainer()
	{
		return new LinkedHashMap();
	}
		
}
