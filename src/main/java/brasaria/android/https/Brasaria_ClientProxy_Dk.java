/*
 * Sends one HTTP/1.0 request over a plain socket, either straight to the host taken from the URL
 * or through a proxy set with setProxy, and returns the response body as bytes. init splits the
 * URL into host, port and path and seeds the outgoing header table. getHeader turns that table
 * into request text, and call writes it and reads the reply header byte by byte. call then follows
 * 301/302 by running init again and recursing, or else reads the body to end of stream. Cookies
 * from Set-Cookie and the URL last passed to update carry over into the headers of the next
 * request.
 */
package brasaria.android.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tools.android.logs.Logs;

public class Brasaria_ClientProxy_Dk {

	/**
	 * Connect and read timeout in milliseconds (15000), shared by every instance because it is
	 * static.
	 */
	public static int TimeOut=1000 * 15;

	private Socket socket;
	private String proxy;
	private String URL;
	private String Header;
	private String Host;
	private String Type = "GET";
	private boolean isProxy;
	private int port;
	/**
	 * Outgoing request headers; the table survives update, so Host, Referer and Cookie carry from
	 * one request to the next.
	 */
	public Hashtable<String, String> ht;
	/**
	 * Response headers keyed by upper-cased name, rebuilt each time a full header block is read.
	 */
	public Hashtable<String, String> htRep;
	private byte[] b;
	private String UA;
	private String Referer;
	private String via;
	private boolean isdown=true;
	private int isdownK=-1;
	private int Time=0;
	private byte[] postData = null;


	private String URLs;
	private String Urlpath;
	/**
	 * Status code and first reason word of the last call; null before a call and after update.
	 */
	private String[] HttpState=null;

	public Brasaria_ClientProxy_Dk(String url) {
		init(url);
	}

	/**
	 * Stores the URL so that, once call finishes, it becomes the Referer sent by the following
	 * init.
	 */
	public void update(String url){
		HttpState=null;
		Time=0;
		isdownK=-1;
		URLs=url;
		init(url);
	}

	public void isdown(boolean isd,int k){
		isdown=isd;
		isdownK=k;
	}

	public void issettime(int time){
		Time=time;
	}

	private void init(String url) {
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTP://")) {
			url = url.substring(7);
		}
		if (url.indexOf("/") > -1){
			Urlpath=url.substring(0,url.lastIndexOf("/"));
		}else{
			Urlpath="";
		}
		Logs.i("info", "init :: Urlpath  ==  " + Urlpath);
		int index = url.indexOf("/");
		// With no slash (or a slash first), the whole string is the host and the request path
		// becomes "".
		if (index <= 0)
			index = url.length();
		Host = url.substring(0, index);
		Logs.i("info", "init :: Host  ==  " + Host);
		// Once setProxy has run, later init calls keep the proxy address and only update Host.
		if (!isProxy) {
			proxy = Host;
			port = 80;
			if (Host.indexOf(":") > -1) {
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}
		URL = url.substring(index);
		Logs.i("info", "init :: URL == " + URL);
		if (ht == null){
			ht = new Hashtable<String, String>();
		}
		if (Referer != null) {
			Referer = Referer.replaceAll("&amp;", "&");
			Logs.i("info", "init :: Referer == " + Referer);
			ht.put("Referer", Referer);
		}
		ht.put("Host", Host);
	}

	public void setPostValue(byte[] value) {
		postData = value;
		Type = "POST";
	}

	public void SetGet() {
		postData = null;
		Type = "GET";
	}

	public void setProxy(String proxy, int port) {
		this.port = port;
		this.proxy = proxy;
		isProxy = true;
	}

	public void setHeader(String key, String value) {
		ht.put(key, value);
	}

	public String getHeader() {
		if (isProxy)
			setHeader("X-Online-Host", Host);
		// The request line carries just the path, and headers follow Hashtable enumeration order
		// rather than insertion order.
		StringBuffer command = new StringBuffer(Type).append(" ").append(URL)
				.append(" HTTP/1.0").append("\r\n");
		Enumeration<String> en = ht.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			String value = ht.get(key);
			command.append(key).append(": ").append(value).append("\r\n");
		}
		// Content-length is always sent, 0 for GET, matching the postData written after the header
		// in call.
		if (postData != null) {
			command.append("Content-length").append(": ").append(postData.length)
					.append("\r\n");
		} else {
			command.append("Content-length").append(": ").append(0).append(
					"\r\n");
		}
		command.append("\r\n");
		String str = command.toString();
		Logs.i("info", "//////////////////set header start///////////////////");
		Logs.i("info", str);
		Logs.i("info", "//////////////////set header end///////////////////");
		return str;
	}

	public void isClose() {
		// socket is created only in call, so calling this before any call throws
		// NullPointerException.
		if (socket.isClosed() == false) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public byte[] call() throws UnknownHostException, IOException, Exception {
		Vector<String> v = new Vector<String>();
		int iss;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Logs.i("info", "create new socket");
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy, port), TimeOut);


		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		byte[] cmd = getHeader().getBytes();

		os.write(cmd, 0, cmd.length);
		if (postData != null) {
			os.write(postData, 0, postData.length);
		}
		os.flush();

		// Read the response header line by line until the empty line
		boolean isHeader = true;
		StringBuffer sbs = new StringBuffer();
		byte[] b = null;
		while (isHeader) {
			if ((iss = is.read()) > -1) {
				// CR is skipped and LF ends a line; an empty line ends the header block, and each
				// byte becomes one char with no charset decoding.
				if (iss == 13) {
				} else if (iss == 10) {
					if (sbs.toString().equals("")) {
						isHeader = false;
						setRepHeader(v);
					} else {
						isHeader = true;
						v.addElement(sbs.toString());
						sbs = new StringBuffer();
					}
				} else {
					sbs.append((char) iss);
				}
			} else {
				// If the stream ends before the blank line, setRepHeader never runs and htRep
				// keeps the previous response's headers.
				break;
			}
		}

		HttpState=getState(v);

		// Redirect: a Location such as "/next" becomes Host + "/next" so init parses it as
		// host-relative; the recursive call opens its own socket, and its bytes are returned
		// unchanged.
		if (getCode(v) == 301 || getCode(v) == 302) {
			String location = htRep.get("LOCATION");
			init(location.startsWith("/") ? Host + location : location);
			Logs.i("info", "302 moved");
			b = call();
		} else {
			byte[] buf = new byte[1024];
			int l = 0;
			// HTTP/1.0 without keep-alive, so the body runs until the server closes the
			// connection.
			while ((l = is.read(buf)) > -1) {
				bos.write(buf, 0, l);
			}
		}

		os.close();
		is.close();
		isClose();
		if(b==null){
			b=bos.toByteArray();
		}

		Logs.i("info", "http call() bytes len == " + b.length);
		bos.close();
		// URLs is set only by update, so the Referer stays unchanged if only the constructor was
		// used.
		Referer = URLs;
		return b;
	}

	private int getCode(Vector<String> v) {
		int code = 0;
		if (v == null || v.size()<1){
			code = 404;
		}else{
			String[] st = v.elementAt(0).split(" ");
			// "HTTP/1.1 302 Found" splits on spaces to st[1] = "302"; an empty header list yields
			// 404.
			code= Integer.parseInt(st[1]);
		}
		return code;
	}

	private String[] getState(Vector<String> v) {
		String[] str = new String[2];
		if (v == null || v.size()<1){
			str[0]="404";
			str[1]=null;
		}else{
			String[] st = v.elementAt(0).split(" ");
			str[0]= st[1];
			// Only the first reason word is kept: "404 Not Found" gives {"404", "Not"}.
			str[1]= st.length>2 ? st[2] : null;
			Logs.i("info", "//////////////////get httpstate start/////////////////");
			Logs.i("info", "HttpState 0 === " + str[0]);
			Logs.i("info", "HttpState 1 === " + str[1]);
			Logs.i("info", "//////////////////get httpstate end/////////////////");
		}
		return str;
	}

	public String[] GetState(){
		return HttpState;
	}

	public String GetUrlPath(){
		return Urlpath;
	}

	private void setRepHeader(Vector<String> v) {
		htRep = new Hashtable<String, String>();
		Logs.i("info", "////////////////////setRepHeader is start///////////////");
		Logs.i("info", v.elementAt(0));
		boolean issetcookie=false;
		for (int i = 1; i < v.size(); i++) {
			String line = v.elementAt(i);
			Logs.i("info", line);
			// Lines without ": " are ignored; a repeated header name overwrites, so only the last
			// Set-Cookie survives.
			int index = line.indexOf(": ");
			if (index > -1) {
				String key = line.substring(0, index).toUpperCase();
				String value = line.substring(index + 2);
				htRep.put(key, value);

				if (key.equals("Set-Cookie".toUpperCase())){
					ht.put("Cookie",value);
					Logs.i("info2", "Set-Cookie put");
					issetcookie=true;
				}
			}
		}
		// Cookie is dropped when the response sets none, so each request sends only the cookie
		// from the reply just before it.
		if (issetcookie==false){
			ht.remove("Cookie");
			Logs.i("info2", "Set-Cookie remove");
		}
		Logs.i("info", "///////////////////setRepHeader is end//////////////////");
	}


}
