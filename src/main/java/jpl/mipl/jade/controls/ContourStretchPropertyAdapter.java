package jpl.mipl.jade.controls;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.RenderedOp;

/**
 * Passes the changes of a {@link ContourStretchModel} to the parameters of a
 * ContourStretch operation and re-renders it.
 */
public class ContourStretchPropertyAdapter implements PropertyChangeListener {

	protected ParameterBlockJAI pb;

	protected RenderedOp op;

	/**
	 * @param pb the parameter block of op
	 * @param op the ContourStretch operation
	 */
	public ContourStretchPropertyAdapter(ParameterBlockJAI pb, RenderedOp op) {
		this.pb = pb;
		this.op = op;
	}

	public void propertyChange(PropertyChangeEvent e) {
		// The property name is used as the parameter name, so the model's property names must
		// match the operation's parameter names.
		pb.setParameter(e.getPropertyName(), e.getNewValue());
		// Passing the block again makes the node take up the new parameter and re-render.
		op.setParameterBlock(pb);
	}
}
