/* Stand-in for the platform library (mellano.epi.codegen): temporary files of the tools. */
package mellano.epi.codegen;

import java.io.File;
import java.io.IOException;

public class TempFileHelper {

    /** A new empty file in the temporary directory (java.io.tmpdir); the caller deletes it. */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        return File.createTempFile(prefix, suffix);
    }
}
