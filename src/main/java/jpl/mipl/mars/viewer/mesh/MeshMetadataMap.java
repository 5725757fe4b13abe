/*
 * Keeps mesh metadata keyed by mesh reference. A reference must first be registered with
 * addReference, which stores a null entry. Only after that does addInfo store anything. getInfo
 * returns null both for unknown references and for registered ones that have no info yet; contains
 * tells the two apart.
 */
package jpl.mipl.mars.viewer.mesh;

import java.util.HashMap;
import java.util.Map;

import jpl.mipl.mars.viewer.mesh.api.MeshInfo;
import jpl.mipl.mars.viewer.mesh.api.MeshReference;

public class MeshMetadataMap
{
    Map<MeshReference,MeshInfo> referenceToInfoMap;


    public MeshMetadataMap()
    {
        init();
    }

    protected void init()
    {
        referenceToInfoMap = new HashMap<MeshReference,MeshInfo>();
    }


    public void addReference(MeshReference reference)
    {
        // Re-adding a known reference replaces any info it has with null.
        referenceToInfoMap.put(reference, null);
    }


    public void addInfo(MeshReference reference, MeshInfo info)
    {
        // Info for a reference that was never registered is silently dropped.
        if(referenceToInfoMap.containsKey(reference))
        {
            referenceToInfoMap.put(reference, info);
        }
    }


    public MeshInfo getInfo(MeshReference reference)
    {
        return referenceToInfoMap.get(reference);
    }


    public void clear()
    {
        referenceToInfoMap.clear();
    }


    public boolean contains(MeshReference reference)
    {
        return referenceToInfoMap.containsKey(reference);
    }
}
