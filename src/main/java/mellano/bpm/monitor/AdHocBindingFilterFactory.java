/*
 * Keeps one process-wide AdHocBindingFilter in a static field; get throws SingletonNotSetException
 * until set has stored one, and set refuses a second value until setNull clears the field.
 */
package mellano.bpm.monitor;

import mellano.bpm.Msg;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Owns the storage in which the class that really decides on adhoc binding resides.
 */
public class AdHocBindingFilterFactory {
	private static AdHocBindingFilter adhocBindingFilter;
	
	/**
	 * Private constructor blocks instances, so all access goes through the static methods.
	 */
	private AdHocBindingFilterFactory() {		
	}
	
	public static AdHocBindingFilter get() {
		if(adhocBindingFilter == null) { 
			throw new SingletonNotSetException(Msg.def.get(263, AdHocBindingFilter.class.getName(), "BPM Process Monitor Settings"));
		}
		return adhocBindingFilter;
	}
	
	public static void set(AdHocBindingFilter adhocBindingFilter) throws SingletonAlreadySetException {
		if(AdHocBindingFilterFactory.adhocBindingFilter != null) {
			throw new SingletonAlreadySetException(Msg.def.get(261, AdHocBindingFilter.class.getName()));
		}
		AdHocBindingFilterFactory.adhocBindingFilter = adhocBindingFilter;
	}

	public static void setNull() {
		adhocBindingFilter = null; 
	}
}
