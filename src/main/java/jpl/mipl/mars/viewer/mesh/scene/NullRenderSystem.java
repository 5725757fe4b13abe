/*
 * A RenderSystem that does nothing: each setter and lifecycle call is ignored, each getter returns
 * null, and isEnabled reports false. RenderSystemFactory falls back to it when the jME render
 * system cannot be built.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import java.io.File;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class NullRenderSystem implements RenderSystem {

    @Override
    public void setViewPanelParent(JPanel viewPanelParent) {
        // N/A
    }

    public JPanel getPanel() {
        return null;
    }

    @Override
    public void initialize() {
        // N/A

    }

    @Override
    public void setFileFinder(MarsImageFileFinder finder) {
        // N/A
    }

    @Override
    public SceneLoader getSceneLoader() {
        // RenderSystemFactory.getSceneLoader passes this null straight on, so callers of that
        // method must check for null.
        return null;
    }

    @Override
    public RenderSystemScene getScene() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        // RenderSystemFactory stores this value in the application property manager, so the
        // fallback shows up there as disabled.
        return false;
    }

    @Override
    public void reset() {
        // N/A
    }

    @Override
    public void addErrorHandler(RenderSystemErrorHandler errHandler) {
        // N/A

    }

    @Override
    public void eventOccurred(RenderSystemEvent event) {
        // N/A

    }

    @Override
    public void saveScreenshot(File file, Object format) {
        // N/A
    }

    @Override
    public void setSessionId(String sessionId) {
        // N/A
    }

    public void addListener(Object listener) {
        // N/A
    }

}
