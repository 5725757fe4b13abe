package jpl.mipl.mars.viewer.image.desc;

/**
   Export the image descriptions into some format that can be used
   for a report
 */
public interface DescriptionsReport
{
	
}
