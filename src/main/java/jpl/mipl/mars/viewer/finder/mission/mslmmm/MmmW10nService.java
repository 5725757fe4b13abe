package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.net.URL;

import jpl.mipl.mars.viewer.finder.w10n.W10nService;

/**
 * Splits tree listings into several small query URLs, and the finder lists each one separately.
 * MmmV2OdsW10nImageFileFinder passes the formatted sol as firstComp. It passes a null
 * fullProductUrl when the EDR path is not a valid URL.
 */
public interface MmmW10nService
extends W10nService
{
   /**
    * Returns a list of queries for the entire data tree.
    * 
    * @return A list of queries, each of which queries a relatively small subset of the 
    * directory tree that is easily queried.  The list size and each of the queries depend
    * on the desired query capability.
    */
   public URL[] getEdrQueryUrls(URL root, String firstComp, String[] instrTypes);

   
   /**
    * Returns a list of queries for the entire data tree.
    * 
    * @return A list of queries, each of which queries a relatively small subset of the 
    * directory tree that is easily queried.  The list size and each of the queries depend
    * on the desired query capability.
    */
   public URL[] getRdrQueryUrls(URL root, URL fullProductUrl, String sol, String instrType, String wildcardStr);
   
}
