package jpl.mipl.mars.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jpl.mipl.io.plugins.IIOMetadataToDOM;
import jpl.mipl.mars.viewer.ui.GuiUtils;
import jpl.mipl.mars.viewer.util.DomLabelToTree;
import jpl.mipl.mars.viewer.util.IIOImageUtils;

import org.w3c.dom.Document;

/***
 * MarsImageDomTree is a tree GUI for displaying a label in a file.
 * The label is found in the image IIO metadata object.
 *
***/
public class MarsImageDomTree extends JPanel {
    Document document;
    JTree _tree;
    TreeSelectionModel _selectionModel;
    DefaultTreeModel _treeModel;
    SearchDialog _searchDialog;
    TreePath _lastExpandedOrCollapsed;
    JScrollPane _scrollPane;

	public final int windowHeight = 460;
	public final int leftWidth = 300;
	public final int rightWidth = 340;
	/**
	 * 300 + 340 = 640.
	 */
	public final int windowWidth = leftWidth + rightWidth;

	protected JButton _compressAllBtn;
    protected JButton _expandAllBtn;
    protected JButton _resetAllBtn;
    protected JButton _searchTreeBtn;
    protected String _resetAllStr = "Reset View";
    protected String _compressAllStr = "Compress All";
    protected String _expandAllStr = "Expand All";
    protected String _searchTreeStr = "Search Tree";
    protected JPanel _buttonPanel;

    TreeStateUtility _treeStateUtil;
    
    public MarsImageDomTree(Document doc) {
        this.document = doc;
        buildGui();
    }
    
    public MarsImageDomTree(String filename) {
        this.document = loadLabelFromImage(filename);
        buildGui();
    }

    public MarsImageDomTree() {
        buildGui();
    }
    
    protected void buildGui() {
        _treeStateUtil = new TreeStateUtility();

        // the Dom tree
        DefaultMutableTreeNode treeRoot = new DomLabelToTree().convertToTree(document);
        _treeModel = new DefaultTreeModel(treeRoot);
        _tree = new JTree(_treeModel);

        // let each row size itself so multi-line HTML cells fit
        _tree.setRowHeight(0);

        // tree behaviors and settings
        _tree.setEditable(true);
        HtmlRenderer renderer = new HtmlRenderer();
        ReadOnlyEditor editor = new ReadOnlyEditor();
        _tree.setCellRenderer(renderer);
        _tree.setCellEditor(editor);
        _selectionModel = _tree.getSelectionModel();
        // Single selection gives searches one path to continue from.
        _selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // put a scroll pane around the tree. make it scrollable and preferred
        // a nice default size
        _scrollPane = new JScrollPane(_tree);
        _scrollPane.setPreferredSize(new Dimension(leftWidth, windowHeight));

        // add these here becuase the tree needs to be instantiated
        _tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent e) {
                // save the collapsed tree path. remember it
                _lastExpandedOrCollapsed = e.getPath();
            }

            public void treeExpanded(TreeExpansionEvent e) {
                // save the expanded tree path. remember it
                _lastExpandedOrCollapsed = e.getPath();
            }
        });
        // This client property draws angled connecting lines between nodes in look-and-feels that
        // read it.
        _tree.putClientProperty("JTree.lineStyle", "Angled");

        _searchDialog = new SearchDialog();

        // do this down here becuase the tree needs to be instantiated
        _compressAllBtn = new JButton(_compressAllStr);
        _expandAllBtn = new JButton(_expandAllStr);
        _resetAllBtn = new JButton(_resetAllStr);
        _searchTreeBtn = new JButton(_searchTreeStr);
        _compressAllBtn.setActionCommand(_compressAllStr);
        _expandAllBtn.setActionCommand(_expandAllStr);
        _resetAllBtn.setActionCommand(_resetAllStr);
        _searchTreeBtn.setActionCommand(_searchTreeStr);

        _compressAllBtn.setMnemonic(KeyEvent.VK_C);
        _expandAllBtn.setMnemonic(KeyEvent.VK_E);
        _resetAllBtn.setMnemonic(KeyEvent.VK_R);
        _searchTreeBtn.setMnemonic(KeyEvent.VK_S);
        
        _compressAllBtn.setToolTipText("Compress tree to root");
        _expandAllBtn.setToolTipText("Expand entire tree");
        _resetAllBtn.setToolTipText("Reset tree to default view");
        _searchTreeBtn.setToolTipText("Search tree for substring");

        _compressAllBtn.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e){
                hideAll() ;
            }
        });

        _expandAllBtn.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e){
                expandAll() ;
            }
        });

        _resetAllBtn.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e){
                expandPartial() ;
            }
        });

        _searchTreeBtn.addActionListener(new ActionListener () {
            public void actionPerformed (ActionEvent e){
                _searchDialog.setLocationRelativeTo(MarsImageDomTree.this);
                // The dialog keeps its field text and state between openings. It is hidden by
                // Close, not rebuilt.
                _searchDialog.show() ;
            }
        });
        _buttonPanel = new JPanel();
        _buttonPanel.setLayout(new BoxLayout(_buttonPanel, BoxLayout.X_AXIS));
        _buttonPanel.add(Box.createHorizontalStrut(5));
        _buttonPanel.add(_resetAllBtn);
        _buttonPanel.add(Box.createHorizontalStrut(5));
        _buttonPanel.add(_expandAllBtn);
        _buttonPanel.add(Box.createHorizontalStrut(5));
        _buttonPanel.add(_compressAllBtn);
        _buttonPanel.add(Box.createHorizontalStrut(5));
        _buttonPanel.add(_searchTreeBtn);
        _buttonPanel.add(Box.createHorizontalGlue());
        EmptyBorder outerBorder = new EmptyBorder(5, 5, 5, 5);
        BevelBorder oneBorder = new BevelBorder(BevelBorder.LOWERED);
        CompoundBorder buttonBorder = new CompoundBorder(outerBorder, oneBorder);
        // The result is 5 pixels of empty space, then a lowered bevel, then another 5 pixels
        // inside it.
        buttonBorder = new CompoundBorder(buttonBorder, outerBorder);
        _buttonPanel.setBorder(buttonBorder);
        
		this.setLayout(new BorderLayout());
        // add button panel to the top of the panel
		this.add(_buttonPanel, BorderLayout.NORTH); 

        // add the scroll pane into the application
		this.add(_scrollPane, BorderLayout.CENTER);
    }
    
	/***
	 * Get the label from the image file passed in. It can be any type of
	 * image file as long as there is any type of label or comment data in
	 * the image file. 
	 * @param imageFile the path to the image file that has the label or comment data.
	 * @return Document the metadata label or comment as a Document. return null if the image could not be read. 
	 **/
	public Document loadLabelFromImage(String imageFile) {
		IIOMetadata metadata = null;
		IIOMetadataNode root = null;
		IIOMetadataToDOM niodom = null;
		Document doc = null;
		IIOImage iioImage = null;
		
		// retrieve the label
		try {
			iioImage = IIOImageUtils.getImage(imageFile);
		} catch (IOException e2) {
			iioImage = null;
		}
		if (iioImage == null) {
			System.err.println("Could not retrieve label from " + imageFile);
			return null;
		}
		// retrieve the image's metadata and convert it to a DOM document.
		metadata = iioImage.getMetadata();
		String formatName = metadata.getNativeMetadataFormatName();				
		// PDS, VICAR and ISIS label formats are already returned as a DOM Document by getAsTree.
		// Every other format returns an IIOMetadataNode, which is wrapped by IIOMetadataToDOM.
		if ((formatName.equalsIgnoreCase("PDS_LABEL")) ||
				(formatName.equalsIgnoreCase("VICAR_LABEL")) ||
				(formatName.equalsIgnoreCase("ISIS_LABEL"))) {
			doc = (Document)metadata.getAsTree(formatName);
		} else {
			root = (IIOMetadataNode)metadata.getAsTree(formatName);
			niodom = new IIOMetadataToDOM(root);
			doc = niodom.getDocument();
		}
		return doc;
	}

    public void expandAll() {
        // getRowCount() is read again on every pass. Rows revealed by expandRow(i) are visited
        // later in the same loop, so the whole tree ends up expanded.
        for (int i = 0; i < _tree.getRowCount(); ++i) {
            _tree.expandRow(i);
        }
    }

    public void hideAll() {
        // Rows are collapsed from the bottom up, so the deepest nodes close before their parents.
        // A parent collapsed first would keep its children's expanded state, and they would open
        // again with it.
        for (int i = _tree.getRowCount()-1; i >=0; --i) {
            _tree.collapseRow(i);
        }
    }

    public void expandPartial() {
        // just to make sure that all rows will start in a collapsed state.
        hideAll();
        _tree.expandRow(0) ;
    }

    public static boolean isComment(String item) {
        String trimmedItem = item.trim();
        if (trimmedItem.startsWith("/*") && trimmedItem.endsWith("*/"))
            return true;
        return false;
    }

    /***
     * Formats a string into HTML format. Makes a row item in the tree show with HTML tags.
     * Comments are shown in italics, parent rows in bold.
     */
    static public String formatString(String line, boolean isComment, boolean containsChildren) {
        String html = "";
        line = escapeHtml(line);
        if (isComment(line)) {
            html = "<BR><I>" + line + "</I>" + "<BR>";
        } else {
            if (containsChildren) {
                html = "<B>" + line + "</B>";
            }
            else {
                html = line;
            }
        }
        html = "<html><body>" + html + "</body></html>";
        return html;
    }

    private static String escapeHtml(String s) {
        // "&" must be replaced first. Otherwise the "&" inside "&lt;" and "&gt;" would itself be
        // escaped. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /***
     * Search the tree looking for the string passed in. Perform case insensitive compare. Continue
     * searching until the first node that has the string in it. Then stop. Return null if not
     * found. Substrings match.
     * @param root The node where the search for the string starts from.
     * @param searchString The string to find.
     * return the node where the string was found at.
     */
    public DefaultMutableTreeNode searchForString(DefaultMutableTreeNode root, String searchString) {
        // The user object must be a String, or this cast throws. The node is tested before its
        // children, so the first hit is the shallowest one on the leftmost branch. An empty search
        // string matches root at once, because indexOf("") is 0.
        String pattern = ((String)root.getUserObject()).toLowerCase();
        String lcSearchString = searchString.toLowerCase();
        int count = root.getChildCount();
        DefaultMutableTreeNode found = null;
        if (pattern.indexOf(lcSearchString) != -1) { // if pattern is found
            return root;
        } else {
            for (int i = 0; (i < count) && (found == null); i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
                // lcSearchString is already lower case. Lowering it again in the recursive call
                // leaves it unchanged.
                node = searchForString(node, lcSearchString);
                if (node != null) {
                    found = node;
                }
            }
        }
        return found;
    }

    /***
     * Search the tree looking for the string passed in starting after the last selected node.
     * Search the children of the selected node for the string and then each tree after that.
     * @param root The node where the search for the string starts from.
     * @param searchString The string to find.
     * @param selectPath the path of the selected node to search after; when null the
     * search covers the whole tree starting from root.
     * @param level the level in the select path where this is being called from. Start
     * with zero and it should be incremented as this recursively called itself.
     * return the node where the string was found at.
     */
    public DefaultMutableTreeNode searchForStringFrom(DefaultMutableTreeNode root, String searchString, TreePath selectPath, int level) {
        int count = root.getChildCount();
        DefaultMutableTreeNode found = null;
        DefaultMutableTreeNode child = null;

        if (selectPath == null) {   // default is search from begining of tree from root.
            return searchForString(root, searchString);
        }
        // When level reaches the last index of selectPath, root is the selected node itself. Only
        // its children are searched, so the selected node never matches again and Find moves on to
        // the next hit.
        if ((level) == (selectPath.getPathCount()-1)) {
            for (int i = 0; i < count; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
                node = searchForString(node, searchString);
                if (node != null) {
                    return node;
                }
            }
        }
        else {
            // going in
            child = (DefaultMutableTreeNode)selectPath.getPathComponent(level+1);
            found = searchForStringFrom(child, searchString, selectPath, level+1);
            if (found != null) {
                return found;
            }

            // come back from deep inside nodes.
            // get index of the node on the select path; siblings after it have not been searched so far.
            int index = root.getIndex(child);

            // look down tree at siblings after start point
            for (int i = index+1; i < count; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
                node = searchForString(node, searchString);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    public void nullify() {
        // Releases the dialog's window. The search button shows _searchDialog, so call this only
        // when the panel is being discarded.
        _searchDialog.hide();
        _searchDialog.dispose();
        _searchDialog = null;
    }

    //*************************** Inner Classes **********************************
    
	public class HtmlRenderer extends JEditorPane implements TreeCellRenderer
	{
		public HtmlRenderer() {
			super("text/html","");
			setOpaque(true);
			setEditable(false);
			setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		}

		public Component getTreeCellRendererComponent
		(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus)
		{
			String data = value.toString();
			// JTree reuses this single component for every row, so each call must set the text,
			// enabled state and background again.
			boolean isComment = isComment(data);
            boolean isParent = !leaf;
            data = formatString(data, isComment, isParent);
			setEnabled(tree.isEnabled());
			setSelect(sel);
			setText(data);
			return this;
		}

		void setSelect(boolean isSelected)
		{
			Color back;
			if (isSelected)
			{
				back = UIManager.getColor("Tree.selectionBackground");
			}
			else
			{
				back = UIManager.getColor("Tree.textBackground");
			}
			super.setBackground(back);
		}

		void setFocus(boolean hasFocus)
		{
			if (hasFocus)
			{
				setBorder(BorderFactory.createLineBorder(
					UIManager.getColor("Tree.selectionBorderColor")
				));
			}
			else
			{
				setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			}
		}
	}
	/*
    A read-only TreeCellEditor that is itself a JEditorPane showing the cell as html.
     */
    public class ReadOnlyEditor2 extends JEditorPane implements  TreeCellEditor {
        private String text;

        public ReadOnlyEditor2() {
			super("text/html","");
			setOpaque(true);
			setEditable(false);
			setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject anEvent) {
            if(anEvent instanceof MouseEvent) {
                int clickCount = ((MouseEvent)anEvent).getClickCount();
                // Only a single mouse click starts editing. Key and programmatic edit requests
                // return false.
                if (clickCount == 1) {
                    return true;
                }
            }
            return false;
       }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public boolean stopCellEditing() {
            return false;
        }

        public void cancelCellEditing() {
        }

        public void addCellEditorListener(CellEditorListener l) {
        }

        public void removeCellEditorListener(CellEditorListener l) {
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                                                    boolean expanded, boolean leaf, int row) {
            String data = value.toString();

            text = data;
            boolean isComment = isComment(data);
            boolean isParent = !leaf;
            data = formatString(data, isComment, isParent);
            setText(data);
            return this;
        }

        void setSelect(boolean isSelected)
		{
			Color back;
			if (isSelected)
			{
                back = UIManager.getColor("Tree.selectionBackground");
                // The standard selection color is overridden by red.
                back = Color.red;
			}
			else
			{
				back = UIManager.getColor("Tree.textBackground");
			}
			super.setBackground(back);
		}

        public Dimension getPreferredSize() {
            super.getPreferredSize();
            return super.getPreferredSize();
        }

		void setFocus(boolean hasFocus)
		{
			if (hasFocus)
			{
				setBorder(BorderFactory.createLineBorder(
					UIManager.getColor("Tree.selectionBorderColor")
				));
			}
			else
			{
				setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			}
		}
    }

    public class ReadOnlyEditor extends AbstractCellEditor implements  TreeCellEditor {
        String text;

        public ReadOnlyEditor() {
        }

        private JTextComponent createComponent() {
            JEditorPane ed = new JEditorPane("text/html", "");
			ed.setOpaque(true);
			ed.setEditable(false);
			ed.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
            return ed;
        }

        public Object getCellEditorValue() {
            // The original text is returned unchanged. If an edit is committed, the model writes
            // the same string back to the node.
            return text;
        }

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                                                    boolean expanded, boolean leaf, int row) {
            String data = value.toString();
            text = data;
            boolean isComment = isComment(data);
            boolean isParent = !leaf;
            data = formatString(data, isComment, isParent);
            // A new, non-editable pane is built for each edit. The cell can be selected and copied
            // from, but never changed.
            JTextComponent comp = createComponent();
            comp.setText(data);
            return comp;
        }

    }

    public class MultiLineCellRenderer extends JPanel implements TreeCellRenderer {
        protected JLabel icon;
        protected TreeTextArea text;

        public MultiLineCellRenderer() {
            setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
            icon = new JLabel()
            { public void setBackground(Color c)
            {
                // A ColorUIResource is a look-and-feel default. Replacing it with null lets the
                // parent's background show through, while explicitly set colors are kept.
                if(c instanceof ColorUIResource)
                    c = null;
                super.setBackground(c);
            }
            };
            add(icon);
            add(Box.createHorizontalStrut(4));
            text = new TreeTextArea();
            add(text);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
					  boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            String stringValue = tree.convertValueToText(value, sel, expanded, leaf ,row ,hasFocus);
            String data = stringValue;
            if (isComment(stringValue)) {
                data = "\n" + stringValue + "\n\n";
            }
            setEnabled(tree.isEnabled());
            text.setText(data);
		    text.setSelect(sel);
		    text.setFocus(hasFocus);
			if (leaf) {
				icon.setIcon(UIManager.getIcon("Tree.leafIcon"));
            } else if (expanded) {
				icon.setIcon(UIManager.getIcon("Tree.openIcon"));
            } else {
				icon.setIcon(UIManager.getIcon("Tree.closedIcon"));
            }
            return this;
        }

        public Dimension getPreferredSize()
	    {
            Dimension iSize = icon.getPreferredSize();
	        Dimension tSize = text.getPreferredSize();

	        int width = iSize.width+tSize.width;
            // The height is the taller of the icon and the text.
            int height = (iSize.height<tSize.height)? tSize.height: iSize.height;

	        return new Dimension(width,height);
        }

        public void setBackground(Color c)
        {
            if(c instanceof ColorUIResource)
	            c = null;
            super.setBackground(c);
        }

        class TreeTextArea extends JTextArea
	    {
            Dimension preferredSize;
	        TreeTextArea()
            {
                super();
	            setLineWrap(false);
                setOpaque(true);
            }

            public void setBackground(Color c)
            {
                if(c instanceof ColorUIResource)
                    c = null;
                super.setBackground(c);
            }

	        public void setPreferredSize(Dimension d)
            {
	            // A null size is ignored, so the size computed in setText stays in force.
	            // getPreferredSize returns null until setText has been called once.
	            if(d!=null)
		            preferredSize = d;
            }
	        public Dimension getPreferredSize()
	        {
	            return preferredSize;
	        }

	        public void setText(String s)
            {
	            // The preferred size comes from the widest line and the line count. Example: 3
	            // lines in a font 15 pixels high and at most 120 pixels wide give 126 x 45.
	            FontMetrics fM = getFontMetrics(getFont());
	            int width = 0;
	            BufferedReader br = new BufferedReader(new StringReader(s));
	            String lineS;
	            int lines = 0;
	            try
		        {
		            while((lineS = br.readLine())!=null)
		            {
		                int lW = SwingUtilities.computeStringWidth(fM,lineS);
		                if(width<lW)
                        {
		                    width = lW;
                        }
		                lines++;
		            }
		        }
	            catch(IOException e)
		        {
		            e.printStackTrace();
                }
	            // An empty string yields no lines, but the cell still gets one line of height.
	            if(lines<1)
	                lines=1;
	            int height = fM.getHeight()*lines;
	            setPreferredSize(new Dimension(width+6,height));
	            super.setText(s);
            }

	        void setSelect(boolean isSelected)
		    {
			    Color back;
			    if (isSelected)
			    {
				    back = UIManager.getColor("Tree.selectionBackground");
			    }
			    else
			    {
				    back = UIManager.getColor("Tree.textBackground");
			    }
                super.setBackground(back);
		    }

		    void setFocus(boolean hasFocus)
		    {
			    if (hasFocus)
			    {
				    setBorder(BorderFactory.createLineBorder(
					    UIManager.getColor("Tree.selectionBorderColor")
				    ));
			    }
			    else
			    {
				    setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			    }
		    }
        }
    }

	class SearchDialog extends JDialog {
        JPanel _mainPanel;
        JButton _searchBtn;
        JButton _cancelBtn;
        JTextField _textField;

        public SearchDialog() {
            // The dialog is modeless and has no owner frame, so the tree stays usable while it is
            // open.
            super((Frame)null, "Search Dialog", false);
            buildGui();
        }

        protected void buildGui() {
            _mainPanel = new JPanel();
            _mainPanel.setLayout(new BoxLayout(_mainPanel, BoxLayout.Y_AXIS));
            JPanel searchStringPanel = new JPanel();
            searchStringPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Find String"));
            _textField = new JTextField(20);
            searchStringPanel.add(_textField);
            // make Enter key do the same as the search button
            _textField.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e){
                    String searchString = _textField.getText();
                    // Pressing Enter in an empty field does nothing. The Find button shows an
                    // error dialog instead.
                    if (searchString == null || searchString.equals("")) {
                        return;
                    }
                    _searchBtn.doClick();
                }
            });
            // buttons
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new GridLayout(1, 3));
            _searchBtn = new JButton("Find");
            _searchBtn.setToolTipText("Find next instance of string in tree");
            _searchBtn.setMnemonic(KeyEvent.VK_F);
            _searchBtn.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e){
                    String searchString = _textField.getText();
                    if (searchString == null || searchString.equals("")) {
                        JOptionPane.showMessageDialog(SearchDialog.this, "Text field is empty.", "Search Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    searchForText(searchString, true);
                }
            });
            _cancelBtn = new JButton("Close");
            _cancelBtn.setToolTipText("Closes search dialog");
            _cancelBtn.setMnemonic(KeyEvent.VK_C);
            _cancelBtn.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent e){
                    hide();
                }
            });
            buttonPanel.add(_searchBtn);
            buttonPanel.add(_cancelBtn);
            _mainPanel.add(searchStringPanel);
            _mainPanel.add(buttonPanel);
            setContentPane(_mainPanel);
            pack();
            GuiUtils.setWindowIcon(this);
        }

        protected void searchForText(String searchString, boolean searchFromLastSelected) {
            TreePath selectPath = null;
            if (searchFromLastSelected) {
            	// With single selection this is the one selected path, or null when nothing is
            	// selected. In that case the search starts from the root.
            	selectPath = _tree.getSelectionPath();
            }
            DefaultMutableTreeNode root = (DefaultMutableTreeNode)_treeModel.getRoot();
            DefaultMutableTreeNode found = searchForStringFrom(root, searchString, selectPath, 0);
            if (found == null) {
                String message2 = null;
                if (selectPath != null) { // search was not from the root node of tree
                    message2 = "No more matches for '" + searchString + "' could be found.";
                }
                else { // search was from the root node of tree
                    message2 = "No matches for '" + searchString + "' could be found. \nStart search from beginning?";
                }
                JPanel mainPanel = new JPanel();
                mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
                mainPanel.add(new JLabel("No more matches for '" + searchString + "' could be found."));
                mainPanel.add(new JLabel("Start search from beginning?"));
                int result = JOptionPane.showConfirmDialog(this,
                        mainPanel,
                        "Search Result",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    // A Yes restarts from the root. If that search also misses, the same question
                    // is asked again.
                    searchForText(searchString, false);
                }
                return;
            }
            TreePath foundNodePath = new TreePath(_treeModel.getPathToRoot(found));
            _tree.setSelectionPath(foundNodePath);
            // scrollPathToVisible expands the ancestors of the found node.
            _tree.scrollPathToVisible(foundNodePath);
            JViewport vp = _scrollPane.getViewport();
            // Only the horizontal scroll is reset to 0, so the start of the found row is visible.
            // The vertical position set by scrollPathToVisible is kept.
            vp.setViewPosition(new Point(0, vp.getViewPosition().y));
        }
    }

    /**
     * Get the current state of the tree so that it can be restored later.
     **/
    public TreeDisplayState getDisplayState() {
        TreeDisplayState state = new TreeDisplayState();
        // Paths are saved as arrays of node names, not as TreePaths. They can then be matched
        // against a rebuilt or different tree. This is null when the root is not expanded.
        Enumeration treeState = _treeStateUtil.saveExpansionState(_tree);
        if (treeState != null) {
            while (treeState.hasMoreElements()) {
                TreePath path = (TreePath)treeState.nextElement();
                String[] pathNames = _treeStateUtil.getPathNames(path);
                if (pathNames != null) {
                    state.addExpansion(pathNames);
                }
            }
        }
        if (_lastExpandedOrCollapsed != null) {
            // The path saved as the "selection" is the path last expanded or collapsed, not the
            // selected path.
            state.setSelection(_treeStateUtil.getPathNames(_lastExpandedOrCollapsed));
        }
        return state;
    }

    /**
     * Restore the state of the tree so that the expanded/collapsed nodes are restored.
     **/
    public void restoreDisplayState(TreeDisplayState state) {
        Vector list = new Vector();
        Iterator it = state.iterator();
        String[] pathNames;
        while (it.hasNext()) {
            pathNames = (String[])it.next();
            // Saved paths with no matching node in this tree are dropped silently.
            TreePath path = _treeStateUtil.findByName(_tree, pathNames);
            if (path != null) {
                list.add(path);
            }
        }
        // expandPath also expands and shows the ancestors of each path.
        _treeStateUtil.loadExpansionState(_tree, list.elements());
        if (state.getSelection() != null) {
            TreePath path = _treeStateUtil.findByName(_tree, state.getSelection());
            if (path != null) {
                _tree.makeVisible(path);
                int row = _tree.getRowForPath(path);
                _tree.scrollRowToVisible(row);

                JViewport vp = _scrollPane.getViewport();
                // The horizontal scroll is reset to the left edge and the vertical position is
                // kept, as after a search.
                vp.setViewPosition(new Point(0, vp.getViewPosition().y));
            }
        }
    }

    /**
     * A utility class that contains the state of the label tree expanded/collapsed tree nodes.
     **/
    class TreeDisplayState {
        List<String[]> expandedList = new ArrayList<String[]>();
        String[] selectedPath = null;

        public TreeDisplayState() {
        }

        public void addExpansion(String[] path) {
            expandedList.add(path);
        }

        public void setSelection(String[] path) {
            selectedPath = path;
        }

        public String[] getSelection() {
            return selectedPath;
        }

        public Iterator<String[]> iterator() {
            return expandedList.iterator();
        }

        public int getSize() {
            return expandedList.size();
        }


        public boolean isEmpty() {
            // The state is empty only when there are no expansions and no selection. getSize
            // counts only the expansions.
            return expandedList.isEmpty() && selectedPath == null;
        }
    }


    // ***************************************************************************************
    // ****************************************************************************************
    // Helpers for saving and restoring the expansion state of a JTree
    class TreeStateUtility {

        /** Convert TreePath to String array
         */
        public String[] getPathNames( TreePath path )
        {
            if( path == null )
                return null;

            Object [] objpath = path.getPath();

            String [] strpath = new String[objpath.length];

            for( int i=0; i<objpath.length; i++ )
                strpath[i] = (objpath[i]).toString();

            return strpath;
        }



        /** Given an Enumeration of TreePath objects that were
         * previously expanded, reexpand similar nodes in the passed-in tree.
         */
        public void loadExpansionState( JTree tree, Enumeration e )
        {
            if( e == null )
                return;
            while (e.hasMoreElements())
            {
                // Paths are expanded in enumeration order. Expanding a child path also opens its
                // ancestors.
                tree.expandPath((TreePath)e.nextElement());
            }
        }

        /** Finds the path in the tree that matches the given names, starting at the root.
         * note: we search for the same path of strings, not treeNodes!
         */

        public TreePath findByName(JTree tree, String[] path){
            // This is a name-only search that starts from the model's root.
            TreeNode root = (TreeNode)tree.getModel().getRoot();
            TreePath rootPath = new TreePath(root);
            return find2(tree, rootPath, path, 0, true);
        }

        /** Finds the path in tree as specified by the array of names. The names
         * array is a sequence of names where names[0] is the root and names[i]
         * is a child of names[i-1].
         * Comparison of nodes to names is performed via toString().
         * If tree contains a path specified by the list of names,
         * that path is returned.
         * If an exact match of node names cannot be found, returns null
         */
        protected TreePath find2(JTree tree, TreePath parent, Object[] nodeNames, int depth, boolean byName)
        {
            TreeNode node = (TreeNode)parent.getLastPathComponent();
            Object o = node;

            // If by name, convert node to a string
            if (byName){
                // When byName is false, the node objects themselves are compared with equals().
                o = o.toString();
            }

            // If equal, go down the branch
            if ( o.equals(nodeNames[depth]) )
            {
                // If at end, return match
                if (depth == nodeNames.length-1){
                    return parent;
                }

                // Traverse children
                if (node.getChildCount()>=0){
                    for (Enumeration e=node.children(); e.hasMoreElements(); ){
                        TreeNode n = (TreeNode)e.nextElement();
                        TreePath path = parent.pathByAddingChild(n);
                        TreePath result = find2(tree, path, nodeNames, depth+1, byName);
                        // Found a match
                        if (result != null)
                        {
                            return result;
                        }
                    }
                }
            }

            // No match at this branch
            return null;
        }


        public Enumeration saveExpansionState( JTree tree )
        {
            // Call the getExpandedDescendants method on the JTree
            Enumeration expandedRows = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));

            // We now have an enumeration of TreePath objects representing
            // the expanded view of the JTree; to restore it later
            // we loop through this enumeration and call JTree.expandPath().
            return expandedRows;
        }


    }
}
