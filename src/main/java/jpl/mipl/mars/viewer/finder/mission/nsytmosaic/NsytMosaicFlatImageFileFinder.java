package jpl.mipl.mars.viewer.finder.mission.nsytmosaic;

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
 * This is a 'NsytMosaicFlatImageFileFinder' object.  It implements this
 * ImageFileFinder to locate NsytMosaic files in a 'flat' directory.
 * 
 * The NsytMosaicFlatImageFileFinder finds edr and rdr files
 * from a FLAT directory tree: the edrs are the files directly inside the
 * root identified by the input path passed to this finder, and the rdrs
 * are looked up in the parent directory of each edr.
 * See the NsytMosaicImageFileFinder class for a brief overview.
 * 
 */
public class NsytMosaicFlatImageFileFinder extends NsytMosaicImageFileFinder {
   
    /** The unqualified class name. */
    private static final String className_ =
                         NsytMosaicFlatImageFileFinder.class.getSimpleName();

    /** This finder type's identifier string. */
    public static final String TYPE_IDENTIFIER = "NSYT_MOSAIC_FLAT";

    /**
     * Appended to directory paths so a bare file name can be joined on directly.
     */
    protected final String slash = File.separator;

    /**
     * Toggles the behavior in situations where a subdirectory is specified
     * but it isn't found on disk:  true to throw an exception, false to 
     * print a warning message and return no rdrs.  Default is 'true'.
     */
    protected boolean _missingDirectoryIsError = true;

    /**
     * The constructor for the NsytMosaicFlatImageFileFinder object.
     */
    public NsytMosaicFlatImageFileFinder(String treeRoot)
                                              throws FileFinderException {
        super(treeRoot);
    }

    /**
     * Returns the value of TYPE_IDENTIFIER.
     */
    public String getType() { return TYPE_IDENTIFIER; }

    /**
     * Returns the list of edrs.
     *
     */
    public List getEdrs(boolean returnBestOnly) throws FileFinderException {
        // Only files directly in the tree root are checked; subdirectories are not searched. A
        // file counts as an edr if it matches _edrPattern, yields an instrument category and has a
        // source image type.
        String instrumentCategory = null; String imageType = null, edrPath = null;
        List validEdrList = new Vector();

        // Set the path to search...
        String searchDirPath = _treeRoot.getAbsolutePath();
        // getAbsolutePath drops a trailing separator except at a filesystem root, so "/data"
        // becomes "/data/" while "/" is left as is.
        if (!searchDirPath.endsWith(slash)) {
            searchDirPath += slash;
        }

        // Iterates over all files in the tree root, looking for any
        // files that match the edr pattern...

        String[] fileNames = _treeRoot.list();

        // list() gives bare names in no guaranteed order, so the edr list follows the file
        // system's order.
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];

            boolean matchesThisPattern =
                                _edrPattern.matcher(fileName).matches();


            if ((matchesThisPattern)) {
                // Make sure it's a valid instrument category...
                try {
                    // A name the category parser rejects with IllegalArgumentException is skipped
                    // rather than failing the whole listing.
                    instrumentCategory = extractInstrumentCategory(fileName);
                }
                catch (IllegalArgumentException iae) {
                    instrumentCategory = null;
                }

                // If it is a valid instrument, check to see if we should
                // include it
                if ((instrumentCategory != null)) {
                    imageType = extractImageType(fileName,
                                                 (short) 0);
                    // Only source image types count as edrs; derived products in the same
                    // directory are left for the rdr lookup.
                    if (this.isTypeSource(imageType)) {
                        edrPath = (searchDirPath + fileName);
                        // Runs of '/' collapse to one, e.g. "a//b" becomes "a/b".
                        edrPath = edrPath.replaceAll("/++", "/").replaceAll("\\++", "\\");
                        validEdrList.add(edrPath);
                    }
                }
            }
        }
        
        // If we only want the best EDRs, then filter out the rest...

        List bestEdrs =  validEdrList;
        if ((returnBestOnly)) {
            // With returnBestOnly the edr list is narrowed by getBestRdrs; otherwise every
            // matching edr is returned.
            bestEdrs = getBestRdrs(validEdrList);
        }
        
        return bestEdrs;
    }

    /**
     * Returns a list of rdr paths associated with the specified edr.
     *
     * @param edrPath The path for the edr file.
     * @return A list of the rdr paths, or empty list if none found. The edr
     *         itself is not included; the list is sorted with sortImageList.
     * @throws IllegalArgumentException If encountered a problems parsing the
     *         edrPath string for expected elements.
     * @throws FileFinderException If encountered an unexpected system error.
     */
    public List getRdrsForEdr(String edrPath)
       throws FileFinderException {

        // foundRdrs is never filled, so the early returns below hand back an empty list.
        List foundRdrs = new Vector();
        List edrRdrs = new Vector();
        // A path the parser rejects throws IllegalArgumentException here, before the null check
        // below.
        String instrument = extractInstrumentCategory(edrPath);
        boolean thumbEdr = this.isThumbnail(edrPath);
        if (instrument == null) {
            throw new IllegalArgumentException(className_ + ":;getRdrs(): "
                                    + "Could not extract the instrument "
                                    + "type from edr path '" + edrPath
                                    + "'.");
        }

        // Create the rdr pattern to include rdr, then add all paths that match
        Pattern rdrPattern = createRdrPattern(edrPath);
        
        // Now find all rdr files that match the pattern and add to list...
        File parentDir = (new File(edrPath)).getParentFile();

        // getParentFile is null for a bare file name with no directory part, e.g. "x.img". That
        // case is reported as a FileFinderException rather than searching the working directory.
        if(parentDir == null) throw new FileFinderException(className_
                                    + "::getRdrs(): Missing a parent directory!", 
        		                              -3011);
  	  	 String parentDirString = parentDir+slash;

        // Search the edr's parent directory
  	  	 String[] dirs2 = {parentDirString};

         // Only the edr's own directory is searched, so the loop runs once.
         for (int ii = 0; ii < dirs2.length; ii++) {
         String edrPath2 = dirs2[ii];
            
        	 File dir2 = new File(edrPath2);
        	
            // With _missingDirectoryIsError false, a missing location or one that is not a
            // directory returns an empty list instead of throwing.
            if (!dir2.exists()) {
                if (_missingDirectoryIsError) {
                    throw new FileFinderException(className_ + "::getRdrs(): "
                                    + "Could not "
                                    + "find rdr directory:\n"
                                    + dir2.getAbsolutePath(),
                                              -3011);
                } else {
                    System.err.println("Warning: File "
                                    + "finder '" + getType() + "' could "
                                    + "not find rdr directory: \n"
                                    + dir2.getAbsolutePath());
                    return foundRdrs;
                }
            }

            if (!dir2.isDirectory()) {
                if (_missingDirectoryIsError) {
                    throw new FileFinderException(className_ + "::getRdrs(): "
                                    + "Expected "
                                    + "directory but found a file:\n"
                                    + dir2.getAbsolutePath(),
                                              -3011);
                } else {
                    System.err.println("Warning: File "
                                    + "finder '" + getType() + "' found file "
                                    + "but expected directory:\n"
                                    + dir2.getAbsolutePath());
                    return foundRdrs;
                }
            }

            // grabMatchingRdr may give null or an empty list; either adds nothing.
            List dirRdrs = grabMatchingRdr(dir2.getAbsolutePath(), rdrPattern);
            if ((dirRdrs != null) && (dirRdrs.isEmpty() == false)) {
            	edrRdrs.addAll(dirRdrs);
            }
        }
            
        List filteredRdrs = new Vector();
        for(int i = 0; i < edrRdrs.size(); i++) {
        		String rdrPath = edrRdrs.get(i).toString();
            	rdrPath = rdrPath.replaceAll("/++", "/").replaceAll("\\++", "\\");
            
            	// Keep only rdrs whose thumbnail status matches the edr's
            	extractImageType(rdrPath, (short) 1);
            	// Thumbnail edrs keep only thumbnail rdrs, and full-size edrs keep only full-size
            	// ones.
            	boolean matchesThumbnail = (this.isThumbnail(rdrPath) == thumbEdr);
            	if (matchesThumbnail) {
                	filteredRdrs.add(rdrPath);
            	}
        }
        
        // Move source-type rdrs to the front of the list, then sort it.
            int llen = filteredRdrs.size();
            // A remove followed by an insert at 0 keeps the size at llen, and index ii+1 still
            // holds the next unvisited entry, so each entry is checked once. Sources end up at the
            // front in reverse of their earlier order.
            for (int ii = 0; ii < llen; ii++) {
                String rdrPath = filteredRdrs.get(ii).toString();
                String itype = extractImageType(rdrPath, (short) 1);

                // for now, if any satisfies, then take it
                boolean atypeSource = isTypeSource(itype);

                if (atypeSource) {
                    filteredRdrs.remove(ii); // remove it and re-insert it at the beginning
                    filteredRdrs.add(0, rdrPath);
                }
            }
            // sortImageList then reorders the whole list.
            sortImageList(filteredRdrs);

            // The edr can match its own rdr pattern, so it is dropped here; remove drops only the
            // first equal entry.
            if (filteredRdrs.contains(edrPath)) {
                filteredRdrs.remove(edrPath);
            }

            return filteredRdrs;  	
    }

    /**
     * Returns a list of rdr paths associated with the specified edr.
     *
     * @param edrPath The path for the edr file.
     * @return A list of the rdr paths, or empty list if none found. The edr
     *         itself is not included; source-type rdrs are moved to the front.
     * @throws IllegalArgumentException If encountered a problems parsing the
     *         edrPath string for expected elements.
     * @throws FileFinderException If encountered an unexpected system error.
     */
    public List getRdrsForEdrNsytMipl(String edrPath)
       throws FileFinderException {

        // Unlike getRdrsForEdr, this searches _treeRootStr rather than the edr's directory. It
        // keeps thumbnail and full-size rdrs alike and does not call sortImageList.
        List foundRdrs = new Vector();
       
        // These extractions run before the null check, so any exception they raise comes ahead of
        // the IllegalArgumentException below.
        String instrument = extractInstrument(edrPath, (short) 0);
        String imageType = extractImageType(edrPath, (short) 0);

        int geomType = extractGeometryType(edrPath);
        boolean atypeSource = isTypeSource(imageType);
        int desiredGeomType = (geomType == 0) ? 1 : 0; // other geom
        boolean atypeNominal = isTypeNominal(imageType);

        if (instrument == null) {
            throw new IllegalArgumentException("NsytFlatImageFileFinder::"
                                    + "getRdrs(): Could not extract the instrument "
                                    + "type from edr path '" + edrPath
                                    + "'.");
        }

        // Create the rdr pattern to include rdr, then add all paths that match
        Pattern rdrPattern = createRdrPattern(edrPath);

        // Now find all rdr files that match the pattern and add to list...
        List rdrPaths = grabMatchingRdr(_treeRootStr, rdrPattern);
        
        // Now go through the rdr paths and add them to the list...
        int llen = rdrPaths.size();
        // Every match is kept; the only change made is collapsing slash runs.
        for (int ii = 0; ii < llen; ii++) {
            String rdrPath = rdrPaths.get(ii).toString();
            
            rdrPath = rdrPath.replaceAll("/++", "/").replaceAll("\\++", "\\");
            
            imageType = extractImageType(rdrPath, (short) 1);

            boolean thumbnailType = this.isThumbnailType(imageType);

            foundRdrs.add(rdrPath);
        }

        // Move source-type rdrs to the front of the list.
        llen = foundRdrs.size();
        // Same move-to-front as in getRdrsForEdr: the size stays at llen, and sources end up first
        // in reverse order.
        for (int ii = 0; ii < llen; ii++) {
            String rdrPath = foundRdrs.get(ii).toString();
            String itype = extractImageType(rdrPath, (short) 1);

            // for now, if any satisfies, then take it
            atypeSource = isTypeSource(itype);

            if (atypeSource) {
                foundRdrs.remove(ii); // remove it and re-insert it at the beginning
                foundRdrs.add(0, rdrPath);
            }
        }

        if (foundRdrs.contains(edrPath)) { // the edr itself is not one of its rdrs
            foundRdrs.remove(edrPath);
        }

        return foundRdrs;
    }

    

    /**
    * Returns the path to the 'source' of the specified 'derived' product.
    * The source may also be derived, so this method merely returns the 'next'
    * derivation.
    *
    * Warning: This method is inherently flawed -- it's possible that 
    * more than 1 path
    * could be returned, since, if more than 1 matches the product name
    * then we have an ambiguous situation.  So the first match is taken,
    * and the rest are ignored.
    *
    * May return null.
    */
    public String getSourceProductPath(String path)
                                   throws FileFinderException {

        String sourcePath = null;
        
        String productName = extractFilename(path);
     
        String instrument = extractInstrument(path, (short) 1);
        String imageType = extractImageType(path, (short) 1);
        // a source product is its own source
        boolean atypeSource = isTypeSource(imageType);
        // A source product is returned unchanged, without any directory search.
        if (atypeSource == true) {
            return path;
        }
        int geoType = extractGeometryType(path);
        // the source must be of the same geometry class (type 0 or not) as this path
        boolean isGeomZero = (geoType == 0);

        // The pattern is built from the file name alone, and matches are searched under
        // _treeRootStr, not under the path's own directory.
        Pattern rdrPattern = createRdrPattern(productName);
        // Now find all rdr files that match the pattern and add to list...
        List rdrPaths = grabMatchingRdr(_treeRootStr, rdrPattern);
        
        if (rdrPaths.size() == 0) {
            return null;
        }
        // basic search, return first found
        for (Iterator iter = rdrPaths.iterator(); iter.hasNext();) {
            String newPath = (String) iter.next();
            // Get its image type...
            imageType = extractImageType(newPath, (short) 0);

            // only source types are candidates
            atypeSource = isTypeSource(imageType);
            if (atypeSource == false) {
                continue;
            }

            geoType = extractGeometryType(newPath);
            // Candidates must be in the same geometry class: both type 0 or both non-zero. For
            // example, geometry 2 accepts 1 or 3 but not 0.
            if (isGeomZero == (geoType == 0)) {
                sourcePath = newPath;
                break;
            }
        }

        // Null if no match is a source of the right geometry class; otherwise the first one in
        // grabMatchingRdr's order.
        return sourcePath;
    }

	/**
	 * Returns an edr query result for this finder.
	 */
	@Override
	public EdrResult queryEdrs(EdrQuery queryReq) throws FileFinderException {
        // Edr queries always use the best-only list, and queryReq does not filter it.
        List foundEdrs = getEdrs(true);
        foundEdrs = removeRedundantSlashes(foundEdrs);
        return new EdrResult(queryReq, this, foundEdrs);
	}

	/**
	 * Used to find RDR's for edrs.
	 */
	@Override
	public RdrResult queryRdrs(RdrQuery queryReq) throws FileFinderException {
		// get the edrs we're looking for
		Iterator iter = queryReq.getEdrGroup().iterator();
		WriteableRdrResult rdrResult = new RdrResultBase(queryReq);
		while (iter.hasNext()) {
			String foundEdr = iter.next().toString();
			List foundRdrs =getRdrsForEdr(foundEdr);
			// getRdrsForEdr removes the edr from its own list, so inserting it at index 0 here
			// leaves one copy of it, first.
			foundRdrs.add(0, foundEdr);  //add edr to front of list so it will be shown
			// save with the edr
			rdrResult.addAllRdrs(foundEdr, removeRedundantSlashes(foundRdrs), false);
		}
		return rdrResult;
	}

}
