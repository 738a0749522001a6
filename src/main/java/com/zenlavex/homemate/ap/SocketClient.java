/*
 * Holds one TCP connection to the AP and frames the JSON messages exchanged over it. connect opens
 * a channel, switches it to non-blocking mode and starts ReadThread, which waits on a Selector and
 * hands each batch of bytes to a Handler on the main looper. handleMessage then calls parseBuffer
 * there, which buffers bytes in pendingBytes until a whole packet is present, and dispatchPacket
 * checks its CRC, decrypts it and passes the JSON to every SocketListener. Error and disconnect
 * events reach listeners the same way, through message codes 1 to 4, except onDisconnected, which
 * closeSocket calls on the thread that closes the socket. buildCommand and buildHeader produce the
 * outgoing 42-byte-header format that parseBuffer expects.
 */
package com.zenlavex.homemate.ap;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.data.AppDataHelper;
import com.zenlavex.homemate.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Set;

import org.apache.mina.util.ConcurrentHashSet;

/**
 * Socket客户端
 */
public class SocketClient implements Handler.Callback {
    /**
     * Callbacks for connection events; all except onDisconnected are invoked from handleMessage on
     * the main thread.
     */
    public interface SocketListener {
        void onConnectError();
        void onSendError();
        void onMessageReceived(String messageBuffer);
        void onDisconnected();
        void onReadError();
    }

    private static final String TAG = SocketClient.class.getSimpleName();
    /**
     * A concurrent set lets the reader thread and the main thread iterate listeners while others
     * add or remove them.
     */
    private Set<SocketListener> listeners = new ConcurrentHashSet<>();
    /**
     * Set by connect and cleared by closeSocket and notifyConnectError; send writes only when it
     * is true.
     */
    private boolean connected = false;
    private SocketChannel channel;
    private Selector selector;
    /**
     * Volatile because destroy sets it on one thread while ReadThread polls it to stop reading.
     */
    private volatile boolean closed = false;
    /**
     * Bound to the main looper so that parsing and listener callbacks run on the main thread, not
     * on ReadThread.
     */
    private Handler handler;
    /**
     * Received bytes not yet forming a whole packet; parseBuffer appends to it and cuts complete
     * packets from its front.
     */
    private byte[] pendingBytes;

    private static SocketClient instance;

    private SocketClient(){
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * Lazily creates the shared client; destroy clears the field, so the next call builds a new
     * client with no listeners.
     */
    public static SocketClient getInstance(){
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes: 1 connect error, 2 send error, 3 received bytes in msg.obj, 4 read error;
        // returning true marks every message as handled.
        switch (msg.what){
            case 1:
                // socket 连接异常 通知监听器
                DebugLog.getApLog().info("socket 连接异常");
                for (SocketListener listener : listeners) {
                    if (listener != null) {
                        listener.onConnectError();
                    }
                }
                break;
            case 2:
                // socket 发送数据异常，通知监听器
                for (SocketListener listener : listeners) {
                    if (listener != null) {
                        listener.onSendError();
                    }
                }
                break;
            case 3:
                byte[] readData = (byte[]) msg.obj;
                if(readData != null) {
                    // socket 接受数据，通知监听器
                    parseBuffer(readData);
                }
                break;
            case 4:
                // socket 接收数据异常
                DebugLog.getApLog().info("处理socket接收异常");
                for (SocketListener listener : listeners) {
                    if (listener != null) {
                        listener.onReadError();
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }


    // 连接
    public boolean connect(final String ip, final int port) {
        // A second call while connected does nothing and returns true; otherwise it returns
        // whether the channel ended up connected.
        if (connected) {
            DebugLog.getApLog().info("已连接成功了，不需要重新连接");
        } else {
            try {
                //创建SocketChannel， 并连接网络socket
                String apHost = AppDataHelper.getApHost(ViHomeApplication.getAppContext());
                // A host stored in AppDataHelper, with its stored port, overrides the ip and port
                // arguments; the ip argument is only used when no host is stored. open with an
                // address connects in blocking mode before the channel becomes non-blocking.
                channel = SocketChannel.open(TextUtils.isEmpty(apHost) ? new InetSocketAddress(ip, port)
                        : new InetSocketAddress(apHost, AppDataHelper.getApPort(ViHomeApplication.getAppContext())));
                DebugLog.getApLog().info("connect()-ip:" +ip);
                channel.socket().setKeepAlive(true);
                // Non-blocking mode is required before registering with a Selector, otherwise
                // register throws.
                channel.configureBlocking(false);
                // 获取Selector对象
                selector = Selector.open();
                // 向channel注册该Selector，监听读事件
                channel.register(selector, SelectionKey.OP_READ);
                connected = channel.isConnected();
                closed = false;
                // A new reader thread is started on each successful connect; it ends when the
                // socket closes or an exception occurs.
                new Thread(new ReadThread()).start();
            } catch (AssertionError e){
                DebugLog.getApLog().error("捕获异常" + e.getMessage());
                notifyConnectError();
            } catch (Exception e) {
                DebugLog.getApLog().error("捕获异常" + e.getMessage());
                notifyConnectError();
            }
        }
        return connected;
    }

    /**
     * Marks the client disconnected and posts code 1 so listeners hear onConnectError on the main
     * thread.
     */
    private void notifyConnectError() {
        connected = false;
        handler.sendEmptyMessage(1);
    }

    // 发送
    public void send(byte[] sendData) {
        // When not connected nothing is written and listeners get onSendError through code 2.
        if (connected){
            try {
                // Any partial packet still waiting in pendingBytes is discarded before each send,
                // so a reply is parsed from an empty buffer.
                pendingBytes = new byte[0];
                channel.write(ByteBuffer.wrap(sendData));
                Socket socket = channel.socket();
                InetAddress remoteAddr = socket.getInetAddress();
                byte[] address = remoteAddr.getAddress();
                DebugLog.getApLog().info("address:" + StringUtil.bytesToString(address));
                Log.d(TAG, "send()-sendData:" + PacketCodec.toHex(sendData));
            } catch (Exception e) {
                // Only a closed channel also tears the socket down; other write errors just report
                // onSendError.
                if(e instanceof ClosedChannelException){
                    connected = false;
                    closeSocket();
                }

                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
                // 通知发送异常
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Closes the channel and selector, which makes the reader thread leave select, then tells each
     * listener onDisconnected on the calling thread, even if closing failed.
     */
    private void closeSocket() {
        try {
            connected = false;
            if (channel != null){
                channel.close();
            }
            if (selector != null){
                selector.close();
            }
        } catch (Exception e){
            DebugLog.getComm().errorTrace(e);
        }

        if (listeners != null) {
            for (SocketListener listener : listeners) {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        }
    }


    /**
     * 关闭socket等
     */
    public void destroy() {
        DebugLog.getApLog().info("关闭socket");
        // Setting closed first stops ReadThread from handling further keys before the socket is
        // closed under it.
        closed = true;
        closeSocket();
        // Dropping the singleton means later getInstance calls start from a fresh client with no
        // listeners.
        instance = null;
    }

    /**
     * Runs on its own thread: loops while select reports ready keys and closed is false, reading
     * each readable channel into one byte array per wake-up.
     */
    public class ReadThread implements Runnable {
        @Override
        public void run() {
            try{
                // 创建一个ByteBuffer对象
                ByteBuffer buff = ByteBuffer.allocate(1024 * 32);
                // 如果selector的select()方法返回的值大于0； 表示有通道的事件已经准备好了。
                while (selector.select() > 0 && (!closed)) {
                    for (SelectionKey key : selector.selectedKeys()) {
                        // 判断在该key中是否包含OP_READ事件
                        if (key.isReadable() && (!closed)) {
                            // 获取该key的通道
                            SocketChannel readChannel = (SocketChannel) key.channel();
                            readChannel.socket().setSoTimeout(0);
                            // A fresh stream per ready key collects the bytes of this read round
                            // before they are posted as one message.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ((Buffer) buff).clear();
                            int total = 0;
                            int size;
                            // Reading stops when read returns 0 (nothing more available now), -1
                            // (peer closed) or when closed is set.
                            while ((size = readChannel.read(buff)) > 0 && (!closed)) {
                                ((Buffer) buff).flip();
                                total += size;
                                byte[] bytes = new byte[size];
                                buff.get(bytes);

                                baos.write(bytes);
                            }

                            // Posts code 3 with the bytes, so parseBuffer runs on the main thread,
                            // not here.
                            if (total > 0) {
                                byte[] readData = baos.toByteArray();
                                DebugLog.getApLog().info("ReadThread-readData:" + PacketCodec.toHex(readData));
                                Message message = new Message();
                                message.what = 3;
                                message.obj = readData;
                                handler.sendMessage(message);
                            }
                            // A negative size means the peer closed the connection; the socket is
                            // closed and the thread ends without posting code 4.
                            if (size < 0) {
                                // 设备关闭了连接
                                closeSocket();
                                return;
                            }
                            // 继续监听读事件
                            key.interestOps(SelectionKey.OP_READ);
                        }
                        // 删除正在处理的SelectionKey
                        selector.selectedKeys().remove(key);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception destroys the client, clearing the singleton, and then posts code 4
                // so listeners get onReadError.
                destroy();

                // socket 接受处理异常
                handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 解析数据包函数.
     *
     * @param buffer
     */
    private synchronized void parseBuffer(byte[] buffer) {
        try {

            // New bytes are appended to whatever partial packet is pending; a null buffer means
            // only reprocess what is pending.
            if (buffer != null){
                if (pendingBytes != null) {
                    byte[] combined = new byte[pendingBytes.length
                            + buffer.length];
                    System.arraycopy(pendingBytes, 0, combined, 0,
                            pendingBytes.length);
                    System.arraycopy(buffer, 0, combined, pendingBytes.length,
                            buffer.length);
                    pendingBytes = combined;
                } else {
                    pendingBytes = buffer;
                }
            }

            if(pendingBytes == null){
                return;
            }

            int pendingLen = pendingBytes.length;

            // Bytes 2 and 3 hold the total packet length, so fewer than four bytes cannot be
            // judged yet.
            if(pendingLen < 4){
                return;
            }

            int packetLen = PacketCodec.readShort(pendingBytes, 2);
            // A length below the 42-byte header cannot be valid; all pending bytes are dropped to
            // resynchronise on the next arrival.
            if (packetLen < 42) {
                Log.e(TAG, "invalid packet length:" + packetLen);
                pendingBytes = null;
                return;
            }
            // With 100 pending bytes and a length of 60, bytes 0 to 59 form the packet and 40 stay
            // pending; with fewer than 60 nothing happens until more arrive.
            if (pendingLen >= packetLen) {
                // 获取完整的数据包
                byte[] packetBuffer = Arrays.copyOfRange(pendingBytes, 0,
                        packetLen);
                pendingBytes = Arrays.copyOfRange(pendingBytes, packetLen, pendingBytes.length);

                dispatchPacket(packetBuffer);

                // Recursing with null handles further whole packets already pending, so one read
                // holding several packets dispatches each in turn.
                parseBuffer(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * Bytes 6 to 9 carry the CRC32 of the encrypted payload starting at byte 42; a mismatch or
     * failed decryption drops the packet silently apart from a log line.
     */
    private void dispatchPacket(byte[] packetBuffer) {
        // 预期的CRC校验码
        String receiveCrc = PacketCodec.toHexRange(packetBuffer, 6, 4);

        // 获取数据部分
        byte[] dataBuffer = Arrays.copyOfRange(packetBuffer, 42,
                packetBuffer.length);

        // 计算CRC校验码
        String crc = PacketCodec.crc32Hex(dataBuffer);
        // 检查CRC校验码
        if (receiveCrc == null || (!receiveCrc.equalsIgnoreCase(crc))) {
            Log.e(TAG, "receiveCrc isn't equal crc:" + crc + ", receiveCrc:" + receiveCrc);
            return;
        }

        byte[] jsonBytes = PacketCodec.decrypt(dataBuffer);
        if(jsonBytes == null){
            Log.e(TAG, "jsonBytes is null after decrypt.");
            return;
        }

        // If UTF-8 decoding failed, json stays null and listeners still receive null.
        String json = null;
        try {
            json = new String(jsonBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        if(json != null){
            DebugLog.getApLog().info("after decrypt json" +json.trim());
        }

        for (SocketListener listener : listeners) {
            if (listener != null) {
                listener.onMessageReceived(json);
            }
        }
    }

    public void addListener(SocketListener socketListener) {
        // The contains check keeps a listener from being registered twice.
        if (!listeners.contains(socketListener)) {
            listeners.add(socketListener);
        }
    }

    public void removeListener(SocketListener socketListener) {
        listeners.remove(socketListener);
    }

    /**
     * Encodes data as UTF-8, encrypts it, and prefixes a 42-byte header carrying the total length,
     * the version characters and the CRC32 of the ciphertext; returns null when encryption fails.
     */
    public static byte[] buildCommand(String data, String versionNumber) {
        byte[] dateBytes = new byte[0];
        try {
            dateBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }

        byte[] jsonBytes = PacketCodec.encrypt(dateBytes);
        if(jsonBytes == null){
            Log.e(TAG, "getCommand()-jsonBytes is empty after encrypt.");
            return null;
        }

        String crc = PacketCodec.crc32Hex(jsonBytes);
        // The length counts the header too, e.g. 100 bytes of ciphertext give 142, written as 0x00
        // 0x8E.
        int len = jsonBytes.length + 42;

        byte[] headBytes = buildHeader(len, versionNumber, crc, null);

        byte[] packetBuffer = new byte[len];
        System.arraycopy(headBytes, 0, packetBuffer, 0, headBytes.length);
        System.arraycopy(jsonBytes, 0, packetBuffer, headBytes.length,
                jsonBytes.length);

        return packetBuffer;

    }

    /**
     * Layout: bytes 0-1 the characters 'h' and 'd', 2-3 total length big-endian, 4-5 the first two
     * characters of version, 6-9 the CRC bytes, 10-41 the reserved text. Version must have at
     * least two characters and csq eight hex digits.
     */
    private static byte[] buildHeader(int total, String version, String csq, String reserved) {
        byte[] buffer = new byte[42];
        char[] signature = "hd".toCharArray();
        buffer[0] = (byte) signature[0];
        buffer[1] = (byte) signature[1];
        // Only the low 16 bits of total are written, matching readShort on the receiving side.
        buffer[2] = (byte) ((total >> 8) & 0xFF);
        buffer[3] = (byte) (total & 0xFF);

        char[] majorMinor = version.toCharArray();
        buffer[4] = (byte) majorMinor[0];
        buffer[5] = (byte) (majorMinor[1]);

        byte[] csqBytes = PacketCodec.hexToBytes(csq);
        System.arraycopy(csqBytes, 0, buffer, 6, csqBytes.length);

        // Without reserved text, 32 spaces fill bytes 10 to 41 exactly; a longer reserved string
        // would not fit the 42-byte buffer.
        if (TextUtils.isEmpty(reserved)) {
            reserved = "";
            for (int i = 0; i < 32; i++) {
                reserved += " ";
            }
        }

        byte[] reservedBytes = new byte[0];
        try {
            reservedBytes = reserved.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        System.arraycopy(reservedBytes, 0, buffer, 10, reservedBytes.length);

        return buffer;
    }

}
