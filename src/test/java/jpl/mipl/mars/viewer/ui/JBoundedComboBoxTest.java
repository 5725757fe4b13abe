/*
 * Fills a JBoundedComboBox, with unique entries enabled, past its default bound. It checks that
 * the box keeps only that many entries, newest first, and that choosing an entry again moves it to
 * the top without a duplicate.
 */
package jpl.mipl.mars.viewer.ui;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class JBoundedComboBoxTest {

	@Test
	public void keepsBoundMostRecentFirstWithoutDuplicates() {
		JBoundedComboBox box = new JBoundedComboBox();
		box.setEnsureUniqueEnabled(true);
		// Three more entries than the bound, so the three oldest must be dropped.
		int n = JBoundedComboBox.DEFAULT_MAX_ITEMS + 3;
		for (int i = 0; i < n; i++) {
			box.setSelectedItem("root" + i);
		}
		assertEquals(JBoundedComboBox.DEFAULT_MAX_ITEMS, box.getItemCount());
		assertEquals("root" + (n - 1), box.getItemAt(0));

		// picking an entry from the list, as the popup does, moves it to the top
		Object picked = box.getItemAt(4);
		box.setSelectedIndex(4);
		// Choosing the newest entry again puts it back on top, which pushes the picked entry to
		// second place.
		box.setSelectedItem("root" + (n - 1));
		assertEquals("root" + (n - 1), box.getItemAt(0));
		assertEquals(picked, box.getItemAt(1));
		assertEquals(JBoundedComboBox.DEFAULT_MAX_ITEMS, box.getItemCount());
		Set<Object> items = new HashSet<Object>();
		for (int i = 0; i < box.getItemCount(); i++) {
			items.add(box.getItemAt(i));
		}
		assertEquals(box.getItemCount(), items.size());
		assertEquals("root" + (n - 1), box.getSelectedItem());
		assertEquals("root" + (n - 1), box.getText());
	}
}
