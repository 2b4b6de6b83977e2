/**
 * Picks a ContentAnalyzer to handle the given MIME type string.
 */
public interface ContentAnalyzerFactory
{
   public ContentAnalyzer CreateContentAnalyzer(String mime);
}
