package com.dalvatec.procmgr.webframework;

import mellano.epi.error.EpiIllegalArgumentException;

import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoCol;
import com.dalvatec.webframework.CdoManager;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is a Map view of the Cdos in a CdoManager.  This allows
 * script code just reference variable names in a map instead of explictly maniulating
 * the Cdos.  For example, the script code
 * <p><pre>
 *code
 *         Cdo address = cdoGetOne(CdoCol.LOC);
 *         String phone_no = "Phone Number is: " + requestCdo.getField(Loc.PHONE);
 *code
 *</pre></p>
 *<p>
 *Could be written as follows using a CdoMap and notice the script code doesn't
 *need to know if the variables are Cdos or CdoCols.
 *<p><pre>
 *code
 *         CdoMap cdos = getCdos();
 *         Cdo address = (Cdo)cdos.get("address");
 *         String phone_no = "Phone Number is: " + requestCdo.getField(Loc.PHONE);
 *code
 *</pre></p>
 *
 */
@SuppressWarnings("unchecked")
public class CdoMap extends AbstractMap implements Externalizable {

	static final long serialVersionUID = 1;


	// Serialization method
	public void writeExternal(ObjectOutput out) throws IOException {

		// A null manager is written as a null string, so readExternal can restore the null instead
		// of building an empty manager.
		String serializedCdoMgr = null;
		if (m_CdoManager != null)
		{
			// The manager travels as its string form, which readExternal feeds back through
			// setXML; the two must stay inverses.
			serializedCdoMgr = m_CdoManager.toString();
		}
		out.writeObject(serializedCdoMgr);
		out.writeObject(m_ShowPageWbName);
	}


	// Deserialization method
	public void readExternal(ObjectInput in) throws ClassNotFoundException, IOException
	{
		// Reset first so a stream holding null leaves no manager from an earlier state.
		m_CdoManager = null;
		String serializedCdoMgr = (String) in.readObject();
		if (serializedCdoMgr != null)
		{
			m_CdoManager = new CdoManager();
			m_CdoManager.setXML(serializedCdoMgr);
		}

		// Read order must match writeExternal: manager string first, then the worker bean name.
		m_ShowPageWbName = (String) in.readObject();
	}


	private transient CdoManager m_CdoManager;
	private String m_ShowPageWbName;
	/**
	 * Declared but never assigned; entrySet() builds a fresh set on every call.
	 */
	private transient Set entrySet = null;

	/**
	 * Creates a Cdo Map using the CdoManager.
	 *
	 * @param cdoManager The CdoManager that is associated with this CdoMap.
	 */




	public CdoMap(CdoManager cdoManager)
	{
		m_CdoManager = cdoManager;
	}

	public CdoMap()
	{
		m_CdoManager = new CdoManager();
	}

	public static CdoMap createForTesting (Object cdoManager)
	{
		CdoMap retval = new CdoMap((CdoManager)cdoManager);
		return retval;
	}

   /**
    * Returns the <code>Cdo</code> or <code>CdoCol</code> to which the specified key is mapped
    * in this map.
    *
    * @param key key to search for.
    * @return The <code>Cdo</code> or <code>CdoCol</code> or null if the key is not mapped to
    *         any value in this map.
    */
	public Object get(Object key) {
		// Keys must be Strings; any other key type throws ClassCastException. A Cdo name takes
		// priority over a CdoCol with the same name.
		String name = (String)key;
		Object value = m_CdoManager.getCdoByName(name);
		if (value == null) {
			value = m_CdoManager.getCdoColByName(name);
		}

		return value;

	}


	/**
	 * Checks if a Cdo or a CdoCol is contained in the map.
	 */
	public boolean containsKey(Object key) {
		String name = (String)key;
		return(get(name) != null);
	}

	public CdoManager getCdoManager() {
		return m_CdoManager;
	}

	/**
	 * Associates the specified value with the specified key in this map.  If the map
	 * previously contained a mapping for this key, the old value is replaced.
	 *
	 * @return null.
	 */
	public Object put(Object key, Object value) {
		String name = (String)key;

		// This reserved key sets the show page worker bean name and never adds a Cdo, so no Cdo
		// can be stored under it.
		if (name.equals("WorkerBeanName")) {
			m_ShowPageWbName = (String)value;
		}
		else if (value instanceof Cdo) {
			// The value is copied into a Cdo owned by the manager; later changes to the caller's
			// object are not seen through the map.
			Cdo cdo = m_CdoManager.createCdo(name);
			cdo.copy((Cdo)value);
		}
		else if (value instanceof CdoCol) {
			CdoCol cdoCol = m_CdoManager.createCdoCol(name);
			cdoCol.copy((CdoCol)value);
		}
		else {
			// Null and any value that is neither Cdo nor CdoCol are rejected, with the value's
			// class name or "null" in the message.
			String msg =  Msg.def.get(Msg.expNotCdoOrCdoColCN, name, String.valueOf(value),
					((value == null) ? "null" : value.getClass().getName()));
			throw new EpiIllegalArgumentException(msg);
		}

		// Always null, even when a mapping is replaced, unlike the Map contract.
		return null;
	}


	public String getShowPageWbName() {
		return m_ShowPageWbName;
	}

	public int hashCode() {
		throw new UnsupportedOperationException();
	}

	public boolean equals(Object obj) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Counts both name lists, so a name used for both a Cdo and a CdoCol counts twice, while
	 * keySet holds it once.
	 */
	public int size() {
		String[] cdos = m_CdoManager.getSDKCdoNameList();
		String[] cdoCols = m_CdoManager.getSDKCdoColNameList();

		return cdos.length + cdoCols.length;
	}


	public Collection values() {
		Collection retval = new ArrayList();
		Set keys = keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			Object key = i.next();
			// The null check skips any name the manager lists but cannot resolve.
			Object value = get(key);

			if (value != null) {
				retval.add(value);
			}
		}

		return retval;

	}

	public Object remove(Object key) {
		String name = (String)key;

		// Checks Cdos before CdoCols, matching get; a name shared by both loses only its Cdo on
		// each call.
		Object value = m_CdoManager.getCdoByName(name);
		if (value != null) {
			m_CdoManager.removeCdoByName(name);
			return value;
		}

		value = m_CdoManager.getCdoColByName(name);
		if (value != null) {
			m_CdoManager.removeCdoColByName(name);
			return value;
		}

		return null;
	}

	public void clear() {
		// keySet returns a new copy, so removing entries during the loop does not disturb the
		// iterator.
		Set keys = keySet();
		Iterator iter = keys.iterator();
		String key;

		while(iter.hasNext()) {
			key = (String)iter.next();
			remove(key);
		}
	}



	public boolean containsValue(Object value) {
		Collection col = values();
			return col.contains(value);
	}

	public Set entrySet() {
		String[] cdos = m_CdoManager.getSDKCdoNameList();
		String[] cdoCols = m_CdoManager.getSDKCdoColNameList();

		// A snapshot: later changes to the manager are not reflected, and duplicate names keep the
		// CdoCol value, which is put last.
		Map map = new HashMap();
		int i;

		for (i = 0; i < cdos.length; i++) {
			map.put(cdos[i], get(cdos[i]));
		}

		for (i = 0; i < cdoCols.length; i++) {
			map.put(cdoCols[i], get(cdoCols[i]));
		}

		return Collections.unmodifiableSet(map.entrySet());
	}

	public Set keySet() {
		String[] cdos = m_CdoManager.getSDKCdoNameList();
		String[] cdoCols = m_CdoManager.getSDKCdoColNameList();

		// TreeSet gives keys in sorted order and merges duplicate names across Cdos and CdoCols.
		Set retval = new TreeSet();
		int i;

			for (i = 0; i < cdos.length; i++) {
				retval.add(cdos[i]);
			}
			for (i = 0; i < cdoCols.length; i++) {
				retval.add(cdoCols[i]);
			}
		return retval;

	}

	public void putAll(Map map) {
		throw new UnsupportedOperationException();
	}
}
