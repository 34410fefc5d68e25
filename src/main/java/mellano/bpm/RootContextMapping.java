package mellano.bpm;

/**
 * Pairs a root context attribute name with an expression used when mapping between root contexts.
 */
public class RootContextMapping {
    private String attributeName;
     private String expr;
    /**
     * @return Returns the attributeName.
     */
    public String getAttributeName() {
        return attributeName;
    }
    /**
     * @param attributeName The attributeName to set.
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }
    /**
     * @return Returns the expr.
     */
    public String getExpr() {
        return expr;
    }
    /**
     * @param expr The expr to set.
     */
    public void setExpr(String expr) {
        this.expr = expr;
    }
}
