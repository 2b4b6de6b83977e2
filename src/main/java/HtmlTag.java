/*
 * One parsed HTML tag: its type, looked up from its name, and its attributes. Names are matched
 * without regard to case; values may be in double quotes, single quotes or bare. A name that is
 * not in the table, and an end tag such as "/a", get type 0.
 */
import java.util.Hashtable;

public class HtmlTag
{
   static final String[] m_names = { "a", "area", "body", "frame", "img" };
   static final int[] m_types = { 1, 6, 16, 38, 50 };

   int m_type;
   Hashtable m_params = new Hashtable();

   public static HtmlTag ParseTag(String text) throws HtmlException
   {
      HtmlTag tag = new HtmlTag();
      String s = text.trim();
      int len = s.length();
      int i = NameEnd(s, 0);

      if (len == 0)
         throw new HtmlException("empty tag");
      if (i == 0)
         throw new HtmlException("no name: " + s);

      String name = s.substring(0, i).toLowerCase();
      for (int t=0;t<m_names.length;t++)
      {
         if (m_names[t].equals(name))
            tag.m_type = m_types[t];
      }

      while (i < len)
      {
         // attribute name, then an optional '=' and value
         i = SkipSpace(s, i);
         int start = i;
         i = NameEnd(s, i);
         String param = s.substring(start, i).toLowerCase();
         String value = "";

         i = SkipSpace(s, i);
         if (i < len && s.charAt(i) == '=')
         {
            i = SkipSpace(s, i + 1);
            if (i < len && (s.charAt(i) == '"' || s.charAt(i) == '\''))
            {
               int end = s.indexOf(s.charAt(i), i + 1);
               if (end == -1)
                  throw new HtmlException("unterminated quote: " + s);
               value = s.substring(i + 1, end);
               i = end + 1;
            }
            else
            {
               start = i;
               while (i < len && !Character.isWhitespace(s.charAt(i)))
                  i++;
               value = s.substring(start, i);
            }
         }
         else if (i == start)
            i++;   // a stray character that starts no attribute

         if (param.length() > 0)
            tag.m_params.put(param, value);
      }
      return tag;
   }

   static int SkipSpace(String s, int i)
   {
      while (i < s.length() && Character.isWhitespace(s.charAt(i)))
         i++;
      return i;
   }

   static int NameEnd(String s, int i)
   {
      while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "='\"".indexOf(s.charAt(i)) == -1)
         i++;
      return i;
   }

   public int GetTagType()
   {
      return m_type;
   }

   public String GetParam(String name)
   {
      return (String)m_params.get(name.toLowerCase());
   }
}
