/*
 * Abstract contract for wrappers around a process record. Subclasses supply the underlying record,
 * its table name, and attribute handles for individual columns. They also supply column lists for
 * insert, constraint and update, plus accessors for common fields. The two protected helpers build
 * default lists from those handles, so they depend on the subclass's get_*_ATR methods being in
 * place.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ProcessIntermed 
{
    public abstract Intermediate getIntermed();
    public abstract String getTableName();
    
    public abstract Attribute get_BYTECODE_ATR();
    public abstract Attribute get_DEFINITION_ATR();
    public abstract Attribute get_DEPLOY_COUNT_ATR();
    public abstract Attribute get_DIAGRAM_ATR();
    public abstract Attribute get_ID_ATR();
    public abstract Attribute get_OBJID_ATR();
    public abstract Attribute get_DESCRIPTION_ATR();
    public abstract Attribute get_INPUT_PARAMS_ATR();    
    public abstract Attribute get_OUTPUT_PARAMS_ATR();    
    
    public abstract Attribute [] getInsertAtrs();
    public abstract Attribute [] getConstraintAtrs();
    public abstract Attribute [] getUpdateAtrs();


    public abstract Integer getDEPLOY_COUNT();
    public abstract void setDEPLOY_COUNT(Integer val);

    public abstract String getID();
    public abstract String getNAME();

    public abstract Byte getSTATUS();

    public abstract Byte getPROCESS_TYPE();

    public abstract String getOBJID();
    public abstract void setOBJID(String val);

    public abstract Integer getSAVE_COUNT();

    public abstract String getVERSION();

    public abstract String getDESCRIPTION();
    public abstract void setDESCRIPTION(String val);

    /**
     * The class argument is unused; the result is a fresh array holding just the subclass's ID
     * handle.
     */
    protected Attribute [] getConstraintAtrsIntern(Class intermedCls)
    {
         return new Attribute [] {get_ID_ATR()};
    }

    protected Attribute [] getUpdateAtrsIntern(Class intermedCls)
    {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and would
        // throw on remove. Each remove drops the first equal attribute and silently ignores a
        // handle that is absent or null. For example, with the five null handles of
        // EditedProcessIntermed, only OBJID leaves the list.
        Attribute [] all = Attribute.getAttributes(intermedCls);
        List atrs = new ArrayList(Arrays.asList(all));
        atrs.remove(get_BYTECODE_ATR());
        atrs.remove(get_DEFINITION_ATR());
        atrs.remove(get_DIAGRAM_ATR());
        atrs.remove(get_INPUT_PARAMS_ATR());
        atrs.remove(get_OUTPUT_PARAMS_ATR());
        atrs.remove(get_OBJID_ATR());
        return (Attribute[])atrs.toArray(new Attribute[atrs.size()]);
    }
}
