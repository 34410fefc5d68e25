/*
 * Builds the one shared DTD-style grammar for SqlFilterData documents, which every element class
 * in this package returns from getGrammar. It declares five elements and binds each to the class
 * that maps it. It then adds attributes to FilterCondition and DisplayColumn and content rules to
 * the three container elements. The constructor registers the grammar with the grammar manager
 * before running init, and create reuses the first instance it builds.
 */
package mellano.epi.common.util.sqlfilterdata;

import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.xml.Grammar;
import mellano.epi.xml.IllegalValueException;
import mellano.epi.xml.XmlGrammarManager;
import mellano.epi.xml.XmlGrammarManagerFactory;
import mellano.epi.xml.internal.AttributeType;
import mellano.epi.xml.internal.ContentSimple;
import mellano.epi.xml.internal.GrammarAttributeCls;
import mellano.epi.xml.internal.GrammarElement;
import mellano.epi.xml.internal.GrammarType;
import mellano.epi.xml.internal.SimpleType;
import mellano.epi.xml.internal.datatypes.XmlEnum;
import mellano.epi.xml.internal.datatypes.XmlString;

public final class SqlFilterData_1_0Grammar extends Grammar
{
    static final long serialVersionUID=1L;
    private static final Log log = LogManagerCls.findLog(SqlFilterData_1_0Grammar.class);
    /**
     * These names must stay equal to the strings used in createElements1 and to the literals in
     * the element classes' updateElements and putElement.
     */
    public static final String FilterConditionCN="FilterCondition";
    public static final String SqlFilterDataCN="SqlFilterData";
    public static final String DisplayColumnsCN="DisplayColumns";
    public static final String FilterConditionsCN="FilterConditions";
    public static final String DisplayColumnCN="DisplayColumn";

    /**
     * Set by create on its first successful call; null until then.
     */
    private static SqlFilterData_1_0Grammar theOne = null;

    protected SqlFilterData_1_0Grammar() throws IllegalValueException
    {
        super("SqlFilterData_1_0",GrammarType.DtdCN);
        setLocation("http://www.schemas.example/DTD/SqlFilterData_1_0.dtd");
        // Registration happens before init, so the manager receives this instance while its
        // elements are not yet defined.
        XmlGrammarManager gm = XmlGrammarManagerFactory.get();
        gm.add(this);
        init();
    }

    /**
     * Synchronized so concurrent first calls construct and register only one instance; if the
     * constructor throws, theOne stays null and the next call tries again.
     */
    public static synchronized SqlFilterData_1_0Grammar create() throws IllegalValueException
    {
        if (theOne == null)
        {
            theOne=new SqlFilterData_1_0Grammar();
        }
        return theOne;
    }

    private void init() throws IllegalValueException
    {
        // Every element must exist before the reg methods run, because they look elements up by
        // name; regSqlFilterData, for example, uses FilterConditions and DisplayColumns before
        // their own reg methods have run.
        createElements1();
        regFilterCondition();
        regSqlFilterData();
        regDisplayColumns();
        regFilterConditions();
        regDisplayColumn();
    }

    private void createElements1() throws IllegalValueException
    {
        GrammarElement elem= new GrammarElement("FilterCondition",FilterCondition.class);
        add(elem);

        elem= new GrammarElement("SqlFilterData",SqlFilterData.class);
        add(elem);

        elem= new GrammarElement("DisplayColumns",DisplayColumns.class);
        add(elem);

        elem= new GrammarElement("FilterConditions",FilterConditions.class);
        add(elem);

        elem= new GrammarElement("DisplayColumn",DisplayColumn.class);
        add(elem);
    }

    private void regFilterCondition()
    {
        GrammarElement elem = findElement("FilterCondition");
        SimpleType type = null;
        GrammarAttributeCls atr = null;

        type = new XmlString();
        // All six attributes are plain strings marked required, matching the six fields
        // FilterCondition writes.
        atr = new GrammarAttributeCls("Value",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        type = new XmlString();
        atr = new GrammarAttributeCls("Operator",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        type = new XmlString();
        atr = new GrammarAttributeCls("ColName",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        type = new XmlString();
        atr = new GrammarAttributeCls("LogicalOperator",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        type = new XmlString();
        atr = new GrammarAttributeCls("OpenBracket",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        type = new XmlString();
        atr = new GrammarAttributeCls("CloseBracket",type,AttributeType.requiredCN,elem);
        elem.add(atr);
    }

    private void regSqlFilterData()
    {
        GrammarElement elem = findElement("SqlFilterData");
        SimpleType type = null;
        GrammarAttributeCls atr = null;

        // Content is added in this order: FilterConditions first, then DisplayColumns.
        elem.add(new ContentSimple(findElement("FilterConditions"),1,1,elem));

        elem.add(new ContentSimple(findElement("DisplayColumns"),1,1,elem));
    }

    private void regDisplayColumns()
    {
        GrammarElement elem = findElement("DisplayColumns");
        SimpleType type = null;
        GrammarAttributeCls atr = null;

        // The container elements take their children with bounds 1 and -1, unlike the 1 and 1 used
        // for the root's two children.
        elem.add(new ContentSimple(findElement("DisplayColumn"),1,-1,elem));
    }

    private void regFilterConditions()
    {
        GrammarElement elem = findElement("FilterConditions");
        SimpleType type = null;
        GrammarAttributeCls atr = null;

        elem.add(new ContentSimple(findElement("FilterCondition"),1,-1,elem));
    }

    private void regDisplayColumn()
    {
        GrammarElement elem = findElement("DisplayColumn");
        SimpleType type = null;
        GrammarAttributeCls atr = null;

        type = new XmlString();
        atr = new GrammarAttributeCls("Name",type,AttributeType.requiredCN,elem);
        elem.add(atr);

        // Order is typed by the DisplayColumnOrder class, the same type DisplayColumn.putAttribute
        // parses the text into.
        type = new XmlEnum(DisplayColumnOrder.class);
        atr = new GrammarAttributeCls("Order",type,AttributeType.requiredCN,elem);
        elem.add(atr);
    }

}
