/* Stand-in for the platform library (mellano.epi.xml): writes grammar-bound objects as an XML document. */
package mellano.epi.xml;

import mellano.epi.xml.internal.DoNothingEncoding;
import mellano.epi.xml.internal.GrammarElement;
import mellano.epi.xml.internal.GrammarType;
import mellano.epi.xml.internal.XmlElementCls;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes an element object and its children as a document of its grammar: the XML declaration
 * (with the encoding of a {@link DoNothingEncoding}), the DOCTYPE of a DTD grammar, then the
 * elements, with the attributes and children their objects hand over in getAttributes() and
 * getElements(). Attributes whose value is null are left out.
 */
public class Generator
{
    private final DoNothingEncoding encoding = new DoNothingEncoding();

    public Generator()
    {
    }

    public void generate(XmlElementCls root, PrintStream out) throws IllegalValueException
    {
        Grammar grammar = root.getGrammar();
        GrammarElement ge = grammar.findElement(root.getClass());
        if (ge == null)
        {
            throw new IllegalValueException(root.getClass().getName() + " is not an element of grammar " + grammar.getName());
        }
        out.print("<?xml version=\"1.0\" encoding=\"" + encoding.getEncoding() + "\"?>\n");
        if (grammar.getType() == GrammarType.DtdCN && grammar.getLocation() != null)
        {
            out.print("<!DOCTYPE " + ge.getName() + " SYSTEM \"" + grammar.getLocation() + "\">\n");
        }
        write(root, ge.getName(), out, "");
        out.flush();
    }

    private void write(XmlElementCls obj, String name, PrintStream out, String indent) throws IllegalValueException
    {
        out.print(indent + "<" + name);
        Iterator it = obj.getAttributes().values().iterator();
        while (it.hasNext())
        {
            NameValuePair p = (NameValuePair)it.next();
            if (p.getValue() != null)
            {
                out.print(" " + p.getName() + "=\"" + escape(p.getValue().toString()) + "\"");
            }
        }
        Map elms = obj.getElements();
        if (elms.isEmpty())
        {
            out.print("/>\n");
            return;
        }
        out.print(">\n");
        String childIndent = indent + "  ";
        it = elms.values().iterator();
        while (it.hasNext())
        {
            NameValuePair p = (NameValuePair)it.next();
            Object value = p.getValue();
            if (value instanceof Collection)
            {
                Iterator jt = ((Collection)value).iterator();
                while (jt.hasNext())
                {
                    write((XmlElementCls)jt.next(), p.getName(), out, childIndent);
                }
            }
            else if (value instanceof XmlElementCls)
            {
                write((XmlElementCls)value, p.getName(), out, childIndent);
            }
            else if (value != null)
            {
                throw new IllegalValueException("Child " + p.getName() + " of " + name + " is not an element object");
            }
        }
        out.print(indent + "</" + name + ">\n");
    }

    private static String escape(String s)
    {
        StringBuffer buf = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\n': buf.append("&#10;"); break;
                case '\r': buf.append("&#13;"); break;
                case '\t': buf.append("&#9;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
