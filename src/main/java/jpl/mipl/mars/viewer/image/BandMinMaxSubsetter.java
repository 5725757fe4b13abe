package jpl.mipl.mars.viewer.image;

import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/**
 * Class to band select (ie, subset bands) and then apply the Min or Max operator
 * on them (to give a combined grayscale image for display).
 */
public class BandMinMaxSubsetter {

	//job is to band select and combine using min or max and provide the final image
	public static final int MODE_MIN = 0;
	public static final int MODE_MAX = 1;
	protected static final int MODE_DEFAULT = MODE_MIN;
	//min or max mode
	protected int extremaMode;
	//overall combination op
	protected ParameterBlockJAI finalPb = null;
	protected RenderedOp finalOp = null;
	//default image: an image to show when not band combining
	protected RenderedOp defaultOp = null;
	//source image for band selection
	protected RenderedOp sourceOp = null;
	//band selection operators that create band select on the source
	protected List<ParameterBlockJAI> bandSelectPBList;
	protected List<RenderedOp> bandSelectROList;
	//max/min operators (PlanarImages)
	protected List<ParameterBlockJAI> minmaxPBList;
	protected List<RenderedOp> minmaxROList;
	//TODO: implement a preference for band combine for band select or jai's BandSelect
	boolean useBandCombineForSelection = true;

	protected int numberOfActiveImages = 0;

	/**
	 * 
	 * @param mode : MODE_MIN or MODE_MAX for Min or Max op
	 * @param defaultImage : image to provide if not band combine
	 */
	public BandMinMaxSubsetter(int mode, final RenderedOp defaultImage) {
		this.extremaMode = mode;
		defaultOp = defaultImage;
		bandSelectPBList = new Vector<ParameterBlockJAI>();
		bandSelectROList = new Vector<RenderedOp>();
		minmaxPBList = new Vector<ParameterBlockJAI>();
		minmaxROList = new Vector<RenderedOp>();
		//
		finalPb = new ParameterBlockJAI("scale");
		finalPb.setSource(defaultOp, 0);
		finalOp =  JAI.create("scale", finalPb);
	}

	/**
	 * Set the source image for band select
	 */
	public void setSourceImage(RenderedOp sourceImage) {
		sourceOp = sourceImage;
	}
	
	/**
	 * Set the bandIndices to be band selected 
	 */
	public void setBandIndices(int[] bandIndices)  {
		// With no source set, the default image is shown and numberOfActiveImages keeps its
		// previous value.
		int nb = 0; // total # of bands of the source
		if(sourceOp != null) {
			nb = sourceOp.getNumBands();
		} else {
			//no source: for now just show default op
			finalPb.setSource(defaultOp, 0);
			finalOp.setParameterBlock(finalPb);
			return;
		}
		int indslen = (bandIndices == null) ? 0 : bandIndices.length;
		//try to avoid rebuilding too much
		numberOfActiveImages = indslen;
		// add to minmax list if needed
		while(minmaxPBList.size() < indslen - 1) {
			RenderedOp newOp = null; 
			String opStr = (extremaMode == MODE_MAX) ? "Max" : "Min";
			ParameterBlockJAI pblk = new ParameterBlockJAI(opStr);
			pblk.setSource(defaultOp, 0);
			pblk.setSource(defaultOp, 1);
			newOp = (RenderedOp) JAI.create(opStr, pblk); 
			minmaxPBList.add(pblk); 
			minmaxROList.add(newOp);
		}
		//add to band select lists if needed
		while(bandSelectPBList.size() < indslen) {
			RenderedOp newop = null;
			ParameterBlockJAI pblk = null;
			if(useBandCombineForSelection) {
				pblk = new ParameterBlockJAI("BandCombine");
				// A placeholder that selects band 0; the matrix is replaced in the loop below.
				pblk.setParameter("matrix", BandCombineUtil.createBandSelectMatrix(0, nb));
				pblk.setSource(sourceOp, 0);
				newop = (RenderedOp) JAI.create("BandCombine", pblk); 
			} else {
				pblk = new ParameterBlockJAI("BandSelect");
				int bsi[] = { 0 };
				pblk.setParameter("bandIndices", bsi);
				pblk.setSource(sourceOp, 0);
				newop = (RenderedOp) JAI.create("BandSelect", pblk); 
			}
			bandSelectPBList.add(pblk); 
			bandSelectROList.add(newop);
		}
		//set the sources for all the band selects based on the indices
		for(int i = 0; i < indslen; i++) {
			ParameterBlockJAI pblk = null; 
			RenderedOp rop = null;
			pblk = bandSelectPBList.get(i);
			rop = bandSelectROList.get(i);
			if(useBandCombineForSelection) {
				pblk.setParameter("matrix", BandCombineUtil.createBandSelectMatrix(bandIndices[i], nb));
				// The source is set again because setSourceImage may have changed it since the op
				// was built.
				pblk.setSource(sourceOp, 0);
			} else {
				int bsi[] = { bandIndices[i] };
				pblk.setParameter("bandIndices", bsi);
				pblk.setSource(sourceOp, 0);
			}
			rop.setParameterBlock(pblk);
		}
		//chain the band selects through the min/max ops
		RenderedOp pop = null; 
		if(bandSelectROList.isEmpty()) {
			pop = null;
		} else { 
			pop = bandSelectROList.get(0);
		}
		// This is a left fold. For 3 indices, minmax[0]=op(sel0,sel1) and
		// minmax[1]=op(minmax[0],sel2), so the result is the last used op, at index indslen-2.
		for(int i = 1; i < indslen; i++) {
			ParameterBlockJAI pblk = null; 
			pblk = minmaxPBList.get(i-1);
			RenderedOp mbop =  minmaxROList.get(i-1);
			RenderedOp lop = bandSelectROList.get(i);
			pblk.setSource(pop, 0);
			pblk.setSource(lop, 1);
			mbop.setParameterBlock(pblk);
			 pop = mbop;
		}
		if(indslen == 0) {
			finalPb.setSource(defaultOp, 0);
			finalOp.setParameterBlock(finalPb);
		} else if(indslen == 1) {
			//indexs len == 1
			RenderedOp bsop = bandSelectROList.get(0);
			finalPb.setSource(bsop, 0);
			finalOp.setParameterBlock(finalPb);
		} else {
			//>=2
			RenderedOp mbop =  minmaxROList.get(indslen-2);
			finalPb.setSource(mbop, 0);
			finalOp.setParameterBlock(finalPb);
		}
	}
	
	public RenderedOp getFinalImage() {
		return finalOp;
	}
	
	/**
	 * Drops all ops and images; getFinalImage returns null afterwards.
	 */
	public void nullify() {
		finalOp = null;
		finalPb = null;
		bandSelectROList.clear();
		bandSelectPBList.clear();
		minmaxROList.clear();
		minmaxPBList.clear();
		sourceOp = null;
		defaultOp = null;
	}
	
	/**
	 * Reads the first band of each active select and Min/Max op at one pixel. The 1x1 raster keeps
	 * image coordinates, so getPixel takes x, y directly.
	 */
	public String getPixelValue(int x, int y) {
		StringBuffer b = new StringBuffer();
		// for debugging: shows the band select and min/max values at a pixel
		String opStr = (extremaMode == MODE_MAX) ? "Max" : "Min";
		b.append("Mode{").append(opStr).append("} ");
		b.append("Select{");
		for(int i = 0; i < numberOfActiveImages; i++) {
			RenderedOp rop = bandSelectROList.get(i);
			double[] da = { 0.0 };
			double value = rop.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, da)[0];
			b.append(value).append(",");
		}
		b.append("}");
		b.append(" ");
		b.append("MinMax{");
		for(int i = 0; i < numberOfActiveImages - 1; i++) {
			RenderedOp rop = minmaxROList.get(i);
			double[] da = { 0.0 };
			double value = rop.getData(new Rectangle(x, y, 1, 1)).getPixel(x, y, da)[0];
			b.append(value).append(",");
		}
		b.append("}");
		return b.toString();
	}

}
