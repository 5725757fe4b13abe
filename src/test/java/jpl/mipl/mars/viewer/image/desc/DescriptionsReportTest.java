/*
 * Runs two report mains on the shipped descriptions file found on the test classpath and checks
 * the text they print. The run helper builds the argument list with the file path first and any
 * chosen field names after it, so each test passes only its fields.
 */
package jpl.mipl.mars.viewer.image.desc;

import static jpl.mipl.SwingTestSupport.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** Reports of the shipped image_descriptions.xml, as their mains write them */
public class DescriptionsReportTest {

	interface Main {
		void run(String[] args) throws Exception;
	}

	static String run(Main main, String... fields) throws Exception {
		// getResource gives a URL. Going through toURI into a File yields a plain file path with
		// escapes decoded, which is the form the mains take as their first argument.
		String xml = new File(DescriptionsReportTest.class.getResource("/jpl/mipl/mars/viewer/image/desc/image_descriptions.xml")
				.toURI()).getPath();
		String[] args = new String[fields.length + 1];
		args[0] = xml;
		System.arraycopy(fields, 0, args, 1, fields.length);
		return printed(false, () -> main.run(args));
	}

	@Test
	public void simpleReportWritesTheChosenFields() throws Exception {
		String report = run(DescriptionsSimpleReport::main, "gen", "ovis");
		assertTrue(report, report.contains("Image type id: range\n\nGeneral:\n\tDistance of each pixel from the camera.\n\n"
				+ "Overlay:\n\tColoured over its source image"));
		// Only the gen and ovis fields were asked for, so the visualization section must not
		// appear.
		assertFalse(report.contains("Visualization:"));
	}

	@Test
	public void pdsReportDescribesEachMissionsProducts() throws Exception {
		String report = run(DescriptionsPdsReport::main);
		for (String mission : new String[] { "MER", "MSL", "NSYT", "PHX" })
			assertTrue(report.contains("MISSION: " + mission + "\n"));
		assertTrue(report, report.contains("Range: Distance of each pixel from the camera. The extras for this RDR are \n"
				+ "visualized as taking the original representation [the values as a greyscale \n"));
		assertTrue(report.contains(" + RNG, RNL, RNN, RNT: Distance of each pixel from the camera \n"));
	}
}
