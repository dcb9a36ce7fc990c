// Replacement for the Leonids particle library (not served): with the members the chat view calls,
// it adds each particle as an image over the parent at the emitter's centre, moves it in a straight
// line at a random speed and angle of the given ranges (degrees, 0 to the right, 90 downward),
// scales it at random, fades it out at the end of its time and then removes it.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
	private final ViewGroup parentView;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final Random random = new Random();
	private float minScale = 1, maxScale = 1;
	private float minSpeed, maxSpeed;
	private int minAngle, maxAngle;
	private long fadeOutDuration;
	private Interpolator fadeOutInterpolator = new LinearInterpolator();

	public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
		this.parentView = parentView;
		this.maxParticles = maxParticles;
		this.drawable = drawable;
		this.timeToLive = timeToLive;
	}

	public ParticleSystem setScaleRange(float minScale, float maxScale) {
		this.minScale = minScale;
		this.maxScale = maxScale;
		return this;
	}

	/** Speeds are in dp per millisecond. */
	public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
		this.minSpeed = speedMin;
		this.maxSpeed = speedMax;
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		return this;
	}

	public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
		fadeOutDuration = Math.min(milliseconds, timeToLive);
		fadeOutInterpolator = interpolator;
		return this;
	}

	public void oneShot(View emitter, int numParticles) {
		int[] parentAt = new int[2];
		int[] emitterAt = new int[2];
		parentView.getLocationInWindow(parentAt);
		emitter.getLocationInWindow(emitterAt);
		float centreX = emitterAt[0] - parentAt[0] + emitter.getWidth() / 2f;
		float centreY = emitterAt[1] - parentAt[1] + emitter.getHeight() / 2f;
		float density = parentView.getResources().getDisplayMetrics().density;

		for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
			// Each particle here is a separate ImageView moved by property animators and removed
			// when its animator set ends, unlike Leonids, which draws all its particles on a
			// single view it adds to the parent.
			final ImageView particle = new ImageView(parentView.getContext());
			particle.setImageDrawable(drawable);
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			parentView.addView(particle, new ViewGroup.LayoutParams(width, height));

			float scale = between(minScale, maxScale);
			particle.setScaleX(scale);
			particle.setScaleY(scale);
			double angle = Math.toRadians(between(minAngle, maxAngle));
			float distance = between(minSpeed, maxSpeed) * density * timeToLive;
			float startX = centreX - width / 2f;
			float startY = centreY - height / 2f;

			ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(particle,
					PropertyValuesHolder.ofFloat(View.X, startX, startX + (float) (Math.cos(angle) * distance)),
					PropertyValuesHolder.ofFloat(View.Y, startY, startY + (float) (Math.sin(angle) * distance)));
			move.setDuration(timeToLive);
			move.setInterpolator(new LinearInterpolator());
			ObjectAnimator fade = ObjectAnimator.ofFloat(particle, View.ALPHA, 1f, 0f);
			fade.setStartDelay(timeToLive - fadeOutDuration);
			fade.setDuration(fadeOutDuration);
			fade.setInterpolator(fadeOutInterpolator);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(move, fade);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					parentView.removeView(particle);
				}
			});
			set.start();
		}
	}

	private float between(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
