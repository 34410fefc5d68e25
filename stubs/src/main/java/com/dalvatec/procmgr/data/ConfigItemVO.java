/* Stand-in for the older process engine (com.dalvatec.procmgr.data): a configuration item. */
package com.dalvatec.procmgr.data;

/**
 * A configuration item: its name and integer value.
 */
public class ConfigItemVO {

    private String m_Name;
    private int m_IValue;

    public ConfigItemVO() {
    }

    public ConfigItemVO(String name, int iValue) {
        m_Name = name;
        m_IValue = iValue;
    }

    public String getName() { return m_Name; }
    public int getIValue() { return m_IValue; }
}
