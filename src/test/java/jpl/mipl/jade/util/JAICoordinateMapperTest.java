/*
 * Checks JAICoordinateMapper on a JAI chain. A 40 x 30 one-band byte image with one white pixel at
 * (10, 20) is scaled threefold and turned a quarter turn. The pixel's position is mapped forward
 * into the turned result and must read 255 there. It is then mapped back to within 1e-6 of (10,
 * 20). Mapping back onto the constant image the pixels were copied from must give null.
 */
package jpl.mipl.jade.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.media.jai.InterpolationBilinear;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

import org.junit.Test;

public class JAICoordinateMapperTest {

	@Test
	public void mapsPointThroughScaleAndRotationAndBack() {
		// a marked pixel in a drawable image, zoomed and rotated as the disparity grid content does
		ParameterBlockJAI cpb = new ParameterBlockJAI("constant");
		cpb.setParameter("width", 40f);
		cpb.setParameter("height", 30f);
		cpb.setParameter("bandValues", new Byte[] { 0 });
		RenderedOp constant = JAI.create("constant", cpb);
		// The constant operation's result is not writable, so its pixels are copied into a
		// TiledImage (false: buffers not shared) whose Graphics2D can mark a pixel.
		TiledImage tiled = new TiledImage(constant, false);
		Graphics2D g = tiled.createGraphics();
		g.setColor(Color.white);
		// An outline of a 0 x 0 rectangle covers only the single pixel (10, 20).
		g.drawRect(10, 20, 0, 0);
		g.dispose();
		ParameterBlockJAI spb = new ParameterBlockJAI("scale");
		spb.setSource(tiled, 0);
		spb.setParameter("xScale", 3f);
		spb.setParameter("yScale", 3f);
		ParameterBlockJAI apb = new ParameterBlockJAI("affine");
		apb.setSource(JAI.create("scale", spb), 0);
		apb.setParameter("transform", AffineTransform.getRotateInstance(Math.PI / 2));
		apb.setParameter("interpolation", new InterpolationBilinear());
		RenderedOp rotated = JAI.create("affine", apb);

		Point2D p = JAICoordinateMapper.forwardMap(tiled, new Point2D.Double(10, 20), rotated);
		// Rounds to the nearest pixel, e.g. 30.6 becomes floor(31.1) = 31.
		int x = (int) Math.floor(p.getX() + 0.5), y = (int) Math.floor(p.getY() + 0.5);
		assertEquals(255, rotated.getData(new Rectangle(x, y, 1, 1)).getSample(x, y, 0));

		Point2D back = JAICoordinateMapper.backwardMap(rotated, p, tiled);
		assertEquals(10, back.getX(), 1e-6);
		assertEquals(20, back.getY(), 1e-6);
		assertNull(JAICoordinateMapper.backwardMap(rotated, p, constant));
	}
}
