/*
 * Places components at rectangles given in dialog units, inside the parent's insets. A horizontal
 * unit is a quarter of the average character width of the parent's font, a vertical unit an
 * eighth of its character height. The font is taken when sizes are asked for, since a Frame has
 * none until addNotify.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

public class DialogLayout implements LayoutManager
{
   Container m_parent;
   Dimension m_size;
   Hashtable m_shapes = new Hashtable();

   public DialogLayout(Container parent, int width, int height)
   {
      m_parent = parent;
      m_size = new Dimension(width, height);
   }

   Rectangle ToPixels(Rectangle r)
   {
      FontMetrics fm = m_parent.getFontMetrics(m_parent.getFont());
      String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
      int charWidth = fm.stringWidth(chars) / chars.length();
      int charHeight = fm.getHeight();

      return new Rectangle(r.x * charWidth / 4, r.y * charHeight / 8,
                           r.width * charWidth / 4, r.height * charHeight / 8);
   }

   public Dimension getDialogSize()
   {
      Rectangle r = ToPixels(new Rectangle(0, 0, m_size.width, m_size.height));
      return new Dimension(r.width, r.height);
   }

   public void setShape(Component comp, int x, int y, int width, int height)
   {
      m_shapes.put(comp, new Rectangle(x, y, width, height));
   }

   public void addLayoutComponent(String name, Component comp)
   {
   }

   public void removeLayoutComponent(Component comp)
   {
      m_shapes.remove(comp);
   }

   public Dimension preferredLayoutSize(Container parent)
   {
      Dimension size = getDialogSize();
      Insets insets = parent.insets();
      return new Dimension(insets.left + size.width + insets.right,
                           insets.top + size.height + insets.bottom);
   }

   public Dimension minimumLayoutSize(Container parent)
   {
      return preferredLayoutSize(parent);
   }

   public void layoutContainer(Container parent)
   {
      Insets insets = parent.insets();
      int count = parent.countComponents();

      for (int i=0;i<count;i++)
      {
         Component comp = parent.getComponent(i);
         Rectangle r = (Rectangle)m_shapes.get(comp);

         if (r != null)
         {
            r = ToPixels(r);
            comp.reshape(insets.left + r.x, insets.top + r.y, r.width, r.height);
         }
      }
   }
}
