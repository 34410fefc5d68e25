/*
 * Stands in for a process instance's runtime variable map while putting off the getRtVar call
 * until the map is used. create hands back the real map at once when the context instance is
 * determined and loaded. Otherwise, every Map method of the returned LazyVar first fetches
 * getRtVar once, keeps it as the delegate and forwards the call, so writes land in the real map.
 */
package mellano.bpm;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class LazyVar implements Map {
	private ProcInst m_ProcInst;
	private Map m_Delegate;
	
	static Map create(ProcInst procInst) {
		// && short-circuits, so getContextInst is only called once the context attribute is
		// determined.
		if (procInst.isDetermined(ProcInst.contextInstAtrCN)
				&& procInst.getContextInst().isLoaded()) {
			return procInst.getRtVar();
		}
		// m_ProcInst is only set here; each Map method relies on it being non-null for the first
		// fetch.
		LazyVar retval = new LazyVar();
		retval.m_ProcInst = procInst;
		return retval;
	}
	
	public void clear() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		m_Delegate.clear();
	}
	public boolean containsKey(Object key) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.containsKey(key);
	}
	public boolean containsValue(Object value) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.containsValue(value);
	}
	public Set entrySet() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.entrySet();
	}
	/**
	 * equals and hashCode also trigger the fetch and then answer exactly as the delegate map does.
	 */
	public boolean equals(Object o) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.equals(o);
	}
	public Object get(Object key) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.get(key);
	}
	public int hashCode() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.hashCode();
	}
	public boolean isEmpty() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.isEmpty();
	}
	public Set keySet() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.keySet();
	}
	public Object put(Object key, Object value) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.put(key, value);
	}
	public void putAll(Map t) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		m_Delegate.putAll(t);
	}
	public Object remove(Object key) {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.remove(key);
	}
	public int size() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.size();
	}
	public Collection values() {
		if (m_Delegate == null) {
			m_Delegate =  m_ProcInst.getRtVar();
		}
		return m_Delegate.values();
	}

}
