/*
 * Implements the Web Start helper on top of the JNLP services. It handles single-instance setup,
 * saving a forecast export through the save-file dialog, and clipboard copy and paste through
 * ClipboardService. The clipboard service is looked up lazily and cached in one field shared by
 * copy and paste.
 */
package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.dialog.ForecastPanel;
import mellano.bpm.monitor.dialog.MainFrame;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * This class will implement the methods in WebStartHelper that use the Web Start API.
 */
public class WebStartHelperCls implements WebStartHelper{    
    static DynamicLocalMsg msg = Msg.def;
	/**
	 * Typed as Object and cast where used; it stays null until the first copy or paste looks it
	 * up.
	 */
	private Object clipboardService;

	@Override
	public boolean initSingleInstance(MainFrame mainFrame, String[] args) {

        try {
            // Used only as a probe: if the class is absent, the exception is caught below and the
            // method returns false. Any Throwable from setup or init also ends in false.
            Class.forName("javax.jnlp.SingleInstanceService");

            // The factory accepts only one helper, so one that is already registered is reused.
            if (!SingleInstanceHelperFactory.isSet()) {
                SingleInstanceHelperFactory.set(new SingleInstanceHelperCls());
            }

            return SingleInstanceHelperFactory.get().init(mainFrame, args);

        } catch (Throwable t) {
            // Single instance API is not available, thus we allow multiple clients now
        }
        
        return false;
	}

	@Override
	public void exportToMsProject(final ForecastPanel forecastPanel, ProcInstTreeNode topInstanceNode, 
			String fileName, String[] fileExts) throws Exception {
    	FileSaveService fss = null;
        FileContents fileContents = null;        
        ByteArrayInputStream is = null;
        
    	// The finally block restores the default cursor even when the lookup or the export throws.
    	try {
    		// Set wait cursor
        	forecastPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        	
        	// ServiceManager.lookup throws when the service is unavailable, and that exception
        	// reaches the caller.
        	fss = (FileSaveService) ServiceManager.lookup("javax.jnlp.FileSaveService");
        	
        	String exportXml = DialogHelper.exportProcInstForecastToXml(topInstanceNode.getObjid(), topInstanceNode.getExecDomain());
                	
        	// When the export returns null, the text of message 42 is saved instead and the
        	// success message is skipped. The bytes use the platform default charset.
        	if( exportXml != null ) {                        		
        		is = new ByteArrayInputStream(exportXml.getBytes());
        	} else {
        		// Specify error
        		is = new ByteArrayInputStream(msg.get(42).getBytes());
        	}       	

        	if (fss != null) {
        		fileContents = fss.saveFileDialog(null, fileExts, is, fileName);
        		
        		// The info message appears only when real XML was produced and the dialog returned
        		// a FileContents.
        		if( exportXml != null && fileContents != null ) {
        			DialogHelper.reportMsgToUser(forecastPanel, msg.get(41), msg.get(35), JOptionPane.INFORMATION_MESSAGE);
        		}
        	}
    	} finally {
    		forecastPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    	}
	}

	@Override
	public void copyStringToClipboard(String contents) throws Exception	{
		setClipboardService();
		
		if (clipboardService != null) {
			StringSelection ss = new StringSelection(contents);
			((ClipboardService)clipboardService).setContents(ss);
		}
	}
	
	// Need to insert "on cursor position, or on full selection, whichever exists"
	@Override
	public void pasteStringFromClipboard(JTextComponent txtComponent) throws Exception {
		setClipboardService();
	
		if (clipboardService != null) {
			Transferable trans = ((ClipboardService)clipboardService).getContents();
			
			// Only string content is pasted; other clipboard data is ignored.
			if (trans != null && trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String newText = (String) trans.getTransferData(DataFlavor.stringFlavor);			
				int start = txtComponent.getSelectionStart();
				int end = txtComponent.getSelectionEnd();
				// Any selection is removed first, so the pasted text replaces it; the caret
				// position is read only after that removal.
				if (end > start) {
					txtComponent.getDocument().remove(start, end - start);
				}
				int pos = txtComponent.getCaretPosition();
				txtComponent.getDocument().insertString (pos, newText, null);
			}
		} 		
	}
	
	private void setClipboardService() throws Exception {
		// The service is cached after the first successful lookup. A failing lookup throws and
		// leaves the field null, so the next call tries again.
		if (clipboardService == null) {
			clipboardService = ServiceManager.lookup("javax.jnlp.ClipboardService");			
		}
	}
	
}
