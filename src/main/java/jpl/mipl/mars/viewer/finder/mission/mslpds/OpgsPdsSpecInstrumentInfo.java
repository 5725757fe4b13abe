/*
 * Fills the lookup tables that the inherited instrument-info code reads: a list of nine instrument
 * names, a list of three categories, and three Properties maps. Two maps are keyed by the same
 * two-letter ids and give the instrument name and the category, and the third turns a category
 * into a full display name.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.ArrayList;
import java.util.Properties;

import jpl.mipl.mars.viewer.finder.mission.msl.MslSpecInstrumentInfo;

public class OpgsPdsSpecInstrumentInfo extends MslSpecInstrumentInfo {

    @Override
    protected void initInstrumentLookupTables() {
      
        // Each table gets a new object here, so entries held before this call are dropped rather
        // than merged.
        _instrumentList = new ArrayList();
        
        // Instrument List
        _instrumentList.add("ncamL");
        _instrumentList.add("ncamR");      
        _instrumentList.add("ncamS");      
        _instrumentList.add("fcamL");      
        _instrumentList.add("fcamR");      
        _instrumentList.add("fcamS");    
        _instrumentList.add("rcamL");
        _instrumentList.add("rcamR");      
        _instrumentList.add("rcamS");      
       
        // Each category is an instrument name without its last letter, e.g. "ncamL", "ncamR" and
        // "ncamS" all fall under "ncam".
        _instrumentCategoryList = new ArrayList();
        _instrumentCategoryList.add("ncam");
        _instrumentCategoryList.add("fcam");
        _instrumentCategoryList.add("rcam");
        
        // Ids not set here have no entry, so Properties.getProperty returns null for them.
        _instrumentLookup = new Properties();
        _instrumentLookup.setProperty("NL", "ncamL");
        _instrumentLookup.setProperty("NR", "ncamR");
        _instrumentLookup.setProperty("FL", "fcamL");
        _instrumentLookup.setProperty("FR", "fcamR");
        
        _instrumentLookup.setProperty("RL", "rcamL");
        _instrumentLookup.setProperty("RR", "rcamR");

        
        // Both S and A ids map to the single-camera instruments
        _instrumentLookup.setProperty("NS", "ncamS");
        _instrumentLookup.setProperty("NA", "ncamS");
        _instrumentLookup.setProperty("FS", "fcamS");
        _instrumentLookup.setProperty("FA", "fcamS"); 
        _instrumentLookup.setProperty("RS", "rcamS");
        _instrumentLookup.setProperty("RA", "rcamS");
        
        
        // Holds the same id keys as _instrumentLookup, so an id added to one table needs adding to
        // the other, e.g. "FA" gives "fcamS" there and "fcam" here.
        _instrumentCategoryLookup = new Properties();
        // Categories
        _instrumentCategoryLookup.setProperty("NL", "ncam");
        _instrumentCategoryLookup.setProperty("NR", "ncam");
        _instrumentCategoryLookup.setProperty("FL", "fcam");
        _instrumentCategoryLookup.setProperty("FR", "fcam");
        
        _instrumentCategoryLookup.setProperty("RL", "rcam");
        _instrumentCategoryLookup.setProperty("RR", "rcam");
        
        _instrumentCategoryLookup.setProperty("NS", "ncam");
        _instrumentCategoryLookup.setProperty("NA", "ncam");
        _instrumentCategoryLookup.setProperty("FS", "fcam");
        _instrumentCategoryLookup.setProperty("FA", "fcam");
        _instrumentCategoryLookup.setProperty("RS", "rcam");
        _instrumentCategoryLookup.setProperty("RA", "rcam");
        
        // Full names by category
        _instrumentFullnameLookup = new Properties();
        _instrumentFullnameLookup.put("fcam", "Front Hazcam");
        _instrumentFullnameLookup.put("rcam", "Rear Hazcam");
        _instrumentFullnameLookup.put("ncam", "Navcam");
        
        
        
    }
    
    
}
