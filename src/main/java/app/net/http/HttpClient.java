/*
 * Builds HttpURLConnection requests for GET and form POST, writes url-encoded or multipart bodies
 * from a RequestParams, and hands the connection to a subclass for reading. post and get first
 * apply the subclass's default timeouts unless setTimeouts was called. createConnection then opens
 * the connection through openConnection and adds timeouts, Accept-Encoding, If-Modified-Since and
 * the subclass's headers. post stores params and a fresh boundary in fields that createConnection
 * and writeParams read, so on one instance they must run in that order. On 2G a WAP content type
 * triggers one reconnect, and every failure is passed to onError.
 */
package app.net.http;

import android.os.Build;

import app.image.FileUtils;
import app.image.ImageCompressor;
import app.net.host.HostManager;
import app.util.CodecUtils;

import com.brasaNex.platform.tools.AppLogs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public abstract class HttpClient {

	// /////////////////////////////////////////////
	// Fields
	// /////////////////////////////////////////////

	// use for the request
	public boolean timeoutsSet = false;
	/**
	 * Milliseconds; setTimeouts also sets timeoutsSet, and that flag stops post and get from
	 * overwriting these values through setDefaultTimeouts.
	 */
	public int connectTimeout = 15000,readTimeout = 15000;
    /**
     * When acceptEncoding is true, createConnection asks for gzip or deflate, and
     * getResponseStream can decode both.
     */
    public boolean saveToFile = false, readBody = true, stripBreaks = true,acceptEncoding = true;
    /**
     * Gives longer timeouts in createConnection, and in writeParams makes file parts go through
     * CodecUtils.encodeFile instead of the raw file.
     */
    public boolean slowNetwork = false;
    /**
     * When this is 1, createConnection loads lastModified from AdsNetCache, keyed by the
     * connection URL and cacheTag.
     */
    public int cacheMode = 0;
    public String cacheTag = "";
    // use for response
    public String lastModified = null;
    /**
     * Set by post and read by writeParams, which has no parameter for it.
     */
    public RequestParams params = null;
    /**
     * Must be the same value in the Content-Type header and in the body; post sets it once per
     * request from the current time in milliseconds.
     */
    public String boundary = "";
    /**
     * Multipart header lines and parts are separated by CRLF.
     */
    public String lineEnd = "\r\n";

	//////////////////////////////////////////////
	// Constructor & Properties
	/////////////////////////////////////////////

	public void setTimeouts(int connectTimeout, int readTimeout){
		this.connectTimeout = connectTimeout;
		this.readTimeout    = readTimeout;
		// Without this flag, the next post or get would overwrite the values with
		// setDefaultTimeouts.
		this.timeoutsSet    = true;
	}

	// ///////////////////////////////////////////
	// HTTP methods
	// ///////////////////////////////////////////
	public ResponseBase post(String url, RequestParams params) {
		// Both fields must be set before createConnection runs, because openConnection puts this
		// boundary into the multipart Content-Type.
		this.params = params;
	    boundary = "------" + new Date().getTime();
        if(!this.timeoutsSet) setDefaultTimeouts(false);
        boolean hasFile = params == null ? false : params.hasFile;
		// hasFile chooses between a multipart and a url-encoded Content-Type.
		HttpURLConnection connection = createConnection(url, hasFile, true);
		try {
			// With no keys, no body is written and the request goes out empty.
			if (connection != null && params != null && params.size() > 0) {
				
				if (params != null) {
					OutputStream os = connection.getOutputStream();
					writeParams(os);
		
				}
				// Reading a header sends the request and reads the reply, so this check sees the
				// server's answer to the body just written.
				if(NetworkUtils.is2G()){ 
					String contentType = connection.getHeaderField("Content-Type");
				 	if(contentType != null && (contentType.indexOf("text/vnd.wap.wml") != -1 || contentType.indexOf("application/vnd.wap.wmlc") != - 1)){
						// a wap page came back, so open the connection again and resend the body
						connection = createConnection(url, params != null ? params.hasFile : false, true);
						// writeParams closed the first output stream, so the body is written again
						// to the new connection's stream.
						if (connection != null && params != null) {
					        OutputStream os = connection.getOutputStream();
							writeParams(os);
					    }  
					    
				 	} 
	 			}
			}
			
			// POST passes an empty url to handleResponse, while get passes its base url;
			// connection may be null here when opening failed.
			return this.handleResponse("", connection);
			
		} catch (Exception e) {
			// This also catches the IllegalStateException that writeParams throws when the body
			// could not be written.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch(Exception ex) {
					AppLogs.logException(ex);
				}
			}
			return this.onError(e);
		}

	}

	/**
	 * Removes both self-closing br spellings and then every CR and LF; for example "a<br/>b\r\nc"
	 * becomes "abc".
	 */
	public String stripBrTags(String input){
		String text = input;
		if(text.indexOf("<br/>") > 0){
		 	text = text.replaceAll("<br/>", "");
		}
		if(text.indexOf("<br />") > 0){
			text = text.replaceAll("<br />", "");
		}
		text = text.replace("\r\n", "").replace("\n", "").toString();
		return text;   
	}

	/**
	 * Returns null instead of throwing when opening or setup fails, after it disconnects; callers
	 * pass that null on to handleResponse.
	 */
	public HttpURLConnection createConnection(String url, Boolean isMulti, boolean post) {
		HttpURLConnection connection = null;
		try {
			// Only POST needs the boundary, because openConnection uses it only in the multipart
			// Content-Type.
			connection = openConnection(url, isMulti, post, (post ? this.boundary : null));
			if (connection != null) {
				// With slowNetwork and 15000 for both timeouts, the connect timeout becomes 30000
				// and the read timeout 120000.
				connection.setConnectTimeout(this.slowNetwork ? connectTimeout * 2 : connectTimeout);
			    connection.setReadTimeout(this.slowNetwork ? readTimeout * 8 : readTimeout);
				if (acceptEncoding) {
					setAcceptEncoding(connection, true);
				}

				// cache mode 1: take the If-Modified-Since value from the cache
				if (cacheMode == 1) {
					this.lastModified = AdsNetCache.getCacheString(connection.getURL(), cacheTag);
				}
				
				// If cacheMode is not 1, lastModified keeps whatever value it last held and is
				// sent again.
				setIfModifiedSince(connection, this.lastModified);
				// let the subclass set its own headers
				applyHeaders(connection);

			}
		} catch (Exception ex) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch(Exception e) {
					AppLogs.logException(e);
				}
			}
			connection = null;
		}
		return connection;
	}

	/**
	 * Writes the body of params to out and returns the number of bytes written. Each multipart
	 * part starts with "--boundary", CRLF and a Content-Disposition line. Url-encoded parts are
	 * joined with &.
	 */
	public final int writeParams(OutputStream out) {
		int requestLength = 0;
		try {   
			if(params != null){
				boolean isMulti = params == null ? false : params.hasFile;
				StringBuilder buffer = new StringBuilder();  
				// A compressor is created only when some part has image options, so compressor is
				// null otherwise.
				ImageCompressor compressor = params.hasImageOptions ? new ImageCompressor() : null;
				for(DownloadRequest part : params.getAll()){
					if(part == null) continue;
					if(isMulti) {
						File hugeFile = null;
						StringBuilder mBuffer = new StringBuilder();
						if(part.isFile){ 
							//Load the file
							hugeFile = FileUtils.getFileByPath(part.value.toString());
							// A file path that does not resolve skips the whole part, header
							// included.
							if(hugeFile != null){
								// The name is read before compression, so the upload keeps the
								// original filename even when the compressed output is sent.
								String fileName  = hugeFile.getName();
								if(part.imageOptions != null ){ // file needs compressing
									compressor.reset();
									compressor.setOptions(part.imageOptions);
									if(compressor.setSource(hugeFile.getAbsolutePath())){
					    					// 1 means the compression succeeded
					    					if(compressor.compress() == 1){
					    						// The compressed output replaces the source only
					    						// when compress returns 1; otherwise the original
					    						// file is sent.
					    						hugeFile = compressor.getOutputFile(); 
					    						part.compressed = true;
					    					}
					    			} 
								}  
								// Completes the Content-Disposition line with the filename and
								// adds a binary Content-Type plus the blank line before the data.
								mBuffer.append("; filename=\"").append(fileName).append("\"").append(lineEnd).append("Content-Type: application/octet-stream").append(lineEnd + lineEnd);
							} else {
								continue;
							} 
						}else {
							// A text part gets the blank line, then its value and CRLF.
							mBuffer.append(lineEnd + lineEnd);
							mBuffer.append(part.value.toString() + lineEnd);
						}
						// Header 
						mBuffer.insert(0,"--"+ boundary + lineEnd + "Content-Disposition: form-data; name=\"" + part.key + "\"");
						
						// File parts are written straight to out, while text parts collect in
						// buffer and are written after all files. In the body, text fields
						// therefore follow the files.
						if(part.isFile){ 
							//Write Header
							byte[] header = mBuffer.toString().getBytes("UTF-8");
							requestLength += header.length;
							out.write(header); 	
						
							//Write Body
							byte[] buff = new byte[1024 * 2];
							if(slowNetwork){
								// Sends an encoded temporary copy limited by maxBytes; if encoding
								// returns null, the part has a header and a trailing CRLF but no
								// data.
								String temp = CodecUtils.encodeFile(hugeFile.getAbsolutePath(), part.maxBytes);
								
								if(temp != null){
									RandomAccessFile raf = new RandomAccessFile(temp, "r");
									int readed = raf.read(buff, 0 , buff.length); 
									while (readed > 0) {
										requestLength += readed;
										out.write(buff, 0, readed);
										readed = raf.read(buff, 0, buff.length);
									}
									raf.close();
									// The temporary copy is deleted only after it has been
									// streamed.
									FileUtils.deleteFile(temp);
								}
							} else {
								RandomAccessFile raf = new RandomAccessFile(hugeFile,"r");
								// send only the last bytes of the file when a limit is set
								if (part.maxBytes > 0 && raf.length() > part.maxBytes) {
									// For example, a 10000-byte file with maxBytes 4096 seeks to
									// 5904 and sends the last 4096 bytes.
									raf.seek(raf.length() - part.maxBytes);
								}
	 							// read returns -1 at end of file, which ends the loop.
	 							int readed = raf.read(buff, 0 , buff.length);
								while (readed > 0) {
									requestLength += readed;
									out.write(buff, 0, readed);
									readed = raf.read(buff, 0, buff.length);
								}
								raf.close();
							}
							
							//Write Foot
							header = lineEnd.getBytes();
							requestLength += header.length;
							out.write(header);
							
							part.compressed = compressor != null;
							if(part.compressed){
								compressor.deleteOutput();
							}
						} else {
							buffer.append(mBuffer.toString());
						}
						mBuffer.setLength(0);
					} else {
						// Keys are written raw and values URL-encoded as UTF-8, with every pair
						// ending in &; a=1 and b="x y" give "a=1&b=x+y&", and a null value gives
						// "b=&".
						buffer.append(part.key).append("=");
						if(part.value == null) {
							buffer.append("");
						} else {
							buffer.append(URLEncoder.encode(part.value.toString(),"UTF-8"));
						}
						buffer.append("&");  
					}
				} 
				
				if(isMulti){
					// The closing delimiter, "--boundary--", ends the multipart body.
					buffer.append("--").append(boundary).append("--").append(lineEnd);
				}
				
				// An empty buffer writes nothing, such as when every part was a file.
				if(buffer.length() > 0){
					byte[] header = buffer.toString().getBytes("UTF-8");
					requestLength += header.length;
					out.write(header);
					buffer.setLength(0);
				}
			}    
		} catch (Exception e) {
			AppLogs.logException(e); 
			// a body cut short must not be sent as a whole one: post turns this into an error
			throw new IllegalStateException(e);
		} finally {
			// out is closed on success as well, so each stream carries exactly one body.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}		
		}
		return requestLength;
	}

    /**
     * Runs a GET on url followed directly by params, then hands the connection to handleResponse.
     */
    public ResponseBase get(String url, String params) {
    	HttpURLConnection hc = null;
		try {
			if(!this.timeoutsSet) setDefaultTimeouts(true);
			// params is appended with no separator, so any ? or & must already be in params.
			hc = createConnection(url + params, false, false);
			if(hc != null) {
				if (NetworkUtils.is2G()) {
					String contentType = hc.getHeaderField("Content-Type");
					if(contentType != null && (contentType.indexOf("text/vnd.wap.wml") != -1 || contentType.indexOf("application/vnd.wap.wmlc") != - 1)){
						hc = createConnection(url + params, false, false);
					} 
				} 
			}
			// hc may be null here when createConnection failed.
			return handleResponse(url, hc);
			
		} catch (Exception e) {
			if(hc != null) {  
				try {//Remove the host when the request fails
					// The host is removed only when a connection had been created before the
					// failure.
					HostManager.removeHost(url);
					hc.disconnect();
				} catch(Exception ex) {
					AppLogs.logException(ex);
				}
			}
			return this.onError(e);
		}
		
	}
    
    /**
     * Called only when timeoutsSet is false: with true from get and false from post.
     */
    public abstract void setDefaultTimeouts(boolean isGet);
	/**
	 * Runs after the standard headers are set, so a subclass can replace any of them with
	 * setRequestProperty.
	 */
	public abstract void applyHeaders(HttpURLConnection connection);

	/**
	 * Picks a decoder by an exact match on Content-Encoding. Any failure returns null, including
	 * the exception getInputStream throws for an error status, so callers must check for null.
	 */
	public static InputStream getResponseStream(HttpURLConnection hc) {

		try {
			String encoding = hc.getContentEncoding();// Content-Encoding
			if (encoding != null && "gzip".equals(encoding)) {
				return new GZIPInputStream(hc.getInputStream());
			} else if (encoding != null && "deflate".equals(encoding)) {
				return new InflaterInputStream(hc.getInputStream());
			} else {
				return hc.getInputStream();
			}
		} catch (Exception e) {
			return null;
		}
	}

    public abstract ResponseBase onError(Exception e);
    /**
     * connection is an HttpURLConnection, or null when opening failed.
     */
    public abstract ResponseBase handleResponse(String url, Object connection);
    
    
    /////////////////////////////////////////////////
    // Utils
    /////////////////////////////////////////////////
    private static final HostnameVerifier PLATFORM_HOSTNAMES = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates to the platform default verifier captured when the class loaded.
     */
    public static final HostnameVerifier PLATFORM_CHECKED_HOSTNAMES = new HostnameVerifier() {
        public boolean verify(String s, SSLSession sslsession) {
            return PLATFORM_HOSTNAMES.verify(s, sslsession);
        }
    };
    
    /**
     * Replaces the process-wide default socket factory for every later HttpsURLConnection; a
     * failure is only logged.
     */
    public static void installDefaultSslContext() {
        try {
            final SSLContext sslContext = SSLContext
                    .getInstance("TLS");
            // Null key and trust managers mean the platform defaults are used.
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {

        	AppLogs.logException( e);
        }
   }
        
	/**
	 * Returns a configured but unconnected connection, or null on any failure, including an
	 * invalid url.
	 */
	public static HttpURLConnection openConnection(String url,
			Boolean hasFile, boolean isPost, String boundary) {
        HttpURLConnection httpConnection = null; 
		try {   
 			disableKeepAliveOnLegacy();
			URL _url;
			_url = new URL(url);

			if (NetworkUtils.is2G()) {
				// go through the proxy and pass the original host in X-Online-Host
                httpConnection = (HttpURLConnection) new URL(NetworkUtils.getProxyUrl() + _url.getFile()).openConnection();
				// On 2G the request goes to the proxy with the path and query of url, and the real
				// host travels in X-Online-Host.
				httpConnection.setRequestProperty("X-Online-Host", _url.getHost());
				httpConnection.setRequestProperty("Accept", "*/*");
				httpConnection.setRequestProperty("Cache-Control", "no-cache");
            } else if ("https".equals(_url.getProtocol())) {
				httpConnection = (HttpsURLConnection) _url.openConnection();  
			} else {  
				httpConnection = (HttpURLConnection) _url.openConnection();
			}

			httpConnection.setDoInput(true);
			httpConnection.setInstanceFollowRedirects(true); 
			// Asks the server to close the socket after each response.
			httpConnection.setRequestProperty("Connection", "Close");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			if (isPost) {
				httpConnection.setDoOutput(true);
				httpConnection.setRequestMethod("POST");
				// POST bypasses the cache, while GET at 395 may use it.
				httpConnection.setUseCaches(false);
				if (hasFile) {
					httpConnection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
				} else {
					httpConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
				}
			} else {
				httpConnection.setRequestMethod("GET");
				httpConnection.setUseCaches(true);
			}
			
		} catch (Exception e) {
			if (httpConnection != null) {
				try {
					httpConnection.disconnect();
				} catch (Exception ex) {
					AppLogs.logException(ex);
				}
			}
			httpConnection = null;
		}
		return httpConnection;
	}
	
	// Accept-Encoding: "gzip, deflate" or none
	public static HttpURLConnection setAcceptEncoding(HttpURLConnection connection, boolean enableEncoding) {
		// When false, an empty Accept-Encoding value is sent.
		if(enableEncoding) {
			connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
		} else {
			connection.setRequestProperty("Accept-Encoding", "");
		}
		return connection;
	}
	
	/**
	 * Returns null when the header is absent or reading it fails.
	 */
	public static String getLastModified(HttpURLConnection cn) {
		String lastModifiedDate = null;  
		try {
			lastModifiedDate = cn.getHeaderField("Last-Modified");
		} catch (Exception e) {  
			AppLogs.logException(e);
		}
		
		return lastModifiedDate;
	}
	
	public static void disableKeepAliveOnLegacy() {
		try {
			// turn off keep-alive on API level 8 and below
			final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion <= 8) {
				// This system property applies to the whole process, not only this client.
				System.setProperty("http.keepAlive", "false");
			}
		} catch (Exception e) {
		}
	}
	
	 
	/** 
	 * Sends the given last modified date as If-Modified-Since when it is not empty.
	 *
	 * @param cn
	 * @param lastModifiedDate
	 */
	public static HttpURLConnection setIfModifiedSince(HttpURLConnection cn, String lastModifiedDate) {
		// Send if modified date
		if(lastModifiedDate == null || "".equals(lastModifiedDate)) {
			return cn;
		} else {
			cn.setRequestProperty("If-Modified-Since", lastModifiedDate);
			return cn;
		}
		
		
		
	}


}//end class
