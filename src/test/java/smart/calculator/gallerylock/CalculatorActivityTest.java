/*
 * Drives CalculatorActivity under Robolectric by clicking its key views, then reads the display,
 * toasts, dialogs, stored preferences and the next started activity. Each test first seeds
 * preferences, then calls start, which builds a fresh activity, presses keys and asserts. The
 * helpers press, display and nextScreen all work on the activity field that start sets. nextScreen
 * takes the started intent off Robolectric's queue, so a later call sees only later launches. The
 * last test calls AdManager directly, with no activity.
 */
package smart.calculator.gallerylock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.calculator.gallerylock.TestSupport.app;
import static smart.calculator.gallerylock.TestSupport.idle;
import static smart.calculator.gallerylock.TestSupport.prefs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.app.KeyguardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.hide.photo.videolock.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * Set by start and replaced on each call, so a test that starts twice asserts only against the
     * second instance.
     */
    CalculatorActivity activity;

    @Before
    public void grant() {
        // Storage and camera are granted before every test so start reaches the keypad.
        // deniedPermissionShowsItsMessageAndCloses denies camera again afterwards to reach the
        // denial path.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    void start(String password) {
        // A null password leaves the key unset, which is how the first-run test reaches the
        // set-password dialog. commit writes synchronously, so the value is stored before the
        // activity is built.
        if (password != null) prefs().edit().putString("password", password).commit();
        // setup runs the create, start and resume steps, so the views are ready for clicks as soon
        // as it returns.
        activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        idle();
    }

    void press(int... keys) {
        // Keys are clicked in argument order, one performClick each, so a call reads like typing.
        for (int key : keys) activity.findViewById(key).performClick();
    }

    String display() {
        return ((EditText) activity.findViewById(R.id.ans_edittext)).getText().toString();
    }

    String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null means nothing was launched since the previous call; otherwise the launched
        // component's class name.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void everyKeyCalculates() {
        start("1234");
        // Each sum starts while the display still shows the last result. A digit typed after =
        // starts a new number: 9 - 4 gives 5, not 129 - 4.
        press(R.id.char7, R.id.plus_btn, R.id.char5, R.id.equal_btn);
        assertEquals("12", display());
        press(R.id.char9, R.id.minus_btn, R.id.char4, R.id.equal_btn);
        assertEquals("5", display());
        press(R.id.char6, R.id.multiply_btn, R.id.char7, R.id.equal_btn);
        assertEquals("42", display());
        press(R.id.char8, R.id.divide_btn, R.id.char2, R.id.equal_btn);
        assertEquals("4", display());
        // 1 and the double-zero key make 100, and rootKey applies at once without =, giving 10.
        press(R.id.char1, R.id.zeroZero, R.id.rootKey);
        assertEquals("10", display());
        press(R.id.charClear, R.id.char1, R.id.pointKey, R.id.char5, R.id.plus_btn, R.id.char2, R.id.equal_btn);
        assertEquals("3.5", display());
        // A leading point after a result starts a fresh operand: .5 + 1 gives 1.5.
        press(R.id.pointKey, R.id.char5, R.id.plus_btn, R.id.char1, R.id.equal_btn);
        assertEquals("1.5", display());
        // 38 and then Delete drops the last digit, leaving 3.
        press(R.id.charClear, R.id.char3, R.id.char8, R.id.charDelete);
        assertEquals("3", display());
        // Clear shows 0 rather than an empty display.
        press(R.id.charClear);
        assertEquals("0", display());
    }

    @Test
    public void firstRunSetsThePasswordAndOpensTheVault() {
        start(null);
        assertEquals(activity.getString(R.string.set_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // The two-digit 12 and the seven-digit 1234567 get the same refusal toast, while the
        // four-digit 2580 below moves on to the confirm dialog.
        press(R.id.char1, R.id.char2, R.id.equal_btn);
        assertEquals(activity.getString(R.string.password_must_have), ShadowToast.getTextOfLatestToast());
        press(R.id.charClear, R.id.char1, R.id.char2, R.id.char3, R.id.char4, R.id.char5, R.id.char6, R.id.char7, R.id.equal_btn);
        assertEquals(activity.getString(R.string.password_must_have), ShadowToast.getTextOfLatestToast());
        press(R.id.charClear, R.id.char2, R.id.char5, R.id.char8, R.id.char0, R.id.equal_btn);
        assertEquals(activity.getString(R.string.confirm_password),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // A mismatching 1111 only toasts; after Clear the dialog still waits, and the matching
        // 2580 stores the password, launches MainActivity and finishes the calculator.
        press(R.id.char1, R.id.char1, R.id.char1, R.id.char1, R.id.equal_btn);
        assertEquals(activity.getString(R.string.password_did_not), ShadowToast.getTextOfLatestToast());
        press(R.id.charClear, R.id.char2, R.id.char5, R.id.char8, R.id.char0, R.id.equal_btn);
        assertEquals("2580", prefs().getString("password", null));
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordOpensTheVaultAnd8888TheReset() {
        start("1234");
        // The reversed 4321 launches nothing; the stored 1234 opens MainActivity.
        press(R.id.char4, R.id.char3, R.id.char2, R.id.char1, R.id.equal_btn);
        assertEquals(null, nextScreen());
        press(R.id.char1, R.id.char2, R.id.char3, R.id.char4, R.id.equal_btn);
        assertEquals(MainActivity.class.getName(), nextScreen());

        // A new activity is started because the first one has already moved on. 8888 is not the
        // stored 1234, yet it opens ResetActivity.
        start("1234");
        press(R.id.char8, R.id.char8, R.id.char8, R.id.char8, R.id.equal_btn);
        assertEquals(ResetActivity.class.getName(), nextScreen());
    }

    @Test
    public void instantUnlockOpensAsSoonAsTheDigitsMatch() {
        // With instaUnlock set, no = is needed: nothing opens after three digits, and the fourth
        // makes the typed value equal to the stored one.
        prefs().edit().putBoolean("instaUnlock", true).commit();
        start("1234");
        press(R.id.char1, R.id.char2, R.id.char3);
        assertEquals(null, nextScreen());
        press(R.id.char4);
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void acceptedFingerprintOpensTheVault() {
        // Inserted at position 1 so key-store lookups during fingerprint setup resolve to
        // TestKeyStoreProvider. It is removed by name in finally so later tests see the usual
        // providers.
        Security.insertProviderAt(new TestKeyStoreProvider(), 1);
        try {
            shadowOf(app()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            FingerprintManager fingerprints = app().getSystemService(FingerprintManager.class);
            KeyguardManager keyguard = app().getSystemService(KeyguardManager.class);
            ShadowFingerprintManager fingerprintShadow = Shadow.extract(fingerprints);
            // Hardware, one enrolled fingerprint, a secure keyguard, the permission and isFinger
            // are all set before start, because the fingerprint toast asserted below already shows
            // once start returns.
            fingerprintShadow.setIsHardwareDetected(true);
            fingerprintShadow.setDefaultFingerprints(1);
            shadowOf(keyguard).setIsKeyguardSecure(true);
            prefs().edit().putBoolean("isFinger", true).commit();
            start("1234");
            assertEquals(activity.getString(R.string.you_can_use_your_fingerprint), ShadowToast.getTextOfLatestToast());
            // The simulated success reaches the callback the activity registered and launches
            // MainActivity.
            fingerprintShadow.authenticationSucceeds();
            assertEquals(MainActivity.class.getName(), nextScreen());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void themeColourRecoloursTheKeysAndIsKept() {
        start("1234");
        activity.findViewById(R.id.rlColor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gvColorList);
        // Makes the grid create its child views; without it getChildAt(1) has nothing to return.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The expected colour is read from themeColors[1], matching the position clicked, rather
        // than being written out.
        int red = CalculatorActivity.themeColors[1];
        assertEquals(red, prefs().getInt("CalcColor", 0));
        // The colour sits on the key's parent layout, so the parent's background is read, not the
        // button's.
        assertEquals(red, ((ColorDrawable) ((RelativeLayout) activity.findViewById(R.id.plus_btn).getParent()).getBackground()).getColor());

        // A second start reads CalcColor back, so the colour is applied when the screen is
        // created, not only when it is chosen. The status bar then takes the fixed value asserted
        // below.
        start("1234");
        assertEquals(red, ((ColorDrawable) ((RelativeLayout) activity.findViewById(R.id.equal_btn).getParent()).getBackground()).getColor());
        assertEquals(0xFFD32F22, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void backShowsTheExitDialogWithItsBanner() {
        // RATE_PRE is set in MY_PRE before start; with it set, back brings up the exit dialog
        // checked here.
        app().getSharedPreferences("MY_PRE", 0).edit().putBoolean("RATE_PRE", true).commit();
        start("1234");
        activity.onBackPressed();
        // Cast to the support AlertDialog to reach its positive button and the banner container
        // inside it.
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit.findViewById(R.id.ll_ads_container_exit));
        exit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogOpensTheStoreOrCloses() {
        start("1234");
        // Called directly rather than through back. Yes launches an intent whose data names the
        // app's package, stores RATE_PRE and finishes.
        activity.showRateDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.cadbtnYes).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().contains(activity.getPackageName()));
        assertTrue(app().getSharedPreferences("MY_PRE", 0).getBoolean("RATE_PRE", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsItsMessageAndCloses() {
        // Camera is denied after grant has run, and answerPermissions replies false to the
        // activity's request, which toasts and finishes.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        start("1234");
        TestSupport.answerPermissions(activity, false);
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsRunOnTheStandInAndNeverFill() {
        final boolean[] finished = {false};
        // show calls onAdFinished before it returns, since the flag is read right after with no
        // idle.
        AdManager.getInstance().show(new AdManager.AdCompletionListener() {
            @Override
            public void onAdFinished() {
                finished[0] = true;
            }
        });
        assertTrue(finished[0]);
        final int[] error = {0};
        // After idle the listener holds failure code 3, while the banner view itself stays
        // VISIBLE.
        AdView banner = AdManager.createBannerAd(app(), "unit", new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                error[0] = code;
            }
        });
        idle();
        assertEquals(3, error[0]);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
