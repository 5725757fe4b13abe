/*
 * Keeps a mutable map from an id to a driver string; adding an id again replaces its driver, and
 * get returns null for unknown ids.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.HashMap;
import java.util.Map;

public class PhoenixIdLookup {

    public Map<String,String> lookup = new HashMap<String,String>();

    public PhoenixIdLookup(){
    }

    public void add(String id, String driver){
        lookup.put(id, driver);
    }

    public String get(String id){
        return lookup.get(id);
    }

}
