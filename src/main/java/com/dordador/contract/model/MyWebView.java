package com.dordador.contract.model;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that the text sources draw their pages in.
 */
public class MyWebView extends WebView {

	/**
	 * Only this constructor exists, so the view is built in code. Inflating it from XML would need
	 * a (Context, AttributeSet) constructor.
	 */
	public MyWebView(Context context) {
		super(context);
	}
}
