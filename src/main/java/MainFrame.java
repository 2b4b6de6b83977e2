/*
 * Top-level window whose closing ends the whole program.
 */
import java.awt.Event;
import java.awt.Frame;

class MainFrame extends Frame
{
   public MainFrame(String str)
   {
      super(str);
   }

   public boolean handleEvent(Event evt) 
   {
      switch (evt.id) 
      {
         case Event.WINDOW_DESTROY :
            // Closing this frame exits the entire process, not just the window.
            dispose();
            System.exit(0);
            return true;
         default :
            return super.handleEvent(evt);
      }
   }
}
