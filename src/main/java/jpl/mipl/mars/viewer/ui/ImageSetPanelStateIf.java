/*
 * Holds a panel's planted cursor and pan offset, and tells it to refresh its display.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Point;

public interface ImageSetPanelStateIf {

	void setPlantedCursor(Point p);
	
	void setPanOffset(Point p);
	
	Point getPanOffset();
	
	Point getPlantedCursor();
	
	// update display
	void reactToNewPanelInstance();
}
