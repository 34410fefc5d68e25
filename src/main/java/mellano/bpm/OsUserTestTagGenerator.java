/*
 * Tags tests with the user.name system property, or null when it is unset.
 */
package mellano.bpm;

public class OsUserTestTagGenerator implements TestTagGenerator{

    public String getTestTag() {
	return System.getProperty("user.name", null);
    }

}
