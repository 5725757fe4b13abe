package jpl.mipl.jade.tools.stereo.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import jpl.mipl.jade.tools.stereo.api.ImageTriple;

/**
 *****************************************************************************************
 * Dialog for allowing users to select picture sets for stereo examination.
 * 
 *****************************************************************************************
 */
public class ImageTripleDialog extends JDialog 
{
	/**
	 * Compare getReturnStatus() against this or CANCEL_OPTION; only the Select handler ever sets
	 * it.
	 */
	public static int OK_OPTION = 1;
	public static int CANCEL_OPTION = 2;

	/**
	 * Starts as cancel, so closing the window without pressing a button also reports
	 * CANCEL_OPTION.
	 */
	protected int exitStatus = CANCEL_OPTION;

	// Final results
	String left;
	/**
	 * These results are only assigned by a Select that passes validation. Until then the strings
	 * are null, the flags false and the offsets zero.
	 */
	String right;
	String disparity;
	float sampleDisparity;
	float lineDisparity;
	boolean isDisparityVirtual;
	boolean isDisparityRelative;

	// Direct access for panels
	File currentDirectory;
	protected JCheckBox relativeBox;
	protected JTextField leftField;
	protected JTextField rightField;
	protected JTextField dispField;

	// Spinner controls for virtual disparity entries
	private JSpinner lineSpinner;
	private JSpinner sampleSpinner;

	// Widgets for 'check box' mutual exclusive state of disparity selection
	private JRadioButton realDisparityButton;
	private JRadioButton virtualDisparityButton;

	// Set true (default) to track last opened directory, false to always
	// use the initial directory
	boolean cacheLastDirectory = true;


	/**
	 * constructs an ImageTripleDialog with a default directory of the 
	 * current working directory.  Sets the properties for a modal dialog.
	 *
	 */
	public ImageTripleDialog() 
	{
		this(new File(System.getProperty("user.dir")));
	}

	/**
	 * constructs an ImageTripleDialog with a specified directory. 
	 * Sets the properties for a modal dialog.
	 *
	 * @param currentDir selects the initial location of first image dialog.
	 */
	public ImageTripleDialog(File currentDir) 
	{
		currentDirectory = currentDir;
		// A path that is not an existing directory falls back to the working directory. currentDir
		// itself must not be null.
		if (!currentDir.isDirectory())
			currentDirectory = new File(System.getProperty("user.dir"));
		// Modal, so setVisible(true) blocks until Select or Cancel hides the dialog. main reads
		// the status right after that call.
		setModal(true);
		setTitle("Open Images...");
		// Creates the fields and spinners, so populateFields and the spinner getters work only
		// after this.
		buildUi();
	}

	/**
	 * creates the UI for this dialog.
	 */
	protected void buildUi()
	{
		UiBuilder b = new UiBuilder();        
		b.build();          
	}


	/**
	 * getLeftImage
	 *
	 * @return a filename of the left image
	 */
	public String getLeftImage()
	{
		return left;
	}


	/**
	 * getRightImage
	 *
	 * @return a filename of the right image
	 */
	public String getRightImage()
	{
		return right;
	}


	/**
	 * getDisparityImage
	 *
	 * @return a filename of the disparity image
	 */
	public String getDisparityImage()
	{
		return disparity;
	}


	/**
	 * isDisparityRelative TODO--SHOULD FOLD INTO getImageTriple()
	 *
	 * @return true if disparity picture contains relative disparity values
	 * and false if they are absolute.
	 */
	public boolean isDisparityRelative()
	{
		return isDisparityRelative;
	}

	/**
	 * isDisparityVirtual TODO--SHOULD FOLD INTO getImageTriple()
	 *
	 * @return true if disparity is interactive spin box value,
	 *         otherwise return false when disparity is an image
	 */
	public boolean isDisparityVirtual()
	{
		return isDisparityVirtual;
	}


	/**
	 * getLineDisparity TODO--SHOULD FOLD INTO getImageTriple()
	 *
	 * @return float relative disparity value in line. A specific semantics for virtual disparity 
	 */
	public float getLineDisparity()
	{
		return lineDisparity;
	}

	/**
	 * getSampleDisparity TODO--SHOULD FOLD INTO getImageTriple()
	 *
	 * @return float relative disparity value in sample. A specific semantics for virtual disparity 
	 */
	public float getSampleDisparity()
	{
		return sampleDisparity;
	}

	/**
	 * getLineSpinnerValue TODO--SHOULD FOLD INTO getImageTriple()
	 * 
	 * @return  the floating value for line disparity offset.  Provide a default value if none.
	 */
	public float getLineSpinnerValue() 
	{
		// Reads the live spinner, not the value committed by Select. A non-Number value yields 0.
		Object o = lineSpinner.getValue();
		float v = 0f;
		if (o instanceof Number) 
		{
			v = ((Number)o).floatValue();
		}
		return v;
	}

	/**
	 * getSampleSpinnerValue TODO--SHOULD FOLD INTO getImageTriple()
	 * 
	 * @return  the floating value for sample disparity offset.  Provide a default value if none.
	 */
	public float getSampleSpinnerValue() 
	{
		Object o = sampleSpinner.getValue();
		float v = 0f;
		if (o instanceof Number) 
		{
			v = ((Number)o).floatValue();
		}
		return v;
	}


	/**
	 *****************************************************************************************
	 * getImageTriple, accessor convenience class for packaging and 
	 * encapsulating disparity product.  The semantics of the filenames are subject to the 
	 * interpretation of downstream decoders.
	 *
	 * @return ImageTriple instance without regard to whether the underlying 
	 * string filenames are empty
	 *
	 *****************************************************************************************
	 **/    
	public ImageTriple getImageTriple()
	{
		ImageTriple result = null;
		// Null until a Select succeeds. After a constant-disparity Select the disparity text is
		// not validated and may be empty.
		if (left != null && right != null && disparity != null)
		{
			// TODO, check virtual and lineMetaData here

			result = new ImageTriple(left, right, disparity, isDisparityRelative);
		}
		return result;
	}


	/**
	 * getReturnStatus, accessor for the return status of the dialog, 
	 *
	 * It should be compared with one of the static variables defined at the
	 * start of the class.
	 *
	 * @return an int which is <code>ImageTripleDialog.OK_OPTION</code> if the OK button was selected
	 * <code>ImageTripleDialog.CANCEL_OPTION</code> if the CANCEL button was selected.
	 */
	public int getReturnStatus()
	{
		return exitStatus; 
	}


	/**
	 * populateFields
	 *
	 * A convenience function for setting the three text fields in one call.
	 * These fields correspond to the required filenames for running the
	 * disparity map tool.  Wrapper call without virtual disparity parameters.
	 *
	 * @param leftImage the left image filename, if null is ignored
	 *
	 * @param rightImage the right image filename, if null ignored
	 *
	 * @param disparity the disparity map filename, if null ignored
	 *
	 * @param isDisparityRelative true if the map contains relative disparity, false if they are absolute
	 **/
	public void populateFields(String leftImage, String rightImage, String disparity, boolean isDisparityRelative)
	{
		populateFields(leftImage, rightImage, disparity, isDisparityRelative,   
				false,    // not a virtual disparity
				0.0f, 0.0f);
	}


	/**
	 * populateFields
	 *
	 * A convenience function for setting the three text fields in one call.
	 * These fields correspond to the required filenames for running the
	 * disparity map tool.
	 *
	 * @param leftImage the left image filename, if null is ignored
	 *
	 * @param rightImage the right image filename, if null ignored
	 *
	 *
	 * @param disparity the disparity map filename, if null ignored
	 *
	 * @param isDisparityRelative true if the map contains relative disparity, false if they are absolute
	 * 
	 * @param isVirtual true to select the constant (virtual) disparity, false to select the disparity image
	 * 
	 * @param lineDisparity a constant relative offset disparity per line, see interpretation of isVirtual
	 * 
	 * @param sampleDisparity a constant relative offset disparity per sample, see interpretation of isVirtual
	 * 
	 */
	public void populateFields(String leftImage, String rightImage, String disparity, boolean isDisparityRelative,
			boolean isVirtual, float lineDisparity, float sampleDisparity)
	{
		// A null argument leaves that field's current text untouched. The relative flag and the
		// mode selection are always applied.
		if (leftImage != null)
		{        
			leftField.setText(leftImage);
			// Each existing product moves currentDirectory, so the last non-null existing path
			// wins: disparity, then right, then left.
			cacheCurrentDirectoryFromProduct(leftImage);
		}
		if (rightImage != null)
		{        
			rightField.setText(rightImage);
			cacheCurrentDirectoryFromProduct(rightImage);
		}
		if (disparity != null)
		{        
			dispField.setText(disparity);
			cacheCurrentDirectoryFromProduct(disparity);
		}
		relativeBox.setSelected(isDisparityRelative);
		if (isVirtual)
		{
			virtualDisparityButton.setSelected(true);
		}
		else
		{
			realDisparityButton.setSelected(true);
		}

		// Negative values are reset to zero
		if (lineDisparity < 0.0)
			lineDisparity = 0.0f;
		if (sampleDisparity < 0.0)
			sampleDisparity = 0.0f;

		// The spinner models are built from Doubles, so values are set as Doubles to keep the
		// model's number type consistent.
		Double dline = new Double(lineDisparity);
		Double dsample = new Double(sampleDisparity);

		lineSpinner.setValue(dline);
		sampleSpinner.setValue(dsample);
	}   

	/**
	 * If cacheLastDirectory, then check if product exists and set currentDirectory to the 
	 * parent of the product.  This action overwrites the supplied directory when one 
	 * of the browse buttons calls the system file chooser.
	 * 
	 * @param product
	 */
	protected void cacheCurrentDirectoryFromProduct(String product)
	{
		// Non-existing paths leave the directory as is. A bare relative name has no parent and
		// sets currentDirectory to null, which JFileChooser treats as its default directory.
		if (cacheLastDirectory)
		{
			File test = new File(product);
			if (test.exists())
			{
				currentDirectory = test.getParentFile();
			}
		}
	}


	/**
	 *****************************************************************************************
	 * Inner helper class for creating the UI and Action handlers. TODO, move 
	 * some of this functionality out of the builder
	 * 
	 *****************************************************************************************
	 */
	class UiBuilder {

		private JLabel leftLabel;
		private JButton leftButton;
		private JLabel rightLabel;
		private JButton rightButton;
		private JLabel dispLabel;
		private JButton dispButton;
		private JLabel virtualLabel;

		private JPanel buttonPanel;
		private JPanel mainPanel;
		private JButton okButton;

		private JButton cancelButton;

		/**
		 * Wrapper routine to build the components.
		 */
		public void build()
		{
			initComponents();

			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());

			pane.add(mainPanel, BorderLayout.CENTER);
			pane.add(buttonPanel, BorderLayout.SOUTH);
			pack();
		}

		/**
		 * initComponents, creates the structure of the dialog.  
		 */
		protected void initComponents()
		{
			initPanelComponents();
			initButtonComponents();
		}

		/**
		 * initPanelComponents, creates the Browse and Text fields above the button panel.
		 * 
		 */
		private void initPanelComponents()
		{
			mainPanel = new JPanel();
			leftLabel = new JLabel();
			leftField = new JTextField();
			leftButton = new JButton();
			rightLabel = new JLabel();
			rightField = new JTextField();
			rightButton = new JButton();
			dispLabel = new JLabel();
			dispField  = new JTextField();
			dispButton = new JButton();
			relativeBox = new JCheckBox();
			lineSpinner = createSpinner(0.0D);
			sampleSpinner = createSpinner(0.0D);
			realDisparityButton = new JRadioButton();
			virtualDisparityButton = new JRadioButton();
			// Once either button is selected, exactly one stays selected. With neither selected,
			// Select validates in file mode.
			ButtonGroup virChoiceGroup = new ButtonGroup();
			virChoiceGroup.add(realDisparityButton);
			virChoiceGroup.add(virtualDisparityButton);


			// Rows run 0 left, 1 right, 2 disparity, 3 constant disparity.
			int row = 0;   // keeps a mockup count of rows
			GridBagConstraints c;

			// Our panels powered by GridBagLayout
			mainPanel.setLayout(new GridBagLayout());

			// LEFT IMAGE

			leftLabel.setHorizontalAlignment(SwingConstants.LEFT);
			leftLabel.setText("Left Image");
			leftLabel.setToolTipText("Enter left image file path");
			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,5,0,0);
			mainPanel.add(leftLabel, c);

			leftField.setColumns(36);
			leftField.setText("");

			c = new GridBagConstraints();
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0,10,0,0);
			mainPanel.add(leftField, c);

			leftButton.setText("Browse");  
			leftButton.setToolTipText("Open file dialog for left image.");
			c = new GridBagConstraints();
			// All Browse buttons share column 4 so they line up across rows.
			c.gridx = 4;
			c.gridy = row;
			c.insets = new Insets(0,5,0,5);
			mainPanel.add(leftButton, c);

			// RIGHT IMAGE
			row = 1;

			rightLabel.setHorizontalAlignment(SwingConstants.LEFT);
			rightLabel.setText("Right Image");
			rightLabel.setToolTipText("Enter right image file path");
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = row;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,5,0,0);
			mainPanel.add(rightLabel, c);

			rightField.setColumns(36);
			rightField.setText("");
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = row;
			c.gridwidth = GridBagConstraints.RELATIVE;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0,10,0,0);

			mainPanel.add(rightField, c);

			rightButton.setText("Browse");  
			rightButton.setToolTipText("Open file dialog for right image.");
			c = new GridBagConstraints();
			c.gridx = 4;
			c.gridy = row;
			c.insets = new Insets(0,5,0,5);
			mainPanel.add(rightButton, c);


			// DISPARITY IMAGE
			row = 2;

			dispLabel.setHorizontalAlignment(SwingConstants.LEFT);
			dispLabel.setText("Disparity Image");
			dispLabel.setToolTipText("Enter disparity image file path");
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = row;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,5,0,0);
			mainPanel.add(dispLabel, c);

			// Layout a row with boxes
			JPanel rb = new JPanel();
			rb.setLayout(new BoxLayout(rb, BoxLayout.X_AXIS));
			String disparityTooltip = "Load an existing disparity product";
			rb.setToolTipText(disparityTooltip);
			realDisparityButton.setToolTipText(disparityTooltip);
			
			rb.add(Box.createHorizontalStrut(5));  // some left padding
			rb.add(realDisparityButton);
			rb.add(Box.createHorizontalStrut(5));  // some separation
			dispField.setColumns(30);
			dispField.setText("");
			rb.add(dispField);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = row;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0,10,0,0);
			mainPanel.add(rb,c);
					
			relativeBox.setText("Relative");  
			relativeBox.setToolTipText("Select this box if disparity values are relative, uncheck if values are absolute.");
			c = new GridBagConstraints();
			c.gridx = 2;
			c.gridy = row;
			c.insets = new Insets(0,5,0,0);
			mainPanel.add(relativeBox, c);

			dispButton.setText("Browse");  
			dispButton.setToolTipText("Open file dialog for disparity image.");
			c = new GridBagConstraints();
			c.gridx = 4;
			c.gridy = row;
			c.insets = new Insets(0,5,0,5);
			mainPanel.add(dispButton, c);
			

			// Layout virtual selection and input row
			row++;
			JPanel virRow = new JPanel();
			virRow.setLayout(new BoxLayout(virRow, BoxLayout.X_AXIS));
			String virTip = "Use a virual dispairty product with constant relative disparity values for line and sample";
			virRow.setToolTipText(virTip);
			
			virtualDisparityButton.setText("Constant Disparity");  
			virtualDisparityButton.setToolTipText(virTip);
			virRow.add(Box.createHorizontalStrut(5));  // some left padding
			virRow.add(virtualDisparityButton);
			virRow.add(Box.createHorizontalStrut(20));  // bigger  separation
			virRow.add(new JLabel("Line: "));
			lineSpinner.setToolTipText("Relative line disparity");
			virRow.add(lineSpinner);
			virRow.add(Box.createHorizontalStrut(10));  // bigger  separation
			virRow.add(new JLabel("Sample: "));
			sampleSpinner.setToolTipText("Relative sample disparity");
			virRow.add(sampleSpinner);
			
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = row;
			c.insets = new Insets(0,10,10,0);
			mainPanel.add(virRow,c);

			// Connect browse button to some file selection action
			BrowseButtonAction leftBrowse = new BrowseButtonAction("Left", leftButton, leftField);
			leftButton.addActionListener(leftBrowse);

			BrowseButtonAction rightBrowse = new BrowseButtonAction("Right", rightButton, rightField);
			rightButton.addActionListener(rightBrowse);

			BrowseButtonAction dispBrowse = new BrowseButtonAction("Disparity", dispButton, dispField);
			dispButton.addActionListener(dispBrowse);
		}
		
		/**
		 * Create a number spin box with boundary constraints and disparity presentation
		 * 
		 * @param dv initial value of the spinner
		 * @return the configured spinner
		 */
		private JSpinner createSpinner(double dv) 
		{
            Double value = new Double(dv);
            // Offsets are limited to -1024..1024 in steps of 1.0.
            Double min = new Double(-1024.0);   // TODO pass this in as config
            Double max = new Double(1024.0);    // TODO pass this in as config
            Double inc = new Double(1.0);
            SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, inc);
            JSpinner spinner = new JSpinner(model);
            
            // Display one decimal digit 
			JSpinner.NumberEditor editor = (JSpinner.NumberEditor)spinner.getEditor();
			DecimalFormat format = editor.getFormat();
			// Shows at least one decimal, e.g. 3 is displayed as 3.0.
			format.setMinimumFractionDigits(1);
			
			// Center the value in the text field
			JFormattedTextField field = editor.getTextField();
			field.setHorizontalAlignment(SwingConstants.CENTER);
			
			return spinner;
		}

		/**
		 *  Create two buttons for activating the dialog to ok-or-not
		 *
		 */
		protected void initButtonComponents()
		{
			buttonPanel = new JPanel();
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

			// SELECT BUTTON
			// Validates the text fields, then assigns the image filenames to the dialog results
			okButton = new JButton("Select");
			okButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent anEvt) 
				{	
					int i=0;
					JTextField[] fields;
					String[] labels;
					
					// Assert valid text fields
					boolean useFileInput = !virtualDisparityButton.isSelected();
					if (useFileInput)
					{
						fields = new JTextField[] { leftField, rightField, dispField};
						labels = new String[] { "Left", "Right", "Disparity"};
					}
					else
					{
						fields = new JTextField[] { leftField, rightField};
						labels = new String[] { "Left", "Right"};
					}
					// Each field is checked in turn: empty, then unreadable, then directory. The
					// first failure shows a message and leaves the dialog open with nothing
					// committed.
					for (int f=0; f<fields.length; f++)
					{
						JTextField field = fields[f];
						String label = labels[f];
						String check = field.getText();
						
						if (check ==null || check.equals("")) 
						{
							JOptionPane.showMessageDialog(ImageTripleDialog.this,
									label+" field contains no image to display",
									"Missing Information", JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						// Relative entries are resolved against the working directory. canRead is
						// also false for files that do not exist.
						File afile = (new File(check)).getAbsoluteFile();
						if (!afile.canRead()) 
						{   
							JOptionPane.showMessageDialog(ImageTripleDialog.this, 
									label+" image '" + check + "'\n" + " cannot be found" +
									" or is unreadable.  Check selection.", "File Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						
						if (afile.isDirectory()) 
						{
							JOptionPane.showMessageDialog(ImageTripleDialog.this, 
									label+" entry '" + check + "' is a directory." +	
									"\nPlease specify a file or file " +
									"set only.",
									"File Error", JOptionPane.ERROR_MESSAGE);
							return;
						}       
					}

					
					// Assemably complete and valid, commit resources to caller
					left = leftField.getText();
					right = rightField.getText();
					disparity = dispField.getText();
					isDisparityRelative = relativeBox.isSelected();
					isDisparityVirtual = virtualDisparityButton.isSelected();
					lineDisparity = getLineSpinnerValue();
					sampleDisparity = getSampleSpinnerValue();
					// Set before hiding, so the caller blocked in setVisible sees OK on return.
					exitStatus = OK_OPTION;
					setVisible(false);      
				}   // actionPerformed    
			});  // okButton.addActionListener

			// CANCEL BUTTON
			cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{	
				public void actionPerformed(ActionEvent arg0) 
				{
					// Set before hiding so the caller sees the cancel status once setVisible
					// returns.
					exitStatus = CANCEL_OPTION;
					setVisible(false);
					// Restores the text fields and relative flag to the last committed values,
					// discarding edits. Before the first Select these are null, which clears the
					// fields. Spinners and mode buttons keep their edited state.
					leftField.setText(left);
					rightField.setText(right);
					dispField.setText(disparity);
					relativeBox.setSelected(isDisparityRelative);               
				}
			});
			// The glue on both sides centres the two buttons.
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalStrut(20));
			buttonPanel.add(cancelButton);
			buttonPanel.add(Box.createHorizontalGlue());
			// Wraps the row in a vertical box to add 2 px above and 5 px below the buttons.
			JPanel tmp = buttonPanel;
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
			buttonPanel.add(Box.createVerticalStrut(2));
			buttonPanel.add(tmp);
			buttonPanel.add(Box.createVerticalStrut(5));
		}   
	}  // UiBuilder

	/**
	 * Opens a file chooser and writes the selected file's absolute path into the given field.
	 */
	class BrowseButtonAction implements ActionListener {
		JTextField field;
		JButton button;
		String name;

		/**
		 * Action handler for a button to browse for a image.
		 * @param name name portion of the chooser, gets prefixed to the file dialog title.
		 * @param b button providing this action.  
		 * @param f field that to be updated by this action.
		 */
		public BrowseButtonAction(String name, JButton b, JTextField f) {
			button = b;
			field = f;
			this.name = name;

		}

		/**
		 * method to handle button action
		 * 
		 * @param anEvt the instance of the ActionEvent
		 */
		public void actionPerformed(ActionEvent anEvt) 
		{	
			File imageFiles = retrieveImage();
			// Nothing was chosen or the start directory was rejected; the field stays as it is.
			if (imageFiles == null) return;
			field.setText(imageFiles.getAbsolutePath());    
		}


		/**
		 * Helper routine for file dialog and selection.
		 * @return the selected image file, or null if nothing 
		 * selected or an error occured..
		 */
		protected File retrieveImage() 
		{
			File result = null;
			JFileChooser fc = new JFileChooser();

			// Handle the left, right, disparity specification
			String title = name + " Image Selector";

			// Set up starting directory sanity
			fc.setCurrentDirectory(currentDirectory);
			String path = field.getText();
			if (path != null && !path.equals(""))
			{
				File test = new File(path);
				File t = new File( test.getAbsolutePath());

				// Test if we get a valid directory to start search
				if (t.isDirectory())
					fc.setCurrentDirectory(t);
				else if (t.getParent()!= null && t.getParentFile().canRead())
				{
					fc.setCurrentDirectory(t.getParentFile());
				}
				else
				{
					// The chooser is not shown at all; the user must correct or clear the field
					// first.
					JOptionPane.showMessageDialog(ImageTripleDialog.this, "Directory '"+path+"' cannot " +
							"be found.\n" +
							"Please enter a valid directory path or leave " +
					"field blank.");
					return result;
				}
			}

			// Fill in other aspects of openning the dialog
			fc.setApproveButtonToolTipText("Approve selection as source");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);     
			fc.setDialogTitle(title);       

			int retval = fc.showOpenDialog(ImageTripleDialog.this);
			if (retval == JFileChooser.APPROVE_OPTION) 
			{           
				result = fc.getSelectedFile();
				
				// Cache the directory for next opening if specified
				if (cacheLastDirectory)
				{
					// Later choosers and populateFields calls start from this directory.
					currentDirectory = result.getParentFile();
				}
			}
			return result;
		}
	}


	public static void main(String[] args)
	{
		ImageTripleDialog t = new ImageTripleDialog(new File(System.getProperty("user.home")));
		t.setVisible(true);
		int state = t.getReturnStatus();
		if (state == ImageTripleDialog.OK_OPTION)
		{
			// Not null here, because a successful Select has set all three strings.
			ImageTriple triple = t.getImageTriple();

			System.out.println("Left     : " + triple.getLeftImage());
			System.out.println("Right    : " + triple.getRightImage());
			System.out.println("Disparity: " + triple.getDisparityImage());
			System.out.println("Relative : " + triple.isDisparityRelative());
		}
		else
		{
			System.out.println("Dialog cancelled");
		}
		System.exit(0);
	}

}  // ImageTripleDialog
