/*
 * Loads one native ad through the SDK's NativeUnifiedAD and draws it as a banner inside a
 * caller-supplied NativeAdContainer, with a background, an icon, a scrolling title and
 * description, and an optional close button. All state is held in static fields. ShowBanner or the
 * constructor stores the activity, container, ids and button flag, and NativeBannerLoad then
 * requests a single ad. When it arrives, onADLoaded builds the views, keeps the first ad and binds
 * it. The icon is downloaded on a worker thread and passed back through a Handler, and the first
 * ShowBanner call starts a timer that reloads the banner every refreshTime seconds.
 */
package com.velvolor.NativeADUnified.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.example.gdttbsad_v1.R;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NativeBannerAD extends Activity {
    public static String TAG = "NativeBannerAD";
    public static NativeUnifiedAD mAdManager;
    public static NativeADUnifiedListener mNativeADUnifiedListener;
    public static NativeAdContainer mContainer;
    public static Activity mActivity;
    public static String app_id;
    public static String banner_id;
    public static AQuery mAQuery;
    public static boolean showBtn = false;
    public static NativeUnifiedADData mAdData;
    /**
     * True while no refresh is pending. ShowBanner clears it when it schedules one, and the
     * refresh runnable sets it again just before calling ShowBanner, so repeated ShowBanner calls
     * never stack more than one pending refresh.
     */
    public static boolean refreshBanner = true;
    /**
     * Seconds between reloads; it can only be raised or lowered through SetRefreshTime, which
     * rejects values below 15.
     */
    public static int refreshTime = 30;
    public static int adWidth;
    public static int adHeight;
    public static ImageView adBackground;
    public static ImageView closeBtn;
    public static ImageView iconImage;
    public static TextView descText;
    public static TextView titleText;
    public static Bitmap bitmap;
    public static URL myFileUrl = null;
    public static String mUrl;
    private static NativeBannerAD instance;
    public static NativeBannerAD getInstance() {
        return NativeBannerAD.instance;
    }
    /**
     * The timer is scheduled before the fields below are stored, which still works because the
     * runnable reads the static fields only when it fires.
     */
    public static void ShowBanner(Activity activity, NativeAdContainer container, String ap_id, String b_id, boolean showbtn){
        if (refreshBanner) {
            refreshBanner = false;
            SetRefresh();
        }
        mActivity = activity;
        mContainer = container;
        app_id = ap_id;
        banner_id = b_id;
        showBtn = showbtn;
        NativeBannerLoad();
    }
    /**
     * Sets the same fields and loads an ad like ShowBanner, but never starts the refresh timer.
     */
    public NativeBannerAD(Activity activity, NativeAdContainer container, String ap_id, String b_id, boolean showbtn) {
        mActivity = activity;
        mContainer = container;
        app_id = ap_id;
        banner_id = b_id;
        showBtn = showbtn;
        NativeBannerLoad();
    }
    public static void NativeBannerLoad() {
        // Each call replaces the static listener and manager with new ones.
        mNativeADUnifiedListener = new NativeADUnifiedListener() {
            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "onNoAD ErrorCode:" + adError.getErrorCode() + "ErrorMsg:" + adError.getErrorMsg());
            }
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // The views must exist first, because initAd and renderAdUi write into the
                // ImageView and TextViews that GDTTBSBanner creates.
                GDTTBSBanner();
                mAdData = list.get(0);
                initAd(mAdData);
            }

        };
        mAdManager = new NativeUnifiedAD(mActivity, app_id, banner_id, mNativeADUnifiedListener);
        // Asks for one ad; the result arrives later through onADLoaded or onNoAD.
        mAdManager.loadData(1);
    }

    /**
     * Sizes everything from the container's layout params, so they must hold explicit pixel
     * values. With MATCH_PARENT or WRAP_CONTENT the negative constants flow into every size below.
     * The container is cleared first, so each refresh replaces the previous set of views.
     */
    private static void GDTTBSBanner(){
        mContainer.removeAllViews();
        adWidth = mContainer.getLayoutParams().width;
        adHeight = mContainer.getLayoutParams().height;
        Log.w(TAG, "获取的容器大小为：Width=" + adWidth + "Height=" + adHeight);
        FrameLayout.LayoutParams adBgParams = new FrameLayout.LayoutParams(
                adWidth, adHeight);
        adBgParams.gravity = Gravity.CENTER;
        adBackground = new ImageView(mActivity);
        try {
            adBackground.setBackgroundResource(R.drawable.ad_banner_bg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mContainer.addView(adBackground, adBgParams);
        // The icon is a square two thirds of the height, for example 100 pixels for a 150-pixel
        // container, with a 25-pixel left margin, and it is centred vertically.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                adHeight * 2 / 3, adHeight * 2 / 3);
        iconParams.setMargins(adHeight / 6, 0, 0, 0);
        iconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        iconImage = new ImageView(mActivity);
        iconImage.setId(0);
        mContainer.addView(iconImage, iconParams);

        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // A left margin of adHeight clears the icon column: with a height of 150 the icon ends at
        // 25 + 100 = 125, leaving a 25-pixel gap before the text.
        titleParams.setMargins(adHeight , adHeight / 6, adHeight / 6, 0);
        titleParams.gravity = Gravity.TOP;
        titleText = new TextView(mActivity);
        titleText.setId(3);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextViewScroll(titleText);
        mContainer.addView(titleText, titleParams);

        FrameLayout.LayoutParams descParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(adHeight, 0, adHeight / 6 , adHeight / 6);
        descParams.gravity = Gravity.BOTTOM;
        descText = new TextView(mActivity);
        descText.setId(2);
        descText.setSingleLine();
        descText.setTextColor(Color.WHITE);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextViewScroll(descText);
        mContainer.addView(descText, descParams);

        if (showBtn){
            // Integer division, so a height of 150 gives a 37-pixel button, inset 20 pixels from
            // the top and right edges.
            FrameLayout.LayoutParams btnparams = new FrameLayout.LayoutParams(adHeight/4, adHeight/4);
            btnparams.setMargins(0,20,20,0);
            btnparams.gravity=Gravity.RIGHT | Gravity.TOP;
            closeBtn = new ImageView(mActivity);
            closeBtn.setBackgroundResource(R.drawable.close_btn);
            mContainer.addView(closeBtn,btnparams);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContainer != null) {
                        mContainer.removeAllViews();
                    }
                }
            });
        }
        mAQuery = new AQuery(mContainer);
    }

    /**
     * Marquee scrolling only animates a single-line TextView that has focus, which is why focus is
     * enabled and requested here; the text scrolls three times and then stops.
     */
    public static void setTextViewScroll(TextView textview) {
        textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textview.setSingleLine(true);
        textview.setMarqueeRepeatLimit(3);
        textview.setFocusable(true);
        textview.setFocusableInTouchMode(true);
        textview.requestFocus();
        textview.setHorizontallyScrolling(true);
    }

    public static void initAd(NativeUnifiedADData ad) {
        List<View> clickableViews = new ArrayList<View>();
        // The background is the only view handed to bindAdToView as clickable.
        clickableViews.add(adBackground);
        // Text and the icon request are set up before the ad is bound to the container.
        renderAdUi(ad);
        ad.bindAdToView(mActivity, mContainer, null, clickableViews);
        // Every event callback only logs; none changes the views or starts a reload.
        ad.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADExposed() {
                Log.d(TAG, "onADExposed: ");
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: ");
            }

            @Override
            public void onADError(AdError error) {
                Log.d(TAG, "onADError ErrorCode:" + error.getErrorCode() + "ErrorMsg:" + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(TAG, "onADStatusChanged: ");
            }
        });
    }
    public static void renderAdUi(NativeUnifiedADData ad) {
        // Returns at once, because the download runs on its own thread, so the title and
        // description are shown before the icon.
        GetHttpBitmap(ad.getIconUrl());
        descText.setText(ad.getDesc());
        Log.w(TAG, ""+ad.getDesc());
        titleText.setText(ad.getTitle());
        Log.w(TAG, ""+ad.getTitle());
    }
    /**
     * Message code 1 carries the decoded Bitmap from GetHttpBitmap; it is set on iconImage, the
     * icon view created by the latest GDTTBSBanner call.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap result = (Bitmap) msg.obj;
                iconImage.setImageBitmap(result);
            }
        }
    };
    /**
     * The worker thread reads the address from the static mUrl, not from this parameter.
     */
    public static void GetHttpBitmap(String url) {
        mUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    myFileUrl = new URL(mUrl);
                    conn = (HttpURLConnection) myFileUrl.openConnection();
                    // Connecting and each read wait at most 10 seconds.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream(); //得到网络返回的输入流
                    // decodeStream returns null when the data cannot be decoded, and that null is
                    // still sent, so the icon view is then cleared.
                    bitmap = BitmapFactory.decodeStream(is);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = bitmap;
                    // Views can only be changed from the thread that owns them, so the bitmap is
                    // passed through the handler instead of being set here.
                    handler.sendMessage(msg);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Schedules one reload after refreshTime seconds, using the value at the time of scheduling.
     * The reload goes through ShowBanner, so each firing schedules the next one and the cycle
     * repeats until the activity is finishing or destroyed.
     */
    public static void SetRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The shown ad is released before the next load, and refreshBanner is reset so
                // that the ShowBanner call below schedules the following refresh.
                if (mAdData!=null){
                    mAdData.destroy();
                }
                refreshBanner = true;
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    ShowBanner(mActivity, mContainer, app_id, banner_id, showBtn);
                }
            }
        }, refreshTime * 1000);
    }
    /**
     * Values under 15 are ignored, so SetRefreshTime(10) keeps the current 30; SetRefreshTime(60)
     * applies only to the next refresh that gets scheduled, not to one already pending.
     */
    public static void SetRefreshTime(int loadTime){
        if (loadTime>=15) {
            try {
                refreshTime = loadTime;
            } catch (Exception e) {
                Log.w(TAG, "Set refreshTime exception" + e);
            }
        }
    }
}
