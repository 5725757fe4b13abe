/*
 * Maps line and sample coordinates between image space and display space, both ways.
 */
package jpl.mipl.mars.viewer.util;

public interface LineSampleDisplayConverter {

    int getSampleFromImageToDisplay(int sampleFromImage);

    int getLineFromImageToDisplay(int lineFromImage);

    int getSampleFromDisplayToImage(int sampleFromDisplay);

    int getLineFromDisplayToImage(int lineFromDisplay);

}
