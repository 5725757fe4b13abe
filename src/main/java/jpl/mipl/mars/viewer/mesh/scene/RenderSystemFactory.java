/*
 * Lazily builds one process-wide RenderSystem. It tries the jME-based system first and falls back
 * to NullRenderSystem when building it throws or yields null. It then records whether the chosen
 * system is enabled, and its class name, in the application property manager.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.mesh.scene.jme.JmeRenderSystemBuilder;

public class RenderSystemFactory {

    /**
     * Assigned only inside createRenderSystem, which always leaves it non-null, so getRenderSystem
     * never returns null.
     */
    private static RenderSystem __RS_INSTANCE = null;

    private static final boolean _RenderSystemActivated = true;

    public static final String PROP_NAME_RS_ENABLED = "Prop__RenderSystem__isEnabled";
    public static final String PROP_NAME_RS_CLASSNAME = "Prop__RenderSystem__classname";

    public static RenderSystem getRenderSystem() {
        if (__RS_INSTANCE == null) {
            synchronized (RenderSystemFactory.class) {
                if (__RS_INSTANCE == null) {
                    createRenderSystem();
                }
            }
        }
        return __RS_INSTANCE;
    }

    protected static void createRenderSystem() {
        // Constant true, so the jME builder is always tried first.
        if (_RenderSystemActivated) {
            try {
                __RS_INSTANCE = JmeRenderSystemBuilder.getRenderSystem();
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Using default render system (which does nothing)");
                __RS_INSTANCE = null;
            }
        }
        // Reached both when the builder throws and when it returns null, since
        // JmeRenderSystemBuilder.getRenderSystem catches its own build failures and returns null.
        if (__RS_INSTANCE == null) {
            // create NULL RS
            __RS_INSTANCE = new NullRenderSystem();
        }

        // When no property manager is available, nothing is recorded and the render system is
        // still returned.
        PropertyManager propManager = ApplicationPropertyManager.get();
        if (propManager != null) {
            boolean isEnabled = __RS_INSTANCE.isEnabled();
            String name = __RS_INSTANCE.getClass().getName();
            propManager.setProperty(PROP_NAME_RS_ENABLED, isEnabled);
            propManager.setProperty(PROP_NAME_RS_CLASSNAME, name);
        }
    }

    public static SceneLoader getSceneLoader() {
        RenderSystem rs = getRenderSystem();
        if (rs != null)
            return rs.getSceneLoader();
        return null;
    }

}
