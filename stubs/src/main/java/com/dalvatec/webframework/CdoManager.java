/* Stand-in for the CRM web framework (com.dalvatec.webframework): the named data objects of one page flow. */
package com.dalvatec.webframework;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The data objects ({@link Cdo}) and collections ({@link CdoCol}) of one page flow, by name.
 * toString() writes them as XML and setXML reads that XML back:
 * <pre>
 * &lt;cdoManager&gt;
 *   &lt;cdo name=".." dbObjectName=".."&gt;&lt;field name=".."&gt;text&lt;/field&gt;&lt;field name=".." null="true"/&gt;&lt;/cdo&gt;
 *   &lt;cdoCol name=".." dbObjectName=".."&gt;&lt;cdo ...&gt;...&lt;/cdo&gt;&lt;/cdoCol&gt;
 * &lt;/cdoManager&gt;
 * </pre>
 */
public class CdoManager implements Serializable {

    static final long serialVersionUID = 1L;

    private final Map m_Cdos = new LinkedHashMap();
    private final Map m_CdoCols = new LinkedHashMap();

    public CdoManager() {
    }

    /** A new, empty data object under <code>name</code>, replacing any earlier one. */
    public Cdo createCdo(String name) {
        Cdo cdo = new Cdo(name);
        m_Cdos.put(name, cdo);
        return cdo;
    }

    /** A new, empty collection under <code>name</code>, replacing any earlier one. */
    public CdoCol createCdoCol(String name) {
        CdoCol col = new CdoCol(name);
        m_CdoCols.put(name, col);
        return col;
    }

    public Cdo getCdoByName(String name) {
        return (Cdo) m_Cdos.get(name);
    }

    public CdoCol getCdoColByName(String name) {
        return (CdoCol) m_CdoCols.get(name);
    }

    public void removeCdoByName(String name) {
        m_Cdos.remove(name);
    }

    public void removeCdoColByName(String name) {
        m_CdoCols.remove(name);
    }

    public String[] getSDKCdoNameList() {
        return (String[]) m_Cdos.keySet().toArray(new String[m_Cdos.size()]);
    }

    public String[] getSDKCdoColNameList() {
        return (String[]) m_CdoCols.keySet().toArray(new String[m_CdoCols.size()]);
    }

    /** Replaces the content with the data objects of <code>xml</code>, as toString() writes it. */
    public void setXML(String xml) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        m_Cdos.clear();
        m_CdoCols.clear();
        NodeList nodes = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element el = (Element) n;
            if (el.getTagName().equals("cdo")) {
                Cdo cdo = createCdo(el.getAttribute("name"));
                readCdo(el, cdo);
            }
            else if (el.getTagName().equals("cdoCol")) {
                CdoCol col = createCdoCol(el.getAttribute("name"));
                col.setDbObjectName(attribute(el, "dbObjectName"));
                NodeList cdos = el.getElementsByTagName("cdo");
                for (int j = 0; j < cdos.getLength(); j++) {
                    Element cdoEl = (Element) cdos.item(j);
                    Cdo cdo = new Cdo(cdoEl.getAttribute("name"));
                    readCdo(cdoEl, cdo);
                    col.add(cdo);
                }
            }
        }
    }

    /** The content as XML, which setXML reads back. */
    public String toString() {
        StringBuffer b = new StringBuffer("<cdoManager>");
        for (Iterator i = m_Cdos.values().iterator(); i.hasNext();) {
            writeCdo(b, (Cdo) i.next());
        }
        for (Iterator i = m_CdoCols.values().iterator(); i.hasNext();) {
            CdoCol col = (CdoCol) i.next();
            b.append("<cdoCol name=\"").append(escape(col.getName())).append("\"");
            writeAttribute(b, "dbObjectName", col.getDbObjectName());
            b.append(">");
            for (int j = 0; j < col.getCdoCount(); j++) {
                writeCdo(b, col.getCdoAt(j));
            }
            b.append("</cdoCol>");
        }
        return b.append("</cdoManager>").toString();
    }

    private static void readCdo(Element el, Cdo cdo) {
        cdo.setDbObjectName(attribute(el, "dbObjectName"));
        NodeList fields = el.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element f = (Element) fields.item(i);
            String value = "true".equals(f.getAttribute("null")) ? null : f.getTextContent();
            cdo.addField(f.getAttribute("name"), value);
        }
    }

    private static void writeCdo(StringBuffer b, Cdo cdo) {
        b.append("<cdo name=\"").append(escape(cdo.getName())).append("\"");
        writeAttribute(b, "dbObjectName", cdo.getDbObjectName());
        b.append(">");
        for (Iterator i = cdo.fields().entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            b.append("<field name=\"").append(escape((String) e.getKey())).append("\"");
            if (e.getValue() == null) {
                b.append(" null=\"true\"/>");
            }
            else {
                b.append(">").append(escape((String) e.getValue())).append("</field>");
            }
        }
        b.append("</cdo>");
    }

    private static String attribute(Element el, String name) {
        return el.hasAttribute(name) ? el.getAttribute(name) : null;
    }

    private static void writeAttribute(StringBuffer b, String name, String value) {
        if (value != null) {
            b.append(" ").append(name).append("=\"").append(escape(value)).append("\"");
        }
    }

    private static String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
