/*
 * Keeps the credential manager in step with property-change events by copying in the new
 * credential value.
 */
package jpl.mipl.mars.viewer.security;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CredentialModelSync implements PropertyChangeListener {
	CredentialManager credentialManager;
	
	public CredentialModelSync(CredentialManager credentialManager) {
		this.credentialManager = credentialManager;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Names match case-insensitively and other properties are ignored; a null new value is
		// stored, so the manager then returns null.
		if (evt.getPropertyName().equalsIgnoreCase("resource_user_credential")) {
			SessionCredential newCred = (SessionCredential) evt.getNewValue();
			credentialManager.setCredential(newCred);
		}
	}

}
