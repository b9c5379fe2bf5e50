package gov.norvora.framework.core.util;

/**
 * Measures the milliseconds since it was created.
 */
public class TimeCost {

	private final long start = System.currentTimeMillis();

	private TimeCost() {
	}

	public static TimeCost createTimeCost() {
		return new TimeCost();
	}

	public long getCostWithCurrent() {
		// Wall-clock time, so a change of the system clock shifts the result, even below 0.
		return System.currentTimeMillis() - start;
	}
}
