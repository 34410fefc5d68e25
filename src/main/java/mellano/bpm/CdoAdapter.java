/*
 * Context adapter whose create and get return null and whose put discards its value, for any name.
 */
package mellano.bpm;

public class CdoAdapter extends ContextObjectAdapter {

    public CdoAdapter (Object _owner) {
        super(_owner);
    }

    public Object create (String name, Class cls) {
        return null;
    }

    public Object get (String name) {
        return null;
    }

    public void put (String name, Object value) {

    }

}
