package mellano.bpm;

/**
  *<p>Service parameter.</p>
 * @model core
 **/
public class ServiceParameter {
   /**
    * Plain holder with no validation; every field may be null or unset.
    */
   private String name;
   private ServiceParameterType type;
   private String expr;
   private boolean createAsNeeded;
   /**
    * Defaults to false, as does createAsNeeded, until set.
    */
   private boolean truncateOutput;

   /**
    * Name of the attribute for output parameter
    **/
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * ServiceParameter type
    **/
   public ServiceParameterType getType() {
      return type;
   }

   public void setType(ServiceParameterType type) {
      this.type = type;
   }

   /**
    * Expression of BPSS parameter e.g. "{@BPSS}.process_id"
    **/
   public String getExpr() {
      return expr;
   }

   public void setExpr(String expr) {
      this.expr = expr;
   }

   /**
    * Set only if init() method uses createAsNeeded flag
    **/
   public boolean getCreateAsNeeded() {
      return createAsNeeded;
   }

   public void setCreateAsNeeded(boolean createAsNeeded) {
      this.createAsNeeded = createAsNeeded;
   }

   public boolean getTruncateOutput() {
      return truncateOutput;
   }

   public void setTruncateOutput(boolean truncateOutput) {
      this.truncateOutput = truncateOutput;
   }
}
