/*
 * Defines the shared base for content analyzers, which read a fetched document and return the URLs
 * it links to. Subclasses implement AnalyzeContent. SplitURL and ResolveURL help them build a
 * directory context and turn each link into an absolute URL.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public abstract class ContentAnalyzer
{
   public abstract Vector AnalyzeContent(URL doc, InputStream in) 
                                                 throws IOException;

   /**
    * Clears both buffers, then puts the last segment into doc if it has a dot, and puts everything
    * before the last slash into path. A last segment without a dot counts as part of the path. For
    * example, "/a/b/x.html" gives path "/a/b" and doc "x.html", while "/a/b" gives path "/a/b" and
    * an empty doc.
    */
   void SplitURL(URL url, StringBuffer path, StringBuffer doc) 
   {
      if (path != null)
         path.setLength(0);
      if (doc != null)
         doc.setLength(0);

      String urlInfo = url.getFile();
      if ( urlInfo.length() == 0 ) 
         return;

      String urlDoc = null;
      int idx = urlInfo.lastIndexOf('/');
      if ( idx != -1 )
         urlDoc = urlInfo.substring(idx + 1);
      else
         urlDoc = urlInfo;

      if ( urlDoc.length() > 0 ) 
      {
         if ( urlDoc.lastIndexOf('.') != -1 ) 
         {
            // found a document
            if (doc != null)
               doc.append(urlDoc);
         }
         else 
            // whole thing must be a path
            idx = urlInfo.length();
      }

      if ( idx > 0 ) 
      {
         String urlPath = urlInfo.substring(0, idx);
         if ( urlPath.length() > 0 && path != null) 
            path.append(urlPath);
      }
   }

/*
 * converts url to a full absolute url.
 * if it's a relative url then it's resolved against the page reference.
 */
   public URL ResolveURL(URL context, String url)
      throws MalformedURLException
   {
      if (url.length() == 0) 
         throw new MalformedURLException();
      // Any string containing ":/" is taken as already absolute.
      if (url.indexOf(":/") != -1) 
         return new URL(url);
      // A leading slash resolves from the root of the context's host; charAt is reached only after
      // the empty check above.
      if (url.charAt(0) == '/') 
         return new URL(context, url);

      // Relative links are resolved against the context, which must end in '/'; "../" segments
      // are taken out, so the same page is not fetched again under a longer name.
      return new URL(context, url);
   }
}
