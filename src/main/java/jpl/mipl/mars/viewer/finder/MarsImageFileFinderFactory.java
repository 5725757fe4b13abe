package jpl.mipl.mars.viewer.finder;

import java.lang.reflect.InvocationTargetException;

import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.security.CredentialManager;

/**
 * 
 * MarsImageFileFinderFactory.Java
 * 
 * Creates file finders, either of a given type or as chosen by the user in
 * the File Finder Chooser. Type ids map to finder classes through the
 * file finder registry (filefinder.xml).
 */

public class MarsImageFileFinderFactory {

	/**
	 * Shows the File Finder Chooser filled with root and type (either may be
	 * null) and creates the finder chosen.
	 * 
	 * @return the new finder, or null if the user cancelled
	 */
	public static MarsImageFileFinder create(String root, String type) throws Exception {
		// The registry is loaded on each call, and the same one is passed to the model and to
		// createInstance.
		FileFinderRegistry registry = FileFinderTypeSelectorDialog.loadFinderRegistry();
		FileFinderSelectionModel model = new FileFinderSelectionModel(registry,
				FileFinderTypeSelectorDialog.loadPresetRegistry(), type, root);
		model.setInitialValues(null, null, type, root);

		FileFinderTypeSelectorDialog dialog = new FileFinderTypeSelectorDialog(model);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		// The dialog is modal, so this blocks until the user closes it. Its status and choices can
		// still be read after dispose.
		dialog.setVisible(true); // modal
		dialog.dispose();

		// Any status other than OK counts as a cancel, and no finder is created.
		if (dialog.getStatus() != FileFinderTypeSelectorDialog.OK_OPTION) {
			return null;
		}
		if (dialog._secureCreds != null) {
			// the login made for browsing the root serves the finder too
			CredentialManager.getManager().setCredential(dialog._secureCreds);
		}
		// The user may have picked a different type and root than the ones passed in, so the
		// dialog's values are used.
		MarsImageFileFinder finder = createInstance(registry, dialog.getFinderType().getName(), dialog.getRoot());
		if (dialog._secureCreds != null) {
			finder.setCredential(dialog._secureCreds);
		}
		return finder;
	}

	/**
	 * Creates the finder of the given type on root, without a dialog.
	 */
	public static MarsImageFileFinder createInstance(String type, String root) throws Exception {
		return createInstance(FileFinderTypeSelectorDialog.loadFinderRegistry(), type, root);
	}

	/**
	 * Finds the class for the type id and calls its public constructor that takes the root String.
	 * Throws FileFinderException -3001 for an unknown or null id.
	 */
	protected static MarsImageFileFinder createInstance(FileFinderRegistry registry, String type, String root)
			throws Exception {
		FileFinderInfo info = registry.getFileFinderInfo(type);
		if (info == null) {
			throw new FileFinderException("Unknown file finder type '" + type + "'.", -3001);
		}
		try {
			return (MarsImageFileFinder) Class.forName(info.getClassName()).getConstructor(String.class)
					.newInstance(root);
		} catch (InvocationTargetException e) {
			// report the finder's own error, e.g. a missing root directory
			Throwable cause = e.getCause();
			// Exceptions thrown by the constructor are rethrown as themselves. A thrown Error
			// stays wrapped in the InvocationTargetException.
			throw cause instanceof Exception ? (Exception) cause : e;
		}
	}
}
