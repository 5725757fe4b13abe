/*
 * Extends W10nService with builders of the URLs to query for a sol's EDRs and for an EDR's RDRs.
 */
package jpl.mipl.mars.viewer.finder.mission.merpds;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

public interface MerPdsW10nService extends W10nService {
  URL[] getEdrQueryUrls(URL treeRoot, String sol, String[] instrumentPaths);
  URL[] getRdrQueryUrls(URL treeRoot, URL edrUrl, String who, String filters, String wildcardExp);
}
