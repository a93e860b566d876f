/*
 * Each constant holds a flag shared by the whole JVM. setFeature sets the flag of every constant
 * whose number matches and ignores unknown numbers. No code here ever clears a flag.
 */
package org.cytevio.internal;

/**
 * Server features, by the numbers read from _v_jdbc_feature at connection start.
 */
public enum NzFeature {
	SQL_IDENTIFIER_CASE(1);

	private final int number;
	private boolean set;

	private NzFeature(int number) {
		this.number = number;
	}

	public static void setFeature(byte number) {
		for (NzFeature feature : values()) {
			// The byte is widened to int for the comparison.
			if (feature.number == number) {
				feature.set = true;
			}
		}
	}

	public boolean isSet() {
		return set;
	}
}
