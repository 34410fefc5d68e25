/*
 * Serves the process monitor client over HTTP. A request whose URL ends in "start" gets a JNLP
 * launch file built from a bundled template. Any other request body is read as a serialized
 * command, run on a process manager session bean and written back serialized. Init, run inside a
 * pooled session, reads the JNDI names and loads the template. It then probes the local and then
 * the remote engine EJB, keeping the first domain that answers in a static field that runCommand
 * depends on.
 */
package mellano.bpm.monitor;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.ExecutionDomainFactory;
import mellano.bpm.ExecutionDomainsCls;
import mellano.bpm.ejb.ProcMgrSessionHome;
import mellano.bpm.ejb.ProcMgrSessionLocalHome;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.appserver.ClientConnection;
import mellano.epi.appserver.ClientConnectionCls;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManager;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionPool;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.IoUtil;
import mellano.epi.util.ThrowingRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class CmdServlet extends HttpServlet {
    static final long serialVersionUID = 1L;
    
    /**
     * Declared before the defaults below so it is already set when their static initializers call
     * msg.get; those defaults are therefore fixed once per class load.
     */
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Defaults written into the JNLP file whenever the matching request parameter is missing or
     * empty.
     */
    public static final String DEF_PROCINSTCN = "ALL";
    public static final String DEF_SHOW_MAIN_WINDOW = "TRUE";
    public static final String DEF_DENY_ADMIN = "FALSE";
	private static final String DEF_USER_NAME = msg.get(46);
	private static final String DEF_PASSWORD = msg.get(45);
	public static final String DEF_ASM_TICKET = "NONE";

    // The classes the monitor's commands and their values carry (a Calendar brings its time zone); a request
    // holding any other class is refused
    private static final ObjectInputFilter COMMAND_CLASSES = ObjectInputFilter.Config.createFilter(
        "mellano.**;java.lang.*;java.util.*;java.sql.*;java.math.*;sun.util.calendar.ZoneInfo;sun.util.BuddhistCalendar;!*");

    // Properties
    private String m_ProductVersion;
    /**
     * Static, so it is shared by every servlet instance and by the static runCommand; it stays
     * null until initIntern succeeds, and only a domain that passed testConnection is stored here.
     */
    private static ExecutionDomain s_LocalExecDomain;
    
    /**
     * Raw template text read once at init; each start request copies it and fills in its
     * placeholders.
     */
    private String m_JnlpLauncher;

    /**
     * @see javax.servlet.Servlet#init(ServletConfig)
     */
    public void init(final ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        // initIntern runs through runInPooledSession, so all its factory and EJB work happens
        // within a session taken from EpiSessionPool.
        EpiSessionPool.runInPooledSession(new ThrowingRunnable() {
            public void runIntern() throws Exception {initIntern(servletConfig);}
        });
    }
    
    /**
     * A missing (null) init parameter aborts initialization with EpiIllegalStateException; an
     * empty string is accepted and returned as is.
     */
    private String getInitParam(ServletConfig servletConfig, String paramName) {
        String retval = servletConfig.getInitParameter(paramName);
        if (retval == null) {
            String m = Msg.def.get(21, paramName);
            throw new EpiIllegalStateException(m);
        }
        return retval;
    }

    private void initIntern(ServletConfig servletConfig) throws ServletException {
        m_ProductVersion = getInitParam(servletConfig, "ProductVersion");
        String localHomeBeanJndi = getInitParam(servletConfig,"ApmEngineLocalEjbJndiName");
        String homeBeanJndi = getInitParam(servletConfig,"ApmEngineEjbJndiName");
        
        // Possibly overridden via the process monitor settings
        {
            // Each JNDI name is overridden on its own, and only by a non-null settings value.
            ProcessMonitorSettings pmSettings = ProcessMonitorSettingsFactory.get();
            String overriddenVal = pmSettings.getOverriddenLocalJndiName();
            if (overriddenVal != null) {
                localHomeBeanJndi = overriddenVal;
            }
            overriddenVal = pmSettings.getOverriddenRemoteJndiName();
            if (overriddenVal != null) {
                homeBeanJndi = overriddenVal;
            }
        }
        
        // Loaded before the EJB probes, so a missing template fails init even when an engine is
        // reachable.
        m_JnlpLauncher = loadJnlpLauncher();
        
        // Try to find the EJB locally
        String edName = "APM Process Monitor Execution Domain";
        ExecutionDomain validEd = null;
        // A failure here is not fatal. It is logged with its stack trace at debug level, or as a
        // bare message at info level, and control falls through to the remote attempt.
        try {
            ClientConnectionCls conn = 
                new ClientConnectionCls("APM Monitor Process Engine Local EJB", 
                                        AppServerInfoFactory.get().getAppServerIdentifier(),
                                        null, localHomeBeanJndi, ProcMgrSessionLocalHome.class.getName(),
                                        null, null);
            ExecutionDomain ed = new ExecutionDomain(conn, edName, null, null, true);
            testConnection(ed);
            validEd = ed;
        }
        catch (Exception e) {
            LogManagerFactory.get();
            Log log = LogManagerFactory.get().find(CmdServlet.class);
            String m = Msg.def.get(48);
            if (log.canLogDebug()) {
                log.debug(m, e);
            }
            else if (log.canLogInfo()) {
                log.info(m);
            }
        }
        
        // Cannot connect locally: connect via remote to exec domain 
        if (validEd == null) {
            try {
                ClientConnectionCls conn = 
                    new ClientConnectionCls("APM Monitor Process Engine EJB", 
                                            AppServerInfoFactory.get().getAppServerIdentifier(),
                                            null, homeBeanJndi, ProcMgrSessionHome.class.getName(),
                                            null, null);
                ExecutionDomain ed = new ExecutionDomain(conn, edName, null, null, true);
                testConnection(ed);
                validEd = ed;
            }
            catch (Exception e) {
                // Both JNDI names go into the message so the failure shows which local and remote
                // names were tried.
                String m = Msg.def.get(16, localHomeBeanJndi, homeBeanJndi);
                throw new EpiIllegalStateException(m, e);
            }
        }
        
        s_LocalExecDomain = validEd;
    }
    
    /**
     * A no-op bean call (the helper returns null) makes any lookup or connection failure surface
     * as an exception. The previous suppression value, not false, is restored in finally, so an
     * outer caller's suppression survives even when the call throws.
     */
    private void testConnection(ExecutionDomain ed) {
        // Exception logging is suppressed, since a failure here
        // might be expected
        LogManager logMgr = LogManagerFactory.get();
        boolean oldSuppressVal = logMgr.setExceptionLoggingSuppressed(true);
        try {
            ed.callBean(new ExecutionDomain.CallBeanHelper() {
                public Object runIntern() {return null;}
            });
        }
        finally {
            logMgr.setExceptionLoggingSuppressed(oldSuppressVal);
        }
    }
    
    /**
     * @see javax.servlet.http.HttpServlet#doPost(HttpServletRequest, HttpServletResponse)
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
                       throws IOException, ServletException {

        // If it is jnlp start separately
        ServletExecutor command = null;
        // Start requests are recognised by URL alone and never reach the object stream below.
        if(isStartRequest(request)) {
            String procInstId  = request.getParameter("procInstId");
            String showMainWindowStr = request.getParameter("showMainWindow");
            String denyAdminStr = request.getParameter("denyAdmin");
            String user = request.getParameter("userName");
            String password = request.getParameter("userPassword");
            String asmTicket = request.getParameter("asmTicket");
            
            sendJnlpFile(request, response, procInstId, showMainWindowStr, denyAdminStr, user, password, asmTicket);
            return;
         }

        // Get the command
        ObjectInputStream ois = 
            new ObjectInputStream(request.getInputStream());
        ois.setObjectInputFilter(COMMAND_CLASSES);
    
        try {
            command = (ServletExecutor)ois.readObject();
        }
        catch (ClassNotFoundException cnfe) {
            throw new EpiIllegalStateException(Msg.def.get(14), cnfe);
        }
        
        // If runCommand throws, command still refers to the object read from the request. The
        // error is stored on it and sent back like a normal result, so the client receives a
        // response object instead of an HTTP error.
        try {
            command = runCommand(command);
        }
        catch (Throwable t) {
            command.setException(t);
        }

        ObjectOutputStream oos = 
            new ObjectOutputStream(response.getOutputStream());
        oos.writeObject(command);
        oos.flush();
        oos.close();
        ois.close();
    }
    
    /**
     * The result is whatever runMonitorCommand returns, not necessarily the object passed in;
     * callers must use the returned command. A null domain name selects s_LocalExecDomain, which
     * is only set after a successful init.
     */
    public static ServletExecutor runCommand(ServletExecutor command) {
        // Find the execution domain
        // Note the execution domain name may be null.
        // In this case, use the local execution domain.
        String execDomainName = command.getExecDomain();
        ExecutionDomain ed = null;
        ClientConnection substEjbConn = null;
        if (execDomainName == null) {
            ed = s_LocalExecDomain;
        }
        else {
            ExecutionDomainsCls execDom = (ExecutionDomainsCls)ExecutionDomainFactory.get();
            ed = execDom.getNamedExecutionDomain(execDomainName);
            
            // The requested ED may be the local one (which isn't
            // remotely resolvable.  Reset if that's the case.
            if (ed.isLocal()) {
                ed = s_LocalExecDomain;
            }
        }
        
        // Run the command on the process manager session bean of the execution domain
        final ServletExecutor finalCmd = command;
        command = (ServletExecutor) ed.callBean(new ExecutionDomain.CallBeanHelper() {
            public Object runIntern() throws Exception {
                return getProcMgrSessBean().runMonitorCommand(finalCmd);
            }
        });
        return command;
    }

	/* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        // GET is handled exactly like POST, so a plain link to the start URL yields the JNLP file.
        doPost(httpServletRequest, httpServletResponse);
    }
    
    /**
     * The resource name has no leading slash, so it is resolved relative to this class's package.
     * A missing resource and a read failure both raise the same message.
     */
    private String loadJnlpLauncher() {
        String launcherName = "launch.jnlp";
        InputStream is = this.getClass().getResourceAsStream(launcherName);
        if (is == null) {
            String m = Msg.def.get(18, launcherName);
            throw new EpiIllegalStateException(m);
        }
        try {
            String retval = IoUtil.readStream(is);
            is.close();
            return retval;
        }
        catch (Exception e) {
            String m = Msg.def.get(18, launcherName);
            throw new EpiIllegalStateException(m, e);
        }
    }
    
    private void sendJnlpFile(HttpServletRequest request, HttpServletResponse response,
                              String procInstId, String showMainWindowStr, String denyAdminStr, String user, String password, String asmTicket)
                              throws IOException {
        PrintWriter out = response.getWriter();
        // Expires 0 and the JNLP content type let the browser hand each fresh launch file to Java
        // Web Start instead of reusing a cached one.
        response.setHeader("Expires", "0");
        response.setContentType("application/x-java-jnlp-file");
        String s = m_JnlpLauncher;
        // The emptiness checks below test these encoded values, not the raw parameters.
        procInstId = EncodingUtils.base64Encode(procInstId);
        user = EncodingUtils.base64Encode(user);
        password = EncodingUtils.base64Encode(password);
        asmTicket = EncodingUtils.base64Encode(asmTicket);
        // replaceFirst fills only the first occurrence of each placeholder and treats the
        // replacement as a regex replacement string, where $ and backslash have special meaning.
        s = s.replaceFirst("__CODEBASE__", getCodebase(request));
        s = s.replaceFirst("__PRODUCT_VERSION__", m_ProductVersion);
        s = s.replaceFirst("__PROC_INST_ID__", 
                           procInstId != null && !"".equals(procInstId) ? procInstId : DEF_PROCINSTCN);
        // Boolean.valueOf yields "true" only for "true" in any case, so "yes" becomes "false",
        // while a missing or empty value gives "TRUE".
        s = s.replaceFirst("__SHOW_MAIN_WINDOW__", 
                           showMainWindowStr != null && !"".equals(showMainWindowStr) ? Boolean.valueOf(showMainWindowStr).toString() : DEF_SHOW_MAIN_WINDOW);
        s = s.replaceFirst("__DENY_ADMIN__", 
                           denyAdminStr != null && !"".equals(denyAdminStr) ? Boolean.valueOf(denyAdminStr).toString() : DEF_DENY_ADMIN);
		s = s.replaceFirst("__USER_NAME__",
				(user != null && !"".equals(user)) ? user : DEF_USER_NAME);
		s = s.replaceFirst("__PASSWORD__",
				(password != null && !"".equals(password)) ? password
						: DEF_PASSWORD);
		s = s.replaceFirst("__ASM_TICKET__",
				(asmTicket != null && !"".equals(asmTicket)) ? asmTicket
						: DEF_ASM_TICKET);
        out.println(s);
    }
    
    /**
     * Drops the last path segment of the request URL (the query string is not part of it), so
     * ".../ctx/monitor/start" gives ".../ctx/monitor", the directory the JNLP client loads from.
     */
    private static String getCodebase(HttpServletRequest req) {
        String retVal = null;
        String url = HttpUtils.getRequestURL(req).toString();
        retVal = url.substring(0, url.lastIndexOf("/"));
        return retVal;
    }
    
    /**
     * The last path segment must equal "start" exactly and case-sensitively; a URL ending in
     * "/start/" has an empty last segment and is treated as a command request.
     */
    private static boolean isStartRequest(HttpServletRequest req) {
        String command = null;
        String url = HttpUtils.getRequestURL(req).toString();
        command = url.substring(url.lastIndexOf("/") + 1);
        return command.equals("start");
    }  
}
