package jpl.mipl.jade.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * This is a two-column table showing a set of band indices and their values.
 * The data passed in must be a double[], int[] or Object[]; the values are
 * shown as strings in the second column and converted back to the data type
 * of the table when queried with getValues().
 *
 * Note: one special value to note is the first row in table, which is used
 * for any later rows whose value is missing.
 */
public class BandTable extends JPanel
{
    // Class Constants
    public final static int TYPE_DOUBLE_ARRAY = 0;
    public final static int TYPE_INT_ARRAY = 2;
    public final static int TYPE_OBJECT_ARRAY = 4;

    // Instance Variables
    private final String className_ = "BandTable";
    protected JLabel _title_label = null;
    protected String _title = null;
    protected JScrollPane _scrollPane = null;
    protected JTable _table = null;
    protected BandTableModel _model = null;
    protected static String defaultColumnName = "Value";
    protected static Object defaultDefaultValue = null;

    // Button Panel related class variables
    protected JPanel _button_panel = null;
    protected JToolBar _button_toolbar = null;
    protected JButton _add_button = null;
    protected JButton _remove_button = null;

    /**
     * Constructor of the class.  Creates the panel with the passed data and
     * using the default column name
     *
     * @param data The data for the BandTable.
     */
    public BandTable(Object data)
    {
        this(data, defaultColumnName, defaultDefaultValue, null);
    }

    /**
     * Constructor of the class.  Creates the panel with the passed data and
     * determines the default value for the column
     *
     * @param data The data for the BandTable.
     */
    public BandTable(Object data, Object defaultValue)
    {
        this(data, defaultColumnName, defaultValue, null);
    }

    /**
     * Constructor of the class.  Creates the panel with the passed data and
     * using the default column name.
     *
     * @param data The data for the BandTable.
     */
    public BandTable(Object data, Object defaultValue, String title)
    {
        this(data, defaultColumnName, defaultValue, title);
    }

    /**
     * Constructor of the class.  Creates the panel with the passed table data
     * and the named column name.
     *
     * @param data The data for the BandTable.
     * @param columnName The Name of the second column (first is indices
     * column).
     */
    public BandTable(Object data, String columnName)
    {
        this(data, columnName, defaultDefaultValue, null);
    }

    /**
     * Constructor of the class.  Creates the panel with the named column
     * and the provided title.
     *
     * @param data The data for the BandTable.
     * @param columnName The Name of the second column (first is indices
     * column).
     */
    public BandTable(Object data, String columnName, String title)
    {
        this(data, columnName, defaultDefaultValue, title);
    }

    /**
     * Constructor of the class.  Creates the panel with the passed table data
     * using the given column name and default value.  Note: default value must
     * match data type of table or be an Object type (TYPE_OBJECT_ARRAY).
     *
     * @param data The data for the BandTable.
     * @param columnName The Name of the second column (first is indices
     * column).
     * @param defaultValue The default value of table.
     */
    public BandTable(Object data, String columnName, Object defaultValue)
    {
        this(data, columnName, defaultValue, null);
    }

    /**
     * Constructor of the class.  Creates the panel with the passed table data
     * using the given column name and default value.  Note: default value must
     * match data type of table or be an Object type (TYPE_OBJECT_ARRAY).
     *
     * @param data The data for the BandTable.
     * @param columnName The Name of the second column (first is indices
     * column).
     * @param defaultValue The default value of table.
     */
    public BandTable(Object data, String columnName, Object defaultValue,
                     String title)
    {
        // Only double[], int[] and Object[] are accepted, and the array must hold at least one
        // element. An empty array is rejected here because the model requires at least one row.
        if (!((data instanceof double[]) || (data instanceof int[]) ||
              (data instanceof Object[])))
            throw new IllegalArgumentException("BandTable::constructor: data "+
                                               "must be of type int[], "+
                                               "double[], or Object[]");
        if (Array.getLength(data) == 0)
            throw new IllegalArgumentException("BandTable::constructor: "+
                                               "Incoming data must be an of "+
                                               "type double[]/int[]/Object[]"+
                                               " with at least one element.");
        Vector columnNames = new Vector();
        columnNames.add("Band");
        columnNames.add(columnName);
        // The model is built before _table exists, and setValues calls adjustTableView. The null
        // check in adjustTableView skips the column setup for this first call, and setupPanel
        // applies it afterwards.
        _model = new BandTableModel(data, columnNames, defaultValue);
        _table = new JTable(_model);
        _title = title;

        setupPanel();  // Finish setting up the GUI
    } // End BandTable constructor

    /**
     * Adds the BandTable into the panel.  Creates all the swing components
     * to put the object up on the GUI.
     */
    protected void setupPanel()
    {
        // The layout below places the table in CENTER, the buttons in SOUTH, and either the title
        // or a 15 pixel strut in NORTH.
        this.setBorder(BorderFactory.createEtchedBorder()); // Default border

        // Create a scroll pane to hold table (scrolling only enabled for
        // viewport)
        _scrollPane= new JScrollPane(_table);
        _table.setPreferredScrollableViewportSize(new Dimension(225, 65));

        // Add parts to main panel
        this.setLayout(new BorderLayout());
        this.add(_scrollPane, BorderLayout.CENTER);
        
        // Adjust the columns to have special parameters
        adjustTableView();

        // Create the add/remove button panel
        _button_panel = new JPanel();
        _button_toolbar = new JToolBar();
        _button_toolbar.setFloatable(false); // Panel doesn't "float"
        // Create the ADD button
        _add_button = new JButton("ADD BAND");
        _add_button.setToolTipText("Adds a band to end of list");
        _add_button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Add entry with the default value to table
                _model.addValue();
                // Adding a row always leaves at least one row, so removal can be offered again.
                _remove_button.setEnabled(true);
            } // End actionPerformed method
        } );
        // Create the REMOVE button
        _remove_button = new JButton("REMOVE BAND");
        _remove_button.setToolTipText("Removes a band from end of list");
        _remove_button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Remove last entry from table
                _model.removeValue();  // All of the input check is done here
                if (_model.getRowCount() == 0)
                    _remove_button.setEnabled(false);
            } // End actionPerformed method
        } );
        
        _button_toolbar.add(_add_button);
        _button_toolbar.addSeparator();
        _button_toolbar.add(_remove_button);
        _button_panel.add(_button_toolbar);
        this.add(_button_panel, BorderLayout.SOUTH);
        // Create title, if any were passed
        if ((_title != null) && (!_title.equals("")))
        {
            JPanel panel = new JPanel(new BorderLayout());
            _title_label = new JLabel("- "+_title+" -");
            _title_label.setHorizontalAlignment(JLabel.CENTER);
            panel.add(_title_label, BorderLayout.CENTER);
            this.add(panel, BorderLayout.NORTH); // Add label to this panel
        }
        // If no title was passed, make sure top edge of panel is spaced right
        else this.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
    } // End setupPanel method

    /**
     * Adjusts how the table looks after any changes are made to the table.
     */
    protected void adjustTableView()
    {
        if (_table != null)
        {
            // Set the first column ("Band") to be narrower
            TableColumn column = _table.getColumnModel().getColumn(0);
            // The band column is fixed at 60 pixels by making its minimum, preferred and maximum
            // widths equal.
            column.setPreferredWidth(60);
            column.setMinWidth(60);
            column.setMaxWidth(60);
            column.setResizable(false);

            // Make the first column cells centered alignment
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(JLabel.CENTER);
            _table.getColumnModel().getColumn(
                0).setCellRenderer(renderer);

            // Make the second column cell have a right alignment
            DefaultTableCellRenderer renderer3 = new DefaultTableCellRenderer();
            renderer3.setHorizontalAlignment(JLabel.RIGHT);
            // The value column uses the editor JTable registers for Integer. The model's
            // setValueAt still applies the type check for the table's own data type.
            _table.getColumnModel().getColumn(1).setCellRenderer(renderer3);
            // Set the cell values as an integer type column (only effects the
            // editor used, not the data value)
            _table.getColumnModel().getColumn(1).setCellEditor(
                _table.getDefaultEditor((new Integer(0)).getClass()));
        }
    } // End method adjustTableView()

    /**
     * Gets the number of values (rows) in the table.
     *
     * @return The number of values (rows) in the table.
     */
    public int getNumValues()
    {
        return(_model.getNumValues());
    } // End method getNumValues

    /**
     * Gets the current values of the table, based on the cell values in the
     * second column.
     *
     * @return An object array with the data for this table.  Also, since not
     * all cell values may be set, the table values are determined by the cell
     * values in the default or first row of table (first entry is also the
     * default value entry if cell values missing in rest).
     */
    public Object getValues()
    {
        return(_model.getValues());
    } // End method getValues

    /**
     * Sets the table values and the object type.  The table rows are replaced
     * with the entries in the passed array.
     *
     * @param data The new data (double[], int[] or Object[]) for this table.
     */
    public void setValues(Object data)
    {
        _model.setValues(data);
    } // End method setValues

    /**
     * Calls the DefaultTableModel addTableModelListener method.
     *
     * @param listener The TableModelListener to add to table.
     */
    public void addTableModelListener(TableModelListener listener)
    {
        _model.addTableModelListener(listener);
    } // End method addTableModelListener

    /**
     * Calls the DefaultTableModel removeTableModelListener method.
     *
     * @param listener The TableModelListener to remove from table.
     */
    public void removeTableModelListener(TableModelListener listener)
    {
        _model.removeTableModelListener(listener);
    } // End method removeTableModelListener

    /**
     * This is the custom table model class that this table uses as a table
     * model.  It keeps tracks of the objects data type and returns only objects
     * of that type.
     */
    class BandTableModel extends DefaultTableModel
    {
        private final String className_ = "BandTableModel";
        //------------------------ Local Class Member Variables -------------//
        private Object _defaultValue = null;
        /**
         * This is overwritten by setValues during construction, so it only holds until the first
         * data is loaded.
         */
        int _data_type = BandTable.TYPE_OBJECT_ARRAY;

        //------------------------- Class Constructor(s) --------------------//

        /**
         * This is the class constructor for BandTableModel.  It stores the
         * passed data, checking if it is an appropriate array type, and sets
         * the default value.
         *
         * @param data The objects data for the new table.
         * @param columnNames The list of column names for table.
         * @param defaultValue The default value for the table i.e., the
         * empty cell value in the "Value" column (note: must match data type of
         * data).
         */
        public BandTableModel(Object data, Vector columnNames,
                              Object defaultValue)
        {
            super();
            // The column names must be set before setValues, which passes columnIdentifiers back
            // into setDataVector.
            columnIdentifiers = columnNames;
            // Order matters: setValues sets _data_type, and setDefaultValue checks the default
            // against that type.
            setValues(data); // Set the data and update the object type
            setDefaultValue(defaultValue);
        } // End BandTableModel constructor

        //-------------------------------------------------------------------//
        //                      Class Method(s)
        //-------------------------------------------------------------------//
        public boolean isCellEditable(int row, int column)
        {
            boolean return_value = false;
            if ((row >= 0) && (row < getRowCount()) &&
                (column >= 0) && (column < getColumnCount()))
            {
                if (column == 0)
                    return_value = false; // First column is not editable
                else return_value = true; // Second column is editable
            } // End if row/column in range

            return(return_value);
        } // End method isCellEditable


        //--------------------------------------------------------------------
        // NAME:  addValue
        // DESC:  Adds the default value to the end of the current model.
        //--------------------------------------------------------------------
        public void addValue()
        {
            // The default is added through its string form, so a null default for an Object table
            // appears as the text "null".
            this.addValue(""+_defaultValue); // Calls this method
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValue
        // DESC:  Adds a value to the end of the current model.
        //--------------------------------------------------------------------
        public void addValue(double added_value)
        {
            this.addValue(""+added_value); // Calls this method
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValue
        // DESC:  Adds a value to the end of the current model.
        //--------------------------------------------------------------------
        public void addValue(int added_value)
        {
            // Appending means inserting at the current row count.
            this.addValueAt(""+added_value, this.getRowCount());
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValue
        // DESC:  Adds a value to the end of the current model.
        //--------------------------------------------------------------------
        public void addValue(Object added_value)
        {
            // This band number is only a placeholder; setIndices renumbers the whole column right
            // after the row is added.
            Integer integer = new Integer(this.getRowCount()+1);
            Object[] oneRow = {integer, ""+added_value}; // Build the row
            addRow(oneRow);
            setIndices();
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValueAt
        // DESC:  Inserts a value at the given row index of the current model.
        //--------------------------------------------------------------------
        public void addValueAt(double added_value, int rowNumber)
        {
            this.addValueAt(""+added_value, rowNumber);
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValueAt
        // DESC:  Inserts a value at the given row index of the current model.
        //--------------------------------------------------------------------
        public void addValueAt(int added_value, int rowNumber)
        {
            this.addValueAt(""+added_value, rowNumber);
        } // End method addValue

        //--------------------------------------------------------------------
        // NAME:  addValueAt
        // DESC:  Adds a row to the given row number, moving all other rows
        //        down.
        //--------------------------------------------------------------------
        public void addValueAt(Object added_value, int rowNumber)
        {
            // Inserting at row 1 of three rows gives four rows, and setIndices then renumbers them
            // 1 to 4.
            Integer integer = new Integer(rowNumber+1);
            Object[] oneRow = {integer, ""+added_value}; // Build the row object
            insertRow(rowNumber, oneRow);
            setIndices();
        } // End method addValueAt

        //--------------------------------------------------------------------
        // NAME:  removeValue
        // DESC:  Removes the last value from current model.
        //--------------------------------------------------------------------
        public void removeValue()
        {
            // On a one-row table this resets row 0 to the default rather than removing it.
            this.removeValueAt(getRowCount()-1);
        } // End method removeValue

        //--------------------------------------------------------------------
        // NAME:  removeValueAt
        // DESC:  Removes the row of the given index.  Note: the last
        //        remaining row is never removed; its value is reset to the
        //        default value instead.
        //--------------------------------------------------------------------
        public void removeValueAt(int indexToRemove)
        {
            // An index at or past the row count is ignored. The last remaining row is never
            // removed; its value is reset to the default instead, so the table keeps at least one
            // row.
            int numValues = this.getRowCount();
            if (indexToRemove < numValues) // Verify valid index
            {
                if (numValues > 1)
                    removeRow(indexToRemove);
                else if (numValues == 1) // This is the last one
                    setValueAt(_defaultValue+"", 0, 1);
                setIndices(); // Update the index columns
            } // End if indexToRemove is valid
            // Leave any other index unchanged (out of range is ignored)
        } // End method removeValueAt


        /**
         * Rebuilds a typed array from the value column, whose cells hold strings, so each cell is
         * parsed back into the table's data type. A missing cell in row 0 takes the default value,
         * and a missing cell in any later row copies whatever row 0 produced. For example, a
         * double table whose cells are "2.5" and missing yields {2.5, 2.5}.
         */
        public Object getValues()
        {
            Object return_value = null;
            Object stored_value = null;
            int table_size = getRowCount();
            switch(_data_type)
            {
                case BandTable.TYPE_DOUBLE_ARRAY:
                    return_value = new double[table_size];
                    break;
                case BandTable.TYPE_INT_ARRAY:
                    return_value = new int[table_size];
                    break;
                case BandTable.TYPE_OBJECT_ARRAY:
                    return_value = new Object[table_size];
                    break;
                default:
                    throw new IllegalArgumentException("BandTableModel::getV"+
                                                       "alues(): In default,"+
                                                       " how'd I get here?");
            } // End switch _data_type

            for (int i=0; i<table_size; i++)
            {
                // A failing cell read is treated the same as a missing value, so it falls through
                // to the row 0 or default handling below.
                try
                { stored_value = this.getValueAt(i, 1); } // Table value
                catch(Exception e) { stored_value = null;} // If no value exists
                if (stored_value != null) // Good value stored in table
                {
                    switch(_data_type) // Store value in array
                    {
                        case BandTable.TYPE_DOUBLE_ARRAY:
                            // Every row is built with ""+value and edits pass through setValueAt,
                            // so a non-null cell is expected to be a String here; a cell of
                            // another class would fail this cast.
                            Array.setDouble(return_value, i,
                                            (Double.parseDouble((String)
                                                                stored_value)));
                            break;
                        case BandTable.TYPE_INT_ARRAY:
                            Array.setInt(return_value, i,
                                         (Integer.parseInt((String)stored_value)));
                            break;
                        case BandTable.TYPE_OBJECT_ARRAY:
                            Array.set(return_value, i, stored_value);
                            break;
                        default:
                            throw new IllegalArgumentException(
                                "BandTableModel::getV"+
                                "alues(): In default, "+
                                "how'd I get here?");
                    } // End of switch _data_type
                } // End if stored_value exists
                // Else no value is set, set it to the default (row 0) value
                else if (i > 0)
                {
                    switch(_data_type) // Store value in array
                    {
                        case BandTable.TYPE_DOUBLE_ARRAY:
                            Array.setDouble(return_value, i,
                                            Array.getDouble(return_value, 0));
                            break;
                        case BandTable.TYPE_INT_ARRAY:
                            Array.setInt(return_value, i,
                                         Array.getInt(return_value, 0));
                            break;
                        case BandTable.TYPE_OBJECT_ARRAY:
                            Array.set(return_value, i,
                                      Array.get(return_value, 0));
                            break;
                        default:
                            throw new IllegalArgumentException(
                                "BandTableModel::getV"+
                                "alues(): In default, "+
                                "how'd I get here?");
                    } // End of switch _data_type
                } // End if i > 0
                else // Set the default value entry
                {
                    switch(_data_type) // Store value in array
                    {
                        case BandTable.TYPE_DOUBLE_ARRAY:
                            // The default is converted through its string form, so a Double
                            // default of 0.0 becomes the text "0.0" and parses back to 0.0.
                            Array.setDouble(return_value, i,
                                            (Double.parseDouble(_defaultValue+"")));
                            break;
                        case BandTable.TYPE_INT_ARRAY:
                            Array.setInt(return_value, i,
                                         (Integer.parseInt(_defaultValue+"")));
                            break;
                        case BandTable.TYPE_OBJECT_ARRAY:
                            Array.set(return_value, i, _defaultValue);
                            break;
                        default:
                            throw new IllegalArgumentException(
                                "BandTableModel::getV"+
                                "alues(): In default, "+
                                "how'd I get here?");
                    } // End of switch _data_type
                } // End else set to default value
            } // End for the values stored

            return(return_value);
        } // End method getValues

        /**
         * Replaces all rows and resets the data type from the array class. Values are stored as
         * strings: 1.0 becomes "1.0" and 3 becomes "3", and an Object element goes through its
         * string form. The default value is not changed here.
         */
        public void setValues(Object data)
        {
            Vector tableData = new Vector();
            Vector oneRow;

            // Determine the data type of this BandTable
            if (data instanceof double[])
                setDataType(BandTable.TYPE_DOUBLE_ARRAY);
            else if (data instanceof int[])
                setDataType(BandTable.TYPE_INT_ARRAY);
            else if (data instanceof Object[])
                setDataType(BandTable.TYPE_OBJECT_ARRAY);
            else
                throw new IllegalArgumentException("BandTableModel::setValue"+
                                                   "s(): Argument parameter "+
                                                   "must be of type int[], "+
                                                   "double[], or Object[]");
            // Loop over all the values in array and add them to BandTable
            int len = Array.getLength(data);
            for (int i=0; i< len; i++)
            {
                oneRow = new Vector();
                oneRow.add(new Integer(i+1));
                switch(_data_type)
                {
                    case BandTable.TYPE_DOUBLE_ARRAY:
                        oneRow.add(""+Array.getDouble(data, i));
                        break;
                    case BandTable.TYPE_INT_ARRAY:
                        oneRow.add(""+Array.getInt(data, i));
                        break;
                    case BandTable.TYPE_OBJECT_ARRAY:
                        oneRow.add(""+Array.get(data, i));
                        break;
                    default:
                        throw new IllegalArgumentException("BandTableModel::setValue"+
                            "s(): In default, how'd I get here?");
                } // End switch on _data_type
                tableData.add(oneRow);
            } // End for all entries in data array

            // Set the data in the table jtable.
            this.setDataVector(tableData, columnIdentifiers);
            setIndices(); // Set the index value
            adjustTableView();
        } // End method setValues

        /**
         * Column 0 holds the 1-based band numbers, and it is rewritten after every add, insert,
         * remove and reload because insertRow and removeRow shift rows without renumbering them.
         * With a single row the label "(all)" is shown, since that one value stands for every
         * band. Row 0 is written even then, so the model must always hold at least one row.
         */
        protected void setIndices()
        {
            int rowCount = this.getRowCount();
            Integer integer = null;
            if (rowCount > 1)
            {
                for (int row=0; row < rowCount; row++)
                {
                    integer = new Integer(row+1);
                    this.setValueAt(integer, row, 0);
                } // End for all array values
            } // End if more than one value in array
            else this.setValueAt("(all)", 0, 0); // One value for all
        } // End method setIndices

        //--------------------------------------------------------------------
        // NAME:  setDefaultValue
        // DESC:  Sets the default value for this array.  Note: input parameter
        //        must match the _data_type currently set.
        //--------------------------------------------------------------------
        public void setDefaultValue(double passed_value)
        {
            if (_data_type == BandTable.TYPE_DOUBLE_ARRAY)
                setDefaultValue(new Double(passed_value));
            else throw new IllegalArgumentException(
                "BandTableModel::setDefaultValue(): Data "+
                "type of value is double while data type of "+
                "table is not Double");
        } // End method setDefaultValue

        //--------------------------------------------------------------------
        // NAME:  setDefaultValue
        // DESC:  Sets the default value for this array.  Note: input parameter
        //        must match the _data_type currently set.
        //--------------------------------------------------------------------
        public void setDefaultValue(int passed_value)
        {
            if (_data_type == BandTable.TYPE_INT_ARRAY)
                setDefaultValue(new Integer(passed_value));
            else throw new IllegalArgumentException(
                "BandTableModel::setDefaultValue(): Data "+
                "type of value is int while data type of "+
                "table is not Integer");
        } // End method setDefaultValue

        //--------------------------------------------------------------------
        // NAME:  setDefaultValue
        // DESC:  Sets the default value for this array.  Note: input parameter
        //        must match the _data_type currently set.
        //--------------------------------------------------------------------
        public void setDefaultValue(Object passed_value)
        {
            if (passed_value == null) // Set the default value for class
            {
                // Create default value depending on data type of this class
                switch(_data_type)
                {
                    case BandTable.TYPE_DOUBLE_ARRAY:
                        _defaultValue = new Double(0.0);
                        break;
                    case BandTable.TYPE_INT_ARRAY:
                        _defaultValue = new Integer(0);
                        break;
                    case BandTable.TYPE_OBJECT_ARRAY:
                        _defaultValue = null;
                        break;
                    default:
                        throw new IllegalArgumentException(
                            "BandTableModel::setDefaultValue(): In default, "+
                            "how'd I get here?");
                } // End of switch _data_type
            } // End if default should be set
            // If the passed value matches the BandTable type, set it and done
            else if (((passed_value instanceof Double) ||
                      (passed_value instanceof Integer)))
            {
                if (((_data_type == BandTable.TYPE_DOUBLE_ARRAY) &&
                     (passed_value instanceof Double)) ||
                    ((_data_type == BandTable.TYPE_INT_ARRAY) &&
                     (passed_value instanceof Integer)))
                    _defaultValue = passed_value;
                else throw new IllegalArgumentException(
                    "BandTableModel::setDefaultValue(): Objec"+
                    "t type of ...");
            } // End else set value and done
            // Else if the BandTable is of Object[] type, set to any value
            else if (_data_type == BandTable.TYPE_OBJECT_ARRAY)
                _defaultValue = passed_value;
            else throw new IllegalArgumentException(
                "BandTableModel::setDefaultValue(): Object "+
                "type of ...");
        } // End method setDefaultValue

        public Object getDefaultValue()
        {
            return(_defaultValue);
        } // End method getDefaultValue

        public int getNumValues()
        {
            return(getRowCount());
        } // End method getNumValues

        /**
         * Only the three TYPE_ constants are accepted. Their numbers matter only in being
         * distinct, because every switch on _data_type matches against them.
         */
        protected void setDataType(int new_type)
        {
            if ((new_type != BandTable.TYPE_DOUBLE_ARRAY) &&
                (new_type != BandTable.TYPE_INT_ARRAY) &&
                (new_type != BandTable.TYPE_OBJECT_ARRAY))
                throw new IllegalArgumentException(
                    "BandTableModel::setDataType(): Unknown "+
                    "data type: "+new_type);
            _data_type = new_type;
        } // End method setDataType

        //--------------------------------------------------------------------
        // NAME:  setValueAt
        // DESC:  Overrides superclass Table Model's setValueAt(...) method.
        //        Validates that the value column accepts only values of the
        //        table's data type; invalid input is reported and ignored.
        //--------------------------------------------------------------------
        public void setValueAt(Object aValue, int row, int column)
        {
            // Check default column values
            if (column == 1) // Band value column
            {
                switch(_data_type) // Store value in array
                {
                    case BandTable.TYPE_DOUBLE_ARRAY:
                        // The parsed result is discarded; this line only tests whether the text
                        // parses.
                        try { new Double(aValue+""); }
                        catch(NumberFormatException e)
                        {
                            JOptionPane.showMessageDialog(BandTable.this,
                              "The \""+this.getColumnName(column)+
                                "\" column accepts "+
                                "only double values.  Please verify input.");
                            return; // Done with method
                        } // End catch - if problem with double input value
                        break;
                    case BandTable.TYPE_INT_ARRAY:
                        try { new Integer(aValue+""); }
                        catch(NumberFormatException e)
                        {
                            JOptionPane.showMessageDialog(BandTable.this,
                                "The \""+this.getColumnName(column)+
                                "\" column accepts "+
                                "only integer values.  Please verify input.");
                            return; // Done with method
                        } // End catch - if problem with integer input value
                        break;
                    case BandTable.TYPE_OBJECT_ARRAY:
                        // Utilize default setting to store value
                        break;
                    default:
                        throw new IllegalArgumentException(
                            "BandTableModel::setDefaultValue(): In default, "+
                            "how'd I get here?");
                } // End of switch _data_type
            } // End if column is 1
            super.setValueAt(aValue, row, column);
        } // End setValueAt

    } // End BandTableModel

    /**
     * Demo that shows a double table and an int table side by side, each with a typed default
     * value.
     */
    public static void main(String args[])
    {
        // Build the test frame
        JFrame frame = new JFrame("Unit test.");
        frame.getContentPane().setLayout(new GridLayout(1,2));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Create a double array
        double[] doubles = {1.23, 3.14, 1.11};
        int[] ints = {3, 1, 4, 1, 5};

        // Build and add the band tables
        BandTable widthTable = new BandTable(doubles, "Width",
                                             new Double(0.01));
        frame.getContentPane().add(widthTable);

        BandTable factorTable = new BandTable(ints, "Contour Factor",
                                              new Integer(5));
        frame.getContentPane().add(factorTable);

        // Pack and show the frame
        frame.pack();
        frame.show();
    } // End main method

} // End BandTable class
