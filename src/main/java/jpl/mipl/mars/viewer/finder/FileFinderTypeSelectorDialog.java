/*
 * Implements a modal Swing dialog for choosing a file finder type and root location, optionally
 * filled in from a named preset. FileFinderSelectionModel holds the state, and the flow runs both
 * ways. Widget listeners forward user choices to the model, and FinderSelectionModelListener
 * copies model property changes back into the widgets. Each edit of the root text reruns
 * FileFinderUtil.testFileFinderRoot, which enables or disables the Select button and stores the
 * normalized root. After the modal setVisible(true) returns, callers read getStatus, getFinderType
 * and getRoot; main builds both registries and shows the dialog from a test frame.
 */
package jpl.mipl.mars.viewer.finder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManagerImpl;
import jpl.mipl.mars.viewer.finder.config.FileFinderInfo;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistry;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistryBuilder;
import jpl.mipl.mars.viewer.finder.config.FileFinderRegistrySource;
import jpl.mipl.mars.viewer.finder.preset.FileFinderPreset;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistry;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistryBuilder;
import jpl.mipl.mars.viewer.finder.preset.FinderPresetRegistrySource;
import jpl.mipl.mars.viewer.finder.util.FileFinderUtil;
import jpl.mipl.mars.viewer.security.CredentialException;
import jpl.mipl.mars.viewer.security.CredentialReaderUIDialog;
import jpl.mipl.mars.viewer.security.SessionCredential;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.ui.JBoundedComboBox;
import jpl.mipl.mars.viewer.util.FileResourceUtils;

/**
 * Dialog window to facilitate the selection of a file finder and root location
 */
public class FileFinderTypeSelectorDialog extends JDialog {

   /**
    * Designates user pressed the OK button
    */
   public static final int OK_OPTION = 1;

   /**
    * Designates user pressed the Cancel button
    */
   public static final int CANCEL_OPTION = 2;

   protected static final String NAME_SEPARATOR = "_";
   /**
    * Label in the prefix box that means no mission filter. MissionBoxListener turns it into a null
    * mission, and the model listener turns a null mission back into this label.
    */
   protected static final String ALL_MISSIONS = "All Missions";
   /**
    * Placeholder put at index 0 of the preset box. The preset listeners treat it as no preset
    * selected.
    */
   protected static final String NO_PRESET = "<select preset>";
   protected static final String NO_PRESET_DESC = "";

   /**
    * Set by setActiveType from a registry lookup, and null when the type name is null or unknown.
    * It controls OK validation, the "..." button and the "..." action.
    */
   protected FileFinderInfo _selectedType = null;
   /**
    * Normalized root returned by testFileFinderRoot. It is rewritten by checkOkEnable on every
    * root edit, by the OK handler and by the file chooser, and cleared on cancel.
    */
   protected String _selectedRoot = null;
   protected String _selectedPrefix = ALL_MISSIONS;
   /**
    * Credential gathered through the "..." button when the selected type is remote and secure.
    */
   protected SessionCredential _secureCreds = null;
   /**
    * Starts as CANCEL_OPTION. Only OkButtonHandler sets OK_OPTION, and CancelButtonHandler sets it
    * back.
    */
   protected int _exitStatus = CANCEL_OPTION;
   protected FileFinderSelectionModel _model;
   protected FileFinderRegistry _finderRegistry;
   protected FinderPresetRegistry _presetRegistry;

   /**
    * -1 means not computed yet; getSubPanelWidth fills it in on first use and reuses it after
    * that.
    */
   protected int sub_panel_width = -1;

   // gui content
   protected JPanel main_panel;
   protected JPanel sub_panel = null;
   protected JPanel prefix_panel = null;
   protected JPanel type_panel = null;
   protected JPanel root_panel_2 = null;
   protected JPanel root_panel = null;
   protected JPanel general_desc_panel = null;

   protected JComboBox prefix_box;
   protected JComboBox type_box;
   /** A box of preset strings */
   protected JComboBox preset_box;
   /** A panel containing the preset box and the apply preset button */
   protected JPanel preset_panel;
   /** Action button: apply preset to dialog */
   protected JButton apply_preset_button;
   /** Action check box: displays advanced (Finder) panels */
   protected JCheckBox show_advanced_box;

   protected JLabel mission_label;
   protected JLabel preset_label;
   protected JLabel type_label;
   protected JLabel root_label;

   protected JBoundedComboBox root_box;
   /**
    * Text component inside the root box's editor. Its document drives OK-button revalidation on
    * every keystroke, before the typed text is committed as a combo selection.
    */
   protected JTextComponent root_box_editor;
   /**
    * Each listener below has an enabled flag; refreshTypeBox turns the type listener off while it
    * rebuilds the type list.
    */
   protected TypeBoxListener type_box_listener;
   protected MissionBoxListener mission_box_listener;
   protected PresetBoxListener preset_box_listener;
   protected RootBoxListener root_box_listener;
   protected PresetButtonListener apply_preset_button_listener;
   protected ShowAdvancedButtonListener show_advanced_button_listener;
   protected JButton open_chooser;
   /** A panel that contains the buttons (at the bottom) */
   protected JPanel button_panel;
   protected JButton ok_button;
   protected JButton cancel_button;
   protected JTextArea presetTextArea;
   protected JTextArea finderTextArea;
   protected JTextArea hintTextArea;
   protected JTextArea generalTextArea;

   /**
    * Created at the end of buildGui with main_panel as parent, and used by the "..." action for
    * secure remote types.
    */
   CredentialReaderUIDialog credGetter;
   FinderSelectionModelListener modelListener;

   protected boolean includeNoPreset = true;
   /**
    * Set when the model says presets are not displayed. It disables the preset panel and shortens
    * the general description text.
    */
   protected boolean hidePresetPanel = false;

   /**
    * When true, checkOkEnable skips all validation, so the Select button stays enabled even with
    * no type or root.
    */
   protected boolean okButtonAlwaysEnabled = false;

   /**
    * Rejects a null model with IllegalArgumentException before any GUI is built.
    */
   public FileFinderTypeSelectorDialog(FileFinderSelectionModel model) {
      if (model == null) {
         throw new IllegalArgumentException(
               "Constructor expects non-null registry parameter.");
      }

      _model = model;

      init();
   }

   /**
    * The order matters. buildGui and setActiveType read the registries, and setActiveType and
    * setRoot write to widgets that buildGui creates. The model listener is registered last, so
    * model events never reach half-built widgets.
    */
   protected void init() {

      _finderRegistry = _model.getFinderRegistry();
      _presetRegistry = _model.getPresetRegistry();

      // Must run before the first updateOkButton call (through setActiveType), because
      // checkOkEnable reads okButtonAlwaysEnabled.
      checkPreferences();
      buildGui();

      setActiveType(_model.getType());
      setRoot(_model.getRoot());
      updateOkButton();

      modelListener = new FinderSelectionModelListener();
      _model.addPropertyChangeListener(modelListener);
   }

   protected void checkPreferences() {

      // For example, -Dfinder.dialog.ok.enabled=true turns validation off. Boolean.parseBoolean
      // gives true only for "true" in any case, so any other value turns it back on.
      String s = System.getProperty("finder.dialog.ok.enabled");

      if (s != null) {
         okButtonAlwaysEnabled = Boolean.parseBoolean(s);
      }
   }

   /** Builds the GUI for this dialog */
   protected void buildGui() {

      String preset_tool_tip;
      String prefix_tool_tip;
      String type_tool_tip;
      String preset_id;
      String type_name;

      String general_desc_text;

      List<String> list;
      String[] choices;

      // fundamental GUI builder
      setTitle("File Finder Chooser");
      // Modal, so setVisible(true) blocks until the OK or Cancel handler hides the dialog; main
      // relies on this to read the status right after showing it.
      setModal(true);
      setResizable(false);
      // Starting size only; pack() from updateDialogView or from callers resizes the dialog to fit
      // the panels.
      setSize(500, 210);
      GuiUtils.setWindowIcon(this);

      main_panel = new JPanel();
      main_panel.setLayout(new BoxLayout(main_panel, BoxLayout.Y_AXIS));

      // panel containing the three main sub-panels
      sub_panel = new JPanel();
      sub_panel.setLayout(new BoxLayout(sub_panel, BoxLayout.Y_AXIS));
      sub_panel.setBorder(BorderFactory.createEtchedBorder());

      // -----------------------------
      // Preset panel
      //

      // containing the preset box and apply preset button
      choices = new String[0];
      // NO_PRESET is inserted at index 0 of the list returned here, so that list must support
      // insertion, or List.add throws UnsupportedOperationException.
      list = _model.getPresets();

      if (!_model.isPresetsDisplayed()) {
         hidePresetPanel = true;
      }

      list.add(0, NO_PRESET);

      // Passing a zero-length array makes toArray allocate a new array of the list's size.
      choices = list.toArray(choices);

      preset_panel = new JPanel();
      preset_tool_tip = "Select a file finder preset to autofill remaining fields";
      preset_panel.setToolTipText(preset_tool_tip);
      preset_panel.setLayout(new BoxLayout(preset_panel, BoxLayout.Y_AXIS));

      preset_box = new JComboBox(choices);
      // A prototype value fixes the box width regardless of how long the preset names are.
      preset_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
      preset_box.setToolTipText(preset_tool_tip);
      preset_box.setEditable(false);
      preset_id = _model.getPreset();

      if (choices.length == 0) {
         preset_panel.setEnabled(false);
      }

      apply_preset_button = new JButton("Apply Preset");
      apply_preset_button
            .setToolTipText("Apply the settings of selected preset");
      // Apply starts enabled only if the model already holds a preset; PresetBoxListener toggles
      // it afterwards.
      apply_preset_button.setEnabled(_model.getPreset() != null);

      show_advanced_box = new JCheckBox("Advanced");
      show_advanced_box.setToolTipText("Show advanced file finder fields");
      show_advanced_box.setEnabled(_model.isShowAdvancedDisplayed());
      show_advanced_box.setSelected(_model.isFinderDisplayed());

      JPanel jleft = new JPanel();
      jleft.setLayout(new BoxLayout(jleft, BoxLayout.X_AXIS));

      presetTextArea = new JTextArea();
      presetTextArea.setEditable(false);
      presetTextArea.setRows(2);
      // Matches the description width to the preset box, so wrapped text lines up under it.
      presetTextArea.setPreferredSize(new Dimension(preset_box
            .getPreferredSize().width, presetTextArea.getPreferredSize().height));
      presetTextArea.setWrapStyleWord(true);
      presetTextArea.setLineWrap(true);
      presetTextArea.setBackground(jleft.getBackground());
      presetTextArea.setForeground(preset_box.getForeground());

      jleft.add(Box.createHorizontalStrut(15));
      jleft.add(presetTextArea);
      jleft.add(Box.createHorizontalStrut(15));

      // When the model shows the select-preset step, the Apply button goes here; otherwise the
      // Advanced checkbox does. Only one is placed, and only if it is enabled at this moment; this
      // is checked once and not redone later.
      JComponent presetControl = _model.isSelectPresetDisplayed() ? apply_preset_button
            : show_advanced_box;

      if (presetControl.isEnabled()) {
         jleft.add(presetControl);
      }

      jleft.add(Box.createHorizontalStrut(15));

      presetTextArea.setText("");

      // Runs before PresetBoxListener is attached, so selecting the initial preset in the box
      // writes nothing back to the model.
      if (preset_id != null) {
         setActivePreset(preset_id);
      }

      preset_box_listener = new PresetBoxListener();
      preset_box.addActionListener(preset_box_listener);

      apply_preset_button_listener = new PresetButtonListener();
      apply_preset_button.addActionListener(apply_preset_button_listener);

      show_advanced_button_listener = new ShowAdvancedButtonListener();
      // ItemListener fires on both check and uncheck, so the model hears about hiding as well as
      // showing the finder panels.
      show_advanced_box.addItemListener(show_advanced_button_listener);

      // horizontal panel containing the preset box
      JPanel preset_panel_2 = new JPanel();
      preset_panel_2.setLayout(new BoxLayout(preset_panel_2, BoxLayout.X_AXIS));
      preset_panel_2.add(Box.createHorizontalStrut(15));
      preset_panel_2.add(preset_box);
      preset_panel_2.add(Box.createHorizontalStrut(15));

      // add composite sub-panels to the containing preset panel
      preset_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
            .createEtchedBorder(), "File Finder Preset"));
      preset_panel.add(Box.createVerticalStrut(5));
      preset_panel.add(preset_panel_2);
      preset_panel.add(Box.createVerticalStrut(10));
      preset_panel.add(jleft);
      preset_panel.add(Box.createVerticalStrut(10));

      if (hidePresetPanel) {
         preset_panel.setEnabled(false);
      }

      // -----------------------------
      // Prefix panel
      //
      choices = new String[0];
      choices = _model.getMissions().toArray(choices);

      prefix_panel = new JPanel();
      prefix_tool_tip = "Select a prefix to filter finder list";
      prefix_panel.setToolTipText(prefix_tool_tip);
      prefix_panel.setLayout(new BoxLayout(prefix_panel, BoxLayout.Y_AXIS));

      prefix_box = new JComboBox(choices);
      prefix_box.setPrototypeDisplayValue("XXXXXXXXXXXX");
      prefix_box.setToolTipText(prefix_tool_tip);
      prefix_box.setEditable(false);

      String mission = _model.getMission();

      if (mission != null) {
         // The selection is made before MissionBoxListener is attached, so setting the initial
         // mission does not echo back to the model.
         prefix_box.setSelectedItem(mission);
      }

      mission_box_listener = new MissionBoxListener();
      prefix_box.addActionListener(mission_box_listener);

      // -----------------------------
      // Type panel
      //
      choices = new String[0];
      choices = _model.getTypes().toArray(choices);

      type_panel = new JPanel();
      type_tool_tip = "Select the type of file finder";
      type_panel.setToolTipText(type_tool_tip);
      type_panel.setLayout(new BoxLayout(type_panel, BoxLayout.Y_AXIS));
      
      type_box = new JComboBox(choices);
      type_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
      type_box.setEditable(false);
      // The renderer sets the list tooltip to the description of the highlighted type.
      type_box.setRenderer(new TypeComboRenderer());
      type_name = _model.getType();
      
      if (type_name != null) {
         // Selected before TypeBoxListener is attached, for the same reason as the mission box.
         type_box.setSelectedItem(type_name);
      }

      type_box_listener = new TypeBoxListener();
      type_box.addActionListener(type_box_listener);

      JPanel jright = new JPanel();
      jright.setLayout(new BoxLayout(jright, BoxLayout.X_AXIS));
      
      finderTextArea = new JTextArea();
      finderTextArea.setEditable(false);
      finderTextArea.setRows(2);
      finderTextArea.setPreferredSize(new Dimension(type_box
            .getPreferredSize().width, finderTextArea.getPreferredSize().height));
      finderTextArea.setWrapStyleWord(true);
      finderTextArea.setLineWrap(true);
      finderTextArea.setBackground(jright.getBackground());
      finderTextArea.setForeground(type_box.getForeground());

      jright.add(Box.createHorizontalStrut(15));
      jright.add(finderTextArea);
      jright.add(Box.createHorizontalStrut(15));

      JPanel type_panel_2 = new JPanel();
      type_panel_2.setLayout(new BoxLayout(type_panel_2, BoxLayout.X_AXIS));
      type_panel_2.add(Box.createHorizontalStrut(15));
      type_panel_2.add(prefix_box);
      type_panel_2.add(Box.createHorizontalStrut(15));
      type_panel_2.add(type_box);
      type_panel_2.add(Box.createHorizontalStrut(15));

      type_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
            .createEtchedBorder(), "File Finder Type"));
      type_panel.add(Box.createVerticalStrut(5));
      type_panel.add(type_panel_2);
      type_panel.add(Box.createVerticalStrut(10));
      type_panel.add(jright);
      type_panel.add(Box.createVerticalStrut(10));

      // -----------------------------
      // Root panel
      //
      list = _model.getRoots();

      root_panel = new JPanel();
      root_panel.setLayout(new BoxLayout(root_panel, BoxLayout.Y_AXIS));

      root_panel_2 = new JPanel();

      root_box = new JBoundedComboBox();
      root_box.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

      root_box.setEnsureUniqueEnabled(true);

      // Reverses the list returned by getRoots in place, then selects each entry in turn. The last
      // entry selected, and so the one left showing, is the first root in the model's original
      // order.
      Collections.reverse(list);
      
      for (String root : list) {
         root_box.setSelectedItem(root);
      }

      root_box_listener = new RootBoxListener();
      // Attached after the roots are loaded, so filling the history does not send each root to the
      // model.
      root_box.addActionListener(root_box_listener);

      open_chooser = new JButton("...");
      open_chooser.setToolTipText("Click to select a root directory.");
      // At build time _selectedType is still null, so this starts enabled; setActiveType
      // reevaluates it once the type is known.
      open_chooser.setEnabled(isdotdotdotEnable());
      open_chooser.addActionListener(new DotdotdotActionListener());

      JPanel jright2 = new JPanel();
      jright2.setLayout(new BoxLayout(jright2, BoxLayout.X_AXIS));
      
      hintTextArea = new JTextArea();
      hintTextArea.setEditable(false);
      hintTextArea.setRows(2);
      hintTextArea.setPreferredSize(new Dimension(type_box
            .getPreferredSize().width, hintTextArea.getPreferredSize().height));
      hintTextArea.setLineWrap(true);
      hintTextArea.setWrapStyleWord(true);
      hintTextArea.setBackground(jright.getBackground());
      hintTextArea.setForeground(type_box.getForeground());

      jright2.add(Box.createHorizontalStrut(15));
      jright2.add(hintTextArea);
      jright2.add(Box.createHorizontalStrut(15));
      
      root_panel_2.add(root_box);
      root_panel_2.add(open_chooser);

      root_panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
            .createEtchedBorder(), "File Finder Root"));
      root_panel.add(root_panel_2);
      root_panel.add(Box.createVerticalStrut(5));
      root_panel.add(jright2);

      // -----------------------------
      // Button panel
      //
      button_panel = new JPanel();
      button_panel.setLayout(new BoxLayout(button_panel, BoxLayout.Y_AXIS));

      JPanel button_panel_2 = new JPanel();
      button_panel_2.setLayout(new BoxLayout(button_panel_2, BoxLayout.X_AXIS));

      ok_button = new JButton("Select");
      ok_button.addActionListener(new OkButtonHandler());

      cancel_button = new JButton("Cancel");
      cancel_button.addActionListener(new CancelButtonHandler());

      button_panel_2.add(Box.createHorizontalGlue());
      button_panel_2.add(ok_button);
      button_panel_2.add(Box.createHorizontalStrut(20));
      button_panel_2.add(cancel_button);
      button_panel_2.add(Box.createHorizontalGlue());

      button_panel.add(Box.createVerticalStrut(2));
      button_panel.add(button_panel_2);
      button_panel.add(Box.createVerticalStrut(2));

      // -----------------------------
      // Description panel
      //
      general_desc_panel = new JPanel();
      general_desc_panel
            .setLayout(new BoxLayout(general_desc_panel, BoxLayout.X_AXIS));

      generalTextArea = new JTextArea();
      generalTextArea.setEditable(false);
      generalTextArea.setRows(2);
      generalTextArea.setWrapStyleWord(true);
      generalTextArea.setLineWrap(true);
      // Unlike the other description areas, this one takes its background from preset_box rather
      // than from its enclosing panel.
      generalTextArea.setBackground(preset_box.getBackground());
      generalTextArea.setForeground(preset_box.getForeground());
      generalTextArea.setPreferredSize(new Dimension(type_box.getPreferredSize().width, generalTextArea.getPreferredSize().height));
      
      String general_desc_text_part1 = "Create a new file finder session by "
            + "specifying a file finder Type and Root location. ";

      String general_desc_text_part2 = "\nOptionally, select and apply a file "
            + "finder Preset to autofill these values.";

      // The sentence about presets is dropped when the preset panel is hidden.
      if (hidePresetPanel) {
         general_desc_text = general_desc_text_part1;
      } else {
         general_desc_text = general_desc_text_part1 + general_desc_text_part2;
      }

      generalTextArea.setText(general_desc_text);
      general_desc_panel.add(Box.createHorizontalStrut(15));
      general_desc_panel.add(generalTextArea);
      general_desc_panel.add(Box.createHorizontalStrut(15));

      // add everything to the gui
      performLayout();

      main_panel.add(sub_panel);
      main_panel.add(button_panel);
      getContentPane().add(main_panel);

      // Must run inside buildGui, before init's first updateOkButton, because checkOkEnable
      // dereferences root_box_editor whenever a type is selected.
      attachOkButtonEnabledReactor();
      
      credGetter = new CredentialReaderUIDialog(main_panel);
   }

   /**
    * Calculates the width of subPanel of this dialog.
    */
   protected int getSubPanelWidth() {
      // Lazily measures the fixed string of X characters in the look-and-feel label font and
      // caches the pixel width, which sets the dialog's content width.
      if (sub_panel_width == -1) {
         Font font = UIManager.getDefaults().getFont("Label.font");
         FontMetrics fm = new JLabel().getFontMetrics(font);
         String s = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
         sub_panel_width = SwingUtilities.computeStringWidth(fm, s);
      }
      return sub_panel_width;
   }

   /**
    * Rebuilds the sub_panel part of this window, adding all the subpanels. It is
    * also resposible for laying out these subpanels.
    */
   protected void performLayout() {
      int layout = 0;

      // Clearing first lets updateDialogView call this again without adding duplicate components.
      sub_panel.removeAll();

      boolean presets = _model.isPresetsDisplayed();
      boolean finder = _model.isFinderDisplayed();

      // Always starts with the general description. The preset panel is added when the model
      // displays presets, and the type and root panels together when it displays the finder.
      if (layout == 0) {
         sub_panel.add(Box.createVerticalStrut(15));
         sub_panel.add(general_desc_panel);
         sub_panel.add(Box.createVerticalStrut(10));

         if (presets) {
            sub_panel.add(Box.createVerticalStrut(5));
            sub_panel.add(preset_panel);
         }

         if (finder) {
            sub_panel.add(Box.createVerticalStrut(5));
            sub_panel.add(type_panel);
            sub_panel.add(Box.createVerticalStrut(10));
            sub_panel.add(root_panel);
         }

         // A horizontal strut of the measured width keeps the vertical stack at a fixed minimum
         // width, whichever panels are present.
         sub_panel.add(Box.createHorizontalStrut(getSubPanelWidth()));
      } else {
         if (!hidePresetPanel) {
            JPanel presetsPanel = new JPanel();
            JPanel finderPanel = new JPanel();
            JTabbedPane jtabbedpane = new JTabbedPane();

            presetsPanel.setLayout(new BoxLayout(presetsPanel, BoxLayout.Y_AXIS));
            finderPanel.setLayout(new BoxLayout(finderPanel, BoxLayout.Y_AXIS));

            presetsPanel.add(Box.createVerticalStrut(5));
            presetsPanel.add(preset_panel);
            presetsPanel.add(Box.createVerticalStrut(5));

            finderPanel.add(Box.createVerticalStrut(5));
            finderPanel.add(type_panel);
            finderPanel.add(Box.createVerticalStrut(10));
            finderPanel.add(root_panel);
            finderPanel.add(Box.createVerticalStrut(5));

            jtabbedpane.addTab("Presets", presetsPanel);
            jtabbedpane.addTab("Manual", finderPanel);

            sub_panel.add(Box.createVerticalStrut(5));
            sub_panel.add(general_desc_panel);
            sub_panel.add(Box.createVerticalStrut(5));
            sub_panel.add(jtabbedpane);
            sub_panel.add(Box.createVerticalStrut(5));
         } else {
            sub_panel.add(Box.createVerticalStrut(15));
            sub_panel.add(general_desc_panel);
            sub_panel.add(Box.createVerticalStrut(10));
            sub_panel.add(Box.createVerticalStrut(5));
            sub_panel.add(type_panel);
            sub_panel.add(Box.createVerticalStrut(10));
            sub_panel.add(root_panel);
         }
      }
   }

   protected void attachOkButtonEnabledReactor() {

      RootDocumentListener listener = new RootDocumentListener();

      // The cast assumes the root box's editor component is a text component.
      root_box_editor = (JTextComponent) root_box.getEditor().getEditorComponent();
      root_box_editor.getDocument().addDocumentListener(listener);
   }

   protected void updateOkButton() {
      String message = checkOkEnable();

      // A null message means the input is valid. The same message becomes the tooltip, so a
      // disabled button explains why, and a valid state clears the tooltip.
      ok_button.setEnabled(message == null);
      ok_button.setToolTipText(message);
   }

   /**
    * ...button is enabled if there is no finder type selected or if the
    * selected finder type is local.
    */
   protected boolean isdotdotdotEnable() {
      // True when no type is selected or the selected type is local; remote types turn the "..."
      // button off.
      boolean boo = false;

      if (_selectedType == null) {
         boo = true;
      } else if (_selectedType.isLocal()) {
         boo = true;
      }

      return boo;
   }

   /**
    * The ok button is enabled under two conditions: <br/> a.) There must be a
    * valid file finder type selected via the _selectedType member. This will
    * occur automatically when selecting a finder via the type list. <br/> b.)
    * There must be a valid root input string; it must conform to the actual
    * string of _selectedType's instance.
    *
    * This is best done via a document listener on both the text field and the
    * type selection.
    */
   protected String checkOkEnable() {
      // Returns null when the selection is acceptable, or a message to show otherwise. As a side
      // effect, a successful test stores the normalized root in _selectedRoot.
      if (okButtonAlwaysEnabled) {
         return null;
      }

      if (_selectedType == null) {
         return "No file finder type is selected";
      }

      String docText = root_box.getText();

      // Uses the editor's live text rather than the committed combo item, so validation follows
      // each keystroke.
      String rootString = root_box_editor.getText();

      try {
         _selectedRoot = FileFinderUtil.testFileFinderRoot(_selectedType,
               rootString);

         // A null result is treated as a failure, and its message is returned just like a thrown
         // one.
         if (_selectedRoot == null) {
            throw new FileFinderException("Root location is ill-formed.s",
                  -3027);
         }
      } catch (FileFinderException ffe) {
         String message = ffe.getMessage();
         return message;
      }

      return null;
   }

   /** Is Ok button enable */
   protected boolean isOkEnable() {
      return checkOkEnable() == null;
   }

   protected void setRoot(String text) {
      Object obj = null;
      String rootText;

      // Turns an existing local directory into an absolute path and passes any other text through.
      // Selecting the result fires RootBoxListener once it is attached, which sends the root to
      // the model.
      rootText = translateRootString(text);
      root_box.setSelectedItem(rootText);
   }

   /** Returns the finder type */
   public FileFinderInfo getFinderType() {
      return _selectedType;
   }

   /** Returns the root */
   public String getRoot() {
      return _selectedRoot;
   }

   /** Returns the action (either OK_OPTION or CANCEL_OPTION) */
   public int getStatus() {
      return _exitStatus;
   }

   protected void setActiveType(String typeName) {

      // An unknown or null name gives a null type. The hint and description then stay null, which
      // clears both text areas and tooltips and leaves the OK button disabled with a message.
      _selectedType = _finderRegistry.getFileFinderInfo(typeName);

      String hint = null;
      String typeDesc = null;
      boolean isLocal;

      if (_selectedType != null) {
         hint = _selectedType.getRootHint();
         typeDesc = _selectedType.getDescription();
         isLocal = _selectedType.isLocal();
      }

      // Once TypeBoxListener is attached, this selection fires it, so the name is also passed to
      // the model's setType.
      type_box.setSelectedItem(typeName);

      root_panel.setToolTipText(hint);
      type_box.setToolTipText(typeDesc);

      finderTextArea.setText(typeDesc);
      hintTextArea.setText(hint);

      open_chooser.setEnabled(isdotdotdotEnable());

      updateOkButton();
   }

   /**
    * Sets the preset registry model and updates the GUI, highlighting a preset
    * by making its selected within the preset box.
    *
    * @param presetId
    *           The preset to be active
    */
   protected void setActivePreset(String presetId) {
      // A null id resets the box to NO_PRESET with an empty description. A non-null id must be
      // known to the preset registry, because info is dereferenced without a check.
      String descString = "";
      String presetName = NO_PRESET;
      boolean hasDescription = false;

      if (presetId != null) {
         FileFinderPreset info = _model.getPresetRegistry()
               .getPresetInfoById(presetId);
         presetName = info.getName();
         descString = info.getDescription();
         hasDescription = descString != null;
      }

      presetTextArea.setText(descString);
      // Once PresetBoxListener is attached, selecting the name fires it, which can apply the
      // preset immediately when the select-preset step is hidden.
      preset_box.setSelectedItem(presetName);
   }

   /** Updates the GUI based on the current state of the model */
   protected void updateDialogView() {

      boolean presets = _model.isPresetsDisplayed();
      boolean finder = _model.isFinderDisplayed();

      // Showing neither preset nor finder panels would leave an empty dialog, so the layout is
      // left as it was.
      if (!presets && !finder) {
         System.err
               .println("Dude, what the hell, neither preset NOR finder panel"
                     + " are to be displayed? " + "Something went wrong!");
         return;
      }

      performLayout();
      // pack() resizes the window to the panels that performLayout just chose.
      pack();
   }

   /** Resolves the path given by the user */
   protected String translateRootString(String path) {
      // For example, "data" naming an existing directory under the working directory becomes its
      // absolute path, while a remote location string that is not a local directory comes back
      // unchanged. A null path makes new File throw, which is caught, so null comes back as null.
      String toReturn = null;

      try {
         File localFile = new File(path);

         if (localFile.isDirectory()) {
            toReturn = localFile.getAbsolutePath();
         }
      } catch (Exception ex) {
         toReturn = null;
      }

      if (toReturn == null) {
         toReturn = path;
      }

      return toReturn;
   }

   /** Ok button handler subclass */
   class OkButtonHandler implements ActionListener {

      /**
       * Validates again from the box's text rather than trusting the enabled state, which
       * okButtonAlwaysEnabled can force. On failure it shows the message and keeps the dialog
       * open.
       */
      public void actionPerformed(ActionEvent a) {
         if (_selectedType == null) {
            JOptionPane.showMessageDialog(FileFinderTypeSelectorDialog.this,
                  "Please select a finder type finder.");
            return;
         }

         String rootText = root_box.getText();

         try {
            _selectedRoot = FileFinderUtil.testFileFinderRoot(_selectedType,
                  rootText);

            if (_selectedRoot == null) {
               throw new FileFinderException("Root location", -3027);
            }
         } catch (FileFinderException ffe2) {
            String message = ffe2.getMessage();
            JOptionPane.showMessageDialog(FileFinderTypeSelectorDialog.this,
                  message);
            return;
         }

         // Only a successful test reaches here. The root is written to the model and OK_OPTION
         // recorded before hiding, which releases the caller blocked in setVisible(true).
         _model.setRoot(_selectedRoot);
         _exitStatus = OK_OPTION;
         FileFinderTypeSelectorDialog.this.setVisible(false);
      }
   }

   /** Cancel button handler subclass */
   class CancelButtonHandler implements ActionListener {

      public void actionPerformed(ActionEvent a) {
         // Clearing both makes getFinderType and getRoot return null after a cancel.
         _selectedType = null;
         _selectedRoot = null;
         _exitStatus = CANCEL_OPTION;

         FileFinderTypeSelectorDialog.this.setVisible(false);
      }
   }

   /**
    * Listens to the dotdotdot button. The method <code>actionPerformed</code>
    * will inspect the type of selection within the type_box combo_box list. If
    * the selection is local, it will launch a JFileChooserDialog so the user can
    * browse their local disk. If the selection is remote and secure, the
    * credential dialog is shown so the user can enter credential information.
    */
   class DotdotdotActionListener implements ActionListener {

      /* Every time the dotdotdot button is clicked, an action event occurs */
      public void actionPerformed(ActionEvent a) {
         // Local or unset types open a directory chooser, and secure remote types ask for
         // credentials; a remote type that is not secure does nothing.
         if (_selectedType == null || _selectedType.isLocal()) {
            handleFileChooser();
         } else if (_selectedType.isSecure()) {
            handleSecureAna();
         }
      }

      /**
       * Provides a standard file chooser dialog. This is used when selecting a
       * local directory as the root.
       */
      protected void handleFileChooser() {
         JFileChooser fc = new JFileChooser();

         // The starting directory comes from the root text, or from the working directory when
         // that text is empty.
         String dir = root_box.getText();

         if (dir == null || dir.equals("")) {
            dir = System.getProperty("user.dir");
         }

         if (dir != null && !dir.equals("")) {
            // Check to see if we have a local file, set current directory to
            // that
            // location
            if (FileResourceUtils.isLocal(dir)) {
               File fileFrom = new File(dir);
               fileFrom = fileFrom.getAbsoluteFile();

               // A directory opens as itself, and an existing file opens at its parent. A local
               // path that does not exist aborts with a message instead of opening the chooser; a
               // non-local string leaves the chooser at its default directory.
               if (fileFrom.isDirectory()) {
                  fc.setCurrentDirectory(fileFrom);
               } else if (fileFrom.exists()
                     && fileFrom.getParentFile().isDirectory()) {
                  fc.setCurrentDirectory(fileFrom.getParentFile());
               } else {
                  // can't figure out what this is
                  JOptionPane
                        .showMessageDialog(FileFinderTypeSelectorDialog.this,
                              "Directory '" + dir + "' cannot be found.\n"
                                    + "Please enter a valid directory path or leave "
                                    + "field blank.");

                  return;
               }
            }

            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setApproveButtonToolTipText("Approve selection as root");
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            fc.setDialogTitle("File Finder Root Selector");

            if (fc.showOpenDialog(FileFinderTypeSelectorDialog.this) == JFileChooser.APPROVE_OPTION) {
               File selectedFile = fc.getSelectedFile();
               // The chosen path is stored at once, and selecting it in the box fires
               // RootBoxListener, which sends it to the model.
               _selectedRoot = selectedFile.getAbsolutePath();
               root_box.setSelectedItem(_selectedRoot);
            }
         }
      }

      protected void handleSecureAna() {
         String rootString = root_box.getText();

         try {
            // Stores whatever credential the dialog returns for the current root text. On
            // CredentialException the trace is printed and _secureCreds keeps its earlier value.
            _secureCreds = credGetter.getCredential(rootString);
         } catch (CredentialException ce) {
            ce.printStackTrace();
         }
      }
   }

   protected static String[] loadInitialFinderInfo(String[] args) {
      String[] auth = null;

      // For example, {"local", "/data"} gives the type name and root; fewer than two arguments
      // gives null, and any extra arguments are ignored.
      if (args != null && args.length >= 2) {
         String name = args[0];
         String root = args[1];
         auth = new String[] { name, root };
      }

      return auth;
   }

   public static void main(String[] args) {

      FileFinderSelectionModel model;
      String[] info = loadInitialFinderInfo(args);
      // Installs an application property manager before the registries, model and dialog are
      // created.
      initialzeAppModel();

      JFrame lastFrame = new JFrame("Test");
      FileFinderRegistry registry = loadFinderRegistry();
      FinderPresetRegistry presets = loadPresetRegistry();
      FileFinderTypeSelectorDialog dialog = null;

      if (info == null) {
         model = new FileFinderSelectionModel(registry, presets);
         dialog = new FileFinderTypeSelectorDialog(model);
      } else {
         // Seeds the model with the type name and root from the command line.
         model = new FileFinderSelectionModel(registry, presets, info[0],
               info[1]);
         dialog = new FileFinderTypeSelectorDialog(model);
      }

      final JButton testButton = new JButton("Go Ahead, Make My Day");
      final JTextField display = new JTextField(64);
      final FileFinderTypeSelectorDialog model2 = dialog;

      testButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent a) {
            model2.pack();
            model2.setVisible(true);

            // The modal dialog has been hidden by now. With OK_OPTION the type is non-null,
            // because the OK handler refuses to finish without one.
            if (model2.getStatus() == OK_OPTION) {
               String root = model2.getRoot();
               FileFinderInfo info2 = model2.getFinderType();
               String type = info2.getName();
               display.setText("Type: " + type + "; Root: " + root);
            } else {
               display.setText("Cancelled");
            }
         }
      });

      JPanel lastContent = new JPanel(new BorderLayout());
      lastContent.add(testButton, BorderLayout.NORTH);
      lastContent.add(display, BorderLayout.CENTER);
      lastFrame.getContentPane().add(lastContent);

      lastFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      lastFrame.pack();
      lastFrame.setVisible(true);
   }

   /**
    * Builds the registry from the source's stream when there is one; otherwise the builder's
    * registry is returned without calling build.
    */
   protected static FileFinderRegistry loadFinderRegistry() {

      FileFinderRegistrySource source = new FileFinderRegistrySource();
      InputStream is = source.getInputStream();
      FileFinderRegistryBuilder builder = FileFinderRegistryBuilder.builder();

      if (is != null) {
         builder.build(is);
      }

      return builder.getRegistry();
   }

   /**
    * Follows the same pattern as loadFinderRegistry, for presets.
    */
   protected static FinderPresetRegistry loadPresetRegistry() {
      FinderPresetRegistrySource source = new FinderPresetRegistrySource();
      InputStream is = source.getInputStream();
      FinderPresetRegistryBuilder builder = FinderPresetRegistryBuilder
            .builder();

      if (is != null) {
         builder.build(is);
      }

      return builder.getRegistry();
   }

   protected static void initialzeAppModel() {
      PropertyManagerImpl impl = new PropertyManagerImpl();
      ApplicationPropertyManager.set(impl);
   }

   /**
    * Re-loads the list of finder types shown in the Type combo box when the list
    * of types are changed in the FileFinderSelectionModel.
    *
    * @param newTypes
    *           The new list of finder types
    */
   protected void refreshTypeBox(List<String> newTypes) {

      // Removing and adding items changes the selection and fires action events, so the listener
      // is off to keep these passing values out of the model.
      type_box_listener.setEnabled(false);
      Object currItem = type_box.getSelectedItem();
      String currTypeName = currItem == null ? null : currItem.toString();

      type_box.removeAllItems();

      for (String type : newTypes) {
         type_box.addItem(type);
      }

      if (currTypeName != null) {
         // The previous type is reselected only if it is still offered. Otherwise the box shows
         // whatever the rebuilt list selected, without telling the model or updating
         // _selectedType.
         if (newTypes.contains(currTypeName)) {
            type_box.setSelectedItem(currItem);
         }
      }

      type_box_listener.setEnabled(true);
   }

   class TypeBoxListener implements ActionListener {
      protected boolean enabled = true;

      public void actionPerformed(ActionEvent a) {
         if (!enabled) {
            return;
         }

         JComboBox obj = (JComboBox) a.getSource();
         Object selected = obj.getSelectedItem();
         String typeName = selected.toString();

         // Only forwards the choice. The dialog's own type state changes when the model reports
         // finder_type back and setActiveType runs.
         _model.setType(typeName);
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   class PresetBoxListener implements ActionListener {
      protected boolean enabled = true;

      public void actionPerformed(ActionEvent a) {
         if (!enabled) {
            return;
         }

         JComboBox obj = (JComboBox) a.getSource();
         String name = obj.getSelectedItem().toString();
         // NO_PRESET maps to null, which clears the description and disables Apply.
         String preset = name.equals(NO_PRESET) ? null : name;

         if (preset == null) {
            // disable preset description when selecting no preset
            presetTextArea.setText(NO_PRESET_DESC);
            apply_preset_button.setEnabled(false);
         } else {
            FileFinderPreset info;
            info = _presetRegistry.getPresetInfoByName(preset);
            // A name missing from the registry shows the empty description instead of failing.
            String descString = info == null ? NO_PRESET_DESC : info
                  .getDescription();

            // enable preset description for selected preset
            presetTextArea.setText(descString);
            presetTextArea.setEnabled(true);
            apply_preset_button.setEnabled(true);

            // Without a visible select-preset step there is no separate confirm, so the Apply
            // handler is triggered programmatically.
            if (!_model.isSelectPresetDisplayed()) {
               // apply preset immediately
               apply_preset_button.doClick();
            }
         }
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   /**
    * Listener for the "Apply Preset" button
    */
   class PresetButtonListener implements ActionListener {
      protected boolean enabled = true;

      public void actionPerformed(ActionEvent a) {
         if (!enabled) { return; }

         Object obj = preset_box.getSelectedItem();

         if (obj == null) {
            return;
         }

         String presetName = obj.toString();

         if (!presetName.equals(NO_PRESET)) {
            FileFinderPreset info;
            info = _presetRegistry.getPresetInfoByName(presetName);
            // Applies the preset by writing its id to the model's finder_preset property; the
            // model listener then updates the preset view through setActivePreset.
            String presetId = info.getId();
            _model.setProperty("finder_preset", presetId, 2);
         }
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   class ShowAdvancedButtonListener implements ItemListener {
      protected boolean enabled = true;

      public void itemStateChanged(ItemEvent ie) {
         if (!enabled) {
            return;
         }

         boolean show = ie.getStateChange() == ItemEvent.SELECTED;

         // The panels change only when the model reports show_finder_panel and updateDialogView
         // lays the dialog out again.
         _model.setFinderDisplayed(show);
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   class MissionBoxListener implements ActionListener {
      protected boolean enabled = true;

      public void actionPerformed(ActionEvent a) {
         if (!enabled) {
            return;
         }

         JComboBox obj = (JComboBox) a.getSource();
         String selected = obj.getSelectedItem().toString();
         // ALL_MISSIONS is sent to the model as null, meaning no mission filter.
         String mission = selected.equals(ALL_MISSIONS) ? null : selected;

         _model.setMission(mission);
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   class RootBoxListener implements ActionListener {
      protected boolean enabled = true;

      public void actionPerformed(ActionEvent a) {
         if (!enabled) {
            return;
         }

         JComboBox obj = (JComboBox) a.getSource();
         Object selected = obj.getSelectedItem();
         // An empty selection is sent to the model as a null root.
         String root = selected == null ? null : selected.toString();

         _model.setRoot(root);
      }

      public void setEnabled(boolean state) {
         this.enabled = state;
      }
   }

   /**
    * To handle tooltips properly
    */
   private class TypeComboRenderer extends DefaultListCellRenderer {

      @Override
      public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

         
         JComponent component = 
            (JComponent)super.getListCellRendererComponent (list, value, index,
               isSelected, cellHasFocus);

         // Sets the tooltip on the list itself, not the cell, using the description of the
         // highlighted string item; a highlighted item that is not a string clears it.
         if (value instanceof String && isSelected) {
            String s = value.toString();
            FileFinderInfo info = _finderRegistry.getFileFinderInfo(s);
            list.setToolTipText(info.getDescription());
         } else if (!(value instanceof String) && isSelected) {
            list.setToolTipText("");
         }

         return component;
      }
   }

   /**
    * Updates this dialog view whenever the corresponding properties in the model
    * change.
    */
   class FinderSelectionModelListener implements PropertyChangeListener {

      /**
       * Dispatches on the property name and updates only the matching widgets. Names not listed
       * here are ignored, and every handled branch returns right away.
       */
      public void propertyChange(PropertyChangeEvent e) {  
         String prop = e.getPropertyName();
         
         if (prop.equals("finder_mission")) {
            String newPrefix = (String)e.getNewValue();
            String prefix = newPrefix == null ? ALL_MISSIONS : newPrefix;
            prefix_box.setSelectedItem(prefix);
            return;
         }

         if (prop.equals("finder_preset")) {
            String newPreset = (String)e.getNewValue();
            setActivePreset(newPreset);
            return;
         }

         if (prop.equals("finder_type")) {
            String newType = (String)e.getNewValue();
            setActiveType(newType);
            return;
         }

         if (prop.equals("finder_root")) {
            String newRoot = (String)e.getNewValue();
            setRoot(newRoot);
            return;
         }

         if (prop.equals("finder_types")) {
            // The new value must be a List of type names, which replaces the type box contents.
            List<String> newTypes = (List<String>)e.getNewValue();
            refreshTypeBox(newTypes);
            return;
         }

         if (prop.equals("show_finder_panel")) {
            boolean boo = (Boolean)e.getNewValue();
            // The event value is not used; updateDialogView reads the display flags from the model
            // again.
            updateDialogView();
            return;
         }
      }
   }

   /** A document listener that listens for root text edits. */
   class RootDocumentListener implements DocumentListener {

      public void insertUpdate(DocumentEvent e) {
         react();
      }

      public void removeUpdate(DocumentEvent e) {
         react();
      }

      /**
       * Attribute changes also trigger revalidation, the same as inserts and removals.
       */
      public void changedUpdate(DocumentEvent e) {
         Document doc = e.getDocument();
         String docText = null;

         try {
            docText = e.getDocument().getText(0, doc.getLength());
         } catch (BadLocationException ble) {
            docText = null;
         }

         react();
      }

      protected void react() {
         // Every root document edit recomputes the Select button's enabled state and tooltip.
         updateOkButton();
      }
   }
}
