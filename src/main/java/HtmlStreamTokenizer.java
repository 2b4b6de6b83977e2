/*
 * Splits an HTML stream into tokens for HtmlContentAnalyzer. A tag (type -3) has as its string value
 * the text between '<' and '>'; a '>' inside a quoted value does not end it. The text between tags
 * (type -4) and comments (type -5) come back as other types, and StreamTokenizer.TT_EOF ends the input.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

public class HtmlStreamTokenizer
{
   InputStream m_in;
   int m_peek = -1;
   int m_ttype;
   String m_sval;

   public HtmlStreamTokenizer(InputStream in)
   {
      m_in = new BufferedInputStream(in);
   }

   int Read() throws IOException
   {
      int c = m_peek;
      m_peek = -1;
      return (c != -1) ? c : m_in.read();
   }

   public int NextToken() throws IOException
   {
      StringBuffer buf = new StringBuffer();
      int c = Read();

      if (c == -1)
      {
         m_sval = null;
         return m_ttype = StreamTokenizer.TT_EOF;
      }
      if (c != '<')
      {
         // text up to the next tag, which is kept for the next call
         while (c != -1 && c != '<')
         {
            buf.append((char)c);
            c = m_in.read();
         }
         m_peek = c;
         m_sval = buf.toString();
         return m_ttype = -4;
      }

      // a comment ends only at "-->", and quotes count in tags alone
      int quote = 0;
      boolean comment = false;
      while ((c = m_in.read()) != -1)
      {
         int len = buf.length();

         if (c == '>' && quote == 0 && (!comment || (len >= 5 && buf.charAt(len-1) == '-' && buf.charAt(len-2) == '-')))
            break;
         if (!comment && (c == '"' || c == '\''))
         {
            if (quote == 0)
               quote = c;
            else if (quote == c)
               quote = 0;
         }
         buf.append((char)c);
         if (buf.length() == 3)
            comment = buf.toString().equals("!--");
      }
      m_sval = buf.toString();
      return m_ttype = comment ? -5 : -3;
   }

   public int GetTokenType()
   {
      return m_ttype;
   }

   public String GetStringValue()
   {
      return m_sval;
   }
}
