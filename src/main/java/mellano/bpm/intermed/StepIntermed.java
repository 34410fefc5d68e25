/*
 * Abstract contract for wrappers around a step record, extending BaseIntermed with accessors,
 * attribute handles and column lists. The static helper gives subclasses a default update list.
 */
package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class StepIntermed extends BaseIntermed
{

    @Override
    public abstract Intermediate getIntermed();
    public abstract String getTableName();

    public abstract Attribute get_OBJID_ATR();
    public abstract Attribute get_DESCRIPTION_ATR();

    public abstract Attribute [] getInsertAtrs();
    public abstract Attribute [] getConstraintAtrs();
    public abstract Attribute [] getUpdateAtrs();

    @Override
    public abstract String getID();
    public abstract String getOBJID();
    public abstract void setOBJID(String val);

    public abstract void setPARENT2PROCESS(String val);

    public abstract String getDESCRIPTION();
    public abstract void setDESCRIPTION(String val);

    /**
     * The copy into an ArrayList is needed because Arrays.asList cannot shrink. Only the first
     * attribute equal to objidAtr is removed. If objidAtr is absent, the full list comes back
     * unchanged.
     */
    protected static Attribute [] getStepUpdateAtrs(Class intermedCls, Attribute objidAtr)
    {
        Attribute [] all = Attribute.getAttributes(intermedCls);
        List atrs = new ArrayList(Arrays.asList(all));
        atrs.remove(objidAtr);
        return (Attribute[])atrs.toArray(new Attribute[atrs.size()]);
    }
}
