/*
 * Serves as the start screen. onCreate starts the StartApp SDK and its splash, sets up an Appnext
 * interstitial on API 14 and above, tries to switch Wi-Fi on, and wires four image buttons. Start
 * opens MenuActivity, share sends a store link through a chooser, about shows a dialog whose
 * button shows an ad, and the last button opens a market link. ads() is the shared fallback, and
 * the share and market handlers call it when starting their activity throws.
 */
package us.dalralio.pokemon.training.gofans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class Launcher extends Activity {
	public static final String STARTAPP_APP_ID = "YOUR_STARTAPP_APP_ID";
	public static final String APPNEXT_PLACEMENT_ID = "YOUR_APPNEXT_PLACEMENT_ID";
	public static Activity fa;
	Context context = this;
    private ImageView start;
    private ImageView share;
    private ImageView about;
    private ImageView rate;
    Interstitial interstitial_Ad;
    private SharedPreferences prefs;
    /**
     * Uses a loaded interstitial first and a StartApp ad otherwise, reloading the interstitial on
     * API 14+; below that the interstitial was never created, so only the StartApp path runs.
     */
    private void ads(){
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		if(interstitial_Ad.isAdLoaded()){
    			interstitial_Ad.showAd();
    			interstitial_Ad.loadAd();
    		}else{
    			StartAppAd.showAd(this);
    			interstitial_Ad.loadAd();
    		}
    	}else{
    		StartAppAd.showAd(this);
    	}
    }

    
  	@Override
    public void onBackPressed() {
  	  	StartAppAd.onBackPressed(this);
		super.onBackPressed();
    } 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StartAppSDK.init(this, STARTAPP_APP_ID, true);
        StartAppAd.showSplash(this, savedInstanceState, 
        		new SplashConfig()
        			.setTheme(SplashConfig.Theme.DEEP_BLUE));

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launcher);

       if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		 interstitial_Ad = new Interstitial(Launcher.this, APPNEXT_PLACEMENT_ID); 
    	 	 interstitial_Ad.loadAd();
    	 	// A failed interstitial load falls back to showing a StartApp ad.
    	 	interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
         		@Override
         		public void adError(String error) {
         			StartAppAd.showAd(context);
         		}
         	});
    	}
    	// Any failure to enable Wi-Fi, such as a missing permission, is ignored so the screen
    	// still loads.
    	try{
    		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    		wifiManager.setWifiEnabled(true);
    	}catch(Exception e){}
    	
    	
    	prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
    	
        start = (ImageView) findViewById(R.id.start);
        share = (ImageView) findViewById(R.id.share);
        about = (ImageView) findViewById(R.id.about);
        
        start.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// MenuActivity is started without finishing this screen, so pressing back returns
				// here.
				startActivity(new Intent(getApplicationContext(), MenuActivity.class));
			}
		});
        
        share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The link is built from this app's own package name, so it always points at
					// whatever id the build carries.
					String shareBody = "https://play.google.com/store/apps/details?id="+ getPackageName();
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}catch(Exception e){
					// Reached when no activity can take the share intent; an ad is shown in place
					// of the chooser.
					ads();
				}
			}
		});
        
        
        
        
        
        about.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
            	.setTitle("About")
            	.setMessage("Train your pokeball shots with this useful game!")
            	.setCancelable(false)
            	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
            	 	@Override
            				public void onClick(DialogInterface arg0, int arg1) {
            					// The dialog cannot be cancelled, so every dismissal goes through
            					// this button and shows an ad.
            					ads();

            				}
            	 	})
            	.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
		});
    	
        
        final ImageView catchPokemon = (ImageView) findViewById(R.id.catchpokemon);
        catchPokemon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					// The market scheme needs a store app; when none can handle it, startActivity
					// throws and ads() runs instead.
					Intent goToMarket = new Intent(Intent.ACTION_VIEW)
					.setData(Uri.parse("market://details?id=us.fakegps.pokemongo")); 
					startActivity(goToMarket);
				}catch(Exception e){
					ads();
				}
			}
		});
        
        
        
    } 
}
