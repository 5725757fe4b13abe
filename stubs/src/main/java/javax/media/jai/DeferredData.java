/* Stand-in for Java Advanced Imaging (JAI) DeferredData: a lazily computed value whose change notifies Observers. */
package javax.media.jai;

import java.util.Observable;

@SuppressWarnings("deprecation")
public abstract class DeferredData extends Observable {
    protected Class<?> dataClass;
    protected Object data;

    protected DeferredData(Class<?> dataClass) {
        if (dataClass == null) {
            throw new IllegalArgumentException("dataClass is null");
        }
        this.dataClass = dataClass;
    }

    public boolean isValid() {
        return data != null;
    }

    protected abstract Object computeData();

    public final synchronized Object getData() {
        if (!isValid()) {
            setData(computeData());
        }
        return data;
    }

    /** Sets the value; a change of a valid value notifies the Observers with the old value. */
    protected final void setData(Object data) {
        if (data != null && !dataClass.isInstance(data)) {
            throw new IllegalArgumentException("data is not a " + dataClass.getName());
        }
        Object old = this.data;
        this.data = data;
        if (old != null && !old.equals(data)) {
            setChanged();
            notifyObservers(old);
        }
    }
}
