package mellano.bpm;

/**
 * Additional logical expressions contracts.
 */
public abstract class Logic {

    public static final String atch$and$Junction = "AND";
    public static final String atch$or$Junction = "OR";

    private Logic() {}

    /** And logical junction formula */
    public static boolean and(int numInputs,int numTrue) {return numTrue == numInputs;}

    /** Or logical junction formula */
    public static boolean or(int numInputs,int numTrue) {return numTrue > 0;}
}
