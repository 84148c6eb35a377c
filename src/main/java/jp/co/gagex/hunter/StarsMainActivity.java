package jp.co.gagex.hunter;

import android.content.Context;

/**
 * Holds the running game activity for native audio setup; MainActivity sets it when created.
 */
public class StarsMainActivity {
    /**
     * Null until assigned; being static, it outlives any one activity.
     */
    public static Context mContext;
}
