/*
 * Holds the ordered list of FilterCondition children under a FilterConditions element of the
 * SqlFilterData grammar. Parsed children arrive through putElement and are appended in the order
 * it is called. updateElements returns the whole list under the FilterCondition name. The element
 * has no attributes, so the attribute hooks add nothing.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.util.TypedCollection;
import mellano.epi.util.TypedList;
import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.NameValuePair;
import mellano.epi.xml.internal.XmlElementCls;

import java.util.Map;

public class FilterConditions extends XmlElementCls
{
    static final long serialVersionUID=1L;
    public static final String atch__FilterCondition__ElementType = 
            "mellano.epi.common.util.sqlfilterdata.FilterCondition";
    
    public FilterConditions()
    {
        super(0,1);
    }

    protected FilterConditions(int atrsNum,int elmsNum)
    {
        // Subclasses add their own counts; this class contributes one element entry, the condition
        // list.
        super(atrsNum+0,elmsNum+1);
    }

    public Grammar getGrammar() throws IllegalValueException 
    {
        return SqlFilterData_1_0Grammar.create();
    }

    protected Map updateAttributes() throws IllegalValueException
    {
        Map attList=super.updateAttributes();


        return attList;
    }

    public boolean putAttribute(String name,Object value) throws IllegalValueException
    {
        
        return false;
    }

    protected Map updateElements() throws IllegalValueException
    {
        Map elmMap=super.updateElements();
        // With no conditions no entry is added, so the child element is left out entirely.
        if (getFilterCondition().size()>0)
            elmMap.put("FilterCondition",new NameValuePair("FilterCondition",getFilterCondition()));

        return elmMap;
    }

    public boolean putElement(String name,Object value) throws IllegalValueException
    {
        
        if (name.equals("FilterCondition"))
        {
            // Anything that is not a FilterCondition fails the cast with ClassCastException.
            addFilterCondition((FilterCondition)value);
            return true;
        }
        return false;
    }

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

    private TypedList FilterCondition= new TypedList(FilterCondition.class);

    public TypedCollection getFilterCondition()
    {
        // Returns the backing list, not a copy; editing it directly bypasses the modifyElements
        // flag that the add, remove and set methods raise.
        return FilterCondition;
    }

    public void setFilterCondition(TypedCollection _col)
    {
        // Replaces rather than merges: the old entries are cleared before those of _col are added.
        FilterCondition.clear();
        FilterCondition.addAll(_col);
        modifyElements=true;
    }

    public void addFilterCondition(FilterCondition _item)
    {
        FilterCondition.add(_item);
        modifyElements=true;
    }
    public void removeFilterCondition(FilterCondition _item)
    {
        FilterCondition.remove(_item);
        modifyElements=true;
    }
}
