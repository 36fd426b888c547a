/*
 * Base class for one HTTP request that runs as a Runnable, usually on a worker thread. Callers set
 * the URL and an optional body with setData and headers with addHeader, then call run. run checks
 * cancellation, calls the prepareData hook, builds a client for the current network status, sends
 * GET or POST, and passes a 2xx response to onDataRecieve; other statuses go to onServerError. Any
 * exception during the exchange, including one thrown by onDataRecieve, reports -3 to
 * onServerError, and the client's connections are shut down after every run.
 */
package com.jalvedex.sdk.net;

import android.content.Context;

import com.jalvedex.sdk.JalveDexSDK;
import com.jalvedex.sdk.secure.DLog;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

abstract public class HttpTask implements Runnable {
    public static String TAG = "HttpTask";
    protected String mUrl = "";
    private byte[] mPostData = null;
    private Map<String, String> httpHeader;
    private boolean isCancel = false;
    /**
     * Serial id and type are only stored for callers; run does not read them.
     */
    private int mSerialId = 0;
    protected int mType = 0;
    public boolean mNeedStopCauseByPauseFlag = false;
    public boolean mHasReceiveDataFlag = false;

    public HttpTask(Context context) {
        httpHeader = new HashMap<String, String>();
    }

    public void setData(String url, byte[] postData) {
        mUrl = url;
        mPostData = postData;
    }

    public void addHeader(String key, String headerValue) {
        // Null or empty keys are ignored; adding the same key twice keeps the last value.
        if (key != null && key.length() > 0) {
            httpHeader.put(key, headerValue);
        }
    }

    /**
     * Called just before the request is built, so a subclass can still change the URL or body here
     * with setUrl or setData.
     */
    protected void prepareData() {

    }

    @Override
    public void run() {
        // Cancellation is checked only here, so calling cancel while a request is in flight does
        // not stop this run.
        if (isCancel())
            return;
        prepareData();
        String netStatus = null;
        DefaultHttpClient httpClient = null;
        HttpUriRequest request = null;
        HttpContext context = null;
        HttpResponse response = null;
        netStatus = NetUtils.getNetStatus(JalveDexSDK.getInstance().getContext());
        try {
            // The network status returned by NetUtils decides how the client is configured.
            httpClient = NetUtils.createHttpClient(netStatus);
            // A malformed URL throws URISyntaxException, which the catch below reports as -3.
            URI uri = new URI(mUrl);
            context = new BasicHttpContext();
            // GET when there is no body, POST otherwise
            if (mPostData == null || mPostData.length <= 0) {
                request = new HttpGet();
            }
            else {
                request = new HttpPost();
                ((HttpPost) request).setEntity(new ByteArrayEntity(mPostData));
            }
            ((HttpRequestBase) request).setURI(uri);
            // Headers are added in HashMap iteration order, not the order addHeader was called.
            for (String key : httpHeader.keySet()) {
                request.addHeader(key, httpHeader.get(key));
            }
            response = httpClient.execute(request, context);
            int statusCode = response.getStatusLine().getStatusCode();
            DLog.v("HttpTask", "status:" + statusCode + ", mUrl:" + mUrl);
            // Any status outside 200-299 goes to onServerError with that code, so 404 gives 404.
            if ((statusCode / 100) != 2) {
                onServerError(statusCode);
                return;
            }
            else {
                Header itemHeader = null;
                Header[] headerArray = response.getHeaders("Content-Type");
                if (headerArray != null) {
                    for (int i = 0; i < headerArray.length; i++) {
                        if (headerArray[i].getName().equalsIgnoreCase("Content-Type")) {
                            itemHeader = headerArray[i];
                            break;
                        }
                    }
                }
                // The response is handed over while the connection is still open, so onDataRecieve
                // must read the body before the finally block shuts the connection manager down.
                onDataRecieve(response);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // -3 cannot clash with an HTTP status code, so subclasses can tell a local failure
            // from a server reply.
            onServerError(-3);
        }
        finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Follows every redirect: getLocationURI uses the last "location" header, and with no such
     * header it returns an empty URI.
     */
    RedirectHandler mRedirectHandler = new RedirectHandler() {

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            DLog.v(TAG, "isRedirectRequested context:" + context);
            Header[] hs = response.getHeaders("location");
            for (Header h : hs) {
                String url = h.getValue();
                DLog.v(TAG, "url:" + url);
            }
            return true;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            DLog.v(TAG, "getLocationURI context:" + context);
            String url = "";
            Header[] hs = response.getHeaders("location");
            for (Header h : hs) {
                url = h.getValue();
                DLog.v(TAG, "url:" + url);
            }
            return URI.create(url);
        }
    };

    /**
     * Called on the thread running run, only for 2xx responses; an IOException thrown here ends up
     * as onServerError(-3).
     */
    protected abstract void onDataRecieve(HttpResponse response) throws IOException;

    protected abstract void onDataReceiveFailed(int reason);

    protected String getUrl() {
        return mUrl;
    }

    protected void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Receives the HTTP status for non-2xx replies, or -3 when the request or response handling
     * throws.
     */
    protected abstract void onServerError(int errCode);

    public boolean isCancel() {
        return isCancel;
    }

    public void cancel() {
        isCancel = true;
    }

    public void setSerialId(int serialId) {
        mSerialId = serialId;
    }

    public int getSerialId() {
        return mSerialId;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
