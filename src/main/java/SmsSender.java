/*
 * Sends one text message from a background thread and reports progress through the static
 * sendState. startSending sets the state to 1 and starts run. run builds the body from three ints
 * in a bundled resource and sends it to the short code, leaving the state at 2 on success or 0 on
 * failure for callers polling getSendState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
	private String shortCode="12345";
	private byte suffixCode=14;
	public static byte sendState=0;

	static {
		String[] errMsg = {"原因可能如下:", "并非中国移动用户", "电话卡已经过期", "余额不足", "手机信号不够", "其它"};
	}
	
	/**
	 * For example, the ints 7, 3 and 12 with a suffix of 14 give "YXG7W3PS12PM14".
	 */
	private String buildPayload()
	{
		String smsText = null;
		InputStream in = getClass().getResourceAsStream("/w.w");
		DataInputStream dis = null;
		if (in != null) {
			try {
				dis = new DataInputStream(in);
				int gameId = dis.readInt();
				int channelId = dis.readInt();
				int provId = dis.readInt();
				smsText = new StringBuffer().append("YXG").append(gameId).append("W")
					.append(channelId).append("PS").append(provId).append("PM")
					.append(this.suffixCode).toString();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (in != null) {
						in.close();
					}
				}
				catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}
		// A missing resource or a failed read leaves smsText null, so this fixed text is sent
		// instead.
		if (smsText == null) {
			smsText="YXNOFILEPM";
		}
		return smsText;
	}
	public final void startSending()
	{
		try {
			// Setting the state before the thread starts means a poll straight after this call
			// already sees a send in progress.
			sendState=1;
			Thread sender = new Thread(this);
			sender.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static byte getSendState() {
		return sendState;
	}
	public final void run() {
		String smsUrl = new StringBuffer("sms://").append(this.shortCode).toString();
		MessageConnection msgConn = null;
		try {
			msgConn = (MessageConnection)Connector.open(smsUrl);
			TextMessage textMsg = (TextMessage)msgConn.newMessage("text");
			textMsg.setAddress(smsUrl);
			
			String body = buildPayload();
			textMsg.setPayloadText(body);
			
			
			msgConn.send(textMsg);
			sendState = 2;
		}
		catch (Throwable e) {
			System.out.println("Send caught: ");
			e.printStackTrace();
			// Any throwable, such as a failed open or send, sets the state back to 0.
			sendState = 0;
		}
		if (msgConn != null) {
			try {
				msgConn.close();
			} catch (IOException ex) {
				System.out.println("Closing connection caught: ");
				ex.printStackTrace();
			}
		}
	}
}
