/*
 * Builds display strings from the finder's image type and processing code. The short display is
 * "TYPE-PROC" and the supplemental text lists processing steps in parentheses; the other display
 * methods return null.
 */
package jpl.mipl.mars.viewer.finder.mission.mslmmm;

import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MissionSpecUiContext;
import jpl.mipl.mars.viewer.util.IOUtils;

/**Class providing interface for UI to display MSL-related MMM info
 * 
 * */
public class MmmUiContext implements MissionSpecUiContext {
	
	MmmImageFileFinder info;
	
	public MmmUiContext(MmmImageFileFinder i) {
		this.info = i;
	}

	@Override
	public String getTypeShortDisplay(String imageName) {
		//"TYPE-PROC_ID", where TYPE is the short image type name
		String eye =  info.extractImageType(imageName,(short) 1);
		String procId = info.extractProcessingCode(imageName);
		if (procId == null) {
			procId = "????";
		} else if (procId.length() == 4) {
			// Only four-character codes starting with D or d lose that letter, so "DRWL" becomes
			// "RWL"; codes of other lengths are shown unchanged.
			if (procId.startsWith("D") || procId.startsWith("d")) {
				//drop the leading D
				procId = procId.substring(1, procId.length());
			}
		}
		String retVal = eye + "-" + procId;
		return retVal;
	}

	@Override
	public String getTypeLongDisplay(String imageName) {
		return null;
	}

	@Override
	public String getFilterName() {
		return null;
	}

	@Override
	public String getFilterEntry(String imageName) {
		return null;
	}
	
	@Override
	public String getSupplementalDescription(String imageName) {
		String desc = "";
		List wordlist = new ArrayList();

		String procCode = info.extractProcessingCode(imageName);
		if (procCode == null) {
			wordlist.add("Processing code: Unknown");
		}
		else if (procCode.length() == 4 && (procCode.startsWith("D") || procCode.startsWith("d"))) {
			boolean dwrl_failed = false;
			
			if (dwrl_failed) {
				wordlist.add("Processing code: " + procCode);
			}
			else {
				// The checks are case-sensitive and run in the order L, D, R, W regardless of
				// letter position; for example, "DRWX" yields decompressed, rad calibrated and
				// white balanced.
				if (procCode.contains("L")) {
					wordlist.add("linearized");
				}
				if (procCode.contains("D")) {
					wordlist.add("decompressed");
				}
				if (procCode.contains("R")) {
					wordlist.add("rad calibrated");			
				}		
				if (procCode.contains("W")) {
					wordlist.add("white balanced");
				}				
				
			}
		}
		
		desc = IOUtils.join(wordlist, " , ");
		// Parentheses are added only when at least one word was produced.
		if (!desc.isEmpty()) {
			desc = "(" + desc + ")";
		}

		
		return desc;
	}

}
