package mellano.epi.common.util.images;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

public class IconMgr {
	
	private static final Log log = LogManagerFactory.get().find(IconMgr.class);
	
	/**
	 * Resolved relative to this class's package; if the resource is missing the URL is null.
	 */
	private static URL blankURL = IconMgr.class.getResource("blank_24.png");
	
	private static ImageIcon blankIcon = new ImageIcon(blankURL,"blank_24.png");
	
	private static URL upaURL = IconMgr.class.getResource("upa_32.png");
		
	private static ImageIcon upaIcon = new ImageIcon(upaURL,"upa_32.png");
		
	
	/**
	 * Loads the named icon image based on the input siblingClass
	 * @param iconFileName name of the image file 
	 * @param siblingClass class used to locate the image file
	 * @return ImageIcon corresponding to the icon image; returns a blank icon 
	 * 			if not found
	 */
	public static ImageIcon getIconByNameAndClass(String iconFileName, Class siblingClass) {
		// Empty, blank or unresolvable names all give the shared blank icon, and only an
		// unresolvable name is logged.
		ImageIcon retValue = blankIcon;
		
		if ((iconFileName != null) && (!iconFileName.trim().equals(""))) {
			URL iconURL = siblingClass.getResource(iconFileName);
			if (iconURL != null) {
				retValue = new ImageIcon(iconURL,iconFileName);
			}
			else {
				if (log.canLogWarning()) {
					log.warning("Failed to find the icon named \"" + iconFileName + "\".");
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Loads the named icon image
	 * @param iconFileName name of the image file 
	 * @return ImageIcon corresponding to the icon image; returns a blank icon 
	 * if not found
	 */
	public static ImageIcon getIconByName(String iconFileName) {
		// Resolves names against the package of IconMgr.
		return getIconByNameAndClass(iconFileName, IconMgr.class);
	}
	
	/**
	 * Loads the named icon image's grayscale version
	 * @param iconFileName name of the image file
	 * @return ImageIcon corresponding to the GrayScale icon image; returns a blank icon
	 * if not found
	 */
	public static ImageIcon getGreyScaleIconByName(String iconFileName) {
		ImageIcon retValue = blankIcon;
		if ((iconFileName != null) && (!iconFileName.trim().equals(""))) {
			URL iconURL = IconMgr.class.getResource(iconFileName);
			if (iconURL != null) {
				retValue = new ImageIcon(iconURL,iconFileName);
				// setImage changes only this new ImageIcon, never the shared blankIcon, because
				// that branch always works on a fresh instance.
				Image grayImage = 
					IconMgr.createDisabledImage(retValue.getImage());
				retValue.setImage(grayImage);
			}
		}
		return retValue;
	}
	
	/**
	 * Creates a new gray <code>Image</code> object with the same contents.
	 *
	 * @param i the <code>Image</code>
	 * @return a gray <code>Image</code>
	 */
	public static Image createDisabledImage(Image i) {
		// Brighter gray with 60 percent lightening, the usual disabled look.
		GrayFilter filter = new GrayFilter(true, 60);
		ImageProducer prod = new FilteredImageSource(i.getSource(), filter);
		Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);
		return grayImage;
	}
	
	/**
	 * Dims the icon specified by the iconFilename
	 * @param iconFileName the icon filename
	 * @return ImageIcon corresponding to the dimmed icon image; returns a blank icon
	 * if not found
	 */
	public static ImageIcon getDimmedIconByName(String iconFileName) {
		ImageIcon retValue = blankIcon;
		if ((iconFileName != null) && (!iconFileName.trim().equals(""))) {
			URL iconURL = IconMgr.class.getResource(iconFileName);
			if (iconURL != null) {
				retValue = new ImageIcon(iconURL,iconFileName);
				Image dimmedImage = 
					DimmedFilter.createDimmedImage(retValue.getImage());
				retValue.setImage(dimmedImage);
			}
		}
		return retValue;
	}
	
	/**
	 * Provides a default icon for when no other icon is appropriate.
	 * The current implementation just provides a blank icon
	 * @return ImageIcon corresponding to the default icon image; a blank icon 
	 */
	public static ImageIcon getDefaultIcon() {
		return blankIcon;
	}
	
	/**
	 * Provides the default Dialog Icon
	 */
	public static ImageIcon getDefaultDialogIcon() {
		return upaIcon;
	}
	
	/**
	 * Provides the dialog icon based on the passed name.  If none found, provides the defaultDialogIcon.
	 */
	public static ImageIcon getDialogIconByName(String iconFileName) {
		// Falls back to the shared dialog icon without logging, unlike getIconByNameAndClass.
		ImageIcon retValue = upaIcon;
		if ((iconFileName != null) && (!iconFileName.trim().equals(""))){
			URL iconURL = IconMgr.class.getResource(iconFileName);
			if (iconURL != null) {
				retValue = new ImageIcon(iconURL,iconFileName);
			}
		}
		
		return retValue;
	}
	
	
}
