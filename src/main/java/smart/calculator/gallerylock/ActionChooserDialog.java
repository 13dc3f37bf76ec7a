/*
 * Shows the three face-down actions as a single-choice list with the current one checked; a tap
 * closes the dialog and reports the tapped index to the hosting activity. The caller must set
 * arguments, because getArguments is read without a null check. The activity must implement
 * ActionSelectListener, or the cast fails.
 */
package smart.calculator.gallerylock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calculator.hide.photo.videolock.R;

/**
 * Chooses the face-down action: 0 the home screen, 1 another app, 2 a website. The choice in force
 * comes in as argument "position"; the one picked goes to the activity's ActionSelectListener.
 */
public class ActionChooserDialog extends DialogFragment {

    public interface ActionSelectListener {
        void onActionSelected(int actionId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] actions = {getString(R.string.action_close_app), getString(R.string.action_another_app),
                getString(R.string.action_website)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.face_down_action)
                .setSingleChoiceItems(actions, getArguments().getInt("position", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list order matches the ids in the class comment, so which is the
                        // action id itself: tapping the website entry reports 2.
                        dismiss();
                        ((ActionSelectListener) getActivity()).onActionSelected(which);
                    }
                })
                .create();
    }
}
