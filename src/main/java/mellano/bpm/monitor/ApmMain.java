/*
 * Starts the monitor client and holds its shared state in static fields. main decodes each
 * argument from base64, sets the system look and feel and fills the connection and display
 * settings from positional arguments. initApplication then logs the user in, sets up client
 * factories and server info, loads the user's preferences and builds the main window through the
 * constructor. The constructor's title needs both prefs and server info, so it may only run after
 * they are loaded. connect joins buildRootContextStr and getServerStr into the command URL.
 * serverTimeout stays at the longer startup value until the window exists.
 */
package mellano.bpm.monitor;

import mellano.bpm.monitor.dialog.ClientLogicCls;
import mellano.bpm.monitor.dialog.ConnectDlg;
import mellano.bpm.monitor.dialog.DialogHelper;
import mellano.bpm.monitor.dialog.MainFrame;
import mellano.bpm.monitor.valueobject.ClientLogicFactory;
import mellano.epi.common.ui.DialogException;
import mellano.epi.common.ui.ErrorPanel;
import mellano.epi.common.ui.WindowUtil;
import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.common.util.images.IconMgr;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.MainClass;
import mellano.epi.xml.XmlGrammarManager;
import mellano.epi.xml.XmlGrammarManagerCls;
import mellano.epi.xml.XmlGrammarManagerFactory;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Label;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Handles the main body of Process Monitor:
 *    1. processes command line args
 *    2. creates MainFrame window
 *    3. displays DetailsFrame window if applicable
 */
public class ApmMain {

    boolean packFrame = false;
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Default credentials come from the message table; initApplication compares the command-line
     * values against them to decide whether a silent login attempt is worth making.
     */
    public static final String DEF_USER = msg.get(46);
    public static final String DEF_PASS = msg.get(45);
    public static ImageIcon default_image = IconMgr.getIconByName("upa_32.png" );
    /**
     * Read from preferences in initApplication and capped at the server's maximum grid size.
     */
    public static int userDefinedMaxGridSize;

    public static MainFrame mainFrame = null;
    public static JFrame parentFrame = null;
    public static Font textAreaFont = null;
    public static Font labelsFont = new Font("Dialog", Font.BOLD, 11);
    public static MonitorPrefSection prefs = null;
    /**
     * Only the web start branch of initApplication sets this, from the silent connect attempt.
     */
    public static boolean isConnectionOk = false;
    public static boolean isSingleInstanceAvail = false;
    public static boolean isInWebStartMode=false;
    /**
     * Stays null when no instance was named or the first argument was "ALL" in any case.
     */
    public static String procInstId = null;
    public static boolean showMainWindow = true;
    public static boolean denyAdmin = false;
    public static String userName = null;
    public static String password = null;
    public static String asmTicket = null;
    public static String host = "localhost";
    public static int port = 7001;
    public static String mgmtBaseUrl = "apm-mgmt";
    public static boolean useSecureConnection = false;

    public static boolean autoConnect = false;

    public static MonitorAuthData monAuthData = new MonitorAuthData();
    public static MonitorAuthResult monAuthResult = new MonitorAuthResult();

    // Amount of time in seconds that the server will keep a client call 
    // waiting (from extended build process) before returning an answer.
    private static final int SERVER_TIMEOUT_ON_START_UP = 600;
    private static final int DEFAULT_SERVER_TIMEOUT = 60;
    /**
     * Starts at the startup value; initApplication replaces it with the configured value only
     * after the main window has been built.
     */
    public static int serverTimeout = SERVER_TIMEOUT_ON_START_UP;

    //Construct the application
    public ApmMain() {
        // getTitle reads prefs and server info, so both must already be loaded by initApplication.
        String title = getTitle();
        mainFrame = new MainFrame(title, "upa_16.png", prefs);
        // Replaces the parent frame that initApplication created for its dialogs.
        ApmMain.parentFrame = new JFrame();
        parentFrame.setIconImage(default_image.getImage( ));
        // The main window opens when no instance was named or when showMainWindow is true, so
        // arguments "123","false" show only that instance's details.
        if (procInstId == null || showMainWindow)
            mainFrame.setVisible(true);
        if (!"ALL".equals(procInstId))
            mainFrame.displayDetailsFrameFromCmdLine(procInstId);
    }

    //Main method
    public static void main(String[] args) throws Exception {

        // A version argument exits before any decoding or GUI work.
        if (MainClass.checkForVersionArg(args)) {
            System.exit(0);
        }
        
        try {
            for (int i=0; i < args.length; i ++) {
                // Decoding in place means the switch below and the single-instance setup both see
                // plain text.
                args[i] = EncodingUtils.base64Decode(args[i]);
            }

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName() );
            // The default font of an AWT Label is read after the look and feel is set.
            textAreaFont = new Label().getFont();
            
            // Cases fall through on purpose, so n arguments fill positions n-1 down to 0; four
            // arguments set userName, denyAdmin, showMainWindow and procInstId and leave password,
            // port and host at their defaults. Zero or more than eleven arguments match no case.
            switch (args.length) {
            case 11: mgmtBaseUrl = args[10];
            case 10: useSecureConnection = Boolean.valueOf(args[9]).booleanValue();
            case 9: host = args[8];
            // A non-numeric port throws NumberFormatException, which skips every later case,
            // leaving autoConnect through procInstId at their defaults.
            case 8: port = Integer.valueOf(args[7]).intValue(); ;
            case 7: autoConnect = Boolean.valueOf(args[6]).booleanValue();
            // "NONE" in any case leaves asmTicket null, so no ticket login is attempted.
            case 6: if (!"NONE".equalsIgnoreCase(args[5]))
                        asmTicket = args[5];
            case 5: password = args[4];
            case 4: userName = args[3];
            case 3: denyAdmin = Boolean.valueOf(args[2]).booleanValue();
            case 2: showMainWindow = Boolean.valueOf(args[1]).booleanValue();
            case 1: if (!"ALL".equalsIgnoreCase(args[0]))
                        procInstId = args[0];
            }

        } catch (Exception e) {
             // Any decode or parse failure is reported and startup goes on with whatever was
             // assigned; parentFrame is still null here because only initApplication and the
             // constructor assign it.
             DialogException dlge = new DialogException(msg.get(34),
                e, 34);
            ErrorPanel.createErrorDialog(parentFrame,dlge);
        }
        initApplication();
        // The factory is set only when initApplication ran in web start mode and registering the
        // helper succeeded.
        if (WebStartHelperFactory.isSet( )) {
            isSingleInstanceAvail = WebStartHelperFactory.get( ).initSingleInstance(mainFrame, args );
        }

    }

    /**
     * Checks the connection to the server and authenticates the given credentials.
     *
     * @param baseMgmtUrl base url of the APM management interface, e.g. 'apm-mgmt'
     * @param isSecureConn indicates whether https (secure) connection should be used
     * @param hostName APM host name
     * @param portNum internet port of the APM server
     * @param monitorAuthData login credentials
     * @param monitorAuthResult receives the authentication result
     * @return true if the connection check succeeded; false otherwise
     * @throws Exception on unsuccessful connection with the server
     */
    public static boolean connect(String baseMgmtUrl,
            boolean isSecureConn, String hostName, int portNum,
            MonitorAuthData monitorAuthData, MonitorAuthResult monitorAuthResult) throws Exception {

        String serverStr = null;

        baseMgmtUrl = buildRootContextStr(baseMgmtUrl);
        serverStr = getServerStr(isSecureConn, hostName, portNum, baseMgmtUrl);
        ServletHelper.initURL(serverStr);

        // The boolean covers only reaching the server; whether login succeeded is written into
        // monitorAuthResult, so callers must check both, as initApplication does.
        return DialogHelper.checkConnection(serverStr, monitorAuthData, monitorAuthResult);
    }

    /**
     * Builds the root context path of the process monitor from the management base url.
     *
     * @param mgmtBaseUrl base url of the APM management interface
     * @return the root context path, starting and ending with '/'
     */
    public static String buildRootContextStr(String mgmtBaseUrl) {
        // Adds the missing slashes: "apm-mgmt" becomes "/apm-mgmt/", then
        // "/apm-mgmt/processmonitor/"; an input that already has both slashes only gains the
        // suffix.
        if (!mgmtBaseUrl.endsWith("/")) mgmtBaseUrl += "/";
        if (!mgmtBaseUrl.startsWith("/")) mgmtBaseUrl = "/" + mgmtBaseUrl;
        
        mgmtBaseUrl += "processmonitor/";

        return mgmtBaseUrl;
    }

    public static String getServerStr(boolean isSecure, String hostName, int portNum, String rootContext) {

        String httpPrefix = "http://";
        String serverStr = null;

        if (isSecure) httpPrefix = "https://";

        // rootContext must start and end with a slash, as buildRootContextStr produces, or the
        // path runs into the port or into "cmd".
        serverStr = httpPrefix + hostName + ":" + portNum + rootContext + "cmd";

        return serverStr;
    }

    /**
     * Initialize the application. First displays a login dialog, then
     * loads server user preferences and updates the GUI.
     */
    private static void initApplication() {
        boolean success;

        // Created first so every dialog and error panel below has an owner frame.
        ApmMain.parentFrame = new JFrame();
        parentFrame.setIconImage( default_image.getImage() );
        // The values may still be null when too few arguments were given.
        monAuthData.setUserName(userName);
        monAuthData.setUserPassword(password);
        monAuthData.setAsmTicket(asmTicket);
        
        // Registered before any dialog is built.
        ClientLogicFactory.set( new ClientLogicCls() );
        
        // if we are in WebStart mode
        String javawsVersion = System.getProperty("javawebstart.version");
        // Web start mode is detected only by this system property being set.
        if(javawsVersion != null){ // we are in WebStart mode
            isInWebStartMode = true;
            try {
                // Throwable is caught so a helper failure does not stop startup; the factory then
                // stays unset and main skips single-instance setup.
                WebStartHelperFactory.set(new WebStartHelperCls());
            }
            catch(Throwable t){
                    t.printStackTrace();
            }
            try {
               ConnectDlg connectDlg = new ConnectDlg(parentFrame, isInWebStartMode, monAuthData, monAuthResult);
               WindowUtil.centerWindow(connectDlg);
               // A silent connect is tried when a ticket was given or when neither user nor
               // password equals its default; otherwise the dialog opens directly.
               if( asmTicket != null || (! DEF_USER.equals(userName) && ! DEF_PASS.equals(password))) {
                    isConnectionOk = connectDlg.connectcb(false); // in case of error don't show the error dialog
               }
                // The dialog opens whenever the silent attempt was skipped or failed.
                if( ! isConnectionOk  ) {
                   connectDlg.setVisible(true);
                }
            } catch (Exception e) {
                DialogException dlge = new DialogException(msg.get(49),
                    e, 49);
                ErrorPanel.createErrorDialog(parentFrame,dlge);
            }
        }
        else if (autoConnect) {
            success = true;
            try {
                if (connect(mgmtBaseUrl, useSecureConnection, host, port, monAuthData, monAuthResult)) {
                    // The server answered but rejected the credentials.
                    if (! monAuthResult.isAuthenticated()) {
                        success = false;
                        DialogException dlge = new DialogException(mellano.bpm.monitor.dialog.Msg.def.get(466),
                                466);
                        ErrorPanel.createErrorDialog(parentFrame,dlge);
                    }
                } else {
                    success = false;
                    DialogException dlge = new DialogException(mellano.bpm.monitor.dialog.Msg.def.get(467),
                            467);
                    ErrorPanel.createErrorDialog(parentFrame,dlge);
                }
            } catch (SSLException ssle) {
                // SSL failures get their own message
                success = false;
                DialogException dlge = new DialogException(mellano.bpm.monitor.dialog.Msg.def.get(110),
                    ssle, 110);
                ErrorPanel.createErrorDialog(parentFrame,dlge);
            } catch (Exception e) {
                success = false;
                DialogException dlge = new DialogException(mellano.bpm.monitor.dialog.Msg.def.get(467),
                    e, 467);
                ErrorPanel.createErrorDialog(parentFrame,dlge);
            }

            // The program exits with status 0 even after a failed login.
            if (! success) System.exit(0);
        }
        else {
            // Default path: the login is left entirely to the dialog.
            ConnectDlg connectDlg = new ConnectDlg(parentFrame, isInWebStartMode, monAuthData, monAuthResult);
            WindowUtil.centerWindow(connectDlg);
            connectDlg.setVisible(true);
        }

        try {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Server info must be set before the preferences block, which reads its max grid size.
            initClientFactories();
            MonitorUtil.setServerInfo(DialogHelper.getServerInfo());
        } catch (Exception e) {
            DialogException dlge = new DialogException(msg.get(31),
                e, 31);
            ErrorPanel.createErrorDialog(parentFrame,dlge);
        } finally {
            // return cursor type to default
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Used if loading preferences fails.
        int configuredServerTimeout = DEFAULT_SERVER_TIMEOUT;
        try {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Preferences are keyed by the authenticated name from monAuthResult, which for a
            // ticket login comes from the ticket rather than the command line.
            prefs = DialogHelper.loadUserPrefsFromDb( monAuthResult.getUserName() );
            SvgUtil.initSettings(prefs);
            DialogHelper.setDateFormat( prefs.getString( "USR_PREF_DATE_FORMAT_KEY", "M/d/yy HH:mm:ss" ) );
            userDefinedMaxGridSize = prefs.getInt( "USR_PREF_GRID_SIZE_INT_KEY", MonitorUtil.getServerInfo().getMaxGridSize() );
            // A preference above the server limit is clamped: 5000 with a server maximum of 1000
            // becomes 1000.
            if( userDefinedMaxGridSize > MonitorUtil.getServerInfo().getMaxGridSize() ) userDefinedMaxGridSize = MonitorUtil.getServerInfo().getMaxGridSize();
            configuredServerTimeout = prefs.getInt( "USR_PREF_SERVER_TIMEOUT", DEFAULT_SERVER_TIMEOUT);
        } catch (Exception e) {
            DialogException dlge = new DialogException( msg.get(32),
                e, 32);
            ErrorPanel.createErrorDialog(parentFrame, dlge );
        } finally {
            // return cursor type to default
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        new ApmMain();
        // Set after the window is built so calls made during startup keep the longer wait.
        serverTimeout = configuredServerTimeout;
    }

    public static void initClientFactories() throws Exception {
        // Registers the monitor's filter manager with its table name and column list.
        SqlFilterMgr.initSqlFilterMgr(new MonitorSqlFilterMgr(),
                "table_bpm_mon_filter", "objid, name, owner, target_table, creator, " +
                "data, view_type, is_shared");
        // Init XmlGrammarManager
        HashMap conf = new HashMap();
        conf.put("verbose", Boolean.FALSE);
        conf.put("domainName", "ProcessMonitorClient");
        conf.put("name", "XML Grammar Manager");
        conf.put("auto-start", Boolean.TRUE);
        // The configuration map has to be filled before the manager is built and registered.
        XmlGrammarManager grammarMgr = new XmlGrammarManagerCls(conf);
        XmlGrammarManagerFactory.set(grammarMgr);
    }

    /**
     * Rebuilds the title from current preferences and server info.
     */
    public static void updateTitle() {
        mainFrame.setTitle(getTitle());
    }

    /**
     * Builds the appropriate String to use as the title for the MainFrame
     * window  (e.g. "<mon_server>  <db_conn>" )
     */
    private static String getTitle() {
        String title = msg.get(41);

        // Detailed titles are on unless the user turned them off.
        boolean detailed = prefs.getBoolean( "USR_PREF_DETAILED_TITLE", true);

        if (detailed) {
            String node = MonitorUtil.getServerInfo().getNodeName();
            String host = MonitorUtil.getServerInfo().getHostName();
            String server = null;
            // Server part: both node and host use message 43; only one of them uses message 44
            // with that value; neither leaves it null.
            if (node != null && host != null) {
                server = msg.get(43,node, host);
            } else if (node != null) {
                server = msg.get(44,node);
            } else if (host != null) {
                server = msg.get(44,host);
            }
            String db = null;
            String dbUserName = MonitorUtil.getServerInfo().getDbUserName();
            String dbName = MonitorUtil.getServerInfo().getDbName();
            String dbHost = MonitorUtil.getServerInfo().getDbHostName();
            String dbUrl = MonitorUtil.getServerInfo().getDbUrl();
            String dbFullName = null;
            // The database name joins user and name when both exist; otherwise it falls back to
            // whichever one is present, possibly null.
            if (dbUserName != null && dbName != null) {
                dbFullName = msg.get(37, dbUserName, dbName);
            } else if (dbUserName != null) {
                dbFullName = dbUserName;
            } else {
                dbFullName = dbName;
            }
            // Order of choice: full name with host, then the name alone, then host, then URL.
            if (dbHost != null && dbFullName != null) {
                db = msg.get(38, dbFullName, dbHost);
            } else if (dbName != null) {
                db = msg.get(39, dbFullName);
            } else if (dbHost != null) {
                db = msg.get(39, dbHost);
            } else if (dbUrl != null) {
                db = msg.get(39, dbUrl);
            }

            // Each part found is added after two spaces, giving "title  server  db" when both
            // exist.
            if (server != null || db != null ) {
                StringBuffer buf = new StringBuffer(title);
                buf.append("  ");
                if (server != null) {
                    buf.append(server);
                    buf.append("  ");
                }
                if (db != null) {
                    buf.append(db);
                }
                title = buf.toString();
            }
        }

        return title;
    }
}
