/*
 * Callback interface that receives a ContentTriple whenever an update occurs.
 */
package jpl.mipl.jade.tools.stereo.api;

public interface UpdateObserver {
	void updateOccured(ContentTriple ct);
}
