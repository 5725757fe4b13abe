package jpl.mipl.mars.viewer.api;

import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * EdrGroup is a set of related EDR images.
 * Matching instances must all share the same SCLK coordinate and matching 
 * Instrument and Eye (see MarsImageFinder for details).  
 * NOTE: It's assumed that if an individual file doesn't have a sclk, eye 
 * or instrument then it won't match any other!
 */
public class EdrGroup {
	/** 
	 * Underlying set of file names (see MarsImageFinder for mission **
	 * specific types.  
	 **/
	protected List _imageFiles ;

	/** File Finder which created this group.  **/
	protected MarsImageFileFinder _fileFinder;
	
	/**
	 * Accepts list of image files to group
	 */
	public EdrGroup(MarsImageFileFinder finder, List imageFiles) {
		// The list is kept by reference, not copied. Caller changes show up in iterator and
		// getSize, but cached modTime and sclk are not recomputed.
		_imageFiles = imageFiles;
		_fileFinder = finder;
	}

	public MarsImageFileFinder getFileFinder() { return _fileFinder ; }
	public Iterator iterator() { return _imageFiles.iterator(); }
	public int getSize() { return _imageFiles.size(); }
	
	/**
	 * NULL_MODTIME (-1) means no file gave a readable time. Long.MIN_VALUE in modTime means "not
	 * yet computed", so the two sentinels must differ.
	 */
	public static long NULL_MODTIME = -1L;
	protected long modTime = Long.MIN_VALUE ;
	public long getFileModTime() {
		// Computed once. A result of -1 is cached too, so files that later become readable are not
		// rechecked.
		if(modTime == Long.MIN_VALUE) { modTime = calculateModTime(); }
		return modTime ;
	}
	
	protected String groupSclk = null ;
	public String getSclk() {
		// A null result is not cached: a group with no extractable SCLK rescans every file on each
		// call.
		if(groupSclk == null) { groupSclk = calculateSclk(); }
		return groupSclk ;
	}

	
	
	
	/**
	 * Digs into all files and gets max mod time.
	 * @return long
	 */
	protected long calculateModTime() {
		// Starting at -1, any readable time replaces it. For times 5, unreadable, and 9 the result
		// is 9. If none is readable the result is -1.
		long resultModTime = NULL_MODTIME ;

		if(_imageFiles.size() > 0) {
			Iterator iterator = _imageFiles.iterator();
			
			/* Loop over files for finding the max modification time */
			while(iterator.hasNext()){
				Object nextItem = iterator.next();

				long nextModTime = FileResourceUtils.getModificationTime(nextItem.toString());

				/* Designates that the file could not even be read... */
				if(nextModTime == -1L) {
					// DO NOTHING; it is possible that some sets of data do not have accessible files it seems! Skip them
				}else {
					/* Keep track of max modification time */
					if(nextModTime > resultModTime) {
						resultModTime = nextModTime ;
					}
				}
			}
		}
		return resultModTime ;
	}
	
	/**
	 * Extracts the SCLK of every file and gets the max one.
	 * @return String
	 */
	protected String calculateSclk() {
		String maxSclk = null ;

		// With no finder or an empty list the result is null.
		if(_fileFinder != null && _imageFiles.size() > 0) {
			Iterator iterator = _imageFiles.iterator();
			
			/* Loop over files for finding the max SCLK */
			while(iterator.hasNext()){
				Object nextItem = iterator.next();
				String nextPath = nextItem.toString();

				try{
					String nextSclk = _fileFinder.extractSclk(nextPath);

					/* No SCLK could be extracted for this file... */
					if(nextSclk == null) {
						// DO NOTHING; skip files without a SCLK
					}else {
						/* Keep track of max SCLK */
						if(maxSclk == null || maxSclk.compareTo(nextSclk) < 0) {
							maxSclk = nextSclk ;
						}
					}
				}catch(Exception e) {
					// A failure on one file is printed and skipped, so the remaining files still
					// count toward the maximum.
					e.printStackTrace();
				}
			}
		}
		return maxSclk ;
	}
}
