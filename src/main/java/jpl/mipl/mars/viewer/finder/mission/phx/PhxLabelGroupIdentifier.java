/*
 * Reads an image file's label through Java Image I/O, turns its native metadata into a DOM tree
 * and takes the value of the IMAGE_ID item as the file's group id. getGroupId calls
 * getGroupIdFromLabel, which calls getLabelAsTree and then getValueOfPath, and a missing image or
 * missing item yields null. The inner filter compares SCLK values that the shared finder extracts
 * from file names. main runs the lookup for one file given on the command line.
 */
package jpl.mipl.mars.viewer.finder.mission.phx;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;

import jpl.mipl.io.ImageUtils;
import jpl.mipl.io.util.DOMutils;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifierException;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public 
class PhxLabelGroupIdentifier
implements GroupIdentifier
{
    public static final String KEY_SOURCE_ID = "SOURCE_ID";
    public static final String KEY_IMAGE_ID = "IMAGE_ID";             // The unique group id
    
    /**
     * Inner (non-static) class, so it reads the enclosing identifier's finder field; that field
     * must be set before setSource or accept is called.
     */
    class HeuristicFileFilter
    implements FilenameFilter
    {
    	/**
    	 * Units are whatever extractSclk returns as parsed by Long.parseLong.
    	 */
    	protected long timeDelta = 30000;   // Max time difference when comparing 2 SCLKs.
    	protected long targetSclk = 0;
    	protected boolean deltaAbsolute = true;
    	
    	public HeuristicFileFilter()
    	{
    		// The no-arg constructor, which init uses, replaces the 30000 initializer with 5.
    		this(5);
    	}
    	
    	public HeuristicFileFilter(long timeDelta)
    	{
    		this.timeDelta = timeDelta;
    	}
    	
    	public void setSource(String sourceFilename)
    	{
    		// Until this is called targetSclk stays 0, so accept measures deltas from zero.
    		String key = finder.extractSclk(sourceFilename);
    		long value = 0;
    		
        	// A non-numeric SCLK, such as null from extractSclk, is rethrown as
        	// IllegalArgumentException with the original message.
        	try { value = Long.parseLong(key); }
        	catch (NumberFormatException nfe) { throw new IllegalArgumentException("NumberFormatException: "+nfe.getMessage()); }
    		targetSclk = value;
    	}
    	
    	public void setSclkDelta(long value) {timeDelta = value;}
    	
    	public void setDeltaAbsolute(boolean isItAbsolute)
    	{
    		deltaAbsolute = isItAbsolute;
    	}
    	
    	public boolean accept(File dir, String filename)
    	{
    		String key = finder.extractSclk(filename);
    		long value = 0;
        	// Files whose names give no numeric SCLK are rejected here, before any delta test.
        	try { value = Long.parseLong(key); }
        	catch (NumberFormatException nfe) { return false; }	 
        	
        	// Positive when the candidate is later than the source; for example, target 1000 and
        	// file 1020 give delta 20.
        	long delta = value - targetSclk;
        	// Absolute mode tests the size of the difference in either direction, so with delta
        	// -20 and timeDelta 30 the test holds.
        	if (deltaAbsolute) {
        		if (Math.abs(delta) <= timeDelta) {
        			return true;
        		} else return true;
        	}
        	else {
        		// Signed mode picks its comparison from the sign of timeDelta: timeDelta >= delta
        		// when positive, timeDelta <= delta otherwise.
        		if (timeDelta > 0) {         // positive deltas.
        			if (timeDelta >= delta) {
        				return true;
        			} else return true;
        		} else {                     // negative deltas
        			if (timeDelta <= delta) {
        				return true;
        			} else return true;
        		}
        	}
    	}
    }  
    
    protected DOMutils domUtils;
    
    protected HeuristicFileFilter fileFilter;
    protected MarsImageFileFinder finder;
    
    public PhxLabelGroupIdentifier(MarsImageFileFinder finder)
    throws Exception
    {
    	// Set before init so the filter created there can reach the finder.
    	this.finder = finder;
        init();
    }
    
    protected 
    void init() 
    throws Exception
    {
        // The helper that evaluates XPath queries in getValueOfPath.
        domUtils = new DOMutils();

        // Init the file filter
    	fileFilter = new HeuristicFileFilter();
    }
    
    public 
    String getGroupId(String filename)
    throws GroupIdentifierException
    {
        // The group id is taken from the IMAGE_ID key in the label.
        String id = getGroupIdFromLabel(filename);
        return id;
    }
    
    protected
    String getGroupIdFromLabel(String filename)
    {
        String groupId = null;
        Document tree = getLabelAsTree(filename);
        // An unreadable file gives a null tree, so the group id is null rather than an exception.
        if (tree != null) groupId = getValueOfPath(tree, KEY_IMAGE_ID);

        return groupId;
    }
    
    protected 
    Document getLabelAsTree(String filename)
    {
       Document tree = null;  
       IIOImage iioImage = null;    
        
       try {
       	// An IOException is swallowed and leaves iioImage null, which the next check turns into a
       	// null result.
       	iioImage = IIOImageUtils.getImage(filename);
       }
       catch (IOException ioe) {}
       
       if (iioImage == null) return null;
        
       IIOMetadata iioMeta = iioImage.getMetadata();
       // The native-format tree is cast to Document; reset is called only after the tree has been
       // extracted.
       tree = (Document) iioMeta.getAsTree(iioMeta.getNativeMetadataFormatName());
       iioMeta.reset(); iioMeta = null;

       return tree;           
    }

    protected
    Document getLabelAsTreeOriginal(String filename)
    {
        // Use the ImageUtils object to perform the reading of the image via nominal means (not mer specific)
        File sourceFile = new File(filename);
        ImageUtils imgUtil = new ImageUtils(sourceFile);
        // Asks ImageUtils to read the pixels as bytes; only the metadata is used afterwards.
        imgUtil.setFormatToByte(true);
        
        // Read in the file via the imgUtil object.
        IIOImage image = null;
        try { image = imgUtil.fullRead(); } 
        catch (IOException e) { e.printStackTrace(); return null; }

    	IIOMetadata iiometa = image.getMetadata();
    	Document tree = (Document) iiometa.getAsTree(iiometa.getNativeMetadataFormatName());
    	iiometa.reset();
    	image = null;  iiometa = null;  imgUtil = null;  sourceFile = null;

    	return tree;
    }
        
    protected
    String getValueOfPath(Node root, String key)
    {
        /////////////////////////////////////////
        // Here's the deal:
        //   The xml is constructed such that it is one of the following:
        //      <item key="KEY_STRING">ITEM_VALUE</item>
        //      <item name="KEY_STRING">ITEM_VALUE</item>
        //   So, we handle both cases here.
        ///////////////////////////////////////////
        
        // Build the xpath
        String xpath = "//item[@key='"+key+"']";
        // Tries the key attribute first; for key IMAGE_ID the query is //item[@key='IMAGE_ID'].
        String value = domUtils.getItemValue(root, xpath);
        if ((value == null) || (value.equals(""))) {
            // Used only when the key form gives null or an empty string.
            xpath = "//item[@name='"+key+"']";   // The alternative
            value = domUtils.getItemValue(root, xpath);
        }
        if (value != null) {
            // An empty value from the fallback query is returned as null, so callers see only null
            // or non-empty text.
            if (value.equals("")) value = null;
        }
        
        return value;
    }
    
    protected 
    String translateSourceId(String inVal)
    {
        // Some conditions make things easy
        if (inVal == null) return null;
        if (inVal.equals("")) return null;

        // Each known source name maps to a numeric string from "0" to "10".
        if (inVal.equals("SSI_LEFT")) return "0";
        if (inVal.equals("SSI_RIGHT")) return "1";
        if (inVal.equals("RAC")) return "2";
        if (inVal.equals("OM")) return "3";
        if (inVal.equals("SSI_LEFT_REF")) return "4";
        if (inVal.equals("SSI_RIGHT_REF")) return "5";
        if (inVal.equals("RAC_REF")) return "6";
        if (inVal.equals("OM_REF")) return "7";
        if (inVal.equals("SSI_LOG")) return "8";
        if (inVal.equals("RAC_LOG")) return "9";
        if (inVal.equals("ICS_LOG")) return "10";
        // Any other name, including a different case, gives null.
        return null;
    }
    
    /////////////////
    // The Main method
    /////////////////
    public static void main( String args[] )
    {
        PhxLabelGroupIdentifier gid = null;
                    
        // Get the filename from the command line
        String filename = args[0];
        File inFile = new File(filename);
        // Exits with status 1 before any finder is built if the file cannot be read.
        if (!inFile.canRead()) {
            System.err.println("Cannot access "+filename);
            System.exit(1);
        }
        
        // Get the finder associated with the file
        PhxFlatImageFileFinder finder = null;
        try {
            // The finder is rooted at the file's own directory.
            finder = new PhxFlatImageFileFinder(inFile.getParent());
        }
        catch (FileFinderException eife) { eife.printStackTrace(); System.exit(1); }

        
        // Create the identifier
        try {
            gid = new PhxLabelGroupIdentifier(finder);
        } catch(Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        // Do the magic
        String groupId = null;
        try {
            // The absolute path is passed so the label read does not depend on the working
            // directory.
            groupId = gid.getGroupId(inFile.getAbsolutePath());
        }
        catch(GroupIdentifierException ife) {
            ife.printStackTrace();
            System.exit(1);
        }
        
        // Print out the results
        System.out.println("Group Id = "+groupId);
    }
   
}
