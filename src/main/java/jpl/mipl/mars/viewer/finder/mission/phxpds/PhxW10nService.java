/*
 * Adds two builders of query URLs to the w10n service; the finders pass each returned URL to
 * queryFiles.
 */
package jpl.mipl.mars.viewer.finder.mission.phxpds;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

public interface PhxW10nService extends W10nService {

  URL[] getEdrQueryUrls(URL url,  String solStr, String [] themPaths);
  
  /**
   * The shown finder passes null for edrWildcard and a wildcard built from the EDR file name.
   */
  URL[] getRdrQueryUrls(URL treeRootUrl, URL edrUrl, String[] otherPaths, String solStr, String edrWildcard, String wildcard);
}
