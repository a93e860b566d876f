/*
 * Maps connection security level names to the numbers sent to the server; parsing trims the name
 * and ignores case.
 */
package org.cytevio.util;

/**
 * Security levels a connection asks the server for, with the numbers sent in the security
 * exchange.
 */
public enum NzSecurityLevel {
	onlyUnsecured(0), preferredUnsecured(1), preferredSecured(2), onlySecured(3);

	private final int level;

	private NzSecurityLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public static NzSecurityLevel getDefault() {
		return preferredUnsecured;
	}

	/**
	 * Reads the level in any case; null or blank gives the default.
	 */
	public static NzSecurityLevel getSecurityLevel(String level) {
		if (level == null || level.trim().length() == 0) {
			return getDefault();
		}
		for (NzSecurityLevel value : values()) {
			if (value.name().equalsIgnoreCase(level.trim())) {
				return value;
			}
		}
		// Example: " OnlySecured " gives onlySecured (3), while an unknown name such as "secure"
		// throws.
		throw new IllegalArgumentException("Invalid security level '" + level + "'.");
	}
}
