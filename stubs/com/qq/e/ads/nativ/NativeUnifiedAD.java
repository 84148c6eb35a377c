// Stand-in for the ad SDK's loader and its ad service (not rebuilt here): the inventory is the
// properties file that the system property gdt.ads names, where a position id P is served one ad
// from P.title, P.desc, P.icon and P.img.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * count is ignored and the callback runs before return; the SDK loads asynchronously, up to
     * count ads.
     */
    public void loadData(int count) {
        String file = System.getProperty("gdt.ads");
        if (file == null) {
            listener.onNoAD(new AdError(5001, "no ad inventory: gdt.ads is not set"));
            return;
        }
        Properties ads = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            ads.load(in);
        } catch (IOException e) {
            listener.onNoAD(new AdError(5002, "cannot read the ad inventory " + file + ": " + e));
            return;
        }
        String title = ads.getProperty(posId + ".title");
        if (title == null) {
            listener.onNoAD(new AdError(5004, "no ad for position " + posId));
            return;
        }
        listener.onADLoaded(Collections.singletonList(new NativeUnifiedADData(title,
                ads.getProperty(posId + ".desc"), ads.getProperty(posId + ".icon"), ads.getProperty(posId + ".img"))));
    }
}
