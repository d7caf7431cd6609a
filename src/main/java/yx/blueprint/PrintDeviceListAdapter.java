/*
 * Lists Bluetooth devices as rows that show the device name, whether the device is bonded, and a
 * hint line. A tap on a row saves its position under printServiceId through
 * YxGlobal.thisApp.addShare, then calls printcallback for a bonded device or bandcallback
 * otherwise. The list is held by reference, so the caller owns it and must refresh the adapter
 * after changing it.
 */
package yx.blueprint;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import yx.control.ICallback;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PrintDeviceListAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<BluetoothDevice> listData;
	private ICallback bandcallback;
	private ICallback printcallback;

	public PrintDeviceListAdapter(final Context context, ArrayList<BluetoothDevice> listData,ICallback bandcallback,ICallback printcallback) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.listData = listData;
		this.bandcallback = bandcallback;
		this.printcallback = printcallback;
	}
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int i) {
		return listData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Rows report themselves disabled, so the list's own item click never fires and taps reach
	 * only the listener on item_area.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = mInflater.inflate(R.layout.print_device_item, null);
		}
		TextView deviceName = ViewHolder.get(view, R.id.device_name);
		deviceName.setText(listData.get(i).getName());

		TextView device_status = ViewHolder.get(view, R.id.device_status);
		TextView device_tx = ViewHolder.get(view, R.id.device_tx);

		// Both branches set the text and the color because a recycled row keeps whatever the
		// previous device left in it.
		if (listData.get(i).getBondState() == BluetoothDevice.BOND_BONDED){
			device_status.setText("已配对");
			device_status.setTextColor(Color.BLUE);
			device_tx.setText("点击进行打印");
			device_tx.setTextColor(Color.BLUE);
		}else{
			device_status.setText("未配对");
			device_status.setTextColor(Color.RED);
			device_tx.setText("点击进行配对");
			device_tx.setTextColor(Color.BLUE);
		}

		LinearLayout item_area = ViewHolder.get(view, R.id.item_area);
		// A new listener is attached on every bind so that a recycled row captures its current
		// position i rather than an old one.
		item_area.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View view) {
				YxGlobal.thisApp.addShare("printServiceId",i);
				// Bond state is read again at tap time, so a device bonded after its row was drawn
				// goes to printing.
				if(listData.get(i).getBondState() == BluetoothDevice.BOND_BONDED){
					printcallback.callback();
				}else{
					bandcallback.callback();
				}
			}
		});

		// 隔行变色
		if (i % 2 == 0) {
			// The background is reset on every bind because recycled rows keep their earlier
			// color; even positions get white.
			view.setBackgroundResource(R.color.white);
		} else {
			view.setBackgroundResource(R.color.rowcolor);
		}

		return view;
	}
}
