/*
 * Turns a MER product filename into short display text for the viewer by asking the
 * MerImageFileFinder passed to the constructor for the name's image type and who field. A who
 * value of "T" is the only case handled specially: it adds "-T" to the short type and "(True
 * Attitude - MIPL)" as the supplemental note.
 */
package jpl.mipl.mars.viewer.finder.mission.mer;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/**
 * <p>Title:MerUiContext</p>
 *
 * <p>Description: See superclass.</p>
 *
 */
public class MerUiContext
    implements MissionSpecUiContext
{
  MerImageFileFinder info;


  /**
   * Constructor.
   * @param info
   */
  public MerUiContext ( MerImageFileFinder info )
  {
    this.info = info;
  }


  @Override
  public String getTypeShortDisplay ( String filename )
  {
    String suffix = "";
    // The fallbacks "???" and "X" keep the concatenation below from using null, so a name whose
    // type can't be read but whose who is "T" still shows "???-T".
    String imageType = info.extractImageType ( filename, ( short ) 1 );
    String who = info.extractWhoField ( filename );
    if ( imageType == null )
    {
      imageType = "???";
    }
    if ( who == null )
    {
      who = "X";
    }
    if ( who.equals ( "T" ) )
    {
      suffix = "-T";
    }
    return imageType + suffix;

  }


  @Override
  public String getTypeLongDisplay ( String filename )
  {
    return null;
  }


  @Override
  public String getFilterName ( )
  {
    return "Who";
  }


  @Override
  public String getFilterEntry ( String filename )
  {
    return info.extractWhoField ( filename );
  }

  @Override
  public String getSupplementalDescription(String filename)
  {
  	String result = "";	
  	List list = new ArrayList();
  	
  	String who = info.extractWhoField ( filename );
    if ( who == null )
    {
        who = "X";
    }
    if ( who.equals ( "T" ) )
    {
       list.add("True Attitude - MIPL" );
    }
	
    // With no entries the joined text is empty and goes back without parentheses, so only a "T"
    // name gets a supplemental description.
    String joined = IOUtils.join(list, " , ");
    if ( !joined.isEmpty())
    {
    	joined = "("+joined+")";
    }
    return joined;
  }
}
