/*
 * Shows a message dialog with confirm and cancel buttons that can also embed an AmountView count
 * picker. The constructor inflates a fixed layout, creates a Handler whose callback is this dialog
 * and hands it to the AmountView, whose text changes then arrive here as messages 1 and 2 and
 * update isNUll. Callers set texts and button styles, then call setAmountViewEtNumber before
 * setAmountViesable(true), so the picker's sizes are already chosen from the screen density and
 * ticket count.
 */
package com.obvitec.mjuyantickets.unit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.util.Toast;

import org.summer.utils.ScreenUtils;
import org.summer.utils.SizeUtils;

public class CustomDialog extends Dialog implements Handler.Callback {
    private View view1, view2;
    private Context context;
    private TextView title, message;
    private Button positiveButton, negativeButton;
    /**
     * Set by handleMessage: true after message 2, false after message 1.
     */
    private boolean isNUll;
    private AmountView mAmountView;
    private Handler handler;
    private View mView;
    /**
     * Bottom margin under the message when the picker is shown; stays 0 when the count is 1 or
     * less.
     */
    private int titleMarginTop;
    private int dialog_ok_cancel_btn_llHeight;
    /**
     * Pixels added to half the screen height for the dialog body; stays 50 unless
     * setAmountViewEtNumber picks another value.
     */
    private int moveHeight = 50;

    public CustomDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCustomDialog();
    }

    /** 自定义的情况的布局*/
    private void setCustomDialog() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_normal_layout, null);

        // Handler(Callback) binds to the looper of the constructing thread, so the dialog must be
        // built on a thread that has one; messages then reach handleMessage.
        handler = new Handler(this);

        view1 = mView.findViewById(R.id.view1);
        view2 = mView.findViewById(R.id.view2);

        title = (TextView) mView.findViewById(R.id.title);
        message = (TextView) mView.findViewById(R.id.message);

        positiveButton = (Button) mView.findViewById(R.id.dialog_confirm);
        negativeButton = (Button) mView.findViewById(R.id.dialog_cancel);

        mAmountView = (AmountView) mView.findViewById(R.id.amount_view);
        // Must happen before anything sets the picker's text, since AmountView posts to this
        // handler on every text change.
        mAmountView.setHandler(handler);

        // Goes through super because this class's own setContentView overloads do nothing.
        super.setContentView(mView);
    }

    public  View getMessage(){
        return message;
    }

    public void setMessageTextSize(int size){
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void HideTitle() {
        title.setVisibility(View.GONE);
    }

    public void setTitle(String title) {
        message.setText(title);
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    public void setPositiveButtonText(String btnText) {
        positiveButton.setText(btnText);
    }

    /**
     * Margins are in pixels, height is 50 dp and text size 18 is in the default sp unit;
     * titleColor colours the message text.
     */
    public void setPositiveButtonTextStyle(Drawable background, int textColor,int titleColor) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
        layoutParams.setMargins(10, 0, 30, 50);
        positiveButton.setLayoutParams(layoutParams);
        positiveButton.setHeight(SizeUtils.dp2px(getContext(), 50));
        positiveButton.setTextColor(textColor);
        message.setTextColor(titleColor);
        positiveButton.setTextSize(18);
        positiveButton.setBackground(background);
    }

    public void setNegativeButtonButtonText(String btnText){
        negativeButton.setText(btnText);
    }



    public void setNegativeButtonTextStyle(Drawable background, int textColor){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negativeButton.getLayoutParams();
        layoutParams.setMargins(30,0,10,50);
        negativeButton.setLayoutParams(layoutParams);
        negativeButton.setTextColor(textColor);
        negativeButton.setTextSize(18);
        negativeButton.setHeight(SizeUtils.dp2px(getContext(), 50));
        negativeButton.setBackground(background);
    }

    /**
     * Left empty, as are the two overloads below, so callers cannot replace the inflated layout.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setOnAddClick(AmountView.OnAmountChangeListener clickListener) {
        this.mAmountView.setOnAmountChangeListener(clickListener);
    }

    public String getAmountViewEtNumber() {
        return mAmountView.getEtAmountNumber();
    }

    /**
     * ticketCount must be a decimal int, or parseInt throws. It becomes both goods_storage and the
     * starting count, so the count starts at its maximum. Call this before
     * setAmountViesable(true), which reads the sizes chosen here.
     */
    public void setAmountViewEtNumber(String ticketCount, Activity activity) {
        // Used only to pick sizes; the text is parsed again below for the picker.
        int count = Integer.parseInt(ticketCount);

        DisplayMetrics dm;
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;

        // High density screens get a shorter button row (120 px against 175 px) and their own
        // offsets; every other density shares the else branch. The count bands match the row
        // layouts chosen in AmountView.setAmount.
        if (density == DisplayMetrics.DENSITY_HIGH) {
            dialog_ok_cancel_btn_llHeight = 120;
            if (count > 1 && count <= 5) {
                titleMarginTop = 80;
                moveHeight = 10;
            } else if (count > 5 && count <= 10) {
                titleMarginTop = 50;
                moveHeight = 100;
            } else if (count > 10) {
                titleMarginTop = 50;
                moveHeight = 200;
            }
        } else {
            dialog_ok_cancel_btn_llHeight = 175;
            if (count > 1 && count <= 5) {
                titleMarginTop = 180;
                moveHeight = -120;
            } else if (count > 5 && count <= 10) {
                titleMarginTop = 112;
                moveHeight = 10;
            } else if (count > 10) {
                titleMarginTop = 112;
                moveHeight = 200;
            }
        }

        mAmountView.setGoods_storage(Integer.parseInt(ticketCount));
        mAmountView.setAmount(Integer.parseInt(ticketCount));
    }

    public void setAmountViesable(boolean b) {
        if (b) {
            title.setVisibility(View.GONE);
            mAmountView.setVisibility(View.VISIBLE);

            LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialog_height);
            int screentHeight = ScreenUtils.getScreenHeight(getContext());
            // The body's parent must be a FrameLayout for this cast to hold.
            FrameLayout.LayoutParams layoutpa = (FrameLayout.LayoutParams) layout.getLayoutParams();
            // Division happens before doubling: a 1921 px screen gives 1921 / 4 = 480, times 2 =
            // 960, plus moveHeight 200 for counts above 10 = 1160 px.
            layoutpa.height = screentHeight / 4 * 2 + moveHeight;
            layout.setLayoutParams(layoutpa);


            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) view2.getLayoutParams();
            // 30 px wide; both spacers are then made INVISIBLE, so they keep their space but draw
            // nothing.
            layoutParams1.width = 30;
            view2.setLayoutParams(layoutParams1);

            view1.setVisibility(View.INVISIBLE);
            view2.setVisibility(View.INVISIBLE);

            LinearLayout dialog_ok_cancel_btn_ll = (LinearLayout) mView.findViewById(R.id.dialog_ok_cancel_btn_ll);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialog_ok_cancel_btn_ll.getLayoutParams();
            layoutParams.height = dialog_ok_cancel_btn_llHeight;
            // Weight 0 lets the fixed height govern instead of sharing leftover space.
            layoutParams.weight = 0;
            dialog_ok_cancel_btn_ll.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams messageLLParames = (LinearLayout.LayoutParams) message.getLayoutParams();
            // titleMarginTop is applied as the bottom margin, the gap between the message and the
            // picker.
            messageLLParames.setMargins(0, 10, 0, titleMarginTop);
            message.setLayoutParams(messageLLParames);
        } else {
            // Without the picker the message is centred and the picker leaves the layout.
            message.setGravity(Gravity.CENTER);
            mAmountView.setVisibility(View.GONE);
        }
    }

    public boolean isNull() {
        return isNUll;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both messages leave the confirm button clickable; only 2 marks the input empty and asks
        // the app's Toast helper to show the checkTicketNumber string. Returning false also lets
        // the Handler run its own handleMessage.
        switch (msg.what) {
            case 1:
                positiveButton.setClickable(true);
                isNUll = false;
                break;
            case 2:
                positiveButton.setClickable(true);
                isNUll = true;
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.checkTicketNumber), android.widget.Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }
}
