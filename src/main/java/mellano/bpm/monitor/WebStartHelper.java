package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.ForecastPanel;
import mellano.bpm.monitor.dialog.MainFrame;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

import javax.swing.text.JTextComponent;

/**
 * This is an interface that will hold methods that use the Web Start API.
 */
public interface WebStartHelper {
	
	/**
	 * Returns false when single-instance support is unavailable, which lets several clients run.
	 */
	public boolean initSingleInstance(MainFrame mainFramer, String[] args);
	public void exportToMsProject(ForecastPanel forecastPanel, ProcInstTreeNode topInstanceNode, 
			String fileName, String[] fileExts) throws Exception;
	public void copyStringToClipboard(String contents) throws Exception;
	public void pasteStringFromClipboard(JTextComponent txtComponent) throws Exception;
}
