/*
 * Drives the launcher activity under Robolectric. Each test resets shared static state, sets up a
 * device through AppTestSupport and launches the app. It then clicks views and reads back what the
 * shadows record: intents, permission requests, dialogs and toasts. Robolectric only records a
 * started activity and never runs it, so AppTestSupport.next hands back the intent, and a test
 * builds that screen by hand where it needs it. Permission answers go through answer, which
 * replays the last recorded request into onRequestPermissionsResult. The last test calls
 * UIApplication.getNativeColor directly against the "Constants" preferences.
 */
package com.LorsaLia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.LorsaLia.Manager.WebelinxAdManager;
import com.LorsaLia.galleries.NewGalleryEraserActivity;
import com.LorsaLia.helpers.appHelpers.PhotoStudio;
import com.LorsaLia.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The start screen: intro, privacy link, rate dialog, gallery permission; getNativeColor. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * The only permission these tests expect the start screen to ask for; answer asserts it is the
     * first one in the request.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * PhotoStudio counters and the ad manager singleton are static, so they outlive a test;
     * without this reset, click counts and the intro flag would leak into the next test.
     */
    @Before
    public void resetStatics() {
        PhotoStudio.resetToDefaults();
        PhotoStudio.LOADING_HIDE = false;
        PhotoStudio.counter = 0;
        // exitApp runs only when an earlier test left an ad manager instance behind.
        if (WebelinxAdManager.getInstance() != null) WebelinxAdManager.getInstance().exitApp();
    }

    /**
     * Call this only after a click has made a permission request, since it reads the last one the
     * shadow recorded. It feeds back a single result for that request code, as the system would.
     */
    private static void answer(Activity start, int result) {
        PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void launchShowsIntroOpensPrivacyAndGalleryAfterGrant() throws Exception {
        Application app = AppTestSupport.setUpDevice(false);
        Activity start = AppTestSupport.launch().get();
        ViewGroup loading = start.findViewById(R.id.loadingContainerR);
        // The progress bar is taken to be the container's last child; at its maximum with the
        // container gone, the intro has run to its end.
        ProgressBar progress = (ProgressBar) loading.getChildAt(loading.getChildCount() - 1);
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.logoContainer).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_gallery).getVisibility());

        start.findViewById(R.id.privacyPolicy).performClick();
        // The privacy screen is built from the intent the click recorded.
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, AppTestSupport.next(start)).setup().get();
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView text = policy.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            // Each text needs link movement and exactly one URLSpan, or its link could not be
            // tapped.
            assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        }
        policy.onBackPressed();
        assertTrue(policy.isFinishing());

        start.findViewById(R.id.start_gallery).performClick();
        // The first gallery click only asks for storage; it opens no gallery yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.next(start).getAction());
        // The grant is set on the shadow application as well as answered, so any later permission
        // check by the activity also sees it.
        shadowOf(app).grantPermissions(STORAGE);
        answer(start, PackageManager.PERMISSION_GRANTED);
        assertEquals(NewGalleryEraserActivity.class.getName(), AppTestSupport.next(start).getComponent().getClassName());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    /**
     * Sets countTop to 2 and loops twice. Each pass expects two silent taps, then a rate dialog on
     * the third, so the count starts over after a dialog. In the first pass no store can handle
     * the link, so tapping yes gives a toast, keeps the dialog and needs no to close it. Before
     * the second pass a resolver is added for the link, so tapping yes there starts the store for
     * result with request code 1234.
     */
    @Test
    public void rateDialogAfterCountTopTapsOpensStoreOnlyWhenResolvable() throws Exception {
        Application app = AppTestSupport.setUpDevice(false);
        Activity start = AppTestSupport.launch().get();
        View gallery = start.findViewById(R.id.start_gallery);
        PhotoStudio.countTop = 2;
        Uri link = Uri.parse(start.getString(R.string.link_to_app));
        Dialog previous = null;
        for (boolean storeInstalled : new boolean[]{false, true}) {
            gallery.performClick();
            gallery.performClick();
            // On the first pass previous is null, so no dialog may exist yet; on the second it
            // must still be the first pass's dialog.
            assertSame(previous, ShadowDialog.getLatestDialog());
            gallery.performClick();
            Dialog rate = ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            rate.findViewById(R.id.dialog_button_yes).performClick();
            if (storeInstalled) {
                IntentForResult store = shadowOf(start).getNextStartedActivityForResult();
                assertEquals(1234, store.requestCode);
                assertEquals(link, store.intent.getData());
            } else {
                assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
                assertTrue(rate.isShowing());
                rate.findViewById(R.id.dialog_button_no).performClick();
                // An empty ResolveInfo is enough for the package manager to report the ACTION_VIEW
                // intent for the app link as resolvable.
                shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), new ResolveInfo());
            }
            assertFalse(rate.isShowing());
            previous = rate;
        }
    }

    @Test
    public void galleryButtonOpensNothingUntilStorageIsGranted() throws Exception {
        Application app = AppTestSupport.setUpDevice(false);
        Activity start = AppTestSupport.launch().get();
        View gallery = start.findViewById(R.id.start_gallery);
        gallery.performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.next(start).getAction());
        // A denial must start nothing; next returns null when no intent was recorded.
        answer(start, PackageManager.PERMISSION_DENIED);
        assertNull(AppTestSupport.next(start));

        shadowOf(app).grantPermissions(STORAGE);
        // With storage already granted, the click goes straight to the gallery, and no new request
        // comes first.
        gallery.performClick();
        assertEquals(NewGalleryEraserActivity.class.getName(), AppTestSupport.next(start).getComponent().getClassName());
    }

    /**
     * nativeTextColor wins over nativeAdsTextColor, and either is read as hex without a leading
     * '#'. An unparseable nativeTextColor gives white, even though nativeAdsTextColor still holds
     * 00FF00; with neither key set the result is white as well.
     */
    @Test
    public void nativeColorPrefersNativeTextColorAndFallsBackToWhite() {
        Application app = AppTestSupport.setUpDevice(true);
        assertEquals(Color.WHITE, UIApplication.getNativeColor(app));
        SharedPreferences constants = app.getSharedPreferences("Constants", 0);
        constants.edit().putString("nativeAdsTextColor", "00FF00").commit();
        assertEquals(Color.GREEN, UIApplication.getNativeColor(app));
        constants.edit().putString("nativeTextColor", "FF0000").commit();
        assertEquals(Color.RED, UIApplication.getNativeColor(app));
        constants.edit().putString("nativeTextColor", "not a colour").commit();
        assertEquals(Color.WHITE, UIApplication.getNativeColor(app));
    }
}
