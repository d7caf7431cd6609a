/*
 * Turns a flat list of supplier maps into an alphabetically sectioned ListView. The constructor
 * gives every entry a one-letter pym key from the first character of its name, adds one header map
 * per key, sorts the list and marks the last row of each section. getView inflates either a header
 * layout or an entry layout according to the isgroup flag, and it reuses a recycled row only when
 * the row's tag holds the matching holder type. isEnabled stops header rows from being clicked.
 * The constructor changes the caller's list in place, so the caller also sees the added headers
 * and keys.
 */
package yx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.comparator.PersonMapPymComparator;
import yx.util.GlobFunction;
import yx.util.JsonUtil;
import yx.util.PingYing;
import yx.x6manage.R;

public class GysListAdapter extends BaseAdapter {
    private List<Map<String, Object>> listData;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Section keys are the 26 letters plus "*", which collects every name whose head character
     * falls outside A to Z.
     */
    private String[] groupArr = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z", "*"};

    /**
     * Does a linear search over groupArr; it is used both to fold unknown initials into "*" and to
     * recognise header rows by their name.
     */
    private boolean isInGroup(String name) {
        for (String temp : groupArr) {
            if (temp.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public GysListAdapter(Context context, List<Map<String, Object>> listData) {
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.context = context;

        JsonUtil.addProperty(this.listData, "isgroup", false);
        JsonUtil.addProperty(this.listData, "isGroupLast", false);

        List<Map<String, Object>> appendList = new ArrayList<>();
        for (Map<String, Object> map : this.listData) {
            // Only the first character of the name is converted, so an empty name throws here; a
            // head character that upper-cases to "7", for example, is not in groupArr and becomes
            // "*" below.
            String pym = PingYing.getPinYinHeadChar(map.get("name").toString().substring(0,1)).toUpperCase();
            if (!isInGroup(pym) ) {
                pym = "*";
            }
            map.put("pym", pym);

            // appendList is searched so that each key gets a single header however many entries
            // share it; two entries that both yield "A" add one "A" header.
            Boolean exist = false;
            for (Map<String, Object> map1 : appendList) {
                if (map1.get("name").toString().equals(pym)) {
                    exist = true;
                    break;
                }
            }
            if (!exist && isInGroup(pym)) {
                Map<String, Object> temp = new HashMap<>();
                temp.put("name", pym);
                temp.put("pym", pym);
                temp.put("isgroup", true);
                temp.put("isGroupLast", false);
                appendList.add(temp);
            }
        }

        // Headers are appended only after the loop, because adding to listData while iterating
        // over it would throw ConcurrentModificationException.
        this.listData.addAll(appendList);

        Collections.sort(this.listData, new PersonMapPymComparator());

        // After sorting, a row followed by a header is the last of its section; for [A header, a1,
        // a2, B header, b1], a2 is marked at i=3 and the step below marks b1. Starting at 1 keeps
        // i-1 in range.
        for (int i = 1; i < this.listData.size(); i++) {
            if ((Boolean) this.listData.get(i).get("isgroup")) {
                this.listData.get(i - 1).put("isGroupLast", true);
            }
        }
        // The final row closes the last section, and the size check keeps an empty list from
        // reading index -1.
        if (this.listData.size() > 0) {
            this.listData.get(this.listData.size() - 1).put("isGroupLast", true);
        }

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

    /**
     * Compares the row's name with the section keys, so header rows return false and cannot be
     * clicked.
     */
    public boolean isEnabled(int position) {
        if (isInGroup(listData.get(position).get("name").toString())) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    /**
     * Two row layouts share one recycler, so each branch checks the recycled view's tag type
     * before reusing it; a header view handed to an entry position is inflated afresh rather than
     * cast.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if ((Boolean) listData.get(i).get("isgroup")) {
            Boolean mustCreate = false;
            if (view == null)
                mustCreate = true;
            else {
                if( !(view.getTag() instanceof  groupViewHolder)){
                    mustCreate = true;
                }
            }

            if (mustCreate) {
                view = mInflater.inflate(R.layout.gys_group_list_item, null);
                groupViewHolder viewHolder = new groupViewHolder();

                viewHolder.group_name = (TextView) view.findViewById(R.id.group_name);

                viewHolder.group_name.setText((String) listData.get(i).get("name"));

                view.setTag(viewHolder);
            } else {
                groupViewHolder viewHolder = (groupViewHolder) view.getTag();
                viewHolder.group_name.setText((String) listData.get(i).get("name"));
            }
        } else {
            Boolean mustCreate = false;
            if (view == null)
                mustCreate = true;
            else {
                if( !(view.getTag() instanceof  GysViewHolder)){
                    mustCreate = true;
                }
            }

            if (mustCreate) {
                GysViewHolder viewHolder = new GysViewHolder();

                view = mInflater.inflate(R.layout.gys_list_item, null);

                viewHolder.gysmc = (TextView) view.findViewById(R.id.gysmc);
                viewHolder.gysmc.setText(listData.get(i).get("name").toString());

                viewHolder.ysyf = (TextView) view.findViewById(R.id.ysyf);
                // yfje is formatted as money; if the key is missing, toString throws
                // NullPointerException.
                viewHolder.ysyf.setText(GlobFunction.getMoneyFomat(listData.get(i).get("yfje").toString()));

                viewHolder.lxr = (TextView) view.findViewById(R.id.lxr);
                viewHolder.lxr.setText(listData.get(i).get("lxr").toString());

                viewHolder.lxhm = (TextView) view.findViewById(R.id.lxhm);
                viewHolder.lxhm.setText(listData.get(i).get("lxhm").toString());
                // The listener starts ACTION_CALL, which dials directly and needs the CALL_PHONE
                // permission.
                viewHolder.lxhm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the view may be reused for another row, so dial the number it currently shows
                        Intent intentPhone = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + ((TextView) view).getText().toString()));
                        view.getContext().startActivity(intentPhone);
                    }
                });

                viewHolder.bottomrow = (LinearLayout) view.findViewById(R.id.bottomrow);
                // Rows inside a section get the bordered background as a divider, while the last
                // row of a section gets plain white so no line shows before the next header.
                if (!(boolean) listData.get(i).get("isGroupLast")) {
                    viewHolder.bottomrow.setBackgroundResource(R.drawable.bottombordershape);
                } else {
                    viewHolder.bottomrow.setBackgroundResource(R.color.white);
                }
                view.setTag(viewHolder);
            } else {
                // A reused entry row has every field rewritten, background included, because the
                // recycled view may still carry another row's section-end state.
                GysViewHolder viewHolder = (GysViewHolder) view.getTag();
                viewHolder.gysmc.setText(listData.get(i).get("name").toString());
                viewHolder.ysyf.setText(GlobFunction.getMoneyFomat(listData.get(i).get("yfje").toString()));
                viewHolder.lxr.setText(listData.get(i).get("lxr").toString());
                viewHolder.lxhm.setText(listData.get(i).get("lxhm").toString());
                if (!(boolean) listData.get(i).get("isGroupLast")) {
                    viewHolder.bottomrow.setBackgroundResource(R.drawable.bottombordershape);
                } else {
                    viewHolder.bottomrow.setBackgroundResource(R.color.white);
                }
            }
        }

        return view;
    }

    /**
     * Caches the entry row's child views so that a reused row skips findViewById.
     */
    private static class GysViewHolder {
        TextView gysmc;
        TextView ysyf;
        TextView lxr;
        TextView lxhm;
        LinearLayout bottomrow;
    }

    /**
     * Holder for the header layout; its class also serves as the tag type that marks a view as a
     * header row.
     */
    private static class groupViewHolder {
        TextView group_name;
    }

}
