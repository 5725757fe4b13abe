package jpl.mipl.mars.viewer.finder.w10n;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import jpl.mipl.mars.viewer.api.FileResource;

/**
 * A w10n service that retrieves lists of files and folders together with
 * their metadata and locations.
 */
public interface W10nService {

	/**
	 * Returns the file entries listed at the URL; an unreadable listing yields an empty list.
	 */
	public List<FileResource> queryFiles(URL url) throws IOException;

	public List<FileResource> queryFolders(URL url) throws IOException;
	
}
