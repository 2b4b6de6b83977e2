/**
 * Receives crawl progress; returning false for an SR_GET update aborts the crawl.
 */
public interface SiteReplicatorObserver
{
	int SR_DONE = 0x01;
	int SR_GET = 0x02;
	int SR_ERROR = 0x04;

    boolean onUpdate(SiteReplicator sr,int state,String status);
}
