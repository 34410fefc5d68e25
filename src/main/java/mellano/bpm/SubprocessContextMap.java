/*
 * Holds the context objects and mappings used on entry to and exit from a subprocess. Each array
 * starts as a shared empty array, so a getter returns a non-null array until a setter stores
 * something else, and setters keep the reference they are given.
 */
package mellano.bpm;

public class SubprocessContextMap {
  
  private ContextObject [] entryContext = EMPTY_ContextObject_ARRAY;
  private ContextMapping [] entryMap = EMPTY_ContextMapping_ARRAY;
  private ContextObject [] exitContext = EMPTY_ContextObject_ARRAY;
  private ContextMapping [] exitMap = EMPTY_ContextMapping_ARRAY;
  
  /**
   * Static fields are set when the class is initialized, before any instance exists, so the
   * instance fields above already see them.
   */
  private static final ContextObject [] EMPTY_ContextObject_ARRAY = new ContextObject [0];
  private static final ContextMapping [] EMPTY_ContextMapping_ARRAY = new ContextMapping [0];
  
  public ContextObject[] getEntryContext() {
    return entryContext;
  }
  public void setEntryContext( ContextObject[] entryContext ) {
    this.entryContext = entryContext;
  }
  public ContextMapping[] getEntryMap() {
    return entryMap;
  }
  public void setEntryMap( ContextMapping[] entryMap ) {
    this.entryMap = entryMap;
  }
  public ContextObject[] getExitContext() {
    return exitContext;
  }
  public void setExitContext( ContextObject[] exitContext ) {
    this.exitContext = exitContext;
  }
  public ContextMapping[] getExitMap() {
    return exitMap;
  }
  public void setExitMap( ContextMapping[] exitMap ) {
    this.exitMap = exitMap;
  }
}
