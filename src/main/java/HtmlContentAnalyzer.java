/*
 * Extracts links from an HTML stream. It builds a directory context from the document URL,
 * tokenizes the input and parses each tag token. It picks the tag's link parameter by tag type,
 * resolves it to an absolute URL and collects it. Bad tags and malformed links print a message and
 * are skipped.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class HtmlContentAnalyzer extends ContentAnalyzer 
{
   public static final String m_mimetype = "text/html";

   public Vector AnalyzeContent(URL doc, InputStream in) 
                                                 throws IOException
   {
      System.out.println("analyzing: "+doc.toString());

      Vector  links = new Vector();
      URL  context = null;
      StringBuffer path = new StringBuffer();
      SplitURL(doc, path, null);
      if (path.length() == 0) 
         context = new URL(doc, "/");
      else 
         context = new URL(doc, path.toString() + '/');
        path = null; 

      HtmlStreamTokenizer tok = new HtmlStreamTokenizer(in);
      while ( tok.NextToken() != StreamTokenizer.TT_EOF ) 
      {
         int ttype = tok.GetTokenType();
         // token type -3 is a tag
         if (ttype == -3) 
         {
            // A failure here affects only this token, and the loop goes on to the next one.
            try {
               HtmlTag tag = HtmlTag.ParseTag(tok.GetStringValue());
               String ref = HandleTag(tag);
               if (ref != null) 
               {
                  URL url = ResolveURL(context, ref);
                  if (url != null)
                     links.addElement(url);
                  url = null;
               }
               tag = null; ref = null;
            }
            catch(HtmlException e) 
            {
               System.out.println("invalid tag: " + tok.GetStringValue());
            }
            catch(MalformedURLException e)
            {
               System.out.println("malformed link");
            }
         }
      }

      tok = null;
      context = null;

      return links;
   }

   public String HandleTag(HtmlTag tag) 
   {
      int tagtype = tag.GetTagType();
      String value = null;
      // pick the parameter that holds the link for each tag type
      switch (tagtype) 
      {
         case 1:
         case 6:
            value = tag.GetParam("href");
            break;
         case 38:
         case 50:
            value = tag.GetParam("src");
            break;
         case 16:
            value = tag.GetParam("background");
            break;
      }
      // Stays null for unlisted tag types, which AnalyzeContent treats as no link.
      return value;
   }
}
