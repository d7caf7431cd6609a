/*
 * Prints over Bluetooth: connect opens an RFCOMM socket to the printer at address and keeps its
 * output stream, send writes text encoded as GBK, and disconnect closes the socket. socket and
 * outputStream are static, so every instance shares one connection and disconnect can be called
 * without an instance. connect must succeed before send is used.
 */
package yx.blueprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印：按地址用串口（SPP）连接打印机，发送 GBK 编码的文本
 */
public class PrintDataService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static BluetoothSocket socket = null;
    private static OutputStream outputStream = null;
    private Context context;
    private String address;

    public PrintDataService(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    /**
     * 连接打印机，成功返回 true
     */
    public boolean connect() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled first because a running device scan slows a Bluetooth
            // connection down.
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | SecurityException e) {
            Log.i("print", "连接打印机失败：" + e);
            // Closes a half-opened socket and clears the static fields, so a failed connect leaves
            // no connection behind.
            disconnect();
            return false;
        }
    }

    public void send(String data) {
        try {
            outputStream.write(data.getBytes("GBK"));
            outputStream.flush();
        } catch (IOException e) {
            Log.i("print", "发送打印数据失败：" + e);
        }
    }

    /**
     * 断开当前打印机
     */
    public static void disconnect() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.i("print", "断开打印机失败：" + e);
        }
        socket = null;
        outputStream = null;
    }
}
