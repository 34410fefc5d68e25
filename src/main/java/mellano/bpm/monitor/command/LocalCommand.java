package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ServletExecutorCls;

/**
 * An abstract class defining the basic behavior of a local command
 * object, so its subclasses will have this common behavior.
 */
abstract class LocalCommand extends ServletExecutorCls {
    static final long serialVersionUID = 1L;

    /**
     * Local commands have no execution domain.
     */
    public String getExecDomain()
    {
       // Always null; subclasses that need a domain pass one to the implementation themselves.
       return null;
    } 
}
