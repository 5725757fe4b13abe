package jpl.mipl.mars.viewer.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Editable combo box that keeps a bounded list of the items selected,
 * most recent first.  Selecting an item puts it at the top of the list;
 * the oldest items fall off once the bound is reached.
 *
 */
public class JBoundedComboBox extends JComboBox<Object> {
	/** Default number of items kept */
	public static final int DEFAULT_MAX_ITEMS = 12;
	
	protected BoundedModel _model;
	protected boolean _ensureUnique = false;
	
	public JBoundedComboBox() {
		super();
		_model = new BoundedModel();
		setModel(_model);
		setEditable(true);
	}
	
	/**
	 * @param enabled if true, an item selected again is moved to the top
	 * instead of being listed twice
	 */
	public void setEnsureUniqueEnabled(boolean enabled) {
		_ensureUnique = enabled;
	}
	
	/**
	 * @return the text currently in the editor
	 */
	public String getText() {
		return ((JTextComponent) getEditor().getEditorComponent()).getText();
	}
	
	/**
	 * Puts the item at the top of the list, then selects it.
	 */
	@Override
	public void setSelectedItem(Object item) {
		// A null item is never added to the list; it only goes on to the selection.
		if (item != null) {
			List<Object> items = _model._items;
			// With uniqueness on, every earlier copy is removed; with it off, only a repeat of the
			// top item is, so selecting A, B, A gives [A, B, A].
			if (_ensureUnique) {
				items.removeIf(item::equals);
			} else if (!items.isEmpty() && items.get(0).equals(item)) {
				items.remove(0);
			}
			items.add(0, item);
			// The oldest items fall off the end, so the list never holds more than
			// DEFAULT_MAX_ITEMS.
			while (items.size() > DEFAULT_MAX_ITEMS) {
				items.remove(items.size() - 1);
			}
			_model.itemsChanged();
		}
		super.setSelectedItem(item);
	}
	
	/**
	 * Model over the bounded list; changing the list leaves the selection alone.
	 */
	protected static class BoundedModel extends AbstractListModel<Object> implements ComboBoxModel<Object> {
		protected final List<Object> _items = new ArrayList<Object>();
		protected Object _selected;
		
		public int getSize() {
			return _items.size();
		}
		
		public Object getElementAt(int index) {
			return _items.get(index);
		}
		
		public Object getSelectedItem() {
			return _selected;
		}
		
		public void setSelectedItem(Object item) {
			_selected = item;
			// Indexes -1, -1 mark a change of selection only, as DefaultComboBoxModel does.
			fireContentsChanged(this, -1, -1);
		}
		
		protected void itemsChanged() {
			// A range up to Integer.MAX_VALUE covers every row, whatever the list's new size.
			fireContentsChanged(this, 0, Integer.MAX_VALUE);
		}
	}
}
