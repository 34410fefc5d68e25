package mellano.bpm.lite;

import mellano.bpm.GenProcObjectOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  Specific ObjectOutputStream for LiteProc.
 */
public class LiteObjectOutputStream extends GenProcObjectOutputStream{

    /**
     * Instantiates a new lite object output stream.
     * 
     * @param out
     * <p><b>Class:</b><i>OutputStream</i></p>
     * @throws IOException
     * <p><b>Class:</b><i>IOException</i></p>
     */
    public LiteObjectOutputStream(OutputStream out) throws IOException {
        // Adds no behaviour of its own; all writing is done by GenProcObjectOutputStream.
        super(out);
    }
}
