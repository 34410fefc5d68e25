/*
 * Shows a message with a don't-show-again checkbox and records the checkbox state in ApmMain.prefs
 * when the close button is pressed. The constructor builds the layout in jbInit and packs it; if
 * building fails, it shows an error dialog instead. displayConfOptDlg centres the dialog, locks
 * its minimum size and shows it, and this call blocks because the dialog is modal. Nothing here
 * reads the stored preference, so callers decide whether to show the dialog at all.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Modal dialog showing a message with a "don't show again" option stored in the preferences.
 */
public class ConfOptDlg extends JDialog {

	//*******************************************************************************
	// messages
	//*******************************************************************************

	static final long serialVersionUID = 1L;
	static DynamicLocalMsg msg = Msg.def;
	/**
	 * Class-wide default title; inside the constructor, the parameter of the same name shadows it.
	 */
	static final String title = msg.get(194);
	
	//*******************************************************************************
	// GUI components
	//*******************************************************************************

	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton closeBut = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	String message;
	public String dontShowPrefKey=null;
	JLabel jLabel1 = new JLabel();
	JCheckBox jCheckBox1 = new JCheckBox();
	GridBagLayout gridBagLayout2 = new GridBagLayout();


	//----------------------------------------------------------------------------
	/**	Construct the dialog. */
    public ConfOptDlg(Frame frame, String title, String message, String dontShowPrefKey) {
		// Modal, so setVisible(true) in displayConfOptDlg returns only after the dialog is hidden.
		super(frame, title, true);
		this.message = message;
		this.dontShowPrefKey = dontShowPrefKey;
		
        try {
            jbInit();
            pack();

        } catch (Exception ex) {
            // The error text is built from the title parameter, not from the static default.
            DialogException dlge = new DialogException(msg.get(179, title), ex, 179);
            ErrorPanel.createErrorDialog(this, dlge);
        }
	}
	
	private void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);
		jPanel2.setLayout(flowLayout1);
		jPanel1.setLayout(gridBagLayout2);
		closeBut.setText(msg.get(40));
		closeBut.addActionListener(new ConfOptDlg_closeBut_actionAdapter(this));
		jLabel1.setText(message);
		jCheckBox1.setText(msg.get(38));
		// The box starts cleared each time, so closing without ticking it stores false under the
		// key.
		jCheckBox1.setSelected(false);

		setResizable(false);
		getContentPane().add(panel1);
		
		// Row 0 holds the message and checkbox and takes all extra space; row 1, the button bar,
		// stretches only horizontally.
		panel1.add(jPanel1,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));		
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		jPanel1.add(jCheckBox1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		panel1.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
			, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		jPanel2.add(closeBut, null);
	}
	
	///////////
	// events 
	///////

	void closeBut_actionPerformed(ActionEvent e) {
		// Only the close button runs this; closing the window from its frame hides it without
		// storing the checkbox state.
		ApmMain.prefs.setBoolean(dontShowPrefKey, jCheckBox1.isSelected());
		setVisible(false);
		this.dispose();
	}
	
	
	////////
	// public interface
	/////////
    
	//---------------------------------------------------------------------------------------------
	// method - displayConfOptDlg
	//---------------------------------------------------------------------------------------------
	public static void displayConfOptDlg(Frame parentFrame, String title, String message, String dontShowPrefKey) {
		// The window returned for the parent is cast to Frame, so it must be one.
		ConfOptDlg confDlg = new ConfOptDlg((Frame)WindowUtil.getWindow(parentFrame), title, message, dontShowPrefKey);
		WindowUtil.centerWindow(confDlg);
		WindowUtil.lockInMinSize(confDlg);
		confDlg.setVisible(true);
	}	

	/**
	 * Forwards the close button's click to closeBut_actionPerformed on the owning dialog.
	 */
	class ConfOptDlg_closeBut_actionAdapter implements ActionListener {
		ConfOptDlg adaptee;

		ConfOptDlg_closeBut_actionAdapter(ConfOptDlg adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.closeBut_actionPerformed(e);
		}
	}
}
