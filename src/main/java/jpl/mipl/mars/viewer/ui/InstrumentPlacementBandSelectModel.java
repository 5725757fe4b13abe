/*
 * Stores the selected band and band count as properties and keeps the selection inside the range 0
 * to count-1.
 */
package jpl.mipl.mars.viewer.ui;

import jpl.mipl.mars.viewer.api.PropertyManagerImpl;

/**
 * InstrumentPlacementBandSelectModel
 * 
 * Very simple selection model containing the current selected instrument band
 * and the instrument's band count.
 */
public class InstrumentPlacementBandSelectModel extends PropertyManagerImpl {

    public static final String PROPERTY_INSTR_SELECTED_BAND = "instrument_selected_band";
    public static final String PROPERTY_INSTR_BAND_COUNT = "instrument_band_count";


    public InstrumentPlacementBandSelectModel(){
        super();
        // The count is set first because setSelectedBand rejects any band not below the current
        // count.
        setBandCount(1);
        setSelectedBand(0);
    }

    
    /**
     * A count of zero or less is ignored; if the selection would fall out of range, it is reset to
     * 0 before the new count is stored, e.g. selected 3 with a new count of 2 gives selected 0 and
     * count 2.
     */
    public void setBandCount(int count){
        if(count > 0){
            if(getSelectedBand() >= count){
                setSelectedBand(0);
            }
            setProperty(PROPERTY_INSTR_BAND_COUNT, count);
        }
    }


    /**
     * Out-of-range bands are silently ignored, e.g. with a count of 1 only 0 is accepted.
     */
    public void setSelectedBand(int band){
        int count = getBandCount();
        if(band >= 0 && band < count){
            setProperty(PROPERTY_INSTR_SELECTED_BAND, band);
        }
    }
    
    public int getSelectedBand(){
        return getIntProperty(PROPERTY_INSTR_SELECTED_BAND);
    }
 

    public int getBandCount(){
        return getIntProperty(PROPERTY_INSTR_BAND_COUNT);
    }
    
    public void reset(){
        setSelectedBand(0);
    }
}
