/*
 * Answers metadata requests with a fixed one-tile, one-LOD, one-texture MeshInfo whose file paths
 * come from system properties or from a search of recently requested directories, and can add
 * configurable delays. initialize must run first, since it reads the properties and creates the
 * directory cache that getMetadata and getFirstMatch use. Each getMetadata call records the parent
 * directory of an existing mesh location. getLodFile and getTextureFile then return an explicit
 * path if one was configured, else the first cached directory holding the file. The data methods
 * sleep, then delegate to the scene loader.
 */
package jpl.mipl.mars.viewer.mesh.antilles.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;

/* 

Debug routines to test Antilles mesh service.

Use system properties to configure debugging.

Can use:

- miv.debug.mesh.model  : the exact location of a mesh obj pathname

- miv.debug.mesh.texture  : the exact location of a texture png pathname

- miv.debug.mesh.data.dir    : the location of a dir for a mesh model and a texture.

- miv.debug.wait.sec    : seconds to wait before returning meta info and data

- miv.debug.meta.wait.sec    : seconds to wait before returning meta info

- miv.debug.data.wait.sec    : seconds to wait before returning data




NOTES:
	
	Default name is:  FLA_399365049RASLF0030100FHAZ00302M7.obj  (and .png for texture)
	
	Default subdirectory is: antilles

	Files are searched for relative to the directories of previously requested mesh references.

 */
public class DebugMeshService extends BaseAntillesService {
    /**
     * Upper bound on cachedDirectories; once it is exceeded, the earliest added entries are
     * dropped first.
     */
    protected static int MAX_DIR_CACHE_SIZE = 16;
    /**
     * Kept in insertion order and searched in that order by getFirstMatch; it is only created in
     * init.
     */
    protected List<String> cachedDirectories;            // won't exceed MAX_DIR_CACHE_SIZE

    /**
     * Model and texture share this base name and differ only by extension.
     */
    protected String debug_base_name = "FLA_399365049RASLF0030100FHAZ00302M7";

    protected String debug_model_name = debug_base_name + ".obj";
    protected String debug_texture_name = debug_base_name + ".png";

    protected String debug_model_subdir = "antilles";
    protected String debug_texture_subdir = "antilles";

    /**
     * Paths tried under each cached directory when no explicit full path is set; filled in by
     * initTestDataLocation.
     */
    protected String debug_model_path = null;
    protected String debug_texture_path = null;

    /**
     * When non-null these absolute paths are returned directly and no directory search happens.
     */
    protected String debug_model_fullpath = null;
    protected String debug_texture_fullpath = null;

    protected String overriding_dir = null;

    /**
     * Milliseconds derived from second-valued properties; checkWait skips the sleep for zero or
     * negative values.
     */
    protected long artificialMetaWait = -1;            // millis negative is don't wait
    protected long artificialDataWait = -1;


    @Override
    public void initialize() throws AntillesException {
        init();
    }


    protected void init() {
        // Properties are read before the cache is created; getMetadata must not run before this.
        checkProperties();
        cachedDirectories = new ArrayList<String>();
    }

    protected void checkProperties() {
        initTestDataLocation();
        initWait();
    }

    protected void initTestDataLocation() {
        String model_fullpath = System.getProperty("miv.debug.mesh.model");
        String texture_fullpath = System.getProperty("miv.debug.mesh.texture");

        // An explicit file property is taken only if it names an existing regular file, otherwise
        // it is ignored silently.
        if (model_fullpath != null) {
            File model_file = new File(model_fullpath);
            if (model_file.isFile()) {
                debug_model_fullpath = model_file.getAbsolutePath();
            }
        }

        if (texture_fullpath != null) {
            File texture_file = new File(texture_fullpath);
            if (texture_file.isFile()) {
                debug_texture_fullpath = texture_file.getAbsolutePath();
            }
        }

        // Default used when the data-dir property is absent or is not a directory.
        String data_dir = File.separator + debug_model_subdir + File.separator;
        String data_dir_fromprop = System.getProperty("miv.debug.mesh.data.dir");
        if (data_dir_fromprop != null) {
            File data_dir_file = new File(data_dir_fromprop);
            if (data_dir_file.isDirectory()) {
                data_dir = data_dir_file.getAbsolutePath();
                File dir_model_file = new File(data_dir, debug_model_name);
                // The null check keeps an explicit file property ahead of a file found in the data
                // directory.
                if (debug_model_fullpath == null && dir_model_file.isFile()) {
                    debug_model_fullpath = dir_model_file.getAbsolutePath();
                }
                File dir_texture_file = new File(data_dir, debug_texture_name);
                if (debug_texture_fullpath == null && dir_texture_file.isFile()) {
                    debug_texture_fullpath = dir_texture_file.getAbsolutePath();
                }
            }
        }

        // With the default directory these become the subdirectory plus the file name, later
        // appended to each cached directory.
        debug_model_path = data_dir + File.separator + debug_model_name;
        debug_texture_path = data_dir + File.separator + debug_texture_name;
    }

    /**
     * The general property applies only when positive, then the specific ones override it when
     * zero or more. Example: wait.sec=5 and meta.wait.sec=0 give a meta wait of 0 (no sleep) and a
     * data wait of 5000 ms.
     */
    protected void initWait() {
        String waitStr = System.getProperty("miv.debug.wait.sec");
        if (waitStr != null) {
            int wait = -1;
            try {
                // Unparsable text leaves wait at -1, so the property has no effect.
                wait = Integer.parseInt(waitStr);
            } catch (Exception badParseEx) {
            }
            if (wait > 0) {
                // The product is computed in int before widening to long, so very large second
                // values wrap around.
                artificialMetaWait = wait * 1000;
                artificialDataWait = wait * 1000;
            }
        }

        String metaWaitStr = System.getProperty("miv.debug.meta.wait.sec");
        if (metaWaitStr != null) {
            int wait = -1;
            try {
                wait = Integer.parseInt(metaWaitStr);
            } catch (Exception badParseEx) {
            }
            if (wait >= 0) {
                artificialMetaWait = wait * 1000;
            }
        }

        String dataWaitStr = System.getProperty("miv.debug.data.wait.sec");
        if (dataWaitStr != null) {
            int wait = -1;
            try {
                wait = Integer.parseInt(dataWaitStr);
            } catch (Exception badParseEx) {
            }
            if (wait >= 0) {
                artificialDataWait = wait * 1000;
            }
        }
    }


    @Override
    public MeshInfo getMetadata(MeshReference meshReference) {
        // With no loader nothing is cached and no info is built.
        if (sceneLoader == null)
            return null;

        // Recording the directory lets the later file search find the debug files next to the
        // requested mesh.
        cacheDirectory(meshReference.getLocation());

        MeshInfo meshInfo = buildInfo(meshReference);

        // The delay comes after the info is built, so it only lengthens the response time.
        checkWait(artificialMetaWait);

        return meshInfo;
    }

    /**
     * An interrupted sleep just returns early; the exception is swallowed and the interrupt status
     * is not restored.
     */
    protected void checkWait(long wait) {
        if (wait <= 0)
            return;

        try {
            Thread.sleep(wait);
        } catch (Exception e) {
        }
    }

    protected void cacheDirectory(String location) {
        File fileToCheck = new File(location);
        // Locations that do not exist are not cached, but trimming still runs.
        if (fileToCheck.exists()) {
            // getAbsoluteFile first gives a bare relative name a parent, the working directory.
            String fileDir = fileToCheck.getAbsoluteFile().getParentFile().toString();

            // Weed any dups
            if (!cachedDirectories.contains(fileDir)) {
                cachedDirectories.add(fileDir);
            }
        }

        // Check overflow
        while (cachedDirectories.size() > MAX_DIR_CACHE_SIZE) {
            cachedDirectories.remove(0);
        }
    }


    /**
     * Build a minimum mesh info structure for this single mesh test case.
     * That is, one tile, one lod, one texture, and whatever the filenames turn out
     * to be.
     *
     * @param meshReference
     * @return
     */
    protected MeshInfo buildInfo(MeshReference meshReference) {
        String location = meshReference.getLocation();
        MeshInfo meshInfo = new MeshInfo(meshReference, location);

        // Model file
        TileInfo tileInfo = new TileInfo("tile_1", meshInfo);
        TileLodInfo lodInfo = new TileLodInfo("lod_1", 1000, tileInfo);
        // The identifier is ignored; either name may be null if no file was found.
        String modelFilename = getLodFile(null);
        lodInfo.setLocation(modelFilename);
        tileInfo.addLodInfo(lodInfo);
        meshInfo.addTileInfo(tileInfo);

        // Texture file
        String textureFilename = getTextureFile(null);
        TextureInfo textureInfo = new TextureInfo("texture_1", textureFilename, meshInfo);
        meshInfo.setTextureInfo(textureInfo);

        return meshInfo;
    }


    /**
     * Every LOD gets the same file, since the identifier is not used.
     */
    public String getLodFile(MeshWedgeTileLodIdentifier modelWedgeTileLodId) {
        if (debug_model_fullpath != null)
            return debug_model_fullpath;
        return getFirstMatch(debug_model_path);
    }

    public String getTextureFile(MeshWedgeTileLodIdentifier modelWedgeTileLodId) {
        if (debug_texture_fullpath != null)
            return debug_texture_fullpath;
        return getFirstMatch(debug_texture_path);
    }


    /**
     * Returns null when no cached directory holds the file; because the search runs in insertion
     * order, the oldest matching directory wins.
     */
    protected String getFirstMatch(String filename) {
        File f;
        String dir;
        String firstMatch = null;

        Iterator<String> iter = cachedDirectories.iterator();
        while (iter.hasNext() && firstMatch == null) {
            dir = iter.next();
            String fullpath = dir + File.separator + filename;
            f = new File(fullpath);
            if (f.isFile()) {
                firstMatch = f.getAbsolutePath();
            }
        }
        return firstMatch;
    }


    @Override
    public ISceneTexture getTexture(TextureInfo textureInfo) throws AntillesException {
        ISceneTexture texture = null;
        // The wait happens before the loader check, and unlike the base class a missing loader
        // yields null instead of an exception.
        checkWait(artificialDataWait);

        if (sceneLoader == null)
            return texture;

        try {
            texture = sceneLoader.loadTexture(textureInfo);
        }
        catch (Exception e) {
            throw new AntillesException("Could not load texture: " + e.getMessage());
        }
        return texture;
    }

    @Override
    public ISceneModel getTileLodData(TileLodInfo tileLodInfo) throws AntillesException {
        ISceneModel model = null;
        checkWait(artificialDataWait);

        if (sceneLoader == null)
            return model;

        try {
            model = sceneLoader.loadModel(tileLodInfo);
        }
        catch (Exception e) {
            // The stack trace is printed and the class name added because the original exception
            // is not attached as cause.
            e.printStackTrace();
            throw new AntillesException("Could not load model: " + e.getMessage() + "[" + e.getClass().getName() + "]");
        }
        return model;
    }

    @Override
    public boolean isEnabled() {
        // Enabled regardless of whether any debug files were found.
        return true;
    }


}
