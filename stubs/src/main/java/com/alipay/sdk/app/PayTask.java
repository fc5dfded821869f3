// Stand-in for the Alipay SDK PayTask: no payment can be made here, so pay() answers unpaid (resultStatus 6001, 用户取消)
// unless a test's own call to setTestResultStatus chose another status. Blocking; call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String testResultStatus;

	public PayTask(Activity activity) {
	}

	/** Test hook: pay() answers with this resultStatus (e.g. "9000" paid, "8000" processing, "4000" failed); null restores 6001. */
	public static void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	/**
	 * No cashier screen or loading dialog opens, whatever isShowPayLoading says, unlike Alipay's
	 * PayTask.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = testResultStatus;
		if (status == null) return "resultStatus={6001};result={};memo={用户取消}";
		String memo = "9000".equals(status) ? "支付成功" : "8000".equals(status) ? "正在处理中" : "支付失败";
		return "resultStatus={" + status + "};result={" + ("9000".equals(status) ? orderInfo + "&success=\"true\"" : "") + "};memo={" + memo + "}";
	}
}
