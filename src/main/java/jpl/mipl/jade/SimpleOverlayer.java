/*
 * Builds a single overlay product from the command line and writes it to disk, exiting the JVM
 * with status 0 on success or 1 on any failure. The constructor creates a MarsImageViewModel,
 * registers it as the application property manager and attaches preferences and a file finder to
 * it. run then calls parseArguments, prepareOverlay, overlay and writeImage in that order. Each
 * step reads fields the earlier steps filled, and each passes settings to the image products
 * through properties on the shared _model. The overlay product uses the background's non-rotated
 * image as its source, and its image is what gets saved.
 */
package jpl.mipl.jade;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;

import jpl.mipl.jade.viewer.SimpleImageFileFinder;
import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;
import jpl.mipl.mars.viewer.util.SaveImageToFileRunner;

/**
 * SimpleOverlayer 
 *
 * Overlays a typed image onto a background image of the same
 * geometry and writes the result to file.
 */
public class SimpleOverlayer  {
    
    private final String __classname = "SimpleOverlayer";
    private final String __version = "1.7";
    private final String __modDate = "08/31/2015";
    /**
     * Banner text printed at the top of the help text and, with -v, at the start of run.
     */
    private final String __appInfo = 
        __classname + " v" + __version + "  Modified " + __modDate;
    
    // The final, overlaid image.
    protected RenderedOp _finalImage = null;
    
    /**
     * Absolute path of the overlay image, set by -i. A non-null value also marks the option as
     * already given, so a second -i is rejected.
     */
    protected String _inFilepath = null;
    protected String _inFiletype = null;
    
    /**
     * Absolute path of the background image, set by -b. Its null check doubles as the
     * duplicate-option test.
     */
    protected String _bgFilepath = null;
    /**
     * Background product type passed to the factory. It starts as "EDR", and -g replaces it with
     * no duplicate check, so the last -g given wins.
     */
    protected String _bgFiletype = "EDR";
    
    /**
     * Absolute output path. If it holds no dot at write time, ".IMG" is added.
     */
    protected String _outFilepath = null;
    
    /**
     * Set by -v. It turns on progress messages on System.out in every step.
     */
    protected boolean _verbose = false;
    /**
     * Set by -c. It makes overlay show modal control dialogs before the final image is taken.
     */
    protected boolean _showControls = false;
    /**
     * Zoom from -z, held to the range [0.02, 64.0] by parseArguments. Null means no -z was given,
     * and then no zoom_factor is set on the model.
     */
    protected Double _scaleFactor = null;
    
    // Stretch mode: 0 = none, 1 = auto, 2 = percent.
    protected int _stretchMode = 0;
    
    /**
     * Shared property store. Both image products are created with it, and it carries zoom_factor,
     * stretch_type, image_preferences and file_finder to them.
     */
    protected PropertyManager _model;
    /**
     * The preferences object held in the model under "image_preferences". prepareOverlay writes
     * the -p overrides into this same object.
     */
    protected ImagePreferences _imagePrefs;
    protected ImagePreferencesParseUtil _imagePrefsUtil;        
    /**
     * Raw -p strings kept in command-line order, held until prepareOverlay parses them.
     */
    protected List _imagePrefsEntries;
    
    /**
     * File finder placed on the model under "file_finder" by init.
     */
    protected SimpleImageFileFinder _fileFinder;
    
    /**
     * Set when there are no arguments or when -h is given. It makes run print help and exit 0
     * instead of reporting a parse error.
     */
    protected boolean _printHelp = false;
    
    
    /**
     * No-argument constructor.
     */
    public SimpleOverlayer( ) { 
        // The model is built here, before run, because every later step reads or writes _model.
        init();
    } // end constructor
        
    
    /**
     * Parses the arguments, builds the overlay, writes it out and exits.
     */
    public void run( String[] args ) {         
        
        // Check parameters.
        if ( ! parseArguments( args ) ) {
            // A false result from parseArguments means either that help was asked for or that an
            // error was already printed. Only help exits with status 0.
            if ( _printHelp ) {
                printHelp( System.out );
                System.exit(0);
            }
            else {
                System.err.println(__classname + 
                                   ":: Could not parse command-line arguments.");
                System.err.println(__classname + 
                                   ":: Use -help option for help.");
                System.err.println(__classname + 
                                   ":: Exiting...\n");
                // Exit status 1 lets calling scripts detect bad arguments.
                System.exit(1);
            }
        }// end if...arguments not parsed
        
        // The banner is printed only after a successful parse, because -v is not known until then.
        if ( _verbose ) {            
            System.out.println("\n" + __appInfo + "\n");
        }
        
        // Prepare the overlay.
        try {
            // The error text below points at property syntax because parsing the -p entries is the
            // step in prepareOverlay that can fail on user input.
            prepareOverlay();
        }
        catch ( Exception ex ) {
            System.err.println( "Error occurred while attempting to "
                                + "parse image content properties. "
                                + "Check that arguments are well-formed "
                                + "(type:name=value)" );
            ex.printStackTrace();
            System.err.println( __classname 
                                + ":: Exiting...\n" );
            System.exit(1);
        }
        
        // *** OVERLAY ***         
        try {
            // overlay wraps factory failures in RuntimeException, so any load error or bad cast
            // lands here and ends with status 1.
            overlay();
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            System.err.println( __classname 
                                + ":: Error occurred during conversion.");
            System.err.println( __classname 
                                + ":: Exiting...\n");
            System.exit(1);
        }
        
        // Write product out to file.
        if ( _verbose ) {
            System.out.print("Writing overlay to file...");
        }
        try {
            // Writes _finalImage to _outFilepath. A checked exception from the save is rethrown
            // unchecked inside writeImage and caught here.
            writeImage();
        } 
        catch (Exception ex) { 
            ex.printStackTrace();
            System.err.println( "error." + "\n" 
                                + __classname 
                                + ":: Error occurred during image write.");
            System.err.println( __classname 
                                + ":: Exiting...\n" );
            System.exit(1);    
        }        
        if ( _verbose ) {            
            System.out.println("done.");
        }
        
        if ( _verbose ) {
            System.out.println( "Processing complete.\n" );
        }
        
        // Ends the JVM outright, even if -c dialogs have started the AWT event thread, which would
        // otherwise keep the process alive.
        System.exit(0);

    } // end run()
    
    
    protected void init() {
        
        // Created first, because the property writes and reads below all go through this instance.
        _model = new MarsImageViewModel();
        
        // Register convenience interface for anyone.
        ApplicationPropertyManager.set( _model );
        
        // Mimic preferences enabled.
        _model.setProperty( "use_preferences", Boolean.TRUE );
        
        // Gets the preferences object out of the model after preferences are switched on, so that
        // later edits by prepareOverlay reach the model's own object.
        _imagePrefs = 
            (ImagePreferences) _model.getProperty( "image_preferences" );
        // Parser that turns "type:name=value" strings into entries on _imagePrefs.
        _imagePrefsUtil = new ImagePreferencesParseUtil();
        // Starts empty. When no -p is given, prepareOverlay skips the preference step.
        _imagePrefsEntries = new ArrayList();
        
        // Simple file resolver.
        _fileFinder = new SimpleImageFileFinder();
        // Puts the finder on the model, where code reading the "file_finder" property can find it.
        _model.setProperty( "file_finder", 
                            _fileFinder );
        
    } // end method init()

    
    /**
     * Process cached properties, if any.
     */
    protected void prepareOverlay() throws Exception {
        
        // If user specified scale factor, define it.
        if ( _scaleFactor != null ) {
            // Zoom is stored as a Float converted from the parsed Double. For example, -z 0.5
            // gives 0.5f. It is set before overlay creates the products with this model.
            _model.setProperty( "zoom_factor", 
                                new Float( _scaleFactor.floatValue() ) );
            if ( _verbose ) {
                System.out.println( "Scaling factor set to " 
                                    + _scaleFactor.floatValue() + "." );
            }
        }
        
        // Parse properties. Set up 'image_preferences' for 'use'. 
        // Effectively mimics the loading of preferences from a file.
        if ( ! _imagePrefsEntries.isEmpty() ) {
            // A zero-length String[] is passed so that toArray returns a String[] and the cast on
            // the next line succeeds.
            String[] sArray = new String[ 0 ];
            sArray = (String[]) _imagePrefsEntries.toArray( sArray );
            // Parses all -p entries at once into _imagePrefs. A malformed entry throws here, which
            // run reports as a property format error.
            _imagePrefsUtil.filterAndProcessArguments( sArray, 
                                                       _imagePrefs );
            if ( _verbose ) {
                System.out.println( "Property overrides cached." );
            }
        }
        
    } // end method prepareOverlay()
    
    
    /**
     * Prints out only the accepted program arguments list,
     * plus newline.
     * @param stream where to write the usage message
     */
    public void printUsage( OutputStream stream ) {        
        // Prints the one-line usage without the banner or parameter list.
        StringBuffer buff = new StringBuffer( "\n" );
        buff.append( "  Usage:  java jpl.mipl.jade." );
        buff.append( __classname ).append( " " );
        buff.append( "[parameters]\n" );
        try {
            // getBytes uses the platform default charset. A write failure is reported on
            // System.err and not rethrown.
            stream.write( buff.toString().getBytes() );
        } catch ( IOException ex ) {
            System.err.println( __classname + "::printUsage(): " + 
                                "Could not write to output stream.\n" +
                                "Error: " + ex.getMessage()  );
        }        
    } // end method printUsage()
    
    
    /** 
     * Prints usage information. To a java.io.PrintStream,
     * such as System.out. 
     * @param stream where to write the help
     */
    public void printHelp( OutputStream stream ) {        
        // The help lists only the short option forms. parseArguments also accepts longer aliases,
        // such as -input or -background, all matched without regard to case.
        StringBuffer buff = new StringBuffer( "\n" + __appInfo + "\n" );
        buff.append( "\n" );
        buff.append( "  Purpose:\n" ).append( "\n" );
        buff.append( "    Simple overlay program that accepts an image with type\n" );
        buff.append( "    and associated background image with same geometry,\n" );
        buff.append( "    constructs an overlay product based on type,\n" );
        buff.append( "    and writes results to file.\n" );
        buff.append( "\n" );
        buff.append( "  Usage:\n" ).append( "\n" );
        buff.append( "    java jpl.mipl.jade." ).append( __classname ).append( " " );
        buff.append( "[parameters]\n" );
        buff.append( "\n" );
        buff.append( "  Parameters:\n" ).append( "\n" );
        buff.append( "     + File Specification (Required):\n" );
        buff.append( "        - Input. Specify the following options:\n" );
        buff.append( "          (1)  -i  image_file   }- overlay image file\n" );
        buff.append( "          (2)  -t  image_type   }- overlay image type\n" );
        buff.append( "          (3)  -b  bg_file      }- background image file\n" );
        buff.append( "\n" );
        buff.append( "        - Output. Specify filename to which result is written:\n" );
        buff.append( "          (1)  -o output_file      }- output file name\n" );
        buff.append( "\n" );
        buff.append( "     + Optional flags:\n" );
        buff.append( "          (1)  -v                  }- enables verbose output\n" );
        buff.append( "          (2)  -h                  }- prints this message\n" );
        buff.append( "          (3)  -c                  }- enables operator control\n" );
        buff.append( "          (4)  -p type:name=value  }- sets operator setting\n" );
        buff.append( "          (5)  -z scaleValue       }- Sets scale ('1.0' = full)\n" );
        buff.append( "          (6)  -g bg_type          }- background image type (default: EDR)\n" );
        buff.append( "          (7)  -s stretch_mode     }- background image stretch mode. Can be one\n" );
        buff.append( "                                      of {none, auto, percent}  (default: none)\n");
        buff.append( "\n" );        
        try {
            // As in printUsage, an IOException is printed rather than passed on to the caller.
            stream.write( buff.toString().getBytes() );
        } catch ( IOException ex ) {
            System.err.println( __classname + "::printHelp(): " + 
                                "Could not write to output stream.\n" +
                                "Error: " + ex.getMessage() );
        }
    }  // end method printHelp()

    
    /**
     * Parses the command-line arguments into fields.
     * Returns false if the arguments are invalid or help was requested.
     */
    protected boolean parseArguments( String[] args ) {    
        
        // An empty argument list counts as a request for help, so run exits 0 after printing it.
        if ( args.length == 0 ) {
            _printHelp = true;
            return false;
        }
        
        // Loop through the arguments, validating.
        for ( int idx = 0; idx < args.length; idx++ ) {            
           
            // "-file", "-f", "-i", "-input", "-in"                    
            if ( args[idx].equalsIgnoreCase("-file") 
                 || args[idx].equalsIgnoreCase("-f")
                 || args[idx].equalsIgnoreCase("-i")
                 || args[idx].equalsIgnoreCase("-input")
                 || args[idx].equalsIgnoreCase("-in")) {
                
                // Checked before the value is consumed, so a repeated -i fails even when its
                // second value is valid.
                if ( _inFilepath != null ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Multiple instances of the input file parameter." );
                    return false;
                }
                // Options that take a value advance idx here, and the loop's own idx++ then moves
                // past the value. The bounds check turns a trailing option with no value into an
                // error instead of an ArrayIndexOutOfBoundsException.
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Missing image file parameter value" );
                    return false;
                }
                String imagePath = args[idx];
                // Existence is checked while parsing, so a bad path fails before any image loading
                // starts.
                if ( ! FileResourceUtils.resourceExists( imagePath ) ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Image file '" + imagePath + "' \n" +
                                        "does not exist or is not readable." );
                    return false;
                }
                // The resolved full path is stored, not the text as typed.
                _inFilepath = FileResourceUtils.getFullpath( imagePath );
            }
            
            // "-back", "-b", "-bg", "-background"
            else if ( args[idx].equalsIgnoreCase("-back") 
                      || args[idx].equalsIgnoreCase("-b")
                      || args[idx].equalsIgnoreCase("-bg")
                      || args[idx].equalsIgnoreCase("-background")) {
            
                // Same duplicate rule as -i, applied to the background file.
                if ( _bgFilepath != null ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Multiple instances of the background file parameter." );
                    return false;
                }
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Missing background file parameter value" );
                    return false;
                }
                String imagePath = args[idx];
                // The background must also exist at parse time. It is checked only for existence,
                // not for matching the overlay's geometry.
                if ( ! FileResourceUtils.resourceExists( imagePath ) ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Image file '" + imagePath + "' \n" +
                                        "does not exist or is not readable." );
                    return false;
                }
                // Stored as a full path, which the factory later receives together with
                // _bgFiletype.
                _bgFilepath = FileResourceUtils.getFullpath( imagePath );                
            }// end else if...background value found
            
            // "-type", "-t", "-image_type", "-imageType"
            else if ( args[idx].equalsIgnoreCase("-type") 
                      || args[idx].equalsIgnoreCase("-t")
                      || args[idx].equalsIgnoreCase("-image_type")
                      || args[idx].equalsIgnoreCase("-imageType")) {
            
                // The type is any string. It is not checked here and is passed unchanged to
                // RdrImageContentFactory.
                if ( _inFiletype != null ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Multiple instances of the input file type parameter." );
                    return false;
                }
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Missing image filetype parameter value" );
                    return false;
                }
                _inFiletype = args[idx];
            }
            
            // "-bgtype", "-g", "-bg_type", "-background_type", "-backgroundType"
            else if ( args[idx].equalsIgnoreCase("-bgtype") 
                      || args[idx].equalsIgnoreCase("-g")
                      || args[idx].equalsIgnoreCase("-bg_type")
                      || args[idx].equalsIgnoreCase("-background_type")
                      || args[idx].equalsIgnoreCase("-backgroundType")) {
                
                // Unlike the other file options, -g has no duplicate check, so each use replaces
                // the previous value.
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Missing background filetype parameter value" );
                    return false;
                }
                _bgFiletype = args[idx];
            }// end else if ...background type value found
            
            // "-output_file", "-output", "-out", "-o"
            else if ( args[idx].equalsIgnoreCase("-output_file") 
                      || args[idx].equalsIgnoreCase("-output")
                      || args[idx].equalsIgnoreCase("-out")
                      || args[idx].equalsIgnoreCase("-o")) {
                
                // The bounds check runs before the duplicate check, so a second -o given last
                // reports a missing value.
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Missing output file parameter value" );
                    return false;
                }
                String imagePath = args[idx];
                if ( _outFilepath != null ) {
                    System.err.println( __classname + "::parseArguments(): *** " +
                                        "Duplicate " + args[idx-1] +
                                        " parameter encountered." );
                    return false;
                }
                // The output path is made absolute against the working directory. It is not
                // checked for existence, since it names the file to be created.
                _outFilepath = new File( imagePath ).getAbsolutePath();
            }// end else if..output value found
            
            // "-help", "-h", "-?"
            else if ( args[idx].equalsIgnoreCase("-help")
                      || args[idx].equalsIgnoreCase("-h")
                      || args[idx].equalsIgnoreCase("-?") ) {
                // Returns at once, so any arguments after -h are never read, even invalid ones.
                _printHelp = true;
                return false;
            }
            
            // "-v", "-verbose"
            else if ( args[idx].equalsIgnoreCase("-v")
                      || args[idx].equalsIgnoreCase("-verbose") ) {
                // A flag with no value, so idx is not advanced.
                _verbose = true;                
            }            
            
            // "-c", "-control"
            else if ( args[idx].equalsIgnoreCase("-c")
                      || args[idx].equalsIgnoreCase("-control") ) {
                // A flag with no value. It only matters once overlay runs.
                _showControls = true;              
            }            
            
            // "-p", "-property", "-pref", "-preference"
            else if ( args[idx].equalsIgnoreCase("-p")
                      || args[idx].equalsIgnoreCase("-property") 
                      || args[idx].equalsIgnoreCase("-pref")
                      || args[idx].equalsIgnoreCase("-preference") ) {
                // -p may be repeated. Each value is only stored here, and its format is checked
                // later in prepareOverlay.
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Missing content property parameter value" );
                    return false;
                }
                String propSpec = args[idx];
                // Insertion order is kept, and prepareOverlay hands the entries to the parser in
                // that order.
                _imagePrefsEntries.add( propSpec );
            } 
            
            // "-z", "-zoom"
            else if ( args[idx].equalsIgnoreCase("-z") 
                    || args[idx].equalsIgnoreCase("-zoom")) {
                
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Missing zoom factor value" );
                    return false;
                }
                String valString = args[idx];
                Double val = null;
                try {
                    // Accepts any Java double literal, for example "2" or "1e-1". The result is
                    // autoboxed into the Double.
                    val = Double.parseDouble( valString );
                }
                catch ( NumberFormatException ex ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Incorrect zoom format.  " +
                                        "Should be a double value.");
                    return false;
                }
                // The bounds are inclusive. For example, 0.01 and 65 are rejected, while 0.02 and
                // 64.0 are accepted.
                if ( val.doubleValue() > 64.0 
                     || val.doubleValue() < 0.02f ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Zoom value exceeds range [0.02, 64.0]" );
                    return false;
                }
                _scaleFactor = val;
            } // end else if zoom parameter option found...
            
            // "-s" or "-stretch"
            else if ( args[idx].equalsIgnoreCase("-s") 
                    || args[idx].equalsIgnoreCase("-stretch")) {
            
                idx++;
                if ( idx >= args.length ) {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Missing stretch mode value" );
                    return false;
                }
                String stretchString = args[idx];                
                int stretchVal;
                
                // The names are matched without regard to case and mapped to codes: none=0,
                // auto=1, percent=2. overlay uses the same codes for stretch_type.
                if ( stretchString.equalsIgnoreCase( "auto" ) ) {
                    stretchVal = 1;
                }
                else if ( stretchString.equalsIgnoreCase( "percent" ) ) {
                    stretchVal = 2;
                }
                else if ( stretchString.equalsIgnoreCase( "none" ) ) {
                    stretchVal = 0;
                }
                else {
                    System.err.println( __classname + 
                                        "::parseArguments(): *** " +
                                        "Incorrect stretch mode.  " +
                                        "Should be one of " +
                                        "(none,auto,percent)" );
                    return false;
                }
                // A later -s replaces an earlier one, since there is no duplicate check.
                _stretchMode = stretchVal; 
                
            } // end else if stretch parameter option found...
            
            // UNRECOGNIZED KEYWORD
            else {
                // Any token that is not a known option fails, including a stray value such as a
                // bare filename.
                System.err.println( __classname + "::parseArguments(): *** " +
                                    "Unrecognized argument keyword: " + args[idx] );
                return false;
            }
            
        }// end for... parse args
         
        // Check for mandatory leftover argument(s).
        if ( _inFilepath == null ) {
            System.err.println( __classname + "::parseArguments(): *** " +
                                "No input image filename specified." );
            return false;
        } 
        if ( _inFiletype == null ) {
            System.err.println( __classname + "::parseArguments(): *** " +
                                "No image filetype specified." );
            return false;
        } 
        if ( _bgFilepath == null ) {
            System.err.println( __classname + "::parseArguments(): *** " +
                                "No background image filename specified." );
            return false;
        }
        if ( _outFilepath == null ) {
            System.err.println( __classname + "::parseArguments(): *** " +
                                "No output image filename specified." );
            return false;
        }
                
        // Reached only when the overlay path, overlay type, background path and output path are
        // all set.
        return true;
    } // end method parseArguments()


    /**
     * Loads the overlay and background images, applies the overlay
     * and stores the result in _finalImage.
     */
    protected void overlay() {    
        
        // Precondition: parseArguments succeeded, so both input paths exist and the overlay type
        // is set.
        if ( _verbose ) {
            System.out.println( "Overlay processing initiated.");
        }        
        
        // Construct image.
        if ( _verbose ) {
            System.out.print( "Loading overlay image..." );
        }
        RdrImageContent image;
        try {
            // Creates the overlay product from its path, type and the shared model. Any failure is
            // printed and rethrown unchecked for run to report.
            image = RdrImageContentFactory.createProduct( _inFilepath, 
                                                          _inFiletype, 
                                                          _model );
            if ( _verbose ) {
                System.out.println( "done." );
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            System.out.println( "Unable to construct a content image. " +
                                "Error message: \n" + ex.getMessage() );
            throw new RuntimeException( ex );
        }         
        
        // Construct background image to serve as the source.
        if ( _verbose ) {
            System.out.print( "Loading background image..." );
        }
        RdrImageContent bgImage;
        try {
            // The background goes through the same factory with the same model, using _bgFiletype,
            // which is "EDR" unless -g was given.
            bgImage = RdrImageContentFactory.createProduct( _bgFilepath, 
                                                            _bgFiletype, 
                                                            _model );
            if ( _verbose ) {
                System.out.println( "done." );
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            System.out.println( "Unable to construct a background content "
                                + "image.  Error message: \n" 
                                + ex.getMessage() );
            throw new RuntimeException( ex );
        }  
        
        // Construct the final image.
        if ( _verbose ) {
            System.out.print( "Applying overlay to background image..." );
        }
        // The background's non-rotated image becomes the overlay product's source. A cast failure
        // here propagates to run. Overlay mode is switched on only after the source is set.
        image.setSourceImage( (RenderedOp) bgImage.getNonRotatedImage() );
        image.enableOverlayMode( true );
        
        // Set the stretch mode.
        _model.setProperty( "stretch_type", 
                            0 );
        // stretch_type is first reset to 0 so that no stretch is the default, and codes 1 and 2
        // then replace it. For example, -s percent gives _stretchMode 2, so stretch_type becomes
        // 2.
        if ( _stretchMode == 1 ) {
            _model.setProperty( "stretch_type", 
                                1 );
        } 
        else if ( _stretchMode == 2 ) {
            _model.setProperty( "stretch_type", 
                                2 );
        }
        // Runs after stretch_type and the -p preferences are set, so both products apply the
        // current settings. Moving these calls earlier would leave those settings unapplied.
        image.checkPreferences();
        bgImage.checkPreferences();
        
        if ( _verbose ) {
            System.out.println( "done." );
        }        
        
        // If desired, show UI controls.
        if ( _showControls ) {
            // The dialogs are modal, so the final image is taken only after the user closes both
            // of them.
            displayControls( image, bgImage );
        }
        
        // The final image is read from the overlay product, not the background. The cast assumes
        // getImage returns a RenderedOp.
        _finalImage = (RenderedOp) image.getImage();
     
    } // end method overlay()
    
    
    /**
     * Write result to the output file.
     */    
    protected void writeImage() {        
        
        // Writes the image built by overlay, so overlay must have completed first.
        writeImage( _finalImage, _outFilepath );        
        
    } // end method writeImage()
    
    
    /**
     * Writes the final image to the given path, appending ".IMG"
     * when the path has no extension.
     */
    protected void writeImage( RenderedOp image,
                               String outFilepath ) {
        
        // Check file path for extension.
        if ( outFilepath.indexOf( "." ) == -1 ) {            
            // A dot anywhere in the path counts as an extension. For example, "result" becomes
            // "result.IMG", while "result.png" is left as it is.
            outFilepath += ".IMG";
        }
        
        // Specify the output file, then run the saver.
        File image_out = new File( outFilepath );        
        // An anonymous subclass whose run wraps any exception from saveFile in a RuntimeException,
        // which reaches run's write-error handler.
        SaveImageToFileRunner saver = 
            new SaveImageToFileRunner( _finalImage, image_out ) {
                public void run() {
                    try {
                        saveFile();
                    }
                    catch ( Exception ex ) {
                        throw new RuntimeException( ex );
                    }
                }
            };
        // run is called directly on the current thread, not on a new Thread, so the file is fully
        // written before the caller prints "done." and exits.
        saver.run();   
        
    } // end method writeImage()
    
    
    /**
     * Shows the operator controls of the overlay and background images
     * in dialogs.
     */
    protected void displayControls( RdrImageContent rdrImage,
                                    RdrImageContent bgImage ) {
        
        if ( _verbose ) {
            System.out.println( "Retrieving operator controls for display..." +
                                "done" );
        }
        // Shown in place of a product that returns no control component.
        String noControlText = "No control available";                
        
        // Show image content control(s).
        Object control = rdrImage.getControl();
        // A null control is replaced with text, so the dialog always has something to show.
        if ( control == null ) {
            control = noControlText;
        }
        if ( _verbose ) {
            System.out.print( "Displaying overlay image " + 
                              "control..." );
        }
        // With a null parent the dialog has no owner window. The call blocks until the user
        // dismisses it.
        JOptionPane.showMessageDialog( null, control, "Overlay Image", 
                                       JOptionPane.QUESTION_MESSAGE );
        if ( _verbose ) {
            System.out.println( "done." );
        }
        
        // Show background image control(s).
        Object bgcontrol = bgImage.getControl();
        if ( bgcontrol == null ) {
            bgcontrol = noControlText;
        }
        if ( _verbose ) {
            System.out.print( "Displaying overlay image " + 
                              "control..." );
        }
        // The background's dialog opens only after the overlay's dialog is closed, so the two are
        // never shown together.
        JOptionPane.showMessageDialog( null, bgcontrol, "Background Image", 
                                       JOptionPane.QUESTION_MESSAGE );
        if ( _verbose ) {
            System.out.println( "done." );
        }
        
    } // end method displayControls()
    
    
    /**
     * Main method. Construct and run.
     */
    public static void main( String[] args ) {

        // run ends with System.exit on every path, so main never returns normally.
        new SimpleOverlayer().run( args );
        
    }// end main method

} // end class SimpleOverlayer
