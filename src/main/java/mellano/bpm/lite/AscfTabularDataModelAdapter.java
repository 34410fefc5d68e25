/*
 * Context object adapter whose create and get always return null and whose put does nothing.
 */
package mellano.bpm.lite;

import mellano.bpm.ContextObjectAdapter;

public class AscfTabularDataModelAdapter extends ContextObjectAdapter {

    public AscfTabularDataModelAdapter(Object _owner) {
        super(_owner);
    }

    public Object create(String metaDataName, Class intfcClz){
        return null;
    }

    public Object get(String fieldName){
        return null;
    }

    public void put(String fieldName, Object fieldValue){
    }

}
