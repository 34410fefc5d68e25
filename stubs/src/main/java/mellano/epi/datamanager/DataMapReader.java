/* Stand-in for the platform library (mellano.epi.datamanager): reads the data map files. */
package mellano.epi.datamanager;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.reflect.Attribute;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads every classpath resource named <code>epi-datamaps.xml</code> and the files they include:
 * <pre>
 * &lt;datamaps filters="pkg.FilterClass"&gt;
 *   &lt;include resource="path/Other.xml"/&gt;
 *   &lt;datamap name="DBA_X" biz="pkg.X" intermediate="pkg.intermed.ROW" store="apm"&gt;
 *     &lt;class filter="rowToClass" from="COL1 COL2"/&gt;
 *     &lt;key biz="Id" intermediate="OBJID"/&gt;
 *     &lt;value biz="A" intermediate="COL_A"/&gt;
 *     &lt;value biz="B C" intermediate="COL_B" toIntermediate="bcToCol"/&gt;
 *     &lt;value biz="B" intermediate="COL_B COL_D" toBiz="colsToObject"/&gt;
 *     &lt;value biz="C" intermediate="COL_C" direction="toIntermediate"/&gt;
 *     &lt;list biz="Items" map="DBA_Item" column="OWNER2X" toBiz="itemsToX"/&gt;
 *     &lt;list biz="Others" map="DBA_Other" where="OBJID in (select .. where X2OWNER = ?)"/&gt;
 *     &lt;default side="biz" atr="A" value="0"/&gt;
 *     &lt;required side="biz" atr="A"/&gt;
 *   &lt;/datamap&gt;
 * &lt;/datamaps&gt;
 * </pre>
 * A datamap with extends="OTHER" (a map read before) takes OTHER's intermediate class, store,
 * filters and entries, then adds its own. Names in biz and intermediate lists are separated by blanks. A list is filled with the objects
 * of the other map whose rows match its where clause (column: "COLUMN = ?"), the '?' being this
 * object's key; a single-valued attribute gets the one such object, or null. A method name without a dot is
 * looked up in the filters class of the datamap or of the file. A map whose classes cannot be
 * loaded is skipped with a warning.
 */
final class DataMapReader {

    static final String indexResourceCN = "epi-datamaps.xml";

    private static final Log log = LogManagerCls.findLog(DataMapReader.class);

    private DataMapReader() {
    }

    /** The datamap elements read so far, by name (for extends). */
    private static final java.util.Map elements = new java.util.HashMap();

    static void readAll() {
        Set seen = new HashSet();
        try {
            ClassLoader cl = loader();
            Enumeration urls = cl.getResources(indexResourceCN);
            while (urls.hasMoreElements()) {
                readFile((URL) urls.nextElement(), seen);
            }
        } catch (Exception e) {
            throw new DataManagerException("Cannot read data maps: " + e.getMessage(), e);
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : DataMapReader.class.getClassLoader();
    }

    private static void readFile(URL url, Set seen) throws Exception {
        if (url == null || !seen.add(url.toString())) {
            return;
        }
        Document doc;
        InputStream in = url.openStream();
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            in.close();
        }
        Element root = doc.getDocumentElement();
        String fileFilters = root.getAttribute("filters");
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            if ("include".equals(e.getTagName())) {
                URL inc = loader().getResource(e.getAttribute("resource"));
                if (inc == null) {
                    throw new DataManagerException("Data map file not found: " + e.getAttribute("resource"));
                }
                readFile(inc, seen);
            } else if ("datamap".equals(e.getTagName())) {
                elements.put(e.getAttribute("name"), e);
                try {
                    DataMap.register(readMap(e, fileFilters));
                } catch (ClassNotFoundException cnfe) {
                    log.warning("Data map " + e.getAttribute("name") + " skipped: class " + cnfe.getMessage()
                            + " not found");
                } catch (NoClassDefFoundError ncdfe) {
                    log.warning("Data map " + e.getAttribute("name") + " skipped: " + ncdfe.getMessage());
                }
            }
        }
    }

    /** The attribute of the element or, if it has none, of the map it extends. */
    private static String inherited(Element e, String atr) {
        for (Element x = e; x != null; x = (Element) elements.get(x.getAttribute("extends"))) {
            if (x.getAttribute(atr).length() > 0) {
                return x.getAttribute(atr);
            }
        }
        return "";
    }

    /** The child elements of the maps e extends (outermost first), then e's own. */
    private static List children(Element e) {
        List chain = new ArrayList();
        for (Element x = e; x != null; x = (Element) elements.get(x.getAttribute("extends"))) {
            chain.add(0, x);
            if (x.getAttribute("extends").length() > 0 && !elements.containsKey(x.getAttribute("extends"))) {
                throw new DataManagerException("Data map " + x.getAttribute("name") + " extends the unknown map "
                        + x.getAttribute("extends"));
            }
        }
        List r = new ArrayList();
        for (int k = 0; k < chain.size(); k++) {
            NodeList nodes = ((Element) chain.get(k)).getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i) instanceof Element) {
                    r.add(nodes.item(i));
                }
            }
        }
        return r;
    }

    private static DataMap readMap(Element e, String fileFilters) throws ClassNotFoundException {
        String name = e.getAttribute("name");
        Class biz = Class.forName(e.getAttribute("biz"), false, loader());
        Class row = Class.forName(inherited(e, "intermediate"), false, loader());
        String store = inherited(e, "store");
        if (store.length() == 0) {
            store = DataStore.defaultStoreNameCN;
        }
        String filters = inherited(e, "filters");
        if (filters.length() == 0) {
            filters = fileFilters;
        }
        DataMap map = new DataMap(name, biz, row, store);
        List vms = new ArrayList();
        List lists = new ArrayList();
        List nodes = children(e);
        for (int i = 0; i < nodes.size(); i++) {
            Node n = (Node) nodes.get(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            String tag = c.getTagName();
            if ("class".equals(tag)) {
                Attribute[] from = rowAtrs(row, c.getAttribute("from"), name);
                map.setClassFilter(findMethod(c.getAttribute("filter"), filters, from.length, name), from);
            } else if ("key".equals(tag) || "value".equals(tag)) {
                vms.add(readValueMap(c, biz, row, filters, "key".equals(tag), name));
            } else if ("list".equals(tag)) {
                Attribute bizAtr = bizAtr(biz, c.getAttribute("biz"), name);
                Method toBiz = null;
                if (c.getAttribute("toBiz").length() > 0) {
                    toBiz = findMethod(c.getAttribute("toBiz"), filters, 1, name);
                }
                String where = c.getAttribute("where");
                if (where.length() == 0) {
                    where = c.getAttribute("column") + " = ?";
                }
                lists.add(new DataMap.ListEntry(bizAtr, c.getAttribute("map"), where, toBiz));
            } else if ("default".equals(tag)) {
                Side side = "intermediate".equals(c.getAttribute("side")) ? Side.intermediateCN : Side.bizCN;
                Class cls = side == Side.bizCN ? biz : row;
                map.addDefault(side, Attribute.requireAttribute(cls, c.getAttribute("atr")), c.getAttribute("value"));
            } else if ("required".equals(tag)) {
                Side side = "intermediate".equals(c.getAttribute("side")) ? Side.intermediateCN : Side.bizCN;
                Class cls = side == Side.bizCN ? biz : row;
                map.addRequired(side, Attribute.requireAttribute(cls, c.getAttribute("atr")));
            } else {
                throw new DataManagerException("Unknown element <" + tag + "> in data map " + name);
            }
        }
        map.setValueMaps((ValueMap[]) vms.toArray(new ValueMap[vms.size()]));
        map.setListEntries((DataMap.ListEntry[]) lists.toArray(new DataMap.ListEntry[lists.size()]));
        return map;
    }

    private static ValueMap readValueMap(Element c, Class biz, Class row, String filters, boolean isKey,
            String mapName) {
        String[] bizNames = split(c.getAttribute("biz"));
        List bizAtrs = new ArrayList();
        for (int i = 0; i < bizNames.length; i++) {
            if (!bizNames[i].startsWith("@")) {
                bizAtrs.add(bizAtr(biz, bizNames[i], mapName));
            }
        }
        Attribute[] rowAtrs = rowAtrs(row, c.getAttribute("intermediate"), mapName);
        Method toInt = null;
        Method toBiz = null;
        if (c.getAttribute("toIntermediate").length() > 0) {
            toInt = findMethod(c.getAttribute("toIntermediate"), filters, bizNames.length, mapName);
        }
        if (c.getAttribute("toBiz").length() > 0) {
            toBiz = findMethod(c.getAttribute("toBiz"), filters, rowAtrs.length, mapName);
        }
        String dir = c.getAttribute("direction");
        int direction = "toIntermediate".equals(dir) ? 1 : "toBiz".equals(dir) ? 2 : 0;
        return new ValueMap(bizNames, (Attribute[]) bizAtrs.toArray(Attribute.emptyAttributeArrayCN), rowAtrs,
                toInt, toBiz, isKey, direction);
    }

    private static Attribute bizAtr(Class biz, String atrName, String mapName) {
        Attribute a = Attribute.getAttribute(biz, atrName);
        if (a == null) {
            throw new DataManagerException("Data map " + mapName + ": no attribute " + atrName + " in "
                    + biz.getName());
        }
        return a;
    }

    private static Attribute[] rowAtrs(Class row, String names, String mapName) {
        String[] n = split(names);
        Attribute[] a = new Attribute[n.length];
        for (int i = 0; i < n.length; i++) {
            a[i] = Attribute.getAttribute(row, n[i]);
            if (a[i] == null) {
                throw new DataManagerException("Data map " + mapName + ": no column attribute " + n[i] + " in "
                        + row.getName());
            }
        }
        return a;
    }

    private static String[] split(String s) {
        StringTokenizer st = new StringTokenizer(s, " \t\n\r,");
        String[] r = new String[st.countTokens()];
        for (int i = 0; i < r.length; i++) {
            r[i] = st.nextToken();
        }
        return r;
    }

    /**
     * The public static method of that name taking numValues parameters, or one more (the object).
     */
    private static Method findMethod(String qualified, String filters, int numValues, String mapName) {
        String clsName = filters;
        String mName = qualified;
        int dot = qualified.lastIndexOf('.');
        if (dot > 0) {
            clsName = qualified.substring(0, dot);
            mName = qualified.substring(dot + 1);
        }
        try {
            Class cls = Class.forName(clsName, false, loader());
            Method[] ms = cls.getMethods();
            Method withObj = null;
            for (int i = 0; i < ms.length; i++) {
                Method m = ms[i];
                if (!m.getName().equals(mName) || !Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                int np = m.getParameterTypes().length;
                if (np == numValues) {
                    return m;
                }
                if (np == numValues + 1) {
                    withObj = m;
                }
            }
            if (withObj != null) {
                return withObj;
            }
        } catch (ClassNotFoundException e) {
            throw new DataManagerException("Data map " + mapName + ": no filter class " + clsName, e);
        }
        throw new DataManagerException("Data map " + mapName + ": no method " + clsName + "." + mName + " with "
                + numValues + " values");
    }
}
