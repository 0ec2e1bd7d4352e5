/*
 * Shows a floating, non-focusable window at a given position and size, holding a close button and
 * a WebView that loads a page whose query carries a DES-encrypted JSON request. Show builds the
 * JSON, inflates the layout by resource name, and adds it through WindowManager. It then wires the
 * close button and a WebViewClient that routes links, and finally loads the URL. The close button,
 * load errors and "newtab:" links all go through removeView, which uses isremove so the window is
 * removed from WindowManager at most once.
 */
package brasaria.android.newpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import org.json.JSONException;
import org.json.JSONObject;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_ShowFloatFrame {

	private static final String Tag ="info";
	private WindowManager mWindowManager;
	private LayoutInflater mLayoutInflater;
	private ViewGroup mViewGroup;
	private ImageButton mImageButton;
	private WebView mWebView;
	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * True once the window has been removed; reset to false by each Show that adds the view.
	 */
	private boolean isremove;

	/**
	 * x and y offset the window from the top-left corner; w and h size it and are also sent to the
	 * page in the JSON.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	public void Show(final Activity context, int x, int y, int w,int h) {

		JSONObject j=new JSONObject();
		try {
			j.put("interfaceId", "0019");
			j.put("gamekey", "YOUR_GAME_KEY");
			j.put("width", String.valueOf(w));
			j.put("height", String.valueOf(h));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stays 0 only if the first put fails, in which case nothing is shown.
		if(j.length()!=0){
		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup) mLayoutInflater.inflate(Brasaria_GetResId
				.GetId(context, "brasaria_charging_floatframe",
						"layout"), null);

		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.height = h;
		mLayoutParams.width = w;
		mLayoutParams.alpha = 1f;
		mLayoutParams.gravity = Gravity.TOP| Gravity.LEFT;
		mLayoutParams.x = x;
		mLayoutParams.y = y;
		// The window never takes key focus, so key events go to the activity behind it.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mWindowManager.addView(mViewGroup, mLayoutParams);
		isremove = false;

		mImageButton = mViewGroup.findViewById(Brasaria_GetResId
				.GetId(context, "brasaria_float_button_close",
						"id"));
		mImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView();
			}
		});

		mWebView = mViewGroup.findViewById(Brasaria_GetResId
				.GetId(context, "brasaria_float_webview",
						"id"));
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings()
				.setRenderPriority(WebSettings.RenderPriority.HIGH);

		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logs.i(Tag, "errorCode == "+errorCode+", description == "+description+", failingUrl == "+failingUrl);
				// Any main-load error stops the page and closes the whole frame.
				view.stopLoading();
				view.clearView();
				removeView();
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Logs.i(Tag, "onReceivedSslError");
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i(Tag, "shouldOverrideUrlLoading url == "+url);
				if(url.startsWith("newtab:")){
					removeView();
				}else if(url.contains("s=do")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				}else{
					view.loadUrl(url); 
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view,
					String url, Bitmap favicon) {
				Logs.i(Tag, "onPageStarted url == "+url);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i(Tag, "onPageFinished url == "+url);
				// Rewrite target="_blank" links to "newtab:" so clicking them closes the frame
				view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}");
				super.onPageFinished(view, url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i(Tag, "onLoadResource url == "+url);
				super.onLoadResource(view, url);
			}
		};
		mWebView.setWebViewClient(wvc);
		// Logs JavaScript dialogs and leaves their handling to the default WebChromeClient
		// behaviour.
		WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				Logs.i(Tag, "onJsAlert url == "+url);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				Logs.i(Tag, "onJsConfirm url == "+url);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, JsPromptResult result) {
				Logs.i(Tag, "onJsPrompt url == "+url);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			
		};
		mWebView.setWebChromeClient(wvcc);

		// The JSON text is encrypted with the shared key and appended as jsonStr, with dk, to the
		// base URL read from a string resource.
		String d=DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey);
		String u=context.getString(Brasaria_GetResId.GetId(context, "brasaria_floatframe_url","string"))+"?"+"jsonStr="+d+"&dk="+Brasaria_Statics.SecretDK;

		mWebView.loadUrl(u);
		
		}
	}

	private void removeView(){
		// Guards against a second removeView, which WindowManager rejects for a view it no longer
		// holds.
		if(!isremove){
			mWindowManager.removeView(mViewGroup);
			isremove = true;
		}
	}
}
