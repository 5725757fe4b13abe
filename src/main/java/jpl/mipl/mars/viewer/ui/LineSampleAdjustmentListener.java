/*
 * Moves a shared image cursor point one step at a time from the keyboard, reading and writing it
 * as the "image_mouse_coordinates" property of a PropertyManager. The constructor reads the on/off
 * flag "image_mouse_coordinates_adjustment" and then registers for property changes, so later flag
 * changes reach propertyChange. Keys arrive by two routes: direct keyPressed/keyTyped calls, or
 * Alt+arrow Swing bindings installed by linkToComponent. Both routes check the flag and then call
 * a move method, which reads the point, shifts it by one and stores the new point back.
 */
package jpl.mipl.mars.viewer.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jpl.mipl.mars.viewer.api.PropertyManager;

public class LineSampleAdjustmentListener implements PropertyChangeListener {

	/**
	 * Holds both the enabled flag and the cursor point; every move reads and writes through it.
	 */
	PropertyManager _model;

	/**
	 * Mirrors the "image_mouse_coordinates_adjustment" property and is kept current by
	 * propertyChange.
	 */
	protected boolean _isEnabled;

	protected static String COMMAND_STR_UP = "cursor_up";
	protected static String COMMAND_STR_DOWN = "cursor_down";
	protected static String COMMAND_STR_LEFT = "cursor_left";
	protected static String COMMAND_STR_RIGHT = "cursor_right";

	public LineSampleAdjustmentListener(PropertyManager model) {
		super();
		
		_model = model;
		// The value is cast to Boolean and unboxed, so the property must hold a Boolean here or
		// construction throws.
		_isEnabled = ((Boolean) model.getBooleanProperty(
				"image_mouse_coordinates_adjustment")).booleanValue();
		// Registered after the initial read, so later changes overwrite _isEnabled through
		// propertyChange.
		_model.addPropertyChangeListener(this);
	}

	protected void setEnabled(boolean enabled) {
		this._isEnabled = enabled;
	}

	public void keyPressed(KeyEvent event) {
		reactToKeyEvent(event);
	}

	public void keyTyped(KeyEvent event) {
		reactToKeyEvent(event);
	}

	protected void reactToKeyEvent(KeyEvent event) {
		if (_isEnabled == false) {
			return;
		}

		// Each direction also accepts a second numeric key code, and no modifier is required here,
		// unlike the Alt-only bindings in linkToComponent.
		if (event.getKeyCode() == KeyEvent.VK_DOWN
				|| event.getKeyCode() == 225) {
			moveDown();
		}

		else if (event.getKeyCode() == KeyEvent.VK_UP
				|| event.getKeyCode() == 224) {
			moveUp();
		}

		else if (event.getKeyCode() == KeyEvent.VK_LEFT
				|| event.getKeyCode() == 226) {
			moveLeft();
		}

		else if (event.getKeyCode() == KeyEvent.VK_RIGHT
				|| event.getKeyCode() == 227) {
			moveRight();
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		// it is the boolean that tells me if adjusting mouse coordinates with the keybd is on or off
		if (event.getPropertyName().equalsIgnoreCase(
				"image_mouse_coordinates_adjustment")) {
			setEnabled(((Boolean) event.getNewValue()).booleanValue());
		}
	}

	protected void moveUp() {
		// adjust line/sample coordinates up, if possible
		Point coordinate = getCoordinate();
		// A point whose y is Integer.MIN_VALUE is left alone, so the subtraction cannot wrap. For
		// example, y=0 gives -1, which fails the check below, so the cursor stays on row 0.
		if (coordinate != null && coordinate.y != Integer.MIN_VALUE) {
			Point movedCursor = new Point(coordinate.x, coordinate.y - 1);
			if (movedCursor.y >= 0) {
				setCoordinate(movedCursor);
			}
		}
	}

	protected void moveDown() {
		// adjust line/sample coordinates down, if possible
		Point coordinate = getCoordinate();
		if (coordinate != null && coordinate.y != Integer.MIN_VALUE) {
			Point movedCursor = new Point(coordinate.x, coordinate.y + 1);
			// Only moveUp and moveLeft test a bound; this writes y+1 as is.
			setCoordinate(movedCursor);
		}

	}

	protected void moveLeft() {
		// adjust line/sample coordinates left, if possible
		Point coordinate = getCoordinate();
		if (coordinate != null && coordinate.x != Integer.MIN_VALUE) {
			Point movedCursor = new Point(coordinate.x - 1, coordinate.y);
			if (movedCursor.x >= 0) {
				setCoordinate(movedCursor);
			}
		}
	}

	protected void moveRight() {
		// adjust line/sample coordinates right, if possible
		Point coordinate = getCoordinate();
		if (coordinate != null && coordinate.x != Integer.MIN_VALUE) {
			Point movedCursor = new Point(coordinate.x + 1, coordinate.y);
			setCoordinate(movedCursor);
		}
	}

	/**
	 * Returns null when the property is unset, and the move methods then do nothing.
	 */
	protected Point getCoordinate() {
		return (Point) _model.getProperty("image_mouse_coordinates");
	}

	protected void setCoordinate(Point point) {
		_model.setProperty("image_mouse_coordinates",
						   point);
	}

	public void linkToComponent(JComponent comp) {
		// link Alt + arrow keys (including keypad arrows) to the cursor move actions

		// get the input map for keystrokes for the component
		InputMap inputMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = comp.getActionMap();

		// Every binding below requires Alt to be held.
		int mod = InputEvent.ALT_DOWN_MASK;

		inputMap.put((KeyStroke) KeyStroke.getKeyStroke(KeyEvent.VK_UP, mod),
		
				COMMAND_STR_UP);
		
		inputMap.put(KeyStroke.getKeyStroke(224, mod),COMMAND_STR_UP);
		inputMap.put((KeyStroke) KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, mod),
		
				COMMAND_STR_DOWN);		
		inputMap.put(KeyStroke.getKeyStroke(225, mod), COMMAND_STR_DOWN);
		inputMap.put((KeyStroke) KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, mod),
		
				COMMAND_STR_LEFT);		
		inputMap.put(KeyStroke.getKeyStroke(226, mod),
				
							COMMAND_STR_LEFT);
		inputMap.put((KeyStroke) KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, mod),
		
				COMMAND_STR_RIGHT);		
		inputMap.put(KeyStroke.getKeyStroke(227,mod),
		
				COMMAND_STR_RIGHT);

		// Each action checks _isEnabled itself, because the bindings stay installed after the flag
		// is turned off.
		actionMap.put(COMMAND_STR_UP, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (_isEnabled) {
					moveUp();
				}
			}
		});
		actionMap.put(COMMAND_STR_DOWN, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (_isEnabled) {
					moveDown();
				}
			}
		});
		actionMap.put(COMMAND_STR_LEFT, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (_isEnabled) {
					moveLeft();
				}
			}
		});
		actionMap.put(COMMAND_STR_RIGHT, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (_isEnabled) {
					moveRight();
				}
			}
		});
	}
}
