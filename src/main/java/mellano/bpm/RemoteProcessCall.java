/*
 * Holds what is needed to start a process in another execution domain: the process name and
 * version, a stub process name, the target domain, and the input and output context objects with
 * their mappings. Callers fill it through setters. The domain is given by name and turned into an
 * ExecutionDomain object when it is set.
 */
package mellano.bpm;

/**
 * A call information for starting a process in other (remote) execution domain. 
 */
public class RemoteProcessCall {

    private String processName;
    
    private String processVersion;
    
    private String stubProcessName;
    
    /**
     * Assigned only by setExecutionDomainName, so it stays null until that has been called.
     */
    private ExecutionDomain executionDomain;
    
    private ContextObject[] inputContext;
    
    private ContextMapping[] inputMap;
    
    private ContextObject[] outputContext;
    
    private ContextMapping[] outputMap;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String newval) {
        this.processName = newval;
    }

    public String getProcessVersion() {
        return processVersion;
    }

    public void setProcessVersion(String newval) {
        this.processVersion = newval;
    }

    public String getStubProcessName() {
        return stubProcessName;
    }

    public void setStubProcessName(String newval) {
        this.stubProcessName = newval;
    }

    /**
     * Write-only attribute; reading it is not supported.
     */
    public String getExecutionDomainName() {
        throw new AssertionError("do not call");
    }

    /**
     * Resolves the named execution domain and stores it.
     */
    public void setExecutionDomainName(String newval) {
        // The name is resolved once, here, so getExecutionDomain returns the object found at this
        // moment. The cast requires the factory to hand back an ExecutionDomainsCls.
        ExecutionDomainsCls execDom =
            (ExecutionDomainsCls)ExecutionDomainFactory.get();
        executionDomain = execDom.getNamedExecutionDomain(newval);
    }

    public ExecutionDomain getExecutionDomain() {
        return executionDomain;
    }
    
    public ContextObject[] getInputContext() {
        return inputContext;
    }

    /**
     * Each of the four array setters keeps the caller's array reference as given. Changing the
     * array afterwards therefore changes this call's contents too.
     */
    public void setInputContext(ContextObject[] inputContext) {
        this.inputContext = inputContext;
    }

    public ContextMapping[] getInputMap() {
        return inputMap;
    }

    public void setInputMap(ContextMapping[] inputMap) {
        this.inputMap = inputMap;
    }

    public ContextObject[] getOutputContext() {
        return outputContext;
    }

    public void setOutputContext(ContextObject[] outputContext) {
        this.outputContext = outputContext;
    }

    public ContextMapping[] getOutputMap() {
        return outputMap;
    }

    public void setOutputMap(ContextMapping[] outputMap) {
        this.outputMap = outputMap;
    }

}
