/*
 * Sends the active user profile to the user web service as JSON over one Apache DefaultHttpClient.
 * The constructors fill in default connection parameters and a thread-safe connection manager when
 * given null. createUser and updateUser choose POST or PUT and hand off to execute, which adds
 * headers and the JSON body, runs the request and reads the status. A 201 or 204 marks the profile
 * as posted and clears the send-to-server flag, and a 201 also stores the server's primary key
 * locally.
 */
package org.selmeno.mypath.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.selmeno.mypath.R;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.framework.values.UserProfile;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * HTTP client used to send the user profile to the user web service.
 */
public class ChoosewellHttpClient {
    /**
     * Size in bytes that getParams always uses for the socket buffer, and the default for
     * bufferSize.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;
    protected DefaultHttpClient mClient;
    private Context mContext;
    protected int bufferSize;

    protected DefaultHttpClient getClient() {
        return mClient;
    }

    public ClientConnectionManager getConnectionManager() {
        return mClient.getConnectionManager();
    }

    /**
     * Uses the default parameters and connection manager; the given size is only kept in
     * bufferSize.
     */
    public ChoosewellHttpClient(Context ctx, int bufferSize) {
        this(ctx, null, null, bufferSize);
    }

    public ChoosewellHttpClient(Context ctx, HttpParams params) {
        this(ctx, null, params);
    }

    public ChoosewellHttpClient(Context ctx, ClientConnectionManager conMan, HttpParams params) {
        this(ctx, conMan, params, DEFAULT_BUFFER_SIZE);
    }

    /**
     * All other constructors end here; mContext is needed later for the URI, the key and the
     * preference flags.
     */
    public ChoosewellHttpClient(Context ctx, ClientConnectionManager conMan, HttpParams params, int bufferSize) {
        mContext = ctx;
        this.initializeHttpClient(conMan, params, bufferSize);
    }

    /*
     * Initializes the client used to make web service calls.
     */
    protected void initializeHttpClient(ClientConnectionManager conMan, HttpParams params, int bufferSize) {
        // Null params or conMan are replaced with defaults from getParams and getConMan, so
        // callers may pass either as null.
        this.bufferSize = bufferSize;

        if (params == null) {
            params = this.getParams();
        }

        ClientConnectionManager clientMan;
        if (conMan == null) {
            clientMan = this.getConMan(params, this.getSchemeRegistry());
        } else {
            clientMan = conMan;
        }

        mClient = new DefaultHttpClient(clientMan, params);
    }

    /**
     * Defaults are HTTP/1.1, ISO-8859-1 as the default content charset, no Expect: 100-continue
     * handshake, stale checking off, and 20000 ms for both connect and read timeouts, so a silent
     * server fails a request after about 20 seconds.
     */
    public HttpParams getParams() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 20000);
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_BUFFER_SIZE);
        return params;
    }

    public SchemeRegistry getSchemeRegistry() {
        // Sets a process-wide system property on each call, so it reaches connections outside this
        // client too.
        System.setProperty("http.keepAlive", "false");
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SocketFactory ssf = SSLSocketFactory.getSocketFactory();
        // https on port 443 is registered only when the default SSL socket factory is available,
        // and then uses TlsSniSocketFactory instead of that default.
        if (ssf != null) {
            Scheme https = new Scheme("https", new TlsSniSocketFactory(), 443);
            registry.register(https);
        }
        return registry;
    }

    /**
     * A thread-safe manager lets the single DefaultHttpClient serve requests from several threads.
     */
    public ThreadSafeClientConnManager getConMan(HttpParams params, SchemeRegistry registry) {
        return new ThreadSafeClientConnManager(params, registry);
    }

    /**
     * Creates a new user on the server.
     *
     * @param  userDbHelper instance of UserDatabaseHelper
     */
    public boolean createUser(UserDatabaseHelper userDbHelper) {
        // POST creates the user; execute treats a 201 carrying the new primary key as success.
        HttpPost request = new HttpPost(getUserWebServiceUri());
        return execute(request, userDbHelper);
    }

    /**
     * Updates an existing user on the server.
     *
     * @param  userDbHelper instance of UserDatabaseHelper
     */
    public boolean updateUser(UserDatabaseHelper userDbHelper) {
        // PUT updates the user that the PrimaryKey in the body names; execute treats a 204 as
        // success.
        HttpPut request = new HttpPut(getUserWebServiceUri());
        return execute(request, userDbHelper);
    }

    /**
     * Returns the URI to be used when calling the web service.
     */
    private String getUserWebServiceUri() {
        return mContext.getString(R.string.userWebServiceUri);
    }

    /**
     * Sets the HTTP request headers.
     * @param request
     */
    private void setHeaders(HttpEntityEnclosingRequest request) {
        // Authorization uses the PresharedKey scheme with a key read from string resources; the
        // body is declared as UTF-8 JSON to match setContent.
        request.setHeader("Authorization", "PresharedKey " + mContext.getString(R.string.userWebServiceKey));
        request.setHeader("Content-Type", "application/json; charset=utf-8");
    }

    /**
     * Sets the JSON body of the HTTP request.
     *
     * @param  request      HTTP request
     * @param  profile      User profile
     * @throws JSONException the JSON exception
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @SuppressLint        Ignores the lint warning about toLowerCase missing the Locale parameter
     */
    @SuppressLint("DefaultLocale")
    private void setContent(HttpEntityEnclosingRequest request, UserProfile profile)
            throws JSONException,
            UnsupportedEncodingException {
        JSONObject values = new JSONObject();

        // Blank text fields below are sent as JSON null, not as empty strings.
        values.put("PrimaryKey", profile.getUuid());

        String firstName = profile.getFirstName();
        if (ChoosewellUtils.isBlank(firstName)) {
            values.put("FirstName", JSONObject.NULL);
        } else {
            values.put("FirstName", firstName);
        }

        String lastName = profile.getLastName();
        if (ChoosewellUtils.isBlank(lastName)) {
            values.put("LastName", JSONObject.NULL);
        } else {
            values.put("LastName", lastName);
        }

        String email = profile.getEmail();
        if (ChoosewellUtils.isBlank(email)) {
            values.put("Email", JSONObject.NULL);
        } else {
            values.put("Email", email);
        }

        String gender = profile.getGender();
        // Blank or "u" in any case means no gender; otherwise only the first letter, lowercased,
        // is sent, so "Female" becomes "f".
        if (ChoosewellUtils.isBlank(gender) || gender.equalsIgnoreCase("u")) {
            values.put("Gender", JSONObject.NULL);
        } else {
            values.put("Gender", gender.toLowerCase(Locale.ENGLISH).substring(0, 1));
        }

        String postalCode = profile.getPostalCode();
        if (ChoosewellUtils.isBlank(postalCode)) {
            values.put("PostalCode", JSONObject.NULL);
        } else {
            values.put("PostalCode", postalCode);
        }

        Date birthDate = profile.getBirthDate();
        // a zero timestamp is treated as no birth date
        if (birthDate == null || birthDate.getTime() == 0) {
            values.put("BirthDate", JSONObject.NULL);
        } else {
            // The pattern has no time zone offset, so the date goes out in the device's local
            // time.
            values.put("BirthDate", DateFormat.format("yyyy-MM-dd'T'HH:mm:ss", birthDate));
        }

        // OptIn is always sent as a JSON boolean, never null.
        values.put("OptIn", profile.isEmailOptIn());

        // Encoded as UTF-8 to match the Content-Type header, not the ISO-8859-1 default set in
        // getParams.
        StringEntity entity = new StringEntity(values.toString(), "UTF-8");
        request.setEntity(entity);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and decodes with the platform default
     * charset; a null stream gives null, and a failed read returns whatever was read before it.
     */
    public static String readTextFromStream(InputStream in) {
        if (in == null) {
            return null;
        }

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final byte[] b = new byte[1024];
        int r;

        try {
            while (true) {
                r = in.read(b);
                if (r == -1) {
                    break;
                }
                os.write(b, 0, r);
            }
            os.close();
            in.close();
        } catch (IOException ex) {
        }

        return os.toString();
    }

    /**
     * Returns true only for 201 or 204. An IOException returns false at once, skipping the status
     * log; any other exception, such as a JSON error while building the body or parsing a 201
     * reply, falls through to that log with status still 0 if no response was read.
     */
    private boolean execute(HttpEntityEnclosingRequest request, UserDatabaseHelper userDbHelper) {
        boolean result = false;
        UserProfile profile = userDbHelper.getActiveProfile();

        // JSON data received from the server
        String content = null;
        // server return code
        int status = 0;
        StatusLine statusLine = null;

        setHeaders(request);

        try {
            setContent(request, profile);

            // The cast holds because HttpPost and HttpPut are both HttpUriRequest as well as
            // HttpEntityEnclosingRequest.
            HttpResponse response = mClient.execute((HttpUriRequest) request);
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                InputStream in = responseEntity.getContent();
                content = readTextFromStream(in);
            }

            if (content != null) {
                Log.i("ChoosewellHttpClient", "content: " + content);
            }
            // retrieve the return code from the server
            statusLine = response.getStatusLine();
            status = statusLine.getStatusCode();

            if (status == HttpStatus.SC_CREATED || status == HttpStatus.SC_NO_CONTENT) {
                Log.i("ChoosewellHttpClient", "profile sent to server");

                if (status == HttpStatus.SC_CREATED) {
                    // the web service will return the primary key in JSON format. get it and save
                    // it to the local database for future use.
                    JSONTokener tokener = new JSONTokener(content);
                    // The cast throws if the body is not a JSON object, and getString throws if
                    // PrimaryKey is missing; both are caught below, leaving result false and the
                    // flags unchanged.
                    JSONObject json = (JSONObject) tokener.nextValue();
                    String uuid = json.getString("PrimaryKey");
                    userDbHelper.updateUuid(mContext, uuid);
                }

                // Set only after a successful reply, so a failed send leaves the profile marked
                // for sending and, if never posted, still sent by POST next time.
                ChoosewellUtils.setProfilePosted(mContext, true);
                ChoosewellUtils.setSendProfileToServer(mContext, false);

                result = true;
            }
        } catch (IOException ex) {
            Log.e("ChoosewellHttpClient", "I/O error", ex);
            return false;
        } catch (Exception ex) {
            Log.e("ChoosewellHttpClient", "error (encoding user profile?)", ex);
        }

        if (!result) {
            Log.e("ChoosewellHttpClient", "server returned error code " + status);
            if (statusLine != null) {
                Log.e("ChoosewellHttpClient", " with message: " + statusLine.getReasonPhrase());
            }
        }
        return result;
    }

}
