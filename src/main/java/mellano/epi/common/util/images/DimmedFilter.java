/*
 * Makes a faded copy of an image by scaling each pixel's alpha by a fixed fraction while keeping
 * its color bits; createDimmedImage feeds the source through this filter and has the default
 * toolkit build the result.
 */
package mellano.epi.common.util.images;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

public class DimmedFilter extends RGBImageFilter {
    
    double fraction = .6;
    
    public DimmedFilter() {
        // Lets the filter run on palette entries instead of each pixel, which is valid because
        // filterRGB ignores x and y.
        canFilterIndexColorModel = true;
    }
    
    /**
     * Creates a new <code>Image</code> object with its alpha scaled to 60%.
     *
     * @param i the <code>Image</code>
     * @return a dimmed <code>Image</code>
     */
    public static Image createDimmedImage(Image i) {
        
        DimmedFilter filter = new DimmedFilter();
        ImageProducer prod = new FilteredImageSource(i.getSource(), filter);
        Image dimmedImage = Toolkit.getDefaultToolkit().createImage(prod);
        return dimmedImage;
    }
    
    public int filterRGB(int x, int y, int rgb) {
        int color = rgb & 0xFFFFFF;
        int alpha = (rgb >> 24) & 0xFF;
        // Example: an opaque alpha of 255 becomes floor(255 * 0.6) = 153.
        alpha = (int)Math.floor(alpha * fraction);
        return alpha << 24 | color;
    }    
}
