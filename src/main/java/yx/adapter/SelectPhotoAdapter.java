/*
 * Binds a list of photo entries to thumbnail cells, where each entry is a map holding a local file
 * path and a selected flag. getView loads each path through Fresco as a downscaled, auto-rotated
 * image into the cell's drawee view. It shows the check box only for selected entries. The list is
 * held by reference, so entries the caller changes show up after the adapter is refreshed.
 */
package yx.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;
import java.util.Map;

import yx.util.DisplayUtil;
import yx.util.ViewHolder;
import yx.x6manage.R;

public class SelectPhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	//比例
	private int width = 0;
	/**
	 * Target decode size in pixels. Both stay 0 until the first getView call fills them, so the
	 * DisplayUtil.dip2px conversion of 120 runs once per adapter.
	 */
	private int height = 0;

	private List<Map<String, Object>> listData;

	public SelectPhotoAdapter(Context context,List<Map<String, Object>> listData) {
		this.mInflater = LayoutInflater.from(context);
		this.listData=listData;
	}

	@Override
	public int getCount() {// 绘制Item的个数
		return listData.size();
	}

	@Override
	public Object getItem(int position) {// 获取数据集数当前的一项
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {// 获取数据集中当前项的ID
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {// 绘制每一行数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_photo_item, null);
		}

		SimpleDraweeView select_photo_image=ViewHolder.get(convertView, R.id.select_photo_image);
		CheckBox selected=ViewHolder.get(convertView, R.id.selected);

		// Each entry must hold a String under "path" and a Boolean under "selected". A missing
		// flag fails when it is unboxed just below.
		String path= (String) listData.get(position).get("path");

		selected.setChecked((boolean)listData.get(position).get("selected"));
		if((boolean)listData.get(position).get("selected")){
			selected.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the check box's space, so a cell has the same
			// layout whether or not it is selected.
			selected.setVisibility(View.INVISIBLE);
		}

		Uri uri = Uri.parse("file://" + path);
        if(width==0){
            width = DisplayUtil.dip2px(convertView.getContext(),120);
            height = DisplayUtil.dip2px(convertView.getContext(),120);
        }
		ImageRequest request= ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width,height)).setAutoRotateEnabled(true).build();
		// Passing the view's current controller lets Fresco reuse it when a recycled cell gets a
		// new image request, instead of building a fresh one.
		PipelineDraweeController controller= (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setOldController(select_photo_image.getController()).setImageRequest(request).build();
		select_photo_image.setController(controller);

		return convertView;
	}

	
}
