/*
 * Cuts a string's bytes into chunks and sends each one through SocketChunkSender, with a
 * SocketHead holding the session id, chunk count, chunk byte length and 1-based index. split works
 * out every chunk end before sending, so the count is known for the first head.
 */
package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MessageSplitter {

	private String  message;
	private Context context;
	private String  sessionId;


	public static MessageSplitter create(String message, String sessionId, Context context) {

		return new MessageSplitter(message, sessionId, context);
	}

	private MessageSplitter(String message, String sessionId, Context context) {

		this.message = message;
		this.sessionId = sessionId;
		this.context = context;
	}

	public void split() {

		byte[]  messageByte = message.getBytes();
		int     length      = messageByte.length;
		// Chunks hold at most 65536 bytes and end on a character boundary, so a chunk may be
		// a few bytes shorter. An empty message gives 0 chunks, and nothing is sent.
		List<Integer> chunkEnds = new ArrayList<>();
		int start = 0;
		while (start < length) {
			int end = Math.min(start + 65536, length);
			// Steps back while the byte at end is a UTF-8 continuation byte (top bits 10), so no
			// character is split before SocketChunkSender turns the chunk back into a String. The
			// end > start + 1 guard keeps every chunk at least one byte long.
			while (end < length && end > start + 1 && (messageByte[end] & 0xC0) == 0x80) {
				end--;
			}
			chunkEnds.add(end);
			start = end;
		}
		int     chunkCount  = chunkEnds.size();
		byte[] chunk;

		for (int i = 1; i <= chunkCount; i++) {

			// Example: 70000 ASCII bytes give ends [65536, 70000], so chunk 1 copies bytes 0 to
			// 65536 and chunk 2 the last 4464.
			int from = i == 1 ? 0 : chunkEnds.get(i - 2);
			chunk = new byte[chunkEnds.get(i - 1) - from];

			System.arraycopy(messageByte, from, chunk, 0, chunk.length);
			sendChunk(chunk, chunkCount, i);
		}
	}

	private void sendChunk(byte[] chunk, int chunkCount, int index) {

		try {
			SocketHead head = new SocketHead(sessionId, chunkCount, chunk.length, index);
			SocketChunkSender sender = new SocketChunkSender(context, head, new String(chunk));
			sender.send();

		}
		catch (Exception e) {

			e.printStackTrace();
		}
	}
}
