/*
 * Builds the list of per-image label trees that a tree view shows, one root node per image, in
 * display order. The constructor that takes an image set picks the image positions that match the
 * given content's geometry and then builds the list. Images whose content is not yet available get
 * a placeholder root with a single "Loading..." child. A later refreshEntry call swaps in the real
 * tree and tells the registered observer on the Swing event thread. The list constructor builds
 * the list at once from contents that are already loaded.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import jpl.mipl.mars.viewer.image.RdrImageContent;
import jpl.mipl.mars.viewer.ui.LazyTreeNodeEntry;

public class ContentDataNodeExtractor
{
    public static final String DEFAULT_ROOT_NAME = "Default";
    public static final String LOADING_NAME = "Loading...";

    /**
     * Source of image nodes. Only the image-set constructors set it.
     */
    RdrImageSet imageSet;
    /**
     * Maps a list position to an image-set index. Position i in dataList shows the image at
     * properIndices[i].
     */
    int[] properIndices;
    List<DefaultMutableTreeNode> dataList;

    ContentDataNodeExtractorObserver observer;
    /**
     * Passed to getImageContent when the list is built. It decides whether content is built now or
     * left for a later refresh.
     */
    boolean forceBuild = false;
    
    public ContentDataNodeExtractor()
    {
        dataList = new ArrayList();
    }

    public ContentDataNodeExtractor(RdrImageSet imageSet, RdrImageContent content)
    {
        this(imageSet, content, false);
    }

    public ContentDataNodeExtractor(RdrImageSet imageSet, RdrImageContent content, boolean fBuildTree)
    {
        this.imageSet = imageSet;
        dataList = new ArrayList<DefaultMutableTreeNode>();

        forceBuild = fBuildTree;
        // Must run before refreshFromImageSet, which walks properIndices.
        initIndices(content);
        refreshFromImageSet();
    }

    public ContentDataNodeExtractor(List<RdrImageContent> contents)
    {
        dataList = new ArrayList<DefaultMutableTreeNode>();

        DefaultMutableTreeNode rootNode;
        for (int i = 0; i < contents.size(); i++)
        {
            rootNode = null;
            RdrImageContent content = (RdrImageContent) contents.get(i);
            if (content != null)
            {
                rootNode = content.getDataNode();
            }
            else
            {
                // Positions are 1-based in the label, so the null entry at index 0 becomes "Image
                // 1" with an "N/A" child.
                String contentLabel = "Image " + (i+1);
                rootNode = new DefaultMutableTreeNode(contentLabel);
                DefaultMutableTreeNode dataNode = new DefaultMutableTreeNode("N/A");
                rootNode.add(dataNode);
            }
            dataList.add(rootNode);
        }
    }

    protected void initIndices(RdrImageContent content)
    {
        int geomType = content.getGeometryType();
        int scansamps = content.getSizeType();
        // The size type read above does not affect which indices are chosen; only the geometry
        // type does.
        properIndices = imageSet.getIndicesForGeometry(geomType);
    }

    public List<DefaultMutableTreeNode> getDataList()
    {
        return dataList;
    }

    protected void refreshFromImageSet()
    {
        // Builds into a new list and assigns it at the end, so dataList is replaced whole rather
        // than changed in place.
        List<DefaultMutableTreeNode> tmpList = new ArrayList<DefaultMutableTreeNode>();
        for (int i = 0; i < properIndices.length; i++)
        {
            int index = properIndices[i];
            RdrImageContent content = null;
            RdrImageNode imageNode = imageSet.getNode(index);
            if (imageNode != null)
            {
                content = imageNode.getImageContent(0, forceBuild);
            }

            DefaultMutableTreeNode rootNode = null;
            if (content != null)
            {
                rootNode = content.getDataNode();
            }
            else
            {
                // Placeholder entry whose contents are loaded later
                String fmtImageType = imageNode.getShortDisplayName();
                
                // Stores the list position i, not the image-set index. This is the same index that
                // refreshEntry later expects.
                LazyTreeNodeEntry lazyNodeEntry = new LazyTreeNodeEntry(fmtImageType, i);
                rootNode = new DefaultMutableTreeNode(lazyNodeEntry);
                DefaultMutableTreeNode dataNode = new DefaultMutableTreeNode(LOADING_NAME);
                
                rootNode.add(dataNode);
            }
            tmpList.add(rootNode);
        }
        dataList = tmpList;
    }

    public void refreshEntry(int index, boolean fLoadLabel)
    {
        _refreshEntry(index, fLoadLabel);
    }

    /**
     * Does nothing for an index outside properIndices. If no content comes back, the old
     * placeholder stays, but the observer is still told about the index.
     */
    public void _refreshEntry(int index, boolean fLoadLabel)
    {
        if (index >= 0 && index < properIndices.length)
        {
            int directIndex = properIndices[index];
            RdrImageContent content = null;
            RdrImageNode imageNode = imageSet.getNode(directIndex);
            if (imageNode != null)
            {
                content = imageNode.getImageContent(0, fLoadLabel);
            }
            if (content != null)
            {
                DefaultMutableTreeNode rootNode = content.getDataNode();
                dataList.set(index, rootNode);
            }
            triggerUpdateEvent(index);
        }
    }

    public void setObserver(ContentDataNodeExtractorObserver observer)
    {
        this.observer = observer;
    }

    protected void triggerUpdateEvent(final int index)
    {
        if (observer != null)
        {
            // Delivers the callback later on the event dispatch thread, so listeners can touch
            // Swing components. The observer is checked again inside the Runnable because it may
            // be replaced by null before the Runnable runs.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if (observer != null)
                    {
                        observer.extractorUpdateOccurred(index);   
                    }
                }
            });
        }
    }
}
