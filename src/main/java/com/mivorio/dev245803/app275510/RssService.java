package com.mivorio.dev245803.app275510;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.a.a.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RssService extends IntentService {
    /**
     * Stays -1 until the first intent with extras arrives; each such intent overwrites it.
     */
    private long channelId = -1;
    private String feedUrl = "";
    /**
     * The Handler made in onCreate; the service holds it, as nothing else does.
     */
    private Handler handler = null;
    /**
     * Static so onDestroy can reach the parser of the feed being handled; it is shared by every
     * instance.
     */
    private static a_2 parser = null;
    private FeedProcessor feedProcessor = new FeedProcessor();
    private FeedDatabaseWriter feedWriter = null;
    /**
     * Static counter of started feeds; FEED_PROCESSED is broadcast only when it falls back to
     * zero.
     */
    private static int pendingFeedCount = 0;

    public RssService()
    {
        super("RssService");
    }

    /**
     * Messages are posted to the Handler made in onCreate, so they run on the thread that created
     * the service rather than the worker thread. Before onCreate there is no Handler and the
     * message is dropped.
     */
    private void postMessage(String message)
    {
        if (handler != null)
        {
            handler.post(new ErrorMessagePoster(this, message));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        handler = new Handler();
    }

    @Override
    public void onDestroy()
    {
        // Calls a() on any parser still registered when the service is destroyed, then clears the
        // reference.
        if (parser != null)
        {
            parser.a();
            parser = null;
        }
        super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {

        Bundle args = intent.getExtras();
        // Reset on every intent, so an intent without extras does not reuse the previous URL.
        feedUrl = "";

        if(args != null)
        {
            channelId = args.getLong("CHANNEL_ID");
            feedUrl = args.getString("URL");
            boolean bMediaSupport = args.getBoolean("MEDIA_SUPPORT");
            boolean bFlickr = args.getBoolean("FLICKR_ACTIVITY", false);
            boolean bYouTube = args.getBoolean("YOU_TUBE_FEED", false);
            // YouTube feeds never use the plain media rules; the YouTube flag still makes the
            // writer handle media below.
            if (bYouTube) {
                bMediaSupport = false;
            }

            Intent bcIntent = new Intent();
            bcIntent.setAction("com.mivorio.dev245803.app275510.intent.action.FEED_STARTING");
            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bcIntent.putExtra("URL", feedUrl);
            bcIntent.putExtra("STARTING", true);
            sendBroadcast(bcIntent);
            // Incremented after FEED_STARTING is sent and decremented once per intent after either
            // branch, so starts and finishes stay balanced.
            pendingFeedCount++;

            a_2 localParser;
			
			// Check to see if the is a Flickr Activity request and if so use
			// special handling
			
			if (bFlickr)
			{
				ContentResolver cr = getContentResolver();
				feedWriter = new FeedDatabaseWriter(cr, channelId, true);
				// The Flickr branch sets a bare package name as the user agent; the other branch
				// prefixes it with Mozilla/5.0.
				System.setProperty("httpclient.useragent", "com.mivorio.dev245803.app275510");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				
				try
				{
					HttpGet request = new HttpGet(feedUrl);
					HttpConnectionParams.setSoTimeout(params, 10000);
					// Redirects are followed, so a feed that has moved is read from its new place.
					HttpClientParams.setRedirecting(params, true);
					HttpResponse response = client.execute(request);
					

					InputStream in = response.getEntity().getContent();
					Header contentEncoding = response.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}
					
					PushbackInputStream bis = null;
					try 
					{
						bis = new PushbackInputStream(in, 1024);
						
						
						List<com.a.a.a.b> handlerList = new ArrayList<com.a.a.a.b>();							
						feedProcessor.addRules(handlerList, new RssItemParser(true), true, false, false);
						
						com.a.a.a.b[] rules = handlerList.toArray(new com.a.a.a.b[handlerList.size()]);
						
						localParser = new a_2(rules);
						
						// Published in the static field so onDestroy can reach the running parser.
						parser = localParser;
						
						localParser.a(bis, feedWriter);
					}
					catch(com.a.a.d e)
					{
						postMessage("Error parsing XML");
					}
					catch (Exception e)
					{
						postMessage(e.getMessage());
					}
					finally
					{
						// The pushback wrapper is closed first, then the raw stream is closed as
						// well.
						if (bis != null)
						{
							bis.close();
                        }

						in.close();
					}
							
				} catch (UnknownHostException e) {
					postMessage("Unable to resolve host, your data connection appears to be unavailable.");
					
				} catch (IOException e) {
					postMessage(e.getMessage());
					
				} catch (IllegalArgumentException e){
					postMessage(e.getMessage());
					
				} catch (IllegalStateException e) {
					postMessage("Invalid URL unable to process data.");
				}
			}
			else
			{
				ContentResolver cr = getContentResolver();
				feedWriter = new FeedDatabaseWriter(cr, channelId, 
                        (bMediaSupport | bYouTube));
				System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev245803.app275510)");
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				
				try 
				{
					HttpGet request = new HttpGet(feedUrl);
					HttpConnectionParams.setSoTimeout(params, 10000);
					params.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev245803.app275510)");
					HttpClientParams.setRedirecting(params, true);
                	HttpResponse response = client.execute(request);
                
                    InputStream in = response.getEntity().getContent();
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        in = new GZIPInputStream(in);
                    }
					PushbackInputStream bis = null;
				
					try 
					{
						// Create a Push-back stream which can be used to peek at the feed to see
						// if this is either a RDF or Atom feed.  Since the Push-back buffer will
						// already have some bytes when it is passed to the XmlPullParser framework
						// we need to be sure if we loop return the bytes back using unread().
						// Set the buffer size to 1k to ensure that we can hold the entire <rdf:header
						// in the buffer in case this is a RDF feed.
						
						bis = new PushbackInputStream(new BomSkippingInputStream(in), 1024);
						
						// Up to 1024 bytes are read to sniff the format; a single read may return
						// fewer, or -1 at end of stream.
						byte[] firstBit = new byte[1024];
						int amtRead = bis.read(firstBit);
						
						// Decoded with the platform default charset; only ASCII tags are looked
						// for, so this is enough for sniffing.
						String sText = new String(firstBit);
						boolean bRDF = sText.contains("<rdf:RDF");
						boolean bAtom = sText.contains("<feed");
						boolean bRSS = sText.contains("<rss");
					
						// The sniffed bytes are pushed back so the parser sees the stream from its
						// start. The pushback buffer is 1024 bytes, which matches the read size,
						// so unread cannot overflow.
						if (amtRead > 0)
						{
							bis.unread(firstBit, 0, amtRead);
						}
						
						// If no known root tag appears in the first bytes, both RSS and Atom rules
						// are tried.
						if (bRDF == false && bAtom == false && bRSS == false)
						{
							bAtom = true;
							bRSS = true;
						}
							
						List<com.a.a.a.b> handlerList = new ArrayList<com.a.a.a.b>();							
						// More than one format can match. For example, text containing both "<rss"
						// and "<feed" adds both rule sets.
						if (bRDF)
						{
							feedProcessor.addRules(handlerList, new RdfChannelHandler(), bMediaSupport, bYouTube, true);
							feedProcessor.addRules(handlerList, new RdfItemHandler(), bMediaSupport, bYouTube, true);
						}
						
						if (bRSS)
						{
							feedProcessor.addRules(handlerList, new RssItemParser(bMediaSupport), bMediaSupport, bYouTube, true);
						}
						
						if (bAtom)
						{
							feedProcessor.addRules(handlerList, new AtomFeedHandler(), bMediaSupport, bYouTube, true);
						}
						
						com.a.a.a.b[] rules = handlerList.toArray(new com.a.a.a.b[handlerList.size()]);
						
						localParser = new a_2(rules);
						
						parser = localParser;
						
						localParser.a(bis, feedWriter);
					}
					catch(com.a.a.d e)
					{
						postMessage("Error parsing XML");
					}
					catch(Exception e)
					{
						postMessage(e.getMessage());
					}
					finally
					{
						if (bis != null)
						{
                            bis.close();
						}

                        in.close();
					}
				}
				catch (UnknownHostException e) 
				{
					postMessage("Unable to resolve host, your data connection appears to be unavailable.");
				}
				catch (IOException e) 
				{
					postMessage(e.getMessage());
				} 
				catch (IllegalArgumentException e)
				{
					postMessage(e.getMessage());
				} 
				catch (IllegalStateException e)
				{
					postMessage("Invalid URL unable to process data.");
				}
            }

            // When several intents are queued, only the last one to finish sends FEED_PROCESSED,
            // carrying its own URL.
            if (--pendingFeedCount == 0)
            {
                Intent doneIntent = new Intent();
                doneIntent.setAction("com.mivorio.dev245803.app275510.intent.action.FEED_PROCESSED");
                doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
                doneIntent.putExtra("URL", feedUrl);
                doneIntent.putExtra("STARTING", false);
                sendBroadcast(doneIntent);
             }
			
			// Clears the shared reference so onDestroy does not act on a parser that has already
			// finished.
			if(parser != null)
			{
				parser = null;
			}
		}
	}
}
