package jpl.mipl.mars.viewer.finder.mission.mslcombined;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.msl.MslOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.mission.mslmmm.MmmOdsW10nImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.AbstractDispatchableImageFileFinder;

/** MSL + MMM ODS W10N finder. When enabled via a system property, products in the MSL namespace
    whose instrument is one of the MMM instruments are filtered out of the results.
*/
public class MslOpgsMmmOdsW10nImageFileFinder extends AbstractDispatchableImageFileFinder {

    private final String className_ = "MslOpgsMmmOdsW10nImageFileFinder";

    /** property to override default behavior regarding missing directories*/
    public static final String PROPERTY_FAIL_ON_ERROR = "miv.msl.ods.failonerror";

    /** property to override default behavior regarding whether or not to filter out OPGS-style mmm products */
    public static final String PROPERTY_REMOVE_OPGS_MMM_PRODUCTS = "miv.msl.filter.opgs.mmm";

    /** namespace whose products are checked against the instruments below */
    public static final String PRODUCT_NAMESPACE_TO_FILTER = "MSL";

    /** instruments whose products are removed when filtering is enabled */
    public static final String[] INSTRUMENTS_TO_FILTER = {"ML","MR","MD","MH"};

    public static final String TYPE_IDENTIFIER = "MSL_OPGS_MMM_ODS_W10N";


	protected final String slash = File.separator;

	/** default behavior regarding missing directories*/
	protected boolean _missingDirectoryIsError = false;
	/** default behavior regarding OPGS/flight duplicate mmm products */
	protected boolean _removeOpgsVersionOfMmmProducts = false;

	protected URL _treeRootUrl;

	public MslOpgsMmmOdsW10nImageFileFinder(String locator) throws FileFinderException {
		super(locator);

        // check for parameter overrides;
        checkOverrides();
	}

    @Override
    protected List<MarsImageFileFinder> createFinderList(String treeRoot) throws FileFinderException {
        List<MarsImageFileFinder> newList = new ArrayList<MarsImageFileFinder>();
		MslOdsW10nImageFileFinder msl = new MslOdsW10nImageFileFinder(treeRoot);
		// The W10N MMM finder is added after the W10N MSL finder. Both share the same tree root.
		MmmOdsW10nImageFileFinder mmm = new MmmOdsW10nImageFileFinder(treeRoot);
        newList.add(msl);
        newList.add(mmm);
        return newList;
    }

    /** used to override certain behavior via command line parameters*/
	protected void checkOverrides() {


		// over ride using a command line system property
		String overrideValue = System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (overrideValue != null) {
            if (!overrideValue.equals("")) {
	          _missingDirectoryIsError = Boolean.parseBoolean(overrideValue);
            }
		}

		// over ride using a command line system property
		overrideValue = System.getProperty(PROPERTY_REMOVE_OPGS_MMM_PRODUCTS);
		// Filtering is off unless the property is set, for example -Dmiv.msl.filter.opgs.mmm=true.
		// An empty value keeps the current setting.
		if (overrideValue != null) {
            if (!overrideValue.equals("")) {
	          _removeOpgsVersionOfMmmProducts = Boolean.parseBoolean(overrideValue);
            }
		}
	}

	@Override
	public String getType() {
		return TYPE_IDENTIFIER;
	}

	/**
	 * Returns the input unchanged when it is null, when filtering is off, or when it has no finder
	 * or namespace. Filtering applies only when the namespace equals "MSL", ignoring case. Any
	 * other namespace gets a new EdrResult with the same request, finder and file list.
	 */
	@Override
	protected EdrResult getFilteredEdrResult(EdrResult edrResult) {
        EdrResult result = edrResult;
        if (result == null) {
            return result;
        }
        if (!_removeOpgsVersionOfMmmProducts) {
            return result;
        }
        MarsImageFileFinder me = result.getFileFinder();
        if (me == null) {
            return result;
        }
        String workingNamespace = me.getProductNamespace();
        if (workingNamespace == null) {
            return result;
        }
        // can't use local, case sensitive collection containment, need custom logic
        List<String> filteredList = null;
        if (workingNamespace.equalsIgnoreCase(PRODUCT_NAMESPACE_TO_FILTER)) {
            filteredList = new ArrayList<String>();
            List<String> existingList = result.getFiles();
            if (existingList == null || existingList.isEmpty()) {
                return result;
            }
            int listSize = existingList.size();
            for (int i=0; i < listSize; i++) {
               String item = (String)existingList.get(i);
               // A single null entry abandons filtering for the whole result. The original list is
               // returned, including items already checked.
               if (item == null) {
                   return result;
               }
               // now extract instrument name
               String instrumentName = null;
               // Any exception from extractInstrumentId is swallowed and treated as no instrument
               // found.
               try {
                   instrumentName = me.extractInstrumentId(item);
               } catch (Exception nope) {}
               // none found, bailout
               if (instrumentName == null) {
                   // If any file's instrument cannot be extracted, the whole unfiltered result is
                   // returned, not just that file kept.
                   return result;
               }
               // if the item wasIS in the list, DO NOT ADD it,otherwise, it wasNOT in the list, so DO add it
               boolean shouldAdd = true;
               // check whether the current result file has ML, MR, MD or MH as instrument. If so, do NOT add.
               for (int idx=0; idx < INSTRUMENTS_TO_FILTER.length && shouldAdd; idx++) {
                   // Matching ignores case, so "ml" is removed like "ML". For example, files with
                   // instruments ML, mh and any other id give a one-item list holding only the
                   // last.
                   if (instrumentName.equalsIgnoreCase(INSTRUMENTS_TO_FILTER[idx])) {
                         shouldAdd = false;
                   }
               }
               if (shouldAdd) {
                   filteredList.add(item);
               }
            }
        // if don't need to filter, just use what's there
        } else {
            filteredList = result.getFiles();
        }
		// A new EdrResult is built even when every file was kept. If every file was removed, its
		// list is empty, not null.
		return new EdrResult(result.getRequest(), me, filteredList);
        
    }

}
