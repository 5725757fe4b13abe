/*
 * Builds the display text for an image from its file name, leaving all parsing of image type,
 * geometry and special flag to the finder held in info. The short display joins type, geometry and
 * any flag, the supplemental description lists the geometry name and flag in parentheses, and the
 * filter column shows the raw flag. A flag of "_" or null counts as no flag and is left out of the
 * built strings.
 */
package jpl.mipl.mars.viewer.finder.mission.mslpds;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.TypeIdToName;

public class OpgsPdsUiContext implements MissionSpecUiContext {
	/**
	 * getTypeShortDisplay, getSupplementalDescription and getFilterEntry call into this field, so
	 * those three need it non-null.
	 */
	OpgsPdsImageFileFinder info;
	
    public OpgsPdsUiContext(OpgsPdsImageFileFinder info) {
		super();
		this.info = info;
	}

    

	/**
     * Get a Short and Concise Type Display
     */
    @Override
    public String getTypeShortDisplay(String basename){
        // Uses version 1, as the finder does when it reads RDR names.
        String typeStr = info.extractImageType(basename, (short) 1);
        String geom = info.extractGeometry(basename);
        String special = info.extractSpecialFlag(basename);
        
        if (typeStr == null){
            typeStr = "???";
        }
        
        // un-nullify this
        if (geom == null){
            geom = "";
        }
        if (special == null){
            special = "_";
        }
        
        // create: 
        String specialSuffix = "";
        if (special.equals("_")){
            specialSuffix = "";
        } else {
            specialSuffix  = "-" + special;
        }
        
        // E.g. type "T", geometry "G" and flag "_" give "TG", while flag "X" gives "TG-X".
        return (typeStr + geom + specialSuffix);
    }
    
    /**
     * Get the supplemental description, or an empty string
     */
    @Override
    public String getSupplementalDescription(String path) {
    	String basename = path;
        
        List displayGeometryStrings = new ArrayList();
        
        int geomType = -1;
        geomType = info.extractGeometryType(basename);
        
        String geom = null;
        String special = null;
        
        geom = "Geometry: ";
        String geomTypeStr = null;
        // -1 means no geometry type was found, and a geometry type with no known name adds no
        // entry either.
        if (geomType != -1){
            geomTypeStr = TypeIdToName.getGeometryName(geomType);  
            if (geomTypeStr != null){
                displayGeometryStrings.add(geom + geomTypeStr + "");
            }
        }
        
        special = info.extractSpecialFlag(basename);
        
        
        // un-nullify this
        if (special == null){
            special = "_";
        }
        
        if (!special.equals("_")){
            displayGeometryStrings.add("Special flag: " + special);
        }
        
        // With both entries this gives "(Geometry: name , Special flag: X)", and with none it
        // gives "" and no parentheses.
        String decorated = IOUtils.join(displayGeometryStrings, " , ");
        if (decorated.isEmpty() == false){
            decorated = "(" + decorated + ")";
        }

        return  decorated;
    }
    
    

    /**
     * Long display names are not supported; always null
     */
    @Override
    public String getTypeLongDisplay(String path) {
        return null;
    }

    

    /**
     * Get a caption describing the content of the filter column
     */
    @Override
    public String getFilterName() {
        return "Special Flag";
    }

    
    /**
     * Get the filter entry for the given basename
     */
    @Override
    public String getFilterEntry(String basename) {
        // Unlike the short display, null is passed through here and not turned into "_".
        return info.extractSpecialFlag(basename);
    }



	public String getDescriptionFor(String path) {
		// Always empty, for any path.
		return "";
	}

}
