/*
 * Builds a form inside a parent container: a start URL field, a local directory field, Start and
 * Stop buttons, and a status label. The constructor only stores the parent. CreateControls must
 * then be called to shrink the font, install a DialogLayout, size the parent and place each
 * control. Later calls do nothing.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

public class MainView
{

   Container m_Parent;
   /**
    * Becomes true only after a full build, so later CreateControls calls return false instead of
    * adding duplicate controls.
    */
   boolean m_fInitialized;
   DialogLayout m_Layout;

   /* Dialog Controls */ 
   Label IDC_STATIC1;
   TextField IDC_URL;
   Label IDC_STATIC2;
   TextField IDC_DIR;
   Button IDC_START;
   Button IDC_STOP;
   Label   IDC_STATUS;
   Label   IDC_STATIC4;

/*
 * MainView::CreateControls - Creates the controls in the view.
 *
 * Return Value:
 *  boolean - Returns true if successful, or false otherwise.
 */
   public boolean CreateControls() 
   {
      // Returns false when already built or when no parent was given.
      if ( !m_fInitialized && m_Parent != null ) 
      {
         if (!(m_Parent instanceof Container)) 
         {
            return false;
         }

         // Create a font with the name and style of the default font, size 8.
         Font OldFnt = m_Parent.getFont();
         // The size-8 font is derived only when the parent has a font; otherwise the parent's font
         // is left unchanged.
         if ( OldFnt != null ) 
         {
            Font NewFnt = new Font(OldFnt.getName(), OldFnt.getStyle(), 8);
            m_Parent.setFont(NewFnt);
         }

         // Create the LayoutManager
         m_Layout = new DialogLayout( m_Parent, 250, 121 );
         m_Parent.setLayout( m_Layout );
         // Creates the native peer, so insets() reports real border sizes for the resize below.
         m_Parent.addNotify();

         // Resize the parent to the correct size
         Dimension size = m_Layout.getDialogSize();
         // The window is grown by its border insets so the layout's full dialog size fits inside
         // them.
         Insets insets = m_Parent.insets();
         m_Parent.resize( insets.left + size.width + insets.right,
                         insets.top + size.height + insets.bottom );

         // Create the label "IDC_STATIC1" and set its position
         IDC_STATIC1 = new Label("URL:", Label.LEFT);
         // Every control follows the same pattern: it is added to the parent, then its rectangle
         // is registered with the layout through setShape.
         m_Parent.add( IDC_STATIC1 );
         m_Layout.setShape( IDC_STATIC1, 13, 18, 37, 8 );
         // Create the edit control "IDC_URL" and set its position
         IDC_URL = new TextField("");
         m_Parent.add( IDC_URL );
         m_Layout.setShape( IDC_URL, 56, 15, 180, 14);

         // Create the label "IDC_STATIC2" and set its position
         IDC_STATIC2 = new Label("Local Dir:", Label.LEFT);
         m_Parent.add( IDC_STATIC2 );
         m_Layout.setShape( IDC_STATIC2, 13, 39, 37, 8 );
         // Create the edit control "IDC_DIR" and set its position
         IDC_DIR = new TextField("");
         m_Parent.add( IDC_DIR );
         m_Layout.setShape( IDC_DIR, 56, 37, 180, 14);

         // Create the pushbutton "IDC_START" and set its position
         IDC_START = new Button("Start");
         m_Parent.add( IDC_START );
         m_Layout.setShape( IDC_START, 70, 62, 50, 14 );
         // Create the pushbutton "IDC_STOP" and set its position
         IDC_STOP = new Button("Stop");
         m_Parent.add( IDC_STOP );
         m_Layout.setShape( IDC_STOP, 130, 62, 50, 14 );
         // Create the label "IDC_STATUS" and set its position
         IDC_STATUS = new Label( "...", Label.LEFT);
         // Starts with placeholder text and sits to the right of the "Status:" label added next.
         m_Parent.add( IDC_STATUS );
         m_Layout.setShape( IDC_STATUS, 46, 94, 190, 8 );

         // Create the text label "IDC_STATIC4" and set its position
         IDC_STATIC4 = new Label("Status:", Label.LEFT);
         m_Parent.add( IDC_STATIC4 );
         m_Layout.setShape( IDC_STATIC4, 13, 94, 26, 8 );

         // Set last; the only earlier return happens before anything is changed.
         m_fInitialized = true;
         return true;
      } 
      else 
         return false;
   }

   /**
    * With a null parent, CreateControls always returns false.
    */
   public MainView(Container parent)
   {
      m_Parent = parent;
   }
}
