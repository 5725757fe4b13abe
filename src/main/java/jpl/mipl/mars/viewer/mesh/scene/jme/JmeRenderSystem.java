/*
 * Adapts a MivSimpleApplication to the RenderSystem contract. The constructor registers itself
 * with the application and builds a scene loader over an asset manager reference. It wraps the
 * application's root node in a JmeRenderSystemScene and prepares a Swing panel that receives the
 * application's view component on the event thread. Errors reported by the application pass
 * through an inner handler to each handler registered here. reset removes the scene's wedges and
 * then clears the application's cache.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.SimpleApplication;
import com.jme3.asset.AssetManager;
import com.jme3.scene.Node;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystem;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemErrorHandler;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemEvent;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.SceneLoader;
import jpl.mipl.mars.viewer.mesh.scene.jme.app.MivSimpleApplication;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.AppThenDefaultAssetManagerRef;

public class JmeRenderSystem implements RenderSystem {
    /**
     * Created in initUI; the view component is added to it later on the Swing event thread, so it
     * can still be empty right after construction.
     */
    JPanel _panel;

    MivSimpleApplication _jmeApplication;

    /**
     * Shared by the scene loader and getAssetManager, so both resolve assets the same way.
     */
    AssetManagerRef _assManRef;
    JmeSceneLoader _sceneLoader;
    JmeRenderSystemScene _sceneInterface;
    boolean _isEnabled;

    /**
     * Set to true in init and never changed here, so every reset also clears the application
     * cache.
     */
    boolean _clearCacheOnReset;

    /**
     * A Vector guarded by explicit synchronized blocks, so add, remove and fire never interleave.
     */
    protected List<RenderSystemErrorHandler> _errorHandlers;
    protected ApplicationErrorHandler appErrHandler;

    public JmeRenderSystem(MivSimpleApplication jmeApplication) {
        _jmeApplication = jmeApplication;
        init();
    }

    protected void init() {
        _jmeApplication.setRenderSystem(this);

        _errorHandlers = new Vector<RenderSystemErrorHandler>();

        this.appErrHandler = new ApplicationErrorHandler();

        _assManRef = new AppThenDefaultAssetManagerRef(_jmeApplication);
        _sceneLoader = new JmeSceneLoader(_assManRef);

        Node rootNode = _jmeApplication.getRootNode();

        // appErrHandler forwards to fireErrorEvent, so handlers added later through
        // addErrorHandler still receive application errors.
        _jmeApplication.addErrorHandler(appErrHandler);

        _sceneInterface = new JmeRenderSystemScene(rootNode, _jmeApplication);

        _clearCacheOnReset = true;

        initUI();
    }

    public AssetManager getAssetManager() {
        return this._assManRef.get();
    }

    protected void initUI() {
        final JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // The view component is read on the Swing event thread; on the AWT panel path,
        // JmeRenderSystemBuilder queued setViewComponent earlier, and the event queue runs tasks
        // in order. If the component is still null here, the panel stays empty.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Component comp = _jmeApplication.getViewComponent();
                if (comp != null)
                    panel.add(comp, BorderLayout.CENTER);
            }
        });

        _panel = panel;
        // Reported enabled as soon as the panel exists, even before the view component has been
        // added to it.
        _isEnabled = true;
    }

    public MivSimpleApplication getApplication() {
        return _jmeApplication;
    }

    public JPanel getPanel() {
        return _panel;
    }

    @Override
    public void setViewPanelParent(JPanel viewPanelParent) {
        // The panel is detached from any previous container first, so it can move between parents;
        // a null argument only detaches it.
        Container parent = this._panel.getParent();

        if (parent != null)
            parent.remove(this._panel);

        if (viewPanelParent != null) {
            // Everything already in the new parent is removed, so the render panel becomes its
            // only child.
            viewPanelParent.removeAll();
            viewPanelParent.setLayout(new BorderLayout());
            viewPanelParent.add(this._panel, BorderLayout.CENTER);
        }
    }

    @Override
    public void initialize() {
    }

    /**
     * Not part of RenderSystem. It starts the canvas, then switches the fly-by camera to
     * drag-to-rotate on the application's update thread via enqueue, so the mouse turns the view
     * only while dragging.
     */
    public void run() {
        _jmeApplication.startCanvas();

        _jmeApplication.enqueue(new Callable<Void>() {
            @Override
            public Void call() {
                if (_jmeApplication instanceof SimpleApplication)
                    ((SimpleApplication)_jmeApplication).getFlyByCamera().setDragToRotate(true);
                return null;
            }
        });
    }

    @Override
    public void setFileFinder(MarsImageFileFinder finder) {
        // N/A
    }

    @Override
    public void setSessionId(String sessionId) {
        // N/A
    }

    @Override
    public SceneLoader getSceneLoader() {
        return this._sceneLoader;
    }

    @Override
    public RenderSystemScene getScene() {
        return this._sceneInterface;
    }

    @Override
    public boolean isEnabled() {
        return _isEnabled;
    }

    @Override
    public void reset() {
        // Wedge removal is queued to the application thread, so the cache clear below can run
        // before those removals take effect.
        this._sceneInterface.reset();

        if (this._clearCacheOnReset) {
            this._jmeApplication.clearCache();
        }
    }


    @Override
    public void eventOccurred(RenderSystemEvent event) {
        if (event == null)
            return;

        // Only EVENT_MESH_DONE is forwarded to the application; error, cancelled and undefined
        // events are dropped.
        switch (event.getEventType()) {
            case RenderSystemEvent.EVENT_MESH_DONE:
                _jmeApplication.eventOccurred(event);
                break;
        }
    }


    @Override
    public void addErrorHandler(RenderSystemErrorHandler errHandler) {
        synchronized(this._errorHandlers) {
            // A handler already in the list is not added again, so registering it twice still
            // calls it once per error.
            if (!this._errorHandlers.contains(errHandler)) {
                this._errorHandlers.add(errHandler);
            }
        }
    }

    public void removeErrorHandler(RenderSystemErrorHandler errHandler) {
        synchronized(this._errorHandlers) {
            if (this._errorHandlers.contains(errHandler)) {
                this._errorHandlers.remove(errHandler);
            }
        }
    }

    protected void fireErrorEvent(String msg, Throwable t) {
        synchronized(this._errorHandlers) {
            // Handlers run in registration order on the thread that reports the error, while the
            // list lock is held.
            for (RenderSystemErrorHandler h : this._errorHandlers) {
                h.handleError(msg, t);
            }
        }
    }

    @Override
    public void saveScreenshot(File file, Object format) {
    }


    /**
     * Registered with the application in init; it passes each application error on to this render
     * system's handlers.
     */
    class ApplicationErrorHandler implements RenderSystemErrorHandler {
        @Override
        public void handleError(String msg, Throwable t) {
            JmeRenderSystem.this.fireErrorEvent(msg, t);
        }
    }
}
