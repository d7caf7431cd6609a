/*
 * Shows knowledge-base photos as a list of thumbnails with name and date, and opens a full-size
 * viewer when a thumbnail is tapped. The viewer receives the remote URL of every photo in
 * listData, built from aliyunpath_msg, the company code and the URL-encoded filename, together
 * with the tapped position so that it starts on that photo.
 */
package yx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.util.DisplayUtil;
import yx.util.NetFileUtil;
import yx.util.ViewHolder;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class KnowledgePhotoAdapter extends BaseAdapter {
    private List<Map<String, Object>> listData;
    private LayoutInflater mInflater;

    public KnowledgePhotoAdapter(Context context, List<Map<String, Object>> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }

    public int getCount() {
        return listData.size();
    }

    public Object getItem(int i) {
        return listData.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null)
            view = mInflater.inflate(R.layout.knowledge_photo_item, null);

        SimpleDraweeView file_image = (SimpleDraweeView) ViewHolder.get(view, R.id.file_image);
        TextView file_shortname = (TextView) ViewHolder.get(view, R.id.file_shortname);
        TextView file_zdrq = (TextView) ViewHolder.get(view, R.id.file_zdrq);

        final String fullname = (String) listData.get(i).get("filename");
        // Photos are drawn at 120 by 120, twice the size of the document thumbnails.
        DisplayUtil.displayFile(view.getContext(), file_image, fullname, 120, 120);
        // The listener is replaced on every bind, so the captured i always matches the row that
        // the recycled view now shows.
        file_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<String> urlList = new ArrayList<>();
                // The URL list is rebuilt from all rows on each tap, so its order matches listData
                // and index i points to the tapped photo.
                for (Map<String, Object> map : listData) {
                    String fullname = map.get("filename").toString();
                    String path = YxGlobal.aliyunpath_msg + YxGlobal.getGsdm() + '/' + NetFileUtil.urlEncode(fullname);
                    urlList.add(path);
                }
                DisplayUtil.lookPhoho(view.getContext(), urlList, i);
            }
        });

        String shortname = (String) listData.get(i).get("shortname");
        file_shortname.setText(shortname);

        String zdrq = (String) listData.get(i).get("zdrq");
        file_zdrq.setText(zdrq);

        return view;
    }
}
