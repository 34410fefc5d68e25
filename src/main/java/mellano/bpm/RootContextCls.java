/*
 * Base class for persistent root contexts of a procInst, with a static factory that builds either
 * a transient instance in memory or a persistent one through the shared DataManager. create checks
 * its arguments, chooses the path by whether the class implements TransientRootContext, and calls
 * init with the owning procInst on either path before returning. When assertions are enabled, each
 * constructor call hands a not-yet-checked concrete class to ConfigCls for its obsolete-subclass
 * check, describing init(ProcInst) against init(Case).
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManager;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.reflect.CanBeTransient;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.Map;

public abstract class RootContextCls implements RootContext, Persistent, CanBeTransient  {

    /**
     * Names the primary-key attribute; RootContextFocus requires the same "Id" attribute when it
     * looks for the key column.
     */
    public static final String atch$RootContextCls$PrimaryKey  = "Id";

    /**
     * Initializes the context with its owning procInst. Does nothing by default.
     * @param procInst the owning procInst.
     */
     public void init(ProcInst procInst) {
     }
    /**
     * Holds class names already checked, each stored as both key and value, so the check is
     * skipped for a class once its name is here; it is static and shared by all instances and
     * threads.
     */
    private static  Map checkedRootContextClasses = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();
    protected RootContextCls() {
        // Because this sits inside an assert, the check runs only when assertions are enabled;
        // checkObsoleteBpa always returns true, so the assertion itself never fails.
        assert checkObsoleteBpa () : "should not fail";
    }
    private boolean checkObsoleteBpa () {
        Class cls = this.getClass();
        String clsName = cls.getName();
        if (checkedRootContextClasses.get (clsName) == null) {
            ConfigCls.checkForObsoleteBpaSubclass (cls,RootContextCls.class, new ConfigCls.ObsoleteMethodInfo[] { 
                new ConfigCls.ObsoleteMethodInfo (Msg.def.get(558,clsName),"init", new Class[] { ProcInst.class },"init",new Class[] { Case.class }   )
                } );
            checkedRootContextClasses.put(clsName,clsName);
        } 
        return true;
    }
    
    private static final DataManager dm = DataManagerFactory.get();
    /**
     * Removes this root context.
     */
    public void doRemove() {
        remove();
    }
    
    /**
     * Creates a root context instance of the given class for the owning procInst.
     */
    static RootContext create(Class rootContextCls, ProcInst owningProcInst) 
                throws DataManagerException {
        if (rootContextCls == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(545));
        } 
        if (owningProcInst == null) {
            throw new EpiIllegalArgumentException(Msg.def.get(550));
        }
        // verify rootContextCls is of correct type
        if (!RootContext.class.isAssignableFrom(rootContextCls)) {
            throw new EpiIllegalArgumentException(Msg.def.get(537,
                rootContextCls.getName()));                
        }
        RootContext rs = null;
        // Transient contexts skip the DataManager and get no generated id; they are allowed only
        // under a transient procInst, and otherwise an EpiIllegalArgumentException is raised.
        if (TransientRootContext.class.isAssignableFrom(rootContextCls)) {
            if (!owningProcInst.isTransient()) {
                throw new EpiIllegalArgumentException(Msg.def.get(586,
                    rootContextCls.getName(),
                    owningProcInst.getIdForLogging(),
                    owningProcInst.getBusProc().getDisplayName()));
            }
            try {
                rs =(RootContext) rootContextCls.newInstance();
            } catch (Exception e) {
                // Any exception from the no-arg construction, such as an inaccessible or abstract
                // class or a throwing constructor, is reported as a DataManagerException with the
                // cause attached.
                throw new DataManagerException(Msg.def.get(364,
                    rootContextCls.getName(),
                    owningProcInst.getIdForLogging(),
                    owningProcInst.getBusProc().getDisplayName()), e);
            }
        } 
        else {
            // Persistent contexts get an id derived from the owning procInst and the class, and
            // are then created through the shared DataManager under that id.
            String id = IdGeneratorFactory.get().getRootContextId(owningProcInst,rootContextCls);
            rs = (RootContext) dm.create(rootContextCls, id);
        }
        // Initialize.
        rs.init(owningProcInst);
        return rs;
    }
}
