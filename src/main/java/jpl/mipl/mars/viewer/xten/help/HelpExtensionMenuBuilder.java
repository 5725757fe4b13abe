/*
 * Turns a help extension registry into Swing menu items. The registry is either loaded or
 * supplied, then init() creates the two item lists and fills them, and getMenuItems() hands them
 * out as one array. Top-level extensions become clickable items, and each submenu name becomes a
 * JMenu holding that submenu's items. Clicking an item passes its location to ResourceOpener.open.
 */
package jpl.mipl.mars.viewer.xten.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jpl.mipl.mars.viewer.util.ResourceOpener;

public class HelpExtensionMenuBuilder {
	protected List<JMenuItem> topItems;

	protected List<JMenu> subItems;

	protected HelpExtensionRegistry registry;

	protected static HelpExtensionRegistry loadRegistry() {
		HelpExtensionRegistrySource regSource = new HelpExtensionRegistrySource();
		InputStream inStream = regSource.getInputStream();
		HelpExtensionRegistryBuilder builder = HelpExtensionRegistryBuilder
				.builder();

		// With no config stream the builder's fresh registry stays empty, so the menu simply has
		// no help extension items.
		if (inStream != null) {
			builder.build(inStream);
		}

		return builder.getRegistry();
	}

	/**
	 * Builds from the current registry as returned by
	 * HelpExtensionRegistrySource.
	 * 
	 * @see HelpExtensionRegistrySource
	 */
	public HelpExtensionMenuBuilder() {
		registry = loadRegistry();
		init();
	}

	public HelpExtensionMenuBuilder(HelpExtensionRegistry registry) {
		this.registry = registry;
		init();
	}

	protected void init() {
		topItems = new Vector<JMenuItem>();
		// The lists must exist before buildFromRegistry() adds to them.
		subItems = new Vector<JMenu>();
		buildFromRegistry();
	}

	/**
	 * Returns all top-level help extension menu items as a single array. This
	 * includes submenus, etc.
	 * 
	 */
	public JMenuItem[] getMenuItems() {
		JMenuItem[] array = new JMenuItem[0];
		List list = new Vector();

		// Top-level items come first, then the submenus, each group in registry order.
		for (JMenuItem item : topItems) {
			list.add(item);
		}

		for (JMenuItem item : subItems) {
			list.add(item);
		}

		return (JMenuItem[]) list.toArray(array);
	}

	/**
	 * Pulls from the registry to build all menu items. This includes both
	 * top-level items and submenus.
	 * 
	 */
	protected void buildFromRegistry() {
		// A null registry leaves both lists empty, so getMenuItems() returns a zero-length array.
		if (registry == null) {
			return;
		}

		HelpExtension[] topExtensions = registry.getExtensionsForTop();
		for (HelpExtension extension : topExtensions) {
			HelpExtensionMenuItem item = new HelpExtensionMenuItem(extension);
			topItems.add(item);
		}

		String[] submenus = registry.getSubmenus();
		for (String submenu : submenus) {
			JMenu menu = new JMenu(submenu);
			subItems.add(menu);

			HelpExtension[] helpExtensions = registry
					.getExtensionsForSubmenu(submenu);
			for (HelpExtension helpExtension : helpExtensions) {
				menu.add(new HelpExtensionMenuItem(helpExtension));
			}
		}
	}

	class HelpExtensionMenuItem extends JMenuItem implements ActionListener {
		String location;

		public HelpExtensionMenuItem(HelpExtension extension) {
			super(extension.getTitle());
			this.setToolTipText(extension.getDescription());
			location = extension.getLocation();
			// The item is its own listener, so each click opens the location captured here.
			this.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			ResourceOpener.open(location);
		}
	}// END inner class

}
