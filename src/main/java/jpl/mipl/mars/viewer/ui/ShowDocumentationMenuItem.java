/*
 * A menu item that opens the user guide in the platform's default viewer through Desktop.browse.
 * At construction, unless "miv.documentation.disabled" is true, it resolves a target URI from
 * "miv.documentation.location" (a readable local file or a URL). If that fails it falls back to
 * the bundled userguide.pdf resource. The click listener is attached only when a URI resolves, and
 * isDocumentReachable reports this. When the bundled guide comes from a jar, the first click
 * copies it into a temporary PDF that is deleted on exit, and that file's URI is opened instead of
 * the jar URI.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import jpl.mipl.mars.viewer.util.FileResourceUtils;

public class ShowDocumentationMenuItem extends JMenuItem {

    private static final long serialVersionUID = 4793022694116360870L;
    
    /**
     * Set only when a URI resolves; it stays null when the item has no listener.
     */
    protected URI targetUri;
	protected boolean canLoadDocument;
	protected boolean isDocumentationEnabled;
	/**
	 * Created lazily on the first click that needs it and reused on later clicks.
	 */
	protected File temporaryFile;
	/**
	 * Set in getDocumentUri when the bundled resource's protocol is "jar".
	 */
	protected boolean useTemporaryFile;
	
	public ShowDocumentationMenuItem(String title) {
		super(title);
		init();
	}

	protected void init() {
		// These are reset before getDocumentUri runs, because that call may set useTemporaryFile.
		temporaryFile = null;
		useTemporaryFile = false;
		checkDocumentationEnabled();
		if (isDocumentationEnabled) {
			canLoadDocument = false;
			URI uri = getDocumentUri();
			if (uri != null) {
				targetUri = uri;
				canLoadDocument = true;
			}
			//build ui
			if (canLoadDocument) {
				buildUI();
			}
		}
	}
	
	protected void checkDocumentationEnabled() {
		boolean enabled = true;
		String disabled = System.getProperty("miv.documentation.disabled");
		if (disabled != null) {
			// Boolean.parseBoolean matches "true" ignoring case, so only that value disables the
			// item; any other value, such as "yes", leaves it enabled.
			enabled = !Boolean.parseBoolean(disabled);
		}
		isDocumentationEnabled = enabled;
	}
	
	protected URI getDocumentUri() {
		URI uri = null;
		String filestr = System.getProperty("miv.documentation.location");
		if (filestr != null) {
			// Local paths must name an existing, regular, readable file. Anything else is parsed
			// as a URL, and a parse or conversion failure only warns and falls through to the
			// bundled guide.
			boolean islocal = FileResourceUtils.isLocal(filestr);
			if (islocal) {
				File docfile = new File(filestr);
				if ((!docfile.exists()) || (!docfile.isFile()) || (!docfile.canRead())) {
					System.err.println("Warning: Document location '" + filestr + "' is not accessible.");
					uri = null;
				} else {
					uri = docfile.toURI();
				}
			} else {
				try {
					URL url = new URL(filestr);
					uri = url.toURI();
				} catch (Exception ex) {
					System.err.println("Warning: Document location '" + filestr + "' is not accessible.");
					uri = null;
				}
			}
		}
		
		//fall back to the bundled user guide
		if (uri == null) {
			URL internalFile = this.getClass().getResource("/jpl/mipl/mars/viewer/resources/userguide.pdf");
			if (internalFile != null) {
				Object malformed = null;
				try {
					uri = internalFile.toURI();
					
					// A guide packed inside a jar is opened through a temporary copy on click.
					if (internalFile.getProtocol().equals("jar")) {
						useTemporaryFile = true;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					uri = null;
				}
			}
		}
		
		return uri;
	}

	/**
	 * Called only when a URI resolved; without it, clicking the item does nothing.
	 */
	protected void buildUI() {
		setToolTipText("<HTML>Will attempt to load the User Guide in native viewer</HTML>");
		addActionListener(new MyActionListener());
	}
	
	public boolean isDocumentReachable() {
		return canLoadDocument;
	}

	/**
	 * Copies the user guide at the target URI to a temporary file.
	 * @return true if the copy succeeded
	 */
	protected boolean copyToTemporaryFile() {
		
		boolean status = true;
		InputStream inStream = null;
		OutputStream outStream = null;
		try {
			// Produces a file named "mivuserguide" plus a unique part and ".pdf", removed when the
			// JVM exits.
			temporaryFile = File.createTempFile("miv" + "userguide", ".pdf");
			temporaryFile.deleteOnExit();
			
			inStream = targetUri.toURL().openStream();
			outStream = new FileOutputStream(temporaryFile);
			
			copyFile(inStream, outStream);
			
		} catch (IOException e) {
			System.err.println("Error occurred while copying User Guide to temporary location. Cannot open.  Reason: "
					+ e.getMessage());
			status = false;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					//cannot close just ignore
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					//cannot close just ignore
				}
			}
		}
			
		return status;
		
	}
	
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		
		// Copies in 1024-byte chunks until read returns -1. Only num bytes are written, so the
		// last partial chunk is not padded; closing the streams is left to the caller.
		byte[] buffer = new byte[1024];
		int num;
		
		while ((num = in.read(buffer)) != -1) {
			out.write(buffer, 0, num);
		}
		
	}
	
	protected void showTemporaryFile() {
		if (temporaryFile == null) {
			// The copy happens only on the first click; if createTempFile fails, temporaryFile
			// stays null and the error dialog below is shown.
			copyToTemporaryFile();
		}
		if (temporaryFile == null) {
			JOptionPane.showMessageDialog(null, "Unable to view document as temporary file.", 
					"Load Error", JOptionPane.ERROR_MESSAGE);
		} else {
			if (System.getProperty("miv.help.debug") != null) {
				JOptionPane.showMessageDialog(null, 
						"Gonna open local temp file at " + temporaryFile.getAbsolutePath(),
						"DEBUG", JOptionPane.INFORMATION_MESSAGE);
			}
			URI tmpUri = this.temporaryFile.toURI();
			this.showUri(tmpUri);
		}
	}
	
	protected void showUri(URI uri) {
		try {
			// Any failure here is caught and shown in a dialog, including the
			// UnsupportedOperationException the desktop API throws when browsing is not supported.
			Desktop.getDesktop().browse(uri);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to open user guide. Reason: " + ex.getMessage(), 
					"Load Error", JOptionPane.ERROR_MESSAGE);
			if (System.getProperty("miv.help.debug") != null) {
				ex.printStackTrace();
			}
		}
	}

	class MyActionListener implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if (useTemporaryFile) {
				//show temporary location
				showTemporaryFile();
			} else {
				showUri(targetUri);
			}
		}
	}
}
