package mellano.bpm.lite;

////////////////////////////////////////////////
// a business process element (generic)
////////////////////////////////////////////////

public interface LiteBusProcElemInfo {
    //////////////////////
    // instance methods //
    //////////////////////

    public String getName();
    /**
     * Common identity details of any process element.
     */
    public String getDescription();
    public String getObjid();
}
