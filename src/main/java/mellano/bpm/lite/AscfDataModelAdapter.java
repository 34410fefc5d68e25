/*
 * Adapts a process context object onto a UIF data model. create strips any prefix up to the first
 * colon from a metadata id and asks the process host to build a domain object for the remaining
 * name. get and put read and write fields on the owner, but only when the owner is a UifDataModel.
 * The LiteProcInst is needed only by create.
 */
package mellano.bpm.lite;

import mellano.bpm.ContextObjectAdapter;

import com.mellano.uif.data.UifDataModel;

public class AscfDataModelAdapter extends ContextObjectAdapter {
    /**
     * Set only by the two-argument constructor; while it is null, create returns null without
     * touching the host.
     */
    private LiteProcInst liteProcInst = null;

    public AscfDataModelAdapter(Object _owner) {
        super(_owner);
    }

    public AscfDataModelAdapter(LiteProcInst lp, Object _owner) {
        this(_owner);
        this.liteProcInst = lp;
    }

    /**
     * The host from the process instance's factory is cast, so it must be a LiteClientProcessHost
     * or a ClassCastException follows.
     */
    private LiteClientProcessHost getLiteClientProcessHost(){
        return (LiteClientProcessHost)liteProcInst.getLiteFactory().getLiteProcessHost();
    }

    public Object create(String metaDataId, Class dataModelCls){
        if (liteProcInst != null) {
            String metaDataName = null;
            // get metadata name from meta data id
            int idx = metaDataId.indexOf(':');
            // Only a colon after the first character splits the id: "backend:Customer" gives
            // "Customer", while ":Customer" (colon at index 0) or "Customer" are passed whole.
            if (idx > 0) {
                metaDataName = metaDataId.substring(idx + 1);
            }
            else {
                metaDataName = metaDataId;
            }
            return getLiteClientProcessHost().createHostDomainObject(liteProcInst, metaDataName, dataModelCls);
        }
        return null;
    }

    public Object get(String fieldName){
        // The inherited owner is used only when it is a UifDataModel; for any other owner get
        // returns null and put does nothing.
        if (owner != null && owner instanceof UifDataModel) {
            UifDataModel dm = (UifDataModel)owner;
            return dm.getValue(fieldName);
        }
        return null;
    }

    public void put(String fieldName, Object fieldValue){
        if (owner != null && owner instanceof UifDataModel) {
            UifDataModel dm = (UifDataModel)owner;
            dm.setValue(fieldName, fieldValue);
        }
    }


}
