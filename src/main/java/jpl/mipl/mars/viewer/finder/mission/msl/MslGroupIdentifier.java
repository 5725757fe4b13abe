/*
 * Builds a grouping key for an image pathname by joining the finder's sclk, a fixed slice of the
 * pathname and the instrument category with underscores.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.util.GroupIdentifier;

public class MslGroupIdentifier implements GroupIdentifier
{
	protected MarsImageFileFinder finder;

	public MslGroupIdentifier(MarsImageFileFinder finder)
	{
		this.finder = finder;
	}

	@Override
	public String getGroupId(String pathname)
	{
		String sclk = finder.extractSclk(pathname);
		String sequence = "";

		String instrCategory = finder.extractInstrumentCategory(pathname);
		if (instrCategory == null)
			instrCategory = "";

		// Only pathnames over 32 characters yield a sequence: the 16 characters ending 6 before
		// the end, e.g. indices 18 to 33 of a 40-character name.
		if (pathname.length() > 32)
			sequence = pathname.substring(pathname.length() - 22, pathname.length() - 6);

		String id = sclk + "_" + sequence + "_" + instrCategory;
		return id;

	}

}
