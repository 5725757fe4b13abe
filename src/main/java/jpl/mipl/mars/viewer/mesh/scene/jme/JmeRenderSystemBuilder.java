/*
 * Creates the single JmeRenderSystem on first request. Unless a debug system property is true, it
 * lowers the root java.util.logging level. It instantiates the application class named by
 * getAppClassname by reflection and starts it either on a jME canvas or on an
 * AwtPanelsContextTheSequel context, whose AwtPanel becomes the application's view component.
 * Failures during the build yield null, which RenderSystemFactory replaces with NullRenderSystem.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.Application;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeCanvasContext;
import com.jme3.system.awt.AwtPanel;
import com.jme3.system.awt.AwtPanelsContext;
import com.jme3.system.awt.PaintMode;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.exten.AwtPanelsContextTheSequel;

public class JmeRenderSystemBuilder {
    public static final String DEFAULT_APP_CLASSNAME
            = "jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppV1";
    /**
     * Stays null after a failed build, so each later getRenderSystem call tries to build again.
     */
    static JmeRenderSystem _INSTANCE;

    protected static void checkSettings() {
        String key = "miv.mesh.jme.logging.debug";
        String val = System.getProperty(key);
        // If miv.mesh.jme.logging.debug is missing or anything other than true in any letter case,
        // the root logger drops to SEVERE, which hides warnings from jME and every other library
        // using java.util.logging.
        if (val == null || !Boolean.parseBoolean(val)) {
            // Get the default Logger:
            Logger defaultLogger = Logger.getLogger("");

            // Setup default logging level:
            defaultLogger.setLevel(Level.SEVERE);
        }
    }

    public static JmeRenderSystem getRenderSystem() {
        if (_INSTANCE == null) {
            synchronized (JmeRenderSystemBuilder.class) {
                // Runs on every entry into the lock, including retries after a failed build, and
                // before the instance is checked again.
                checkSettings();
                if (_INSTANCE == null) {
                    try {
                        _INSTANCE = build();
                    } catch (Exception e) {
                        e.printStackTrace();
                        _INSTANCE = null;
                    }
                }

            }
        }
        return _INSTANCE;
    }

    /**
     * Yields null rather than throwing when the application class cannot be loaded or is not a
     * MivSimpleApplication.
     */
    protected static JmeRenderSystem build() {
        JmeRenderSystem ret = null;
        MivSimpleApplication app = getApplication();
        if (app != null) {
            ret = new JmeRenderSystem(app);
        }
        return ret;
    }

    protected static MivSimpleApplication getApplication() {
        String classname = getAppClassname();

        MivSimpleApplication app = null;

        // Only this exact class name takes the canvas path; every other name, including
        // DEFAULT_APP_CLASSNAME, goes to createCanvasAwtPanel.
        if ("jpl.mipl.mars.viewer.mesh.scene.jme.app.MivMeshAppJmeV1".equals(classname)) {
            app = createCanvasJme(classname);
        } else {
            app = createCanvasAwtPanel(classname);
        }
        return app;
    }

    protected static String getAppClassname() {
        // Returns the constant, so getApplication takes the AWT panel branch.
        return DEFAULT_APP_CLASSNAME;
    }

    public static MivSimpleApplication loadFromClassname(String classname) {
        Application app = null;
        try {
            // Requires a public no-argument constructor. Load, instantiation and access failures
            // are printed and leave app null. A class that is not an Application throws
            // ClassCastException, which reaches the catch in getRenderSystem.
            app = (Application) Class.forName(classname).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (app == null)
            return null;

        // An Application that is not a MivSimpleApplication is discarded as null.
        if (app instanceof MivSimpleApplication) {
            return (MivSimpleApplication) app;
        } else {
            return null;
        }
    }

    public static MivSimpleApplication createCanvasJme(String classname) {
        MivSimpleApplication app = loadFromClassname(classname);
        if (app == null)
            return null;

        // Fixed 640 by 320 size; the same numbers are applied to the canvas below.
        AppSettings settings = new AppSettings(true);
        settings.setWidth(640);
        settings.setHeight(320);

        String strOldTgaFormat = System.getProperty("miv.mesh.opengl1.force");
        // Setting the system property miv.mesh.opengl1.force to true selects the LWJGL OpenGL 1
        // renderer.
        if (strOldTgaFormat != null && Boolean.parseBoolean(strOldTgaFormat))
            settings.setRenderer("LWJGL-OPENGL1");

        app.setPauseOnLostFocus(false);
        app.setSettings(settings);

        // The context and its canvas exist only after createCanvas, which the JmeCanvasContext
        // cast below relies on.
        app.createCanvas(); // create canvas!
        app.startCanvas();
        app.initialize();

        ((JmeCanvasContext) app.getContext()).getCanvas().setSize(
                settings.getWidth(), settings.getHeight());
        return app;
    }

    public static MivSimpleApplication createCanvasAwtPanel(String classname) {
        final MivSimpleApplication app = loadFromClassname(classname);
        if (app == null)
            return null;

        AppSettings settings = new AppSettings(true);
        // The custom context renders into AWT panels instead of opening its own window.
        settings.setCustomRenderer(AwtPanelsContextTheSequel.class);
        // Caps rendering at 60 frames per second.
        settings.setFrameRate(60);
        settings.setAudioRenderer(null);    // no sound in the mesh view; OpenAL fails without an audio device

        app.setPauseOnLostFocus(false);

        app.setSettings(settings);

        // Suppresses the jME settings dialog that start would otherwise show.
        app.setShowSettings(false);

        // A null context after start means startup failed; the thrown RuntimeException is caught
        // in getRenderSystem, which then returns null.
        app.start(); // context created!

        if (app.getContext() == null) {
            throw new RuntimeException("JME app initialization failed, no context available");
        }

        // On the Swing event thread, the new panel becomes the input source and the application's
        // view component, and the application becomes the context's system listener;
        // JmeRenderSystem later adds that component to its own panel.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                AwtPanelsContext ctx = (AwtPanelsContext) app.getContext();
                AwtPanel panel = ctx.createPanel(PaintMode.Accelerated);
                ctx.setInputSource(panel);
                ctx.setSystemListener(app);
                app.setViewComponent(panel);
            }
        });

        return app;
    }
}
