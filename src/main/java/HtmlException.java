/**
 * Checked exception; AnalyzeContent catches it around tag parsing and reports an invalid tag.
 */
public class HtmlException extends Exception
{
   public HtmlException()
   {
      super();
   }

   public HtmlException(String s)
   {
      super(s);
   }
}
