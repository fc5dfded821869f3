/*
 * A plain Dialog subclass whose constructors pass through to Dialog, with or without a theme.
 */
package com.syvimex.app.Uzi;

import android.app.Dialog;
import android.content.Context;

public class Mydialog extends Dialog {

	public Mydialog(Context context, int theme) {
		super(context, theme);
	}

	public Mydialog(Context context) {
		super(context);
	}

}
