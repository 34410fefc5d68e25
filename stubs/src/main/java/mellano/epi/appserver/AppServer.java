/* Stand-in for the application server: boots the configured services, deploys the session beans and serves the web application's servlets with Jetty. */
package mellano.epi.appserver;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ManagementException;
import mellano.epi.management.ServiceConfiguration;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.IoUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBContext;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The application server of the engine. From its configuration (the classpath resource
 * {@link #configResourceCN}, or the file named by the first argument or the system property
 * {@link #configPropertyCN}) it binds its HTTP port first (a port in use refuses the start before
 * anything is deployed), then
 * <ol>
 * <li>deploys each <code>&lt;session-bean jndi-name=".." home=".." class=".."/&gt;</code> in the
 * {@link EjbRegistry};</li>
 * <li>builds, registers, starts and schedules the services of the <code>&lt;bean&gt;</code>
 * elements in their order ({@link ServiceConfiguration#startAll()}), with a session bound to the
 * starting thread and the EJB context of the session bean marked <code>startup="true"</code>;</li>
 * <li>serves the servlets of the web application {@link #webAppCN} (its
 * <code>WEB-INF/web.xml</code> classpath resource: servlet classes, init parameters,
 * load-on-startup, url patterns; its files, JSP pages among them, are the classpath folder
 * webAppCN) under the context path "/" + webAppCN, with Jetty on the host
 * and port of the system properties {@link #httpHostPropertyCN} (default localhost) and
 * {@link #httpPortPropertyCN} (default 7001).</li>
 * </ol>
 * It runs until the process is stopped; then the web server and the services stop.
 */
public class AppServer {

    public static final String configResourceCN = "apm-server.xml";
    public static final String configPropertyCN = "apm.server.config";
    public static final String httpHostPropertyCN = "apm.http.host";
    public static final String httpPortPropertyCN = "apm.http.port";
    public static final int defaultHttpPortCN = 7001;
    public static final String webAppCN = "apm-mgmt";

    private static final Log s_Log = LogManagerFactory.get().find(AppServer.class);

    /** The HTTP port of the server started in this JVM, -1 before: servers on one host are told apart by it. */
    static int s_StartedPort = -1;

    private final ServiceConfiguration m_Services;
    private final List m_SessionBeans;
    private Server m_Http;

    private AppServer(byte[] config) throws ManagementException {
        m_Services = ServiceConfiguration.read(new ByteArrayInputStream(config));
        m_SessionBeans = readSessionBeans(config);
    }

    public static void main(String[] args) throws Exception {
        String file = (args.length > 0) ? args[0] : System.getProperty(configPropertyCN);
        final AppServer server;
        try {
            server = start(file, System.getProperty(httpHostPropertyCN, "localhost"),
                Integer.parseInt(System.getProperty(httpPortPropertyCN, String.valueOf(defaultHttpPortCN)).trim()));
        }
        catch (Exception e) {
            s_Log.error(Msg.def.get(Msg.errStartFailedCN, String.valueOf(e)), e);
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread("apm-shutdown") {
            public void run() {
                server.stop();
            }
        });
        server.m_Http.join();
    }

    /**
     * Starts the server of the configuration file (the classpath resource when null), serving
     * HTTP on the host and port (0: a free port, see {@link #getHttpPort()}).
     */
    public static AppServer start(String configFile, String host, int port) throws Exception {
        s_StartedPort = port;
        AppServer server = new AppServer(readConfig(configFile));
        server.bindHttp(host, port);
        server.deploySessionBeans();
        server.startServices();
        server.startHttp(host);
        return server;
    }

    /** The port the web server listens on. */
    public int getHttpPort() {
        return ((ServerConnector)m_Http.getConnectors()[0]).getLocalPort();
    }

    /** Stops the web server, then the services in the reverse order. */
    public void stop() {
        if (s_Log.canLogInfo()) {
            s_Log.info(Msg.def.get(Msg.infServerStoppingCN));
        }
        try {
            m_Http.stop();
        }
        catch (Exception e) {
            s_Log.warning(String.valueOf(e), e);
        }
        m_Services.stopAll();
    }

    private void deploySessionBeans() throws ClassNotFoundException {
        ClassLoader cl = AppServer.class.getClassLoader();
        for (int i = 0; i < m_SessionBeans.size(); i++) {
            String[] b = (String[])m_SessionBeans.get(i);
            EjbRegistry.bindSessionBean(b[0], Class.forName(b[1], false, cl), Class.forName(b[2], false, cl));
        }
    }

    /** Builds the services with a session, and the startup bean's EJB context, bound to this thread. */
    private void startServices() throws Exception {
        EJBContext ejbContext = null;
        for (int i = 0; i < m_SessionBeans.size(); i++) {
            String[] b = (String[])m_SessionBeans.get(i);
            if ("true".equalsIgnoreCase(b[3])) {
                ejbContext = EjbRegistry.getBeanContext(b[0]);
            }
        }
        EpiSessionContext session = EpiSessionContext.create();
        session.setCurrentSession();
        EJBContext prev = EpiSessionContext.setEJBContext(ejbContext);
        List started;
        try {
            started = m_Services.startAll();
        }
        finally {
            EpiSessionContext.setEJBContext(prev);
            session.unsetCurrentSession();
        }
        if (s_Log.canLogInfo()) {
            for (int i = 0; i < m_SessionBeans.size(); i++) {
                String[] b = (String[])m_SessionBeans.get(i);
                s_Log.info(Msg.def.get(Msg.infBeanDeployedCN, b[0], b[2]));
            }
            List names = m_Services.getBeanNames();
            for (int i = 0; i < names.size(); i++) {
                Object service = m_Services.getService((String)names.get(i));
                if (service != null) {
                    s_Log.info(Msg.def.get(Msg.infServiceStartedCN, names.get(i), service.getClass().getName()));
                }
            }
        }
    }

    /** Binds the web server's port, before the services start, as a real server fails on its port first. */
    private void bindHttp(String host, int port) throws Exception {
        Server http = new Server();
        ServerConnector connector = new ServerConnector(http);
        connector.setHost(host);
        connector.setPort(port);
        http.addConnector(connector);
        http.setStopAtShutdown(false);
        connector.open();
        m_Http = http;
    }

    /** Serves the web application's servlets, initialised in their load-on-startup order. */
    private void startHttp(String host) throws Exception {
        String webXml = webAppCN + "/WEB-INF/web.xml";
        InputStream in = AppServer.class.getClassLoader().getResourceAsStream(webXml);
        if (in == null) {
            throw new ManagementException(Msg.def.get(Msg.expCannotReadWebXmlCN, webXml));
        }
        Element app;
        try {
            app = parse(readAll(in)).getDocumentElement();
        }
        catch (Exception e) {
            throw new ManagementException(Msg.def.get(Msg.expCannotReadWebXmlCN, webXml), e);
        }
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath("/" + webAppCN);
        // the web application's files (JSP pages, resources) are the classpath folder webAppCN;
        // Jasper compiles its JSP pages
        context.setBaseResource(Resource.newResource(AppServer.class.getClassLoader().getResource(webAppCN + "/")));
        context.setClassLoader(AppServer.class.getClassLoader());
        context.setAttribute(ServletContext.TEMPDIR, Files.createTempDirectory("apm-jsp").toFile());
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.setAttribute("org.eclipse.jetty.tlds", new ArrayList()); // no tag libraries: no jar scan
        context.addBean(new ServletContextHandler.Initializer(context, new JettyJasperInitializer()));
        List servlets = children(app, "servlet");
        List mappings = children(app, "servlet-mapping");
        for (int i = 0; i < servlets.size(); i++) {
            Element s = (Element)servlets.get(i);
            String name = text(s, "servlet-name");
            Class cls = Class.forName(text(s, "servlet-class"));
            ServletHolder holder = new ServletHolder(name, (Class<? extends Servlet>)cls);
            List params = children(s, "init-param");
            for (int p = 0; p < params.size(); p++) {
                Element e = (Element)params.get(p);
                holder.setInitParameter(text(e, "param-name"), text(e, "param-value"));
            }
            String order = text(s, "load-on-startup");
            if (order != null) {
                holder.setInitOrder(Integer.parseInt(order));
            }
            for (int m = 0; m < mappings.size(); m++) {
                Element e = (Element)mappings.get(m);
                if (name.equals(text(e, "servlet-name"))) {
                    context.addServlet(holder, text(e, "url-pattern"));
                }
            }
        }
        m_Http.setHandler(context);
        try {
            m_Http.start();
        }
        catch (Exception e) {
            m_Http.stop();
            throw e;
        }
        if (s_Log.canLogInfo()) {
            s_Log.info(Msg.def.get(Msg.infServerStartedCN,
                "http://" + host + ":" + getHttpPort() + "/" + webAppCN + "/"));
        }
    }

    // ------------------------------------------------------------------ reading

    private static byte[] readConfig(String file) throws IOException, ManagementException {
        InputStream in = (file != null) ? new FileInputStream(file)
            : AppServer.class.getClassLoader().getResourceAsStream(configResourceCN);
        if (in == null) {
            throw new ManagementException(mellano.epi.management.Msg.def.get(
                mellano.epi.management.Msg.expCannotReadConfigCN, configResourceCN));
        }
        return readAll(in);
    }

    /** The session beans: {jndi-name, home, class, startup} each. */
    private static List readSessionBeans(byte[] config) throws ManagementException {
        List beans = new ArrayList();
        Element root;
        try {
            root = parse(config).getDocumentElement();
        }
        catch (Exception e) {
            throw new ManagementException(mellano.epi.management.Msg.def.get(
                mellano.epi.management.Msg.expCannotReadConfigCN, configResourceCN), e);
        }
        List elems = children(root, "session-bean");
        for (int i = 0; i < elems.size(); i++) {
            Element e = (Element)elems.get(i);
            String[] b = {e.getAttribute("jndi-name"), e.getAttribute("home"), e.getAttribute("class"),
                e.getAttribute("startup")};
            if (b[0].length() == 0 || b[1].length() == 0 || b[2].length() == 0) {
                throw new ManagementException(Msg.def.get(Msg.expBadSessionBeanCN, String.valueOf(i + 1)));
            }
            beans.add(b);
        }
        return beans;
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return IoUtil.readBytes(in);
        }
        finally {
            in.close();
        }
    }

    private static List children(Element parent, String name) {
        List out = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                out.add(n);
            }
        }
        return out;
    }

    /** The trimmed text of the first child element of that name, or null. */
    private static String text(Element parent, String name) {
        List l = children(parent, name);
        return l.isEmpty() ? null : ((Element)l.get(0)).getTextContent().trim();
    }
}
