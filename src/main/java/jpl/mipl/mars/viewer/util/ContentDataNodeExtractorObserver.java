/*
 * Callback that tells a listener which list position of a ContentDataNodeExtractor was refreshed.
 */
package jpl.mipl.mars.viewer.util;

public interface ContentDataNodeExtractorObserver
{
    public void extractorUpdateOccurred(int index);
}
