// Stand-in for Tencent XG push XGPushClickedResult: the custom content (JSON text) of the notification that opened an activity.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}
}
