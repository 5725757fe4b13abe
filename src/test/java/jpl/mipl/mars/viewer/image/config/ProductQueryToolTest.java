/*
 * Runs the product query tool's main with one argument and compares what it prints with the
 * shipped configuration: one product type of a mission, the list of missions, and one mission's
 * product types.
 */
package jpl.mipl.mars.viewer.image.config;

import static jpl.mipl.SwingTestSupport.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductQueryToolTest {

	static String run(String arg) throws Exception {
		return printed(false, () -> ProductQueryTool.main(new String[] { arg }));
	}

	/** Queries of the shipped image_config.xml: a product type of a mission, the missions, a mission's product types */
	@Test
	public void reportsProductTypesOfShippedConfiguration() throws Exception {
		assertEquals("   MER:RNG  range    Distance of each pixel from the camera\n", run("MER:RNG"));
		// (?s) lets .* span the lines between the listed missions, so only MER as the first entry
		// and PHX as the last are fixed.
		assertTrue(run("-missions").matches("(?s)Mission namespaces:\n  MER:\n.*  PHX:\n"));
		String phx = run("PHX:");
		assertTrue(phx, phx.startsWith("Namespace PHX: \n"));
		assertTrue(phx, phx.matches("(?s).*\n   RNG +range +Distance of each pixel from the camera\n.*"));
	}
}
