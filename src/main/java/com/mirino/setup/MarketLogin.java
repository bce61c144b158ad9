/*
 * Lets the user sign in to the market site inside a WebView, then reuses that session from
 * background tasks to read the account page and rename a chosen device. When a loading URL
 * contains "auth=", ReadAccount stores cookies from that URL, then scrapes the signed-in email and
 * one Device per editable row into m_dev and the spinner adapter in step. The Done button shows
 * the spinner when devices were found. Picking one runs SetTag, which posts the new name and
 * finishes the activity.
 */
package com.mirino.setup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketLogin extends Activity {


	WebView m_wv;
	String TAG = G.TAG + getClass().getSimpleName();
	Spinner m_spinner;
	Prefs m_prefs;
	ArrayList <Device> m_dev;
	ArrayAdapter<CharSequence> m_adapter;
	/**
	 * The first onItemSelected call is ignored, so only a later pick can tag a device or finish.
	 */
	boolean firstclick = true;
	
	
	private class ReadAccount extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			// Cookies must be in m_prefs before readAccountPage runs, because that method sends
			// them with its request.
			getCookies(params[0]);
			readAccountPage();
			return null;
		}
		
		@Override
		protected void onPostExecute(final String result){
			Log.d(TAG,"# of Device: " + m_dev.size());
		}
	}
	private class SetTag extends AsyncTask<Device,String,String>{
		@Override
		protected String doInBackground(Device... params) {
			tag(params[0]);
			return null;
		}
		
		@Override 
		protected void onPostExecute(final String result){
			// Closes the activity once the post returns, whether or not it worked, since tag
			// catches its own errors.
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gms_main);

		m_dev = new ArrayList<Device>();
		
		WebView myWebView = (WebView) findViewById(R.id.webview);
		m_wv = myWebView;
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setDomStorageEnabled(true);  
		webSettings.setLoadWithOverviewMode(true);

		// Stay within this webview and load the url
		myWebView.setWebViewClient(new MyWebViewClient());



		Button done = (Button) findViewById(R.id.button1);
		done.setOnClickListener(
        		new View.OnClickListener() {
        	        public void onClick(View v) {
        	        	// m_dev is filled only by ReadAccount; if it read no devices, Done simply
        	        	// closes.
        	        	if ( m_dev.size() > 0 ){
                    		m_spinner.setAdapter( m_adapter );
                    		m_spinner.setVisibility(View.VISIBLE);
                    		// Opens the list at once, so the user chooses without a second tap.
                    		m_spinner.performClick();

        	        	}
        	        	else
        	        		finish();
        	        }
        		}
        );

		m_spinner = (Spinner)findViewById(R.id.spinner1);
		m_spinner.setVisibility(View.GONE);
	   
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> aParentView, View aView,
					int aPosition, long anId) {
				
				Log.d(TAG,"onItemSelected:" + aPosition );
				// The adapter gets one label per device in m_dev order, then "Skip This Step"
				// last. With two devices, positions 0 and 1 tag a device and position 2 finishes
				// without tagging.
				if ( !firstclick )
					if ( aPosition < m_dev.size() ){
						new SetTag().execute(m_dev.get(aPosition));
						m_spinner.setVisibility(View.GONE);
					} else
							finish();
				else
					firstclick = false;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}});
	   


		// A separate "cookies" file holds the session cookies that getCookies writes and that
		// readAccountPage and tag send.
		m_prefs = new Prefs(MarketLogin.this,"cookies");
		
		try{
			CookieSyncManager.createInstance(MarketLogin.this);
			// Starts the WebView with no stored cookies, so the user signs in anew on each create.
			CookieManager.getInstance().removeAllCookie();
		}catch(Exception e){
			Log.d(TAG,e.toString());
		}

		myWebView.loadUrl(G.MARKET_URL + "/details?id=com.mirino.appsyncer");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView and its timers is limited to this API level; onResume checks the
		// same condition, so the two stay paired.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && m_wv != null
			) {
			m_wv.onPause();
			m_wv.pauseTimers();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && m_wv != null) {
			m_wv.onResume();
			m_wv.resumeTimers();
		}
		
	}
	
	public class Device{
		String id,token,maker,model,carrier,name;
	}

	private void tag(Device dev){
		try {
			// Sends every saved cookie, so the post runs in the signed-in session.
			Connection conn = Jsoup.connect(G.MARKET_URL + "/setuserdata");
			for (String c : m_prefs.getAll().keySet()) {
				String v = m_prefs.get(c);
				conn.cookie(c, v);
			}


			String name = dev.name;
			// Adds the "Nimbus+" prefix unless the name already starts with "Nimbus", so tagging
			// twice does not stack it. "My Phone" becomes "Nimbus+My Phone" and then stays that
			// way.
			if ( dev.name.startsWith("Nimbus") == false ){
				name = "Nimbus+" + dev.name;
			}
			// id and token come from the row's form inputs and stay null if the row had no form.
			// The log line that follows leaves the token out.
			conn.data("fn",name,"da","true","id",dev.id,"token",dev.token,"xhr","1","token",dev.token);
			Log.d(TAG,"fn:" + name + " da:true id:" + dev.id + " xhr:1");
			conn.method(Connection.Method.POST).execute();
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		}
		
	}
	public void readAccountPage(){
		Connection conn = Jsoup.connect(G.MARKET_URL + "/account");
		// The result flag and the email go to the main setup preferences, not to the cookie file.
		Prefs setupPrefs = new Prefs(MarketLogin.this,G.PREFS);
		try {
			for (String cookie : m_prefs.getAll().keySet()){
				String value = m_prefs.get(cookie);
				conn.cookie(cookie,value);
			}

			Document doc = conn.userAgent("Mozilla/5.0 (Linux; U; Android 2.3.4; en-us; T-Mobile G2 Build/GRJ22) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1").get();
		
			// An empty match for this selector is recorded as "fail", and no email is saved.
			String email = doc.select("div.gbpc > span.gbps2").text();
			Log.d(TAG,"email="+email);
			if ( !email.isEmpty() ){
				setupPrefs.add("market_login", "success");
				setupPrefs.add(G.PREFS_CC_EMAIL_ID, email);
			}
			else
				setupPrefs.add("market_login", "fail");

			m_adapter = new ArrayAdapter<CharSequence>(MarketLogin.this, android.R.layout.simple_spinner_item);
    		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			
			// Each editable row adds one Device and one label in the same order, which keeps
			// spinner positions aligned with m_dev. The cells are read at indexes 1 to 3, so a row
			// with fewer cells throws into the catch below.
			for (Element r : doc.select("tr.editable-device") ){
				Device device = new Device();
				device.name = r.select("div.device-name").text();
				Elements tags = r.select("td.device-field");
				device.maker = tags.get(1).text();
				device.model = tags.get(2).text();
				device.carrier = tags.get(3).text();
				m_adapter.add(device.maker + "   " + device.model + "   " + device.carrier );
				Elements forms = r.select("form.device-form");
				if ( !forms.isEmpty() ){
					Elements inputs = forms.get(0).select("input");
					for (Element input : inputs ){
						String name = input.attr("name");
						String value = input.attr("value");
						// matches requires the whole name to fit the pattern, so only inputs named
						// exactly "token" or "id" are taken.
						if ( name.matches("token") )
							device.token = value;
						if ( name.matches("id") )
							device.id = value;
						Log.d(TAG,name + "=" + (name.matches("token") ? "***" : value) );
					}
				}
				m_dev.add(device);
					
			}
			// Added last, so its position equals m_dev.size(), which the spinner listener treats
			// as skip.
			m_adapter.add("Skip This Step");

			
		} catch (Exception e) {
			Log.d(TAG,"Error: e=" + e.toString());
			// Any error marks the login as "fail", even if "success" was already written above.
			setupPrefs.add("market_login", "fail");
		}
		
	}
	private void getCookies( String url ) {
		try {
			// Fetches only while the cookie file is empty, so cookies kept from an earlier run are
			// reused and this URL is not requested.
			if ( m_prefs.getAll() != null && m_prefs.getAll().isEmpty() ){
				Connection.Response res = Jsoup.connect(url).userAgent("Mozilla/5.0 (Linux; U; Android 2.3.4; en-us; T-Mobile G2 Build/GRJ22) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1")
					.method(Connection.Method.GET).execute();
	
				for ( String c :res.cookies().keySet() ){
					m_prefs.add(c, res.cookie(c));
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"Failed ...e=" + e.toString());
		}

	}
	
	private class MyWebViewClient extends WebViewClient {

		/**
		 * Returning false keeps every navigation inside this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        return false;
	    }
	    
	    @Override
	    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
	    	Log.d(TAG,"onPageStarted:" + url );
	        // A URL holding "auth=" is taken as the signed-in redirect; each such page start
	        // launches its own ReadAccount.
	        if ( url.contains("auth=") ){
				new ReadAccount().execute(url);
	        }
	    }
	    
	    @Override
	    public void onPageFinished(final WebView view, final String url){
	    	Log.d(TAG,"onPageFinished" + url);
		}
	}

}
