/*
 * Reports this single-axis content's pixel data under the one key "x", whatever the band count,
 * and passes every constructor argument straight to the single-axis superclass.
 */
package jpl.mipl.mars.viewer.image;

import javax.media.jai.RenderedOp;

import jpl.mipl.mars.viewer.api.PropertyManager;

/**
 * Single axis content whose data node is labelled "x".
 */


public class RdrXxxImageContent extends RdrXyzSingleAxisImageContent {

   private final String __classname = RdrXxxImageContent.class.getName();

   public RdrXxxImageContent(String xx, String tag, PropertyManager vm){
      super(xx, tag, vm);
   }

   public RdrXxxImageContent(RenderedOp r, String xx, String tag, PropertyManager vm) {
      super(r, xx, tag, vm);
   }

     protected String[] getDataNodeKeys() {

   return new String[] {"x"};
   }



}
