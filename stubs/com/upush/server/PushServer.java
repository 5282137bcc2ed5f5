/*
 * Stand-in for the UDP push server the app registers with, which is not available here.
 * It speaks the message types of com.renbenix.common.UpushProtocol (type byte, then the client id
 * as 4 bytes, big-endian): CONNECT_REQ is answered with ACK and HEARTBEAT with HEARTBEAT_OK, and
 * both remember the address the client id came from. sendUrgent sends PUSH_URGENTMSG to a known
 * client id: type, id, the text encrypted as com.upush.util.AESOperator decrypts it (AES-128/CBC/
 * PKCS5Padding, same key and IV, Base64 text), then 0.
 * Run: java com.upush.server.PushServer [port] (default 8189), then type lines "<id> <text>".
 */
package com.upush.server;

import com.renbenix.common.UpushProtocol;
import com.renbenix.util.Converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {
    /** The key and IV of AESOperator. */
    private static final String KEY = "upush-stand-in-k";
    private static final String IV = "upush-stand-in-v";

    private final DatagramSocket socket;
    private final Map<Integer, SocketAddress> clients = new ConcurrentHashMap<>();

    /** Binds the UDP port on bindAddress (null: every address); port 0 picks a free one. */
    public PushServer(InetAddress bindAddress, int port) throws IOException {
        socket = new DatagramSocket(port, bindAddress);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Answers clients on a thread of its own until close(). */
    public void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "push-server");
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        socket.close();
    }

    /** Whether a client id has registered (connect request or heartbeat). */
    public boolean knows(int clientId) {
        return clients.containsKey(clientId);
    }

    /** Sends text as an urgent push to a registered client id; false when the id is unknown. */
    public boolean sendUrgent(int clientId, String text) throws Exception {
        SocketAddress to = clients.get(clientId);
        if (to == null) {
            return false;
        }
        byte[] enc = encrypt(text).getBytes(StandardCharsets.US_ASCII);
        byte[] msg = new byte[5 + enc.length + 1];
        msg[0] = UpushProtocol.MSG_TYPE_PUSH_URGENTMSG;
        System.arraycopy(Converter.int2bytea(clientId), 0, msg, 1, 4);
        System.arraycopy(enc, 0, msg, 5, enc.length);
        socket.send(new DatagramPacket(msg, msg.length, to));
        return true;
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                if (p.getLength() < 5) {
                    continue;
                }
                byte type = buf[0];
                int id = ByteBuffer.wrap(buf, 1, 4).getInt();
                if (type == UpushProtocol.MSG_TYPE_CONNECT_REQ) {
                    clients.put(id, p.getSocketAddress());
                    reply(UpushProtocol.MSG_TYPE_ACK, id, p.getSocketAddress());
                } else if (type == UpushProtocol.MSG_TYPE_HEARTBEAT) {
                    clients.put(id, p.getSocketAddress());
                    reply(UpushProtocol.MSG_TYPE_HEARTBEAT_OK, id, p.getSocketAddress());
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("push server: " + e);
                }
            }
        }
    }

    private void reply(byte type, int id, SocketAddress to) throws IOException {
        byte[] msg = new byte[5];
        msg[0] = type;
        System.arraycopy(Converter.int2bytea(id), 0, msg, 1, 4);
        socket.send(new DatagramPacket(msg, msg.length, to));
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8189;
        PushServer server = new PushServer(null, port);
        server.start();
        System.out.println("push server on UDP port " + server.getPort() + "; send with: <id> <text>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length < 2) {
                continue;
            }
            try {
                boolean sent = server.sendUrgent(Integer.parseInt(parts[0]), parts[1]);
                System.out.println(sent ? "sent" : "unknown client " + parts[0]);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        server.close();
    }
}
