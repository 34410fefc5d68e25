/*
 * Command-line tool that prints one path-separator-joined list of absolute jar paths. args[0] is a
 * home directory, and the first -extpath or -extdir among the later arguments supplies a path list
 * whose entries are expanded into jars; without output from that, the list comes from lib/ext
 * under the home.
 */
package mellano.bpm;

import java.io.File;
import java.io.FilenameFilter;

public class PrintExtensionDir {
    public static void main(String[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 1; i < args.length; i++) {
            // Scanning starts at index 1 because args[0] is the home directory, and the break
            // means only the first matching option is used.
            if (args[i].equals("-extpath") || args[i].equals("-extdir")) {
                i++;
                String extPath = args[i];
                String pathEls[] = extPath.split(File.pathSeparator);

                for (int j = 0; j < pathEls.length; j++) {
                    String pathEl = pathEls[j];
                    // Empty entries, as from "a::b" on Unix, are skipped.
                    if ("".equals(pathEl)) continue;

                    addJarsFromPathEntry(out, pathEl);
                }
                break;
            }
        }
        if (out.length() == 0) {
            // If no -extpath or -extdir option gave anything, use lib/ext under the home directory in the first argument.
            File apmHome = new File(args[0]);
            File libDir = new File(apmHome, "lib");
            File extDir = new File(libDir, "ext");
            addJarsFromPathEntry(out, extDir.getAbsolutePath());
        }
        System.out.println(out.toString());
    }

    private static void addJarsFromPathEntry(StringBuffer out, String pathEntry) {
        File f = new File(pathEntry);
        // A plain file is added whatever its extension; a directory adds only its direct children
        // whose names end in .jar in any case, e.g. Lib.JAR.
        if (f.isFile()) {
            addToPath(out, f);
        } else if (f.isDirectory()) {
            File[] childFiles = f.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.toLowerCase().endsWith(".jar");
				}
            });

            for (int i = 0; i < childFiles.length; i++) {
                File child = childFiles[i];
                addToPath(out, child);
            }
        }
    }

    private static void addToPath(StringBuffer out, File f) {
        // The separator goes before every entry except the first.
        if (out.length() > 0)
            out.append(File.pathSeparator);
        out.append(f.getAbsolutePath());
    }
}
