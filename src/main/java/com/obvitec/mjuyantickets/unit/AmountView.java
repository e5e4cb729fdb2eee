/*
 * Keeps one integer count in step with three text fields and a set of step buttons, and shows a
 * different row layout depending on how large the starting count is. setAmount picks the visible
 * rows and writes the count into all three fields. Button clicks change the count by 1, 5 or 10
 * and write it back. Every write or keystroke passes through the shared TextWatcher, which
 * re-reads the count from the edited field, clamps it to goods_storage and notifies the listener.
 * The injected Handler is told through messages 1 and 2 whether the fields hold text, so
 * setHandler must be called before any text is set, setAmount included.
 */
package com.obvitec.mjuyantickets.unit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvitec.mjuyantickets.R;

import org.summer.utils.SizeUtils;

/**
 * 自定义控件：加减法器
 * 当商品数量大于10时显示最下边的十位加减行
 */

public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher
        , View.OnFocusChangeListener {

    private static final String TAG = "AmountView";
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;
    private Button new_del_four_btn;
    private Button new_add_four_btn;

    private Button btnAddFive;
    private Button btnAddTen;
    private Button btnDelFive;
    private Button btnDelTen;

    private LinearLayout fiveLL;
    private LinearLayout oneLL;
    private LinearLayout tenLL;
    private LinearLayout new_add_four_ll;

    private EditText addFiveEt;
    private EditText addTenEt;
    private EditText new_add_Et;

    /**
     * Receives message 1 or 2 from onTextChanged and afterTextChanged on every text change; it is
     * used without a null check there, so it must be set before the first setText.
     */
    private Handler handler;

    /**
     * The current count; button clicks set it, and then afterTextChanged sets it again by parsing
     * whichever field was just written, so the field text decides its final value.
     */
    private int amount;

    /**
     * Upper bound for the count: increments apply only while the count is below it, and
     * afterTextChanged rewrites any larger value down to it. It stays 0 until setGoods_storage is
     * called.
     */
    private int goods_storage;

    private Context context;


    /**
     * Notified with the new count from onClick and from afterTextChanged; while null, nobody is
     * told.
     */
    private OnAmountChangeListener mListener;
    private Button new_del_btn_four;
    private Button new_add_btn_four;
    private Button btnIncrease_view;
    private Button btnDecrease_view;
    private EditText etAmount_view;
    private LinearLayout oneLLView;
    private int defaultColor = Color.parseColor("#999999");

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflates into this LinearLayout itself, so every findViewById below searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);

        etAmount = (EditText) findViewById(R.id.etAmount);
        etAmount_view = (EditText) findViewById(R.id.etAmount_view);
        new_add_Et = (EditText) findViewById(R.id.new_add_Et);
        addFiveEt = (EditText) findViewById(R.id.addFiveEt);
        addTenEt = (EditText) findViewById(R.id.addTenEt);
        btnDecrease_view = (Button) findViewById(R.id.btnDecrease_view);
        btnIncrease_view = (Button) findViewById(R.id.btnIncrease_view);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnAddFive = (Button) findViewById(R.id.addFive);
        btnAddTen = (Button) findViewById(R.id.addTen);
        btnDelFive = (Button) findViewById(R.id.delFive);
        btnDelTen = (Button) findViewById(R.id.delTen);

        new_del_four_btn = (Button) findViewById(R.id.new_del_five_btn);
        new_add_four_btn = (Button) findViewById(R.id.new_add_five_btn);

        new_del_btn_four = (Button) findViewById(R.id.new_del_btn_five);
        new_add_btn_four = (Button) findViewById(R.id.new_add_btn_five);

        fiveLL = (LinearLayout) findViewById(R.id.five_LL);
        oneLL = (LinearLayout) findViewById(R.id.one_LL);
        tenLL = (LinearLayout) findViewById(R.id.ten_LL);
        oneLLView = (LinearLayout) findViewById(R.id.one_LL_view);

        new_add_four_ll = (LinearLayout) findViewById(R.id.new_add_five_ll);


        // Every button shares the one onClick below, which tells them apart by view id.
        btnAddFive.setOnClickListener(this);
        btnAddTen.setOnClickListener(this);
        btnDelFive.setOnClickListener(this);
        btnDelTen.setOnClickListener(this);

        btnDecrease_view.setOnClickListener(this);
        btnIncrease_view.setOnClickListener(this);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        new_add_four_btn.setOnClickListener(this);
        new_del_four_btn.setOnClickListener(this);
        new_del_btn_four.setOnClickListener(this);
        new_add_btn_four.setOnClickListener(this);


        // One TextWatcher serves all three fields; afterTextChanged only sees the Editable of the
        // field that changed.
        etAmount.addTextChangedListener(this);
        new_add_Et.addTextChangedListener(this);
        new_add_Et.setOnFocusChangeListener(this);

        etAmount_view.addTextChangedListener(this);
        etAmount.setOnFocusChangeListener(this);
        etAmount_view.setOnFocusChangeListener(this);


        // Attributes are read by index within the AmountView styleable: 0 and 1 size the buttons,
        // 2 gives the field width (80 px if absent), 3 the field text size and 4 the button text
        // size, where 0 means keep the layout's size.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
        int btnWidth = a.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        int btnHeight = a.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
        int tvWidth = a.getDimensionPixelSize(2, 80);
        int tvTextSize = a.getDimensionPixelSize(3, 0);
        int btnTextSize = a.getDimensionPixelSize(4, 0);

        a.recycle();

        // One LayoutParams instance is shared by all twelve buttons, so changing it later changes
        // every button at once.
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(btnWidth, btnHeight);

        btnDecrease_view.setLayoutParams(btnLp);
        btnIncrease_view.setLayoutParams(btnLp);
        btnDecrease.setLayoutParams(btnLp);
        btnIncrease.setLayoutParams(btnLp);
        btnDelFive.setLayoutParams(btnLp);
        btnDelTen.setLayoutParams(btnLp);
        btnAddTen.setLayoutParams(btnLp);
        btnAddFive.setLayoutParams(btnLp);
        new_add_four_btn.setLayoutParams(btnLp);
        new_del_four_btn.setLayoutParams(btnLp);
        new_del_btn_four.setLayoutParams(btnLp);
        new_add_btn_four.setLayoutParams(btnLp);

        new_add_four_btn.setTextColor(defaultColor);
        new_del_four_btn.setTextColor(defaultColor);
        new_add_btn_four.setTextColor(defaultColor);
        new_del_btn_four.setTextColor(defaultColor);

        btnDecrease.setTextColor(defaultColor);
        btnIncrease.setTextColor(defaultColor);
        btnDelFive.setTextColor(defaultColor);
        btnDelTen.setTextColor(defaultColor);
        btnAddTen.setTextColor(defaultColor);
        btnAddFive.setTextColor(defaultColor);

        btnDecrease_view.setTextColor(defaultColor);
        btnIncrease_view.setTextColor(defaultColor);

        // A given button text size goes to the 5 and 10 step buttons, while the six buttons that
        // step by one get a fixed 38sp converted to pixels instead.
        if (btnTextSize != 0) {
            new_add_btn_four.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            new_add_four_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

            btnDelFive.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnDelTen.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnAddTen.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnAddFive.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);

            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));
            btnDecrease_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));
            btnIncrease_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));
            new_del_btn_four.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));
            new_del_four_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.sp2px(getContext(), 38));

        }

        // Shared by all five fields: tvWidth wide, full parent height, with 50 px of margin on
        // each side.
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(tvWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        tvLp.setMargins(50, 0, 50, 0);

        etAmount.setLayoutParams(tvLp);
        addFiveEt.setLayoutParams(tvLp);
        etAmount_view.setLayoutParams(tvLp);
        addTenEt.setLayoutParams(tvLp);
        new_add_Et.setLayoutParams(tvLp);

        // Only three fields take the attribute text size; addFiveEt and addTenEt keep their layout
        // size.
        if (tvTextSize != 0) {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
            etAmount_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
            new_add_Et.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
        }
    }

    public void setOnAmountChangeListener(OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;
    }


    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    /**
     * Chooses the rows from the count: 2 to 5 shows only the single-step row, 6 to 10 shows only
     * the new_add_four_ll row (resized to 100 by 50 dp and centred), and above 10 shows the 10, 5
     * and 1 rows together. A count of 1 or less leaves visibility as it was.
     */
    public void setAmount(int amount) {
        this.amount = amount;
        if (amount <= 5 && amount > 1) {
            tenLL.setVisibility(GONE);
            fiveLL.setVisibility(GONE);
            oneLL.setVisibility(VISIBLE);
            new_add_four_ll.setVisibility(GONE);
        } else if (amount > 5 && amount <= 10) {
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(SizeUtils.dp2px(getContext(), 100),
                    SizeUtils.dp2px(getContext(), 50));
            tvLp.setMargins(50, 0, 50, 0);
            new_add_Et.setLayoutParams(tvLp);
            new_add_four_ll.setGravity(Gravity.CENTER);
            new_add_four_ll.setVisibility(VISIBLE);
            tenLL.setVisibility(GONE);
            oneLLView.setVisibility(GONE);
            fiveLL.setVisibility(GONE);
            oneLL.setVisibility(GONE);
        } else if (amount > 10) {
            new_add_four_ll.setVisibility(GONE);
            tenLL.setVisibility(VISIBLE);
            fiveLL.setVisibility(VISIBLE);
            oneLL.setVisibility(VISIBLE);
        }

        // Each setText fires the shared TextWatcher, which posts to the Handler and sets amount
        // again from the text. The selection goes to the end and the cursor stays hidden until
        // focus or typing shows it.
        etAmount.setText(String.valueOf(amount));
        etAmount.setSelection(etAmount.getText().toString().length());
        etAmount.setCursorVisible(false);

        new_add_Et.setText(String.valueOf(amount));
        new_add_Et.setSelection(new_add_Et.getText().toString().length());
        new_add_Et.setCursorVisible(false);

        etAmount_view.setText(String.valueOf(amount));
        etAmount_view.setSelection(etAmount_view.getText().toString().length());
        etAmount_view.setCursorVisible(false);

    }

    /**
     * Returns etAmount's text trimmed, which is empty when the user has cleared the field.
     */
    public String getEtAmountNumber() {
        return etAmount.getText().toString().trim();
    }

    /**
     * 关闭软键盘
     */
    private void closeInputMethod() {
        // The keyboard is hidden through etAmount's window token; all fields sit in the same
        // window, so this closes it whichever field was focused.
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(etAmount.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard and moves every cursor to the end before the count changes.
        closeInputMethod();
        etAmount.setSelection(etAmount.getText().toString().length());
        etAmount_view.setSelection(etAmount_view.getText().toString().length());
        new_add_Et.setSelection(new_add_Et.getText().toString().length());
        switch (view.getId()) {
            // 点击了减
            case R.id.btnDecrease:
            case R.id.btnDecrease_view:
            case R.id.new_del_five_btn:
                // Step down by one stops at 1, so these buttons never take the count below 1: 2
                // becomes 1 and a further press changes nothing.
                if (amount > 1) {
                    amount--;
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                    new_add_Et.setText(amount + "");
                }
                break;

            // 点击了加
            case R.id.btnIncrease:
            case R.id.btnIncrease_view:
            case R.id.new_del_btn_five:
                // The check uses the count before adding, so a step of one never passes
                // goods_storage.
                if (amount < goods_storage) {
                    amount++;
                    // Each setText re-enters afterTextChanged, which reparses the text into amount
                    // and notifies the listener, so the listener hears of one click several times.
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                    new_add_Et.setText(amount + "");
                }
                break;

            //点击delTen
            case R.id.delTen:
                // Above 10 it subtracts 10 (14 becomes 4); otherwise the text is set to 1 and
                // afterTextChanged then sets amount to 1 from that text.
                if (amount > 10) {
                    amount -= 10;
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                } else {
                    etAmount.setText("1");
                    etAmount_view.setText("1");
                }
                break;

            //点击addTen
            case R.id.addTen:
                // Only the starting count is checked, so the step can overshoot: with
                // goods_storage 25 and amount 20 the text becomes 30, and afterTextChanged
                // rewrites it to 25.
                if (amount < goods_storage) {
                    amount += 10;
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                }
                break;
            //点击delFive
            case R.id.delFive:
            case R.id.new_add_five_btn:
                // Same floor as the ten step: 8 becomes 3, while 5 or less becomes 1 through the
                // text.
                if (amount > 5) {
                    amount -= 5;
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                    new_add_Et.setText(amount + "");
                } else {
                    etAmount.setText("1");
                    etAmount_view.setText("1");
                    new_add_Et.setText("1");
                }
                break;
            case R.id.addFive:
            case R.id.new_add_btn_five:
                // Can overshoot like the ten step: with goods_storage 12 and amount 10, 15 is
                // written and then clamped to 12.
                if (amount < goods_storage) {
                    amount += 5;
                    etAmount.setText(amount + "");
                    etAmount_view.setText(amount + "");
                    new_add_Et.setText(amount + "");
                }
                break;

        }

        // 失去焦点
        etAmount.clearFocus();
        // Clearing focus fires onFocusChange with false, which hides the cursor in all three
        // fields.
        etAmount_view.clearFocus();
        new_add_Et.clearFocus();

        // 通知数量发生改变
        if (mListener != null) {
            // Carries amount as the last afterTextChanged left it, so an overshooting step reports
            // the clamped value; a click that changed nothing still notifies.
            mListener.onAmountChange(this, amount);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Typing makes the cursor visible again in all fields and pins it to the end of each text.
        etAmount.setCursorVisible(true);
        etAmount_view.setCursorVisible(true);
        new_add_Et.setCursorVisible(true);
        etAmount.setSelection(etAmount.getText().toString().length());
        etAmount_view.setSelection(etAmount_view.getText().toString().length());
        new_add_Et.setSelection(new_add_Et.getText().toString().length());
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        boolean etAmounts = etAmount.getText().toString().trim().length() > 0;
        boolean etAmount_views = etAmount_view.getText().toString().trim().length() > 0;
        boolean new_add_Ets = new_add_Et.getText().toString().trim().length() > 0;

        // Message 2 goes out only when all three fields are empty; text in any field sends 1.
        if (!etAmounts && !etAmount_views && !new_add_Ets) {
            handler.sendEmptyMessage(2);
        } else {
            handler.sendEmptyMessage(1);
        }
    }


    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after programmatic setText as well as typing; the Editable holds the text of the
        // field that changed.
        etAmount.setSelection(etAmount.getText().toString().length());
        etAmount_view.setSelection(etAmount_view.getText().toString().length());
        new_add_Et.setSelection(new_add_Et.getText().toString().length());

        // An emptied field sends 2 and counts as 0, even if the other fields still hold a number.
        if (editable.toString().isEmpty()) {
            handler.sendEmptyMessage(2);
            amount = 0;
        } else {
            handler.sendEmptyMessage(1);
            // The fields take digits only, so a value beyond int range is the one text that does
            // not parse; it counts as above goods_storage and is clamped below.
            try {
                amount = Integer.valueOf(editable.toString());
            } catch (NumberFormatException e) {
                amount = Integer.MAX_VALUE;
            }
        }

        // A count above the storage is written back as goods_storage into all three fields; each
        // write re-enters this method with the smaller value, which then takes the listener
        // branch. Values at or below the storage, 0 included, go to the listener unchanged.
        if (amount > goods_storage) {
            etAmount.setText(goods_storage + "");
            etAmount_view.setText(goods_storage + "");
            new_add_Et.setText(goods_storage + "");
        } else if (mListener != null) {
            // 通知数量发生改变
            mListener.onAmountChange(this, amount);
        }
    }

    /**
     * Must be set before setAmount or any text change, since the text callbacks post to it every
     * time.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Receives this view and the count, from clicks and from each text change that stays within
     * goods_storage.
     */
    public interface OnAmountChangeListener {
        public void onAmountChange(View view, int amount);
    }

    @Override
    public void onFocusChange(View input, boolean hasFocus) {
        // Focus in any one field shows or hides the cursor in all three together.
        if (hasFocus) {
            etAmount.setCursorVisible(true);
            etAmount_view.setCursorVisible(true);
            new_add_Et.setCursorVisible(true);
        } else {
            etAmount.setCursorVisible(false);
            etAmount_view.setCursorVisible(false);
            new_add_Et.setCursorVisible(false);
        }

    }

}
