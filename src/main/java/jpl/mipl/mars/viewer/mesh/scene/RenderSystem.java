/*
 * Contract for a 3D render back end that is placed into a Swing parent panel, hands out a scene
 * loader and a scene for adding content, can be reset, receives mesh events and accepts error
 * handlers.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import java.io.File;

import javax.swing.JPanel;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public interface RenderSystem {
    public void setViewPanelParent(JPanel viewPanelParent);

    public void initialize();

    public void setFileFinder(MarsImageFileFinder finder);

    public SceneLoader getSceneLoader();

    /**
     * Returns a reference to the scene associated with this application.
     */
    public RenderSystemScene getScene();

    public boolean isEnabled();

    public void reset();

    public void setSessionId(String currentSessionId);


    public void addErrorHandler(RenderSystemErrorHandler errHandler);
    public void eventOccurred(RenderSystemEvent event);

    public void saveScreenshot(File file, Object format);
}
