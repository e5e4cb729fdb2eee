/*
 * Draws a circular marker centred horizontally near the bottom of the screen: a grey 35dp circle
 * with a white 34.4dp circle over it, leaving a thin grey rim. init runs from every constructor
 * and caches the screen size and the height of the footer_code drawable, and onDraw positions the
 * circles from those values. The navigation-bar helpers return a pixel height: the Meizu path
 * reads a system dimension by reflection, and otherwise, or on failure, the standard Android
 * navigation_bar_height resource is used.
 */
package com.obvitec.mjuyantickets.unit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.util.Tool;

import java.lang.reflect.Field;

public class ScannDrawLine  extends View {
    private Paint paint;
    private Paint paint2;
    private Bitmap  bitmap;
    private Context context;
    private int BitmapHeight;
    private int ScreenHeight;
    private int ScreenWidth;
    public ScannDrawLine(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is created with an Activity, because
        // init needs its window manager.
        this.context=(Activity)context;
        init();
    }

    public ScannDrawLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=(Activity)context;
        init();
    }

    public ScannDrawLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=(Activity)context;
        init();
    }

    @SuppressLint("WrongCall")
    private void init() {
        bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        //设置paint文件参数
        paint = new Paint();
        paint2 = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置颜色
        paint.setColor(Color.parseColor("#cecece"));
        //设置图标格式
        paint.setStyle(paint.getStyle().FILL_AND_STROKE);
        //设置抗锯齿
        paint2.setAntiAlias(true);
        //设置颜色
        paint2.setColor(Color.parseColor("#ffffff"));

        // Screen size is read only once, here, so onDraw keeps using the size seen at construction
        // even if the display later changes.
        ScreenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        ScreenHeight=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        //========底部中间的圆形图片
        //获取底部中间图标的高度
        Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.footer_code);
        BitmapHeight=bitmap.getHeight();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle centre sits above the icon and a 22dp gap, e.g. 1920 - 150 - 66 = 1704 if
        // dp2px(22) returns 66.
        int  afterHeight=(ScreenHeight-BitmapHeight-Tool.dp2px(context,22));
        int  afterwidth= ScreenWidth/2;
        boolean isMeizu = Build.MANUFACTURER.equals("Meizu");
        System.out.println("smartBar"+getNavigationBarHeight(context));
        //魅族设备减去SmartBar高度并偏移
        if(isMeizu){
            afterHeight=afterHeight-getNavigationBarHeight(context)+999;
        }
        // The grey circle is drawn first so that the slightly smaller white circle covers all of
        // it except a 0.6dp ring.
        canvas.drawCircle(afterwidth,afterHeight, Tool.dp2px(context,35),paint);
        canvas.drawCircle(afterwidth,afterHeight, Tool.dp2px(context,34.4f),paint2);
    }
    /**
     * 获取底部导航栏高度
     *
     * @param context 上下文环境
     * @return resultHeight 导航栏高度
     */
    private int  getNavigationBarHeight(Context context) {
        int resultHeight = 0;
        boolean isMeiusMeizuFlyme = Build.MANUFACTURER.equals("Meizu");
        // A missing setting reads as 0, so the SmartBar counts as visible unless the setting is
        // explicitly 1.
        boolean isAutoHide = 1 == Settings.System.getInt(context.getContentResolver(), "mz_smartbar_auto_hide", 0);
        if (isMeiusMeizuFlyme) {
            if (isAutoHide) {
                resultHeight = 0;
            } else {
                try {
                    // The field value is a resource ID taken from the internal dimen class; any
                    // failure in the reflection or lookup falls back to the standard resource.
                    Class enClass = Class.forName("com.android.internal.R$dimen");
                    Object localObject = enClass.newInstance();
                    Field field = enClass.getField("mz_action_button_min_height");
                    String heightStr = field.get(localObject).toString();
                    int height = Integer.parseInt(heightStr);
                    resultHeight = context.getResources().getDimensionPixelSize(height);
                } catch (Throwable e) {
                    resultHeight = getNormalNavigationBarHeight(context);
                }
            }

        } else {
            resultHeight = getNormalNavigationBarHeight(context);
        }
        return resultHeight;

    }
    /**
     * 获取普通设备底部导航栏高度，不存在时返回0
     *
     * @param ctx 上下文环境
     * @return resultHeight 导航栏高度
     */
    protected int getNormalNavigationBarHeight(Context ctx) {
        int resultHeight = 0;
        try {
            Resources res = ctx.getResources();
            // If the device does not define config_showNavigationBar, or it is false, the result
            // stays 0.
            int rid = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (rid > 0) {
                boolean flag = res.getBoolean(rid);
                if (flag) {
                    int resourceId = res.getIdentifier("navigation_bar_height",
                            "dimen", "android");

                    if (resourceId > 0) {
                        resultHeight = res.getDimensionPixelSize(resourceId);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure is only logged, so callers receive 0 rather than an exception.
            Log.d("FBTools",
                    "getNormalNavigationBarHeight() exception:" + t.getMessage());
        }
        return resultHeight;
    }
}
