package mellano.bpm;

import java.util.Map;

/**
 * Extendable class for accessing standard variables - To be used as a lookup 
 * object for transactions' variables, or workflow instance variables that are
 * held in DB. 
 * 
 * <P>Implements standard operations that are needed when the variables container
 * is being used to represent data being held in a database.
 * 
 */
public abstract class StandardServerVariables extends VariablesBase {

    static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null after deserialization and every access then throws
     * NullPointerException until reassigned.
     */
    protected transient Map m_BackingMap = null;

    /**
     * The map is stored by reference; changes made through it show in this object, and the
     * reverse.
     */
    protected StandardServerVariables(Map backingMap) {

        m_BackingMap = backingMap;
    }

    /**
     * set the variable. 
     * @param varName variable name
     * @param varValue variable value (internal type)
    */
    protected void setVariable(String varName, Object varValue) {

        // Null keys and values are handled as the given map handles them.
        m_BackingMap.put(varName, varValue);
    }

    /**
         * get the value of a variable. 
         * @param varName variable name
         * @returns variable value (internal type)
    */
    protected Object getVariable(String varName) {

        // Returns null both for a missing name and for one stored as null.
        return m_BackingMap.get(varName);
    }

}
