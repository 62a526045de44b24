/*
 * Sends a score to a web service as an HTTP GET and keeps the response text. The base address
 * comes from the score.url system property, with a built-in default. submitScore appends the
 * caller's query string unchanged, and encode is available to percent-encode values for it. The
 * call blocks until the response is read, and getResult returns null until then.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSubmitter {
	String result=null;
        String baseUrl=System.getProperty("score.url")!=null?System.getProperty("score.url"):"http://www.game-scores.example/gamescore/addscore.asp?";
	public ScoreSubmitter() {
	}
	public String getResult(){return result;}
	// percent-encodes a value for the query string, as UTF-8
	static String encode(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			// Unreserved characters pass through. Any other byte becomes %XX: a space (0x20) gives
			// 0x120, hex "120", then "20", so "%20". The 0x100 bit keeps a leading zero, so 0x0A
			// gives "%0A".
			if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.~".indexOf(c) >= 0)
				sb.append((char) c);
			else
				sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
		}
		return sb.toString();
	}
	
	/**
	 * On any exception the result becomes "ERROR!".
	 */
	public void submitScore(String postData) {
		String servletURL = baseUrl+postData;
		
		HttpConnection conn = null;
		DataInputStream dis = null;
                StringBuffer sb = new StringBuffer();
		try {
			conn = (HttpConnection) Connector.open(servletURL,Connector.READ|Connector.WRITE);
			
			
            dis = new DataInputStream(conn.openDataInputStream());

			long messageLength = conn.getLength();
			// With a known content length, exactly that many read attempts are made. Otherwise the
			// stream is read to its end. Each byte is turned into one char.
			if (messageLength != -1){
			  for (int i = 0; i < messageLength; i++){
				 int in;
				 if ((in = dis.read()) != -1){
					sb.append((char)in);
					
				 }
			  }
			}else{
			  int in;
			  while ((in = dis.read()) != -1){
				sb.append((char)in);
			  }
            }
			dis.close();
		}
	    catch (Exception e) {
			sb=new StringBuffer("ERROR!");
		}
		finally {
			try {if (conn != null) conn.close();} catch (Exception e) { ; }
			try {if (dis != null) dis.close();} catch (Exception e){ System.out.println(e.toString()); }
		}
                result=sb.toString();

	}
}
