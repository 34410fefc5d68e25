package mellano.bpm;

/**
 * The <code>Subprocess</code> class represents what
 * you see about a subprocess step at run time.  The subprocess
 * refers to the definition of the subprocess, <i>not</i> any
 * running instances of it.
 *
 */

public abstract class Subprocess extends Step{
  
    private static final long serialVersionUID = 1L;
    
    Subprocess(){
    }
    
    /**
     * Get the business Process this Subprocess Step
     * currently is pointing at.
     * 
     * @return      the business Process this Subprocess step currently is pointing at.
     */
    public BusinessProcess getProxiedBusProc() {
      ConfigCls.requireBpaCompatibility();
      // The cast assumes every concrete Subprocess is a SubprocessStep; any other subclass throws
      // ClassCastException.
      SubprocessStep me = (SubprocessStep) this;
      RootCreateInfo rootCreateInfo = new RootCreateInfo();
      // A new RootCreateInfo supplies the test tag, so the proxied process is resolved with that
      // object's default tag.
      return me.getProxiedProcess(rootCreateInfo.getTestTag());
    }
    
  	/**
  	 * Is the link to the process "dynamic"?
  	 * In other words, is this step going to use the latest
       *	 version of the Subprocess when it runs?
  	 */
    public boolean isDynamic() {
      ConfigCls.requireBpaCompatibility();
      SubprocessStep me = (SubprocessStep) this;
      return me.isUsingLatest();    	
    }
  
    /**
     * Is the root context being shared with the parent?
     * 
     * @return whether root context is being shared
     */
    public boolean isSharedRootSet() {
      ConfigCls.requireBpaCompatibility();
      SubprocessStep me = (SubprocessStep) this;
      // True only for shareParentCN; every other root-context action counts as not shared.
      return me.getRootContextAction() == RootContextAction.shareParentCN;
    }  
    
    
  }
