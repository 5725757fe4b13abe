package jpl.mipl.mars.viewer.mesh.antilles;

import java.util.List;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;
import jpl.mipl.mars.viewer.mesh.api.MeshWedgeTileLodIdentifier;
import jpl.mipl.mars.viewer.mesh.api.TextureInfo;
import jpl.mipl.mars.viewer.mesh.api.TileLodInfo;

/**
 * Convenience class to handle requesting data from the underlying
 * request implementation.
 * 
 */
public class AntillesRequestDispatcher {

	/**
	 * Every request method calls through this without a null check, so the no-argument constructor
	 * leaves the dispatcher unusable until this field is assigned.
	 */
	protected AntillesServiceAsync requestService;

	/**
	 * Construct with a request implementation.
	 */
	public AntillesRequestDispatcher(AntillesServiceAsync requestImpl) {
		requestService = requestImpl;
		// Runs after the service is assigned, so overrides can use it. Subclass field initializers
		// have not run yet at this point.
		init();
	}

	/**
	 * Default constructor.
	 */
	public AntillesRequestDispatcher() {
		this(null);
	}

	/**
	 * Initialize state. Subclasses should override this as appropriate.
	 */
	protected void init() {

	}

	/**
	 * Request the metadata for a given mesh identifier.
	 * 
	 * @param meshId mesh identifier
	 */
	public void requestMetadata(MeshReference meshId) {
		requestService.requestMetadata(meshId);
	}

	/**
	 * Request the contents of a mesh.
	 * 
	 * @param meshInfo mesh meta-data describing mesh
	 * @param lodList list of tile-lods to request
	 * 
	 * @return always -1
	 */
	public long requestData(MeshInfo meshInfo, List<MeshWedgeTileLodIdentifier> lodList) 
	{
		// A texture failure is only logged, so the tile-lod requests below are still sent.
		try {
			TextureInfo ti = meshInfo.getTextureInfo();
			requestService.requestTexture(ti);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		for(MeshWedgeTileLodIdentifier lodId : lodList) {
			String tileId = lodId.getTileId();
			String lodName = lodId.getLodId();
			// This lookup is outside the try, so an exception here stops the remaining tile-lod
			// requests.
			TileLodInfo tli = meshInfo.getTileInfo(tileId).getLodInfo(lodName);
			
			try {
				requestService.requestLodData(tli);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * Cancel any previous requests.
	 */
	public void cancelRequests() {
		requestService.cancelAll();
	}
}
