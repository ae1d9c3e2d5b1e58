package cn.alvarel.k12cloudslv1.socketsender;

import android.content.Context;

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
		// Ceiling division. 150000 bytes gives 3 chunks of 65536, 65536 and 18928. An empty
		// message gives 0 chunks, and nothing is sent.
		int     chunkCount  = length % 65536 == 0 ? length / 65536 : length / 65536 + 1;
		byte[] chunk;

		// Chunk indexes run from 1 to chunkCount.
		for (int i = 1; i <= chunkCount; i++) {

			if (i != chunkCount) {
				chunk = new byte[65536];
			}
			else {
				chunk = new byte[length - (i - 1) * 65536];
			}

			System.arraycopy(messageByte, (i - 1) * 65536, chunk, 0, chunk.length);
			sendChunk(chunk, chunkCount, i);
		}
	}

	private void sendChunk(byte[] chunk, int chunkCount, int index) {

		try {
			// The head records the chunk's byte length.
			SocketHead head = new SocketHead(sessionId, chunkCount, chunk.length, index);
			SocketChunkSender sender = new SocketChunkSender(context, head, new String(chunk));
			sender.send();

		}
		catch (Exception e) {

			// A failed chunk is only logged, and the loop goes on to the next index.
			e.printStackTrace();
		}
	}
}
