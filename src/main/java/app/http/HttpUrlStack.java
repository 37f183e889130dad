/*
 * Sends one HTTP request over HttpURLConnection, retrying failed attempts up to a clamped limit,
 * and fills an HttpResponse with the status code, the body decoded as UTF-8, or the caught
 * exception. execute drives the retries and calls executeOnce once per attempt. executeOnce
 * configures timeouts, SSL and headers before any connection is made, writes an optional POST
 * body, reads the reply and always cleans up in its finally block. Registered interceptors are
 * told when each attempt starts, before each retry and when each attempt ends. The request object
 * is shared across attempts and receives retry and timing fields.
 */
package app.http;

import android.text.TextUtils;

import request.HttpRequest;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ConnectTimeoutException;

public final class HttpUrlStack implements HttpStack {
    public final HttpConfig config;
    /**
     * Called in list order on start and retry and in reverse order on finish, so the first
     * interceptor added wraps all the others.
     */
    public final ArrayList<Interceptor> interceptors = new ArrayList<>();

    public HttpUrlStack(HttpConfig config) {
        this.config = config;
    }

    @Override
    public final HttpResponse execute(HttpRequest request, HttpResponse response) {
        // Returns the passed-in response untouched when there is no request.
        int attempt;
        if (request == null) {
            return response;
        }
        System.currentTimeMillis();
        int maxRetries = 5;
        // The configured retry count is clamped to 0..5 and falls back to 0 without a config.
        int globalRetryCount = 0;
        if (this.config != null) {
            globalRetryCount = this.config.retryCount;
            if (globalRetryCount > 5) {
                globalRetryCount = 5;
            } else if (globalRetryCount < 0) {
                globalRetryCount = 0;
            }
        }
        // A request value from 0 to 5 wins, a negative value means use the config, and anything
        // above 5 keeps the cap of 5; for example -1 with config 8 gives 5, and 2 gives three
        // attempts in all.
        int requestRetryCount = request.retryCount;
        if (requestRetryCount <= 5) {
            maxRetries = requestRetryCount < 0 ? globalRetryCount : requestRetryCount;
        }
        // The first attempt counts as the last one only when no retries remain, so the failed flag
        // is never set on an attempt that will be retried.
        HttpResponse result = executeOnce(request, maxRetries <= 0);
        if (result.isSuccess()) {
            return result;
        }
        int index = 0;
        while (index < maxRetries) {
            attempt = index + 1;
            // retryAttempt is 1-based, so interceptors and the request see 1 to maxRetries.
            request.retryAttempt = attempt;
            if (this.interceptors.size() != 0) {
                Iterator<Interceptor> it = this.interceptors.iterator();
                while (it.hasNext()) {
                    it.next().onRetry(attempt, maxRetries, request, result);
                }
            }
            // For maxRetries 3, index runs 0, 1, 2 and only index 2 is flagged as last.
            result = executeOnce(request, index == maxRetries - 1);
            if (result.isSuccess()) {
                return result;
            }
            index = attempt;
        }
        // When every attempt fails, the caller gets the response of the final attempt.
        return result;
    }

    public static void applySsl(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        // The request's verifier and socket factory are only set on an https request with an
        // HttpsURLConnection; null fields leave the connection defaults in place.
        if (httpRequest != null && httpRequest.isHttps() && (httpURLConnection instanceof HttpsURLConnection)) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            if (httpRequest.hostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(httpRequest.hostnameVerifier);
            }
            if (httpRequest.sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(httpRequest.sslSocketFactory);
            }
        }
    }

    public final void notifyRequestStart(HttpRequest httpRequest) {
        if (this.interceptors.size() != 0) {
            Iterator<Interceptor> it = this.interceptors.iterator();
            while (it.hasNext()) {
                it.next().onRequestStart(httpRequest);
            }
        }
    }

    // interceptors are notified of the finished request in reverse order
    public final void notifyRequestFinished(HttpRequest httpRequest, HttpResponse httpResponse) {
        if (this.interceptors.size() != 0) {
            ListIterator<Interceptor> listIterator = this.interceptors.listIterator(this.interceptors.size());
            while (listIterator.hasPrevious()) {
                listIterator.previous().onRequestFinished(httpRequest, httpResponse);
            }
        }
    }

    public static void applyHeaders(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        if (httpRequest != null) {
            HashMap<String, String> headers = httpRequest.headers;
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries with an empty or null key are skipped; the value is passed on as it
                    // is.
                    if (!TextUtils.isEmpty(key)) {
                        httpURLConnection.setRequestProperty(key, value);
                    }
                }
            }
        }
    }

    public final HttpResponse executeOnce(HttpRequest httpRequest, boolean isLastAttempt) {
        // A new response is built for every attempt, so nothing from an earlier try carries over.
        HttpResponse httpResponse = new HttpResponse();
        if (httpRequest == null) {
            return httpResponse;
        }
        httpResponse.request = httpRequest;
        notifyRequestStart(httpRequest);
        // startTime is reset on each attempt, so totalTime covers the latest attempt only.
        httpRequest.startTime = System.currentTimeMillis();
        String url = "";
        String params = "";
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            httpRequest.prepare();
            url = httpRequest.getUrl();
            if (TextUtils.isEmpty(url)) {
                return httpResponse;
            }
            URLConnection connection = new URL(url).openConnection();
            if (connection == null || !(connection instanceof HttpURLConnection)) {
                return httpResponse;
            }
            httpURLConnection = (HttpURLConnection) connection;
            httpURLConnection.setUseCaches(false);
            // With redirects off, a 3xx reply is treated like any other status that is not 2xx and
            // is read from the error stream.
            httpURLConnection.setInstanceFollowRedirects(false);
            // Timeouts, SSL and headers must be applied here, before getOutputStream or
            // getResponseCode opens the connection.
            applyTimeouts(httpURLConnection, httpRequest);
            applySsl(httpURLConnection, httpRequest);
            applyHeaders(httpURLConnection, httpRequest);
            httpURLConnection.setDoInput(true);
            params = httpRequest.getParams();
            if (httpRequest.isPost()) {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                if (httpRequest.hasBody() && !TextUtils.isEmpty(params)) {
                    // The length is counted in UTF-8 bytes, not characters: "é" is one character
                    // but two bytes, so Content-Length 2.
                    byte[] body = params.getBytes("UTF-8");
                    int length = body.length;
                    httpURLConnection.setRequestProperty("Content-Length", String.valueOf(length));
                    httpURLConnection.setFixedLengthStreamingMode(length);
                    long writeStart = System.currentTimeMillis();
                    // the request may have been stopped in the meantime
                    if (httpRequest.stopped.get()) {
                        return httpResponse;
                    }
                    DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(body);
                    httpRequest.writeTime = System.currentTimeMillis() - writeStart;
                    dataOutputStream.flush();
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("GET".equals(httpRequest.method)) {
                httpURLConnection.setRequestMethod("GET");
            }
            if (httpRequest.stopped.get()) {
                return httpResponse;
            }
            // This call sends the request if it has not been sent yet and blocks until the status
            // line arrives or the read timeout expires.
            int responseCode = httpResponse.code = httpURLConnection.getResponseCode();
            long responseStart = System.currentTimeMillis();
            // A 2xx status reads the normal stream; every other code reads the error stream, which
            // is null when the server sent no body.
            if (responseCode / 100 == 2) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                inputStream = httpURLConnection.getErrorStream();
            }
            if (httpRequest.stopped.get()) {
                return httpResponse;
            }
            // readTime covers only obtaining the stream, measured from the moment the status
            // arrived.
            httpRequest.readTime = System.currentTimeMillis() - responseStart;
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (inputStream != null) {
                int read = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            httpResponse.message = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            return httpResponse;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            httpResponse.exception = e;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            httpResponse.exception = e;
        } catch (IOException e) {
            e.printStackTrace();
            httpResponse.exception = e;
        } catch (Exception e) {
            e.printStackTrace();
            httpResponse.exception = e;
        } finally {
            // always release the connection, record the timing and log the outcome
            closeStreams(inputStream, byteArrayOutputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            httpRequest.totalTime = System.currentTimeMillis() - httpRequest.startTime;
            // A request is marked failed only when its last permitted attempt did not end with a
            // 200.
            if (isLastAttempt && httpResponse.code != 200) {
                httpRequest.failed = true;
            }
            // Runs for early returns on a stop or an empty URL as well, so every onRequestStart is
            // paired with an onRequestFinished.
            notifyRequestFinished(httpRequest, httpResponse);
            Logger.debug("HTTP", "Network response url = " + url);
            Logger.debug("HTTP", "Network response param = " + params);
            Logger.debug("HTTP", "Network response code = " + httpResponse.code);
            Logger.debug("HTTP", "Network response message = " + httpResponse.message);
            Logger.warn("HTTP", "Network response exception = " + httpResponse.exception + " Is stop = " + httpRequest.stopped.get());
        }
        return httpResponse;
    }

    public static void closeStreams(InputStream inputStream, ByteArrayOutputStream byteArrayOutputStream) {
        // Each stream is closed in its own try, so a failure on one still lets the other close.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (byteArrayOutputStream != null) {
            try {
                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // request timeouts override the configured ones; non-positive values fall back to 15 s
    public final void applyTimeouts(HttpURLConnection httpURLConnection, HttpRequest httpRequest) {
        int readTimeout;
        int connectTimeout = 15000;
        int effectiveReadTimeout = 15000;
        // The configured values are taken as they are, even when 0 or negative; the checks below
        // replace those values.
        if (this.config != null) {
            connectTimeout = this.config.connectTimeout;
            readTimeout = this.config.readTimeout;
        } else {
            readTimeout = 15000;
        }
        // Only a positive per-request value overrides; for example config read 30000 with request
        // read 5000 gives 5000.
        if (httpRequest != null && httpRequest.connectTimeout > 0) {
            connectTimeout = httpRequest.connectTimeout;
        }
        if (httpRequest != null && httpRequest.readTimeout > 0) {
            readTimeout = httpRequest.readTimeout;
        }
        if (readTimeout > 0) {
            effectiveReadTimeout = readTimeout;
        }
        // For example config connect 0 with request connect 0 gives 15000.
        if (connectTimeout <= 0) {
            connectTimeout = 15000;
        }
        httpURLConnection.setConnectTimeout(connectTimeout);
        httpURLConnection.setReadTimeout(effectiveReadTimeout);
    }
}
