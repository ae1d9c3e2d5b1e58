/*
 * Sends one chunk as a single byte array: the encoded head followed by the content's bytes, handed
 * to SocketSender.sendBytes.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;

import cn.alvarel.k12cloudslv1.utils.Utils;

import java.io.UnsupportedEncodingException;

public class SocketChunkSender extends SocketTask {

	private SocketHead head;
	private String      content;
	private Context   context;

	public SocketChunkSender(Context context, SocketHead head, String content) {

		this.context = context;
		this.head = head;
		this.content = content;
	}

	public void send() {

		// If encoding the head fails, it stays empty and only the content is sent.
		byte[] headbyte = new byte[0];
		try {
			headbyte = head.getHeadByte();

		}
		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		byte[] bytes = Utils.concatBytes(new byte[][]{headbyte, content.getBytes()});
		SocketSender.getInstance().sendBytes(bytes);
	}
}
