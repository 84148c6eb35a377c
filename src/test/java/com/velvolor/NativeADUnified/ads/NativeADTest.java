/*
 * Tests NativeBannerAD and NativeInsertAD under Robolectric against the stub ad loader. setUp
 * serves two single-colour 8x8 PNGs from a local HttpServer, writes a properties inventory whose
 * icon and image URLs point at them, and names that file in gdt.ads, where the stub loader looks
 * it up. Each test sizes a NativeAdContainer, shows an ad into it, and checks the child views,
 * texts, click listeners and the centre pixel of the downloaded image. The refresh tests advance
 * the paused main looper's clock with idleFor and compare mAdData by identity to tell whether a
 * new ad was loaded.
 */
package com.velvolor.NativeADUnified.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NativeADTest {
    /**
     * The two colours differ so that awaitPixel shows which of the two served images reached a
     * view.
     */
    private static final int ICON_COLOR = Color.rgb(0x20, 0x80, 0xE0);
    private static final int IMG_COLOR = Color.rgb(0xE0, 0x60, 0x10);

    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which the next lines read back to build the
        // URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/icon.png", ICON_COLOR);
        serve("/img.png", IMG_COLOR);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        File inventory = File.createTempFile("ads", ".properties");
        inventory.deleteOnExit();
        // Positions: banner has title, desc and icon; plain has only a title; insert has a title
        // and img. The position missing is absent, so the stub answers it with onNoAD.
        Files.writeString(inventory.toPath(), "banner.title=Sale today\nbanner.desc=Two for one\n"
                + "banner.icon=" + base + "/icon.png\nplain.title=Only a title\ninsert.title=Full screen\ninsert.img=" + base + "/img.png\n");
        // The stub reads this property on every loadData call, so it must be set before any ad is
        // shown.
        System.setProperty("gdt.ads", inventory.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad classes keep static state, which outlives a test.
        NativeBannerAD.refreshBanner = NativeInsertAD.refreshInsert = true;
        // The refresh tests depend on 30 seconds here: an insert refresh time of 10 is expected to
        // leave this value unchanged.
        NativeBannerAD.refreshTime = NativeInsertAD.refreshTime = 30;
        NativeBannerAD.mAdData = NativeInsertAD.mAdData = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each request draws a fresh 8x8 image of the one colour and sends it as a PNG.
     */
    private void serve(String path, int color) {
        server.createContext(path, exchange -> {
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 8; x++) {
                for (int y = 0; y < 8; y++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // The length passed here must match the body that follows, so the PNG is encoded in
            // memory first.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
    }

    /**
     * setContentView attaches the container to the shared activity; 720x150 is used for banners
     * and 720x1280 for inserts.
     */
    private NativeAdContainer container(int width, int height) {
        NativeAdContainer container = new NativeAdContainer(activity);
        activity.setContentView(container, new FrameLayout.LayoutParams(width, height));
        return container;
    }

    /** Runs the main looper until the download thread's image reaches the view. */
    private static int awaitPixel(ImageView view) throws InterruptedException {
        // At most 200 rounds of 50 ms, about ten seconds. Each round runs the tasks posted to the
        // paused main looper, which is how the downloaded bitmap reaches the view. If no drawable
        // ever arrives, the cast below fails the test.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // (4, 4) lies inside the 8x8 image, so the pixel read is one the server drew.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void bannerShowsTheAdAndItsIcon() throws InterruptedException {
        NativeAdContainer container = container(720, 150);
        NativeBannerAD.ShowBanner(activity, container, "app", "banner", true);

        // With the close button, five children are expected: the background at index 0, the icon
        // at 1 and the close button last at 4.
        assertEquals(5, container.getChildCount());
        assertSame(NativeBannerAD.adBackground, container.getChildAt(0));
        assertSame(NativeBannerAD.iconImage, container.getChildAt(1));
        assertSame(NativeBannerAD.closeBtn, container.getChildAt(4));
        assertEquals(100, NativeBannerAD.iconImage.getLayoutParams().width);
        assertEquals("Sale today", NativeBannerAD.titleText.getText().toString());
        assertEquals("Two for one", NativeBannerAD.descText.getText().toString());
        // The click listener comes from bindAdToView in the stub, so this shows the background was
        // bound as a clickable view.
        assertTrue(NativeBannerAD.adBackground.hasOnClickListeners());
        assertEquals(ICON_COLOR, awaitPixel(NativeBannerAD.iconImage));
    }

    @Test
    public void bannerWithoutDescriptionShowsItsTitle() {
        NativeAdContainer container = container(720, 150);
        NativeBannerAD.ShowBanner(activity, container, "app", "plain", false);
        assertEquals("Only a title", NativeBannerAD.titleText.getText().toString());
        // The inventory has no plain.desc, so getDesc gives null; the banner is still expected to
        // show empty text.
        assertEquals("", NativeBannerAD.descText.getText().toString());
    }

    @Test
    public void bannerConstructorLoadsOnceWithoutCloseButton() {
        NativeAdContainer container = container(720, 150);
        new NativeBannerAD(activity, container, "app", "banner", false);
        // Passing false gives four children, so the close button is the child left out.
        assertEquals(4, container.getChildCount());

        NativeUnifiedADData ad = NativeBannerAD.mAdData;
        // Sixty seconds is twice the 30-second refresh time set in setUp, so any scheduled refresh
        // would have replaced mAdData.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSame(ad, NativeBannerAD.mAdData);
        assertEquals(4, container.getChildCount());
    }

    @Test
    public void insertShowsTheImageAndReplacesThePreviousAd() throws InterruptedException {
        NativeAdContainer container = container(720, 1280);
        NativeInsertAD.ShowInsert(activity, container, "app", "insert", true);

        // A full-screen insert with a close button is expected to have three children, with a
        // 45-pixel-wide close button.
        assertEquals(3, container.getChildCount());
        assertEquals(45, NativeInsertAD.closeBtn.getLayoutParams().width);
        assertEquals(IMG_COLOR, awaitPixel(NativeInsertAD.image));

        ImageView firstBackground = NativeInsertAD.adBackground;
        // Showing again on the same container must swap the views rather than add to them.
        NativeInsertAD.ShowInsert(activity, container, "app", "insert", true);
        assertEquals(3, container.getChildCount());
        assertNotSame(firstBackground, container.getChildAt(0));
        // The stub's destroy clears the listeners of its clickable views, so this shows the first
        // ad was destroyed.
        assertFalse(firstBackground.hasOnClickListeners());
    }

    @Test
    public void closeButtonsEmptyTheContainer() {
        NativeAdContainer banner = container(720, 150);
        NativeBannerAD.ShowBanner(activity, banner, "app", "banner", true);
        // performClick runs the close listener at once, so the container can be checked without
        // idling the looper.
        NativeBannerAD.closeBtn.performClick();
        assertEquals(0, banner.getChildCount());

        NativeAdContainer insert = container(720, 1280);
        NativeInsertAD.ShowInsert(activity, insert, "app", "insert", true);
        NativeInsertAD.closeBtn.performClick();
        assertEquals(0, insert.getChildCount());
    }

    @Test
    public void refreshShowsTheAdAgainAfterRefreshTime() {
        // 15 is accepted and 14 is then expected to leave 15, so values below 15 keep the previous
        // time.
        NativeBannerAD.SetRefreshTime(15);
        NativeBannerAD.SetRefreshTime(14);
        assertEquals(15, NativeBannerAD.refreshTime);
        NativeAdContainer banner = container(720, 150);
        NativeBannerAD.ShowBanner(activity, banner, "app", "banner", false);
        NativeUnifiedADData firstBanner = NativeBannerAD.mAdData;

        NativeInsertAD.SetRefreshTime(10);
        assertEquals(30, NativeInsertAD.refreshTime);
        // Only one content view can be set, so the insert container is left detached and sized by
        // its layout params alone.
        NativeAdContainer insert = new NativeAdContainer(activity);
        insert.setLayoutParams(new FrameLayout.LayoutParams(720, 1280));
        NativeInsertAD.ShowInsert(activity, insert, "app", "insert", false);
        NativeUnifiedADData firstInsert = NativeInsertAD.mAdData;

        // Fourteen seconds is one short of the banner's 15; one more second should bring the
        // banner refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertSame(firstBanner, NativeBannerAD.mAdData);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(firstBanner, NativeBannerAD.mAdData);
        // The refreshed banner reuses the container with four children, because the close flag was
        // false.
        assertEquals(4, banner.getChildCount());
        assertSame(NativeBannerAD.adBackground, banner.getChildAt(0));
        assertSame(firstInsert, NativeInsertAD.mAdData);

        // This brings the clock to 30 seconds, the insert's refresh time, and the refreshed insert
        // has two children without its close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotSame(firstInsert, NativeInsertAD.mAdData);
        assertEquals(2, insert.getChildCount());
    }

    @Test
    public void refreshStopsOnceTheActivityIsDestroyed() {
        // A separate activity is destroyed here, so the shared one from setUp stays alive.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        NativeAdContainer banner = new NativeAdContainer(host.get());
        banner.setLayoutParams(new FrameLayout.LayoutParams(720, 150));
        NativeBannerAD.ShowBanner(host.get(), banner, "app", "banner", false);
        NativeAdContainer insert = new NativeAdContainer(host.get());
        insert.setLayoutParams(new FrameLayout.LayoutParams(720, 1280));
        NativeInsertAD.ShowInsert(host.get(), insert, "app", "insert", false);
        NativeUnifiedADData lastBanner = NativeBannerAD.mAdData;
        NativeUnifiedADData lastInsert = NativeInsertAD.mAdData;

        host.pause().stop().destroy();
        // Ninety seconds covers three 30-second refresh periods, and mAdData must still be the
        // same ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertSame(lastBanner, NativeBannerAD.mAdData);
        assertSame(lastInsert, NativeInsertAD.mAdData);
    }

    @Test
    public void noAdForThePositionShowsNothing() {
        NativeAdContainer banner = container(720, 150);
        // No missing.title exists, so the stub reports no ad and the container should stay empty.
        NativeBannerAD.ShowBanner(activity, banner, "app", "missing", true);
        assertEquals(0, banner.getChildCount());

        NativeAdContainer insert = container(720, 1280);
        NativeInsertAD.ShowInsert(activity, insert, "app", "missing", true);
        assertEquals(0, insert.getChildCount());
    }
}
