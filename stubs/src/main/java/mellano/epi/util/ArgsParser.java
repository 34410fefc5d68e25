/* Stand-in for the platform library (mellano.epi.util): expands arguments kept in a file. */
package mellano.epi.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mellano.epi.error.EpiIllegalArgumentException;

/**
 * Expands a command line: each <code>&lt;fileOption&gt; &lt;file&gt;</code> pair (the option's
 * case ignored) is replaced by the arguments written in the file, so that secrets such as
 * credentials need not appear on the command line. In the file, arguments are separated by
 * white space, double quotes group an argument holding spaces, and lines starting with '#' are
 * comments.
 */
public class ArgsParser {

    private final String[] m_ProcessedArgs;

    public ArgsParser(String[] args, String fileOption) {
        List out = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (fileOption != null && args[i].equalsIgnoreCase(fileOption)) {
                if (i + 1 >= args.length) {
                    throw new EpiIllegalArgumentException("The option " + fileOption + " needs a file name");
                }
                out.addAll(readArgs(args[++i]));
            }
            else {
                out.add(args[i]);
            }
        }
        m_ProcessedArgs = (String[])out.toArray(new String[out.size()]);
    }

    public String[] getProcessedArgs() {
        return m_ProcessedArgs;
    }

    private static List readArgs(String fileName) {
        String text;
        try {
            InputStream in = new FileInputStream(fileName);
            try {
                text = IoUtil.readStream(in);
            }
            finally {
                in.close();
            }
        }
        catch (IOException e) {
            throw new EpiIllegalArgumentException("Cannot read the arguments file " + fileName, e);
        }
        return split(text);
    }

    /** The arguments written in <code>text</code>, as described above. */
    public static List split(String text) {
        List retval = new ArrayList();
        String[] lines = text.split("\r\n|\r|\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (line.trim().startsWith("#")) {
                continue;
            }
            StringBuffer cur = null;
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                    if (cur == null) {
                        cur = new StringBuffer();
                    }
                }
                else if (!quoted && Character.isWhitespace(c)) {
                    if (cur != null) {
                        retval.add(cur.toString());
                        cur = null;
                    }
                }
                else {
                    if (cur == null) {
                        cur = new StringBuffer();
                    }
                    cur.append(c);
                }
            }
            if (cur != null) {
                retval.add(cur.toString());
            }
        }
        return retval;
    }
}
