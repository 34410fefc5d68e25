/*
 * Maps one column entry of the SqlFilterData grammar, a Name string and an Order value of type
 * DisplayColumnOrder, to and from XML attributes. When a document is parsed, putAttribute receives
 * each attribute by name and routes it through the setters. When it is written, updateAttributes
 * copies both fields back into the inherited attribute map. The element has no children, so the
 * element hooks add nothing.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.NameValuePair;
import mellano.epi.xml.internal.XmlElementCls;

import java.util.Map;
import java.util.NoSuchElementException;

public class DisplayColumn extends XmlElementCls
{
    static final long serialVersionUID=1L;
    public static final String NameCN = "Name";
    public static final String OrderCN = "Order";
    
    public DisplayColumn()
    {
        super(2,0);
    }

    /**
     * Lets a subclass declare extra attributes and elements; the two attributes of this class are
     * added to its count.
     */
    protected DisplayColumn(int atrsNum,int elmsNum)
    {
        super(atrsNum+2,elmsNum+0);
    }

    public Grammar getGrammar() throws IllegalValueException 
    {
        return SqlFilterData_1_0Grammar.create();
    }

    protected Map updateAttributes() throws IllegalValueException
    {
        Map attList=super.updateAttributes();

        attList.put(NameCN,new NameValuePair(NameCN,getName()));

        // A null Order is still written as an entry with a null value rather than left out, so the
        // map holds both keys either way.
        if (getOrder() != null)
            attList.put(OrderCN,new NameValuePair(OrderCN,getOrder().toString()));
        else
            attList.put(OrderCN,new NameValuePair(OrderCN,null));

        return attList;
    }

    public boolean putAttribute(String name,Object value) throws IllegalValueException
    {
        
        if (name.equals(NameCN))
        {
            setName(value.toString());
            return true;
        }
        if (name.equals(OrderCN))
        {
            try
            {
                // The attribute text is turned into a DisplayColumnOrder through valueOf, and a
                // NoSuchElementException from that call is rewrapped as IllegalValueException.
                setOrder(DisplayColumnOrder.valueOf(value.toString()));
            }
            catch (NoSuchElementException e)
            {
                throw new IllegalValueException(e.toString(),e);
            }
            return true;
        }
        return false;
    }

    protected Map updateElements() throws IllegalValueException
    {
        Map elmMap=super.updateElements();


        return elmMap;
    }

    public boolean putElement(String name,Object value) throws IllegalValueException
    {
        
        return false;
    }

    /**
     * True when the inherited element or attribute collection is non-empty; any exception while
     * reading them yields false.
     */
    public boolean hasData()
    {
        try
        {
            if ((getElements().size() > 0)||(getAttributes().size() > 0))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch(Exception e)
        {
            return false;
        }
    }

    private String Name=null;

    public String getName()
    {
        return Name;
    }

    public void setName(String _data)
    {
        // Both setters raise the inherited modifyAttributes flag after storing, and putAttribute
        // goes through them, so parsed values raise it too.
        Name=_data;
        modifyAttributes=true;


    }

    private DisplayColumnOrder Order=null;

    public DisplayColumnOrder getOrder()
    {
        return Order;
    }

    public void setOrder(DisplayColumnOrder _data)
    {
        Order=_data;
        modifyAttributes=true;


    }

}
