package jpl.mipl.mars.viewer.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ProductContext;
import jpl.mipl.mars.viewer.ui.GeometrySelectModel;
import jpl.mipl.mars.viewer.ui.MissionFilterSelectModel;
import jpl.mipl.mars.viewer.ui.StageSelectModel;

/**
 * property values
 * 	- source_rdr_result -> the source RdrResult
 * 	- filtered_rdr_result -> the filtered RdrResult
 * 	- when_filter_ensure_underlay -> should we ensure as much source type as possible is retained? (dynamic)
 *  - geo_model_selected_geometry -> Integer for geometry (GeometrySelectModel)
 *
 */
public class RdrResultFilterManager extends PropertyManagerImpl {
	protected PropertyManager appModel;
	protected GeometrySelectModel geoModel;
	protected MissionFilterSelectModel fltModel;
	protected StageSelectModel stgModel;
	protected AppModelListener appModelListener;
	protected InternalModelListener intModelListener;
	protected FilterDude filterDude;
	protected FilterUnderlayRetainer deen;

	public static final String PROPERTY_RDR_SOURCE = "source_rdr_result";
	public static final String PROPERTY_RDR_TARGET = "filtered_rdr_result";
	public static final String OPTION_SPECIAL_FLAG = "the_specialist_flag";
	public static final String OPTION_GEOMETRY_MODE = "lets_get_geometric";
	public static final String OPTION_STAGE_MODE = "set_the_stage";


	public RdrResultFilterManager(PropertyManager appModel) {
		this.appModel = appModel;
		init();
	}

	protected void init() {
		// get all the models for filtering properties
		geoModel = (GeometrySelectModel)appModel.getProperty("geometry_select_model");
		fltModel = (MissionFilterSelectModel)appModel.getProperty("mission_filter_select_model");
		stgModel = (StageSelectModel)appModel.getProperty("stage_select_model");

		appModelListener = new AppModelListener();
		intModelListener = new InternalModelListener();
		filterDude = new FilterDude();
		deen = new FilterUnderlayRetainer();

		if (appModel.isPropertySet(OPTION_GEOMETRY_MODE)) {
			filterDude.setGeometryMode(appModel.getIntProperty(OPTION_GEOMETRY_MODE));
		}
		else {
			filterDude.setGeometryMode(-1); // need a default for the central source of truth (FilterDude)
		}
		if (appModel.isPropertySet(OPTION_SPECIAL_FLAG)) {
			filterDude.setSpecialFlag(appModel.getStringProperty(OPTION_SPECIAL_FLAG));
		}
		else {
			filterDude.setSpecialFlag(null);
		}
		if (appModel.isPropertySet(OPTION_STAGE_MODE)) {
			filterDude.setStageMode(appModel.getIntProperty(OPTION_STAGE_MODE));
		}
		else {
			filterDude.setStageMode(-1); // need a default for the central source of truth (FilterDude)
		}

		attachListeners();
		// now refresh/initialize everything
		refresh();
	}

	public void nullify() {
		removeListeners();
		appModelListener = null;
		intModelListener = null;
		_optionsMap.clear();
	}

	/**
	 * startup
	 */
	protected void attachListeners() {
		if(appModelListener != null) {
			appModel.addPropertyChangeListener(appModelListener);
		} // end if(appModelListener != null)
		if(geoModel != null) {
			geoModel.addPropertyChangeListener(appModelListener);
		}
		if(fltModel != null) {
			fltModel.addPropertyChangeListener(appModelListener);
		}
		if(stgModel != null) {
			stgModel.addPropertyChangeListener(appModelListener);
		}
		if(intModelListener != null) {
			addPropertyChangeListener(intModelListener);
		}
	}

	protected void refresh() {
		RdrResult rdrResult = (RdrResult)appModel.getProperty("rdr_views");
		setSourceResult(null);
		determineAvailableGeometries(rdrResult);
		determineAvailableFilters(rdrResult);
		determineAvailableStages(rdrResult);
		setSourceResult(rdrResult);
	}

	protected void determineAvailableGeometries(RdrResult rdrResult) {
		boolean hasZeros = false;
		boolean hasOnes = false;
		boolean hasTwos = false;
		if( rdrResult != null) {
			MarsImageFileFinder mif = rdrResult.getFileFinder();
			if (mif != null) {
				Iterator views = rdrResult.getKeys();
				while (views.hasNext()) {
					String key = (String)views.next();
					List viewRdrs = rdrResult.getRdrsFor(key);
					Iterator rIt = viewRdrs.iterator();
					while(rIt.hasNext()) {
						Object rdr = rIt.next();
						String rdrKey = rdr.toString();
						if (rdrKey instanceof String) {
							rdrKey = getEntryFilename((String)rdrKey);
							if (rdrKey == null) {
								continue;
							}
							int type = mif.extractGeometryType(rdrKey);
							if (type == 0) {
								hasZeros = true;
							}
							else if (type == 1) {
								hasOnes = true;
							}
							else if (type == 2) {
								hasTwos = true;
							}
						}
					}
				}
			}
		}

		// tell the model we're ready to go
		geoModel.setAvailable(hasZeros, hasOnes, hasTwos);
	}

	/**
	 * turns an entry as shown to the user into its filename.
	 * an entry starting with '[' is cut down to the text between the '[' and the first quote;
	 * null if it has no quote. other entries are returned unchanged.
	 */
	protected String getEntryFilename(String asShownToUser) {
		if (asShownToUser.startsWith("[")) {
			int pos = asShownToUser.indexOf("'");
			if (pos != -1) {
				asShownToUser = asShownToUser.substring(1, pos);
			}
			else {
				asShownToUser = null;
			}
		}
		return asShownToUser;
	}

	protected void determineAvailableFilters(RdrResult rdrResult) {
		List filters = null;
		if( rdrResult != null) {
			MarsImageFileFinder mif = rdrResult.getFileFinder();
			if (mif != null) {
				MissionSpecUiContext context = mif.getUIContext();
				if (context != null) {
					filters = new ArrayList();
					Iterator views = rdrResult.getKeys();
					while (views.hasNext()) {
						String key = (String)views.next();
						List viewRdrs = rdrResult.getRdrsFor(key);
						Iterator rIt = viewRdrs.iterator();
						while(rIt.hasNext()) {
							Object rdr = rIt.next();
							if (rdr instanceof String) {
								String filter = context.getFilterEntry((String)rdr);
								if ((filter != null) && (!filters.contains(filter))){
									filters.add(filter);
								}
							}
						}
					}
					Collections.sort(filters);
				}
			}
		}
		fltModel.setFilters(filters);
	}


	protected void determineAvailableStages(RdrResult rdrResult) {
		boolean hasZeros = false;
		boolean hasOnes = false;
		boolean hasTwos = false;
		if( rdrResult != null) {
			MarsImageFileFinder mif = rdrResult.getFileFinder();
			ProductContext context = getProductContext(mif == null ? null : mif.getProductNamespace());
			if (context != null) {
				Iterator views = rdrResult.getKeys();
				while (views.hasNext()) {
					String key = (String)views.next();
					List viewRdrs = rdrResult.getRdrsFor(key);
					Iterator rIt = viewRdrs.iterator();
					while(rIt.hasNext()) {
						Object rdr = rIt.next();
						String rdrKey = rdr.toString();
						if (rdrKey instanceof String) {
							rdrKey = getEntryFilename((String)rdrKey);
							if (rdrKey == null) {
								continue;
							}
							String imgType = mif.extractImageType(rdrKey,(short)1);
							if (imgType != null) {
								int type = context.getStageType(imgType);
								if (type == 0) {
									hasZeros = true;
								}
								else if (type == 1) {
									hasOnes = true;
								}
								else if (type == 2) {
									hasTwos = true;
								}
							}
						}
					}
				}
			}
		}

		// tell the model we're ready to go
		stgModel.setAvailable(hasZeros, hasOnes, hasTwos);
	}


	public void setFilteredResult(RdrResult rdrResult) {
		setProperty(PROPERTY_RDR_TARGET, rdrResult);
	}
	public RdrResult getFilteredResult()  {
		return (RdrResult)getProperty(PROPERTY_RDR_TARGET);
	}
	public void setSourceResult(RdrResult rdrResult) {
		setProperty(PROPERTY_RDR_SOURCE, rdrResult);
	}
	public RdrResult getSourceResult() {
		return (RdrResult)getProperty(PROPERTY_RDR_SOURCE);
	}

	protected void removeListeners() {
		if(appModelListener != null) {
			appModel.removePropertyChangeListener(appModelListener);
		} // end if(appModelListener != null)
		if(geoModel != null) {
			geoModel.removePropertyChangeListener(appModelListener);
		}
		if(fltModel != null) {
			fltModel.removePropertyChangeListener(appModelListener);
		}
		if(stgModel != null) {
			stgModel.removePropertyChangeListener(appModelListener);
		}
		if(intModelListener != null) {
			removePropertyChangeListener(intModelListener);
		}
	}

	/**
	 * rebuilds the filtered result by walking through the source result and
	 * storing only those results that pass our Filter rules.
	 * doesnt add 'view' to the destination RdrResult if that view is empty during the filtering process
	 *
	 */
	protected void updateTarget() {
		  RdrResult rdrResult = getSourceResult();
		  if (rdrResult == null) {
			  setFilteredResult(new RdrResultBase((MarsImageFileFinder)null));
			  return;
		  }

		  // setup phase
		  rdrResult.getRequest(); // TODO:  is this needed???
		  MarsImageFileFinder mif = rdrResult.getFileFinder();
		  ProductContext pc = getProductContext(mif == null ? null : mif.getProductNamespace());
		  RdrResultBase rdrResultOut = new RdrResultBase(mif);
		  rdrResultOut.setKeyParser(rdrResult.getKeyParser());
		  List<String> viewsDesired = new ArrayList<String>();			// store views desired in the final RdrResult
		  Map<String, List<Object>> streamMap = new HashMap<String, List<Object>>();	// store filtered keys

		  // filtering phase
		  Iterator<String> views = rdrResult.getKeys();
		  while (views.hasNext()) {
				String key = (String)views.next();
				List<Object> viewRdrs = rdrResult.getRdrsFor(key);
				List<Object> filteredRdrs = filterList(viewRdrs, mif, pc);
				if (appModel.getBooleanProperty("when_filter_ensure_underlay")) {
					filteredRdrs = deen.ensureSourceTypeIncludes(mif, viewRdrs, filteredRdrs);
				}
				if (filteredRdrs != null && !filteredRdrs.isEmpty()) {
					viewsDesired.add(key);
					streamMap.put(key, filteredRdrs);
				}
		  }

		  // fill phase
		  for (String viewKey : viewsDesired) {
			  List<Object> rdrs = streamMap.get(viewKey);
			  if (rdrs.isEmpty()) {
				  continue;
			  }
			  for (Object o : rdrs) {
				  rdrResultOut.addRdr(viewKey, o, true);
			  }
		  }


		  if (rdrResultOut.getTotalCount() > 0) {
			setFilteredResult(rdrResultOut);
		  }
		  else {
			setFilteredResult(new RdrResultBase((MarsImageFileFinder)null));
		  }
	}


	protected ProductContext getProductContext(String namespace) {
		ProductContext pc = null;
		if (namespace == null) {
			return pc;
		}
		ImageConfiguration config = (ImageConfiguration)appModel.getProperty("image_configuration");
		if (config != null) {
			pc = config.getProductContext(namespace);
		}
		return pc;
	}

	/**
	 * given an incoming List, utilizes the passesFilters logic (backed by the FilterDude) to sift through and filter
	 * the incoming List. non-String entries are always kept.
	 *
	 * @param inputList	what to filter
	 * @param mif, ImageFileFinder
	 * @param pc, ProductContext
	 * @return List of items passing the filter.  null if incoming list is null
	 */
	protected List<Object> filterList(List<Object> inputList, MarsImageFileFinder mif, ProductContext pc) {
		if (inputList == null) {
			return null;
		}
		List<Object> outList = new ArrayList<Object>();
		Iterator rdrs = inputList.iterator();
		while(rdrs.hasNext()) {
			Object rdrObj = rdrs.next();
			if (rdrObj instanceof String) {
				if (passesFilters((String)rdrObj, mif, pc)) {
					outList.add(rdrObj);
				}
			}
			else {
				outList.add(rdrObj);
			}
		}
		return outList;
	}

	/**
	 * Determine if the input String passes the filter logic.
	 *
	 * @param rdr, String to test
	 * @param mif, instance of MarsImageFileFinder;  must not be null
	 * @param pc, instance of ProductContext;  method will not blow up if null
	 * @return boolean where true = 'passes the filter' set in the FilterDude instance
	 */
	protected boolean passesFilters(String rdr, MarsImageFileFinder mif, ProductContext pc) {
		if (filterDude == null) {
			return true;
		}
		boolean retainForDeen = false;

		// test the stuff we know ourselves here
		String filename = getEntryFilename(rdr);
		String imageType = mif.extractImageType(filename, (short)1);
		int geometryType = mif.extractGeometryType(filename);
		String specialType = null;
		if (mif != null && mif.getUIContext() != null) {
			specialType = mif.getUIContext().getFilterEntry((String)rdr);
		}
		int stageType = -1;
		if (pc != null) {
			stageType = pc.getStageType(imageType);
		}
		return filterDude.satisfies(geometryType, retainForDeen, specialType, stageType);
	}


	/**
	 * Determines if a change applies and if so, affects a change in the filteredResult
	 * based on the appModel.properties and the current contents of the filteredResult
	 *
	 */
	class AppModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String propName = e.getPropertyName();
			if (propName.equalsIgnoreCase(OPTION_SPECIAL_FLAG)) {
				String newFilter = (String)e.getNewValue();
				filterDude.setSpecialFlag(newFilter);
				updateTarget();
			}
			else if (propName.equalsIgnoreCase(OPTION_GEOMETRY_MODE)) {
				int newFilter = ((Integer)e.getNewValue()).intValue();
				filterDude.setGeometryMode(newFilter);
				updateTarget();
			}
			else if (propName.equalsIgnoreCase("rdr_views")) {
				refresh();
			}
			else if (propName.equalsIgnoreCase("geo_model_selected_geometry")) {
				int newFilter = ((Integer)e.getNewValue()).intValue();
				filterDude.setGeometryMode(newFilter);
				updateTarget();
			}
			else if (propName.equalsIgnoreCase("mission_filter_model_selected")) {
				String newFilter = (String)e.getNewValue();
				filterDude.setSpecialFlag(newFilter);
				updateTarget();
			}
			else if (propName.equalsIgnoreCase("stage_model_selected_stage")) {
				int newMode = ((Integer)e.getNewValue()).intValue();
				filterDude.setStageMode(newMode);
				updateTarget();
			}
		}
	}

	/**
	 * Determines if a change applies and if so, affects a change in the filteredResult
	 * based on the internal listener receiving an update that the source result has
	 * changed in this module.
	 *
	 */
	class InternalModelListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String propName = e.getPropertyName();
			if (propName.equalsIgnoreCase(PROPERTY_RDR_SOURCE)) {
				updateTarget();
			}
		}
	}

	/**
	 * Owns the definition of our filter rules and provides testing capability to
	 * help use filter the RdrResults.
	 *
	 * @see RdrResultFilterManager#passesFilters
	 */
	class FilterDude {
		protected int geometryMode = -1;
		protected String specialFilter = null;
		protected int stageMode = -1;

		public FilterDude() {
		}

		/**
		 *
		 * @param newMode, new geometryMode to set
		 */
		public void setGeometryMode(int newMode) {
			geometryMode = newMode;
		}

		/**
		 *
		 * @param newFlag, new specialFilter to set
		 */
		public void setSpecialFlag(String newFlag) {
			specialFilter = newFlag;
		}

		/**
		 *
		 * @param newMode, new stageMode to set
		 */
		public void setStageMode(int newMode) {
			stageMode = newMode;
		}

		/**
		 *
		 * @return geometryMode
		 */
		public int getGeometryMode() {
			return geometryMode;
		}

		/**
		 *
		 * @return specialFilter
		 */
		public String getSpecialFlag() {
			return specialFilter;
		}

		/**
		 *
		 * @return stageMode
		 */
		public int getStageMode() {
			return stageMode;
		}

		/**
		 * answers the question:  might an object with attributes (geometry, filterType, stageType)
		 * "pass" through our filters and thus be retained?
		 *
		 * @param geometry
		 * @param passes, if true, the stage and special filter tests pass regardless of their values
		 * @param filterType, the mission filter type in String form
		 * @param stageType, the stage type abstracted as an int (-1=unknown)
		 * @return boolean
		 */
		public boolean satisfies(int geometry, boolean passes, String filterType, int stageType) {
			boolean geometryOk = false;
			boolean filterOk = false;
			boolean stageOk = false;

			// geometry
			// go through each valid option the user might have chosen
			if (geometryMode == -1) {
				geometryOk = true;
			}
			else if (geometryMode == geometry) {
				geometryOk = true;
			}

			// stage
			// go through each valid option the user might have chosen
			if (stageMode == -1) {
				stageOk = true;
			}
			else
			if (stageMode == stageType) {
				stageOk = true;
			}
			else
			if (passes) {
				stageOk = true;
			}

			// special filter
			// no special filter passes everything; otherwise the filter type must match
			// unless the entry was already marked as passing
			if (specialFilter == null) {
				filterOk = true;
			}
			else if (specialFilter.equals(filterType)) {
				filterOk = true;
			}
			else if (passes) {
				filterOk = true;
			}

			return geometryOk && filterOk && stageOk;
		}
	}
}
