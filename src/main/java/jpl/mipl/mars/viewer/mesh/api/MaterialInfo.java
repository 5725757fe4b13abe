/*
 * Supplies default ambient (Ka), diffuse (Kd) and specular (Ks) material coefficients as
 * four-element arrays: three equal colour components followed by opacity 1.0.
 */
package jpl.mipl.mars.viewer.mesh.api;

public class MaterialInfo
{
	public final static double DEFAULT_OPACITY_VALUE = 1.0;
	public final static double DEFAULT_Ka_VALUE = 0.2; 
	public final static double DEFAULT_Kd_VALUE = 0.8;
	public final static double DEFAULT_Ks_VALUE = 0.0;

	/**
	 * The arrays are static and the getters return them directly, so all instances share them and
	 * a write through any getter changes the values every instance sees.
	 */
	static double[] Ka_values = { DEFAULT_Ka_VALUE,DEFAULT_Ka_VALUE,DEFAULT_Ka_VALUE, DEFAULT_OPACITY_VALUE};
	static double[] Kd_values = {DEFAULT_Kd_VALUE,DEFAULT_Kd_VALUE,DEFAULT_Kd_VALUE, DEFAULT_OPACITY_VALUE };
	static double[] Ks_values = { DEFAULT_Ks_VALUE,DEFAULT_Ks_VALUE,DEFAULT_Ks_VALUE, DEFAULT_OPACITY_VALUE };

	public double[] getKaValues()
	{
		return Ka_values;
	}

	public double[] getKdValues()
	{
		return Kd_values;
	}

	public double[] getKsValues()
	{
		return Ks_values;
	}
}
