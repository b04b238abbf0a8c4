/*
 * An activity that shows one WebView with JavaScript, DOM storage, databases and zoom enabled, and
 * loads a bundled asset page named by an intent extra, else the saved WebView state, else a
 * default URL from resources. Each lifecycle callback is passed on to ActivityLifecycleHelper,
 * while onPause and onResume also pause or resume the WebView and cookie syncing. The refresh menu
 * item doubles as a busy indicator: showProgress and hideProgress swap its action view. The back
 * key first walks back through the WebView's page history.
 */
package kpop.dutacristian;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html35543 extends SherlockActivity {
	WebView webView;

	/**
	 * -1 means no theme chosen yet; onCreate then reads the stored one from ActionBarHelper.
	 */
	int themeResId = -1;
	private int pendingTheme = -1;
	boolean autoLoad = true;
	boolean loading = false;
	boolean geolocationEnabled = false;
	/**
	 * One flag drives all four zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;
	private MenuItem refreshItem;
	
	// Shared theme styler.
	private static ThemeStyler styler = new ThemeStyler();

	/**
	 * Calls a WebView public void parameterless method by name via reflection.
	 * Does nothing if the WebView is not set.
	 * @param methodName the name of the WebView method to call
	 */
	private void callWebViewMethod(String methodName) {
		// Lifecycle callbacks can arrive before onCreate has assigned the WebView, so a null view
		// is skipped.
		if (webView == null)
			return;
		try {
			// The method is looked up by name at run time, so a WebView without it just does
			// nothing: the lookup and call errors are all swallowed.
			WebView.class.getMethod(methodName).invoke(webView);
		} catch (NoSuchMethodException | IllegalAccessException
				| InvocationTargetException ignored) {}
	}
	
	protected final void showProgress() {
		// refreshItem stays null until onCreateOptionsMenu runs, so a progress change made before
		// the menu exists is dropped here and re-applied from the loading flag there.
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}
	
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html35543);
		
		if (themeResId == -1) {
			// Get the theme that was previously set
			themeResId = ActionBarHelper.getThemeId(this);
		}
		
		// Initialize theme.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setBackground(actionBar, styler.getBackgroundResId(this,"none"));
		}

		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new HtmlChromeClient(this));
		
		// Read once at creation; setting the flag later does not change this WebView.
		if (geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new HtmlWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Databases go under the app's own data folder, built from the package name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		// Plugin state is only set on API levels above ECLAIR_MR1.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);  
		webView.getSettings().setUseWideViewPort(zoomEnabled);
				
		//Enable file downloader for Html content
		webView.setDownloadListener(new HtmlDownloadListener(this));		
		
		//Check if we passed an intent and get the URI		
		String uri = "";
		final Intent intent = getIntent();
		if (intent != null) {
			uri = intent.getStringExtra("kpop.dutacristian.NAVIGATION_PAGE");
		}
        
        if ((uri != null) && (!uri.equals("")))
        {
           // Load this page specifically
		   String htmlPage = "file:///android_asset/Html35543" + uri;
		   webView.loadUrl(htmlPage);
        }
		// Load HTML content
		else if (savedInstanceState != null) {
			// Pairs with saveState in onSaveInstanceState, bringing back the history and current
			// page.
			webView.restoreState(savedInstanceState);
		} else {  // Load default.
			webView.loadUrl(getString(R.string.Html35543_webview_content));
		}
	
		ActivityLifecycleHelper.onCreate(this, 
			(LinearLayout)findViewById(R.id.contentLayout));

		
		// Track this activity
		ActivityTracker.register(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is built by DialogFactory; other ids go to the framework.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				
		// Create options menu from XML resource and take a reference to our refresh item.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// Kept so showProgress and hideProgress can swap this item's action view.
		refreshItem = menu.findItem(R.id.refresh);
        // Loading may already be set when the menu is built, so the spinner is shown at once.
        if (loading)
            showProgress();			
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Going back in page history consumes the key; only with no history left does the
		// activity's own back handling get it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			processed = true;
		}
		return processed || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();
			return true;

		default:
			return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The WebView is paused and cookie syncing stopped after the helper and super.onPause have
		// run; onResume undoes both.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		getSupportActionBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}
}
