/*
 * Plays the scale_btn animation on the touched view when a finger goes down, as press feedback.
 */
package smart.calculator.gallerylock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.calculator.hide.photo.videolock.R;

public class ScaleTouchListener implements View.OnTouchListener {

	Context context;

	public ScaleTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.scale_btn));
		}

		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
