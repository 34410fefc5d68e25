/* Stand-in for the configuration library (com.mellano.config): a node of a configuration tree. */
package com.mellano.config;

/**
 * A configuration node: a path and its text value.
 */
public class CNode {

    private final String m_Path;
    private final String m_Value;

    public CNode(String path, String value) {
        m_Path = path;
        m_Value = value;
    }

    /** True for the values "true", "yes", "on" and any non-zero number; false otherwise. */
    public boolean getBoolean() {
        if (m_Value == null) {
            return false;
        }
        String v = m_Value.trim();
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on")) {
            return true;
        }
        try {
            return Double.parseDouble(v) != 0;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    public String toString() {
        return m_Path + "=" + m_Value;
    }
}
