/*
 * Base for a one-dimensional fling: start seeds position, velocity and time, and update hands the
 * elapsed milliseconds, capped at 50, to the subclass's applyStep, which moves them. Bounds
 * default to the whole float range.
 */
package com.xyz.widget;

public abstract class MomentumScroller {
	protected float maxPosition;
	protected float minPosition;
	protected float velocity;
	protected float position;
	protected long lastTime;

	public MomentumScroller() {
		maxPosition = Float.MAX_VALUE;
		minPosition = -Float.MAX_VALUE;
		lastTime = 0L;
	}

	public float getPosition() {
		return position;
	}

	public void setMaxPosition(float max) {
		maxPosition = max;
	}

	public void setMinPosition(float min) {
		minPosition = min;
	}

	public void start(float position, float velocity, long time) {
		this.velocity = velocity;
		this.position = position;
		lastTime = time;
	}

	protected abstract void applyStep(int step);

	public void update(long time) {
		int diff = (int) (time - lastTime);
		// Frames 16 ms apart step by 16; a 200 ms gap steps by only 50.
		applyStep(diff <= 50 ? diff : 50);
		lastTime = time;
	}

	public boolean isSettled(float threshold, float overflow) {
		boolean settled = Math.abs(velocity) < threshold;
		// Settled means slower than threshold and strictly inside the range from min - overflow to
		// max + overflow.
		settled = settled
				& position - overflow < maxPosition
				&& position + overflow > minPosition;
		return settled;
	}

	public float getVelocity() {
		return velocity;
	}

	protected float getOverflow() {
		float overflow = 0.0F;

		if (position > maxPosition) {
			// Signed push back into range: max 100 and position 120 give -20.
			overflow = maxPosition - position;
		} else if (position < minPosition) {
			overflow = minPosition - position;
		}

		return overflow;
	}
}
