/*
 * Serializable options for managing a root process instance, holding one RendDepSuspAffects choice
 * that starts as removeCN unless a subclass or caller sets another.
 */
package mellano.bpm.ejb;

import mellano.bpm.RendDepSuspAffects;

import java.io.Serializable;

public class RootManageInput implements Serializable {
    static final long serialVersionUID = 1876985433050909044L;

    private RendDepSuspAffects m_rendDepAffects = RendDepSuspAffects.removeCN;

    public void setRendDepAffects( RendDepSuspAffects rendDepAffects ) {
        m_rendDepAffects = rendDepAffects;
    }

    public RendDepSuspAffects getRendDepAffects( ) {
        return m_rendDepAffects;
    }

}
