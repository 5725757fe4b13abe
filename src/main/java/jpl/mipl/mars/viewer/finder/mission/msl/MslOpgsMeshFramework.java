/*
 * Chooses and starts at most one Antilles mesh service at construction; getAntillesService hands
 * it out, and isEnabled reports whether one is held.
 */
package jpl.mipl.mars.viewer.finder.mission.msl;

import jpl.mipl.mars.viewer.mesh.antilles.AntillesException;
import jpl.mipl.mars.viewer.mesh.antilles.AntillesService;
import jpl.mipl.mars.viewer.mesh.antilles.impl.DebugMeshService;
import jpl.mipl.mars.viewer.mesh.antilles.impl.MslOpgsIv2ObjSimpleService;
import jpl.mipl.mars.viewer.mesh.api.MeshFramework;

/**
 * MeshFramework implementation for use with MSL's OPGS ops system.
 * <p>
 * Instantiates and provides access to an instance of the
 * Antilles MeshService, chosen by the system property
 * <i>msl.mesh.framework</i> ("debug" or "opgsops"); any other
 * value leaves the framework disabled.
 */
public class MslOpgsMeshFramework
  implements MeshFramework
{
  /**
   * Set only when the chosen instance initializes without AntillesException and then reports
   * itself enabled; otherwise it stays null.
   */
  AntillesService service;
  /**
   * Field initializers run before the constructor body, so this is already true when init runs.
   */
  protected boolean dumpStackTrace = true;
  
  public MslOpgsMeshFramework() {
      init();
  }

  protected void init()
  {
    String serviceClass = null;
    AntillesService instance = null;
    // The default "none" and any unrecognized value leave instance null; matching ignores case.
    String serviceType = System.getProperty("msl.mesh.framework", "none");
    if (serviceType.equalsIgnoreCase("debug"))
    {
      try
      {
        serviceClass = DebugMeshService.class.getName();
        instance = new DebugMeshService();
      }
      catch (Exception e)
      {
        if (dumpStackTrace)
        {
          e.printStackTrace();
        }
      }
    }
    else if (serviceType.equalsIgnoreCase("opgsops"))
    {
      // A constructor failure in either branch prints its trace when dumpStackTrace is set and
      // leaves the framework disabled.
      try
      {
        serviceClass = MslOpgsIv2ObjSimpleService.class.getName();
        instance = new MslOpgsIv2ObjSimpleService();
      }
      catch (AntillesException ade)
      {
        if (dumpStackTrace)
        {
          ade.printStackTrace();
        }
      }
    }
    else
    {
      instance = null;
    }

    if (instance != null)
    {
      try
      {
        instance.initialize();
        if (instance.isEnabled())
        {
          service = instance;
        }
      }
      catch (AntillesException ae)
      {
        // Initialization failures are always printed, whatever dumpStackTrace holds.
        System.err.println("Unable to initialize Antilles service ("
            + serviceClass + ")");
        ae.printStackTrace();
      }
    }
  }

  @Override
  public AntillesService getAntillesService()
  {
    return service;
  }
  
  @Override
  public boolean isEnabled()
  {
    return(service != null);
  }
}
