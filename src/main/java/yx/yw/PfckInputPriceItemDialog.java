/*
 * Edits the unit price and discount unit price of one row read from the shared app state under
 * "rowdata", showing the item name, quantity and a live amount. The constructor parses the row,
 * fills the views, and wires the two buttons and two text watchers. Each watcher recomputes the
 * amount as quantity times (price minus discount) from both fields whenever either changes.
 * Confirm writes the values back to shared state before calling the callback, and cancel only
 * dismisses.
 */
package yx.yw;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Map;

import yx.control.ICallback;
import yx.util.GlobFunction;
import yx.util.YxGlobal;
import yx.x6manage.R;

public class PfckInputPriceItemDialog extends Dialog {

    private Long spdm;
    private String qspmc;
    /**
     * Read by both watchers for every recalculation; the dialog offers no way to edit it.
     */
    private final BigDecimal sl;// 数量
    private BigDecimal dj;// 单价
    /**
     * Only supplies the first amount text; the watchers update tv_je but never this field.
     */
    private BigDecimal je;// 金额
    private BigDecimal zkdj;// 折扣单价
    private View view;
    public EditText et_dj;// 单价输入框
    public EditText et_zkdj;// 折扣单价输入框
    public TextView tv_je;// 金额文本
    private Button btn_ok;// 确认
    private Button btn_cancel;// 取消

    public PfckInputPriceItemDialog(Context context, final ICallback callback) {
        super(context);
        // 从缓存读取数据
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) YxGlobal.thisApp.getShare("rowdata");

        // Every value goes through toString, so the row may hold numbers or strings. A missing
        // "rowdata" share or key fails with a NullPointerException, and a value that is not a
        // number fails while parsing.
        this.spdm = Long.parseLong(map.get("spdm").toString());
        this.qspmc = map.get("qspmc").toString();
        this.sl = new BigDecimal(map.get("sl").toString());
        this.dj = new BigDecimal(map.get("dj").toString());
        this.je = new BigDecimal(map.get("je").toString());
        this.zkdj = new BigDecimal(map.get("zkdj").toString());
        view = LayoutInflater.from(getContext()).inflate(R.layout.pfck_input_price_item_dialog, null);
        TextView qspmc = (TextView) view.findViewById(R.id.qspmc);
        TextView tv_sl = (TextView) view.findViewById(R.id.sl);
        et_dj = (EditText) view.findViewById(R.id.dj);
        et_zkdj = (EditText) view.findViewById(R.id.zkdj);
        tv_je = (TextView) view.findViewById(R.id.je);
        // 赋值
        qspmc.setText(this.qspmc);
        tv_sl.setText(GlobFunction.formatSl(this.sl) + YxGlobal.slFlag);

        // compareTo treats 0 and 0.00 alike, where equals would not because it compares scale. A
        // stored price of 0.00 therefore shows an empty field, so the user can type without
        // deleting first.
        if (this.dj.compareTo(new BigDecimal(0)) == 0) {
            et_dj.setText("");
        } else {
            et_dj.setText(this.dj.toString());
        }

        if (this.zkdj.compareTo(new BigDecimal(0)) == 0) {
            et_zkdj.setText("");
        } else {
            et_zkdj.setText(this.zkdj.toString());
        }

        // Shown as stored, not recomputed from sl, dj and zkdj, until either field changes.
        tv_je.setText(GlobFunction.getMoneyFomat(this.je));
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {// 点击取消
                PfckInputPriceItemDialog.this.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {// 点击确定
                // All values are shared before the callback runs. spdm and sl are stored as Long
                // and BigDecimal, dj and zkdj as number strings, and an empty field as "0".
                YxGlobal.thisApp.addShare("spdm", spdm);
                YxGlobal.thisApp.addShare("sl", sl);

                // 处理单价
                if (et_dj.getText().toString().length() != 0) {
                    // number turns partial input such as "." into 0, so confirming mid-typing does
                    // not throw.
                    YxGlobal.thisApp.addShare("dj", number(et_dj.getText()).toString());
                } else {
                    YxGlobal.thisApp.addShare("dj", "0");
                }

                // 处理折扣价
                if (et_zkdj.getText().toString().length() != 0) {
                    YxGlobal.thisApp.addShare("zkdj", number(et_zkdj.getText()).toString());
                } else {
                    YxGlobal.thisApp.addShare("zkdj", "0");
                }

                // Runs after every share above is written, so the callback can read the new
                // values.
                callback.callback();// 回调
                PfckInputPriceItemDialog.this.dismiss();
            }
        });

        et_dj.addTextChangedListener(djTextWatcher);// 添加单价输入监听
        et_zkdj.addTextChangedListener(zkdjWatcher);// 添加折扣价输入监听
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    // A field's number. A text that is no number yet, such as a lone "." typed before the digits,
    // counts as 0, as an empty field does.
    private static BigDecimal number(CharSequence s) {
        try {
            return new BigDecimal(s.toString());
        } catch (NumberFormatException e) {
            return new BigDecimal(0);
        }
    }

    // 单价改变
    private TextWatcher djTextWatcher = new TextWatcher() {

        // Example: sl 3, price typed as 10 and discount field holding 2 gives 3 × (10 − 2) = 24. A
        // discount above the price gives a negative amount, since nothing clamps it.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BigDecimal dj_temp = new BigDecimal(0);
            BigDecimal zkdj_temp = new BigDecimal(0);
            if (s.length() != 0) {
                dj_temp = number(s);
            }
            if (et_zkdj.getText().toString().length() != 0) {
                zkdj_temp = number(et_zkdj.getText());
            }
            // 计算金额
            tv_je.setText(GlobFunction.getMoneyFomat(sl.multiply((dj_temp.subtract(zkdj_temp))).toString()));
        }

        // Empty because only onTextChanged is needed, but the interface requires all three
        // methods.
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    };

    // 折扣单价改变
    private TextWatcher zkdjWatcher = new TextWatcher() {

        // Mirrors the price watcher with the roles swapped: s is the discount text, and the price
        // comes from et_dj.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            BigDecimal dj_temp = new BigDecimal(0);
            BigDecimal zkdj_temp = new BigDecimal(0);
            if (s.length() != 0) {
                zkdj_temp = number(s);
            }
            if (et_dj.getText().toString().length() != 0) {
                dj_temp = number(et_dj.getText());
            }
            tv_je.setText(GlobFunction.getMoneyFomat(sl.multiply((dj_temp.subtract(zkdj_temp))).toString()));
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable editable) {
        }
    };

}
