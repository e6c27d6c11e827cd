/*
 * Boolean constants for on and off states, with disabled as the default value.
 */
package com.briderio.addremovewatermark;

public final class FeatureFlags {

	public static final Boolean DISABLED       = false;
	public static final Boolean ENABLED        = true;

	public static final Boolean DISABLED_DEFAULT = DISABLED;
}
