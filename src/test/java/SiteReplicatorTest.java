/*
 * Replication through SiteReplicator against a local HttpServer, and the rules it rests on:
 * link extraction, tag parsing, tokenizing, URL resolution, content types and storage paths.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SiteReplicatorTest
{
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   // Serves pages by path, 404 for the rest; a .dat page gets text/plain from the server, "/" gets
   // text/html with a charset, the rest no type. The answer waits for hold, when one is given.
   static HttpServer Serve(Hashtable pages, CountDownLatch hold) throws IOException
   {
      // Port 0 lets the system pick a free port; Base reads it back to build the start URL.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", ex -> {
         // An interrupted wait is ignored and the answer goes out anyway.
         try { if (hold != null) hold.await(); } catch (InterruptedException e) { }
         String path = ex.getRequestURI().getPath();
         String page = (String)pages.get(path);
         if (path.endsWith(".dat"))
            ex.getResponseHeaders().set("Content-Type", "text/plain");
         if (path.equals("/"))
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
         // A path with no page answers 404 with the body "no".
         byte[] body = (page == null ? "no" : page).getBytes();
         ex.sendResponseHeaders(page == null ? 404 : 200, body.length);
         ex.getResponseBody().write(body);
         ex.close();
      });
      server.start();
      return server;
   }

   static Hashtable Site()
   {
      Hashtable pages = new Hashtable();
      // The root page mixes link cases: a background attribute, a link inside a comment, an
      // absolute image path, an area pointing at a missing page, a different host, a
      // parent-directory link and an unknown extension.
      pages.put("/", "<html><body background=\"bg.gif\"><a href=\"sub/p.html\">p</a>"
         + "<!-- <a href=\"hidden.html\"> --><img src=\"/img.gif\"><map><area href=\"missing.html\"></map>"
         + "<a href=\"http://localhost:1/other.html\">other host</a>"
         + "<a href=\"../up.html\">outside</a><a href=\"data.zzz\">unknown type</a></body></html>");
      pages.put("/sub/p.html", "<frameset><frame src=\"f.html\"></frameset><a href=\"../\">up</a>");
      pages.put("/sub/f.html", "frame");
      pages.put("/bg.gif", "GIF89a");
      pages.put("/img.gif", "GIF89a");
      pages.put("/hidden.html", "x");
      pages.put("/other.html", "x");
      // The page exists, so up.html's absence from the events shows the link was skipped rather
      // than not found.
      pages.put("/../up.html", "x");
      pages.put("/data.zzz", "d");
      return pages;
   }

   static String Base(HttpServer server)
   {
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
   }

   Vector Run(SiteReplicator sr, int answerFalseAt)
   {
      Vector events = new Vector();
      // The observer answers false on the answerFalseAt-th call; -1 never matches, so the run goes
      // to its end.
      sr.SetObserver((r, state, status) -> {
         events.addElement(state + " " + status);
         return events.size() != answerFalseAt;
      });
      // run executes on the test thread, so every event has been recorded by the time it returns.
      sr.run();
      return events;
   }

   @Test(timeout = 20000)
   public void replicatesOneHostFollowingEachLinkOnce() throws Exception
   {
      Hashtable pages = Site();
      HttpServer server = Serve(pages, null);
      try {
         File dir = tmp.getRoot();
         SiteReplicator sr = new SiteReplicator(dir.getPath(), Base(server));
         Vector events = Run(sr, -1);

         // f.html comes last because only p.html links to it; missing.html is reported with state
         // 2 even though it gets no file; done has state 1.
         assertEquals("[2 index.html, 2 bg.gif, 2 p.html, 2 img.gif, 2 missing.html, 2 data.zzz, 2 f.html, 1 done]",
                      events.toString());
         File host = new File(dir, "127.0.0.1");
         assertEquals(pages.get("/"), Read(new File(host, "index.html")));
         assertEquals("frame", Read(new File(host, "sub" + File.separator + "f.html")));
         assertTrue(new File(host, "sub/p.html").exists() && new File(host, "img.gif").exists());
         assertFalse(new File(host, "missing.html").exists() || new File(host, "hidden.html").exists());
         assertFalse(new File(dir, "localhost").exists() || new File(host, "other.html").exists());
         assertFalse(new File(dir, "up.html").exists());
         assertEquals("d", Read(new File(host, "data.zzz")));
         // The one 404 is missing.html.
         assertEquals(1, sr.m_notFound.size());
      } finally {
         server.stop(0);
      }
   }

   @Test(timeout = 20000)
   public void observerAnsweringFalseAbortsBeforeTheNextFile() throws Exception
   {
      HttpServer server = Serve(Site(), null);
      try {
         Vector events = Run(new SiteReplicator(tmp.getRoot().getPath(), Base(server)), 2);
         // The second call, for bg.gif, answers false; index.html is already stored but bg.gif is
         // never written.
         assertEquals("[2 index.html, 2 bg.gif]", events.toString());
         assertTrue(new File(tmp.getRoot(), "127.0.0.1/index.html").exists());
         assertFalse(new File(tmp.getRoot(), "127.0.0.1/bg.gif").exists());
      } finally {
         server.stop(0);
      }
   }

   @Test(timeout = 20000)
   public void callersFactoryAndDefaultFileNameServeFirst() throws Exception
   {
      Hashtable pages = new Hashtable();
      pages.put("/", "<a href=\"list.dat\">list</a>");
      pages.put("/list.dat", "b.html\n");
      pages.put("/b.html", "b");
      HttpServer server = Serve(pages, null);
      // The default name is static, so the finally block restores "index.html" for the other
      // tests.
      SiteReplicator.SetDefaultFileName("start.htm");
      try {
         SiteReplicator sr = new SiteReplicator(tmp.getRoot().getPath(), Base(server));
         // The factory returns null for every type but text/plain; list.dat is still found from
         // the HTML root, so a null answer falls back to the built-in analyzer.
         sr.SetContentAnalyzerFactory(mime -> !mime.equals("text/plain") ? null : new ContentAnalyzer() {
            public Vector AnalyzeContent(URL doc, InputStream in) throws IOException
            {
               Vector links = new Vector();
               // The first line of the .dat page is taken as a link relative to that document.
               links.addElement(new URL(doc, new BufferedReader(new InputStreamReader(in)).readLine()));
               return links;
            }
         });
         sr.run();
         File host = new File(tmp.getRoot(), "127.0.0.1");
         assertTrue(new File(host, "start.htm").exists());
         assertFalse(new File(host, "index.html").exists());
         assertEquals("b", Read(new File(host, "b.html")));
      } finally {
         SiteReplicator.SetDefaultFileName("index.html");
         server.stop(0);
      }
   }

   @Test
   public void analyzerResolvesLinksAndSkipsBadOnes() throws Exception
   {
      // An empty src, a tag with no name, a p tag not in the table and an unquoted absolute frame
      // link are mixed in; only three links survive.
      String html = "<a href='ok.html'><img src=''>< ><A HREF='/r.html'><p class=x><frame src=http://o/x.html></a>";
      Vector links = new HtmlContentAnalyzer().AnalyzeContent(new URL("http://h/d/page.html"),
                                                              new ByteArrayInputStream(html.getBytes()));
      assertEquals("[http://h/d/ok.html, http://h/r.html, http://o/x.html]", links.toString());

      StringBuffer path = new StringBuffer(), doc = new StringBuffer();
      new HtmlContentAnalyzer().SplitURL(new URL("http://h/a/b"), path, doc);
      // The last segment "b" is kept as part of the path, leaving the document name empty.
      assertEquals("/a/b|", path + "|" + doc);
      new HtmlContentAnalyzer().SplitURL(new URL("http://h/a/b/x.html"), path, doc);
      // The same buffers are reused, and the result shows SplitURL replaces their contents instead
      // of appending.
      assertEquals("/a/b|x.html", path + "|" + doc);
   }

   @Test
   public void tagParsingTakesQuotesAndCaseAndRejectsBadTags() throws Exception
   {
      // A quoted '>' stays inside the value, names match in any case, and the bare ismap gets an
      // empty value.
      HtmlTag tag = HtmlTag.ParseTag(" IMG Alt='a > b' SRC=\"x.gif\" border=0 ismap");
      assertEquals(50, tag.GetTagType());
      assertEquals("x.gif|a > b|0|", tag.GetParam("src") + "|" + tag.GetParam("ALT") + "|"
                   + tag.GetParam("border") + "|" + tag.GetParam("ismap"));
      assertNull(tag.GetParam("href"));
      assertNotEquals(1, HtmlTag.ParseTag("/a href=x").GetTagType());
      // A blank tag, a tag with no name and an unterminated quote must each throw HtmlException.
      String[] bad = { " ", "=x", "a href=\"x" };
      for (int i=0;i<bad.length;i++)
      {
         try {
            HtmlTag.ParseTag(bad[i]);
            fail(bad[i]);
         } catch (HtmlException e) { }
      }
   }

   @Test
   public void tokenizerKeepsCommentsAndQuotedBracketsOutOfTags() throws Exception
   {
      HtmlStreamTokenizer tok = new HtmlStreamTokenizer(new ByteArrayInputStream(
         "text<!-- <a href=\"c.html\"> --><a title=\"1>0\" href=x>y</a>".getBytes()));
      StringBuffer tags = new StringBuffer();
      int count = 0;
      while (tok.NextToken() != StreamTokenizer.TT_EOF)
      {
         count++;
         if (tok.GetTokenType() == -3)
            tags.append("[" + tok.GetStringValue() + "]");
      }
      assertEquals("[a title=\"1>0\" href=x][/a]", tags.toString());
      // Five tokens: the leading text, the comment, the a tag, the text "y" and the end tag.
      assertEquals(5, count);
   }

   @Test
   public void contentTypeIsGuessedFromTheName()
   {
      assertEquals("image/gif", SiteReplicator.guessContentTypeFromName("a/b.GIF"));
      assertEquals("text/html", SiteReplicator.guessContentTypeFromName("x.html#part"));
      // The dot is in a directory name and the file part has none, so the type is unknown.
      assertEquals("content/unknown", SiteReplicator.guessContentTypeFromName("d.x/file"));
   }

   @Test
   public void storageDropsTheQueryAndStoresDirectoriesUnderTheDefaultName() throws Exception
   {
      SiteReplicator sr = new SiteReplicator(tmp.getRoot().getPath(), "http://h/");
      File host = new File(tmp.getRoot(), "h");
      // The query is dropped from the stored name.
      assertEquals(new File(host, "a" + File.separator + "b.html"), sr.AllocateStorage(new URL("http://h/a/b.html?x=1")));
      // A last segment with no extension becomes a directory, and the file goes inside it under
      // the default name.
      assertEquals(new File(host, "a" + File.separator + "c" + File.separator + "index.html"),
                   sr.AllocateStorage(new URL("http://h/a/c")));
      assertTrue(new File(host, "a/c").isDirectory());
   }

   static String Read(File file) throws IOException
   {
      return new String(java.nio.file.Files.readAllBytes(file.toPath()));
   }
}
