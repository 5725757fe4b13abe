/*
 * Value object carrying an integer event type code and, optionally, the mesh it concerns.
 */
package jpl.mipl.mars.viewer.mesh.scene;

import jpl.mipl.mars.viewer.mesh.api.MeshReference;

public class RenderSystemEvent {

    /**
     * The no-argument constructor leaves eventMode at this value; JmeRenderSystem acts only on
     * EVENT_MESH_DONE.
     */
    public static final int EVENT_UNDEFINED = 0;
    public static final int EVENT_MESH_DONE = 1;
    public static final int EVENT_MESH_ERROR = 2;
    public static final int EVENT_MESH_CANCELLED = 3;

    protected int eventMode;
    /**
     * Stays null when the event is built without a reference.
     */
    protected MeshReference meshRef;

    public RenderSystemEvent() {
    }

    public RenderSystemEvent(int eventMode) {
        this.eventMode = eventMode;
    }

    public RenderSystemEvent(int eventMode, MeshReference meshRef) {
        this.eventMode = eventMode;
        this.meshRef = meshRef;
    }

    public int getEventType() {
        return this.eventMode;
    }

    public MeshReference getReference() {
        return this.meshRef;
    }

}
