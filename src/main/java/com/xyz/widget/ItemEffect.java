package com.xyz.widget;

/**
 * Fling of the 3D list: the velocity fades by a friction, and a position past the limits is
 * pulled back to the nearest one, so a fling ends inside them.
 */
public class ItemEffect extends MomentumScroller {

	private float friction;
	private float pullBack;

	/**
	 * @param friction share of the velocity kept each 50 ms
	 * @param pullBack share of the overflow (and of the velocity) taken away each 50 ms while
	 *            outside the limits
	 */
	public ItemEffect(float friction, float pullBack) {
		this.friction = friction;
		this.pullBack = pullBack;
	}

	@Override
	protected void applyStep(int step) {
		position += velocity * step / 1000f;
		// Friction 0.9 over a 100 ms step keeps 0.81 of the velocity.
		velocity *= (float) Math.pow(friction, step / 50f);
		float overflow = getOverflow();
		if (overflow != 0) {
			// With pullBack 0.2 and a 50 ms step, keep is 0.8: a fifth of the overflow is added to
			// the position and a fifth of the velocity removed.
			float keep = (float) Math.pow(1 - pullBack, step / 50f);
			position += overflow * (1 - keep);
			velocity *= keep;
		}
	}
}
