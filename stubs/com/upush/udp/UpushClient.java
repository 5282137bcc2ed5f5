/*
 * Stand-in for the UDP push client of the push library, which no package registry serves.
 * It speaks the message types of com.renbenix.common.UpushProtocol with a push server
 * (com.upush.server.PushServer is the matching server stand-in): every message is a type byte and
 * the client id as 4 bytes (big-endian); pushes carry the encrypted text after that, ended by 0.
 * connect() sends CONNECT_REQ, the server's ACK reaches onSuccess(CONNECT_REQ); the heartbeat sends
 * HEARTBEAT at a fixed interval, HEARTBEAT_OK reaches onSuccess(HEARTBEAT); PUSH_MSG and
 * PUSH_URGENTMSG packets reach onMessage whole. Sending, resolving and receiving run on the
 * client's own threads; unknown hosts and socket faults reach onError.
 */
package com.upush.udp;

import android.content.Context;

import com.renbenix.common.UpushProtocol;
import com.renbenix.util.Converter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UpushClient {
    /** Heartbeat interval while the heartbeat runs. */
    private static final long HEARTBEAT_INTERVAL_MS = 30 * 1000;

    private final Context context;
    private final String address;
    private final int clientId;
    private final ActionListener listener;
    private final ScheduledExecutorService worker;

    private DatagramSocket socket;
    private ScheduledFuture<?> heartbeat;
    private volatile boolean finished;

    /** address is "host:port" of the push server. */
    public UpushClient(Context context, String address, int clientId, ActionListener listener) {
        this.context = context;
        this.address = address;
        this.clientId = clientId;
        this.listener = listener;
        this.worker = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "upush-send");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public int getClientId() {
        return clientId;
    }

    /** Registers the client id with the server (opening the socket again when it was closed). */
    public void connect() {
        post(new Runnable() {
            @Override
            public void run() {
                send(UpushProtocol.MSG_TYPE_CONNECT_REQ);
            }
        });
    }

    public synchronized void startUpushHeartBeat() {
        if (finished || heartbeat != null) {
            return;
        }
        try {
            heartbeat = worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    send(UpushProtocol.MSG_TYPE_HEARTBEAT);
                }
            }, 0, HEARTBEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // finished meanwhile
        }
    }

    public synchronized void stopUpushHeartBeat() {
        if (heartbeat != null) {
            heartbeat.cancel(false);
            heartbeat = null;
        }
    }

    /** Closes the socket; a later connect() or heartbeat opens a new one. */
    public synchronized void closeSocket() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Stops the heartbeat and closes the socket for good. */
    public void finish() {
        finished = true;
        stopUpushHeartBeat();
        closeSocket();
        worker.shutdown();
    }

    private void post(Runnable r) {
        if (finished) {
            return;
        }
        try {
            worker.execute(r);
        } catch (RejectedExecutionException e) {
            // finished meanwhile
        }
    }

    /** On the worker thread: sends a type byte and the client id. */
    private void send(byte type) {
        try {
            DatagramSocket s = openSocket();
            byte[] id = Converter.int2bytea(clientId);
            byte[] msg = new byte[5];
            msg[0] = type;
            System.arraycopy(id, 0, msg, 1, 4);
            s.send(new DatagramPacket(msg, msg.length));
        } catch (Exception e) {
            listener.onError(type, e);
        }
    }

    private synchronized DatagramSocket openSocket() throws IOException {
        if (finished) {
            throw new IOException("finished");
        }
        if (socket == null) {
            int colon = address.lastIndexOf(':');
            if (colon < 0) {
                throw new IOException("no port in " + address);
            }
            InetAddress host = InetAddress.getByName(address.substring(0, colon));
            int port = Integer.parseInt(address.substring(colon + 1));
            DatagramSocket s = new DatagramSocket();
            s.connect(new InetSocketAddress(host, port));
            socket = s;
            startReceiver(s);
        }
        return socket;
    }

    private void startReceiver(final DatagramSocket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!s.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(packet);
                    } catch (IOException e) {
                        if (!s.isClosed()) {
                            // e.g. the server's port is closed: drop this socket, the next send opens another
                            synchronized (UpushClient.this) {
                                if (socket == s) {
                                    socket = null;
                                }
                            }
                            s.close();
                            listener.onError(0, e);
                        }
                        return;
                    }
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    if (data.length == 0) {
                        continue;
                    }
                    switch (data[0]) {
                    case UpushProtocol.MSG_TYPE_ACK:
                        listener.onSuccess(UpushProtocol.MSG_TYPE_CONNECT_REQ);
                        break;
                    case UpushProtocol.MSG_TYPE_HEARTBEAT_OK:
                        listener.onSuccess(UpushProtocol.MSG_TYPE_HEARTBEAT);
                        break;
                    case UpushProtocol.MSG_TYPE_PUSH_MSG:
                    case UpushProtocol.MSG_TYPE_PUSH_URGENTMSG:
                        listener.onMessage(data);
                        break;
                    default:
                        break;
                    }
                }
            }
        }, "upush-receive");
        t.setDaemon(true);
        t.start();
    }
}
