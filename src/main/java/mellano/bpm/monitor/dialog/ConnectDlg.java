/*
 * Collects a user name, password and server address (host, port, root context, HTTPS), then hands
 * them to ApmMain.connect when Connect is pressed, storing the typed credentials in the caller's
 * MonitorAuthData and reading the outcome from MonitorAuthResult. The fields are pre-filled from
 * the Java Web Start code base in web-start mode and from local defaults otherwise. A successful,
 * authenticated connection closes the modal dialog, while closing the window or pressing Cancel
 * ends the whole JVM. Document listeners keep Connect enabled only while host, port and root
 * context are non-empty, and a Swing timer brings the dialog to the front a few times after it is
 * shown.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.ApmMain;
import mellano.bpm.monitor.MonitorAuthData;
import mellano.bpm.monitor.MonitorAuthResult;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.util.DynamicLocalMsg;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.net.ssl.SSLException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Connect dialog
 */

public class ConnectDlg extends javax.swing.JDialog implements  DocumentListener
{

    /**
     * Number of timer ticks after which tryRaiseDlg stops the raise timer; with the 300 ms
     * interval this covers about 1.5 seconds.
     */
    private static final int maxCounterTimer = 5;
    /**
     * Counts raise-timer ticks and is shared across every timer created by setVisible.
     */
    private int counterIndex = 0;
    /**
     * Raise timer, created anew on each setVisible call and stopped from tryRaiseDlg.
     */
    private Timer timer = null;

	static final long serialVersionUID = 1L;
	static DynamicLocalMsg msg = Msg.def;
	/**
	 * Resolved once when the class loads, so the title text does not follow later changes to msg.
	 */
	static final String title = msg.get(194);
    JPanel panel1 = new JPanel();
    JLabel hostLabel = new JLabel();
    JLabel portNumLabel = new JLabel();
    JLabel rootContextLabel = new JLabel();
    JCheckBox useHttpsCheckBox = new JCheckBox();
    JTextField hostTxtField = new JTextField();
    JTextField portNumTxtField = new JTextField();
    JTextField rootContextTxtField = new JTextField();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton connectButton = new JButton();
    JButton cancelButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JLabel passwordLbl = new JLabel();
    JLabel userLbl = new JLabel();
    JTextField userTxtField = new JTextField();
    JPasswordField passwordTxtField = new JPasswordField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * When true, the address fields are read from the web-start code base and locked against
     * editing.
     */
    boolean isInWebStartMode = false;
    /**
     * Supplies the initial user name and password and receives the values typed before each
     * connect attempt.
     */
    MonitorAuthData monitorAuthData = null;
    /**
     * Filled in by ApmMain.connect; connectcb checks isAuthenticated on it after a connect call
     * returns true.
     */
    MonitorAuthResult monitorAuthResult = null;

    /**
	 * Constructor
	 */
    private ConnectDlg(JFrame frame, String title, boolean modal, boolean isInWebStartMode
	, MonitorAuthData monitorAuthData, MonitorAuthResult monitorAuthResult)
    {
        super(frame, title, modal);
        this.isInWebStartMode = isInWebStartMode;
        this.monitorAuthData = monitorAuthData;
        this.monitorAuthResult = monitorAuthResult;
        // Closing the window ends the application, so the program cannot continue without a
        // connection chosen here.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        try
        {
            jbInit();
            if (isInWebStartMode) //force a "hardcoded" server name - not localhost
            {
                // Only the address fields are locked; the user name and password stay editable.
                hostTxtField.setEnabled(false);
                portNumTxtField.setEnabled(false);
                rootContextTxtField.setEnabled(false);
                useHttpsCheckBox.setEnabled(false);
            }
            pack();
            // Runs after pack so the minimum size is taken from the packed preferred size.
            WindowUtil.lockInMinSize(this);
        }
        catch(Exception ex)
        {
            // A failure during set-up is reported in an error dialog and not rethrown, so the
            // constructor still returns a dialog.
            DialogException dlge = new DialogException( msg.get(179, title), ex, 179);		
	    	ErrorPanel.createErrorDialog(this, dlge);
	
        }
    }

    /**
     * Public entry point that always builds a modal dialog with the shared localized title.
     */
    public ConnectDlg(JFrame parentFrame, boolean isInWebStartMode
	, MonitorAuthData monitorAuthData, MonitorAuthResult monitorAuthResult)
    {
        this(parentFrame, title, true, isInWebStartMode, monitorAuthData, monitorAuthResult);
    }

    /** Main gui init function */
    private void jbInit() throws Exception
    {
        panel1.setLayout(gridBagLayout1);
        hostLabel.setText(msg.get(207));
        portNumLabel.setText(msg.get(244));
        rootContextLabel.setText(msg.get(393));
        useHttpsCheckBox.setText( msg.get(469) );
        connectButton.setText(msg.get(45));
        cancelButton.setText(msg.get(29));
        cancelButton.addActionListener(new ConnectDlg_cancelButton_actionAdapter(this));
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        userLbl.setText(msg.get(471));
        passwordLbl.setText(msg.get(242));

        if (isInWebStartMode)
        {
	        // Relies on the JNLP runtime; outside Java Web Start this lookup fails and the
	        // exception reaches the constructor's error dialog.
	        BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
    	    URL serverUrl = bs.getCodeBase();

	        hostTxtField.setText(serverUrl.getHost());
    	    portNumTxtField.setText(String.valueOf(serverUrl.getPort()));
        	// Strips the leading slash and the trailing "/processmonitor/" from the code-base
        	// path, for example "/apm/processmonitor/" (length 20) gives substring(1, 4) = "apm";
        	// the path is expected to end that way.
        	rootContextTxtField.setText(serverUrl.getPath().substring(1, (serverUrl.getPath().length() - "/processmonitor/".length())));

	        String protocol = serverUrl.getProtocol();
    	    if (protocol.equalsIgnoreCase("https"))
        	{
	            useHttpsCheckBox.setSelected(true);
    	    }
        }
        else
        {
		    // Defaults for a local server when not running under Web Start.
		    hostTxtField.setText("localhost");
	    	portNumTxtField.setText("7001");
		    rootContextTxtField.setText("apm-mgmt");
        }
        // Stored credentials take priority over the ApmMain defaults.
        if(monitorAuthData.getUserName() != null)
            userTxtField.setText(monitorAuthData.getUserName());
        else
            userTxtField.setText(ApmMain.DEF_USER);
        // If a stored name differs from the default user but no stored password exists, the
        // default password filled in here is cleared by the check below.
        if(monitorAuthData.getUserPassword() != null)
            passwordTxtField.setText(monitorAuthData.getUserPassword());
        else
            passwordTxtField.setText(ApmMain.DEF_PASS);
        //If user is not the default one, clear the default password.
        if(!ApmMain.DEF_USER.equals(userTxtField.getText()) && ApmMain.DEF_PASS.equals(new String(passwordTxtField.getPassword())))
            passwordTxtField.setText("");

        getContentPane().add(panel1);
        jPanel2.add(connectButton, null);
        jPanel2.add(cancelButton, null);
        panel1.add(userLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(userTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));
        panel1.add(passwordLbl, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(passwordTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(hostLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(hostTxtField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(portNumLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(portNumTxtField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(rootContextLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
	                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(rootContextTxtField, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
	                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0));
        panel1.add(useHttpsCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
	                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 7, 10, 10), 0, 0));
        // An empty panel that stretches in both directions, taking any extra space so the buttons
        // stay at the bottom right.
        panel1.add(jPanel1, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 0, 8), 375, 3));
        panel1.add(jPanel2, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 136, 14, 8), 7, 3));
        //Set listener
        connectButton.addActionListener(new ConnectDlg_connectButton_actionAdapter(this));

        // Listeners are attached only after the fields were filled, so the initial setText calls
        // do not trigger updateButtonCb and Connect starts enabled.
        rootContextTxtField.getDocument().addDocumentListener(this);
        hostTxtField.getDocument().addDocumentListener(this);
        portNumTxtField.getDocument().addDocumentListener(this);

        //When <enter> pressed, connect button will be clicked...
        getRootPane().setDefaultButton(this.connectButton);
        //Add copy and paste key listeners
        ClipboardListener.addCopyListeners(this);
        // Paste support is added only to the credential fields; the address fields get only copy
        // support.
        ClipboardListener.addPasteListener(userTxtField);
        ClipboardListener.addPasteListener(passwordTxtField);
    }

    /**
     * Handler for Cancel button.
     */
    void cancelButton_actionPerformed(ActionEvent e)
    {
        // Cancelling ends the application, just like closing the window.
        dispose(); //close Connect Dialog
        System.exit(0);
    }

    /**
     * Handler for Connect button.
     */
    void connectButton_actionPerformed(ActionEvent e)
    {
        // Passes true so a successful connect also closes the dialog.
        connectcb(true);
    }

    /**
     * Callback for 'connect' dialog box values
     */
    public boolean connectcb(boolean disposeDlg)
    {
        // Returns true only when the server is reached and the user is authenticated; every
        // failure shows an error dialog, returns false and leaves the dialog open for another try.
        String rootContext = "";
        String host = "";
        String portNumStr = "";
        String userName = "";
        String password = "";

        //Default values
        int port = 0;

        // Address fields and user name are trimmed, but the password is taken exactly as typed.
        host = hostTxtField.getText().trim();
        portNumStr = portNumTxtField.getText().trim();
        rootContext = rootContextTxtField.getText().trim();
        userName = userTxtField.getText().trim();
        password = new String(passwordTxtField.getPassword());

        //Try and convert port number
        try
        {
            // A non-numeric port aborts before the wait cursor starts or any auth data is written.
            port = Integer.parseInt(portNumStr);
        }
        catch(NumberFormatException e)
        {
            DialogException dlge = new DialogException( msg.get(213), e, 213);
	    	ErrorPanel.createErrorDialog(this, dlge);

            return false;
        }
        //Connect to the server
        try
        {
        	// Paired with stopWaitCursor in the finally block, which runs on every return or
        	// exception below.
        	WindowUtil.startWaitCursor(this);
            // Credentials are written into the shared MonitorAuthData before connecting, so they
            // remain there even when the attempt fails.
            monitorAuthData.setUserName(userName);
            monitorAuthData.setUserPassword(password);
            monitorAuthResult.setUserName(null); // the server keeps a set name: drop a refused attempt's
            monitorAuthResult.setUserPassword(null);
        	// A true return means the server was reached; authentication is checked separately on
        	// the result object.
        	if(ApmMain.connect(rootContext, useHttpsCheckBox.isSelected(), host, port, monitorAuthData, monitorAuthResult))
        	{
              // Reached server but rejected credentials gets its own message, separate from a
              // connection failure.
              if(!monitorAuthResult.isAuthenticated())
              {
			    DialogException dlge = new DialogException( msg.get(466), 466);
		    	ErrorPanel.createErrorDialog(this, dlge);
                return false;
              }
	    	  // With disposeDlg false the caller keeps the dialog open after a successful connect.
	    	  if( disposeDlg )
	        	  dispose(); //close Connect Dialog
        	}
        	else
        	{
              	DialogException dlge = new DialogException( msg.get(467), 467);
		    	ErrorPanel.createErrorDialog(this, dlge);
                return false;
        	}
        }
        catch(SSLException ssle)
        {
            // SSL problems are caught before the general handler so they get their own message.
            DialogException dlge = new DialogException( msg.get(110), ssle, 110);
            ErrorPanel.createErrorDialog(this, dlge);
            return false;
        }
       	catch( Exception e )
       	{
            // Any other failure gets the same message as a connect call that returned false.
            DialogException dlge = new DialogException( msg.get(467), e, 467);
            ErrorPanel.createErrorDialog(this, dlge);
            return false;
        }
       	finally
       	{
          WindowUtil.stopWaitCursor(this);
       	}
        return true;
    }
    /**
     * Each of the three document callbacks re-checks the required fields after any edit.
     */
    public void insertUpdate(DocumentEvent e)
    {
    updateButtonCb();
    }

    /**
     * Enables Connect only when host, port and root context are all non-empty; text made only of
     * spaces still counts as filled, and the user name and password are never checked.
     */
    private void updateButtonCb()
    {
        //check if all fields are filled.
        if( (hostTxtField.getText() != null && !hostTxtField.getText().equals(""))
            && (portNumTxtField.getText() != null && !portNumTxtField.getText().equals(""))
            && (rootContextTxtField.getText() != null && !rootContextTxtField.getText().equals("")))
        {
            connectButton.setEnabled(true);
        }
        else
        {
            connectButton.setEnabled(false);
        }
    }

    public void removeUpdate(DocumentEvent e)
    {
    updateButtonCb();
    }

    public void changedUpdate(DocumentEvent e)
    {
    updateButtonCb();
    }
    /**
     * Listener class for Cancel Button.
     */
    static class ConnectDlg_cancelButton_actionAdapter implements ActionListener
    {
        ConnectDlg adaptee;

        ConnectDlg_cancelButton_actionAdapter(ConnectDlg adaptee)
        {
            this.adaptee = adaptee;
        }
        /**
         * Forwards the click to the dialog's cancel handler.
         */
        public void actionPerformed(ActionEvent e)
        {
            adaptee.cancelButton_actionPerformed(e);
        }
    }
    /**
     * Listener class for Connect Button.
     */
    static class ConnectDlg_connectButton_actionAdapter implements ActionListener
    {
        ConnectDlg adaptee;

        ConnectDlg_connectButton_actionAdapter(ConnectDlg adaptee)
        {
            this.adaptee = adaptee;
        }
        /**
         * Forwards the click to the dialog's connect handler.
         */
        public void actionPerformed(ActionEvent e)
        {
            adaptee.connectButton_actionPerformed(e);
        }
    }    
    /**
     * Starts the timer that keeps raising the dialog, then shows or hides it.
     */
    public void setVisible(boolean b)
    {
        // The timer is started before super.setVisible because, for this modal dialog, showing it
        // blocks until the dialog is closed.
        timer = createSwingTimer();
        super.setVisible(b);
    }

    
    /**
     * Called on each timer tick; stops the timer once counterIndex reaches maxCounterTimer, so
     * with a count starting at 0 the fifth tick is the last, and that tick still raises the
     * dialog.
     */
    public synchronized void tryRaiseDlg()
    {

    	if ( ++counterIndex >= maxCounterTimer )
    		timer.stop();

        // Any error from toFront is ignored so a failed raise cannot break the timer's event
        // thread.
        try
        {
               toFront();
        }
        catch( Throwable e )
        {
            //nothing
        }    	
    }
       
    private Timer createSwingTimer()
    {
    	final int interval = 300; //milliseconds
	    Timer retVal = new Timer(interval, new ActionListener()
	    {
            public void actionPerformed(ActionEvent e)
            {
            	tryRaiseDlg();
            }
	    });
	    
	    // Started here, so the returned timer is already running.
	    retVal.start();
	    return retVal;    	
    }    
    
}
/************************/
/* End of ConnectDlg.java */
/************************/
