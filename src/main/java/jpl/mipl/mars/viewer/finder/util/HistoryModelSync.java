/*
 * Keeps a FileFinderHistory and a text property of a PropertyManager in step. Construction parses
 * the stored text into the history, records the model's current finder, and only then attaches
 * listeners, so those first additions do not write back to the model. After that, each new
 * file_finder value is added to the history, each history change is encoded back into the text
 * property, and an empty or null text value clears the history.
 */
package jpl.mipl.mars.viewer.finder.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jpl.mipl.mars.viewer.api.ApplicationPropertyManager;
import jpl.mipl.mars.viewer.api.PropertyManager;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class HistoryModelSync {
	
	protected FileFinderHistory history;
	protected PropertyManager model;
	protected String modelProperty;
	
	
	private static HistoryModelSync instance;
	public static HistoryModelSync getInstance() {
		if (instance == null) {
			instance = new HistoryModelSync();
		}
		return instance;
	}
	
	protected HistoryModelSync() {
		this(ApplicationPropertyManager.get(), "file_finder_history_text");
	}
	
	public HistoryModelSync(PropertyManager model, String modelProperty) {
		this.model = model;
		this.modelProperty = modelProperty;
		
		this.init();
		this.attachListeners();
	}
	
	protected void init() {
		setupHistory();
		addCurrentState();
	}
	
	protected void setupHistory() {
		String historyText = model.getStringProperty(modelProperty);
		if (historyText != null) {
			try {
				this.history = FileFinderHistory.parse(historyText);
			}
			catch (Exception ex) {
				// unparseable history falls back to an empty one below
			}
		}
		if (this.history == null) {
			this.history = new FileFinderHistory();
		}

	}
	
	protected void addCurrentState() {
		// Adds nothing when the model has no finder yet.
		MarsImageFileFinder finder = (MarsImageFileFinder)model.getProperty("file_finder");
		if (finder != null) {
			String type = finder.getType();
			String root = finder.getRoot();
			history.addEntry(type, root);
		}
	}
	
	public FileFinderHistory getHistory() {
		return this.history;
	}
	
	protected void attachListeners() {
		history.addFileFinderHistoryChangeListener(new HistoryListener());
		model.addPropertyChangeListener(new ModelListener());
	}
	
	class ModelListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent pcEvent) {
			String propName = pcEvent.getPropertyName();
			
			// Only new file_finder values and a cleared text property change the history; a
			// non-empty text set from elsewhere is not parsed again.
			if (propName.equals("file_finder")) {
				MarsImageFileFinder newFinder = (MarsImageFileFinder)pcEvent.getNewValue();
				String type = newFinder.getType();
				String root = newFinder.getRoot();
				history.addEntry(type, root);
			}
			else if (propName.equals("file_finder_history_text")) {
				String val = (String)pcEvent.getNewValue();
				if (val == null || val.isEmpty()) {
					history.clear();
				}
			}
			
		}
		
	}
	
	class HistoryListener implements FileFinderHistoryChangeListener {

		@Override
		public void historyChanged() {
			// Runs for every addition or clear and writes the whole encoded history back into the
			// model.
			String historyText = FileFinderHistory.encode(history);
			if (historyText != null) {
				model.setProperty("file_finder_history_text", historyText);
			}
			
		}
		
	}
	
}
