/*
 * Lets the user pick a Bluetooth device and prints on it the text shared under "printData".
 * onCreate reads that text, registers the broadcast receiver and lists already-paired devices. The
 * search button clears the list and starts discovery, and the receiver collects found devices and
 * rebuilds the list adapter when discovery ends or a pairing completes. The adapter gets two
 * callbacks: one pairs the chosen device, the other connects through PrintDataService and sends
 * the text. Both read the chosen row from the app-wide share "printServiceId" as an index into
 * devicesList, so that index is only meaningful against the list the row was chosen from.
 */
package yx.blueprint;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import yx.control.ICallback;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class BluePrintSetActivity extends AppCompatActivity {

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which the null checks below
     * turn into a toast.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    @ViewInject(R.id.btn_search)
    private Button btn_search;
    @ViewInject(R.id.come_back)
    private ImageButton come_back;
    @ViewInject(R.id.device_list)
    private ListView device_list;
    /**
     * Handed to PrintDeviceListAdapter by reference, so adding or clearing here changes what the
     * adapter indexes even before setAdapter is called again.
     */
    private ArrayList<BluetoothDevice> devicesList = new ArrayList<>();
    private String printData = null;
    private PrintDataService printDataService = null;
    /**
     * Address of the device the print connection belongs to; it is null until the first print, so
     * the first print always takes the "different device" branch of prntCallback.
     */
    private String deviceAddress = null;
    private Integer currentDeviceid = 0;
    /**
     * Set only after connect succeeds; onDestroy and prntCallback read it to decide whether to
     * disconnect first.
     */
    private boolean currentDeviceConnected = false;



    @OnClick(value = {R.id.come_back})
    public void come_back_on_click(View v) {
        this.finish();
    }
    @OnClick(value = {R.id.btn_search})
    public void btn_search_on_click(View v){
        if (bluetoothAdapter != null) {
            // When Bluetooth is off this only asks the user to turn it on; the search itself
            // starts from the receiver's ACTION_STATE_CHANGED branch once the adapter reports
            // STATE_ON.
            if (!bluetoothAdapter.isEnabled()) {
                //打开蓝牙请求对话框，要求用户做出选择
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent,1);
            }else{

                startBlueDevice();

            }
        } else {
            Toast.makeText(getApplication(), "当前系统无蓝牙设备！", Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * 判断蓝牙是否打开，如尚未打开，则显示请求随机框进行打开
     */
    private void getDevice(){
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                //打开蓝牙请求对话框，要求用户做出选择
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent,1);
            }else{
                /**
                 * 获取已经配对的设备
                 */
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                if(devices.size()>0){
                    for(BluetoothDevice bluetoothDevice:devices){
                        addDevices(bluetoothDevice);
                    }
                    initDevicesList();
                }
            }
        } else {
            Toast.makeText(getApplication(), "当前系统无蓝牙设备！", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_print_set);
        ViewUtils.inject(this);
        // Read once here, so every print made from this screen sends the same text.
        printData = YxGlobal.thisApp.getShare("printData").toString();


        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this screen.
        registerReceiver();
        getDevice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blue_print_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // currentDeviceConnected is true while a print connection is open, so disconnect only
        // runs if one was made.
        if(currentDeviceConnected){
            PrintDataService.disconnect();
            currentDeviceConnected=false;
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void addDevices(BluetoothDevice device){
        // contains uses BluetoothDevice equality, so a device reported twice, or both paired and
        // discovered, is listed once.
        if(!devicesList.contains(device)){
            devicesList.add(device);
        }
    }

    public void removeDevices(BluetoothDevice device){
        if(devicesList.contains(device)){
            devicesList.remove(device);
        }
    }

    private void startBlueDevice(){
        // Cleared before discovery so the list holds only devices reported in this search.
        devicesList.clear();
        bluetoothAdapter.startDiscovery();
    }

    private void initDevicesList(){
        // A new adapter is built each time instead of notifying the old one, so the whole list is
        // redrawn from the current devicesList.
        PrintDeviceListAdapter adapter = new PrintDeviceListAdapter(this,devicesList,bandDeviceCallback,prntCallback);
        device_list.setAdapter(adapter);

    }


    //注册广播接收蓝牙搜索状态
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Kept in the receiver so the dialog shown on DISCOVERY_STARTED can be dismissed on
        // DISCOVERY_FINISHED; the true argument makes it indeterminate.
        ProgressDialog progressDialog = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 收到的广播类型
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevices(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                progressDialog = ProgressDialog.show(context, "请稍等...",
                        "搜索蓝牙设备中...", true);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                System.out.println("设备搜索完毕");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                initDevicesList();
            }

            // Not chained to the else-if above: each broadcast is tested separately against each
            // of the last two actions.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){

                if(bluetoothAdapter.getState()==BluetoothAdapter.STATE_ON){
                    System.out.println("--------打开蓝牙-----------");
                    // Turning Bluetooth on, including from the enable dialog, starts a fresh
                    // search.
                    startBlueDevice();
                }else if (bluetoothAdapter.getState()==BluetoothAdapter.STATE_OFF){
                    System.out.println("--------关闭蓝牙-----------");
                }
            }


            if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch(device.getBondState()){
                    case BluetoothDevice.BOND_NONE:
                        Log.d("BlueToothTestActivity", "取消配对");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BlueToothTestActivity", "完成配对");
                        // A completed pairing rebuilds the adapter from devicesList so the rows
                        // are redrawn after the bond state changed.
                        initDevicesList();
                        break;
                }
            }
        }
    };


    private ICallback bandDeviceCallback = new ICallback(){
        public void callback(){
            Integer index = Integer.parseInt(YxGlobal.thisApp.getShare("printServiceId").toString());//得到选中的蓝牙设备序号
            Method createBondMethod = null;
            try {
                // createBond is looked up and invoked by reflection; invoking it only starts
                // pairing, whose outcome arrives later as ACTION_BOND_STATE_CHANGED in the
                // receiver above.
                createBondMethod = BluetoothDevice.class.getMethod("createBond");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                createBondMethod.invoke(devicesList.get(index));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    };
    private ICallback prntCallback = new ICallback(){
        public void callback(){
            // printServiceId is parsed as an integer index; a non-numeric share throws
            // NumberFormatException here.
            Integer index = Integer.parseInt(YxGlobal.thisApp.getShare("printServiceId").toString());//得到选中的蓝牙设备序号
            //如果不是当前设备，就要断开链接
            // Compared by address: a new search may put another device at the connected one's index.
            if(devicesList.get(index).getAddress().equals(deviceAddress)){
                // Same device: connect only if the link is down, otherwise send over the open one.
                if(!currentDeviceConnected){
                    deviceAddress = devicesList.get(index).getAddress();
                    printDataService = new PrintDataService(BluePrintSetActivity.this,deviceAddress);
                    boolean flag = printDataService.connect();
                    // On a failed connect the flag stays false while deviceAddress already names
                    // this device, so the next tap on it retries the connection through this
                    // branch.
                    if (!flag) {
                        Toast.makeText(getApplication(), "连接失败！", Toast.LENGTH_SHORT).show();
                    } else{
                        currentDeviceConnected = true;
                        // Each send appends a newline to printData.
                        printDataService.send(printData + "\n");
                    }
                }else{
                    printDataService.send(printData + "\n");
                }
            }else{
                // Different device and no open link: connect straight to the new one and remember
                // its address and index.
                if(!currentDeviceConnected){
                    deviceAddress = devicesList.get(index).getAddress();
                    currentDeviceid = index;
                    printDataService = new PrintDataService(BluePrintSetActivity.this,deviceAddress);
                    boolean flag = printDataService.connect();
                    if (!flag) {
                        Toast.makeText(getApplication(), "连接失败！", Toast.LENGTH_SHORT).show();
                    } else{
                        currentDeviceConnected = true;
                        printDataService.send(printData + "\n");
                    }
                }else{
                    // Different device while connected: the old link is closed first through the
                    // static disconnect, then the new device is connected and sent the text.
                    PrintDataService.disconnect();
                    currentDeviceConnected = false;
                    deviceAddress = devicesList.get(index).getAddress();
                    currentDeviceid=index;
                    printDataService = new PrintDataService(BluePrintSetActivity.this,deviceAddress);
                    boolean flag = printDataService.connect();
                    if (!flag) {
                        Toast.makeText(getApplication(), "连接失败！", Toast.LENGTH_SHORT).show();
                    } else{
                        currentDeviceConnected = true;
                        printDataService.send(printData + "\n");
                    }
                }

            }
        }
    };
}
