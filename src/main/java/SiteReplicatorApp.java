/*
 * Starts the program: the "Site Replicator" window holding MainView's form. Start runs a
 * SiteReplicator on a thread of its own, whose progress shows in the status label; Stop makes the
 * running one abort before its next file.
 */
import java.awt.Event;
import java.net.MalformedURLException;

public class SiteReplicatorApp extends MainFrame implements SiteReplicatorObserver
{
   MainView m_view;
   // the replication that runs now; Stop clears it
   volatile SiteReplicator m_replicator;

   public SiteReplicatorApp()
   {
      super("Site Replicator");
      m_view = new MainView(this);
      m_view.CreateControls();
   }

   public boolean action(Event evt, Object arg)
   {
      if (evt.target == m_view.IDC_START)
      {
         try
         {
            SiteReplicator sr = new SiteReplicator(m_view.IDC_DIR.getText(), m_view.IDC_URL.getText());
            sr.SetObserver(this);
            m_replicator = sr;
            new Thread(sr).start();
         }
         catch (MalformedURLException e)
         {
            m_view.IDC_STATUS.setText("invalid URL: " + e.getMessage());
         }
         return true;
      }
      if (evt.target == m_view.IDC_STOP)
      {
         m_replicator = null;
         return true;
      }
      return false;
   }

   public boolean onUpdate(SiteReplicator sr, int state, String status)
   {
      if (sr != m_replicator)
      {
         m_view.IDC_STATUS.setText("stopped");
         return false;
      }
      m_view.IDC_STATUS.setText(status);
      return true;
   }

   public static void main(String args[])
   {
      new SiteReplicatorApp().show();
   }
}
