/*
 * Hands out a new VicarLineSampleDisplayConverter on every call.
 */
package jpl.mipl.mars.viewer.util;

/** Provides a LineSampleDisplayConverter instance.
 */
public class LineSampleDisplayConverterFactory {

    public static LineSampleDisplayConverter get() {
        return new VicarLineSampleDisplayConverter();
    }
}
