/*
 * Runtime exception that pairs a cause throwable with a fault-info id; only code in this package
 * can create it or read the id.
 */
package mellano.bpm;

import mellano.epi.error.EpiRuntimeException;

public class FaultInFaultResolverException extends EpiRuntimeException {
    static final long serialVersionUID = 1L;

    String m_faultInfoId;

    FaultInFaultResolverException(String msg, String faultInfoId, Throwable t) {
        super(msg, t);
        this.m_faultInfoId = faultInfoId;
    }

    String getFaultInfoId() {
        return m_faultInfoId;
    }
}
