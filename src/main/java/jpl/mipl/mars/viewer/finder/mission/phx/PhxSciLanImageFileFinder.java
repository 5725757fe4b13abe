package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.api.RdrResult;
import jpl.mipl.mars.viewer.api.RdrResultBase;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.api.WriteableRdrResult;
import jpl.mipl.mars.viewer.finder.FileFinderException;

/**
 * Finder for a tree laid out as <tree root>sol<sep><sol><sep><instrument>_edr and
 * <instrument>_rdr. EDRs live only in the _edr directory, while RDRs may be in either.
 */
public
class PhxSciLanImageFileFinder
extends PhxImageFileFinder
{
    private final String className_ = "PhxSciLanImageFileFinder";
    
    public static final String TYPE_IDENTIFIER = "PHX_SCILAN";

    protected String[] _sols     = null;
    protected final String slash = File.separator;
    protected final String path_prefix_top = "sol"+slash;
    
    protected final String EDR_SUFFIX        = "_edr";
    protected final String RDR_SUFFIX	     = "_rdr";
    /**
     * getRdrsForEdr searches the directories in this order. Adding a suffix here adds another
     * instrument directory to that search.
     */
    protected String instrumentSuffixes[]    = {EDR_SUFFIX, RDR_SUFFIX};
    
    public
    PhxSciLanImageFileFinder(String rawTopDirPath)
    throws FileFinderException
    {
        super(rawTopDirPath);
    }
    
    public
    String getType()
    {
        return TYPE_IDENTIFIER;
    }
    
    // The ProductFileFinder Interface
    
    /**
     * Returns the names of EDR images for the specified sol.
     * 
     * @param sol sol of interest
     */
    public
    List getEdrsForSol(String sol)
    throws FileFinderException
    {
        final String method = "getEdrsForSol";
        
        String imgFilePath = null;
        File imgFile = null;
        String type = null;
        boolean isNominal = false;
        
        // Create the return vector
        List edrList = new Vector();

        // Check the sol dir 
        String imgBasePath = _treeRootStr+path_prefix_top+sol+slash;
        File imgBaseDir = new File(imgBasePath);
        imgBaseDir = imgBaseDir.getAbsoluteFile();
        // A missing sol directory is an error (-3011). A missing <instrument>_edr directory is
        // skipped, which can leave the list empty.
        if (!imgBaseDir.exists()) {
            String msg = "Path base '"+imgBasePath+" does not exist.  Cannot proceed.";
            throw new FileFinderException(msg, -3011);
        }

        // Get the instrument dirs
        String[] instruments = getInstrumentTypes();
        for (int i=0; i<instruments.length; i++) {

            // Check the instrument edr subdir
            imgFilePath = imgBasePath+instruments[i]+EDR_SUFFIX+slash;  
            imgFile = new File(imgFilePath);              
            imgFile = imgFile.getAbsoluteFile();

            // See if we found the instrument dir
            if (imgFile.exists()) {
                
                // Grab the list of files
                String[] fileNames = imgFile.list();
                for (int j=0; j<fileNames.length; j++) {
                                     
                    // Does this filename have the right pattern?
                    String fileName = fileNames[j];
                    Matcher matcher = _edrPattern.matcher(fileName);
                    // Only names matching _edrPattern are considered. Of those, only source-type
                    // images whose type is nominal are kept.
                    if (matcher.matches()) {
                        
                        // Determine the image type
                        String strToSearch = fileName;
                        type = extractImageType(strToSearch, (short)0);
                        isNominal = isTypeNominal(type);
                        
                        // Only nominal source images are kept
                        if (isTypeSource(type) && isNominal) {
                            edrList.add(imgFilePath+fileName);
                        }
                    }
                }
            } 
        }
    
        // Return the vector
        return edrList;
    }
    
    /**
     * Returns a list of RDRs for the specified EDR.
     * 
     * @param edrFile Fully qualified path of the EDR
     * @param sol sol of interest
     */
    public
    List getRdrsForEdr(String edrFile, String sol)
    throws FileFinderException
    {
        // Searches both instrument subdirectories of the given sol. The sol comes from the caller,
        // not from the EDR path.
        final String method = "getRdrsForEdr";
        
        // Local strings
        String imgFilePath = null;
        File imgFile = null;
        String[] fileNames = null;
        List edrList = null;
        List rdrList = new Vector();
        List finalRdrList = new Vector();
        String type = null;
        boolean isEdrThumbnail = false;
        boolean isEdrNominal = false;
        boolean isRdrThumbnail = false;
        boolean isRdrNominal = false;        
        List filteredRdrList = null;

        // Get the instrument type from the incoming file
        String inst = extractInstrument(edrFile, (short)0);
        
        // Get the 'type' of the edrFile (nominal/test and non-thumbnail/thumbnailed)
        type = extractImageType(edrFile, (short)0);
        isEdrThumbnail = isThumbnailType(type);
        isEdrNominal = isTypeNominal(type);
        
        // Without this check the search paths would be built with "null" as the instrument name.
        if (inst == null) {
            String msg = "Could not extract the instrument type from edr path '"+edrFile+"'.";
            throw new FileFinderException(msg, -3013);
        }
        
        // Check the rdr dir 
        String imgBasePath = _treeRootStr+path_prefix_top+sol+slash;
        // Only the sol directory must exist. Each instrument subdirectory is checked with canRead,
        // so a missing _rdr directory is simply skipped.
        File imgBaseDir = new File(imgBasePath);
        imgBaseDir = imgBaseDir.getAbsoluteFile();
        if (!imgBaseDir.exists()) {
            String msg = "Path base '"+imgBasePath+" does not exist.  Cannot proceed.";
            throw new FileFinderException(msg, -3011);
        }
  
        // Build the filename
        Pattern filePattern = createRdrPattern(edrFile);
        
        // Search the possible dirs
        //   Both the _edr and the _rdr instrument subdirs are searched.
        for (int i=0; i<instrumentSuffixes.length; i++) {
            
            // Build the abs path...
            String newPath = imgBasePath+inst+instrumentSuffixes[i];

            // Grab the matching rdrs in  instrument dir
            File tempDir = new File(newPath);
            if (tempDir.canRead()) {
                List localRdrList = grabMatchingRdr(newPath, filePattern);
                // Matches from _edr come first, then those from _rdr. The EDR itself can be among
                // them, and queryRdrs moves it to the front.
                if (localRdrList.size() > 0) rdrList.addAll(localRdrList);
            }
            
            // Clean up
            tempDir = null;
        }
       
        // Check the types of the images to remove unneeded images
        for (int i=0; i< rdrList.size(); i++) {
            // An RDR is kept only when its thumbnail status equals the EDR's. A thumbnail EDR
            // keeps only thumbnail RDRs.
            type = extractImageType((String)(rdrList.get(i)), (short)1);
            isRdrThumbnail = isThumbnailType(type);
            isRdrNominal = isTypeNominal(type);
            if (isRdrThumbnail == isEdrThumbnail) {
                finalRdrList.add(rdrList.get(i));
            }
        }
        
        // Finish cleaning the list
        sortImageList(finalRdrList);
        
        // Return 
        return finalRdrList;
    }
    
    // For now, we want the public interface to receive entire filenames
    public
    String extractSol(String file, short type)
    {
        // The sol is the grandparent directory name, e.g. ".../sol/0123/ssi_rdr/x.img" gives
        // "0123". The result is null when the parent directory does not exist.
        String result = null;
        short tempType = 1;
        
        File f = new File(file);
        f = f.getAbsoluteFile();
        
        // Determine the type of image
        String nomType = extractImageType(file, type);
        
        // What sol dir is it in?
        File parent = f.getParentFile();
        if (parent.exists()) {
            result = parent.getParentFile().getName();
        }
        
        return result;
    }
    
    public
    String getSourceProductPath(String file)
    throws FileFinderException
    {
        // What will get returned
        StringBuffer basePath = new StringBuffer();
        // A source-type input is returned unchanged. Otherwise exactly one instrument subdirectory
        // is searched, and the first entry whose nominal status equals the input's is returned, or
        // null if there is none.
        String sol = null;
        String edrPath = null;
        String pathToSearch = null;
        List rdrList = null;
        String filenameToSearch = null;
        String inst = null;
        int startPos = 1;
        String type = null;
        boolean rdrNominal = false;
        String sourceFile = null;
        
        // Remove the path portion, we're concerned only with the filename
        String filename = extractFilename(file);
        inst = extractInstrument(file, (short)1);
        type = extractImageType(file, (short)1);
        
        // Return, we have an edr at incoming
        if (isTypeSource(type)) return file;
        
        // The sol is the name of the directory holding the file
        sol = extractSol(file, (short)1);
        
        // Check
        if ((sol == null)||(sol.equals(""))) {
            String msg = "Could not detemine the SOL for the given filename: "+file;
            throw new FileFinderException(msg, -3016);
        }
        
        rdrNominal = isTypeNominal(type);
        
        // Start search with as much certainty we'll know where to find the files
        basePath.append(_treeRootStr).append(path_prefix_top).append(sol).append(slash).append(inst);
        // A nominal input is searched in <inst>_edr and any other input in <inst>_rdr. The path
        // gets a trailing separator here.
        if (rdrNominal) basePath.append(EDR_SUFFIX).append(slash);
        else basePath.append(RDR_SUFFIX).append(slash);
        
        // Get the paths matching the filename
        Pattern pattern = createRdrPattern(filename);
        rdrList = grabMatchingRdr(basePath.toString(), pattern);
        
        // Are we okay?
        if (rdrList.size() == 0) {
            sourceFile = null;
        } else {
            // Iterate through them and find what we seek
            String entry = null;
            Iterator it = rdrList.iterator();
            // The loop stops at the first match, so the order of grabMatchingRdr's list decides
            // the result.
            while (it.hasNext() && (sourceFile == null)) {
                entry = (String)it.next();
                startPos = 1;
                type = extractImageType(entry, (short)1);

                // Matches?
                if (isTypeNominal(type) == rdrNominal) {

                    // We got a match
                    sourceFile = entry;
                } 
            }
        }
        
        // Send back the matching source product, or null if none was found
        return sourceFile;
    }

    protected
    void initSolRange()
    {
        // Sols from 0 to 999 are accepted. When the range is defined, the query methods reject
        // anything outside it with -3027.
        int min = 0;
        int max = 999;
        int change = 0;
        boolean useChange = true;
        _solRange = new SolRange(min,max,change,useChange);
    }
     
    public EdrResult queryEdrs(EdrQuery query)
    throws FileFinderException
    {
        int sol = query.getSol();
        if (_solRange.isRangeDefined()) {
            if (!_solRange.contains(sol)) {
                String msg = "Invalid sol parameter in request: "+sol;
                throw new FileFinderException(msg, -3027);
            }
        }

        // Local vars
        List matchFiles = null;


        // formatSol turns the sol number into the form used in directory paths.
        matchFiles = getEdrsForSol(formatSol(sol));
        matchFiles = removeRedundantSlashes(matchFiles);
        EdrResult result = new EdrResult(query, this, matchFiles);
        
        return result;
    }
        
    public RdrResult queryRdrs(RdrQuery query)
    throws FileFinderException
    {
        int sol = query.getSol();
        if (_solRange.isRangeDefined()) {
            if (!_solRange.contains(sol)) {
                String msg = "Invalid sol parameter in request: "+sol;
                throw new FileFinderException(msg, -3027);
            }
        }

        // Local vars
        List matchFiles = null;

        String solString = formatSol(sol);

        Iterator edrIter = query.getEdrGroup().iterator();
        
        WriteableRdrResult actualResult = new RdrResultBase(query);
        while (edrIter.hasNext()) {
            String edr = edrIter.next().toString();
            matchFiles = getRdrsForEdr(edr, solString);
            // The EDR is removed once if present and then inserted at index 0, so it always leads
            // its own result list.
            if (matchFiles.contains(edr)) matchFiles.remove(edr);
            matchFiles.add(0,edr);
            matchFiles = removeRedundantSlashes(matchFiles);

            actualResult.addAllRdrs(edr, matchFiles, false);  
        } 

        return actualResult;
    }   
}
