/*
 * Declares a single check of whether a license is valid for a given proxy helper id.
 */
package mellano.bpm;

public interface CommonCboHelper {
	public boolean isLicenseValid(String proxyHelperId);
}
