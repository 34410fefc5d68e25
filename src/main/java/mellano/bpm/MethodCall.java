package mellano.bpm;

/**
 * A named method call with the context mappings applied before and after it.
 */
public class MethodCall {
    private String name;

    private ContextMapping[] inputMap;

    private ContextMapping[] outputMap;

    public MethodCall() {
    }

    /**
     * Gets the name of the method to be called
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the method to be called
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the input mappings to be applied for method call.
     */
    public ContextMapping[] getInputMap() {
        // Returns the stored array itself, not a copy, so changes to it affect this call.
        return inputMap;
    }

    /**
     * Sets the input mappings to be applied for method call.
     */
    public void setInputMap(ContextMapping[] inputMap) {
        // Stores the array as given; null is accepted.
        this.inputMap = inputMap;
    }

    /**
     * Gets the output mappings to be applied for method call.
     */
    public ContextMapping[] getOutputMap() {
        return outputMap;
    }

    /**
     * Sets the output mappings to be applied for method call.
     */
    public void setOutputMap(ContextMapping[] outputMap) {
        this.outputMap = outputMap;
    }
}
