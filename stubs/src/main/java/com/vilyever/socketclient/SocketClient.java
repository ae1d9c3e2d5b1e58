package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;

import com.vilyever.socketclient.helper.SocketClientAddress;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Replacement for the unserved library com.vilyever.socketclient (a TCP client on java.net):
 * connect() opens the socket on a thread of its own (a failure is reported to onConnectFailed,
 * then onDisconnected), a reader thread splits what arrives into packets by the packet helper's
 * read strategy, a writer thread sends what sendData/sendString queue (strings in the set
 * charset, UTF-8 by default), and every event goes to the registered delegates on the main thread.
 */
public class SocketClient {


    private final SocketClientAddress address = new SocketClientAddress();
    private final SocketPacketHelper packetHelper = new SocketPacketHelper();
    private final SocketHeartBeatHelper heartBeatHelper = new SocketHeartBeatHelper();
    private final List<SocketClientDelegate> delegates = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Connection connection;
    private volatile Charset charset = Charset.forName("UTF-8");

    public SocketClientAddress getAddress() {
        return address;
    }

    public SocketPacketHelper getSocketPacketHelper() {
        return packetHelper;
    }

    public SocketHeartBeatHelper getHeartBeatHelper() {
        return heartBeatHelper;
    }

    public List<SocketClientDelegate> getSocketClientDelegates() {
        return delegates;
    }

    public void registerSocketClientDelegate(SocketClientDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeSocketClientDelegate(SocketClientDelegate delegate) {
        delegates.remove(delegate);
    }

    public synchronized void connect() {
        if (connection != null && !connection.closed) {
            return;
        }
        connection = new Connection();
        connection.start();
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.close();
        }
    }

    /** Charset of the strings sendString sends. */
    public void setCharsetName(String charsetName) {
        charset = Charset.forName(charsetName);
    }

    public void sendString(String message) {
        sendData(message.getBytes(charset));
    }

    public void sendData(byte[] data) {
        Connection current = connection;
        if (current != null && data != null) {
            current.queue.offer(data);
        }
    }

    private synchronized void ended(Connection ended) {
        if (connection == ended) {
            connection = null;
        }
    }

    /** Runs the event for a snapshot of the delegates on the main thread. */
    private void notifyDelegates(final Event event) {
        final List<SocketClientDelegate> targets = new ArrayList<>(delegates);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate delegate : targets) {
                    event.deliver(delegate);
                }
            }
        });
    }

    private interface Event {
        void deliver(SocketClientDelegate delegate);
    }

    private class Connection extends Thread {

        final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        private volatile Socket socket;
        private volatile boolean closed;

        Connection() {
            super("SocketClient");
        }

        void close() {
            closed = true;
            Socket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException ignored) {
                }
            }
            // wake the writer
            queue.offer(new byte[0]);
            interrupt();
        }

        @Override
        public void run() {
            try {
                Socket s = new Socket();
                socket = s;
                try {
                    s.connect(new InetSocketAddress(address.getRemoteIP(), address.getRemotePortNumber()),
                            address.getConnectionTimeout());
                } catch (final Exception e) {
                    if (!closed) {
                        notifyDelegates(new Event() {
                            @Override
                            public void deliver(SocketClientDelegate delegate) {
                                delegate.onConnectFailed(SocketClient.this, String.valueOf(e.getMessage()));
                            }
                        });
                    }
                    throw e;
                }
                s.setSoTimeout(packetHelper.getSocketTimeout());
                if (closed) {
                    throw new IOException("closed");
                }
                notifyDelegates(new Event() {
                    @Override
                    public void deliver(SocketClientDelegate delegate) {
                        delegate.onConnected(SocketClient.this);
                    }
                });
                Thread writer = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        write();
                    }
                }, "SocketClientWriter");
                writer.start();
                read(s);
            } catch (Exception e) {
                // connect failure, end of stream, read timeout or close()
            } finally {
                close();
                ended(this);
                notifyDelegates(new Event() {
                    @Override
                    public void deliver(SocketClientDelegate delegate) {
                        delegate.onDisconnected(SocketClient.this);
                    }
                });
            }
        }

        private void read(Socket s) throws IOException {
            if (packetHelper.getReadStrategy() != SocketPacketHelper.ReadStrategy.ByMySelf) {
                throw new IOException("no read strategy");
            }
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (!closed) {
                final SocketResponsePacket packet = new SocketResponsePacket(packetHelper.readPacket(in));
                final boolean beat = heartBeatHelper.isSendHeartBeatEnabled()
                        && SocketPacketHelper.isHeaderOnly(packet.getData());
                notifyDelegates(new Event() {
                    @Override
                    public void deliver(SocketClientDelegate delegate) {
                        if (beat) {
                            delegate.onHeartBeatResponse(SocketClient.this, packet);
                        } else {
                            delegate.onResponse(SocketClient.this, packet);
                        }
                    }
                });
            }
        }

        private void write() {
            try {
                OutputStream out = socket.getOutputStream();
                long lastBeat = System.currentTimeMillis();
                while (!closed) {
                    byte[] data = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (data != null && data.length > 0) {
                        out.write(data);
                        out.flush();
                    }
                    long now = System.currentTimeMillis();
                    if (heartBeatHelper.isSendHeartBeatEnabled()
                            && now - lastBeat >= heartBeatHelper.getHeartBeatInterval()) {
                        lastBeat = now;
                        out.write(packetHelper.heartBeatPacket());
                        out.flush();
                    }
                }
            } catch (Exception e) {
                close();
            }
        }
    }
}
