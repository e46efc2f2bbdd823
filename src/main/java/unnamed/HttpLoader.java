/*
 * Runs HTTP GET or POST requests on a background thread, one per instance. A caller submits a URL,
 * and the thread polls every 300 ms and opens the connection, either directly or through a gateway
 * with an X-Online-Host header, depending on the shared proxyEnabled flag. It then stores the body
 * in responseData for getResponse or takeResponse. pendingUrl stays set until the thread finishes,
 * so isBusy and the request methods refuse new work until then. requestGet and requestPost submit
 * nothing until probeProxy has set proxyConfigured; probeProxy races a direct request against a
 * proxied one and keeps whichever answers first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpLoader implements Runnable {
	// 是否使用代理；代理探测是否已完成
	public static boolean proxyEnabled = true, proxyConfigured = false;

	/**
	 * 测试代理连通性，返回0:使用代理，1:使用直连，-1:探测失败，默认使用直连
	 * @param proxyHost 服务器地址，如："proxy.example"或"proxy.example:80"
	 * 注意域名前无需增加http了
	 */
	public static int probeProxy(String proxyHost) {
		// 测试代理服务
		String proxyAddr = "http://" + proxyHost;
		// Two loaders run at once, agent on the direct path and proxy on the gateway path. Each
		// starts its own thread in the constructor.
		HttpLoader agent = new HttpLoader(10 * 1024);
		HttpLoader proxy = new HttpLoader(10 * 1024);
		proxyEnabled = false;
		agent.submitRequest(proxyAddr, false);
		// proxyEnabled is static and read when a thread picks up its URL. The pause gives agent's
		// thread, which polls every 300 ms, time to start its request while the flag is still
		// false.
		ThreadUtil.sleep(1000);
		proxyEnabled = true;
		proxy.submitRequest(proxyAddr, false);
		long timeout = System.currentTimeMillis();
		// Polls every 100 ms for up to 30 s. The direct loader is checked first, so if both have
		// answered by the same check, the direct path wins.
		while (!proxyConfigured && System.currentTimeMillis() - timeout < 30000) {
			if (agent.getResponse() != null) {
				proxyConfigured = true;
				proxyEnabled = false;
				break;
			}
			if (proxy.getResponse() != null) {
				proxyConfigured = true;
				proxyEnabled = true;
				break;
			}
			ThreadUtil.sleep(100);
		}
		// stop only clears running, so a thread already inside a request finishes it before its
		// loop ends.
		agent.stop();
		proxy.stop();
		// 0 means the proxy answered first and 1 means the direct path did. If neither answered
		// within 30 s, the result becomes -1 and the direct path is kept.
		int result = proxyEnabled ? 0 : 1;
		if (!proxyConfigured) {
			GameState2.debugLog("配置失败，默认使用直连！");
			proxyConfigured = true;
			proxyEnabled = false;
			result = -1;
		}
		return result;
	}
	
	public static final byte REQUEST_GET = 0;
	public static final byte REQUEST_POST = 1;

	private volatile boolean running = false;
	private volatile String pendingUrl = null;
	private byte[] postBody = null;
	private volatile byte[] responseData = null;
	/**
	 * The run loop ends once this field no longer names its own thread, so startThread retires any
	 * older thread left running.
	 */
	private volatile Thread thread = null;
	private HttpConnection connection = null;
	private int bufferSize = 10 * 1024;
	private byte[] buffer = new byte[bufferSize];
	private byte requestMode = REQUEST_GET;

	public HttpLoader(int bufferSize) {
		this.bufferSize = bufferSize;
		buffer = new byte[bufferSize];
		this.startThread();
	}

	private void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public final void stop() {
		running = false;
	}

	/**
	 * Refuses while a request is in flight. Clearing postBody keeps a body from an earlier POST
	 * out of this request.
	 */
	public final boolean requestGet(String url) {
		if (isBusy()) {
			return false;
		}
		this.requestMode = REQUEST_GET;
		this.postBody = null;

		return submitRequest(url, true);
	}

	public final boolean requestPost(String url, byte[] body) {
		if (isBusy()) {
			return false;
		}
		this.requestMode = REQUEST_POST;
		this.postBody = body;

		return submitRequest(url, true);
	}

	/**
	 * With isDebug false the proxyConfigured check is skipped, which lets probeProxy send before
	 * configuration is done.
	 */
	private boolean submitRequest(String url, boolean isDebug) {
		if (isDebug && !proxyConfigured) {
			GameState2.debugLog("HTTP启动异常，代理未配置！请调用configAgent方法进行配置！");
			return false;
		} 
		if (isBusy()) {
			return false;
		}

		// responseData is not cleared here, so getResponse keeps returning the previous body until
		// the new request stores one.
		if (responseData != null) {
			GameState2.debugLog("缓冲数据非空，强制启动新请求！上一次响应数据丢失");
		}

		if (!running) {
			startThread();
		}

		// pendingUrl is set last so that requestMode and postBody are already in place when the
		// thread picks the request up on its next poll.
		pendingUrl = url;

		return true;
	}

	public final byte[] getResponse() {
		return responseData;
	}
	
	/**
	 * Clears the stored body, so later getResponse calls return null until another request
	 * succeeds.
	 */
	public final byte[] takeResponse() {
		byte[] data = responseData;
		responseData = null;
		return data;
	}

	/**
	 * 构造代理字串
	 * @param strUrl 原始地址
	 * @param flag 是否使用代理 , true 返回经代理网关的地址 ,false 返回主机名
	 * @return 代理地址或主机名
	 */
	private static String buildUrl(String strUrl, boolean flag) {
		int start = strUrl.indexOf("//");
		int slash = strUrl.indexOf('/', start + 2);
		String host;
		String proxyUrl;
		// The gateway address (host:port) is the channel.proxy setting of defautConfig.properties.
		String gateway = "http://" + AppConfig.getProxyUrl();
		if (slash != -1) {
			host = strUrl.substring(start + 2, slash);
			proxyUrl = gateway + strUrl.substring(slash);
		} else {
			host = strUrl.substring(start + 2);
			proxyUrl = gateway;
		}
		GameState2.debugLog("httpUrl = " + (flag ? proxyUrl : host));
		return flag ? proxyUrl : host;
	}

	public final void run() {
		while (running && thread == Thread.currentThread()) {
			DataOutputStream out = null;
			DataInputStream in = null;
			try {
				if (pendingUrl != null) {
					String url = pendingUrl;
					byte mode = requestMode;
					// The flag is read per request, so changing it affects only requests picked up
					// afterwards.
					if (proxyEnabled) {
						connection = (HttpConnection) Connector.open(buildUrl(url, true));
						connection.setRequestProperty("X-Online-Host", buildUrl(url, false));
					} else {
						connection = (HttpConnection) Connector.open(url);
					}
					connection.setRequestMethod(mode == REQUEST_GET ? HttpConnection.GET : HttpConnection.POST);

					if (requestMode == REQUEST_POST && postBody != null) {
						OutputConnection oout = (OutputConnection) connection;
						out = oout.openDataOutputStream();
						out.write(postBody);
					}

					if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
						InputConnection iin = (InputConnection) connection;
						in = iin.openDataInputStream();
						int len = 0;
						// Reads until the stream returns -1, each read filling the rest of the
						// buffer. If the body reaches buffer.length bytes (10240 by default), the
						// loop stops and nothing is stored for this request.
						int available = in.read(buffer);
						while (available >= 0) {
							len += available;
							if (len >= buffer.length) {
								GameState2.debugLog("HTTP响应缓冲区溢出：" + pendingUrl);
								break;
							}
							available = in.read(buffer, len, buffer.length - len);
						}

						if (len < buffer.length) {
							responseData = new byte[len];
							System.arraycopy(buffer, 0, responseData, 0, responseData.length);
						}

						in.close();
						((Connection) connection).close();

					} else {
						GameState2.debugLog("HTTP请求得到异常响应码：" + connection.getResponseCode() + " | " + pendingUrl);
						((Connection) connection).close();
					}

					if (out != null) {
						out.close();
					}

					// The request leaves the busy state only after the body has been stored, so a
					// caller that sees isBusy false can read the result.
					pendingUrl = null;

				} else {
					ThreadUtil.sleepSilently(300);
				}

			} catch (Exception e) {
				// Any exception closes whatever was opened and clears pendingUrl so the loader
				// accepts new requests. responseData is left as it was.
				GameState2.debugLog("HTTP连接异常：" + e.toString() + " | " + pendingUrl);
				try { if (in != null) in.close(); } catch (Exception ignored) { }
				try { if (out != null) out.close(); } catch (Exception ignored) { }
				try { if (connection != null) ((Connection) connection).close(); } catch (Exception ignored) { }
				pendingUrl = null;
			}
		}
	}

	public final boolean isBusy() {
		if (pendingUrl != null) {
			return true;
		}
		return false;
	}
}
