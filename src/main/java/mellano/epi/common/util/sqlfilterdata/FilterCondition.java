/*
 * Represents one condition row of the SqlFilterData grammar as six string attributes: a value, an
 * operator, a column name, a logical operator, and opening and closing bracket text. Parsing calls
 * putAttribute once per attribute, which routes each one by its exact name to a setter. Writing
 * calls updateAttributes, which copies all six fields into the inherited attribute map. No child
 * elements are defined, so the element hooks pass the parent's map through unchanged.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.NameValuePair;
import mellano.epi.xml.internal.XmlElementCls;

import java.util.Map;

public class FilterCondition extends XmlElementCls
{
    static final long serialVersionUID=1L;
    public static final String ValueCN = "Value";
    public static final String OperatorCN = "Operator";
    public static final String ColNameCN = "ColName";
    public static final String LogicalOperatorCN = "LogicalOperator";
    public static final String OpenBracketCN = "OpenBracket";
    public static final String CloseBracketCN = "CloseBracket";
    
    public FilterCondition()
    {
        super(6,0);
    }

    /**
     * Subclasses pass their own extra counts; this class adds its six attributes on top.
     */
    protected FilterCondition(int atrsNum,int elmsNum)
    {
        super(atrsNum+6,elmsNum+0);
    }

    public Grammar getGrammar() throws IllegalValueException 
    {
        return SqlFilterData_1_0Grammar.create();
    }

    protected Map updateAttributes() throws IllegalValueException
    {
        Map attList=super.updateAttributes();

        // All six keys are written every time, even while a field is still null, so these six
        // entries are present in addition to any the parent adds.
        attList.put(ValueCN,new NameValuePair(ValueCN,getValue()));

        attList.put(OperatorCN,new NameValuePair(OperatorCN,getOperator()));

        attList.put(ColNameCN,new NameValuePair(ColNameCN,getColName()));

        attList.put(LogicalOperatorCN,new NameValuePair(LogicalOperatorCN,getLogicalOperator()));

        attList.put(OpenBracketCN,new NameValuePair(OpenBracketCN,getOpenBracket()));

        attList.put(CloseBracketCN,new NameValuePair(CloseBracketCN,getCloseBracket()));

        return attList;
    }

    public boolean putAttribute(String name,Object value) throws IllegalValueException
    {
        
        // Names are compared case-sensitively: putAttribute("ColName", "AGE") sets ColName to AGE
        // and returns true, while "colname" fails every test and returns false.
        if (name.equals(ValueCN))
        {
            // Any value is stored as its toString text, so a non-string value such as the Integer
            // 5 becomes "5".
            setValue(value.toString());
            return true;
        }
        if (name.equals(OperatorCN))
        {
            setOperator(value.toString());
            return true;
        }
        if (name.equals(ColNameCN))
        {
            setColName(value.toString());
            return true;
        }
        if (name.equals(LogicalOperatorCN))
        {
            setLogicalOperator(value.toString());
            return true;
        }
        if (name.equals(OpenBracketCN))
        {
            setOpenBracket(value.toString());
            return true;
        }
        if (name.equals(CloseBracketCN))
        {
            setCloseBracket(value.toString());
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

    public boolean hasData()
    {
        try
        {
            // Reports whether the inherited element or attribute collection holds anything; an
            // exception while reading them is swallowed and counted as no data.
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

    private String Value=null;

    public String getValue()
    {
        return Value;
    }

    public void setValue(String _data)
    {
        Value=_data;
        // Each setter raises the inherited modifyAttributes flag after storing its value, and that
        // includes the calls made from putAttribute.
        modifyAttributes=true;


    }

    private String Operator=null;

    public String getOperator()
    {
        return Operator;
    }

    public void setOperator(String _data)
    {
        Operator=_data;
        modifyAttributes=true;


    }

    private String ColName=null;

    public String getColName()
    {
        return ColName;
    }

    public void setColName(String _data)
    {
        ColName=_data;
        modifyAttributes=true;


    }

    private String LogicalOperator=null;

    public String getLogicalOperator()
    {
        return LogicalOperator;
    }

    public void setLogicalOperator(String _data)
    {
        LogicalOperator=_data;
        modifyAttributes=true;


    }

    private String OpenBracket=null;

    public String getOpenBracket()
    {
        return OpenBracket;
    }

    public void setOpenBracket(String _data)
    {
        OpenBracket=_data;
        modifyAttributes=true;


    }

    private String CloseBracket=null;

    public String getCloseBracket()
    {
        return CloseBracket;
    }

    public void setCloseBracket(String _data)
    {
        CloseBracket=_data;
        modifyAttributes=true;


    }

}
