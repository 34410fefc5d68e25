/*
 * Replaceable singleton hook: the default addNextRace always returns true, and setSingleton
 * installs another instance, returning the previous one for restoring.
 */
package mellano.bpm;

public class TestAid {

    public static TestAid setSingleton(TestAid testAid) {
        TestAid retval = sgl;
        sgl = testAid;
        return retval;
    }

    public static TestAid sgl() {
        return sgl;
    }

    protected boolean addNextRace(StepInst stepInst, Flow outflow,
                                  ProcInst outflowProcInst)
    throws BpmOpFailedException {
        return true;
    }

    // the mostly no-op singleton.
    private static TestAid sgl = new TestAid();

}
