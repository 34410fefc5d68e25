/*
 * Focus object on a table whose objid comes from a LazyObjidComputer on first request and is then
 * cached as a string. The computer is transient and is not written, so writeObject computes the
 * objid before default serialization. A deserialized copy can then answer getObjid from the stored
 * value alone.
 */
package mellano.bpm;

import com.dalvatec.sam.FocusObject;
import com.dalvatec.sam.FocusObjectImpl;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class LazyCboFocusObjectImpl extends FocusObjectImpl implements FocusObject {


	private static final long serialVersionUID = 1L;
	private transient LazyObjidComputer m_ObjidComputer = null;
	private volatile String m_Objid;
	
	public LazyCboFocusObjectImpl(String tableName,
							LazyObjidComputer objidComputer) {
		// No objid is given to the superclass; getObjid below supplies it instead.
		super(tableName, null);
		m_ObjidComputer = objidComputer;
	}
	
	@Override
	public String getObjid() {
		if (m_Objid == null) {
			m_Objid = m_ObjidComputer.computeObjid()
					.toString();
		}
		return m_Objid;
	}
	
    private void writeObject(ObjectOutputStream out) throws IOException{
    	if (m_Objid == null) {
			m_Objid = m_ObjidComputer.computeObjid()
					.toString();
		}
    	out.defaultWriteObject();
    }

	

}
