/*
 * Shows the root of the model's current file finder in a read-only field and offers a button that
 * builds a replacement finder. The panel registers itself with the model at construction. The
 * button handler asks the factory for a new finder, using the model's default root and the current
 * finder's type, and stores the result in the model. The field changes only when the model reports
 * a file_finder property change, which propertyChange handles.
 */
package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

/**
 * MarsImageControlPanel: control panel for the Mars image viewer controls.
 *
 */
public class 
MarsImageControlPanel 
    extends JPanel
    implements PropertyChangeListener {

    /********************************************************************
     *                          CONSTANTS
     *******************************************************************/
    private final String className_ = "MarsImageControlPanel";

    /********************************************************************
     *                            FIELDS
     *******************************************************************/

    /**
     * Main control panel.
     *
     */
    protected JPanel main_panel = null;

    /**
     * Button for creating a new file finder.
     *
     */
    protected JButton new_finder_btn = null;

    /**
     * Label for current root.
     *
     */
    protected JLabel root_label = null;

    /**
     * Show current root.
     *
     */
    protected JTextField root_field = null;

    /**
     * Model
     *
     */
    protected MarsImageViewModel _model;


    /********************************************************************
     *                          CONSTRUCTORS
     *******************************************************************/
    public 
    MarsImageControlPanel(MarsImageViewModel model) {
	super();

	// Set the model.
	_model = model;

	// Add self as listener to model.
	_model.addPropertyChangeListener(this);

	// The vertical struts placed north and south give 5-pixel margins above and below the single
	// row of controls in the center.
	setLayout(new BorderLayout());

	// Create the buttons and labels.
	//
	main_panel = new JPanel();
	// The X_AXIS layout puts the children in one row, left to right: a 5-pixel strut, the root
	// panel, a 25-pixel gap, the button panel and a closing 5-pixel strut.
	BoxLayout blayout = new BoxLayout(main_panel,
					  BoxLayout.X_AXIS);
	main_panel.setLayout(blayout);

	// Panel for new file finder button.
	//
	JPanel new_finder_panel = new JPanel();
	new_finder_panel.setToolTipText("Select a new file finder");
	blayout = new BoxLayout(new_finder_panel, BoxLayout.X_AXIS);
	new_finder_panel.setLayout(blayout);
	new_finder_btn = new JButton(" New File Finder");
	new_finder_btn.setToolTipText("Select a new file finder");
	NewFinderButtonListener bl = new NewFinderButtonListener();
	new_finder_btn.addActionListener(bl);
	// The glue ahead of the button takes up any spare width, so the button sits at the right edge
	// of its panel.
	new_finder_panel.add(Box.createHorizontalGlue());
	new_finder_panel.add(new_finder_btn);
		
	// Root labels.
	JPanel root_panel = new JPanel();
	blayout = new BoxLayout(root_panel, BoxLayout.X_AXIS);
	root_panel.setLayout(blayout);
	root_label = new JLabel("Root: ");
	// This text stays until the first file_finder event arrives, because the constructor never
	// reads the model's current finder.
	root_field = new JTextField("No file finder selected");

	root_panel.setToolTipText("Displays current file finder root");
	root_field.setToolTipText("Displays current file finder root");
	// The field is read-only, so the user cannot type in it; only propertyChange sets its text.
	root_field.setEditable(false);
	root_panel.add(root_label);
	root_panel.add(Box.createHorizontalStrut(5));
	root_panel.add(root_field);

	// Add the buttons and labels to the main panel. 
	main_panel.add(Box.createHorizontalStrut(5));
	main_panel.add(root_panel);
	main_panel.add(Box.createHorizontalStrut(25));
	main_panel.add(new_finder_panel);
	main_panel.add(Box.createHorizontalStrut(5));

	// Add the panels to the control panel.
	//
	this.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
	this.add(main_panel, BorderLayout.CENTER);
	this.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

    } // END constructor

    /********************************************************************
     *                       INNER EVENT LISTENERS
     *******************************************************************/

    /**
     * Listen for events from the new file finder button.
     *
     */
    class
    NewFinderButtonListener 
	implements ActionListener {

	public void 
	actionPerformed(ActionEvent e) {

	    String current_type = null;
	    Object obj = null;
	    MarsImageFileFinder new_finder = null;

	    // The new finder starts from the model's default root, not from the root shown in the
	    // field.
	    String current_root =
		_model.getDefaultRoot();   


	    MarsImageFileFinder current_finder =
		_model.getFileFinder();
	    
	    // With no current finder, current_type stays null and the factory receives a null type.
	    if (current_finder != null) {
		current_type = current_finder.getType();
	    }

	    // Any exception from the factory is shown in a modal error dialog and leaves new_finder
	    // null, so the model keeps its old finder.
	    try {
		new_finder = MarsImageFileFinderFactory.create(current_root,
							       current_type);
	    }
	    catch (Exception ex) {
		JOptionPane.showMessageDialog
		    (
		     MarsImageControlPanel.this,
		     "Error occurred while attempting to create a new file finder.  \n"
		     + "Error message was: \n" + 
		     ex.getMessage() +"\n",
		     "File finder error",
		     JOptionPane.ERROR_MESSAGE
		     );
	    }
				
	    // A null result, from a failure or from the factory returning null, leaves the model
	    // unchanged.
	    if (new_finder != null) {
		_model.setFileFinder(new_finder); 
	    }

	}  

    } // END class NewFinderButtonListener    
    
    /********************************************************************
     *                       PROPERTY CHANGE LISTENERS
     *******************************************************************/
    public void 
    propertyChange(PropertyChangeEvent ev) {
	// Property names are compared without regard to case, so "FILE_FINDER" also triggers this
	// branch.
	if (ev.getPropertyName().equalsIgnoreCase("file_finder")) {
	    MarsImageFileFinder finder = (MarsImageFileFinder) ev.getNewValue();
	    String root = "No file finder selected.";
	    // A null new value, meaning the finder was cleared, shows the placeholder text, which ends
	    // with a period unlike the text set in the constructor.
	    if (finder != null) {
		root = finder.getRoot();
	    }
	    root_field.setText(root);
	}
    }    

} // END: class MarsImageControlPanel
