package com.zalbevex.androidlib.preferences;

import android.graphics.drawable.AnimationDrawable;

/**
 * Called at regular intervals by the AnimationStarter. It displays the next frame for the selection view.
 */
class AnimationFrameAdvancer implements Runnable {

	AnimationFrameAdvancer(AnimationStarter poller) {
		this.poller = poller;
	}

	@Override
	public void run() {
		try {
			// Iterate through all gridView visible children
			for (int count = 0; count < poller.preference.gridView.getChildCount(); count++) {
				AnimationDrawable animation;
				// A background that is not an AnimationDrawable throws here. The catch below then
				// skips the remaining tiles for this tick too.
				animation = (AnimationDrawable) poller.preference.gridView.getChildAt(count).getBackground();
				if (animation != null) { // Make sure there's actually a background
					int numFrames = animation.getNumberOfFrames();
					int currentFrame = 0;
					for (int i = 0; i < numFrames; i++) { // Find out which frame we're on, start at the beginning when
						// we run out of frames
						if (animation.getCurrent().equals(animation.getFrame(i))) {
							currentFrame = i;
						}
					}
					// With no matching frame this goes to 1. With 4 frames and frame 3 showing, 4
					// % 4 wraps to 0; 0 frames divides by zero and is caught.
					currentFrame++; // Advance to the next frame
					animation.selectDrawable(currentFrame % numFrames);
				}
			}
		} catch (Exception e) { // Any failure just skips this frame
		}
	}

	final AnimationStarter	poller;
}
