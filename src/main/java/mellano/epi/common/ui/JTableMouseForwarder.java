package mellano.epi.common.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * JTable cells are only painted, not live components, so mouse events on button cells are sent on
 * to the JButton by hand.
 */
public class JTableMouseForwarder
  implements MouseListener
{

 private JTable targetTable = null;

 public JTableMouseForwarder(JTable table)
 {
   targetTable = table;
 }

 private void forward(MouseEvent e)
 {
   Point p = e.getPoint();

   int col = targetTable.columnAtPoint(p);
   int row = targetTable.rowAtPoint(p);
   Object cellContents;
   JButton button;
   MouseEvent newEvent;

   // rowAtPoint and columnAtPoint return -1 outside the table, so those events are dropped here.
   if( row < targetTable.getRowCount() && row >= 0 &&
       col < targetTable.getColumnCount() && col >= 0
     )
   {
   cellContents = targetTable.getValueAt(row, col);
   // This only acts when the model returns the JButton itself. GridTableModel returns the icon for
   // column 0, so nothing is forwarded for it.
   if(cellContents instanceof JButton){
     button = (JButton)cellContents;
     // The event is converted to the button's coordinate space before it is dispatched.
     newEvent = SwingUtilities.convertMouseEvent(targetTable, e, button);
     button.dispatchEvent(newEvent);
     // This is necessary so that when a button is pressed and released
     // it gets rendered properly.  Otherwise, the button may still appear
     // pressed down when it has been released.
     targetTable.repaint();
   }
   }
 }

 public void mouseClicked (MouseEvent e) { forward(e); }
 public void mouseEntered (MouseEvent e) { forward(e); }
 public void mouseExited  (MouseEvent e) { forward(e); }
 public void mousePressed (MouseEvent e) { forward(e); }
 public void mouseReleased(MouseEvent e) { forward(e); }
}
