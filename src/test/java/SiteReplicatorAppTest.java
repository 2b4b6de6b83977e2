/*
 * The window as main builds it, run under a display (xvfb-run): the form and its layout,
 * Start, Stop, an invalid URL and closing the window.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that main opens; every test shares it through the static fields that start
 * sets once. Press fills the URL and directory fields and sends an action event to a button, and
 * WaitForStatus polls the status label until it shows the expected text. The replication tests
 * reuse SiteReplicatorTest's local server and write into a temporary folder. Closing the window is
 * checked in a JVM of its own that runs this class's main, and that JVM must exit with 0.
 */
public class SiteReplicatorAppTest
{
   @Rule public TemporaryFolder tmp = new TemporaryFolder();
   static SiteReplicatorApp app;
   static MainView view;

   @BeforeClass
   public static void start()
   {
      SiteReplicatorApp.main(new String[0]);
      Frame[] frames = Frame.getFrames();
      // main does not return the frame it shows, so the newest entry of Frame.getFrames is taken
      // as the app.
      app = (SiteReplicatorApp)frames[frames.length - 1];
      view = app.m_view;
   }

   // run by closesTheProgramWithTheWindow in a JVM of its own
   public static void main(String[] args)
   {
      start();
      app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING));
      // Reached only if handling WINDOW_CLOSING did not end the JVM; exit code 3 then fails
      // closesTheProgramWithTheWindow, which expects 0.
      System.exit(3);
   }

   static void Press(Button button, String url, String dir)
   {
      view.IDC_URL.setText(url);
      view.IDC_DIR.setText(dir);
      button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
   }

   static void WaitForStatus(String status) throws InterruptedException
   {
      // Waits at most 200 times 50 ms, about ten seconds, and then asserts, so a wait that runs
      // out reports the last status seen.
      for (int i=0;i<200 && !view.IDC_STATUS.getText().equals(status);i++)
         Thread.sleep(50);
      assertEquals(status, view.IDC_STATUS.getText());
   }

   @Test
   public void opensTheFormLaidOutInDialogUnits() throws Exception
   {
      assertTrue(app.isShowing());
      assertEquals("Site Replicator", app.getTitle());
      assertEquals(8, app.getComponentCount());
      // The view is already built, so a second CreateControls must answer false.
      assertFalse(view.CreateControls());
      Insets insets = app.getInsets();
      Dimension size = view.m_Layout.getDialogSize();
      assertEquals(new Dimension(insets.left + size.width + insets.right, insets.top + size.height + insets.bottom),
                   app.getSize());
      // The URL field's rectangle in dialog units is converted with the same font metrics and
      // shifted by the insets, just as layoutContainer places it.
      Rectangle r = view.m_Layout.ToPixels(new Rectangle(56, 15, 180, 14));
      r.translate(insets.left, insets.top);
      assertEquals(r, view.IDC_URL.getBounds());
      assertTrue(r.x > view.IDC_STATIC1.getBounds().x && r.x + r.width < app.getWidth());
   }

   @Test(timeout = 20000)
   public void startReplicatesTheSiteAndShowsDone() throws Exception
   {
      HttpServer server = SiteReplicatorTest.Serve(SiteReplicatorTest.Site(), null);
      try {
         Press(view.IDC_START, SiteReplicatorTest.Base(server), tmp.getRoot().getPath());
         WaitForStatus("done");
         assertTrue(new File(tmp.getRoot(), "127.0.0.1/sub/f.html").exists());
      } finally {
         server.stop(0);
      }
   }

   @Test(timeout = 20000)
   public void stopEndsTheRunBeforeItsNextFile() throws Exception
   {
      CountDownLatch hold = new CountDownLatch(1);
      // hold keeps the server from answering any request until countDown.
      HttpServer server = SiteReplicatorTest.Serve(SiteReplicatorTest.Site(), hold);
      try {
         Press(view.IDC_START, SiteReplicatorTest.Base(server), tmp.getRoot().getPath());
         // "index.html" shows while the first request is held, so Stop lands before any file has
         // arrived.
         WaitForStatus("index.html");
         Press(view.IDC_STOP, "", "");
         hold.countDown();
         WaitForStatus("stopped");
         // onUpdate saw a replicator that Stop had cleared and answered false, so bg.gif was never
         // stored.
         assertFalse(new File(tmp.getRoot(), "127.0.0.1/bg.gif").exists());
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void anEmptyUrlShowsAnErrorAndStartsNothing()
   {
      File dir = new File(tmp.getRoot(), "out");
      Press(view.IDC_START, "", dir.getPath());
      assertTrue(view.IDC_STATUS.getText().startsWith("invalid URL"));
      // The output directory was never created, which shows that no replication began.
      assertFalse(dir.exists());
      assertTrue(view.IDC_START.isEnabled() && app.isShowing());
   }

   @Test(timeout = 30000)
   public void closesTheProgramWithTheWindow() throws Exception
   {
      String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
      Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "SiteReplicatorAppTest")
         .inheritIO().start();
      assertTrue(p.waitFor(25, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
   }
}
