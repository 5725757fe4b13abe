/*
 * Loads a typed image product, optionally lays it over a background image, and writes the rendered
 * result as a PNG. The background is either a second product file or a generated constant-gray
 * image. run drives a fixed sequence. parseArguments fills the instance fields, prepareOverlay
 * pushes zoom and -P preference overrides into the viewer model and resolves the image type,
 * overlay builds the output into _alphaBufImage, and writeImage saves it. The model created in
 * init is the state these steps share: it carries zoom_factor, stretch_type, file_finder and
 * image_preferences to the content objects. A failure at any stage makes run return 1.
 */
package jpl.mipl.jade;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.BandSelectDescriptor;
import javax.media.jai.operator.BinarizeDescriptor;
import javax.swing.JOptionPane;

import jpl.mipl.jade.viewer.SimpleImageFileFinder;
import jpl.mipl.mars.viewer.MarsImageViewModel;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.image.BandCombineUtil;
import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.image.RdrImageContentFactory;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;
import jpl.mipl.mars.viewer.util.FileResourceUtils;
import jpl.mipl.mars.viewer.util.ImagePreferences;
import jpl.mipl.mars.viewer.util.ImagePreferencesParseUtil;

/**
 * Simple overlay program that accepts an image with type and associated background image of same
 * geometry, constructs an overlay product based on type, and writes results to file.
 * If no background image is supplied, one will be created with default DN value - which can also
 * be overriden.
 */
public class LessSimpleOverlayer {
    private final String __classname = "LessSimpleOverlayer";
    private final String __version = "1.7";
    private final String __modDate = "09/01/2015";
    /**
     * Joins the identification strings; printed at the top of the help text and, with -v, at
     * startup.
     */
    private final String __appInfo = __classname + " v" + __version + "  Modified " + __modDate;

    /**
     * Rendered overlay taken from the primary content at the end of overlay; goAlpha also reads it
     * for the output colors.
     */
    protected RenderedOp _finalImage = null;
    protected RenderedOp _backImage = null;
    /**
     * Image that writeImage saves: either _finalImage as a BufferedImage or the ARGB copy made by
     * goAlpha. It stays null when overlay returns early.
     */
    protected BufferedImage _alphaBufImage = null;
    protected String _inFilepath = null;
    protected String _inProducttype = null;
    protected String _inNamespace = null;
    /**
     * _inImagetype comes from -t, or is looked up in prepareOverlay from _inNamespace and
     * _inProducttype.
     */
    protected String _inImagetype = null;

    protected String _bgFilepath = null;
    /**
     * Product type passed to RdrImageContentFactory.createProduct for the background file; -g
     * replaces it.
     */
    protected String _bgFiletype = "EDR";
    protected String _outFilepath = null;
    protected boolean _verbose = false;
    protected boolean _showControls = false;
    /**
     * Null means -z was not given. No zoom_factor is then set on the model, and a generated
     * background keeps scale 1.0.
     */
    protected Double _scaleFactor = null;
    /**
     * Set by -a; overlay then builds an ARGB image with a data mask instead of an opaque one.
     */
    protected boolean _createAlpha = false;
    // stretch mode: 0 = none, 1 = auto (min-max), 2 = percent
    protected int _stretchMode = 2;
    /**
     * Shared model holding the image_preferences, file_finder, zoom_factor, stretch_type and
     * use_preferences properties used below.
     */
    protected PropertyManager _model;
    protected ImagePreferences _imagePrefs;
    protected ImagePreferencesParseUtil _imagePrefsUtil;
    /**
     * Raw -P strings in command-line order, parsed together in prepareOverlay.
     */
    protected List _imagePrefsEntries;
    protected SimpleImageFileFinder _fileFinder;
    protected ImageConfiguration _imageConfig;
    /**
     * Set by -h or by an empty argument list; run then prints help and returns 0 instead of
     * reporting a parse error.
     */
    protected boolean _printHelp = false;

    /**
     * The default background color to use when no bg image is specifed; value must be
     * in [0,255].
     */
    protected static final short DEFAULT_BG_COLOR = 128;
    /**
     *  The actual background color to use.
     */
    protected short _bgColor = DEFAULT_BG_COLOR;

    /**
     * The default alpha value applied to data pixels when creating alpha channel.
     */
    protected static final short DEFAULT_ALPHA_DATA_COLOR = 220;
    /**
     * The alpha value applied to data pixels when creating alpha channel.
     */
    protected short _dataAlphaColor = DEFAULT_ALPHA_DATA_COLOR;

    /**
     * The default bad-data value to use when creation alpha channel.
     */
    protected static final double DEFAULT_BAD_DATA_VALUE = 0x0;
    /**
     * The bad-data value to use when creation alpha channel.
     */
    protected double _badDataValue = DEFAULT_BAD_DATA_VALUE;

    /**
     * Indicates whether user wants to skip overlay mode.
     */
    protected boolean _skipOverlyMode = false;


    /**
     * Instantiate class and initialize internal data.
     */
    public LessSimpleOverlayer() {
        // Runs before any argument is parsed, so the model and preference object exist by the time
        // prepareOverlay applies overrides.
        init();
    }

    /**
     * Application entry point. Returns exit code, with '0' for normal termination.
     *
     * @param args Command-arguments passed to program.
     * @return The program's exit code, with '0' for normal termination.
     */
    public int run(String[] args) {
        // A false result covers both real errors and help requests (-h or no arguments).
        // _printHelp tells them apart: help gives exit code 0, errors give 1.
        if (parseArguments(args) == false) {
            if (_printHelp == true) {
                printHelp(System.out);
                return 0;
            } else {
                System.err.println(__classname + ":: Could not parse command-line arguments.");
                System.err.println(__classname + ":: Use -help option for help.");
                System.err.println(__classname + ":: Exiting...\n");

                return 1;
            }
        }

        if (_verbose == true) {
            System.out.println("\n" + __appInfo + "\n");
        }


        try {
            // Must run before overlay: it records zoom and -P overrides on the model and fills
            // _inImagetype, which getPrimaryContent passes to the factory.
            prepareOverlay();
        } catch (Exception ex) {
            System.err.println("Error occurred while attempting to parse image content properties. " +
                    "Check that arguments are well-formed (type:name=value)");
            ex.printStackTrace();
            System.err.println(__classname + ":: Exiting...\n");
            return 1;
        }

        try {
            // overlay returns without throwing if content or background cannot be loaded, leaving
            // _alphaBufImage null. ImageIO.write then rejects the null image with an unchecked
            // exception, which the write block below catches, so run still returns 1.
            overlay();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(__classname + ":: Error occurred during conversion.");
            System.err.println(__classname + ":: Exiting...\n");
            return 1;
        }

        if (_verbose == true) {
            System.out.print("Writing overlay to file...");
        }

        try {
            writeImage();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("error.\n" + __classname + ":: Error occurred during image write.");
            System.err.println(__classname + ":: Exiting...\n");
            return 1;
        }

        if (_verbose == true) {
            System.out.println("done.");
        }


        if (_verbose == true) {
            System.out.println("Processing complete.\n");
        }


        return 0;
    }


    /**
     * Initializes internal data.
     */
    protected void init() {

        // instantiate viewer model, which is PropertyManager
        // set global pref manager to this model
        _model = new MarsImageViewModel();
        // The model is registered with ApplicationPropertyManager before preferences are enabled
        // and before image_preferences is read from it.
        ApplicationPropertyManager.set(_model);
        _model.setProperty("use_preferences", true);

        // get global ImagePreferences prop manager from model
        _imagePrefs = (ImagePreferences) _model.getProperty("image_preferences");

        // instantiate ImagePreferencesParseUtil prop mgr argument parser
        _imagePrefsUtil = new ImagePreferencesParseUtil();

        // instantiate arg caches
        _imagePrefsEntries = new ArrayList();

        // instantiate controlled services
        _fileFinder = new SimpleImageFileFinder();
        // The finder reaches loaders only as the model's file_finder property, not as a direct
        // argument.
        _model.setProperty("file_finder", _fileFinder);

        // instantiate image configuration lookup map
        _imageConfig = ImageConfigurationSingleton.getConfiguration();
    }


    /**
     * Prepares the image overlay.
     */
    protected void prepareOverlay() throws Exception {
        // process scale factor
        if (_scaleFactor != null) {
            // Zoom is only recorded on the model here. Within this class, only createImage scales
            // by _scaleFactor, for a generated background.
            _model.setProperty("zoom_factor", _scaleFactor.floatValue());

            if (_verbose == true) {
                System.out.println("Scaling factor set to " + _scaleFactor.floatValue() + ".");
            }
        }

        // check on preferences
        if (!_imagePrefsEntries.isEmpty()) {
            // parse property arguments
            String[] emptyArray = new String[0];
            // toArray with an empty array returns a new String[] sized to the list. All -P
            // entries, in the order given, go to the shared _imagePrefs in one call.
            String[] entries = (String[]) (String[]) _imagePrefsEntries.toArray(emptyArray);
            _imagePrefsUtil.filterAndProcessArguments(entries, _imagePrefs);

            if (_verbose == true) {
                System.out.println("Property overrides cached.");
            }
        }

        // derive input image type from producttype and mission, if uninitialized
        if ((_inImagetype == null) && (_inProducttype != null)) {
            // An explicit -t always wins; the lookup runs only when _inImagetype is still null and
            // -p was given.
            String imageTypeId = null;

            try {
                imageTypeId = ImageConfigurationSingleton.getConfiguration().
                        getImageTypeId(_inNamespace, _inProducttype);
            } catch (ImageTypeLookupException itlExcp) {
                // A lookup exception is only printed. imageTypeId stays null, so the check below
                // turns it into the thrown Exception.
                System.err.println("Error occured during image lookup: " + itlExcp.getMessage());
            }

            if (imageTypeId == null) {
                // could not find imagetype for producttype and mission;
                // warn user and exit

                String nsPrefix = (_inNamespace == null) ? "" :
                        _inNamespace + ":";
                String prodName = nsPrefix + _inProducttype;
                String errMsg = "Could not find image type configuration information for " +
                        prodName;
                System.out.println("Error prepareOverlay():" + errMsg);

                // run catches this, prints the property-format hint and returns 1; _inImagetype
                // stays null.
                throw new Exception(errMsg);
            } else {
                _inImagetype = imageTypeId;
            }

        }
    }


    public void printUsage(OutputStream os) {
        // Text is encoded with the platform default charset. A write failure is only reported on
        // stderr, not rethrown.
        StringBuffer sb = new StringBuffer("\n");
        sb.append("  Usage:  java jpl.mipl.jade.SimpleOverlayer ").append("[parameters]\n");

        try {
            os.write(sb.toString().getBytes());
        } catch (IOException ioe) {
            System.err.println(__classname + "::printUsage(): Could not write to output stream.\n" +
                    "Error: " + ioe.getMessage());
        }
    }


    public void printHelp(OutputStream os) {
        // Builds the whole help text in one buffer and writes it in a single call; a write failure
        // is only printed.
        StringBuffer sb = new StringBuffer("\n" + __appInfo + "\n");
        sb.append("\n").append("  Purpose:\n\n").
                append("    Simple overlay program that accepts an image with type\n").
                append("    and associated background image with same geometry,\n").
                append("    constructs an overlay product based on type,\n").
                append("    and writes results to file.\n").
                append("    If no background image is supplied, one will be created\n").
                append("    with default DN value - which can also be overriden.\n").
                append("\n");
        sb.append("  Usage:\n\n").
                append("    java jpl.mipl.jade.SimpleOverlayer [parameters]\n");
        sb.append("\n").append("  Parameters:\n\n").
                append("     + File Specification (Required):\n").
                append("        - Input. Specify the following options:\n").
                append("          (1)  -i  image_file    }- overlay image file\n").
                append("          (2)  -p  product_type  }- product type id\n").
                append("               -m  namespace     }- mission id id\n").
                append("                   OR       ").
                append("          (2)  -t  image_type    }- image type id\n").
                append("\n").
                append("        - Output. Specify filename to which result is written:\n").
                append("          (1)  -o output_file      }- output file name\n").
                append("\n").
                append("     + Optional flags:\n").
                append("          (1)  -b bg_file                  }- background image file\n").
                append("          (2)  -g bg_type                  }- background image type (default: EDR)\n").
                append("          (3)  -d bg_color                 }- background color (0-255), when no image used\n").
                append("          (4)  -N                          }- do not enable overlay mode\n").
                append("          (5)  -v                          }- enables verbose output\n").
                append("          (6)  -c                          }- enables operator control\n").
                append("          (7)  -P product_type:name=value  }- sets operator setting\n").
                append("          (8)  -z scaleValue               }- sets scale ('1.0' = full)\n").
                append("          (9)  -a                          }- alpha mode, includes transparency\n").
                append("         (10)  -h                          }- prints this message\n").
                append("\n");
        try {
            os.write(sb.toString().getBytes());
        } catch (IOException ioe) {
            System.err.println(__classname + "::printHelp(): Could not write to output stream.\n" +
                    "Error: " + ioe.getMessage());
        }
    }


    /**
     * Parses user arguments.
     *
     * @param args The command-line arguments passed to application.
     */
    protected boolean parseArguments(String[] args) {
        // Makes one pass over the arguments. Each keyword sets a field; keywords that take a value
        // advance i to consume the next argument. The first error breaks the loop with
        // parseSuccessful false. Example: ["-i","a.img","-o"] reaches "-o" at i=2, i becomes 3,
        // which is past the end, so "Missing output file parameter value" is printed.
        boolean parseSuccessful = true;

        // at least one param was expected
        if (args.length == 0) {
            // No arguments is treated as a help request rather than an error.
            _printHelp = true;
            return false;
        }

        // check for args
        for (int i = 0; i < args.length; i++) {
            // Single-letter keys -i, -b, -t, -p, -m, -g, -d, -o, -a, -N and -P are compared
            // exactly, while -h, -v, -c, -z, -s and long names ignore case. So "-P" adds a
            // preference but "-p" sets the product type.
            if (args[i].equalsIgnoreCase("-input") ||
                    args[i].equals("-i")) {
                // Input, background, image type, product type, mission and output may each appear
                // once. -g, -d, -z and -s may repeat, with the last value kept.
                if (_inFilepath != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Multiple instances of the input file parameter.");
                    parseSuccessful = false;
                    break;
                }

                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing image file parameter value");
                    parseSuccessful = false;
                    break;
                }

                String imgName = args[i];

                // The file must exist before its full path is stored.
                if (!FileResourceUtils.resourceExists(imgName)) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Image file \'" + imgName + "\' " +
                            "\ndoes not exist or is not readable.");
                    parseSuccessful = false;
                    break;
                } else {
                    // store image filepath
                    _inFilepath = FileResourceUtils.getFullpath(imgName);
                }
            } else if (args[i].equalsIgnoreCase("-back") || args[i].equals("-b") || args[i].equalsIgnoreCase("-bg")
                    || args[i].equalsIgnoreCase("-background")) {
                if (_bgFilepath != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Multiple instances of the background file parameter.");
                    parseSuccessful = false;
                    break;
                }

                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing background file parameter value");
                    parseSuccessful = false;
                    break;
                }

                String bgImgName = args[i];

                if (!FileResourceUtils.resourceExists(bgImgName)) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Image file \'" + bgImgName + "\' " +
                            "\ndoes not exist or is not readable.");
                    parseSuccessful = false;
                    break;
                } else {
                    // store image filepath
                    _bgFilepath = FileResourceUtils.getFullpath(bgImgName);
                }
            } else if (args[i].equalsIgnoreCase("-type") ||
                    args[i].equals("-t") ||
                    args[i].equalsIgnoreCase("-image_type") ||
                    args[i].equalsIgnoreCase("-imageType")) {
                // -t is refused when -p appeared earlier on the command line.
                if (_inImagetype != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Multiple instances of the input file type parameter.");
                    parseSuccessful = false;
                    break;
                }

                // check if image producttype also exists (not both allowed)
                if (_inProducttype != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Please specify either product type OR image type.");
                    parseSuccessful = false;
                    break;
                }


                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing image filetype parameter value");
                    parseSuccessful = false;
                    break;
                }

                // store image type
                _inImagetype = args[i];
            } else if (args[i].equalsIgnoreCase("-producttype") ||
                    args[i].equals("-p") ||
                    args[i].equalsIgnoreCase("-product_type")) {
                if (_inProducttype != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Multiple instances of the input file type parameter.");
                    parseSuccessful = false;
                    break;
                }

                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing image filetype parameter value");
                    parseSuccessful = false;
                    break;
                }

                // store image producttype
                _inProducttype = args[i];
            } else if (args[i].equalsIgnoreCase("-mission") ||
                    args[i].equals("-m")) {
                if (_inNamespace != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Multiple instances of the mission name parameter.");
                    parseSuccessful = false;
                    break;
                }

                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing mission name value");
                    parseSuccessful = false;
                    break;
                }

                // store mission name
                _inNamespace = args[i];
            } else if (args[i].equalsIgnoreCase("-bgtype") ||
                    args[i].equals("-g") ||
                    args[i].equalsIgnoreCase("-bg_type") ||
                    args[i].equalsIgnoreCase("-background_type") ||
                    args[i].equalsIgnoreCase("-backgroundType")) {
                /* check if param value exists */
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing background filetype parameter value");
                    parseSuccessful = false;
                    break;
                }

                // store background filetype (default: EDR)
                _bgFiletype = args[i];
            } else if (args[i].equalsIgnoreCase("-bgcolor") || args[i].equals("-d") ||
                    args[i].equalsIgnoreCase("-bg_color") || args[i].equalsIgnoreCase("-background_color")) {
                /* check if param value exists */
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing background color parameter value");
                    parseSuccessful = false;
                    break;
                }
                String paramBgColor = args[i];
                short val = DEFAULT_BG_COLOR;
                try {
                    // parseShort throws NumberFormatException for non-integers and for values
                    // beyond the short range, such as "70000". "300" parses but fails the range
                    // check.
                    val = Short.parseShort(paramBgColor);
                    if (val < 0 || val > 255) {
                        System.err.println(__classname + "::parseArguments(): " +
                                "*** Background color parameter value outside of legal range [0,255]");
                        parseSuccessful = false;
                        break;
                    }
                    _bgColor = val;
                } catch (NumberFormatException nfe) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Background color parameter value could not be parsed as value from [0,255]: " +
                            paramBgColor);
                    parseSuccessful = false;
                    break;
                }

            } else if (args[i].equalsIgnoreCase("-output_file") ||
                    args[i].equalsIgnoreCase("-output") ||
                    args[i].equalsIgnoreCase("-out") ||
                    args[i].equals("-o")) {
                /* check if param value exists */
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing output file parameter value");
                    parseSuccessful = false;
                    break;
                }

                String outImgName = args[i];

                // A duplicate is found only after its value is read, so args[i - 1] is the keyword
                // as typed, for example "-out".
                if (_outFilepath != null) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Duplicate " + args[i - 1] + " parameter encountered.");
                    parseSuccessful = false;
                    break;
                } else {
                    // store image filepath
                    _outFilepath = (new File(outImgName)).getAbsolutePath();
                }
            } else if (args[i].equalsIgnoreCase("-help") ||
                    args[i].equalsIgnoreCase("-h") ||
                    args[i].equalsIgnoreCase("-?")) {
                // A help request stops parsing at once; later arguments are never checked.
                _printHelp = true;
                parseSuccessful = false;
                break;
            } else if (args[i].equalsIgnoreCase("-v") ||
                    args[i].equalsIgnoreCase("-verbose")) {
                _verbose = true;
            } else if (args[i].equals("-a") ||
                    args[i].equalsIgnoreCase("-alpha")) {
                _createAlpha = true;
            } else if (args[i].equalsIgnoreCase("-c") ||
                    args[i].equalsIgnoreCase("-control")) {
                _showControls = true;
            } else if (args[i].equals("-N") ||
                    args[i].equalsIgnoreCase("-nooverlay")) {
                _skipOverlyMode = true;
            } else if (args[i].equals("-P") ||
                    args[i].equalsIgnoreCase("-property") ||
                    args[i].equalsIgnoreCase("-pref") ||
                    args[i].equalsIgnoreCase("-preference")) {
                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing content property parameter value");
                    parseSuccessful = false;
                    break;
                }

                // cache image preference data
                String imgPref = args[i];
                // Values are not validated here. A malformed one fails in prepareOverlay, which
                // run reports with the type:name=value hint.
                _imagePrefsEntries.add(imgPref);
            } else if (args[i].equalsIgnoreCase("-z") ||
                    args[i].equalsIgnoreCase("-zoom")) {
                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing zoom factor value");
                    parseSuccessful = false;
                    break;
                }

                // Get double value of scaling factor.
                double scaleFactor = 0.0;
                String preScaleFactor = null;

                preScaleFactor = args[i];

                try {
                    scaleFactor = Double.parseDouble(preScaleFactor);
                } catch (NumberFormatException nfe) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Incorrect zoom format.  Should be a double value.");
                    parseSuccessful = false;
                    break;
                }

                // Do sanity check to make sure value is between 0.02 and 64.0,
                // the upper and lower limits of scaling factor.
                if ((scaleFactor > 64.0) || (scaleFactor < 0.02f)) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Zoom value exceeds range [0.02, 64.0]");
                    parseSuccessful = false;
                    break;
                }

                _scaleFactor = new Double(scaleFactor);
            } else if (args[i].equalsIgnoreCase("-s") ||
                    args[i].equalsIgnoreCase("-stretch")) {
                // check if param value exists
                i++;

                if (i >= args.length) {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Missing stretch mode value");
                    parseSuccessful = false;
                    break;
                }

                String preStretchMode = args[i];

                // Case-insensitive names map to _stretchMode: none to 0, auto to 1, percent to 2
                // (the default).
                if (preStretchMode.equalsIgnoreCase("none")) {
                    _stretchMode = 0;
                } else if (preStretchMode.equalsIgnoreCase("auto")) {
                    _stretchMode = 1;
                } else if (preStretchMode.equalsIgnoreCase("percent")) {
                    _stretchMode = 2;
                } else {
                    System.err.println(__classname + "::parseArguments(): " +
                            "*** Incorrect stretch mode.  Should be one of (none,auto,percent)");
                    parseSuccessful = false;
                    break;

                }
            } else {
                // unknown parameter specified by user
                System.err.println(__classname + "::parseArguments(): " +
                        "*** Unrecognized argument keyword: " + args[i]);
                parseSuccessful = false;
                break;
            }
        }


        // Cross-argument checks run only if the loop succeeded. Input is checked before output,
        // and at most one missing-file error is reported.
        if (parseSuccessful) {
            // process mission and product ids
            if (_inFilepath == null) {
                System.err.println(__classname + "::parseArguments(): " +
                        "*** No input image filename specified.");
                parseSuccessful = false;
            } else if ((_inProducttype == null) && (_inImagetype == null)) {
                System.err.println(__classname + "::parseArguments(): " +
                        "*** No image product type NOR image type specified!");
            }

            if (parseSuccessful && _outFilepath == null) {
                System.err.println(__classname + "::parseArguments(): " +
                        "*** No output image filename specified.");
                parseSuccessful = false;
            }
        }

        return parseSuccessful;
    }


    /**
     * Prints without a newline so a step message and its "done." share one line.
     */
    protected void logMessage(String message) {
        if (_verbose == true) {
            System.out.print(message);
        }
    }

    /**
     * Loads the primary (overlay) image content.
     */
    protected RdrImageContent getPrimaryContent() {
        RdrImageContent image = null;

        logMessage("Loading overlay image...");
        try {
            // The image type is passed for both type parameters. Any exception becomes a null
            // return, which makes overlay stop without writing.
            image = RdrImageContentFactory.createImage(_inFilepath, _inImagetype, _inImagetype, _model);
            logMessage("done.\n");
        } catch (RuntimeException rte) {
            rte.printStackTrace();
            rte.getCause().printStackTrace();
            System.out.println("Unable to construct a content image. " +
                    "Runtime Error message: \n" + rte.getMessage());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to construct a content image. " +
                    "Error message: \n" + e.getMessage());
            return null;
        }

        if (image != null) {
            // Each loaded content gets checkPreferences before any control dialog appears.
            image.checkPreferences();

            // optionally display image controls
            if (_showControls == true) {
                // showMessageDialog is modal, so -c pauses processing until each dialog is
                // dismissed.
                displayControls(image, "Overlay Image");
            }
        }

        return image;
    }


    /**
     * Loads background image content.
     */
    protected RdrImageContent getBackgroundContent() {
        RdrImageContent image = null;


        logMessage("Loading background image...");
        try {
            // The background is loaded as a product using the mission namespace and _bgFiletype
            // (default EDR), not the -t image type.
            image = RdrImageContentFactory.createProduct(_bgFilepath, _inNamespace, _bgFiletype, _model);
            logMessage("done.\n");

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to construct a background content image. " +
                    " Error message: \n" + e.getMessage());
            return null;
        }

        image.checkPreferences();

        // optionally display image controls
        if (_showControls == true) {
            displayControls(image, "Background Image");
        }

        return image;
    }


    /**
     * Returns the background RenderedOp.
     */
    protected RenderedOp getBackgroundImage(Rectangle imageDimensions) {
        RenderedOp backImage = null;

        // get background image
        if (_bgFilepath != null) {
            // A background file's non-rotated image is used as loaded; a failed load returns null,
            // which ends overlay. Without a file, a constant image matching the primary's loaded
            // size is generated.
            RdrImageContent bgImage = getBackgroundContent();
            if (bgImage != null) {
                backImage = (RenderedOp) bgImage.getNonRotatedImage();
            } else {
                return null;
            }
        } else {
            backImage = createImage(imageDimensions, (_scaleFactor == null) ? 1.0 : _scaleFactor.doubleValue());
        }

        return backImage;
    }

    /**
     * Creates background image of global _bgColor, given image dimensions.
     *
     * @param imageDimensions Dimensions of image.
     * @param sf              Scale factor applied to the created image.
     * @return RenderedOp of image with background color.
     */
    protected RenderedOp createImage(Rectangle imageDimensions, double sf) {
        // create background color image
        RenderedOp bg = null;
        // The JAI "constant" operator takes Float width and height and Byte band values; one band
        // gives a grayscale image. Example: 1024x768 dimensions, sf 0.5 and color 128 give a
        // 512x384 image of value 128.
        ParameterBlockJAI pbj = new ParameterBlockJAI("constant");
        pbj.setParameter("width", new Float(imageDimensions.getWidth()));
        pbj.setParameter("height", new Float(imageDimensions.getHeight()));
        Byte[] bands = new Byte[1];
        bands[0] = new Byte((byte) _bgColor);
        pbj.setParameter("bandValues", bands);
        bg = JAI.create("constant", pbj);
        // scale background image
        pbj = new ParameterBlockJAI("scale");

        // Scaling by the same factor that prepareOverlay records as zoom_factor; with sf 1.0 the
        // size is unchanged.
        pbj.setParameter("xScale", (float) sf);
        pbj.setParameter("yScale", (float) sf);

        pbj.setSource(bg, 0);

        bg = JAI.create("scale", pbj);

        return bg;
    }

    /**
     * Performs the image overlay.
     */
    protected void overlay() {
        // Stretch is reset to 0 while content is loaded and the background attached. It is set to
        // 1 or 2 only afterwards, and stays 0 for mode none.
        _model.setProperty("stretch_type", 0);
        logMessage("Overlay processing initiated.\n");

        // get primary (foreground) image
        RdrImageContent primeContent = getPrimaryContent();
        // Missing content ends processing without an exception, leaving _alphaBufImage null.
        if (primeContent == null) return;

        // get its dimensions and create background image
        Rectangle imageDimensions = getDimensions(primeContent);

        // do create/set background image
        if (!_skipOverlyMode) {
            RenderedOp backImage = getBackgroundImage(imageDimensions);
            if (backImage == null) {
                return;
            }
            logMessage("Applying overlay to background image...");
            // The background is attached as the content's source before overlay mode is enabled.
            primeContent.setSourceImage(backImage);

            // set overlay mode
            primeContent.enableOverlayMode(true);
        }

        // set percentage stretch mode
        if (_stretchMode == 2)
            _model.setProperty("stretch_type", 2);

        // set min-max auto stretch mode
        if (_stretchMode == 1)
            _model.setProperty("stretch_type", 1);

        logMessage("done.\n");
        // getImage is called only after the final stretch_type is set; the result must be a
        // RenderedOp for this cast.
        _finalImage = (RenderedOp) primeContent.getImage();

        // build output image, optionally with alpha channel
        if (_createAlpha) {
            // The mask comes from getLoadImage() while the colors come from _finalImage;
            // _badDataValue defaults to 0.
            _alphaBufImage = goAlpha(primeContent.getLoadImage(), _badDataValue);
        } else {
            // Without -a, the output is _finalImage rendered into an opaque BufferedImage.
            _alphaBufImage = _finalImage.getAsBufferedImage();
        }
    }


    protected BufferedImage goAlpha(RenderedImage image, double dataBadValue) {
        // The mask is also saved on its own as "<output>.alpha.png", e.g. /data/x.png gives
        // /data/x.png.alpha.png, before the combined image is built.
        RenderedOp alphaImage = createAlphaImage(image, dataBadValue);
        BufferedImage alpha = alphaImage.getAsBufferedImage();
        writeImage(alpha, _outFilepath + ".alpha.png");

        BufferedImage result = _finalImage.getAsBufferedImage();
        BufferedImage res2 = new BufferedImage(
                result.getWidth(),
                result.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        // drawImage copies the colors into the ARGB buffer; the alpha band is then overwritten
        // pixel by pixel below.
        res2.getGraphics().drawImage(result, 0, 0, null);
        Raster r = alpha.getRaster();
        WritableRaster tr = res2.getAlphaRaster();
        // Walks the mask raster's bounds. Mask 1 gives alpha 1*220 = 220, mask 0 gives alpha 0
        // (fully transparent).
        for (int i = 0; i < r.getWidth(); i++)
            for (int j = 0; j < r.getHeight(); j++) {
                tr.setSample(i, j, 0, r.getSample(i, j, 0) * _dataAlphaColor);
            }
        return res2;
    }

    /**
     * Selects band 0 and binarizes it directly, with no absolute value, so negative data values
     * fall below the threshold and map to 0 here.
     */
    protected RenderedOp createAlphaImageNew(RenderedImage img, double dataBadValue) {
        double THRESHOLD = 0.00001d;
        boolean dataBadIsHardValue = (dataBadValue == Double.NaN);
        int numBands = img.getSampleModel().getNumBands();

        // binarize the first band against the threshold
        RenderedImage out = BandSelectDescriptor.create(img, new int[]{0}, null);
        return BinarizeDescriptor.create(out, THRESHOLD, null);
    }

    /**
     * Reduces the image to one band with the BandCombineUtil matrix built for band index 0 and the
     * image's band count. It then takes the absolute value and binarizes: a pixel is 1 when its
     * magnitude is at least 0.00001, else 0. Example: -3.2 becomes 3.2, then 1; 0 stays 0.
     */
    protected RenderedOp createAlphaImage(RenderedImage img, double dataBadValue) {
        double THRESHOLD = 0.00001d;
        boolean dataBadIsHardValue = (dataBadValue == Double.NaN);
        RenderedOp newImage = null;
        Rectangle imageDimensions = new Rectangle(img.getWidth(), img.getHeight());

        RenderedOp absImage = null;
        if (!dataBadIsHardValue) {
            int numBands = img.getSampleModel().getNumBands();
            double[][] matrix = BandCombineUtil.createBandSelectMatrix(0, numBands);

            ParameterBlockJAI pbj;
            RenderedOp bndcombOp = null;
            pbj = new ParameterBlockJAI("bandcombine");
            pbj.setParameter("matrix", matrix);
            pbj.setSource(img, 0);
            bndcombOp = JAI.create("bandcombine", pbj);

            absImage = null;
            pbj = new ParameterBlockJAI("absolute");
            pbj.setSource(bndcombOp, 0);
            absImage = JAI.create("absolute", pbj);

            pbj = new ParameterBlockJAI("binarize");
            pbj.setSource(absImage, 0);
            pbj.setParameter("threshold", THRESHOLD);
            newImage = JAI.create("binarize", pbj);
        } else {
            // use value itself
            ParameterBlockJAI pbj = new ParameterBlockJAI("constant");
            pbj.setParameter("width", new Float(imageDimensions.getWidth()));
            pbj.setParameter("height", new Float(imageDimensions.getHeight()));
            Byte[] bands = new Byte[1];
            bands[0] = new Byte((byte) 1);
            pbj.setParameter("bandValues", bands);
            newImage = JAI.create("constant", pbj);
        }

        return newImage;
    }

    /**
     * Retrieves an alpha value given the DN and the image position. This method can be overwritten
     * to include mission-specific information.
     *
     * @param xPixelPos    Pixel x-coordinate
     * @param yPixelPos    Pixel y-coordinate
     * @param rdrDataValue The data value.
     * @return The alpha value; always 0 here.
     */
    public byte getAlphaValue(int xPixelPos, int yPixelPos, double rdrDataValue) {
        return 0;
    }


    protected void writeImage() {
        // Saves whichever image overlay produced, always in PNG format whatever extension -o has.
        writeImage(_alphaBufImage, _outFilepath);
    }


    protected void writeImage(BufferedImage alpha, String outpath) {
        File fi = (new File(outpath)).getAbsoluteFile();
        try {
            // IOException is wrapped in a RuntimeException. From run it is reported as a write
            // error; from goAlpha it escapes overlay and run reports it as a conversion error.
            ImageIO.write(alpha, "png", fi);
        } catch (java.io.IOException ioe) {
            System.err.println("Bugger!!  Could not write to image " + outpath);
            throw new RuntimeException("Could not write to image " + outpath, ioe);
        }
    }


    /**
     * Returns dimensions of content image.
     */
    protected Rectangle getDimensions(RdrImageContent image) {
        if (image == null) {
            return null;
        }

        // Size is taken from getLoadImage(), the same image goAlpha uses for the mask; null
        // content or a null loaded image gives null.
        RenderedImage rimage = image.getLoadImage();

        if (rimage == null) {
            return null;
        }

        int width = rimage.getWidth();
        int height = rimage.getHeight();

        return new Rectangle(width, height);
    }


    /**
     * Displays the control for the image in a modal dialog.
     */
    protected void displayControls(RdrImageContent primeImage,
                                   RdrImageContent backImage) {
        // Shows each content's control in its own modal dialog, one after the other. A null
        // control is replaced by a text notice.
        String noControl = "No control available";
        logMessage("Retrieving operator controls for display...done\n");

        // first display prime image control
        Object oControl = primeImage.getControl();

        // check for control
        if (oControl == null) {
            // no control for operator
            oControl = noControl;
        }

        logMessage("Displaying overlay image control...");
        JOptionPane.showMessageDialog(null, oControl, "Overlay Image",
                JOptionPane.QUESTION_MESSAGE);
        logMessage("done.\n");

        // now display background image control
        Object bControl = backImage.getControl();

        // check for control
        if (bControl == null) {
            // no control for operator
            bControl = noControl;
        }

        logMessage("Displaying overlay image control...");
        JOptionPane.showMessageDialog(null, bControl, "Background Image",
                JOptionPane.QUESTION_MESSAGE);
        logMessage("done.\n");
    }


    /**
     * Single-content form called by the loaders with "Overlay Image" or "Background Image" as the
     * dialog title.
     */
    protected void displayControls(RdrImageContent primeImage, String title) {
        String noControl = "No control available";
        logMessage("Retrieving operator controls for display...done\n");

        // first display prime image control
        Object oControl = primeImage.getControl();

        // check for control
        if (oControl == null) {
            // no control for operator
            oControl = noControl;
        }

        logMessage("Displaying overlay image control...");
        JOptionPane.showMessageDialog(null, oControl, title,
                JOptionPane.QUESTION_MESSAGE);
        logMessage("done.\n");
    }


    /**
     * Application launch method.
     */
    public static void main(String args[]) {
        LessSimpleOverlayer main =
                new LessSimpleOverlayer();
        // The process exit status is run's return: 0 for success or help, 1 for the failures run
        // handles.
        System.exit(main.run(args));
    }

}
