package mellano.bpm;

import mellano.epi.error.ApplicationException;

  /**
  * RootContextMappingException is thrown when unable to map attributes between root contexts
  * of a parent and sub-procInsts.
  */
public class RootContextMappingException extends ApplicationException  {
    static final long serialVersionUID = 1L;
  
    /** 
     * @param stepName the step name for which the mapping failed.
     * @param parentRootClsName the parent root context class for which the mapping failed.
     * @param childRootClsName the sub-procInst's root context class for which the mapping failed.
     * @param parentRootCtx the parent root context instance on which the mapping failed (may be null).
     * @param childRootCtx the child root context instance on which the mapping failed (may be null).
     * @param e the exception that caused this exception to be thrown.
     */
    public RootContextMappingException(String stepName,String parentRootClsName,
        String childRootClsName,RootContext parentRootCtx,RootContext childRootCtx,Exception e) {
        // String.valueOf turns null names into the text "null", so the message can always be
        // built; e must not be null because its class name is read.
        super(Msg.def.get(612, 
            e.getClass().getName(), 
            String.valueOf(stepName), 
            String.valueOf(parentRootClsName),
            String.valueOf(childRootClsName),
            ((parentRootCtx == null) ? "null" : parentRootCtx.getClass().getName()),
            ((childRootCtx == null) ? "null" : childRootCtx.getClass().getName())),e);
    }
    

}
