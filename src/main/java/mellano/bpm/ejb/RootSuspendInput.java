/*
 * Suspend options for a root process instance. The no-argument constructor keeps the inherited
 * removeCN, while passing null to the other constructor yields keepCN, so the two give different
 * results.
 */
package mellano.bpm.ejb;

import mellano.bpm.RendDepSuspAffects;

public class RootSuspendInput extends RootManageInput {
    static final long serialVersionUID = -6402715978988582100L;

    public RootSuspendInput() {
    }

    public RootSuspendInput( RendDepSuspAffects rendDepAffects ) {
        if ( rendDepAffects == null )
            rendDepAffects = RendDepSuspAffects.keepCN;
        setRendDepAffects( rendDepAffects );
    }
}
