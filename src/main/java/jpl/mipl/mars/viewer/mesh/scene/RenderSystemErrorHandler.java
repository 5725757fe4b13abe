/*
 * Callback that receives an error message and its cause from a render system.
 */
package jpl.mipl.mars.viewer.mesh.scene;

public interface RenderSystemErrorHandler {
    void handleError(String error, Throwable t);
}
