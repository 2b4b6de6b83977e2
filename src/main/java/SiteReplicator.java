/*
 * Mirrors a website onto the local disk by walking a queue of URLs from one host and saving each
 * one to a file under a root directory named after that host. The constructor seeds the queue with
 * the start URL. run then downloads each queued URL, picks a content analyzer for its MIME type,
 * and appends the links that analyzer returns, so the queue grows while it is being walked. An
 * optional observer is asked before every download and may abort the run. Storage paths mirror URL
 * paths, and a MIME type missing from the response is guessed from the stored file's extension.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.net.URLConnection;

public class SiteReplicator implements Runnable
{
	/**
	 * Crawl queue holding every URL ever queued, start URL first; entries are never removed, so it
	 * also serves as the seen set for CanFetch.
	 */
	Vector m_links = new Vector();
	URL m_site;
	String	m_rootdir;
	SiteReplicatorObserver m_observer;
	ContentAnalyzerFactory m_factory;
	String m_hostname;
	/**
	 * URLs saved successfully, and below it URLs whose download failed; CanDownload skips both.
	 */
	Vector m_fetched = new Vector();
	Vector m_notFound = new Vector();
	/**
	 * Static, so SetDefaultFileName changes the name for every instance; used when a URL path
	 * names a directory.
	 */
	private static String m_defaultFileName = "index.html";
	/**
	 * Maps a lowercase extension, dot included, to a MIME type; the empty key covers names with no
	 * extension. Filled once by the static block below.
	 */
	private static Hashtable m_extensionMap = new Hashtable();

	/**
	 * Created on the first HTML document and reused for all later ones.
	 */
	private HtmlContentAnalyzer m_htmlAnalyzer;

	/**
	 * Fallback when the factory gives no analyzer: only types starting with text/html get one, so
	 * "text/html; charset=utf-8" matches, while images and the like are saved but never scanned
	 * for links.
	 */
	ContentAnalyzer GetDefaultAnalyzer(String mimetype)
	{
		if (mimetype.startsWith("text/html"))	// a charset may follow
		{
			if (m_htmlAnalyzer == null)
			{
				m_htmlAnalyzer = new HtmlContentAnalyzer();
			}

			return m_htmlAnalyzer;
		}
		else
			return null;
	}

	static {
			m_extensionMap.put("", "content/unknown");
			m_extensionMap.put(".uu", "application/octet-stream");
			m_extensionMap.put(".saveme", "application/octet-stream");
			m_extensionMap.put(".dump", "application/octet-stream");
			m_extensionMap.put(".hqx", "application/octet-stream");
			m_extensionMap.put(".arc", "application/octet-stream");
			m_extensionMap.put(".o", "application/octet-stream");
			m_extensionMap.put(".a", "application/octet-stream");
			m_extensionMap.put(".bin", "application/octet-stream");
			m_extensionMap.put(".exe", "application/octet-stream");
			m_extensionMap.put(".z", "application/octet-stream");
			m_extensionMap.put(".gz", "application/octet-stream");
			m_extensionMap.put(".oda", "application/oda");
			m_extensionMap.put(".pdf", "application/pdf");
			m_extensionMap.put(".eps", "application/postscript");
			m_extensionMap.put(".ai", "application/postscript");
			m_extensionMap.put(".ps", "application/postscript");
			m_extensionMap.put(".rtf", "application/rtf");
			m_extensionMap.put(".dvi", "application/x-dvi");
			m_extensionMap.put(".hdf", "application/x-hdf");
			m_extensionMap.put(".latex", "application/x-latex");
			m_extensionMap.put(".cdf", "application/x-netcdf");
			m_extensionMap.put(".nc", "application/x-netcdf");
			m_extensionMap.put(".tex", "application/x-tex");
			m_extensionMap.put(".texinfo", "application/x-texinfo");
			m_extensionMap.put(".texi", "application/x-texinfo");
			m_extensionMap.put(".t", "application/x-troff");
			m_extensionMap.put(".tr", "application/x-troff");
			m_extensionMap.put(".roff", "application/x-troff");
			m_extensionMap.put(".man", "application/x-troff-man");
			m_extensionMap.put(".me", "application/x-troff-me");
			m_extensionMap.put(".ms", "application/x-troff-ms");
			m_extensionMap.put(".src", "application/x-wais-source");
			m_extensionMap.put(".wsrc", "application/x-wais-source");
			m_extensionMap.put(".zip", "application/zip");
			m_extensionMap.put(".bcpio", "application/x-bcpio");
			m_extensionMap.put(".cpio", "application/x-cpio");
			m_extensionMap.put(".gtar", "application/x-gtar");
			m_extensionMap.put(".shar", "application/x-shar");
			m_extensionMap.put(".sh", "application/x-shar");
			m_extensionMap.put(".sv4cpio", "application/x-sv4cpio");
			m_extensionMap.put(".sv4crc", "application/x-sv4crc");
			m_extensionMap.put(".tar", "application/x-tar");
			m_extensionMap.put(".ustar", "application/x-ustar");
			m_extensionMap.put(".snd", "audio/basic");
			m_extensionMap.put(".au", "audio/basic");
			m_extensionMap.put(".aifc", "audio/x-aiff");
			m_extensionMap.put(".aif", "audio/x-aiff");
			m_extensionMap.put(".aiff", "audio/x-aiff");
			m_extensionMap.put(".wav", "audio/x-wav");
			m_extensionMap.put(".gif", "image/gif");
			m_extensionMap.put(".ief", "image/ief");
			m_extensionMap.put(".jfif", "image/jpeg");
			m_extensionMap.put(".jfif-tbnl", "image/jpeg");
			m_extensionMap.put(".jpe", "image/jpeg");
			m_extensionMap.put(".jpg", "image/jpeg");
			m_extensionMap.put(".jpeg", "image/jpeg");
			m_extensionMap.put(".tif", "image/tiff");
			m_extensionMap.put(".tiff", "image/tiff");
			m_extensionMap.put(".ras", "image/x-cmu-rast");
			m_extensionMap.put(".pnm", "image/x-portable-anymap");
			m_extensionMap.put(".pbm", "image/x-portable-bitmap");
			m_extensionMap.put(".pgm", "image/x-portable-graymap");
			m_extensionMap.put(".ppm", "image/x-portable-pixmap");
			m_extensionMap.put(".rgb", "image/x-rgb");
			m_extensionMap.put(".xbm", "image/x-xbitmap");
			m_extensionMap.put(".xpm", "image/x-xpixmap");
			m_extensionMap.put(".xwd", "image/x-xwindowdump");
			m_extensionMap.put(".htm", "text/html");
			m_extensionMap.put(".html", "text/html");
			m_extensionMap.put(".text", "text/plain");
			m_extensionMap.put(".c", "text/plain");
			m_extensionMap.put(".cc", "text/plain");
			m_extensionMap.put(".c++", "text/plain");
			m_extensionMap.put(".h", "text/plain");
			m_extensionMap.put(".pl", "text/plain");
			m_extensionMap.put(".txt", "text/plain");
			m_extensionMap.put(".java", "text/plain");
			m_extensionMap.put(".rtx", "application/rtf");
			m_extensionMap.put(".tsv", "text/tab-separated-values");
			m_extensionMap.put(".etx", "text/x-setext");
			m_extensionMap.put(".mpg", "video/mpeg");
			m_extensionMap.put(".mpe", "video/mpeg");
			m_extensionMap.put(".mpeg", "video/mpeg");
			m_extensionMap.put(".mov", "video/quicktime");
			m_extensionMap.put(".qt", "video/quicktime");
			m_extensionMap.put(".avi", "application/x-troff-msvideo");
			m_extensionMap.put(".movie", "video/x-sgi-movie");
			m_extensionMap.put(".mv", "video/x-sgi-movie");
			m_extensionMap.put(".mime", "message/rfc822");
	}

	public SiteReplicator(String rootdir,String url) throws MalformedURLException
	{
		m_site = new URL(url);
		m_rootdir = rootdir;

		if (m_rootdir.charAt(m_rootdir.length()-1) != File.separatorChar)
			m_rootdir += File.separatorChar;

		m_rootdir += m_site.getHost();

		// Seeds the queue directly, bypassing CanFetch, because m_hostname is only set when run
		// starts.
		AddLink(null,m_site);
	}

	/**
	 * The host match is exact and case-sensitive against m_hostname; before run sets it,
	 * equals(null) returns false. sameFile ignores the #fragment, so anchors within one page are
	 * not queued twice.
	 */
	boolean CanFetch(URL url)
	{
		return url.getHost().equals(m_hostname) &&	// fetch objects from one host only
				!Contains(m_links, url);					// don't fetch urls already in the queue
	}


	public static void SetDefaultFileName(String name)
	{
		m_defaultFileName = name;
	}

	public void SetContentAnalyzerFactory(ContentAnalyzerFactory fac)
	{
		m_factory = fac;
	}

	/**
	 * Casts each element to URL, so the analyzer must return only URL objects; anything else
	 * throws ClassCastException.
	 */
	void AddLinks(URL doc,Vector links)
	{
		int count = links.size();

		for (int i=0;i<count;i++)
		{
			URL url = (URL)links.elementAt(i);

			if (CanFetch(url))
			{
				System.out.println("add: " + url.toString());
				AddLink(doc,url);
			}
		}
	}
	
	/**
	 * Copies the body of url into storage and returns its MIME type: the response header if
	 * present, else a guess from the storage file name, else "content/unknown".
	 */
	String Download(URL url,File storage) throws IOException
	{
		String contentType = null;
		InputStream in = null;
		OutputStream out = null;

		System.out.println("fetching: " + url.toString() + " ...");

		// The observer gets the local file name, not the URL; a false answer ends the whole run,
		// because run treats InterruptedIOException as a stop signal.
		if (m_observer != null && !m_observer.onUpdate(this,SiteReplicatorObserver.SR_GET,storage.getName()))
			throw new InterruptedIOException("SiteReplicatorObserver returned false");

		try
		{
			// fetch the content and write to destination storage

			URLConnection connection = url.openConnection();

			contentType = connection.getContentType();

			in = connection.getInputStream();
			out = new FileOutputStream(storage);
			byte[] buf = new byte[4096];
			// Starts at 1 so the loop body runs at least once; read returns -1 at end of stream,
			// which ends it.
			int n=1;

			while (n>0)
			{
				n = in.read(buf);

				if (n > 0)
					out.write(buf,0,n);
			}
			
			out.close();
			in.close();
		}
		catch (Exception e)
		{
			try
			{
				if (out != null)
					out.close();

				if (in != null)
					in.close();
			}
			catch (IOException ioe)
			{
			}

			// Any failure while connecting or copying becomes FileNotFoundException carrying the
			// URL, which run records in m_notFound so the URL is not tried again.
			throw new FileNotFoundException(url.toString());
		}

		// Storage ".../docs/guide.html" gives ".html" and so text/html; an extension missing from
		// the table yields null and falls through to the next step.
		if (contentType == null)
			contentType = guessContentTypeFromName(storage.toString());

		if (contentType == null)
			contentType = "content/unknown";

		return contentType;
	}

	/**
	 * Drops everything from the last '#', then takes an extension only if the last '.', '/' or '?'
	 * is a dot. "a/b.tar.GZ" gives ".gz" (octet-stream); "x.html?q" gives "" because the '?' comes
	 * later, so content/unknown.
	 */
	public static String guessContentTypeFromName(String fname)
	{
		String ext;
		int i = fname.lastIndexOf('#');

		if (i != -1) 
			fname = fname.substring(0, i);

		i = fname.lastIndexOf('.');
		i = Math.max(i, fname.lastIndexOf('/'));
		i = Math.max(i, fname.lastIndexOf('?'));

		if (i != -1 && fname.charAt(i) == '.')
			ext = fname.substring(i).toLowerCase();
		else 
			ext = "";

		return (String)m_extensionMap.get(ext);
	}

	/**
	 * Linear scan with sameFile, so URLs that differ only in their fragment count as equal.
	 */
	boolean Contains(Vector vector,URL url)
	{
		int count = vector.size();

		for (int i=0;i<count;i++)
		{
			URL element = (URL)vector.elementAt(i);

			if (url.sameFile(element))
				return true;
		}

		return false;
	}

	/**
	 * A URL already saved or already failed is skipped even if it is queued again.
	 */
	boolean CanDownload(URL url)
	{
		return !Contains(m_fetched, url) &&
				!Contains(m_notFound, url);
	}

	/**
	 * Strips any query, then maps the URL path under the root. A last segment with a dot is the
	 * file name; one without a dot becomes a directory holding the default file.
	 * "/docs/guide.html?v=1" gives root/docs/guide.html, "/docs/intro" gives
	 * root/docs/intro/index.html, and "/" or an empty path gives root/index.html.
	 */
	File AllocateStorage(URL url) throws IOException
	{
		String fileName = m_defaultFileName;
		String pathName = m_rootdir;
		String urlInfo = url.getFile();
		char pathSeparatorChar = File.separatorChar;
		int idx = urlInfo.indexOf('?');
		
		if (idx != -1)
			urlInfo = urlInfo.substring(0,idx);

		idx = urlInfo.lastIndexOf('/');

		if (idx != -1)
		{
			String urlFile = urlInfo.substring(idx+1);

			if (urlFile.length() > 0)
			{
				if (urlFile.lastIndexOf('.') != -1)
					fileName = urlFile;
				else
					idx = urlInfo.length();
			}
		}

		// idx is 0 when the only slash is the leading one, so the file goes directly in the root.
		if (idx > 0)
		{
			String urlPath = urlInfo.substring(0,idx);

			if (urlPath.length() > 0)
			{
				int len = urlPath.length();
				char[] buf = new char[len];

				urlPath.getChars(0,len,buf, 0);

				for (int i=0;i<len;i++)
				{
					if (buf[i] == '/')
						buf[i] = pathSeparatorChar;		// URLs always use '/'
				}

				// urlPath starts with '/', now a separator, so it joins the root, which has no
				// trailing separator.
				pathName = m_rootdir + String.valueOf(buf);
			}
		}
			
		// Appending a separator to both canonical paths stops a sibling such as ".../h2" from
		// passing as a prefix of root ".../h".
		File dir = new File(pathName);

		// ".." segments in the URL must not lead out of the root directory
		if (!(dir.getCanonicalPath() + File.separator).startsWith(new File(m_rootdir).getCanonicalPath() + File.separator))
			throw new IOException("outside root: " + pathName);

		if (!dir.exists())
		{
			// mkdirs also creates missing parents, including the host directory on the first URL.
			if (!dir.mkdirs())
				throw new IOException("DirectoryNotFound: " + pathName);
		}
		else
			System.out.println("dir exists: " + pathName);

		File file = new File(pathName,fileName);

		return file;
	}

	/**
	 * Appends without a duplicate check; AddLinks filters through CanFetch first, and the
	 * constructor adds to an empty queue.
	 */
	void AddLink(URL doc,URL link)
	{
		m_links.addElement(link);
	}

	public void run()
	{
		m_hostname = m_site.getHost();

		// Vector's enumeration rereads the element count on each step, so links appended during
		// the loop are visited too, in breadth-first order; the loop ends when no new links
		// remain.
		Enumeration links = m_links.elements();

		while (links.hasMoreElements())
		{
			URL url = (URL)links.nextElement();

			// FileNotFoundException and InterruptedIOException are subclasses of IOException, so
			// their catches must stay before the general one.
			try
			{
				if (CanDownload(url))
				{
					File storage = AllocateStorage(url);
					String contentType = Download(url,storage);
					ContentAnalyzer analyzer = null;

					// A factory analyzer takes precedence; the built-in HTML one is only the
					// fallback.
					if (m_factory != null)
						analyzer = m_factory.CreateContentAnalyzer(contentType);

					if (analyzer == null)
						analyzer = GetDefaultAnalyzer(contentType);

					if (analyzer != null)
					{
						InputStream istream = new FileInputStream(storage);
						// The saved file is analyzed rather than the network stream, so the
						// download is complete before links are extracted.
						Vector newLinks = analyzer.AnalyzeContent(url,istream);

						if (newLinks != null)
							AddLinks(url,newLinks);

						istream.close();
					}

					m_fetched.addElement(url);
				}
			}
			catch (FileNotFoundException e)
			{
				m_notFound.addElement(url);
				System.out.println("url not found: " + e.getMessage());
			}
			catch (InterruptedIOException e)
			{
				// aborted by the observer

				System.out.println("abort: " + e.getMessage());
				// Returns without sending SR_DONE to the observer.
				return;
			}
			catch (IOException e)
			{
				// Other I/O errors, such as the outside-root check, are only logged; the URL joins
				// neither list and the walk continues.
				System.out.println("io error: " + e.getMessage());
			}
		}

		// update Observer

		if (m_observer != null)
			m_observer.onUpdate(this,SiteReplicatorObserver.SR_DONE,"done");

		System.out.println("finished");
	}

	/**
	 * Set this before run starts, since it is consulted before every download.
	 */
	public void SetObserver(SiteReplicatorObserver observer)
	{
		m_observer = observer;
	}
}
