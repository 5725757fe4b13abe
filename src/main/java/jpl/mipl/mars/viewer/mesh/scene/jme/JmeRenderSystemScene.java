/*
 * Keeps the jME scene graph under the application's root node in step with the wedges, models and
 * textures the viewer adds. The bookkeeping maps are updated on the calling thread, while each
 * change to the graph is wrapped in a Callable and enqueued to run on the application's update
 * thread. WedgeSceneBuilder turns a MeshInfo into a WedgeScene and JmeWedgeSceneGraph attaches it.
 * Textures become unshaded materials registered under a wedge texture id. initScene must run
 * before setAxisVisible, because it creates the axis node and its callables.
 */
package jpl.mipl.mars.viewer.mesh.scene.jme;

import com.jme3.app.Application;
import com.jme3.bounding.BoundingVolume;
import com.jme3.material.Material;
import com.jme3.scene.Node;
import com.jme3.texture.Texture;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.scene.ISceneModel;
import jpl.mipl.mars.viewer.mesh.scene.ISceneTexture;
import jpl.mipl.mars.viewer.mesh.scene.RenderSystemScene;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.AppAssetManagerRef;
import jpl.mipl.mars.viewer.mesh.scene.jme.util.SceneUtils;

public class JmeRenderSystemScene implements RenderSystemScene {

    protected Node rootNode;
    protected Application jmeApplication;
    /**
     * A Hashtable, so a null reference or MeshInfo throws on put; wedges are looked up by
     * reference here, then by MeshInfo in sceneMap.
     */
    protected Map<MeshReference, MeshInfo> metadataMap;
    /**
     * Keyed by the MeshInfo object itself, so lookups depend on MeshInfo's equals and hashCode.
     */
    protected Map<MeshInfo, WedgeScene> sceneMap;
    protected WedgeSceneBuilder wedgeSceneBuilder;
    protected SceneUtils sceneUtils;
    protected JmeWedgeSceneGraph sceneGraph;

    /**
     * Name of the texture parameter of jME's Unshaded material definition used by
     * createTexturableMaterial.
     */
    public static final String MATERIAL_TEXTURE_PROPERTY_NAME = "ColorMap";


    // axis support
    protected Callable<Object> addAxisCall;
    protected Callable<Object> removeAxisCall;
    protected Node axisMarker;
    /**
     * Holds the requested state at once; the matching attach or detach runs later on the
     * application thread.
     */
    protected boolean axisIsVisible = false;

    public JmeRenderSystemScene(Node rootNode, Application jmeApplication) {
        this.rootNode = rootNode;
        this.jmeApplication = jmeApplication;

        init();
    }

    protected void init() {
        metadataMap = new Hashtable<>();
        sceneMap = new Hashtable<>();

        this.sceneGraph = new JmeWedgeSceneGraph(rootNode);

        AppAssetManagerRef assManRef = new AppAssetManagerRef(this.jmeApplication);
        this.wedgeSceneBuilder = new WedgeSceneBuilder(assManRef);
        this.wedgeSceneBuilder.setDefaultMaterialEnabled(true);

        this.sceneUtils = new SceneUtils(assManRef);
    }


    /**
     * Builds the axis node and the callables that attach and detach it, and queues the attach if
     * the axis was already requested visible. setAxisVisible uses these callables, so initScene
     * has to be called first.
     */
    protected void checkDebug() {
        this.axisMarker = sceneUtils.createAxis();
        this.addAxisCall = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                rootNode.attachChild(axisMarker);
                return null;
            }
        };
        this.removeAxisCall = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                rootNode.detachChild(axisMarker);
                return null;
            }
        };

        if (this.axisIsVisible)
            this.jmeApplication.enqueue(addAxisCall);
    }



    @Override
    public void addWedge(MeshInfo meshInfo) {
        MeshReference ref = meshInfo.getReference();

        // A reference that is already present is ignored, so adding the same mesh twice builds
        // only one wedge.
        if (metadataMap.containsKey(ref))
            return;

        final WedgeScene wScene = this.wedgeSceneBuilder.build(meshInfo);

        // When the builder returns null nothing is recorded, so a later addWedge with the same
        // reference tries again.
        if (wScene == null)
            return;

        // keep track of the meshes added
        this.metadataMap.put(ref, meshInfo);

        // keep track of the scenes added
        this.sceneMap.put(meshInfo, wScene);

        // The maps are already updated when this is queued, so removeWedge can find the wedge even
        // before the attach has run.
        runInApp(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sceneGraph.addWedgeScene(wScene);
                return null;
            }
        });
    }


    /** Adds a model to the scene graph. */
    @Override
    public void addSceneModel(ISceneModel sceneModel) {
        // Models from another render system implementation are skipped without notice.
        if (!(sceneModel instanceof JmeSceneModel)) {
            return;
        }
        final JmeSceneModel jmeSceneModel = (JmeSceneModel)sceneModel;

        runInApp(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sceneGraph.addSceneModel(jmeSceneModel);
                return null;
            }
        });
    }

    @Override
    public void addSceneTexture(ISceneTexture sceneTexture) {
        // The metadata and its parent tile are read before the type check, so getParent() must be
        // non-null even for textures that are then skipped.
        TextureInfo texInfo = sceneTexture.getMetadata();
        final String tileId = texInfo.getParent().getId();
        final String textId = texInfo.getId();
        // Combines the tile id and texture id through the same WedgeSceneBuilder that builds the
        // wedges.
        final String fullTextId = this.wedgeSceneBuilder.buildWedgeTextureId(tileId, textId);
        texInfo.getReference();


        if (!(sceneTexture instanceof JmeSceneTexture)) {
            return;
        }
        final Texture texture = ((JmeSceneTexture)sceneTexture).getTexture();

        // Each texture gets its own new Unshaded material, with the texture set as its ColorMap
        // before it is handed to the graph.
        final Material matDefault = createTexturableMaterial();
        matDefault.setTexture(MATERIAL_TEXTURE_PROPERTY_NAME, texture);

        runInApp(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sceneGraph.addSceneMaterial(fullTextId, matDefault);
                return null;
            }
        });
    }

    /**
     * The Future returned by enqueue is discarded, so callers do not wait and the change happens
     * after they return.
     */
    protected void runInApp(Callable call) {
        this.jmeApplication.enqueue(call);
    }

    protected Material createTexturableMaterial() {
        Material matDefault = new Material(jmeApplication.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");

        return matDefault;
    }

    @Override
    public void removeWedge(MeshReference meshRef) {
        MeshInfo info = this.getInfo(meshRef);


        // make sure this mesh exists
        if (!this.metadataMap.containsKey(meshRef))
            return;


        MeshInfo meshInfo = this.metadataMap.get(meshRef);

        if (meshInfo == null)
            return;

        final WedgeScene wScene = this.sceneMap.get(meshInfo);

        if (wScene == null)
            return;


        // Detaching and clearing run on the application thread, after the map entries below have
        // already been dropped on this thread.
        runInApp(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sceneGraph.removeWedgeScene(wScene);
                wScene.clear();
                return null;
            }
        });

        // remove scene from this.sceneMap
        this.sceneMap.remove(meshInfo);

        // remove meshInfo from this.metadataMap
        this.metadataMap.remove(meshRef);

    }

    /**
     * Removes all wedges.
     */
    @Override
    public void removeAllWedges() {
        // The keys are copied first because removeWedge removes entries from metadataMap during
        // the loop; iterating the live key set would then fail.
        List<MeshReference> refs = new ArrayList<>(metadataMap.keySet());
        for (MeshReference ref : refs)
            removeWedge(ref);
    }


    protected MeshInfo getInfo(MeshReference meshRef) {
        return null;
    }



    public void reset() {
        this.removeAllWedges();
    }


    public void setAxisVisible(boolean isVisible) {
        // Requesting the current state does nothing, so the same callable is never queued twice in
        // a row.
        if (isVisible == this.axisIsVisible)
            return;

        this.axisIsVisible = isVisible;

        runInApp(this.axisIsVisible ? this.addAxisCall : this.removeAxisCall);
    }

    public boolean isAxisVisible() {
        return this.axisIsVisible;
    }

    public Node getRootNode() {
        return this.rootNode;
    }

    @Override
    public void initScene() {
        checkDebug();
    }

    /**
     * Returns the bounding volume of the scene graph, or null if there is no scene graph.
     */
    public BoundingVolume getBoundingVolume() {
        // sceneGraph is set in init, so after construction this branch is always taken.
        if (this.sceneGraph != null) {
            return this.sceneGraph.getBoundingVolume();
        }
        return null;
    }


    /**
     * Wireframe toggling also goes through the application queue, so it takes effect on a later
     * update.
     */
    public void setWireframeModeEnabled(final boolean val) {
        runInApp(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                sceneGraph.setWireframeEnabled(val);
                return null;
            }
        });
    }

    @Override
    public int getChildCount() {
        // Read directly on the calling thread, so the count can lag behind wedges whose callables
        // are still queued.
        return sceneGraph.getChildCount();
    }

}
