/*
 * Abstract root set base that names "Id" as its primary-key attribute.
 */
package mellano.bpm;

import mellano.epi.reflect.AbstractBusinessObject;

public abstract class RootSetCls implements RootSet, AbstractBusinessObject {
    public static final String atch$RootSetCls$PrimaryKey = "Id";
    RootSetCls(){
    }

}
