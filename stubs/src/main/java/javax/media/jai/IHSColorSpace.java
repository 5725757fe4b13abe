/* Stand-in for Java Advanced Imaging (JAI) IHSColorSpace: intensity, hue (0..2*PI) and saturation as a ColorSpace. */
package javax.media.jai;

import java.awt.color.ColorSpace;

public final class IHSColorSpace extends ColorSpace {
    private static final IHSColorSpace INSTANCE = new IHSColorSpace();
    private static final double PI2 = 2 * Math.PI, SQRT3 = Math.sqrt(3);

    private IHSColorSpace() {
        super(TYPE_HSV, 3);
    }

    public static IHSColorSpace getInstance() {
        return INSTANCE;
    }

    @Override
    public float getMinValue(int component) {
        return 0f;
    }

    @Override
    public float getMaxValue(int component) {
        return component == 1 ? (float) PI2 : 1f;
    }

    /** {intensity, hue, saturation} to sRGB, all in 0..1 except hue in 0..2*PI. */
    @Override
    public float[] toRGB(float[] ihs) {
        double i = ihs[0], h = ihs[1], s = ihs[2], r, g, b;
        if (s == 0) {
            r = g = b = i;
        } else if (h >= PI2 / 3 && h <= 2 * PI2 / 3) {
            r = (1 - s) * i;
            double c1 = 3 * i - r, c2 = SQRT3 * (r - i) * Math.tan(h);
            g = (c1 + c2) / 2;
            b = (c1 - c2) / 2;
        } else if (h > 2 * PI2 / 3) {
            g = (1 - s) * i;
            double c1 = 3 * i - g, c2 = SQRT3 * (g - i) * Math.tan(h - PI2 / 3);
            b = (c1 + c2) / 2;
            r = (c1 - c2) / 2;
        } else {
            b = (1 - s) * i;
            double c1 = 3 * i - b, c2 = SQRT3 * (b - i) * Math.tan(h - 2 * PI2 / 3);
            r = (c1 + c2) / 2;
            g = (c1 - c2) / 2;
        }
        return new float[] {clamp(r), clamp(g), clamp(b)};
    }

    @Override
    public float[] fromRGB(float[] rgb) {
        double r = rgb[0], g = rgb[1], b = rgb[2], i = (r + g + b) / 3;
        double d = Math.sqrt((r - g) * (r - g) + (r - b) * (g - b)), h = PI2;
        if (d > 0) {
            h = Math.acos(Math.max(-1, Math.min(1, ((r - g) + (r - b)) / (2 * d))));
            if (g < b) {
                h = PI2 - h;
            }
        }
        double s = i == 0 ? 0 : 1 - Math.min(r, Math.min(g, b)) / i;
        return new float[] {(float) i, (float) h, (float) s};
    }

    @Override
    public float[] toCIEXYZ(float[] ihs) {
        return getInstance(CS_sRGB).toCIEXYZ(toRGB(ihs));
    }

    @Override
    public float[] fromCIEXYZ(float[] xyz) {
        return fromRGB(getInstance(CS_sRGB).fromCIEXYZ(xyz));
    }

    private static float clamp(double v) {
        return (float) Math.max(0, Math.min(1, v));
    }
}
