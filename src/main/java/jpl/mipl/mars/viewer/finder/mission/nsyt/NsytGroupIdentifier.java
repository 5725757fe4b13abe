package jpl.mipl.mars.viewer.finder.mission.nsyt;

import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

/**
 * Instances of this class will return a String which will uniquely
 * identify the nsyt group of the given path
 * 
 *
 */
public class NsytGroupIdentifier 
	implements GroupIdentifier 
{
	protected NsytImageFileFinder finder = null;

	public NsytGroupIdentifier(NsytImageFileFinder finder)
	{
		this.finder = finder;
	}

	/**
	 * Images that share this key are grouped together.
	 */
	@Override
	public String getGroupId(String path) 
	{
		String	stereoId = finder.extractStereoId(path),
				epochId = finder.extractEpoch(path),
				sol = finder.extractSol(path),
				meshId = finder.extractMeshId(path),
				seqId = finder.extractSequenceId(path);
		
		// for stereo id 000, add eye and sclk
		if ("000".equals(stereoId)) {
			String
				sclk = finder.extractSclk(path),
				eye = finder.extractEye(path);
			stereoId += eye + sclk;
		}
		
		// The fields are joined with no separator, so equal keys need equal field values in the
		// same order.
		return stereoId + epochId + sol + meshId + seqId;
	}
	


}
