package mellano.bpm.lite;

/**
 * Create a class that is extensible allowing additional optional parameters for creating 
 * a LiteProcInstFactory.
 */ 
public class LiteProcInstFactoryInput 
{
	 private String testTag;
	 
	 public void setTestTag(String testTag)
	 {
		 this.testTag = testTag;
	 }
	 
	 public String getTestTag()
	 {
		 return testTag;
	 }
 
}
