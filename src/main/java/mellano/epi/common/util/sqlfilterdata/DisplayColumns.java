/*
 * Holds an ordered list of DisplayColumn children and maps it to and from the repeated
 * DisplayColumn element of the SqlFilterData grammar. putElement feeds parsed children into the
 * list, and updateElements hands the whole list back under the same name. It carries no attributes
 * of its own.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.util.TypedCollection;
import mellano.epi.util.TypedList;
import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.NameValuePair;
import mellano.epi.xml.internal.XmlElementCls;

import java.util.Map;

public class DisplayColumns extends XmlElementCls
{
    static final long serialVersionUID=1L;
    public static final String atch__DisplayColumn__ElementType = 
            "mellano.epi.common.util.sqlfilterdata.DisplayColumn";
    
    public DisplayColumns()
    {
        super(0,1);
    }

    protected DisplayColumns(int atrsNum,int elmsNum)
    {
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
        
        // An empty list contributes no entry, so no DisplayColumn element is produced; the literal
        // name must match the element name registered in the grammar.
        if (getDisplayColumn().size()>0)
            elmMap.put("DisplayColumn",new NameValuePair("DisplayColumn",getDisplayColumn()));

        return elmMap;
    }

    public boolean putElement(String name,Object value) throws IllegalValueException
    {
        
        if (name.equals("DisplayColumn"))
        {
            // The cast throws ClassCastException if the value is anything other than a
            // DisplayColumn.
            addDisplayColumn((DisplayColumn)value);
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

    private TypedList DisplayColumn= new TypedList(DisplayColumn.class);

    /**
     * Returns the backing list itself; changes made through it do not set modifyElements, unlike
     * the set, add and remove methods.
     */
    public TypedCollection getDisplayColumn()
    {
        return DisplayColumn;
    }

    public void setDisplayColumn(TypedCollection _col)
    {
        // Clears first, so the result holds only the entries of _col, not a merge with the old
        // ones.
        DisplayColumn.clear();
        DisplayColumn.addAll(_col);
        modifyElements=true;
    }

    public void addDisplayColumn(DisplayColumn _item)
    {
        DisplayColumn.add(_item);
        modifyElements=true;
    }
    public void removeDisplayColumn(DisplayColumn _item)
    {
        DisplayColumn.remove(_item);
        modifyElements=true;
    }
}
