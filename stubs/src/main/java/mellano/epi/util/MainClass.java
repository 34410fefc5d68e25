/* Stand-in for the platform library (mellano.epi.util): common handling of a program's command line. */
package mellano.epi.util;

/**
 * Command-line handling shared by the product's programs.
 */
public class MainClass {

    /**
     * When the arguments ask for the version (-version or --version), prints the product version
     * and build date (from {@link Sys}) to standard output and returns true.
     */
    public static boolean checkForVersionArg(String[] args) {
        if (args == null) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            if ("-version".equalsIgnoreCase(args[i]) || "--version".equalsIgnoreCase(args[i])) {
                String version = Sys.getProperty("epi.version");
                String date = Sys.getProperty("epi.build.date");
                System.out.println("Version " + (version == null ? "unknown" : version)
                    + (date == null ? "" : ", built " + date));
                return true;
            }
        }
        return false;
    }
}
