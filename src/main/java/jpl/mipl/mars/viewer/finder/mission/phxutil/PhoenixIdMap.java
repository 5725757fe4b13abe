/*
 * Groups product entries under a group id, where each id owns a HashSet of entries that are
 * deduplicated by name. Sets are created lazily the first time an id is used.
 */
package jpl.mipl.mars.viewer.finder.mission.phxutil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PhoenixIdMap {

    Map<String,Set<Entry>> lookup;

    public PhoenixIdMap(){
        init();
    }

    protected void init(){
        lookup = new HashMap<String,Set<Entry>>();
    }

    /**
     * Null ids or entries are ignored. If an entry with the same name already exists under the id,
     * the set keeps the earlier one and drops the new entry.
     */
    public void addEntry(String idname, Entry entry){
        if(idname == null || entry == null){
            return;
        }
        getCollectionFor(idname).add(entry);
    }


    /**
     * Returns null only for a null id. Otherwise it stores an empty set for an unseen id, so
     * calling it registers that id even if nothing is ever added.
     */
    protected Set<Entry> getCollectionFor(String idName){
        Set<Entry> set = null;
        if(idName == null){
            return set;
        }

        Set<Entry> localSet = lookup.get(idName);
        if(localSet == null){
            localSet = new HashSet<Entry>();
            lookup.put(idName, localSet);
        }

        return localSet;
    }

    /**
     * Ids come back in HashMap iteration order, which is not sorted and not stable across runs.
     */
    public String[] getIds(){
        String[] array = new String[0];
        return( (String[])lookup.keySet().toArray(array) );
    }

   /**
    * The key must be one returned by getIds; for an unknown key the map returns null and toArray
    * then throws NullPointerException.
    */
   public Entry[] getEntries(String key){
        Entry[] array = new Entry[0];
        Set<Entry> entries = lookup.get(key);
        return( (Entry[])entries.toArray(array) );
    }

    /**
     * As a non-static inner class, an Entry is created through a map instance (map.new
     * Entry(...)); name must be non-null because equals and hashCode dereference it.
     */
    class Entry{
        String name;
        String path;
        String instr;
        int eyeType;
        int projType;
        int sizeType;
        int geoType;

        public Entry(String path, String name, String instr, int eyeType, int projType, int sizeType, int geoType){
            this.path = path;
            this.name = name;
            this.instr = instr;
            this.eyeType = eyeType;
            this.projType = projType;
            this.sizeType = sizeType;
            this.geoType = geoType;
        }

        public Entry(String name){
            this.name = name;
        }

        // entries are identified by name only
        @Override
        public boolean equals(Object o){
            if(o == null){
                return false;
            }
            if(this == o){
                return true;
            }
            if(!(o instanceof Entry)){
                return false;
            }
            Entry other = (Entry) o;
            if(name.equals(other.name)){
                return true;
            }
            return false;
        }

        @Override
        public int hashCode(){
            return name.hashCode();
        }

        @Override
        public String toString(){
            return name;
        }
    }
}
