package mellano.bpm;

import mellano.epi.error.LoggedRuntimeException;

/**
 * Exception class for throw fault specific exceptions.
 */
public class ThrowFaultException extends LoggedRuntimeException {

    static final long serialVersionUID = 1L;

     /**
      * Only code in this package can create it.
      */
     ThrowFaultException(String s){
        super(s);
    }

}
