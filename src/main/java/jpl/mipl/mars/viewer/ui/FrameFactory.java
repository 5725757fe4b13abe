package jpl.mipl.mars.viewer.ui;

import javax.swing.JFrame;
import javax.swing.RepaintManager;

import jpl.mipl.jade.jadis.StereoJFrame;

/**
 * Factory for constructing standard or stereo frames.
 */
public class FrameFactory
{
	/**
	 * Indicates that stereo 3D mode is enabled {@value} .
	 */
    public static final String MODE_STEREO      = "stereo";
    /**
     * Standard non-stereo mode {@value}.
     * Default mode.
     */
    public static final String MODE_STANDARD    = "mode_standard";
    
	/**
	 * OpenGL stereo mode, treated as hardware stereo {@value} .
	 */
    public static final String MODE_GL          = "gl";
    
	/**
	 * Hardware stereo mode {@value} .
	 */
    public static final String MODE_HARDWARE    = "hardware";
    
	/**
	 * Indicates that stereo 3D anaglyph usage is enabled {@value} .
	 */
    public static final String MODE_ANAGLYPH    = "anaglyph";


    private String viewModeProperty;
    
    private boolean isStereoEnabled;
    
    private static boolean isHardwareStereoForced;

    private static boolean isHardwareStereoForcedBeenChecked = false;
    
    private static FrameFactory instance;
    
    
    /**
     * Default constructor, "standard view unless passed in flag says otherwise"
     */
    private FrameFactory()
    {
    	// The property is read once, when the single instance is built; later changes to it have
    	// no effect.
    	viewModeProperty = System.getProperty("miv.view.mode");
    	if (viewModeProperty == null)
    	{
    		viewModeProperty = MODE_STANDARD;
    	}
    	// Only "stereo", ignoring case, selects stereo frames. "gl", "hardware" and "anaglyph" are
    	// values of miv.stereo.mode, so here they give a standard frame.
    	isStereoEnabled = viewModeProperty.equalsIgnoreCase( MODE_STEREO );
    }
    

    /**
     * The instance is created on the first call, and every caller shares it after that.
     */
    public static FrameFactory getFactory()
    {
    	if (instance == null)
    		instance = new FrameFactory();
    	return instance;
    }

    
    /**
     * The factory method...
     */
    public JFrame createFrame()
    {
    	JFrame frame = null;
    	if (isStereoEnabled)
    	{
    		frame = createStereoFrame();
    	}
    	else
    	{
    		frame = createStandardFrame();
    	}
    	
        // if anything went wrong, fail gracefully...
        if (frame == null)
        {
            frame = createStandardFrame();
        }

    	// additional config...
        if (frame != null)
        {
            configure(frame);
        }

        return frame;
    }
    
    protected static JFrame createStandardFrame()
    {
    	return new JFrame();
    }
    
    
    public static boolean isStereoHardwareForced()
    {
    	// The property is read once and the result cached in the static fields; if it is absent
    	// the answer stays false.
    	if (!isHardwareStereoForcedBeenChecked)
    	{
    		isHardwareStereoForcedBeenChecked = true;
    		
    		String force = System.getProperty("miv.hardware.mode.force");
    		if ( force != null )
    		{
    			// parseBoolean is true only for "true", ignoring case; any other text leaves
    			// hardware stereo unforced.
    			isHardwareStereoForced = Boolean.parseBoolean(force);
    			if ( isHardwareStereoForced )
    			{
    		    	System.out.println("Warning: Stereo hardware mode was forcibly enabled,\n" +
    		    			"despite it being supported by your system.  If you see\n" +
    		    			"repeated 'Error' messages with this enabled, that indicates\n" +
    		    			"that hardware stereo is unavailable.");
    			}
    		}
    	}
    	
    	return isHardwareStereoForced;
    }

    
    protected static JFrame createStereoFrame()
    {
    	StereoJFrame frame = new StereoJFrame();
    	
    	// Available or forced hardware stereo overrides miv.stereo.mode. For example, "anaglyph"
    	// (5) on hardware that reports stereo support still ends up as 6.
    	int stereoMode = getStereoMode();
        // 6: hardware stereo
        if ( frame.isStereoHardwareAvailable() ||
        		isStereoHardwareForced() )
        {
        	stereoMode = 6;
        }

        frame.setStereoMode(stereoMode);
        
        // stereo frames are drawn without Swing double buffering
        RepaintManager.currentManager(frame).setDoubleBufferingEnabled(false);

        return frame;
    }

    
    protected static int getStereoMode()
    {
		// Defaults to anaglyph. "gl" and "hardware" both give 6, and any other text, including an
		// unknown value, gives 5.
		String stereoMode = System.getProperty("miv.stereo.mode", MODE_ANAGLYPH);
		int type;
		// 6: hardware stereo, 5: anaglyph
		if (stereoMode.equalsIgnoreCase(MODE_GL) || stereoMode.equalsIgnoreCase(MODE_HARDWARE))
		{
			type = 6;
		}
		else
		{
			type = 5;
		}
    	return type;
    }

    
    protected static void configure(JFrame frame)
    {
    }


    
	//------------------------------------------------------------------------------------
	// accessors
	//------------------------------------------------------------------------------------

    public boolean isStereoModeEnabled()
    {
    	return isStereoEnabled;
    }
}
