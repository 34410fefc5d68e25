/*
 * Describes one service call: an operation name, its parameters, a service name expression, and
 * three pairs of context-object and context-mapping arrays for input, output and asynchronous
 * output. Setters store the given array reference and getters return it unchanged. The only logic
 * is getNumMappedAsyncOutputs, which counts the asynchronous output contexts whose names appear in
 * a given map.
 */
package mellano.bpm;

import java.util.Map;

/**
  *<p>Service call.</p>
 * @model vellocity
 **/
public class ServiceCall {
    private String operationName;
    /**
     * Unlike the context arrays below, this stays null until setServiceParameters is called.
     */
    private ServiceParameter[] serviceParameters;
    /**
     * The six context arrays start as the shared zero-length arrays, so a new call can be iterated
     * without null checks.
     */
    private ContextObject[] inputContext = EMPTY_ContextObject_ARRAY;
    private ContextMapping[] inputMap = EMPTY_ContextMapping_ARRAY;
    private ContextObject[] outputContext = EMPTY_ContextObject_ARRAY;
    private ContextMapping[] outputMap = EMPTY_ContextMapping_ARRAY;
    private ContextObject[] asyncOutputContext = EMPTY_ContextObject_ARRAY;
    private ContextMapping[] asyncOutputMap = EMPTY_ContextMapping_ARRAY;
    private String m_ServiceNameExpr;

    public ServiceParameter[] getServiceParameters() {
        return serviceParameters;
    }

    public void setServiceParameters(ServiceParameter[] serviceParameters) {
        this.serviceParameters = serviceParameters;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    /**
     * Always returns null; the call keeps no name of its own.
     */
    public String getName() {
        return null;
    }

    /**
     * Discards its argument, so getName still returns null afterwards.
     */
    public void setName(String operationName) {
    }

    public ContextObject[] getInputContext() {
        return inputContext;
    }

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

    public ContextObject[] getAsyncOutputContext() {
        return asyncOutputContext;
    }

    public void setAsyncOutputContext(ContextObject[] asyncOutputContext) {
        this.asyncOutputContext = asyncOutputContext;
    }

    public ContextMapping[] getAsyncOutputMap() {
        return asyncOutputMap;
    }

    public void setAsyncOutputMap(ContextMapping[] asyncOutputMap) {
        this.asyncOutputMap = asyncOutputMap;
    }

    /**
     * Expression of the service name for partner link
     **/
    public String getServiceNameExpr() {
        return m_ServiceNameExpr;
    }

    /**
    * Sets value for serviceNameExpr
    * @param serviceNameExpr
    **/
    public void setServiceNameExpr(String serviceNameExpr) {
        m_ServiceNameExpr = serviceNameExpr;
    }

    /**
     * These are zero-length, so one instance can be shared by every call without any call's
     * contents reaching another.
     */
    private static final ContextObject[] EMPTY_ContextObject_ARRAY =
            new ContextObject[0];
    private static final ContextMapping[] EMPTY_ContextMapping_ARRAY =
            new ContextMapping[0];

    /**
    * Counts how many context objects e.g. parameters we are getting from async output
    * in @see asyncOutputs. 
    */
    int getNumMappedAsyncOutputs(Map asyncOutputs) {
        // Example: contexts named a, b and c with map keys b, c and x give 2. A name repeated in
        // the array is counted once per occurrence.
        int numMapped = 0;

        // Find how many out context objects does exist in given asyncOutput Map
        int num = asyncOutputContext.length;
        // Reads asyncOutputContext.length, so that field must not have been set to null.
        for (int i = 0; i < num; i++) {
            ContextObject ctx = asyncOutputContext[i];

            if (asyncOutputs.containsKey(ctx.getName()))
                numMapped++;
        }

        return numMapped;
    }


}
