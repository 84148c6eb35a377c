/*
 * Hosts the Cocos2d-x game as an Android activity and gives the native game code its Java bridge:
 * public static methods it can reach, and native declarations that carry ad, billing, Firestore,
 * auth and audio events back to it. onCreate publishes the activity as the shared context in
 * StarsMainActivity.mContext. initAudio later reads that field to pass the application context to
 * native readyAudio, so onCreate must run before initAudio. The lifecycle overrides only delegate
 * to Cocos2dxActivity.
 */
package jp.garvazo.pandaanddog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.gagex.hunter.StarsMainActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
    private static MainActivity myActivity;


    @Override
    protected void onStart()
    {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Android requires the superclass onCreate to run, or it throws SuperNotCalledException,
        // so this call stays first.
        super.onCreate(savedInstanceState);
        // Static shared field; it holds this activity after each creation, and initAudio depends
        // on it being set.
        StarsMainActivity.mContext = this;
    }


    public static void initAudio()
    {
        // Throws NullPointerException if called before any onCreate has set mContext. The
        // application context is passed so native code holds no reference to the activity itself.
        readyAudio( StarsMainActivity.mContext.getApplicationContext() );
    }

    public static void showBanner(){

    }
    public static void hideBanner(){

    }


    /**
     * Native methods run in the loaded native library; calling one before that library is loaded
     * throws UnsatisfiedLinkError.
     */
    public native static void readyInterstitial();
    public native static void startedInterstitial();
    public native static void closeInterstitial();

    public static boolean isReadyRewardedVideo(final int adId)
    {
        // Returns false for every adId, so callers see no rewarded video as ready.
        return false;
    }

    public native static void readyAdScreen();
    public static void initAdScreen(final int adId)
    {

    }
    public static void loadAdScreen() {
    }
    public native static void closeAdScreen();
    public static void showAdScreen() {
    }


    public static boolean showAdInterstitial()
    {
        // Returns false on every call.
        return false;
    }

    public static void vibrate(final long milli)
    {
    }

    public static void pushLocalNotifiction(final int id, final int seconds, final String message){
    }

    public static void removeLocalNotification(final int id){

    }

    public static void trackingEvent(final String event)
    {

    }

    public static void analyzeEvent(final String event,final String str) {

    }

    public static void analyzeUserProperty(final String json_user, final String ver_system)
    {

    }

    public static void shareApp(){

    }

    public static void shareImage(final int imageId)
    {

    }


    public static void shareScreenShot(final String filename, final String body)
    {

    }

    public static void inquire(final String address)
    {

    }

    public static void openLink(final String url)
    {

    }

    public static void review(){

    }

    public  static void restore() {

    }

    public  static void purchaseRetry()
    {

    }

    public  static void getPurchaseDetails(final String itemId)
    {

    }

    public  static void checkPurchaseItems()
    {

    }

    public static void purchase(final String item){

    }

    /**
     * Native receivers for rewarded video events, each keyed by the same adId used in
     * showAdRewardedVideo.
     */
    public native static void rewardedVideo(final int adId);
    public native static void startedVideo(final int adId);
    public native static void noLoadVideo(final int adId);
    public native static void closedVideo(final int adId);
    public static void showAdRewardedVideo(final int adId) {

    }
    public static void reloadRewardeVideo() {

    }

    /**
     * Native receivers for billing results; isProgress and the string payloads are passed through
     * unchanged to the native side.
     */
    public native static void billingRestore(final boolean isProgress, final String items);
    public native static void billingBoughtItem(final String str);
    public native static void billingBoughtCancel();
    public native static void billingDetails(final String str);
    public native static void billingError();
    public native static void billingErrorNetWork();
    public native static void billingFinishCheck(final boolean isProgress);


    public static void getFirestoreData(final int type,final String field, final String key)
    {
    }

    public native static void firestoreGet(final int type, final String key);

    public static void getFirestoreDocData(final int type,final String table ,final String docId){
    }

    public static void receiveUserReward(final int itemId, final int num)
    {

    }

    public native static void firestoreReceiveUserReward(final int receiveDataId);
    public native static void firestoreReceiveUserRewardFail();

    public static void useMedal(final int medalId,final int num)
    {
    }

    public native static void firestoreUseMedal(final int receiveDataId);


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause() {

        // Like onCreate, each lifecycle override must call its superclass method or Android raises
        // SuperNotCalledException.
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public static void getUserTokenFromNative() {
    }

    /**
     * Native receivers for auth results, each carrying the user token with a flag for creation or
     * success.
     */
    public native static void finishAuthInit(final String userToken, final boolean isCreating);
    public native static void finishGetUserToken(final String userToken, final boolean isSuccess);
    /**
     * Called by initAudio with the application context taken from StarsMainActivity.mContext.
     */
    public native static void readyAudio(final Context context);


    private void launchMailer( final String address, final String title, final String text)
    {

    }
}
