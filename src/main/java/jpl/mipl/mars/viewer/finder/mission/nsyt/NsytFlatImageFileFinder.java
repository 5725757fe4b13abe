package jpl.mipl.mars.viewer.finder.mission.nsyt;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Finder for a flat layout: only the immediate entries of the tree root are examined, and
 * subdirectories are not searched.
 */
public class NsytFlatImageFileFinder extends NsytImageFileFinder {
	
	final static public String TYPE_IDENTIFIER = "NSYT_FLAT";
	
	final protected String slash = File.separator;
	
	public NsytFlatImageFileFinder(String directory) throws FileFinderException {
		super(directory);
	}
	
	public String getType() { return TYPE_IDENTIFIER; }
	
	
	/**
	 * Return the full pathname of each EDR found.
	 * @return A List of Strings representing paths to the EDR files.
	 */
	 public List getEdrs(boolean bestOnly) throws FileFinderException {
		String edr = null,
			   imageType = null;
		int    geometryType = -1;
		List<String> edrList = new Vector<String>();
		boolean isSource = false,
				isGeometry = false;
		
		// assume this is the edr root
		String[] entries = _treeRoot.list();
		for (int i = 0; i < entries.length; i++) {
			edr = entries[i];
			// Names that do not match the EDR pattern are skipped before any field is extracted
			// from them.
			if (_edrPattern.matcher(edr).matches()) {
				geometryType = extractGeometryType(edr);
				imageType = extractImageType(edr, (short) 0);
				isSource = isTypeSource(imageType);
				// Only source products with geometry type 0 are reported as EDRs.
				isGeometry = (geometryType == 0) ? true : false;
				// Runs of '/' or '\' in the joined path collapse to one separator, e.g.
				// "root//X.IMG" becomes "root/X.IMG".
				if (isSource == true && isGeometry == true)
					edrList.add((_treeRootStr + slash + edr).replaceAll("/++", "/").replaceAll("\\\\++", "\\\\"));
			}
		}
		
		// With bestOnly, the list is filtered through getBestRdrs, which may return fewer entries.
		if (bestOnly)
			edrList = this.getBestRdrs(edrList);		
		return edrList;
	}
	
	/**
	 * Return a List of Strings which represent the paths to all RDR files
	 * associated with the given EDR.  
	 * 
	 * edrPath is the fullpath of the given EDR.
	 * 
	 * @param edrPath
	 * @return
	 */
	public List getRdrsForEdr(String edrPath) throws FileFinderException {

		List<String> tempList = new Vector<String>();
		String	instrument = extractInstrument(edrPath, (short) 0),
				edrImageType = extractImageType(edrPath, (short) 0),
				rdr = null;
		int 	geometryType = extractGeometryType(edrPath);
		boolean isEdrSource = isTypeSource(edrImageType),
				isEdrNominal = isTypeNominal(edrImageType);
		Pattern pattern = null;
		

		if (instrument == null)
			throw new IllegalArgumentException("NsytFlatImageFileFinder::getRdrs(): Could not extract the instrument type from edr path '" +
				edrPath + "'.");

		// look for standard RDRs
		pattern = createRdrPattern(edrPath);
		List<String> tl = grabMatchingRdr(_treeRootStr, pattern);
		Iterator<String> it = tl.iterator();
		while (it.hasNext()) {
			// Separator runs are collapsed so that each RDR path is in the same form that getEdrs
			// produces.
			rdr = ((String) it.next()).replaceAll("/++", "/").replaceAll("\\\\++", "\\\\");
			String rdrImageType = extractImageType(rdr, (short) 1);
			boolean isOk = !isThumbnailType(rdrImageType);
			tempList.add(rdr);
		}
		// put Source first
		for (int i = 0, len = tempList.size(); i < len; i++) {
			rdr = tempList.get(i);
			String  rdrImageType = extractImageType(rdr, (short) 1);
			boolean isSource = isTypeSource(rdrImageType);
			if (isSource)  {
				if (i > 0)	{
					tempList.remove(i);
					tempList.add(0, rdr);
				}
			}
		}

		// remove the edr from the results, in case it got caught in the search
		if (tempList.contains(edrPath)) {
			// Only the first occurrence is removed.
			tempList.remove(edrPath);
		}
		
		return tempList;
	}


	/**
	 * A source product is returned as given. Otherwise this returns the first source match whose
	 * geometry is EDR (0) or non-EDR, the same as the input, or null if none matches.
	 */
	public String getSourceProductPath(String rdrPath) throws FileFinderException {
		
		String sourcePath = null;
		String	imageType = null,
				instrument = null,
				fileName = null;
		boolean inputIsEdr = false;
		int 	geometryType = -1,
				inputGeometryType = -1;
		Pattern rdrPattern = null;
		List temp = null;

		fileName = extractFilename(rdrPath);
		
		
		instrument = extractInstrument(rdrPath, (short) 1);
		imageType = extractImageType(rdrPath, (short) 1);
		
		// if this is a source product return it
		if (isTypeSource(imageType)) {
			return rdrPath;
		}
		
		inputGeometryType = extractGeometryType(rdrPath);
		// Geometry type 0 marks the input as an EDR.
		inputIsEdr = inputGeometryType == 0 ? true : false;
		
		// compose the appropriate PDS file name search mask and take the first
		// source entry with the same geometry
		rdrPattern = createRdrPattern(fileName);
		temp = grabMatchingRdr(_treeRootStr, rdrPattern);
		if (temp.size() == 0 )
			sourcePath = null;
		else {
			Iterator iterator = temp.iterator();
			String curFileName = null;
			boolean stop = false;
			// The first qualifying match wins, in the order grabMatchingRdr returns them.
			while (stop == false && iterator.hasNext()) {
				curFileName = (String)iterator.next();
	            imageType = extractImageType(curFileName, (short) 0);
	            geometryType = extractGeometryType(curFileName);
	            if (isTypeSource(imageType) && (inputIsEdr == (geometryType == 0 ? true : false))) {
	            	stop = true;
	            	sourcePath = curFileName;
	            }
			}
		}
		
		return sourcePath;
	}

	/**
	 * Return the EDRs, keeping only the best versions unless the
	 * "filterVersions" parameter is false.
	 * @param query
	 * @return
	 */
	public EdrResult queryEdrs(EdrQuery query) throws FileFinderException {
		boolean bestOnly = true;
		// Without "filterVersions", versions are filtered. Any value other than "true" (in any
		// case) turns filtering off, because of Boolean.parseBoolean.
		Object bestOnlyStr = query.getParameter("filterVersions");
		if (bestOnlyStr != null)
			bestOnly = Boolean.parseBoolean(bestOnlyStr.toString());
		
		List edrs = removeRedundantSlashes(this.getEdrs(bestOnly));
		return new EdrResult(query, this, edrs);
	}

	public RdrResult queryRdrs(RdrQuery query) throws FileFinderException {
		Iterator edrs = query.getEdrGroup().iterator();
		WriteableRdrResult result = new RdrResultBase(query);
		while (edrs.hasNext()) {
			String edr = (String) edrs.next().toString();
			List<String> rdrs = this.getRdrsForEdr(edr);
			// getRdrsForEdr drops the EDR itself, so it is put back at index 0 to head its own
			// group.
			rdrs.add(0, edr);
			rdrs = removeRedundantSlashes(rdrs);
		
			result.addAllRdrs(edr, rdrs, false);
		}
		return result;
	}

	
}
