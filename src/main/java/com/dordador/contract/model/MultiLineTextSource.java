/*
 * Shows a text block in a web view that runs a bundled HTML page. On the first show it serializes
 * its settings and a fresh SensorData to JSON, builds the view and loads the page. When the page
 * finishes loading it calls the page's execute function with both JSON strings, runs any entry
 * animation and adds the view to the layer layout. Later shows reuse the view, replay the page and
 * re-add it. The loaded flag, shared by show, the page-finished callback and clear, decides
 * whether a finished page is set up or only replayed; clear destroys the view so the next show
 * rebuilds it.
 */
package com.dordador.contract.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.squareup.okhttp.OkHttpClient;
import com.dordador.util.Configurations;
import com.dordador.util.JacksonMapper;

import java.io.Serializable;

public class MultiLineTextSource extends Source implements Serializable{
	private static final long serialVersionUID = 172237393557050519L;
	public int speed;
	public float lineHeight;
	public boolean center;
	public String html;
	public String textAlign;
	public String language;
	public String backgroundColor;
	public String sUrl;
	public int sInterval;
	public String data;
	/**
	 * JSON of a new SensorData, built in show and passed as the second argument of the page's
	 * execute call.
	 */
	@JsonIgnore
	public String strSensorData;

	
	@JsonIgnore
	public MyWebView webView;
	
	@JsonIgnore
	private Context ctx;
	
	/**
	 * True once the first page-finished event has been handled; later page loads replay instead of
	 * setting up again. clear resets it.
	 */
	@JsonIgnore
	private boolean loaded;
	
	@JsonIgnore
	private TextInAnimation inAn;
	
	@JsonIgnore
	private TextOutAnimation outAn;
	
	/**
	 * Nothing is prepared ahead; the view is built lazily in show.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled") public void prepare(Context vContext)
	{
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" }) @Override public void show(Context vContext)
	{
		ctx = vContext;		
		// A null view means a first show or a show after clear, so everything is rebuilt;
		// otherwise the existing view is reused.
		if(webView==null)
		{
			Log.i("yzd","html:"+html);
			try
			{
				// Defaults the language before serializing so the JSON always carries one.
				if(language==null || language.isEmpty())
				{
					language = "cn";
				}
				// If serialization throws, data keeps its old value, possibly null; String.format
				// then inserts the text "null", giving execute(null, null).
				data = JacksonMapper.getInstance().writeValueAsString(new MultiLineText(this));
				strSensorData = JacksonMapper.getInstance().writeValueAsString(new SensorData());				
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
			webView = new MyWebView(ctx);
			Log.i("yzd","Jackson data:"+data);
			webView.getSettings().setJavaScriptEnabled(true);
			// setLayerType exists only from API 11, so older devices skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setBackgroundColor(Color.TRANSPARENT);  
			webView.setInitialScale(100);
			// Page setup happens here rather than after loadUrl, because loading is asynchronous.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {	
	            	super.onPageFinished(view, url);
	            	Log.i("yzd","onPageFinished");
	            	// Once setup is done, any further page load only replays the page.
	            	if(loaded)
	            	{
	            		webView.loadUrl("javascript:replay()");   
	            	}
	            	else
	            	{	            		
		            	try{
		            		webView.setVerticalScrollBarEnabled(false);
		            		webView.setHorizontalScrollBarEnabled(false);
		            		
		            	Configurations cs = Configurations.getConfigurations(ctx.getApplicationContext());
		            	String tempeStr = cs.getValue("externalTemperature");
		            	if(tempeStr!=null && tempeStr.equals("")==false)
		            	{
		            	}
		            	
		            	String humiStr = cs.getValue("humidity");
		            	if(humiStr!=null && humiStr.equals("")==false)
		            	{
		            	}
		            	Log.i("yzd","data:"+data);
		            	Log.i("yzd","sensorData:"+strSensorData);
		            	Log.i("yzd","loadUrl:"+String.format("javascript:execute(%s, %s)", data, strSensorData));
						// data and strSensorData are inserted into the script as raw JSON
						// literals, so they must be valid JSON or null; a "%" is escaped, as the
						// web view percent-decodes a javascript: URL.
						webView.loadUrl(String.format("javascript:execute(%s, %s)", data, strSensorData).replace("%", "%25"));
						// The entry animation runs only for a positive time span; inAn is kept so
						// a reused view can run it again.
						if(entryEffectTimeSpan > 0)
						{
							inAn = new TextInAnimation(MultiLineTextSource.this, webView);
							inAn.animation();
						}
						// Adding the view at the source's box only after execute is issued means
						// it appears with content already requested.
						layerLayout.addView(webView, new AbsoluteLayout.LayoutParams(
								width, height, left, top));
						// Set last, so if a step above throws, the next page-finished event tries
						// the full setup again.
						loaded = true;
		            	}catch(Exception ex){
		            		ex.printStackTrace();
		            	}
	            	}
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation stays inside this same view, because returning true stops
					// the system from handling the URL.
					view.loadUrl(url);
					return true;
				}
				
			});
			webView.loadUrl("file:///android_asset/webView/newText.html");				
		}
		else
		{
			try
			{
				// Reuse path: the entry animation is rerun if one was created, the page replays,
				// and the view is re-added; addView throws if the view still has a parent, and
				// that exception is only logged.
				if(inAn!=null)
					inAn.animation();
				
				webView.loadUrl("javascript:replay()"); 
				layerLayout
				.addView(
						webView,
						new AbsoluteLayout.LayoutParams(
								width,
								height,
								left,
								top));
			}
			catch(Exception ex){
				Log.w("PlayerCore", ex.toString());
			}
		}
	}

	/**
	 * Only detaches the view; it is kept so a later show can reuse it.
	 */
	@Override
	public void remove()
	{
		try
		{
			if (webView!=null) {
				layerLayout.removeView(webView);
			}			
		}
		catch (Exception e) {
			Log.w("PlayerCore", e.toString());
		}	
	}
	
	@Override
	public void finish(){
		try
    	{				
    		if(webView != null){    			
    			// With an exit effect other than None, XXAnimation is handed the view and exit
    			// span; otherwise the view is detached at once.
    			if (exitEffect != null && exitEffect != EffectType.None) {
    	    		XXAnimation.animation(this, webView, exitEffect, false, exitEffectTimeSpan);
    			}
    			
    			else{
    				layerLayout.removeView(webView);    				
    			}
    		}    	
    	}   	
    	catch(Exception ex){
    		Log.w("PlayerCore",ex.toString());
    	}
	}
	
	@Override
	public void clear() {
		// loaded is reset first so that a rebuilt view runs the full setup again on its next page
		// load.
		loaded = false; 
		try {
			if (webView != null) {
				data = null;
				webView.removeAllViews();
				webView.destroyDrawingCache();	
				webView.freeMemory();
				webView.destroy();
				// Nulling the view sends the next show down the rebuild path.
				webView = null;	
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Nothing to fetch; always reports success.
	 */
	@Override 
	public boolean download(OkHttpClient client, String commandId,String progressId,Context context, long totalSize, long downloadedSize,Program program, final String resId)
	{
		return true;
	}	
}
