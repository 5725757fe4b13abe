/*
 * Picks one underlay from the candidate products. It keeps only those whose type the finder treats
 * as a source and that the image configuration does not mark overlayable. It then returns the
 * first or the last of those, depending on the mode. The configuration and its type lookup are
 * fetched once from the shared singleton during construction. With a null finder, no filtering
 * happens and the input is copied as is.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.UnderlySelector;
import jpl.mipl.mars.viewer.image.config.ImageConfiguration;
import jpl.mipl.mars.viewer.image.config.ImageConfigurationSingleton;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookup;
import jpl.mipl.mars.viewer.image.config.ImageTypeLookupException;

/**
 * Default, overridable implementation of an <code>UnderlySelector</code>.
 *
 * Will subset a list based on criteria, then select one according to a certain
 * selection scheme (default: first).
 *
 */

public class DefaultUnderlySelector implements UnderlySelector {
    public static final int MODE_FIRST = 0;
    public static final int MODE_LAST = 1;
    /**
     * MODE_FIRST is the mode used unless the two-argument constructor is given MODE_LAST.
     */
    public static final int MODE_DEFAULT = MODE_FIRST;

    protected int selectionMode;
    protected MarsImageFileFinder finder;
    protected ImageConfiguration ic;
    protected ImageTypeLookup imageLookup;

    public DefaultUnderlySelector(MarsImageFileFinder finder) {
        this.finder = finder;
        init();
    }

    /**
     * Any mode other than MODE_FIRST or MODE_LAST is ignored, which keeps MODE_DEFAULT.
     */
    public DefaultUnderlySelector(MarsImageFileFinder finder, int mode) {
        this(finder);
        if ((MODE_FIRST == mode) || (MODE_LAST == mode)) {
            selectionMode = mode;
        }
    }

    /**
     * Resets the mode to MODE_DEFAULT, so the two-argument constructor must apply its mode after
     * this runs, which it does after this(finder) returns.
     */
    protected void init() {
        selectionMode = MODE_DEFAULT;
        ic = ImageConfigurationSingleton.getConfiguration();
        imageLookup = ic.getImageLookup();
    }

    /**
     * First subsets list based on criteria, then selects one underlay based on selection scheme.
     * 
     * May return null
     */
    public Object select(List<Object> underlays) {
        // A null list gives null; an empty list, or one with no matching entries, also gives null
        // through selectFirst or selectLast.
        if (underlays == null)
            return null;

        List m = subsetUnderlays(underlays);

        Object selected = null;
        // A mode value other than the two constants, which a subclass could set through the
        // protected field, matches no case and leaves the result null.
        switch (this.selectionMode) {
        case MODE_FIRST:
            selected = selectFirst(m);
            break;
        case MODE_LAST:
            selected = selectLast(m);
            break;
        }

        return selected;
    }

    /**
     * Ignores the identity and selects as <code>select(List)</code> does.
     * 
     * May return null.
     */
    public Object select(List<Object> underlays, Object identity) {
        return select(underlays);
    }

    protected Object selectFirst(List<Object> list) {
        Object selected = null;
        if (list != null && !list.isEmpty()) {
            selected = (Object) list.get(0);
        }

        return selected;
    }

    protected Object selectLast(List<Object> list) {
        Object selected = null;
        if (list != null && !list.isEmpty()) {
            selected = (Object) list.get(list.size() - 1);
        }
        return selected;
    }

    /**
     * Only select items that match the criteria
     */
    protected List<Object> subsetUnderlays(List<Object> inputList) {
        List outputList = null;
        if (finder == null) {
            outputList = new ArrayList(inputList);
        } else {
            outputList = new ArrayList();

            // Each candidate is converted with toString, and that string rather than the original
            // object is what gets kept, so callers receive strings.
            for (Object o : inputList) {
                String s = o.toString();
                String imageTypeId = getProductId(s);
                boolean isOverlayable = isTypeOverlayable(imageTypeId);
                boolean isSource = isTypeSource(imageTypeId);

                if (!isOverlayable && isSource) {
                    outputList.add(s);
                }
            }
        }

        return outputList;
    }

    /**
     * Maps a product type id to an image type id within the finder's namespace; a lookup failure
     * yields null, and that null is then passed to isOverlayable.
     */
    protected String getImageId(String productId) {
        String imageTypeId = null;
        String product_ns = getProductNamespace();
        try {
            imageTypeId = ic.getImageTypeId(product_ns, productId);
        } catch (ImageTypeLookupException ite) {
            imageTypeId = null;
        }
        return imageTypeId;
    }

    protected String getProductId(String rdrId) {
        // The image type is extracted with role 0, while DefaultUiContext uses role 1 for display.
        return finder.extractImageType(rdrId, (short) 0);
    }

    protected String getProductNamespace() {
        return finder.getProductNamespace();
    }

    protected boolean isTypeOverlayable(String productId) {
        String imageId = getImageId(productId);
        boolean result = imageLookup.isOverlayable(imageId);
        return result;
    }

    protected boolean isTypeSource(String productId) {
        return finder.isTypeSource(productId);
    }
}
