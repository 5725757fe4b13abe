package jpl.mipl.mars.viewer.mesh.antilles.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.util.SystemCommandExecutor;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Simple Antilles service for the MSL OPGS.
 * <p>
 * Executes a command (on the local machine) to create OBJ format
 * mesh data from an OIV (Open Inventor ASCII format).  If the
 * executable is not found, the service will be disabled.
 * <p>
 * The location of the command is (in prioritized order):
 * <ol>
 * <li>Java property miv.msl.opgs.antilles.script</li>
 * <li>Environment variable MIV_MSL_OPGS_ANTILLES_SCRIPT</li>
 * <li>The default script location DEFAULT_COMMAND_SCRIPT</li>
 * </ol>
 * If none of the above is an executable file, then the service DOES not
 * provide any mesh conversion services.
 * <p>
 * An example of use (main):
 * <pre>
 *         MslOpgsIv2ObjSimpleService service = new MslOpgsIv2ObjSimpleService();
 *         service.initialize();
 *
 *         ........
 *
 *         MeshReference meshReference = new MeshReference(null, oivTestFile.getAbsolutePath());
 *         MeshInfo meshInfo = service.getMetadata(meshReference);     // get the meta data to facilitate retrieval
 *
 *         ........
 *
 *   	    String textureObjFile = meshInfo.getTextureInfo().getLocation();
 *         printInfo(textureObjFile);
 *
 *         ..........
 *
 *   	    String[] tileIds = meshInfo.getTileInfoIds();
 *         for (String tileId : tileIds) {
 *             TileInfo tileInfo = meshInfo.getTileInfo(tileId);
 *
 *             String[] lodIds = tileInfo.getLodIds();
 *             for (String lodId : lodIds) {
 *                 TileLodInfo tileLodInfo = tileInfo.getLodInfo(lodId);
 *                 printInfo(tileLodInfo.getLocation());
 *             }
 *         }
 * </pre>
 *
 * @see jpl.mipl.mars.viewer.mesh.antilles.util.SystemCommandExecutor
 */
public class MslOpgsIv2ObjSimpleService extends BaseAntillesService {
    /**
     * Property name for full pathname of script to convert IV to OBJ
     */
    public static final String PROPERTY_SCRIPT_LOCATION = "miv.msl.opgs.antilles.script";

    /**
     * Property name for verbose output from OIV->OBJ script
     */
    public static final String PROPERTY_SCRIPT_VERBOSE = "miv.msl.opgs.antilles.script.verbose";

    /**
     * Environment variable name for defining full pathname of script to convert IV to OBJ
     */
    public static final String ENVVAR_SCRIPT_LOCATION = "MIV_MSL_OPGS_ANTILLES_SCRIPT";


    protected static final String dateFormatStr = "yyyy.MM.dd.HH.mm.ss";


    // Meta data ids
    protected static final String TILE_ID = "tile0";
    protected static final String LOD_ID = "lod0";
    protected static final String TEXTURE_ID = "texture0";

    // If true (default) will keep files in a sole temp directory.
    // If false, creates a separate directory for each mesh reference.
    protected boolean everythingShouldBeInSessionDir;

    // Map of mesh location to a created temp directory.  Only used if keeping
    // session dir boolean is false.
    protected Map<String, File> meshIdToTempDirMap;

    // Map of a converted obj file's path to the mesh location it was converted from.
    protected Map<String, String> objFileToMeshMap = new HashMap<String, String>();


    protected String sessionId = null;            // id for this session
    public static final String EXTENSION_PNG = "png";
    public static final String EXTENSION_OBJ = "obj";

    public static final String DEFAULT_SESSION_PREFIX = "mivmesh";

    String sessionPathBase;

    // Directory used for creating temporary files for this session
    protected File sessionDirectory;

    // Full pathname of the script used to do IV->OBJ conversion
    protected String scriptLocation = null;

    // Can this service actually perform its task?
    protected boolean canDoIt = false;

    // If true, when the exec runs without error, the output will be sent to stderr
    protected boolean dumpOutputToStderr = true;

    // If true, when the exec runs with error, the error output will be sent to stderr.
    // This is in addition to the exception being thrown!
    protected boolean dumpErrorToStderr = true;

    // If true, a process cancelled/interrupted will cause an AntillesException to be thrown
    protected boolean throwAntExWhenCancelled = true;


    public static final String DEFAULT_COMMAND_SCRIPT = "/home/mslopgs/tools/sbin/make_obj_server.csh";


    @Override
    public boolean isEnabled() {
        return canDoIt;
    }


    public MslOpgsIv2ObjSimpleService() throws AntillesException {
    }

    /**
     * Will attempt to find the conversion command script.
     * Checks to see if it is a file and is executable.
     * If not, the service is disabled.  AntillesException is thrown
     * if setting up the session fails.
     */
    @Override
    public void initialize() throws AntillesException {
        init();
    }


    protected void init() throws AntillesException {
        everythingShouldBeInSessionDir = true;

        checkOverrides();

        try {
            checkScript();
            if (scriptLocation != null) {
                meshIdToTempDirMap = new HashMap<String, File>();
                initSession();
                createSessionDir();
                canDoIt = true;
            } else {
                canDoIt = false;
            }
        }
        catch (Exception ex) {
            canDoIt = false;
            throw new AntillesException("Error occurred while initializing service: " + ex.getMessage());
        }
    }


    /**
     * Allows some switches to be overridden.  Queries via properties for
     * this.  Initially,
     * PROPERTY_SCRIPT_VERBOSE
     */
    protected void checkOverrides() {
        String verbose = System.getProperty(MslOpgsIv2ObjSimpleService.PROPERTY_SCRIPT_VERBOSE);
        if (verbose != null || Boolean.parseBoolean(verbose)) {
            dumpOutputToStderr = true;
        }
    }


    /**
     * Call when checking if service is enabled and to get the full
     * pathname of the conversion script.
     */
    protected void checkScript() {
        scriptLocation = determineScriptLocation();
    }


    /**
     * Checks for the script pathname from the java property, then the
     * environment variable, then the default location.  If there is none,
     * null is returned AND the service will NOT do any real work!
     * <p>
     * The location of the command is (in prioritized order):
     * <ol>
     * <li>Java property miv.msl.opgs.antilles.script</li>
     * <li>Environment variable MIV_MSL_OPGS_ANTILLES_SCRIPT</li>
     * <li>The default script location DEFAULT_COMMAND_SCRIPT</li>
     * </ol>
     *
     * @return full pathname to a command that converts an OIV
     * 		 to an obj
     */
    protected String determineScriptLocation() {
        String script = null;
        File sf = null;

        String property_script_location = System.getProperty(PROPERTY_SCRIPT_LOCATION);
        if (property_script_location != null) {
            sf = new File(property_script_location);
            if (sf.isFile() && sf.canExecute()) {
                script = sf.getAbsolutePath();
            }
        }

        if (script == null) {
            String envvar_script_location = System.getenv(ENVVAR_SCRIPT_LOCATION);
            if (envvar_script_location != null) {
                sf = new File(envvar_script_location);
                if (sf.isFile() && sf.canExecute()) {
                    script = sf.getAbsolutePath();
                }
            }
        }

        if (script == null) {
            if (DEFAULT_COMMAND_SCRIPT != null) {
                sf = new File(DEFAULT_COMMAND_SCRIPT);
                if (sf.isFile() && sf.canExecute()) {
                    script = sf.getAbsolutePath();
                }
            }
        }

        return script;
    }


    /**
     * Create an identifier for this session.
     */
    protected void initSession() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatStr);
        String datestr = sdf.format(d);

        String user = System.getProperty("user.name", "user");

        sessionId = DEFAULT_SESSION_PREFIX + user + datestr;
    }


    /**
     * Create a session directory for working with this set of
     * conversions.  Uses the System's temp directory:
     * java.io.tmpdir:  e.g. /tmp
     *
     * @throws IOException
     */
    protected void createSessionDir() throws IOException {
        try {
            sessionDirectory = Files.createTempDirectory(sessionId).toFile();
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
            sessionDirectory = null;
            throw ioex;
        }
    }


    protected File getDirectoryForMesh(String location) {
        return getDirectoryForMesh(location, false);
    }

    /**
     * Gets the directory for placing a converted obj and associated files
     * under for the given mesh's location.
     *
     * @param location         the IV file location intended for conversion to OBJ
     * @param mustAlreadyExist indicate if directory should exist already (currently not checked)
     * @return a temp dir for the obj of the given mesh
     */
    protected File getDirectoryForMesh(String location, boolean mustAlreadyExist) {
        if (everythingShouldBeInSessionDir)
            return sessionDirectory;

        // Else have a separate dir for each mesh
        File dir = null;

        if (meshIdToTempDirMap.containsKey(location)) {
            dir = meshIdToTempDirMap.get(location);
        }

        if (dir == null) {
            dir = createDirectoryForMesh(location);
            if (dir != null) {
                meshIdToTempDirMap.put(location, dir);
            }
        }

        return dir;
    }

    protected File createDirectoryForMesh(String location) {
        File meshFile = new File(location);
        String dirName = meshFile.getName().replaceAll("\\.", "_");   // just for clarity
        String fulldir = sessionDirectory + File.separator + dirName;
        File dirFile = null;

        dirFile = new File(fulldir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {
                dirFile = null;
            } else {
                dirFile.deleteOnExit();
            }
        }
        return dirFile;
    }


    /**
     * Go through creating/obtaining a mesh file for the given
     * mesh iv file, where the filename is present in the meshReference object.
     *
     * @param meshReference
     * @return
     * @throws AntillesException
     */
    @Override
    public MeshInfo getMetadata(MeshReference meshReference) throws AntillesException {
        return buildWedgeInfo(meshReference);
    }


    protected MeshInfo buildWedgeInfo(MeshReference meshReference) throws AntillesException {
        MeshInfo meshinfo = null;
        String fullPathToEphemerisFile = meshReference.getLocation();
        File tempDirectory = getDirectoryForMesh(fullPathToEphemerisFile, true);

        if (tempDirectory == null) {
            throw new AntillesException("Could not create temporary directory for mesh conversion");
        } else {
            String tempDirPath = tempDirectory.getAbsolutePath();

            String ephemerisOBJFile = getModelFilename(meshReference);
            String textureOBJFile = getTextureFilename(meshReference);

            String objFilePath = tempDirPath + File.separator + ephemerisOBJFile;
            String textureFilePath = tempDirPath + File.separator + textureOBJFile;

            File objFile = new File(objFilePath);
            File textureFile = new File(textureFilePath);

            boolean needsExecution = !objFile.exists() || !textureFile.exists()
                    || !fullPathToEphemerisFile.equals(objFileToMeshMap.get(objFilePath));
            if (needsExecution) {    // convert only if an output file is missing or came from another mesh
                runScript(fullPathToEphemerisFile, tempDirectory.getAbsolutePath(), objFile, textureFile);
                objFileToMeshMap.put(objFilePath, fullPathToEphemerisFile);
            }
            if (!objFile.exists())
                throw new AntillesException("Model file '" + objFile.getAbsolutePath() + "' not found!");
            if (!textureFile.exists())
                throw new AntillesException("Texture file '" + textureFile.getAbsolutePath() + "' not found!");
            meshinfo = buildMetadata(meshReference, objFilePath, textureFilePath);
        }

        return meshinfo;
    }


    protected void runScript(String fullPathToEphemerisFile, String outputObjDirectory, File objFile, File textureFile) throws AntillesException {
        String ephemerisFileArg = fullPathToEphemerisFile;
        String objDir = outputObjDirectory;

        List<String> commands = new ArrayList<String>();
        commands.add(getScriptLocation());        // script full pathname will be 1st arg in command
        commands.add(ephemerisFileArg);
        commands.add(objDir);
        SystemCommandExecutor commandExecutor = new SystemCommandExecutor(commands);

        int exitVal = -99;

        try {
            exitVal = commandExecutor.executeCommand();
        }
        catch (Exception ex) {
            throw new AntillesException("Error occurred while running '" + getScriptLocation() + "' : " + ex.getMessage());
        }

        if (exitVal != 0) {
            if (exitVal == -99) {    // cancelled/interrupted
                AntillesException cancelEx = new AntillesException("Antilles process was cancelled/interupted");
                if (throwAntExWhenCancelled) {
                    throw cancelEx;
                }
            } else {    // Some error
                StringBuilder errorSb = commandExecutor.getStandardErrorFromCommand();
                String errorStr = errorSb.toString();
                AntillesException ex = new AntillesException("Error occurred while running service (errno=" + exitVal + ")");    // Could map return values to text...
                ex.setErrorLog(errorStr);
                if (dumpErrorToStderr) {
                    System.err.println("Stderr from running '" + getScriptLocation() + "' on file" + "\n" + "'" + ephemerisFileArg + "': " + "\n");
                    System.err.println(errorStr);
                }
                throw ex;
            }
        }

        StringBuilder sb = commandExecutor.getStandardOutputFromCommand();


        if (dumpOutputToStderr) {
            String outputStr = sb.toString();
            System.err.println("Stdout from running '" + getScriptLocation()
                                       + "' on file" + "\n"
                                       + "'" + ephemerisFileArg + "': " + "\n");
            System.err.println(outputStr);
        }
    }


    protected MeshInfo buildMetadata(MeshReference meshReference, String objFilePath, String textureFilePath) {
        String location = meshReference.getLocation();
        MeshInfo meshInfo = new MeshInfo(meshReference, location);

        String tileId = location + TILE_ID;
        TileInfo tileInfo = new TileInfo(tileId, meshInfo);

        String lodId = tileId + LOD_ID;
        TileLodInfo tileLodInfo = new TileLodInfo(lodId, 0, tileInfo);
        tileLodInfo.setLocation(objFilePath);

        // Texture
        String textureId = location + TEXTURE_ID;
        TextureInfo textureInfo = new TextureInfo(textureId, textureFilePath, meshInfo);

        tileInfo.addLodInfo(tileLodInfo);        // only one lod in this impl
        meshInfo.addTileInfo(tileInfo);        // only one tile in this impl
        meshInfo.setTextureInfo(textureInfo);

        return meshInfo;
    }


    /**
     * Return the model filename for the given mesh.  Assumes the
     * model filename and the texture filename have the same base,
     * and the base should have no extension.
     *
     * @param meshReference
     * @return
     */
    protected String getModelFilename(MeshReference meshReference) {
        String modelFile = null;
        String baseFromRef = null;

        String refLocationName = meshReference.getLocation();
        baseFromRef = getBasenameNoExtension(refLocationName);
        modelFile = baseFromRef + '.' + EXTENSION_OBJ;

        return modelFile;
    }


    /**
     * Return the texture filename for the given mesh.  Assumes the
     * model filename and the texture filename have the same base,
     * and the base should have no extension.
     *
     * @param meshReference
     * @return
     */
    protected String getTextureFilename(MeshReference meshReference) {
        String textureFile = null;
        String baseFromRef = null;

        String refLocationName = meshReference.getLocation();
        baseFromRef = getBasenameNoExtension(refLocationName);
        textureFile = baseFromRef + '.' + EXTENSION_PNG;

        return textureFile;
    }


    /**
     * Extract the basename of the file given, without any leading directories.
     *
     * @param location filename with or without extension
     * @return the base name before any extension with no directories
     */
    protected String getBasenameNoExtension(String location) {
        String filename = null;
        String basename = null;

        int dirIndex = location.lastIndexOf(File.separator);
        if (dirIndex == -1) {
            filename = location;
        } else if (dirIndex != location.length() - 1) {
            filename = location.substring(dirIndex + 1);
        }

        if (filename != null) {
            int extIndex = filename.lastIndexOf(".");
            if (extIndex != -1 && extIndex != filename.length() - 1) {
                basename = filename.substring(0, extIndex);
            }
        }

        return basename;
    }


    public File getSessionDirectory() {
        return sessionDirectory;
    }

    public String getScriptLocation() {
        return scriptLocation;
    }


    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Expected the location of an IV file, you bloody fool!");
            System.exit(1);
        }

        // Verify command arg
        String iv_filename = args[0];
        File iv_file = new File(iv_filename);
        if (!iv_file.isFile()) {
            System.err.println("Expected the location of an IV file, you bloody fool!");
            System.exit(1);
        }

        MslOpgsIv2ObjSimpleService service = null;
        try {
            service = new MslOpgsIv2ObjSimpleService();
            service.initialize();
        }
        catch (AntillesException e) {
            e.printStackTrace();
            System.exit(1);
        }
        if (!service.isEnabled()) {
            System.err.println("Service instance was unsuccessful setting up...quitting.");
            System.exit(1);
        }


        // Print out some info in case one wanted to be REALLY sure about the sessions

        String scriptLocation = service.getScriptLocation();
        System.out.println("Script location = " + scriptLocation);
        File sessionDirectory = service.getSessionDirectory();
        System.out.println("Session directory = " + sessionDirectory);

        long t1 = System.currentTimeMillis();

        // The real conversion
        MeshReference meshReference = new MeshReference(null, iv_filename);
        MeshInfo meshInfo = null;
        try {
            meshInfo = service.getMetadata(meshReference);
        }
        catch (AntillesException e) {
            e.printStackTrace();
            System.exit(1);

        }
        long t2 = System.currentTimeMillis();


        // Check tile metadata (tiles > lods > locations)
        String[] tileIds = meshInfo.getTileInfoIds();
        for (String tileId : tileIds) {
            TileInfo tileInfo = meshInfo.getTileInfo(tileId);

            String[] lodIds = tileInfo.getLodIds();
            for (String lodId : lodIds) {
                TileLodInfo tileLodInfo = tileInfo.getLodInfo(lodId);
                String objFilePath = tileLodInfo.getLocation();
                File objFile = new File(objFilePath);
                boolean objFileExist = objFile.isFile();

                String modelPathInfo = null;

                if (!objFileExist) {
                    modelPathInfo = "Model file DOES NOT exist: ";
                    System.err.println("Model file DOES not exist: " + objFilePath);        // also say this on stderr
                } else {
                    modelPathInfo = "Model file exists: ";

                    System.out.println(modelPathInfo + objFilePath + " with size " + objFile.length() + " bytes");    // add file size
                }
                System.out.println(modelPathInfo + objFilePath);
            }
        }

        // Check texture data
        String textureFilePath = meshInfo.getTextureInfo().getLocation();
        File textureFile = new File(textureFilePath);
        boolean textureFileExist = textureFile.isFile();

        String texturePathInfo = null;

        if (!textureFileExist) {
            texturePathInfo = "Texture file DOES not exist: ";
            System.err.println(texturePathInfo + textureFilePath);
        } else {
            texturePathInfo = "Texture file exists: ";

            System.out.println(texturePathInfo + textureFilePath + " with size " + textureFile.length() + " bytes");    // add file size
        }


        double elapsed = (t2 - t1) / 1000.0;
        System.out.println("Processing time: " + elapsed + " seconds");
    }

}
