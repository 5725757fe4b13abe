/*
 * Wraps a JTabbedPane so that, under the HIDE_SINGLE_TAB policy, a lone tab's component is shown
 * directly with no tab strip. Every tab is recorded as a TabbedPair in _components, and refresh
 * rebuilds the JTabbedPane from that list and then places either the tabbed pane or the single
 * component in this panel's centre. _components is the record of tabs, so getTabCount reports its
 * size rather than the pane's count.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

public class HideableTabbedPane extends JPanel{
    
    public static final int HIDE_SINGLE_TAB = 0;
    public static final int SHOW_SINGLE_TAB = 1;
    
    protected javax.swing.JTabbedPane _tabbedPane;
    
    /**
     * Holds TabbedPair entries in insertion order; refreshTabbedPane uses it to rebuild the
     * JTabbedPane from scratch.
     */
    protected List _components = new Vector();
    
    /**
     * Either HIDE_SINGLE_TAB or SHOW_SINGLE_TAB; defaults to hiding.
     */
    protected int _state;
    
    
    /**
     * Tabs are placed on the left and wrap onto several runs.
     */
    public HideableTabbedPane(){
        this(JTabbedPane.LEFT, JTabbedPane.WRAP_TAB_LAYOUT);
    }
   
    public HideableTabbedPane(int tabPlacement, int tabLayoutPolicy){
        super();
        _tabbedPane = new JTabbedPane(tabPlacement, tabLayoutPolicy);        
        _state = HIDE_SINGLE_TAB;
        init();
    }
    
    protected void init(){
        setLayout(new BorderLayout());
    }
   
   
    public void addChangeListener(ChangeListener listener){
        _tabbedPane.addChangeListener(listener);
    }
    
    public void removeChangeListener(ChangeListener listener){
        _tabbedPane.removeChangeListener(listener);
    }
    
    public int getSingleTabPolicy(){
        return _state;
    }
    
    public void setSingleTabPolicy(int policy){
        _setSingleTabPolicy(policy);
    }
    
    /**
     * refresh runs only when the policy really changes.
     */
    public void _setSingleTabPolicy(int policy){
        if(_state != policy){
            _state = policy;
            refresh();
        }
    }

    // A lone tab is shown directly, without the tabbed pane, when single tabs are hidden.
    protected void refresh(){
       // Example: with one tab and HIDE_SINGLE_TAB the tab's own component is shown; with one tab
       // and SHOW_SINGLE_TAB, or with two or more tabs, the tabbed pane is shown; with no tabs the
       // tabbed pane is shown empty.
       Component component = null;
       int size = _components.size();
       if(size == 0 && _state == SHOW_SINGLE_TAB){
           _tabbedPane.removeAll();
           component = _tabbedPane;
       }
       else if(size == 1 && _state == HIDE_SINGLE_TAB){
           refreshTabbedPane();
           TabbedPair tp = (TabbedPair) _components.get(0);  
           component = tp.component();
       } else {
           refreshTabbedPane();
           component = _tabbedPane;
       }      
       
       // Adding the lone component here takes it out of the tabbed pane, because a Swing component
       // has only one parent, which is why a later refresh first rebuilds the pane.
       removeAll();
       if(component != null) add(component, BorderLayout.CENTER);
   }  
    
   protected void refreshTabbedPane(){
       _tabbedPane.removeAll();
       TabbedPair tp;
       for(Iterator it = _components.iterator(); it.hasNext();){
           tp = (TabbedPair) it.next();
           _tabbedPane.addTab(tp.title(), null, tp.component(), tp.tooltip());
       }
   }

    public Component addTab(String title, Component component){
       return addTab(title, component, "" );
    }
    
    public Component addTab(String title, Component component, String tip){
        _addTab(title, component, tip);
        return component;
    }
    
   protected Component _addTab(String title, Component component, String tip){
       if(component == null) return component;
       // A null title falls back to the component's name, then to an empty string.
       if(title == null) title = component.getName();
       if(title == null) title = ""; 
       
       TabbedPair pair = new TabbedPair(title, component, tip);
       _components.add(pair);
       _tabbedPane.addTab(title, null, component, tip);
       // Only the first and second tabs change what is displayed under the hide policy; a third or
       // later tab is already visible through the direct addTab above.
       if(_state != SHOW_SINGLE_TAB && _components.size() <= 2)
           refresh();
       return component;
   }

    public void removeAllTabs(){
        _removeAllTabs();
    }
    
    protected void _removeAllTabs(){
        _components.clear();
        refresh();
    }

    
    /**
     * Gets the JTabbedPane that manages multiple tabs internally.
     * 
     * @return JTabbedPane 
     */
   public JTabbedPane getTabbedPane() {return _tabbedPane;}

    
   /**
    * Overrides Container.add, so components added this way become tabs titled with their name.
    */
   public Component add(Component c){
       return addTab(c.getName(), c);
   }
   
   public void setComponentAt(int index, Component c) throws IndexOutOfBoundsException {
       _setComponentAt(index, c);
   }
   
   /**
    * Replaces only the component and keeps the old title and tooltip; for an empty list the
    * message reads "[0,-1]".
    */
   protected void _setComponentAt(int index, Component c) throws IndexOutOfBoundsException {
       if(index >= 0 && index < _components.size()){
           TabbedPair old = (TabbedPair) _components.get(index);
           TabbedPair pair = new TabbedPair(old.title(), c, old.tooltip());
           _components.remove(index);
           _components.add(index, pair);
           refresh();
       }
       else {
           throw new IndexOutOfBoundsException("Index, " + index + " out " +
                   "of range [0," + (_components.size() - 1) + "]");
       }
   }

   public void setSelectedIndex(int index){
       _setSelectedIndex(index);
   }
   
   /**
    * Only the upper bound is checked against the tabbed pane's count; larger indexes are ignored.
    */
   protected void _setSelectedIndex(int index){
       if(_tabbedPane.getTabCount() > index)
           _tabbedPane.setSelectedIndex(index);
   }
   
   public int getTabCount(){
       return _components.size();
   }
   
   public boolean isSelected(){
       return _tabbedPane.getModel().isSelected();
   }
   
   public int getSelectedIndex(){
       return _tabbedPane.getModel().getSelectedIndex();
   }

    
   /**
    * Immutable record of one tab's title, component and tooltip.
    */
   class TabbedPair {
       private Component component;
       private String    title;
       private String    tooltip;
       
       public TabbedPair(String title, Component component){
           this(title, component, "");
       }
       
       public TabbedPair(String title, Component component, String tooltip){
           super();
           this.title = title;
           this.component = component;
           this.tooltip = tooltip;
       }
       
       public Component component(){ return component; }
       public String title(){ return title; }
       public String tooltip() { return tooltip; }
   }
}
