/*
 * Root element of the SqlFilterData grammar, holding one FilterConditions child and one
 * DisplayColumns child. Parsing hands each child to putElement, which casts it and stores it
 * through the matching setter. Writing goes through updateElements, which returns both children
 * under their element names. It has no attributes.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.NameValuePair;
import mellano.epi.xml.internal.XmlElementCls;

import java.util.Map;

public class SqlFilterData extends XmlElementCls
{
    static final long serialVersionUID=1L;
    
    public SqlFilterData()
    {
        super(0,2);
    }

    protected SqlFilterData(int atrsNum,int elmsNum)
    {
        // Subclasses add their own counts; this class contributes its two child elements.
        super(atrsNum+0,elmsNum+2);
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
        // A child that was never set stays null and is left out of the map, so a freshly built
        // instance contributes no elements.
        if (getFilterConditions() != null)
            elmMap.put("FilterConditions",new NameValuePair("FilterConditions",getFilterConditions()));
        if (getDisplayColumns() != null)
            elmMap.put("DisplayColumns",new NameValuePair("DisplayColumns",getDisplayColumns()));

        return elmMap;
    }

    public boolean putElement(String name,Object value) throws IllegalValueException
    {
        
        if (name.equals("FilterConditions"))
        {
            // The value must be a FilterConditions instance, or the cast throws
            // ClassCastException; element names are compared case-sensitively.
            setFilterConditions((mellano.epi.common.util.sqlfilterdata.FilterConditions)value);
            return true;
        }
        if (name.equals("DisplayColumns"))
        {
            setDisplayColumns((mellano.epi.common.util.sqlfilterdata.DisplayColumns)value);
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

    private FilterConditions FilterConditions=null;

    public FilterConditions getFilterConditions()
    {
        return FilterConditions;
    }

    public void setFilterConditions(FilterConditions _data)
    {
        // Setting either child, even to null, raises modifyElements; a null child is then dropped
        // by updateElements.
        FilterConditions=_data;
        modifyElements=true;


    }

    private DisplayColumns DisplayColumns=null;

    public DisplayColumns getDisplayColumns()
    {
        return DisplayColumns;
    }

    public void setDisplayColumns(DisplayColumns _data)
    {
        DisplayColumns=_data;
        modifyElements=true;


    }

}
