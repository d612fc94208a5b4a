/*
 * Keeps one Bluetooth serial link to an OBD-II adapter and reports it to a single handler that
 * callers can swap. connect() starts a ConnectThread. On success it passes the socket to
 * connected(), which starts a ConnectedThread to read replies; on failure it calls failed(). Both
 * threads call back into this object, whose synchronized methods share the thread fields and
 * mState. A thread's callback only counts while that thread is still the current one. That lets
 * endThreads() close sockets without any stale failure being reported.
 */
package com.company.ahmetunal.VehicleSensorMonitor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The Bluetooth serial link (RFCOMM, serial port profile) to the OBD-II adapter. State changes and
 * each whole reply of the adapter reach the handler as Constants messages.
 * States: 0 none, 1 listen (idle, ready to connect), 2 connecting, 3 connected.
 */
class BluetoothCommunication {
    /**
     * The service record the connect thread asks the device for, in both the secure and the
     * insecure variant.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // The adapter ends every reply with this prompt.
    private static final byte PROMPT = '>';

    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Not final: CallHandler replaces it so that whichever screen is in front gets the messages,
     * including state changes and replies already on their way.
     */
    private Handler mHandler;
    /**
     * Only the values 0 to 3 from the class comment are used; write() checks for 3 before it sends
     * anything.
     */
    private int mState = 0;
    /**
     * At most one of these two threads is set at a time: connected() clears this one before it
     * sets mConnectedThread, and failed() and endThreads() clear both.
     */
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public BluetoothCommunication(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Messages go to this handler from now on.
     */
    public synchronized void CallHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Each state change except the one in stop() reaches the handler as MESSAGE_STATE_CHANGE, with
     * the new state in arg1.
     */
    private synchronized void setState(int state) {
        mState = state;
        send(Constants.MESSAGE_STATE_CHANGE, state, null);
    }

    private synchronized void send(int what, int arg1, Object obj) {
        mHandler.obtainMessage(what, arg1, -1, obj).sendToTarget();
    }

    private synchronized void send(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Cancelling closes the thread's socket, which makes a blocked connect or read throw. The
     * thread then calls failed(), which ignores it because the field was nulled here first.
     */
    private synchronized void endThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Idle, ready to connect.
     */
    public synchronized void start() {
        endThreads();
        setState(1);
    }

    /**
     * Ends the link. State 0 is not sent: whoever stops the link has already shown why.
     */
    public synchronized void stop() {
        endThreads();
        mState = 0;
    }

    /**
     * The thread is started before setState(2), but its callbacks are synchronized on this object
     * and wait until connect() returns. So the handler always sees state 2 before the 3 or 1 that
     * follows.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        endThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(2);
    }

    /**
     * A ConnectThread that was replaced or cancelled while connecting may still succeed; its
     * socket is closed here instead of being used.
     */
    private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
        if (from != mConnectThread) {
            close(socket);
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        send(Constants.MESSAGE_DEVICE_NAME, Constants.DEVICE_NAME, device.getName());
        setState(3);
    }

    /**
     * A thread that could not connect or lost the link says so, unless it was ended on purpose.
     */
    private synchronized void failed(Thread from, String reason) {
        // Both fields are cleared, so a failure of either thread leaves no thread behind and the
        // state goes back to 1, ready for the next connect.
        if (from != mConnectThread && from != mConnectedThread) {
            return;
        }
        mConnectThread = null;
        mConnectedThread = null;
        send(Constants.MESSAGE_TOAST, Constants.TOAST, reason);
        setState(1);
    }

    /**
     * The thread is taken under the lock, but the write runs outside it, so a slow or blocking
     * write does not hold up the other synchronized methods. Nothing is sent unless the state is
     * 3.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != 3) {
                return;
            }
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private final boolean mSecure;
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            mSecure = secure;
        }

        @Override
        public void run() {
            // Discovery is cancelled before connecting, because the adapter's device scan can slow
            // a connect down.
            mAdapter.cancelDiscovery();
            try {
                mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SERIAL_PORT)
                        : mDevice.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
                mSocket.connect();
            } catch (IOException e) {
                // If the socket was created before the exception, it is closed here; close()
                // accepts null when creation itself failed.
                close(mSocket);
                failed(this, "Unable to connect device");
                return;
            }
            // Called only after connect() returned without an exception; connected() then checks
            // whether this thread is still the current one.
            connected(this, mSocket, mDevice);
        }

        void cancel() {
            close(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
        }

        /**
         * Gathers the bytes of each reply up to the prompt and sends the whole reply at once.
         */
        @Override
        public void run() {
            // Collects bytes across reads, because one reply can arrive in several reads, and one
            // read can hold more than one reply.
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mSocket.getInputStream();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    for (int i = 0; i < count; i++) {
                        // Example: the bytes of 41 0C 1A F8, two carriage returns, then the
                        // prompt, give one MESSAGE_READ. Its obj is the bytes before the prompt
                        // and arg1 is their count, 13. The prompt itself is dropped, and bytes
                        // after it start the next reply.
                        if (buffer[i] != PROMPT) {
                            reply.write(buffer[i]);
                            continue;
                        }
                        byte[] whole = reply.toByteArray();
                        // Reset before sending, because the array is handed to the handler and the
                        // buffer is reused for the next reply.
                        reply.reset();
                        send(Constants.MESSAGE_READ, whole.length, whole);
                    }
                }
            } catch (IOException ignored) {
            }
            // Reached when the stream ends (-1) or a read throws, including after cancel().
            // failed() ignores this call when the thread was ended on purpose.
            failed(this, "Device connection was lost");
        }

        void write(byte[] buffer) {
            try {
                OutputStream out = mSocket.getOutputStream();
                out.write(buffer);
                out.flush();
                // The bytes written are echoed to the handler only after the flush succeeded.
                send(Constants.MESSAGE_WRITE, buffer.length, buffer);
            } catch (IOException ignored) {
                // The reading thread reports a lost link.
            }
        }

        void cancel() {
            close(mSocket);
        }
    }
}
