/*
 * Replaceable singleton whose default sort does nothing; setSingleton installs a replacement and
 * returns the previous one so it can be restored.
 */
package mellano.bpm;

import java.util.Collection;

public class TestHelper {

    public static TestHelper setSingleton(TestHelper testHelper) {
        TestHelper retval = sgl;
        sgl = testHelper;
        return retval;
    }

    public static TestHelper sgl() {
        return sgl;
    }

    public void sort(Collection stuff) {
    }

    // the mostly no-op singleton.
    private static TestHelper sgl = new TestHelper();


}
