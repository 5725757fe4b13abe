package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/**Dispatches to the V1 and V2 W10N ODS image file finders.
 */
public class MmmOdsW10nImageFileFinder extends AbstractDispatchableImageFileFinder {
	
	private final String className_ = "MmmOdsW10nImageFileFinder";

	/**
	 * Same key as MmmOdsImageFileFinder, so a single setting controls both dispatchers.
	 */
	public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";
	public static final String TYPE_IDENTIFIER = "MSL_MMM_ODS_W10N";
	
	protected final String slash = File.separator;
	protected boolean _missingDirectoryIsError = false;
	
    public MmmOdsW10nImageFileFinder(String fullPathToDataFile) throws FileFinderException 
    {
        super(fullPathToDataFile);
        // The property is read once, at construction. Later changes to it do not affect this
        // instance.
        checkOverrides();
    }

   /**
    * Creates the List of MarsImageFileFinders for this DispatchableImageFileFinder.
    * <BR>AbstractDispatchableImageFileFinder will take care of delegating to its pieces.
    * @param fullPathToDataFile the full path to the directory to be searched
    * @return List of MarsImageFileFinders
    */
	@Override
	protected List<MarsImageFileFinder> createFinderList(String fullPathToDataFile)
			throws FileFinderException 
	{
	   List<MarsImageFileFinder>List = new ArrayList<MarsImageFileFinder>();
       
       // Both finders get the same path. V1 is added before V2.
       MmmV1OdsW10nImageFileFinder finderV1 = new MmmV1OdsW10nImageFileFinder(fullPathToDataFile);
       MmmV2OdsW10nImageFileFinder finderV2 = new MmmV2OdsW10nImageFileFinder(fullPathToDataFile);
       
       List.add(finderV1);
       List.add(finderV2);
       
       return List;
 
	}
    protected void checkOverrides() {
		// Only a non-empty value overrides the default false. Any value other than "true"
		// (ignoring case) sets false.
		String s = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (s != null && !s.equals("")) {
			_missingDirectoryIsError = Boolean.parseBoolean(s);
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}
}
