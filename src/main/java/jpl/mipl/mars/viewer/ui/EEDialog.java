/*
 * Holds hidden typed-character sequences that, once typed into a component carrying this listener,
 * pop up an image dialog, open a web page in the system browser, swap the icon of every window, or
 * print diagnostics to standard error. init loads all nine bundled images once and builds a single
 * reusable dialog holding one label. Each image method swaps that label's icon and tooltip and
 * re-shows the dialog. handleKeyEvent keeps the last four unmatched characters in four fields and
 * compares them, plus the new character, against each sequence in a fixed order, acting on the
 * first match.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;

import jpl.mipl.mars.viewer.MarsImageViewMenu;
import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.util.EnvVarDumper;
import jpl.mipl.mars.viewer.util.IOUtils;
import jpl.mipl.mars.viewer.util.PropertyManagerDumper;

public class EEDialog implements KeyListener
{
    /**
     * Classpath resource paths; the leading slash makes getResource resolve them from the
     * classpath root rather than from MarsImageViewMenu's package.
     */
    protected final String EE_MIV		= "/jpl/mipl/mars/viewer/resources/miv_ee.jpg";
    protected final String EE_JADE		= "/jpl/mipl/mars/viewer/resources/jade_ee.jpg";
    protected final String EE_JADIS		= "/jpl/mipl/mars/viewer/resources/jadis_ee.jpg";
    protected final String EE_ELEFSEE   = "/jpl/mipl/mars/viewer/resources/elefsee_ee.gif";
    protected final String EE_ELEFCEE   = "/jpl/mipl/mars/viewer/resources/elefcee_ee.png";
    protected final String EE_SW        = "/jpl/mipl/mars/viewer/resources/sw_ee.png";
    protected final String EE_MIPL      = "/jpl/mipl/mars/viewer/resources/marsmipl_ee.jpg";
    protected final String EE_ST        = "/jpl/mipl/mars/viewer/resources/st_ee.gif";
    protected final String EE_TRN       = "/jpl/mipl/mars/viewer/resources/trn_ee.png";
	
	/**
	 * Tooltip texts paired with the image dialogs; the longest one uses Swing's HTML label
	 * rendering for its line breaks and emphasis.
	 */
	protected final String TT_MIV       = "Marsviewer Developer: Sam Wexler";
	protected final String TT_JADE      = "JADE Developer: Dana Holt";
	protected final String TT_JADIS     = "JADIS Developer: Lee Brandt";
	protected final String TT_MIPL      = "<HTML><B>MIPL Mars Dev/Opgs/Business Team</B>" +
                                          "<BR><I>Humans</I>: Ava, Sam, Jordan, Pat, " +
                                          "Casey, Ava, Drew, Shawn, Kim, Ben, Hana," +
                                          "<BR>Sam, Milo, Sia, Lee, Hope, Quinn, " +
                                          "Ada, Rory, Lina, Avi, Noel" +
                                          "<BR><I>Not Pictured:</I> Reed, Dana," + 
                                          " Tate, Max, Ivo" +
                                          "<BR><BR>Rovers: Mars Exploration Rover," +
                                          " Pathfinder Sojourner, Mars Science Laboratory" +
                                          "<BR><BR><I>Terminator, WALL-E, R2D2 and Imperial Probe Droid are property of their" +
                                          "<BR>respective owners.</HTML>";
	
	/**
	 * Web addresses handed to the system browser by the three browse methods.
	 */
	protected final String LOCA_MARS    = "http://mars.jpl.nasa.gov";
	protected final String LOCA_JPL     = "http://jpl.nasa.gov";
    protected final String LOCA_NASA    = "http://www.nasa.gov";
	
    /**
     * Shared dialog reused by every image method; it stays null when any of the three icons
     * checked at the end of init failed to load.
     */
    JDialog dialog;
	
	/**
	 * History of unmatched typed characters, most recent first; each stays null until enough keys
	 * have been typed, which is why every comparison checks for null before the Character is
	 * unboxed.
	 */
	Character preChar;
	Character prePreChar;
	Character prePrePreChar;
	Character prePrePrePreChar;
	
	/**
	 * Component the dialog is centred on; while it is null, setLocationRelativeTo centres the
	 * dialog on the screen.
	 */
	Component relativeComponent;
    
    ImageIcon jadeIcon;
    ImageIcon jadisIcon;
    ImageIcon mivIcon;
    ImageIcon elefseeIcon;
    ImageIcon elefceeIcon;
    ImageIcon swIcon;
    ImageIcon miplIcon;
    ImageIcon stIcon;
    ImageIcon trnIcon;
	
    JLabel iconLabel;
	
    /**
     * Flipped before each use in showElEfCee, so starting at true makes the first call pick
     * elefceeIcon, the second elefseeIcon, and so on.
     */
    boolean elefzeeFlag = true;
    
    
    public EEDialog()
    {
        init();
    }
    
    /**
     * Each resource is loaded in its own try block so that one failure only nulls that icon; any
     * exception from the lookup or the ImageIcon constructor leaves that field null.
     */
    protected void init()
    {
        dialog = null;
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_MIV);
            mivIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            mivIcon = null;
        }   
        
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_JADE);
            jadeIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            jadeIcon = null;
        }   
        
        
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_JADIS);
            jadisIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            jadisIcon = null;
        }   
		
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_MIPL);
            miplIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            miplIcon = null;
        }   
		
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_ELEFSEE);
            elefseeIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            elefseeIcon = null;
        }   
		
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_ELEFCEE);
            elefceeIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            elefceeIcon = null;
        }   
        
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_SW);
            swIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            swIcon = null;
        }   
		
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_ST);
            stIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            stIcon = null;
        }   
		
        try
        {
            URL url = MarsImageViewMenu.class.getResource(EE_TRN);
            trnIcon = new ImageIcon(url);
        }
        catch (Exception e)
        {
            trnIcon = null;
        }   
		
        
        // Only these three icons gate the dialog; if any is missing, init returns early and
        // dialog, iconLabel and the dialog's key listener are never set up.
        if ( (mivIcon == null) || (jadeIcon == null) || (jadisIcon == null) )
        {
            return;
        }
        
        dialog = new JDialog();
        dialog.setTitle("Mars Image Viewer v. 3.3.4");
		
        iconLabel = new JLabel();
        
        dialog.getContentPane().add(iconLabel);
        
        GuiUtils.setWindowIcon(dialog);
		
        // Listening on the dialog as well lets another sequence be typed while an image is
        // showing.
        dialog.addKeyListener(this);
    }
    
    
    
    /**
     * Re-shows whatever the label currently holds; it needs the dialog that init builds.
     */
    public void show()
    {
        dialog.pack();
        dialog.setLocationRelativeTo(relativeComponent);
        dialog.setVisible(true);
    }
    
    /**
     * pack runs before positioning so the dialog is sized to the new image before it is centred.
     */
    public void showJade()
    {
        if (jadeIcon != null)
        {
            iconLabel.setIcon(jadeIcon);
            iconLabel.setToolTipText(TT_JADE);
            
            dialog.pack();
            dialog.setLocationRelativeTo(relativeComponent);
            dialog.setVisible(true);
        }
    }
    
    
    public void showMiv()
    {
        if (mivIcon != null)
        {
            iconLabel.setIcon(mivIcon);
            iconLabel.setToolTipText(TT_MIV);
            
            dialog.pack();
            dialog.setLocationRelativeTo(relativeComponent);
            dialog.setVisible(true);
        }
    }
	
	
	/**
	 * Does nothing when the platform has no Desktop support; a malformed address or a failed
	 * browse is swallowed, so the caller gets no signal either way.
	 */
	public void showJpl()
	{
        if (Desktop.isDesktopSupported())
        {
            URL url = null;
            try
            {
                url = new URL(LOCA_JPL);
            }
            catch (Exception ex)
            {
                // log?
            }
            if (url != null)
            {
                try
                {
                    Desktop d = Desktop.getDesktop();
                    d.browse(url.toURI());
                }
                catch (Exception ex)
                {
                    // log?    
                }
            }
        }
	}
	
	
	/**
	 * Same flow as showJpl, with the LOCA_MARS address.
	 */
	public void showMars()
	{
        
        if (Desktop.isDesktopSupported())
        {
            URL url = null;
            try
            {
                url = new URL(LOCA_MARS);
            }
            catch (Exception ex)
            {
                // log?
            }
            if (url != null)
            {
                try
                {
                    Desktop d = Desktop.getDesktop();
                    d.browse(url.toURI());
                }
                catch (Exception ex)
                {
                    // log?    
                }
            }
        }
	}
    
    /**
     * Same flow as showJpl, with the LOCA_NASA address.
     */
    public void showNasa()
    {
        if (Desktop.isDesktopSupported())
        {
            URL url = null;
            try
            {
                url = new URL(LOCA_NASA);
            }
            catch (Exception ex)
            {
                // log?
            }
            if (url != null)
            {
                try
                {
                    Desktop d = Desktop.getDesktop();
                    d.browse(url.toURI());
                }
                catch (Exception ex)
                {
                    // log?    
                }
            }
        }
    }
    
    
    /**
     * Changes the icon of every application window instead of using the dialog, alternating
     * between two images on successive calls. The flag flips even when the chosen icon is null, so
     * a missing image still advances the alternation.
     */
    public void showElEfCee()
    {
        elefzeeFlag = !elefzeeFlag;
        ImageIcon icon = (elefzeeFlag ? elefseeIcon : elefceeIcon);
        if (icon != null)
        {
            try
            {
                GuiUtils.applyIconToAllWindows(icon);
            }
            catch (Exception ex)
            {
                
            }
        }
    }
    
    /**
     * Applies one fixed icon to all windows; a null icon skips the call, and any exception from
     * GuiUtils is silently ignored.
     */
    public void showSw()
    {
        if (swIcon != null)
        {
            try
            {
                GuiUtils.applyIconToAllWindows(swIcon);
            }
            catch (Exception ex)
            {
                
            }
        }
    }
    
    public void showSt()
    {
        if (stIcon != null)
        {
            try
            {
                GuiUtils.applyIconToAllWindows(stIcon);
            }
            catch (Exception ex)
            {
                
            }
        }
    }
    
    public void showTrn()
    {
        if (trnIcon != null)
        {
            try
            {
                GuiUtils.applyIconToAllWindows(trnIcon);
            }
            catch (Exception ex)
            {
                
            }
        }
    }
	
	/**
	 * Writes to standard error, not to a window; when ApplicationPropertyManager has no model it
	 * prints a notice and stops.
	 */
	public void showApplicationModel()
	{
		PropertyManager pm = ApplicationPropertyManager.get();
		if (pm == null)
		{
			System.err.println("Application model not set.  Cannot dump contents.");
			return;
		}
		PropertyManagerDumper.dump(pm, System.err);
	}
	
	public void showEnvVars()
	{
		EnvVarDumper.dump(System.err);
	}
    
    public void showJadis()
    {
        if (jadisIcon != null)
        {
            iconLabel.setIcon(jadisIcon);
            iconLabel.setToolTipText(TT_JADIS);
            
            dialog.pack();
            dialog.setLocationRelativeTo(relativeComponent);
            dialog.setVisible(true);
        }
    }
	
    public void showMipl()
    {
        if (miplIcon != null)
        {
            iconLabel.setIcon(miplIcon);
            iconLabel.setToolTipText(TT_MIPL);
            
            dialog.pack();
            dialog.setLocationRelativeTo(relativeComponent);
            dialog.setVisible(true);
        }
    }
	
    /**
     * Heap statistics also go to standard error.
     */
    public void showHeap()
    {
        IOUtils.printHeapStatisticsDebug(System.err);
    }
	
    /**
     * Call this before a show method so the dialog is centred over the given component.
     */
    public void setRelativeComponent(Component c)
    {
        relativeComponent = c;
    }
    
    /**
     * Only keyTyped is used because it carries the composed character; pressed and released events
     * are ignored.
     */
    public void keyTyped(KeyEvent e)
    {
        handleKeyEvent(e);
    }
    
    public void keyPressed(KeyEvent e)
    {
        
    }
    
    public void keyReleased(KeyEvent e)
    {
        
    }
    
    
    /**
     * Matching is lowercase only. Each branch tests the new character as the last letter of one
     * sequence and the history fields as the earlier letters. For example, typing j, a, d, e
     * leaves prePrePreChar='j', prePreChar='a' and preChar='d', so the final 'e' matches the
     * second branch. A key that completes a sequence is not pushed into the history: after j, a,
     * d, i, s, preChar is still 'i'. The two-letter sequences ending in 'w' or 't' need only
     * preChar == 's'.
     */
    protected void handleKeyEvent(KeyEvent e)
    {
        char keych = e.getKeyChar();
		
		// look for jadis
        if ( (keych=='s') && (preChar != null) && 
			 (preChar == 'i') && (prePreChar != null) &&
			 (prePreChar == 'd') && (prePrePreChar != null) &&
			 (prePrePreChar == 'a') && (prePrePrePreChar != null) &&
			 (prePrePrePreChar == 'j') )
		{
			showJadis();
		}
        else
		if ( (keych=='e') && (preChar != null) && 
			(preChar == 'd') && (prePreChar != null) &&
			(prePreChar == 'a') && (prePrePreChar != null) &&
			(prePrePreChar == 'j') )
		{
			showJade();
		}
        else
		if ( (keych=='v') && (preChar != null) && 
			(preChar == 'i') && (prePreChar != null) &&
			(prePreChar == 'm') )
		{
			showMiv();
		}
        else
		if ( (keych=='s') && (preChar != null) && 
			(preChar == 'r') && (prePreChar != null) &&
			(prePreChar == 'a') && (prePrePreChar != null) &&
			(prePrePreChar == 'm') )
		{
			showMars();
		}
        else
		if ( (keych=='l') && (preChar != null) && 
			(preChar == 'p') && (prePreChar != null) &&
			(prePreChar == 'j') )
		{
			showJpl();
		}
        else
		if ( (keych=='c') && (preChar != null) && 
			(preChar == 'f') && (prePreChar != null) &&
			(prePreChar == 'l') )
		{
			showElEfCee();
		}
        else
		if ( (keych=='w') && (preChar != null) && 
			(preChar == 's')  )
		{
			showSw();
		}
        else
		if ( (keych=='t') && (preChar != null) && 
			(preChar == 's')  )
		{
			showSt();
		}
        else
		if ( (keych=='n') && (preChar != null) && 
			(preChar == 'o') && (prePreChar != null) &&
			(prePreChar == 'r') && (prePrePreChar!=null) &&
			(prePrePreChar == 't'))
		{
			showTrn();
		}
        else
		if ( (keych=='a') && (preChar != null) && 
			(preChar == 's') && (prePreChar != null) &&
			(prePreChar == 'a') && (prePrePreChar != null) &&
			(prePrePreChar == 'n') )
		{
			showNasa();
		}
		else
		if ( (keych=='l') && (preChar != null) && 
			 (preChar == 'e') && (prePreChar != null) &&
			 (prePreChar == 'd') && (prePrePreChar != null) &&
			 (prePrePreChar == 'o') && (prePrePrePreChar != null) &&
			 (prePrePrePreChar == 'm') )
		{
			showApplicationModel();
		}
		else
		if ( (keych=='r') && (preChar != null) && 
			 (preChar == 'a') && (prePreChar != null) &&
			 (prePreChar == 'v') && (prePrePreChar != null) &&
			 (prePrePreChar == 'n') && (prePrePrePreChar != null) &&
			 (prePrePrePreChar == 'e') )
		{
			showEnvVars();
		}
		else
		if ( (keych=='l') && (preChar != null) && 
			 (preChar == 'p') && (prePreChar != null) &&
			 (prePreChar == 'i') && (prePrePreChar != null) &&
			 (prePrePreChar == 'm') )
		{
			showMipl();
		}
		else
		if ( (keych=='p') && (preChar != null) && 
			 (preChar == 'a') && (prePreChar != null) &&
			 (prePreChar == 'e') && (prePrePreChar != null) &&
			 (prePrePreChar == 'h') )
		{
			showHeap();
		}
		else
		{
			// No sequence matched, so the history shifts by one and records this key, and the
			// oldest character drops off.
			prePrePrePreChar = prePrePreChar;
			prePrePreChar = prePreChar;
			prePreChar = preChar;
			preChar = keych;
		}
    }
    
    
    
    /**
     * Stand-alone harness: attaches the listener to a small test dialog so the sequences can be
     * tried alone; the EEDialog stays hidden until a sequence fires.
     */
    public static void main(String[] args)
    {
        EEDialog eed = new EEDialog();
        
        JDialog jd = new JDialog();
        jd.getContentPane().add(new JLabel("test"));
        jd.addKeyListener(eed);
        jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jd.pack(); 
        jd.setVisible(true);
        
    }
    
}
