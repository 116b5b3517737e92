/*
 * Sends HTTP requests through OkHttp and turns a parameter set into a URL-encoded or
 * multipart/form-data body. postRequest drives the flow: it stamps a fresh boundary, lets the
 * subclass set timeouts through initDefaults unless setTimeouts ran first, builds a client and a
 * request, and attaches a body whose bytes writeParams produces while OkHttp sends it. The
 * response or the exception then goes to the subclass hooks onResponse and onFailure. Boundary,
 * timeouts, params and flags are instance fields shared by these steps, so params and boundary
 * must be set before the body is written. getDecodedStream unwraps gzip or deflate response bodies
 * for callers.
 */
package app.net.http.client;

import android.os.Build;

import com.brasaNex.platform.tools.AppLogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import app.net.host.HostManager;
import app.net.http.AdsNetCache;
import app.net.http.DownloadRequest;
import app.net.http.RequestParams;
import app.net.http.ResponseBase;
import app.util.CodecUtils;
import app.util.StringUtils;
import app.image.FileUtils;
import app.image.ImageCompressor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Subclasses supply default timeouts, extra request headers, and the handling of responses and
 * failures; everything else here is the shared request and body pipeline.
 */
public abstract class HttpRequest {
    /**
     * Set only by setTimeouts; while false, postRequest calls initDefaults(false) before it builds
     * the client.
     */
    public boolean timeoutConfigured = false;
    /**
     * Milliseconds, passed to OkHttp as is unless extendedTimeout scales it in createClient.
     */
    public int connectTimeout = 15 * 1000;
    public int readTimeout = 15 * 1000;
    public boolean saveToFile = false;
    public boolean readBody = true;
    public boolean stripBreaks = true;
    public boolean acceptEncoding = true;
    /**
     * Besides scaling timeouts, this makes writeParams stream CodecUtils.encodeFile output for
     * file parts in place of the raw file.
     */
    public boolean extendedTimeout = false;
    /**
     * A value of 1 makes buildRequest load a stored string for the URL and cacheTag into
     * lastModified.
     */
    public int cacheMode = 0;
    public String cacheTag = "";
    /**
     * Sent as If-Modified-Since when it is neither null nor empty.
     */
    public String lastModified = null;
    public RequestParams params = null;

    /**
     * Must be identical in the Content-Type header and in every delimiter line, which is why both
     * read this one field.
     */
    public String boundary = "";
    public String lineEnd = "\r\n";

    /**
     * postRequest passes false here, and only when no timeouts were configured beforehand.
     */
    public abstract void initDefaults(boolean isGet);

    public abstract ResponseBase onFailure(Exception exception);

    /**
     * The url argument is the full address, including any apiMethod query suffix.
     */
    public abstract ResponseBase onResponse(String host, Response response, String url);

    public abstract void configureRequest(Request.Builder request);

    public void setTimeouts(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        timeoutConfigured = true;
    }

    /**
     * Returns null on any exception, for example a malformed URL during the cache lookup, and
     * postRequest turns that into onFailure(null). configureRequest runs last, so a subclass can
     * replace headers set before it.
     */
    public Request.Builder buildRequest(String url, Boolean multipart, boolean post) {
        try {
            String boundary = null;
            if (post) {
                // A GET passes no boundary and sets no Content-Type line.
                boundary = this.boundary;
            }
            Request.Builder request = createRequest(url, multipart, post, boundary);
            if (acceptEncoding) {
                setAcceptEncoding(request, true);
            }
            if (cacheMode == 1) {
                lastModified = AdsNetCache.getCacheString(new URL(url), cacheTag);
            }
            setIfModifiedSince(request, lastModified);
            configureRequest(request);
            return request;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Removes both tag spellings, then CRLF pairs before lone LFs. For example, "a<br />b\r\nc"
     * becomes "abc".
     */
    public String removeBrTags(String value) {
        if (value.indexOf("<br/>") > 0)
            value = value.replaceAll("<br/>", "");

        if (value.indexOf("<br />") > 0)
            value = value.replaceAll("<br />", "");

        value = value.replace("\r\n", "");
        value = value.replace("\n", "");
        return value;
    }

    /**
     * Returns null if anything throws, such as a malformed URL, and postRequest checks for that
     * before going on.
     */
    public OkHttpClient.Builder createClient(String url) {
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // In extended mode the connect timeout is doubled and the read timeout multiplied by
            // eight. For example, 15000 becomes 30000 and 120000 milliseconds.
            clientBuilder.connectTimeout(extendedTimeout ? connectTimeout * 2 : connectTimeout, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(extendedTimeout ? readTimeout * 8 : readTimeout, TimeUnit.MILLISECONDS);
            // Only https URLs get the default SSL context installed and a hostname verifier that
            // defers to the platform default verifier.
            if ("https".equals(new URL(url).getProtocol())) {
                installDefaultSslContext();
                clientBuilder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            }
            return clientBuilder;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any exception, including one thrown inside onResponse, removes the host from HostManager
     * before onFailure receives it.
     */
    public ResponseBase postRequest(String host, String apiPath, RequestParams params) {
        try {
            this.params = params;

            // Six dashes followed by the current time in milliseconds, so every call gets a new
            // delimiter.
            boundary = "------" + new Date().getTime();

            if (!timeoutConfigured) {
                initDefaults(false);
            }

            OkHttpClient.Builder clientBuilder = createClient(host);

            if (clientBuilder == null) {
                return onFailure(null);
            }
            // The part after the first '/' of apiMethod is passed as a query parameter.
            String apiMethod = "";
            // Each link of the chain is checked so that a missing or empty apiMethod entry leaves
            // the suffix empty. For example, "user/login" yields "?reqmnasign=login".
            if (params.get("apiMethod") != null
                    && params.get("apiMethod").size() > 0
                    && params.get("apiMethod").get(0) != null
                    && params.get("apiMethod").get(0).value != null) {
                String methodName = params.get("apiMethod").get(0).value.toString();
                if (!StringUtils.isEmpty(methodName) && methodName.contains("/"))
                    apiMethod = "?reqmnasign=" + methodName.split("/")[1];
            }

            // params.hasFile picks the multipart Content-Type over the URL-encoded one.
            Request.Builder request = buildRequest(host + apiPath + apiMethod, params != null ? params.hasFile : false, true);
            if (request == null) {
                return onFailure(null);
            }

            // A body is attached only when there is at least one parameter.
            if (params != null && params.size() > 0) {
                if (params != null) {
                    request.post(new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // Returning null keeps OkHttp from adding a content type of its own,
                            // so the header from createRequest is the one sent.
                            return null;
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Runs while the call executes, so the body is produced lazily from
                            // the current params and boundary.
                            writeBody(HttpRequest.this, bufferedSink.outputStream());
                        }
                    });
                }
            }

            // execute is synchronous and blocks the calling thread until the response headers
            // arrive or an exception is thrown.
            Response response = clientBuilder.build().newCall(request.build()).execute();
            if (response == null) {
                return onFailure(null);
            }

            return onResponse(host, response, host + apiPath + apiMethod);
        } catch (Exception ex) {
            try {
                HostManager.removeHost(host);
            } catch (Exception ex2) {
                AppLogs.logException(ex2);
            }
            return onFailure(ex);
        }
    }

    /**
     * Replaces the process-wide default socket factory of HttpsURLConnection with a TLS context
     * built from the default key and trust managers; a failure is only logged.
     */
    public static void installDefaultSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {

            AppLogs.logException(e);
        }

    }

    /**
     * Passing false sends an empty Accept-Encoding header in place of the gzip and deflate offer.
     */
    public static void setAcceptEncoding(Request.Builder request, boolean acceptGzip) {
        if (acceptGzip) {
            request.header("Accept-Encoding", "gzip, deflate");
        } else {
            request.header("Accept-Encoding", "");
        }
    }

    /**
     * Null when the header is absent or when reading it throws.
     */
    public static String getLastModified(Response response) {
        try {
            return response.header("Last-Modified");
        } catch (Exception e2) {
            AppLogs.logException(e2);
        }
        return null;
    }

    /**
     * Null or empty values add no header, so a first request carries no If-Modified-Since.
     */
    public static void setIfModifiedSince(Request.Builder request, String modified) {
        if (modified == null || "".equals(modified)) {
            return;
        }
        request.header("If-Modified-Since", modified);
    }


    /**
     * Returns the number of bytes written. That is 0 when params is null, and when an exception is
     * logged it is the count reached so far. The stream is closed in every case.
     */
    public final int writeParams(OutputStream os) {
        int length = 0;
        try {
            if (params == null)
                return 0;

            boolean multipart = params == null ? false : params.hasFile;
            byte[] bytes;
            StringBuilder postParams = new StringBuilder();
            ImageCompressor imageCompressor = null;
            // The compressor exists only when hasImageOptions is set, and the compression below
            // relies on it whenever item.imageOptions is non-null.
            if (params.hasImageOptions)
                imageCompressor = new ImageCompressor();

            // In multipart mode file parts go out at once, but text parts are buffered in
            // postParams. The body therefore holds all file parts first, then all text parts, then
            // the closing delimiter.
            for (DownloadRequest item : params.getAll()) {
                if (item == null) continue;
                if (multipart) {
                    StringBuilder sb = new StringBuilder();

                    File outputFile = null;
                    if (item.isFile) {
                        // A path that FileUtils cannot resolve drops that part without any error.
                        outputFile = FileUtils.getFileByPath(item.value.toString());
                        if (outputFile == null) {
                            continue;
                        }
                        // The name is taken before compression, so the original file name is
                        // reported even when compressed output is sent.
                        String fileName = outputFile.getName();
                        if (item.imageOptions != null) {
                            imageCompressor.reset();
                            imageCompressor.setOptions(item.imageOptions);
                            if (imageCompressor.setSource(outputFile.getAbsolutePath())) {
                                int resp = imageCompressor.compress();
                                if (resp == 1) {
                                    outputFile = imageCompressor.getOutputFile();
                                    item.compressed = true;
                                }
                            }
                        }
                        // Completes the part header: the filename attribute, a generic binary
                        // Content-Type, and the blank line that ends the headers.
                        sb.append("; filename=\"" + fileName + "\"")
                                .append(lineEnd)
                                .append("Content-Type: application/octet-stream")
                                .append(lineEnd + lineEnd);
                    } else {
                        // A text part has the blank line after its headers, then the value and a
                        // CRLF.
                        sb.append(lineEnd + lineEnd);
                        sb.append(item.value.toString() + lineEnd);
                    }
                    // The delimiter and the Content-Disposition line are prepended only after the
                    // rest of the part is known, which gives file and text parts the same prefix.
                    sb.insert(0, "--" + boundary + lineEnd + "Content-Disposition: form-data; name=\"" + item.key + "\"");
                    if (item.isFile) {
                        bytes = sb.toString().getBytes("UTF-8");
                        length += bytes.length;
                        os.write(bytes);
                        int read_len = 0;
                        // File data is copied in 2048-byte chunks, and each chunk is added to the
                        // running length.
                        int read_size = 1024 * 2;
                        byte[] byteArray = new byte[read_size];
                        if (extendedTimeout) {
                            // The encoded data goes to a separate file, which is deleted after
                            // streaming; a null result sends the part header with no content.
                            String dataFileName = CodecUtils.encodeFile(outputFile.getAbsolutePath(), item.maxBytes);
                            if (dataFileName != null) {
                                RandomAccessFile raf = new RandomAccessFile(dataFileName, "r");
                                read_len = raf.read(byteArray, 0, read_size);
                                while (read_len > 0) {
                                    length += read_len;
                                    os.write(byteArray, 0, read_len);
                                    read_len = raf.read(byteArray, 0, read_size);
                                }
                                raf.close();
                                FileUtils.deleteFile(dataFileName);
                            }
                        } else {
                            RandomAccessFile raf = new RandomAccessFile(outputFile, "r");

                            // With a positive limit, only the last item.maxBytes bytes of the file are sent.
                            if (item.maxBytes > 0) {
                                if (raf.length() > item.maxBytes) {
                                    // Only the tail of the file is sent. For example, with a
                                    // length of 10000 and a maxBytes of 4000, reading starts at
                                    // offset 6000 and 4000 bytes are sent.
                                    raf.seek(raf.length() - item.maxBytes);
                                }
                            }
                            read_len = raf.read(byteArray, 0, read_size);


                            while (read_len > 0) {
                                length += read_len;
                                os.write(byteArray, 0, read_len);
                                read_len = raf.read(byteArray, 0, read_size);
                            }
                            raf.close();
                        }
                        // The CRLF after the file content separates it from the next delimiter
                        // line.
                        bytes = (lineEnd).getBytes();
                        length += bytes.length;
                        os.write(bytes);
                        // Whenever a compressor exists, this overwrites the flag set after compression,
                        // so the compressor output is deleted after every streamed file.
                        item.compressed = imageCompressor != null;
                        if (item.compressed)
                            imageCompressor.deleteOutput();

                    } else {
                        postParams.append(sb.toString());
                    }
                    sb.setLength(0);
                } else {
                    // The key is written as is and only the value is URL-encoded, leaving a
                    // trailing "&". For example, a=1 and b="x y" give "a=1&b=x+y&".
                    postParams.append(item.key + "=");
                    if (item.value == null) {
                        postParams.append("");
                    } else {
                        postParams.append(URLEncoder.encode(item.value.toString(), "UTF-8"));
                    }
                    postParams.append("&");
                }
            }
            // A multipart body ends with the closing delimiter line, after the buffered text parts.
            if (multipart) {
                postParams.append("--");
                postParams.append(boundary);
                postParams.append("--");
                postParams.append(lineEnd);
            }

            // All buffered text, whether URL-encoded pairs or multipart text parts plus the
            // closing delimiter, is written in a single UTF-8 encoding.
            if (postParams.length() > 0) {
                bytes = postParams.toString().getBytes("UTF-8");
                length += bytes.length;
                os.write(bytes);
                postParams.setLength(0);
            }


        } catch (Exception e) {
            AppLogs.logException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {

                }
            }
        }

        return length;
    }

    /**
     * Returns null on exception, for example when OkHttp rejects the URL; a null multipart on a
     * POST also throws while unboxing and ends up here.
     */
    public static Request.Builder createRequest(String url, Boolean multipart, boolean post, String boundary) {
        Request.Builder request = new Request.Builder();
        try {
            configureKeepAlive();
            request.url(url);

            // Asks the server to close the connection after the response.
            request.header("Connection", "Close");

            request.header("Charset", "UTF-8");
            if (post) {
                request.header("Content-Type", multipart ? "multipart/form-data;boundary=" + boundary : "application/x-www-form-urlencoded");
            } else
                request.get();

            return request;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Keep-alive is turned off for SDK level 8 and below; if the version string fails to parse,
     * nothing changes.
     */
    public static void configureKeepAlive() {
        try {
            int sdkInt = Integer.parseInt(Build.VERSION.SDK);
            if (sdkInt <= 8) {
                System.setProperty("http.keepAlive", "false");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static entry point the anonymous RequestBody uses to reach the enclosing instance's
     * writeParams.
     */
    public static int writeBody(HttpRequest request, OutputStream os) {
        return request.writeParams(os);
    }

    /**
     * Only exact lowercase "gzip" or "deflate" values are unwrapped, and any other encoding comes
     * back raw. An exception, such as a missing body, yields null.
     */
    public static InputStream getDecodedStream(Response resp) {
        try {
            String encoding = resp.headers().get("content-encoding");
            if (encoding != null && "gzip".equals(encoding)) {
                return new GZIPInputStream(resp.body().byteStream());
            }
            if (encoding != null && "deflate".equals(encoding)) {
                return new InflaterInputStream(resp.body().byteStream());
            }
            return resp.body().byteStream();
        } catch (Exception ex) {
            return null;
        }
    }

}
