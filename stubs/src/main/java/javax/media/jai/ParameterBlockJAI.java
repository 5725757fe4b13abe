/* Stand-in for Java Advanced Imaging (JAI) ParameterBlockJAI: parameters by (case-insensitive) name, defaults filled in. */
package javax.media.jai;

import java.awt.image.renderable.ParameterBlock;

public class ParameterBlockJAI extends ParameterBlock {
    private final String opName;

    public ParameterBlockJAI(String opName) {
        this.opName = opName;
        for (Object d : Ops.def(opName).defaults) {
            add(d);
        }
    }

    /** Sets a parameter; a number is converted to the class of the parameter's default. */
    public ParameterBlockJAI setParameter(String name, Object value) {
        int i = Ops.def(opName).index(name);
        Object d = Ops.def(opName).defaults[i];
        // Unlike JAI, which throws IllegalArgumentException when a value is not of the parameter's
        // class, this stub converts a Number to the default's class, e.g. an int 5 for a Float
        // default is stored as 5.0f.
        if (value instanceof Number && d instanceof Number && value.getClass() != d.getClass()) {
            Number n = (Number) value;
            value = d instanceof Float ? (Object) n.floatValue() : d instanceof Double ? (Object) n.doubleValue()
                    : d instanceof Byte ? (Object) n.byteValue() : (Object) n.intValue();
        }
        set(value, i);
        return this;
    }

    public ParameterBlockJAI setParameter(String name, byte value) {
        return setParameter(name, (Object) value);
    }

    public ParameterBlockJAI setParameter(String name, int value) {
        return setParameter(name, (Object) value);
    }

    public ParameterBlockJAI setParameter(String name, float value) {
        return setParameter(name, (Object) value);
    }

    public ParameterBlockJAI setParameter(String name, double value) {
        return setParameter(name, (Object) value);
    }

    public float getFloatParameter(String name) {
        return ((Number) getObjectParameter(Ops.def(opName).index(name))).floatValue();
    }
}
