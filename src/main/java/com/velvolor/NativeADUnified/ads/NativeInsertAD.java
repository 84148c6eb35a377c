/*
 * Loads one native ad through the SDK's NativeUnifiedAD and shows its main image over a background
 * in a caller-supplied NativeAdContainer, with an optional close button. It follows the same
 * static-field flow as the banner code. ShowInsert stores the activity, container, ids and button
 * flag, and NativeInsertLoad releases the previous ad, empties the container and requests one ad.
 * onADLoaded builds the views, keeps the first ad and binds it. The image is downloaded on a
 * worker thread and set through a Handler, and the first ShowInsert call starts a timer that
 * reloads every refreshTime seconds.
 */
package com.velvolor.NativeADUnified.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class NativeInsertAD extends Activity {
    public static String TAG = "NativeInsertAD";
    public static NativeUnifiedAD mAdManager;
    public static NativeAdContainer mContainer;
    public static Activity mActivity;
    public static String app_id;
    public static String insert_id;
    public static AQuery mAQuery;
    public static boolean showBtn = false;
    public static NativeUnifiedADData mAdData;
    /**
     * True while no refresh is pending; ShowInsert clears it when scheduling, and the refresh
     * runnable sets it again before re-entering ShowInsert.
     */
    public static boolean refreshInsert = true;
    public static int refreshTime = 30;
    public static int adWidth;
    public static int adHeight;
    public static ImageView image;
    public static ImageView adBackground;
    public static ImageView closeBtn;
    public static Bitmap bitmap;
    public static URL myFileUrl = null;
    public static String mUrl;
    private static volatile NativeInsertAD instance = null;
    public static NativeInsertAD getInstance() {
        return NativeInsertAD.instance;
    }

    /**
     * The timer reads the static fields when it fires, so storing them after scheduling it still
     * gives the latest values.
     */
    public static void ShowInsert(Activity activity, NativeAdContainer container, String ap_id, String i_id, boolean showbtn){
        if (refreshInsert) {
            refreshInsert = false;
            SetRefresh();
        }
        mActivity = activity;
        mContainer = container;

        app_id = ap_id;
        insert_id = i_id;
        showBtn = showbtn;
        NativeInsertLoad();
    }
    /**
     * Private, so it can only be called from inside this class, and it never starts the refresh
     * timer.
     */
    private NativeInsertAD(Activity activity, NativeAdContainer container, String ap_id, String i_id, boolean showbtn){
        mActivity = activity;
        mContainer = container;

        app_id = ap_id;
        insert_id = i_id;
        showBtn = showbtn;
        NativeInsertLoad();
    }
    public static void NativeInsertLoad() {
        // GDTTBSInsert adds views without removing any, so the container is emptied here, and the
        // previous ad is destroyed, before each new request.
        if (mAdData != null) {
            mAdData.destroy();
        }
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        // The listener is local here; only the manager is kept in a static field.
        NativeADUnifiedListener mNativeADUnifiedListener = new NativeADUnifiedListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "onNoAD ErrorCode:" + adError.getErrorCode() + "ErrorMsg:" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // The views are built before initAd so that renderAdUi and the handler have an
                // image view to fill.
                GDTTBSInsert();
                mAdData = list.get(0);
                initAd(mAdData);
            }
        };
        mAdManager = new NativeUnifiedAD(mActivity, app_id, insert_id, mNativeADUnifiedListener);
        mAdManager.loadData(1);
    }
    public static void GDTTBSInsert(){
        // Only adWidth is used for a size below, so the container's width must be an explicit
        // pixel value rather than MATCH_PARENT or WRAP_CONTENT.
        adWidth = mContainer.getLayoutParams().width;
        adHeight = mContainer.getLayoutParams().height;
        FrameLayout.LayoutParams adBgParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adBgParams.gravity = Gravity.CENTER;
        adBackground = new ImageView(mActivity);
        try {
            adBackground.setBackgroundResource(R.drawable.ad_insert_bg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mContainer.addView(adBackground, adBgParams);
        // Background and image both fill the container; the image is added later, so it is drawn
        // on top.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        image = new ImageView(mActivity);
        image.setId(1);
        mContainer.addView(image, imageParams);
        if (showBtn){
            // One sixteenth of the width, using integer division: a 1080-pixel container gives a
            // 67-pixel button.
            FrameLayout.LayoutParams btnparams = new FrameLayout.LayoutParams(adWidth/16,adWidth/16);
            btnparams.setMargins(0,20,20,0);
            btnparams.gravity = Gravity.TOP | Gravity.RIGHT;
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

    public static void initAd(NativeUnifiedADData ad) {
        renderAdUi(ad);
        List<View> clickableViews = new ArrayList<View>();
        // The background view is the only view passed to bindAdToView as clickable.
        clickableViews.add(adBackground);
        ad.bindAdToView(mActivity, mContainer, null, clickableViews);
        // The event callbacks only log.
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
        // Uses the ad's main image URL, not its icon, and returns before the download finishes.
        GetHttpBitmap(ad.getImgUrl());
    }


    /**
     * Message code 1 carries the decoded Bitmap; a null result from a failed decode clears the
     * image.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Bitmap result = (Bitmap) msg.obj;
                image.setImageBitmap(result);
            }
        }
    };
    /**
     * The address is stored in mUrl, and the worker thread reads it from there.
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
                    // Connecting and each read are limited to 10 seconds.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream(); //得到网络返回的输入流
                    bitmap = BitmapFactory.decodeStream(is);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = bitmap;
                    // The bitmap is handed to the handler because the image view must not be
                    // changed from this worker thread.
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
     * The delay is fixed when scheduling, at refreshTime times 1000 milliseconds: 30 seconds gives
     * 30000. Each firing re-enters ShowInsert, which schedules the next one, until the activity is
     * finishing or destroyed.
     */
    public static void SetRefresh() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mAdData!=null){
                    // Releasing the ad here means the next load starts without it, and resetting
                    // refreshInsert makes ShowInsert schedule the following refresh.
                    mAdData.destroy();
                }
                refreshInsert = true;
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    ShowInsert(mActivity, mContainer, app_id, insert_id, showBtn);
                }
            }
        }, refreshTime * 1000);
    }
    /**
     * Values below 15 leave refreshTime unchanged; an accepted value is used by the next refresh
     * that gets scheduled.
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
