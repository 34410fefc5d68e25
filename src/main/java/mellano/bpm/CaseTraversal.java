package mellano.bpm;

import java.util.Collection;

/**
 * BPA compatibility class describing a case traversal.
 */
public abstract class CaseTraversal {

    /**
     * Package-private, so subclasses live in this package; the non-abstract getters assume the
     * subclass is ProcInstTraversal.
     */
    CaseTraversal() {
    }

    /**
     * @return A collection of all Cases instances that exist under this traversal, including the
     * root case.
     */
    public Collection getAllCases() {
        // Fails unless BPA compatibility is enabled. The cast throws ClassCastException for any
        // other subclass.
        ConfigCls.requireBpaCompatibility();
        final ProcInstTraversal me = (ProcInstTraversal)this;
        return me.getAllProcInsts();
    }

    /**
     * @return A collection of all Case Step instances under this case traversal, including the steps 
     * of the root case.
     */
    public abstract Collection getAllStepInsts();

    /**
     * @return A collection of all Subcase instances under this case traversal.
     */
    public Collection getAllSubcases() {
        // Same BPA precondition and cast as getAllCases; subcases map to subprocess instances.
        ConfigCls.requireBpaCompatibility();
        final ProcInstTraversal me = (ProcInstTraversal)this;
        return me.getAllSubprocInsts();
    }

    /**
     * @return The case instance which is the root of the traversal.
     */
    public abstract ProcInst getTraversalRoot();
}
