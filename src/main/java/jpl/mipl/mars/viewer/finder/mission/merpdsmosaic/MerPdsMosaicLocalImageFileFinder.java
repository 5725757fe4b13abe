/*
 * Finds MER PDS mosaic image files in a local directory tree, with the rover site number playing
 * the role of the sol. queryEdrs checks the site against the range set by initSolRange, formats it
 * with formatSol, and getEdrsForSol scans a "site" directory under each cached instrument path for
 * source products. queryRdrs calls getRdrsForEdr for each EDR, which searches only that EDR's own
 * directory with a pattern built from its name and then puts the EDR first in the result. Missing
 * directories are skipped unless the fail-on-error system property, read once by the constructor,
 * turns them into exceptions.
 */
package jpl.mipl.mars.viewer.finder.mission.merpdsmosaic;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

//MER PDS Mosaic 
public class MerPdsMosaicLocalImageFileFinder extends MerPdsMosaicImageFileFinder 
{
	private final String className_= "MerPdsMosaicLocalImageFileFinder";
	
	//if set to true, a missing directory is treated as an error.
	public static final String PROPERTY_FAIL_ON_ERROR="miv.merpdsmosaic.local.failonerror";
	
	/**
	 * Value returned by getType to identify this finder.
	 */
	public static final String TYPE_IDENTIFIER="MER_PDS_MOSAIC_LOCAL";
	
	/**
	 * Platform separator, used both to build search paths and to split names in extractFilename.
	 */
	protected final String slash=java.io.File.separator;
	protected final String path_entry_edr="edr";
	protected final String path_entry_rdr="rdr";
	protected final String path_entry_data="data";
	/**
	 * Joined directly to the formatted site, so site 42 gives the directory "site0042".
	 */
	protected final String path_entry_site_prefix="site";

	/**
	 * Stays false unless checkOverrides finds the property set to "true".
	 */
	protected boolean _missingDirectoryIsError=false;
	protected DecimalFormat _merPdsMosSolFormatter;
/**
 * Upper bound shared by initSolRange and formatSol; larger values format as SOL_UNKNOWN.
 */
public static final int SOL_MAX=99999;
	public static final String SOL_UNKNOWN="UNK";
	
	//lazily created table of instrument paths below the tree root.
	protected MerPdsMosaicInstrumentPaths _merPdsInstrPaths;
	
	public MerPdsMosaicLocalImageFileFinder(String directoryStr) throws FileFinderException
	{
		super(directoryStr);
		// Runs after the superclass constructor, so the property is read once per instance and
		// later changes to it have no effect.
		checkOverrides();
	}

	/**
	 * Allow for environment property overrides.
	 */
	protected void checkOverrides()
	{
		String override=System.getProperty(PROPERTY_FAIL_ON_ERROR);
		if (override!=null && !override.equals(""))
		{
			// Boolean.parseBoolean ignores case, and any value other than "true" gives false.
			_missingDirectoryIsError=Boolean.parseBoolean(override);
		}
	}
		

	@Override
	public String getType()
	{
		return TYPE_IDENTIFIER;
	}


	/**
	 * Returns the part of the path after the last file separator,
	 * or the whole path if there is no separator.
	 * 
	 * @param fullPath
	 * @return
	 */
	@Override
	public String extractFilename(String fullPath)
	{
		String filename=fullPath;
		// For example, "dir/sub/a.IMG" gives "a.IMG", and a path ending in the separator gives an
		// empty string.
		int slashIdx=fullPath.lastIndexOf(slash);
		String newFilename=null;
		if (slashIdx!=-1)
		{
			//leave out slash
			newFilename=fullPath.substring(slashIdx+1);
			if (newFilename!=null)
			{
				filename=newFilename;
			}
		}
		return filename;
	}

	
	protected String[] getInstrumentPaths()
	{
		if (_merPdsInstrPaths==null)
		{
			// Built on first use from the tree root and reused on later calls.
			_merPdsInstrPaths=new MerPdsMosaicInstrumentPaths(_treeRootStr);
		}
		String[] instrumentPaths=_merPdsInstrPaths.getInstrumentPaths();
		return instrumentPaths;
	}
	
	
	public List getEdrsForSol(String solStr, boolean filterToLatestVersion) throws FileFinderException
	{
		List edrExtractedList=new Vector();
		String[] instrumentPaths=getInstrumentPaths(); 
		for(int i=0;i < instrumentPaths.length;i++)
		{
			// Root and instrument path are joined without a separator between them, so one of them
			// must supply it.
			String instrumentDirStr=_treeRootStr+instrumentPaths[i]+slash+path_entry_site_prefix+solStr+slash;
			//check for validity of directory
			File instrumentDirectory=new File(instrumentDirStr);
			if (!instrumentDirectory.isDirectory())
			{
				// With the default setting, an instrument with no directory for this site adds
				// nothing.
				if (_missingDirectoryIsError)
				{
					throw new FileFinderException("EDR base '"+instrumentDirStr+" does not exist.  Cannot proceed.",-3011);
				}
				continue;
			}
			
			//MER PDS file names with an image extension
			List list=_directorySearcher.searchRegex(instrumentDirectory, "\\p{Digit}\\p{Alpha}{2}[0-9a-zA-Z_#]{3}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}{3}[0-9a-zA-Z_#]{2}\\p{Alpha}\\p{Digit}{4}\\p{Alpha}\\p{Digit}{3}\\p{Alpha}\\p{Alnum}.((VIC)|(IMG)|(vic)|(img)|(jpg)|(JPG)|(msk)|(MSK)|(png)|(PNG)|(tif)|(TIF))$");
			Iterator iter=list.iterator();
			while(iter.hasNext())
			{
				String imageFileName=(String)iter.next();
			 String instrument=null;
			 try
			 {
			 	// A name whose instrument cannot be parsed is skipped instead of ending the whole
			 	// scan.
			 	instrument=extractInstrumentCategory(imageFileName); //NOTE Throws IllegalArgumentException, and we can skip erroneous file name.
			 }
			 catch(java.lang.IllegalArgumentException e)
			 {
			 continue;
			 }
			 
			 if(instrument!=null)
			 {
			 	String imageType=extractImageType(imageFileName,(short)0);
			 	//only allow the passed in source types. Screen out RDRs, etc.
			 		if(!isTypeSource(imageType)) continue;
			 edrExtractedList.add(removeRedundantSlashes(instrumentDirStr+imageFileName));
			 }
			}

		}
		List resultList=edrExtractedList;
		if (filterToLatestVersion)
		{
			// Reduces the list to the latest versions, using the same filter that getRdrsForEdr
			// applies to derived products.
			resultList=getBestRdrs(edrExtractedList);
		}
		return resultList;
	}

	public List getRdrsForEdr(String edrPath) throws FileFinderException
	{
		List filteredList=new Vector();
		String fullPath=edrPath;
		// Products are looked for beside the EDR, so only the EDR's parent directory is searched.
		String instrumentStr=extractInstrumentCategory(edrPath);

		if (instrumentStr==null)
		{
			throw new FileFinderException("Could not extract the instrument type from edr path '"+edrPath+"'.",-3013);

		}
		// Only the pattern's string form is passed on to searchRegex.
		Pattern pattern=createRdrPattern(edrPath);

		//only one entry in this list
		List data_dirs=new Vector();

		//add the directory entry
		data_dirs.add(new File(fullPath).getParent());
		String[] dir_dirStrArray=(String[])data_dirs.toArray(new String[0]);

		for (int dirIdx=0;dirIdx < dir_dirStrArray.length;dirIdx++)
		{
			String fullDirPath=dir_dirStrArray[dirIdx];
			File fullOuterDirFile=new File(fullDirPath);

			//check for validity of directory
			if (!fullOuterDirFile.isDirectory())
			{
				if (_missingDirectoryIsError)
				{
									throw new FileFinderException("Path base '"+fullDirPath+" does not exist.  Cannot proceed.",-3011);
				}
				continue;
			}
			List mipl_dirList=_directorySearcher.searchRegex(fullOuterDirFile,pattern.pattern());
						
			Iterator mipl_iterator=mipl_dirList.iterator();
			while(mipl_iterator.hasNext())
			{
				String listEntry=(String)mipl_iterator.next();
				// The searcher returns bare names, so each one is joined back onto its directory.
				String miplEntryPath=fullOuterDirFile+slash+listEntry;
				 String instrument=null;
				 try
				 {
				 	instrument=extractInstrumentCategory(listEntry); //NOTE Throws IllegalArgumentException, and we can skip erroneous file name.
				 }
				 catch(java.lang.IllegalArgumentException e)
				 {
				 continue;
				 }
				 
				 if (instrument==null)
				 {
					 continue;
				 }				 
				 filteredList.add(removeRedundantSlashes(miplEntryPath));
			}	
		}
		
		// The list is sorted before version filtering.
		sortImageList(filteredList);
		List rdrBestList=getBestRdrs(filteredList);
		// The EDR's own file can match its pattern; removing it lets queryRdrs put it first
		// without listing it twice.
		if (rdrBestList.contains(edrPath))
		{
			rdrBestList.remove(edrPath);
		}
		
		return rdrBestList;
	}
	
	@Override
	public String getSourceProductPath(String rdrEdrPath) throws FileFinderException
	{
		// Always returns null.
		return null;
	}

	@Override
	public EdrResult queryEdrs(EdrQuery edrQuery) throws FileFinderException
	{
		int sol=edrQuery.getSol();
		// Out-of-range values are rejected only when the range is defined.
		if (_solRange.isRangeDefined() && !_solRange.contains(sol))
		{
			throw new FileFinderException("Invalid sol parameter in request: "+sol,-3027);
		}
		String solStr=formatSol(sol);
		boolean filterVersions=true;
		// The optional "filterVersions" parameter defaults to true; any value other than "true"
		// turns filtering off.
		Object obj=edrQuery.getParameter("filterVersions");
		if (obj!=null)
		{
			filterVersions=Boolean.parseBoolean(obj.toString());
		}
		List edrList=getEdrsForSol(solStr,filterVersions);
		EdrResult results=new EdrResult(edrQuery,this,edrList);
		return results;
	}

	@Override
	public RdrResult queryRdrs(RdrQuery rdrQuery) throws FileFinderException
	{
		Iterator iterator=rdrQuery.getEdrGroup().iterator();
		WriteableRdrResult results=new RdrResultBase(rdrQuery);
		while(iterator.hasNext())
		{
			String queryStr=iterator.next().toString();
			List rdrs=getRdrsForEdr(queryStr);
			//the source goes at the front of the RDR list
			rdrs.add(0,queryStr);
			results.addAllRdrs(queryStr, rdrs, false); 
		}
		return results;
	}

	@Override
	protected void initSolRange()
	{
		String notApplicable="Site";
		// Allows sites 0 to SOL_MAX in steps of 1, labelled "Site".
		_solRange=new SolRange(0,SOL_MAX,1,false,notApplicable,notApplicable,"Rover site value");
	}

	/**
	 * Four digit site format; "N/A" when not present, 'UNK' for unknown or out of range values.
	 */
	@Override
	public String formatSol(int sol)
	{
		// Integer.MIN_VALUE gives "N/A", while -1, 100000 and any other out-of-range value give
		// "UNK".
		if (sol==Integer.MIN_VALUE) return "N/A";
		if (sol==-1) return SOL_UNKNOWN;
		if (sol < 0 || sol > SOL_MAX) return SOL_UNKNOWN;
		if(_merPdsMosSolFormatter==null)
		{
			// "0000" sets a four-digit minimum without capping length: 7 gives "0007", 12345 gives
			// "12345".
			_merPdsMosSolFormatter=new DecimalFormat("0000");
		}
		return _merPdsMosSolFormatter.format(sol);

	}

	@Override
	public boolean isLocal()
	{
		return true;
	}

}
