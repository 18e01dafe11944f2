/* Stand-in for the WeChat SDK's constants.Build: the lowest WeChat API level that supports app payment. */
package com.tencent.mm.sdk.constants;

public final class Build {

	public static final int PAY_SUPPORTED_SDK_INT = 570425345;

	private Build() {
	}
}
