/* Stand-in for the platform library (mellano.epi.codegen): expands command files on a tool's command line. */
package mellano.epi.codegen;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import mellano.epi.util.ArgsParser;

/**
 * Expands command files: an argument "@file" is replaced by the arguments written in that file,
 * separated by white space; double quotes group an argument holding spaces, a line starting with
 * '#' is a comment, and a file may name further command files.
 */
public class CommandFile {

    public static String[] process(String[] args) throws IOException {
        List out = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            expand(args[i], out, 0);
        }
        return (String[])out.toArray(new String[out.size()]);
    }

    private static void expand(String arg, List out, int depth) throws IOException {
        if (!arg.startsWith("@") || arg.length() == 1) {
            out.add(arg);
            return;
        }
        if (depth > 16) {
            throw new IOException(Msg.def.get(Msg.expNestedTooDeepCN, arg.substring(1)));
        }
        String text = new String(Files.readAllBytes(Paths.get(arg.substring(1))), Charset.defaultCharset());
        List words = ArgsParser.split(text);
        for (int w = 0; w < words.size(); w++) {
            expand((String)words.get(w), out, depth + 1);
        }
    }
}
