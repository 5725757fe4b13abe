package jpl.mipl.mars.viewer.mesh.antilles.task;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Composed panel that displays both a label of the mesh and a progress bar.
 */
public class NodeMeshPanel {

	String meshLocation;
	ReusableTaskPanel taskPanel;

	JPanel joinedPanel;
	JLabel locationLabel;

	/**
	 * 
	 * @param meshLocation
	 * @param taskPanel - initial, not initialized, blank task panel
	 */
	public NodeMeshPanel(String meshLocation, ReusableTaskPanel taskPanel) {
		this.meshLocation = meshLocation;
		this.taskPanel = taskPanel;
		// buildUi must run before performLayout, because layout adds joinedPanel and
		// locationLabel, which only buildUi creates.
		init();
	}

	protected void init() {
		buildUi();
		performLayout();
	}

	protected void buildUi() {
		joinedPanel = new JPanel();
		joinedPanel.setLayout(new BoxLayout(joinedPanel, BoxLayout.Y_AXIS));

		locationLabel = new JLabel(meshLocation);
	}

	protected void performLayout() {

		JPanel locationPanel = new JPanel();
		locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.X_AXIS));

		locationPanel.add(Box.createHorizontalStrut(2));
		locationPanel.add(locationLabel);
		locationPanel.add(Box.createHorizontalGlue());
		
		joinedPanel.add(locationPanel);

		// The task panel is added as passed in. This class never configures it beyond placing it
		// under the location row.
		joinedPanel.add(taskPanel);
	}

	public JPanel getPanel() {
		return joinedPanel;
	}

	/**
	 * Call when node mesh is being removed.
	 */
	public void nullify() {
		meshLocation = null;
		// Detaches the task panel from its TaskManager so no further task events reach a panel
		// that is being removed.
		taskPanel.nullify();
	}
}
