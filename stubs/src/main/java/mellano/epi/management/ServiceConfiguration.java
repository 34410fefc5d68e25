/* Stand-in for the platform library (mellano.epi.management): reads the services configuration (bean form) and builds the services. */
package mellano.epi.management;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The services configuration, in the platform's bean form:
 * <pre>
 * &lt;beans&gt;
 *   &lt;bean name="BPM Poller" class="mellano.bpm.PollerCls"&gt;
 *     &lt;property name="Schedule" value="60000,true"/&gt;
 *     &lt;property name="MaxAvailable" value="0"/&gt;
 *     &lt;property name="SuspendStatusRefresh" value="30000" type="Long"/&gt;
 *     &lt;property name="ExecutionDomains"&gt;
 *       &lt;complex&gt;&lt;value&gt;default&lt;/value&gt;&lt;value type="Integer"&gt;4&lt;/value&gt;...&lt;/complex&gt;
 *     &lt;/property&gt;
 *   &lt;/bean&gt;
 * &lt;/beans&gt;
 * </pre>
 * Each bean gives one service, built in the order of the file as <code>new X(HashMap settings)</code>
 * (or <code>new X(Map)</code>). The settings hold the bean's attributes (name, and any other but
 * class and abort-decider) and its properties. A property value is typed by its
 * <code>type</code> attribute (String, Integer, Long, Boolean, Double, or such a class name);
 * without one, "true", "false", "yes" and "no" give a Boolean, a whole number an Integer, anything
 * else a String. A property made of <code>complex</code> elements gives an array of
 * {@link ComplexObj}, each holding its <code>value</code> elements' typed values. A bean with
 * <code>abort-decider="class"</code> is left out when that {@link StartupAbortDecider} says so.
 * <p>
 * {@link #startAll()} builds every service, registers it (Registerable, or any public register()
 * method; and, when its class implements the interface of its name + "MBean", in the platform
 * MBean server as <code>apm:name=&lt;bean name&gt;</code>), starts it (ServiceableCls with
 * auto-start not false) and starts its schedule (SerialSchedulableCls); {@link #stopAll()} undoes
 * this in the reverse order.
 */
public class ServiceConfiguration {

    private static final Log s_Log = LogManagerFactory.get().find(ServiceConfiguration.class);

    private final List m_Beans = new ArrayList();
    private final Map m_Services = new LinkedHashMap();
    private final List m_MBeans = new ArrayList();

    private ServiceConfiguration() {
    }

    public static ServiceConfiguration read(File file) throws ManagementException {
        try {
            InputStream in = new FileInputStream(file);
            try {
                return read(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new ManagementException(Msg.def.get(Msg.expCannotReadConfigCN, file.getPath()), e);
        }
    }

    public static ServiceConfiguration read(InputStream in) throws ManagementException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            DocumentBuilder b = f.newDocumentBuilder();
            doc = b.parse(in);
        }
        catch (Exception e) {
            throw new ManagementException(Msg.def.get(Msg.expCannotReadConfigCN, String.valueOf(in)), e);
        }
        ServiceConfiguration conf = new ServiceConfiguration();
        Element root = doc.getDocumentElement();
        List beans = children(root, "bean");
        for (int i = 0; i < beans.size(); i++) {
            conf.m_Beans.add(readBean((Element)beans.get(i)));
        }
        return conf;
    }

    /** The bean names, in the order of the file. */
    public List getBeanNames() {
        List names = new ArrayList();
        for (int i = 0; i < m_Beans.size(); i++) {
            names.add(((Bean)m_Beans.get(i)).name);
        }
        return names;
    }

    /** A copy of the settings of the named bean. */
    public HashMap getSettings(String beanName) throws ManagementException {
        return new HashMap(bean(beanName).settings);
    }

    /** The class name of the named bean. */
    public String getClassName(String beanName) throws ManagementException {
        return bean(beanName).className;
    }

    /** The service built for the named bean by startAll(), or null. */
    public synchronized Object getService(String beanName) {
        return m_Services.get(beanName);
    }

    /** Builds the named bean's service (not registered, not started). */
    public Object create(String beanName) throws ManagementException {
        Bean bean = bean(beanName);
        return instantiate(bean.className, new HashMap(bean.settings));
    }

    /** Builds, registers and starts every service, in the order of the file; answers the services built. */
    public synchronized List startAll() throws ManagementException {
        List started = new ArrayList();
        for (int i = 0; i < m_Beans.size(); i++) {
            Bean bean = (Bean)m_Beans.get(i);
            if (bean.abortDecider != null && shouldAbort(bean)) {
                if (s_Log.canLogInfo()) {
                    s_Log.info(Msg.def.get(Msg.infServiceLeftOutCN, bean.name));
                }
                continue;
            }
            Object service = instantiate(bean.className, new HashMap(bean.settings));
            register(service, bean);
            registerMBean(service, bean);
            m_Services.put(bean.name, service);
            if (service instanceof ServiceableCls && ((ServiceableCls)service).isAutoStart()) {
                ((ServiceableCls)service).startService();
            }
            if (service instanceof SerialSchedulableCls) {
                ((SerialSchedulableCls)service).startSchedule();
            }
            started.add(service);
        }
        return started;
    }

    /** Stops the schedules, stops and unregisters the services, in the reverse order. */
    public synchronized void stopAll() {
        List services = new ArrayList(m_Services.values());
        Collections.reverse(services);
        for (int i = 0; i < services.size(); i++) {
            Object service = services.get(i);
            try {
                if (service instanceof SerialSchedulableCls) {
                    ((SerialSchedulableCls)service).stopSchedule();
                }
                if (service instanceof ServiceableCls) {
                    ((ServiceableCls)service).stopService();
                }
                if (service instanceof Unregisterable) {
                    ((Unregisterable)service).unregister();
                }
            }
            catch (RuntimeException e) {
                if (s_Log.canLogWarning()) {
                    s_Log.warning(Msg.def.get(Msg.wrnStopFailedCN, String.valueOf(service)), e);
                }
            }
        }
        m_Services.clear();
        for (int i = 0; i < m_MBeans.size(); i++) {
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean((ObjectName)m_MBeans.get(i));
            }
            catch (JMException e) {
                s_Log.warning(Msg.def.get(Msg.wrnStopFailedCN, String.valueOf(m_MBeans.get(i))), e);
            }
        }
        m_MBeans.clear();
    }

    // ------------------------------------------------------------------ building

    private static Object instantiate(String className, HashMap settings) throws ManagementException {
        Class cls;
        try {
            cls = Class.forName(className, true, loader());
        }
        catch (ClassNotFoundException e) {
            throw new ManagementException(Msg.def.get(Msg.expNoSuchClassCN, className), e);
        }
        Constructor ctor = null;
        Class[][] sigs = {{HashMap.class}, {Map.class}};
        for (int i = 0; i < sigs.length && ctor == null; i++) {
            try {
                ctor = cls.getConstructor(sigs[i]);
            }
            catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        if (ctor == null) {
            throw new ManagementException(Msg.def.get(Msg.expNoSettingsConstructorCN, className));
        }
        try {
            return ctor.newInstance(new Object[] {settings});
        }
        catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ManagementException) {
                throw (ManagementException)cause;
            }
            throw new ManagementException(Msg.def.get(Msg.expBuildFailedCN, className, String.valueOf(cause)), cause);
        }
        catch (Exception e) {
            throw new ManagementException(Msg.def.get(Msg.expBuildFailedCN, className, String.valueOf(e)), e);
        }
    }

    private static void register(Object service, Bean bean) throws ManagementException {
        if (service instanceof Registerable) {
            ((Registerable)service).register();
            return;
        }
        Method m;
        try {
            m = service.getClass().getMethod("register", new Class[0]);
        }
        catch (NoSuchMethodException e) {
            return;
        }
        try {
            m.invoke(service, new Object[0]);
        }
        catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ManagementException) {
                throw (ManagementException)cause;
            }
            throw new ManagementException(Msg.def.get(Msg.expRegisterFailedCN, bean.name), cause);
        }
        catch (IllegalAccessException e) {
            throw new ManagementException(Msg.def.get(Msg.expRegisterFailedCN, bean.name), e);
        }
    }

    /** The service, when its class implements the interface of its name + "MBean", in the platform MBean server. */
    private void registerMBean(Object service, Bean bean) throws ManagementException {
        Class[] ifaces = service.getClass().getInterfaces();
        for (int i = 0; i < ifaces.length; i++) {
            if (ifaces[i].getName().equals(service.getClass().getName() + "MBean")) {
                try {
                    ObjectName name = new ObjectName("apm", "name", bean.name);
                    ManagementFactory.getPlatformMBeanServer().registerMBean(service, name);
                    m_MBeans.add(name);
                }
                catch (JMException e) {
                    throw new ManagementException(Msg.def.get(Msg.expRegisterFailedCN, bean.name), e);
                }
            }
        }
    }

    private static boolean shouldAbort(Bean bean) throws ManagementException {
        try {
            Class c = Class.forName(bean.abortDecider, true, loader());
            StartupAbortDecider d = (StartupAbortDecider)c.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            return d.shouldAbort();
        }
        catch (Exception e) {
            throw new ManagementException(Msg.def.get(Msg.expAbortDeciderFailedCN, bean.abortDecider, bean.name), e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return (cl != null) ? cl : ServiceConfiguration.class.getClassLoader();
    }

    // ------------------------------------------------------------------ reading

    private Bean bean(String name) throws ManagementException {
        for (int i = 0; i < m_Beans.size(); i++) {
            Bean b = (Bean)m_Beans.get(i);
            if (b.name.equals(name)) {
                return b;
            }
        }
        throw new ManagementException(Msg.def.get(Msg.expNoSuchBeanCN, name));
    }

    private static Bean readBean(Element e) throws ManagementException {
        Bean bean = new Bean();
        bean.name = e.getAttribute("name");
        bean.className = e.getAttribute("class");
        if (bean.className.length() == 0) {
            throw new ManagementException(Msg.def.get(Msg.expBeanWithoutClassCN, bean.name));
        }
        if (bean.name.length() == 0) {
            bean.name = bean.className;
        }
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String n = a.getNodeName();
            if (n.equals("class")) {
                continue;
            }
            if (n.equals("abort-decider")) {
                bean.abortDecider = a.getNodeValue();
                continue;
            }
            bean.settings.put(n, typed(a.getNodeValue(), null, bean.name, n));
        }
        bean.settings.put(ConfigurableCls.nameCN, bean.name);
        List props = children(e, "property");
        for (int i = 0; i < props.size(); i++) {
            Element p = (Element)props.get(i);
            String pname = p.getAttribute("name");
            List complex = children(p, "complex");
            Object value;
            if (!complex.isEmpty()) {
                Object[] arr = new Object[complex.size()];
                for (int c = 0; c < arr.length; c++) {
                    List vals = children((Element)complex.get(c), "value");
                    Object[] objs = new Object[vals.size()];
                    for (int v = 0; v < objs.length; v++) {
                        Element ve = (Element)vals.get(v);
                        objs[v] = typed(ve.getTextContent(), ve.getAttribute("type"), bean.name, pname);
                    }
                    arr[c] = new ComplexObj(objs);
                }
                value = arr;
            }
            else {
                value = typed(p.getAttribute("value"), p.getAttribute("type"), bean.name, pname);
            }
            bean.settings.put(pname, value);
        }
        return bean;
    }

    private static Object typed(String text, String type, String beanName, String propName) throws ManagementException {
        String t = (type == null) ? "" : type.trim();
        if (t.startsWith("java.lang.")) {
            t = t.substring("java.lang.".length());
        }
        String v = (text == null) ? "" : text.trim();
        try {
            if (t.length() == 0) {
                if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes")) {
                    return Boolean.TRUE;
                }
                if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no")) {
                    return Boolean.FALSE;
                }
                if (v.matches("-?[0-9]+") && v.length() < 10) {
                    return Integer.valueOf(v);
                }
                return text;
            }
            if (t.equals("String")) {
                return text;
            }
            if (t.equals("Integer") || t.equals("int")) {
                return Integer.valueOf(v);
            }
            if (t.equals("Long") || t.equals("long")) {
                return Long.valueOf(v);
            }
            if (t.equals("Double") || t.equals("double")) {
                return Double.valueOf(v);
            }
            if (t.equals("Boolean") || t.equals("boolean")) {
                return Boolean.valueOf(v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"));
            }
        }
        catch (NumberFormatException e) {
            throw new ManagementException(Msg.def.get(Msg.expBadValueCN, text, type, propName, beanName), e);
        }
        throw new ManagementException(Msg.def.get(Msg.expBadValueCN, text, type, propName, beanName));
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

    private static class Bean {
        String name;
        String className;
        String abortDecider;
        final HashMap settings = new HashMap();
    }
}
