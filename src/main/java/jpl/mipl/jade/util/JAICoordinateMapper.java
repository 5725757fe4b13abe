package jpl.mipl.jade.util;

import java.awt.geom.Point2D;
import java.awt.image.RenderedImage;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import javax.media.jai.RenderedOp;

/**
 * Maps points between the images of a JAI operation chain, through every
 * operation between them (scale, rotation and the like).
 */
public class JAICoordinateMapper {

	/**
	 * Maps a point of an image to an image computed from it.
	 * 
	 * @param src a source (direct or not) of dst
	 * @param pt  point in src coordinates
	 * @param dst the computed image
	 * @return the point in dst coordinates, or null if it cannot be mapped
	 */
	public static Point2D forwardMap(RenderedImage src, Point2D pt, RenderedImage dst) {
		// ops runs from the operation producing dst down to the one reading src. indices holds the
		// source index taken at each step.
		LinkedList<RenderedOp> ops = new LinkedList<RenderedOp>();
		LinkedList<Integer> indices = new LinkedList<Integer>();
		if (!findPath(dst, src, ops, indices, new IdentityHashMap<RenderedImage, Boolean>()))
			return null;
		// Points move toward dst from the operation nearest src. For dst = scale(rotate(src)), ops
		// is [scale, rotate]: rotate maps first, then scale. Mapping stops at the first null.
		while (pt != null && !ops.isEmpty())
			pt = ops.removeLast().mapSourcePoint(pt, indices.removeLast());
		// If src is dst, the point is returned unmapped.
		return pt;
	}

	/**
	 * Maps a point of a computed image back to one of its sources.
	 * 
	 * @param dst the computed image
	 * @param pt  point in dst coordinates
	 * @param src a source (direct or not) of dst
	 * @return the point in src coordinates, or null if it cannot be mapped
	 */
	public static Point2D backwardMap(RenderedImage dst, Point2D pt, RenderedImage src) {
		LinkedList<RenderedOp> ops = new LinkedList<RenderedOp>();
		LinkedList<Integer> indices = new LinkedList<Integer>();
		if (!findPath(dst, src, ops, indices, new IdentityHashMap<RenderedImage, Boolean>()))
			return null;
		// Going back, the operation producing dst maps first: scale, then rotate.
		while (pt != null && !ops.isEmpty())
			pt = ops.removeFirst().mapDestPoint(pt, indices.removeFirst());
		return pt;
	}

	/**
	 * Finds the operations leading from node down to src, appending each one
	 * with the index of the source taken.
	 * 
	 * @param deadEnds nodes known not to lead to src
	 * @return whether src was reached
	 */
	protected static boolean findPath(RenderedImage node, RenderedImage src, LinkedList<RenderedOp> ops,
			LinkedList<Integer> indices, Map<RenderedImage, Boolean> deadEnds) {
		// Images are compared by identity, not by equals.
		if (node == src)
			return true;
		// A node that is not a RenderedOp is a leaf of the chain and ends this branch.
		if (!(node instanceof RenderedOp) || deadEnds.containsKey(node))
			return false;
		RenderedOp op = (RenderedOp) node;
		Vector<RenderedImage> sources = op.getSources();
		// Sources are tried in order, and the first path found is the one used when several lead
		// to src.
		for (int i = 0; i < sources.size(); i++) {
			ops.addLast(op);
			indices.addLast(i);
			if (findPath(sources.get(i), src, ops, indices, deadEnds))
				return true;
			// The step is taken back before the next source is tried, so ops and indices hold only
			// the path to the current node.
			ops.removeLast();
			indices.removeLast();
		}
		// Marking the node as a dead end keeps a source shared by several operations from being
		// searched more than once.
		deadEnds.put(node, Boolean.TRUE);
		return false;
	}
}
