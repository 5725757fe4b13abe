package jpl.mipl.mars.viewer.image;

/**
 * Utilities for using JAI's BandCombine operator.
 */
public class BandCombineUtil {
	
	/**
	 * Create a band combine matrix for a band select operation using
	 * band combine on a 3 band image.
	 * @param bandIndex: band to be selected 0..2
	 * @return band combine matrix for selecting that band
	 */
	public static double[][] createBandSelectMatrixFrom3(int bandIndex) {
		return createBandSelectMatrix(bandIndex,3);
	}
	
	/**
	 * A BandCombine matrix has one row per output band and bandCount+1 columns; the last column is
	 * a constant added to the result. For example, (1, 3) gives {{0,1,0,0}}. An index >= bandCount
	 * leaves the row all zero, so the output is constant 0. A negative index throws.
	 */
	public static double[][] createBandSelectMatrix(int bandIndex, int bandCount) {
		double[][] matrix = new double[1][bandCount+1]; //BandCombine applies an added element of 1
		for(int i=0; i<bandCount+1;i++) {
			matrix[0][i] = 0.0;
		}
		// only support selecting one band at the moment
		if(bandIndex < bandCount) {
			matrix[0][bandIndex] = 1.0;
		}
		return matrix;
	}
	
	/**
	 * Create a band combine matrix for a band select operation using
	 * band combine.
	 * <b>notional: see createBandSelectMatrix</b>
	 * @param bandsIndices: array of bands to be selected 0..(bandCount-1)
	 * @return band combine matrix for selecting those bands
	 */
	public static double[][] createBandsSelectMatrix(int[] bandsIndices, int bandCount) {
		// Builds one output row per index. Null or empty indices give a single all-zero row. For
		// example, ({2,0}, 3) gives {{0,0,1,0},{1,0,0,0}}.
		double[][] matrix = null;
		int indslen = (bandsIndices == null) ? 0 : bandsIndices.length;
		matrix = new double[indslen == 0 ? 1 : indslen][bandCount+1]; //BandCombine applies an added element of 1
		if(indslen == 0) {
				for(int i=0; i<bandCount+1;i++) {
					matrix[0][i] = 0.0;
				}
		} else {
			for(int b = 0; b < indslen; b++) {
				for(int i=0; i<bandCount+1;i++) {
					matrix[b][i] = 0.0;
				}
			}
			for(int b = 0; b < indslen; b++) {
				int indb = bandsIndices[b];
				if(bandCount > indb) {
					matrix[b][indb] = 1.0;
				}
			}
		}
		return matrix;
	}
	
	public static boolean useBandCombineOpForSelection() {
		return true;
	}
	
	/**
	 * Create a band combine matrix for a band combine op that
	 * adds the bands.
	 * @param bandCount number of bands of the source
	 * @return band combine matrix summing all bands
	 */
	public static double[][] createBandCombineAddMatrix(int bandCount) {
		// Sums every band with no offset. For example, 3 bands give {{1,1,1,0}}.
		double[][] matrix = new double[1][bandCount+1]; //BandCombine applies an added element of 1
		for(int i=0; i<bandCount;i++) {
			matrix[0][i] = 1.0; // add the bands 
		}
		matrix[0][bandCount] = 0.0; // this is the added element by BandCombine 
		return matrix;
	}

}
