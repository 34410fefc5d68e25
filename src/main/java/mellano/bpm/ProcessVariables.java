package mellano.bpm;

import java.io.Serializable;

/** Access to the variables of a process instance.
 */
public interface ProcessVariables
{
    /** get variable pointed at by name variable.
     */
	public abstract Object get(final String varname);
    /** set Variable pointed at by name to the given value.
     */    
	public abstract void put(final String pvname, final Serializable obj);    
}
