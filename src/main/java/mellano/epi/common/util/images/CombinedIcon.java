package mellano.epi.common.util.images;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * Draws several icons side by side in list order, each centred vertically, with padding on every
 * side.
 */
public class CombinedIcon implements Icon{
    
	/** m_Icons
	 * A list of icons to be drawn
	 */
	private List m_Icons;
    
	/** m_Spacing
	 * The space between the adjacent images in pixels
	 */
	private int m_Spacing;
    
	/** m_Padding
	 * The padding in pixels added on each side
	 */
	private int m_Padding;
    
	/** m_Width
	 * The width of the final image in pixels
	 */
	private int m_Width;
    
	/** m_Height
	 * The height of the final image in pixels
	 */
	private int m_Height;
    
	/** CombinedIcon()
	 * Constructor
     *
	 * Parameters:
	 * icons - List of the icons to be unified
	 * spacing - The space between the adjacent images in pixels
	 * outsidePadding - The padding in pixels added on each side
	 */
	public CombinedIcon(List icons, int spacing, int outsidePadding){
		m_Spacing = spacing;
		m_Padding = outsidePadding;
		// The list is copied, so later changes to the caller's list do not affect the size worked
		// out here.
		m_Icons = new ArrayList(icons);
		m_Width = 0;
		m_Height = 0;
        
		for(int i = 0; i < m_Icons.size(); ++i){
			Icon icon = (Icon)m_Icons.get(i);
			m_Width += icon.getIconWidth();
			// Spacing is added after every icon, the last one too. With icons 16 and 24 wide,
			// spacing 2 and padding 3, width = 16+2+24+2+6 = 50.
			m_Width += spacing;
			m_Height = Math.max(m_Height, icon.getIconHeight());
		}
        
		m_Width += (2 * m_Padding);
		m_Height += (2 * m_Padding);
        
	} // CombinedIcon()
    
	/** getIconHeight() */
	public int getIconHeight(){
		return m_Height;
	}
    
	/** getIconWidth() */
	public int getIconWidth(){
        return m_Width;
	}
    
	/** paintIcon() */
	public void paintIcon(Component c, Graphics g, int x, int y){
        int xOffset = m_Padding;
        
        for(int i = 0; i < m_Icons.size(); ++i){
            Icon icon = (Icon)m_Icons.get(i);
            // Integer division rounds down, so an odd difference in height leaves the extra pixel
            // below the icon.
            int yOffset = (m_Height - icon.getIconHeight()) / 2;
            icon.paintIcon(c, g, x + xOffset, y + yOffset);
            xOffset += icon.getIconWidth();
            xOffset += m_Spacing;
        }
    } // paintIcon()
    
} // CombinedIcon class
