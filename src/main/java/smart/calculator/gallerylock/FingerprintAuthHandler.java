/*
 * Runs one fingerprint scan. startListening stores the result listener, makes a fresh cancellation
 * signal and asks the system FingerprintManager to authenticate with this object as the callback.
 * Matches and non-matches go to the listener, while errors and help prompts are dropped.
 * stopListening ends the scan, and reset swaps in a new signal.
 */
package smart.calculator.gallerylock;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    private CancellationSignal cancellationSignal;
    /**
     * Set by startListening, and both result callbacks call it directly, so it must be set before
     * a scan reports.
     */
    public AuthResultListener listener;

    private boolean cancelled;

    public FingerprintAuthHandler(Context context) {
    }

    public void startListening(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject,
                               AuthResultListener listener) {
        this.listener = listener;
        cancellationSignal = new CancellationSignal();
        cancelled = false;
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    public interface AuthResultListener {
        void onSuccess();

        void onFailure();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onFailure();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onSuccess();
    }

    public void stopListening() {
        // Nulling the signal after cancel makes later calls do nothing until startListening or
        // reset creates a new one.
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    public void reset() {
        // A scan still running is cancelled first, so its signal is not lost.
        if (cancellationSignal != null) cancellationSignal.cancel();
        cancellationSignal = new CancellationSignal();
        cancelled = false;
    }
}
