package com.zalbevex.androidlib.preferences;

class AnimationStarter implements Runnable {

	AnimationStarter(AnimationSelectPreference preference) {
		this.preference = preference;
	}

	/**
	 * Posts a frame advance to the UI thread every 125 ms while the preference is animating.
	 */
	@Override
	public void run() {
		// Stops only once animating is false; one frame may still be posted after the dialog
		// closes.
		while (preference.animating) {
			try {
				// An interrupt is ignored; the loop just re-checks the flag.
				Thread.sleep(125);
			} catch (InterruptedException e) {
			}
			preference.handler.post(new AnimationFrameAdvancer(this));
		}
	}

	final AnimationSelectPreference	preference;
}
