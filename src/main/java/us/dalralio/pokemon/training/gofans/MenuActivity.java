/*
 * Drives the level-select screen. On creation it sets up the StartApp and Appnext ad SDKs and may
 * show a one-time rating prompt in place of the splash ad. It also warns when offline and starts a
 * two-stage background download that picks an offered app package and then its picture. The
 * pokeball count is kept in SharedPreferences under "balls" (default 15), and PokeballsInstall
 * uses the same preferences file. Each level tile starts CatchingActivity only when the count is
 * nonzero and, for levels 2 to 4, when the matching "levelN" flag is true. Earning balls goes
 * through earnPokeballs, which relies on earnPackage and earnBitmap, and the download tasks fill
 * those in asynchronously.
 */
package us.dalralio.pokemon.training.gofans;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MenuActivity extends Activity {
	
	/**
	 * Appnext interstitial, created only on API 14 and above, so it stays null on older devices;
	 * every use sits behind the same version check.
	 */
	Interstitial interstitial_Ad;
	private SharedPreferences prefs;
	private ImageView l1, l2, l3, l4, addballs;
	private TextView balls;
	private Context c = this;
	private Bitmap earnBitmap;
	private String earnPackage;
	/**
	 * Set in onCreate; when true, the rating dialog replaces the splash ad for this launch.
	 */
	boolean askrate = false;
	
	/**
	 * Shows one interstitial: the Appnext ad if one is loaded, otherwise a StartApp ad. In both
	 * cases it asks Appnext to load the next ad so a later call can use it. Below API 14 the
	 * Appnext object was never created, so only StartApp is used.
	 */
	@SuppressLint("NewApi")
	private void ads() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
 		  	} else {
 		  		StartAppAd.showAd(MenuActivity.this);
 		  		interstitial_Ad.loadAd();
 		  	}
 		} else {
 			StartAppAd.showAd(MenuActivity.this);
 		}
	}
	
	/**
	 * Lets the StartApp SDK handle the back press before the normal handling finishes the
	 * activity.
	 */
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * A package counts as installed when PackageManager can return its info; NameNotFoundException
	 * maps to false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Grants 50 pokeballs by one of two routes. If an offer package and its picture have both
	 * arrived and the package is not installed, it opens the offer dialog, and the award later
	 * comes from PokeballsInstall. Otherwise, including while the download is pending or after it
	 * failed, it shows an ad and adds 50 after 15 seconds: 0 becomes 50, and a count never stored
	 * goes from the default 15 to 65.
	 */
	private void earnPokeballs() {
		if (earnBitmap != null && earnPackage != null) {
			if (isPackageInstalled(earnPackage, c)) {
				Toast.makeText(c,"Install one app to get 50 pokeballs", Toast.LENGTH_LONG).show();
				StartAppAd.showAd(MenuActivity.this);
				// The Handler uses the main thread's looper, so the delayed Runnable may write
				// prefs and show a Toast; it is never removed, so it still fires after the user
				// leaves this screen.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					 prefs.edit().putInt("balls", prefs.getInt("balls", 15)+50).commit();
					 Toast.makeText(c,"You have earned 50 pokeballs!", Toast.LENGTH_LONG).show();
				  }
				}, 15000);
			} else {
				Toast.makeText(c,"Install this app to get 50 pokeballs", Toast.LENGTH_LONG).show();
				PokemonActivity alert = new PokemonActivity();
				alert.showDialog((Activity)c, earnPackage, earnBitmap);
			}
		} else {
			Toast.makeText(c,"Install one app to get 50 pokeballs", Toast.LENGTH_LONG).show();
			StartAppAd.showAd(MenuActivity.this);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			  @Override
			  public void run() {
				  prefs.edit().putInt("balls", prefs.getInt("balls", 15)+50).commit();
				  Toast.makeText(c,"You have earned 50 pokeballs!", Toast.LENGTH_LONG).show();
			  }
			}, 15000);
		}
	}

	/**
	 * Order matters here. The rating decision is made before the splash call, and "first" is
	 * cleared only after it has been read, so the very first launch never asks for a rating.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		
 		// StartApp is initialised before any splash or interstitial call in this class.
 		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
 		
 		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
 		
 		// A coin flip decides whether this launch asks for a rating. It is overridden once the
 		// user has tapped OK ("R" is true) and on the first launch.
 		askrate = new Random().nextBoolean();
 		if (prefs.getBoolean("R", false) == true) askrate = false;
 		if (prefs.getBoolean("first", true) == true) askrate = false;
 		
 		// For any one launch, either the splash ad or the rating dialog is shown, never both.
 		if (!askrate) StartAppAd.showSplash(this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.DEEP_BLUE));
 		
 		prefs.edit().putBoolean("first", false).commit();
 		
		setContentView(R.layout.activity_levelselect);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this,"YOUR_APPNEXT_PLACEMENT_ID");
			interstitial_Ad.loadAd();
		    // If Appnext reports an error, a StartApp interstitial is shown instead.
		    interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
				public void adError(String error) {
					StartAppAd.showAd(c);
				}
		    });
 		}
		
		// The dialog cannot be cancelled, so the user must choose: No shows an ad, and OK opens
		// the store page and records "R" so later launches skip the prompt.
		if (askrate) {
			new AlertDialog.Builder(c)
			.setTitle("RATING")
			.setCancelable(false)
			.setMessage("Please rate this app if you like it")
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	ads();
		        }
		    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// If no app handles the market: URI, startActivity throws and an ad is shown
		        	// instead; "R" is saved in either case.
		        	try {
		        		Intent goToMarket = new Intent(Intent.ACTION_VIEW);
		        		goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        		goToMarket.setData(Uri.parse("market://details?id="+c.getPackageName()));
		        		c.startActivity(goToMarket);
		        	}
		        	catch (Exception e) {
		        		ads();
		        	}
		        	Editor e = prefs.edit();
					e.putBoolean("R", true);
					e.commit();
		        }
		    }).show();
		}
		
		// The positive button finishes the activity, but the download below still starts, and its
		// failure is swallowed.
		if (!isNetworkConnected()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(c)
        			.setTitle("NO INTERNET")
        			.setMessage("First connect to the Internet!")
        			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
        	    		public void onClick(DialogInterface dialog, int which) {
        	    			MenuActivity.this.finish();
        	    		}
        			}).setIcon(android.R.drawable.ic_dialog_alert);
        	dialog.show();
		}
		
		// Stage one of the offer fetch: the text names a package, and onPostExecute then starts
		// DownloadTask2 for its picture.
		DownloadTask downloadTask = new DownloadTask(this);
		downloadTask.execute("http://offers.example/files/pokemons.html");
		
		l1 = (ImageView) findViewById(R.id.l1);
		
		l2 = (ImageView) findViewById(R.id.imageView2);

		l3 = (ImageView) findViewById(R.id.l3);

		l4 = (ImageView) findViewById(R.id.imageView4);
		
		addballs = (ImageView) findViewById(R.id.empty);
		
		balls = (TextView) findViewById(R.id.pokeballs);
		
		// 15 is the starting count used by every read of "balls" when no value is stored yet.
		balls.setText("Pokeballs: " + prefs.getInt("balls", 15));

		// Level 1 needs only a nonzero ball count; with 0 balls the dialog leads to earnPokeballs.
		l1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if (prefs.getInt("balls", 15) == 0) {
		    		new AlertDialog.Builder(c)
		    			.setTitle("0 POKEBALLS")
		    			.setMessage("You can earn 50 pokeballs. Just install new app!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					earnPokeballs();
		    				}
		    				})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	} else {
			    	Intent i = new Intent(getApplicationContext(), CatchingActivity.class);
			    	i.putExtra("level", 1);
			        startActivity(i);
		    	}
			}
		});
		
		// Levels 2 to 4 follow one pattern. With 0 balls the user is offered more. Otherwise the
		// stored "levelN" flag must be true, or a NO ACCESS dialog shows an ad when dismissed.
		l2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefs.getInt("balls", 15) == 0) {
		    		new AlertDialog.Builder(c)
		    			.setTitle("0 POKEBALLS")
		    			.setMessage("You can earn 50 pokeballs. Just install new app!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					earnPokeballs();
		    				}
		    				})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	} else if (prefs.getBoolean("level2", false) == true) {
			    	Intent i = new Intent(getApplicationContext(), CatchingActivity.class);
			    	i.putExtra("level", 2);
				    startActivity(i);
			    } else {
			    	new AlertDialog.Builder(c)
		    			.setTitle("NO ACCESS")
		    			.setMessage("You must finish level 1!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					ads();
		    				}
		    				})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	}
			}
		});
		
		l3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (prefs.getInt("balls", 15) == 0) {
		    		new AlertDialog.Builder(c)
		    			.setTitle("0 POKEBALLS")
		    			.setMessage("You can earn 50 pokeballs. Just install new app!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					earnPokeballs();
		    				}
		    			})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	} else if (prefs.getBoolean("level3", false) == true) {
			    	Intent i = new Intent(getApplicationContext(), CatchingActivity.class);
			    	i.putExtra("level", 3);
				    startActivity(i);
			    } else {
			    	new AlertDialog.Builder(c)
		    			.setTitle("NO ACCESS")
		    			.setMessage("You must finish level 2!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					ads();
		    				}
		    			})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	}
			}
		});
		
		// The "level" extra passed to CatchingActivity equals the tile's number.
		l4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
			    if (prefs.getInt("balls", 15) == 0) {
		    		new AlertDialog.Builder(c)
		    			.setTitle("0 POKEBALLS")
		    			.setMessage("You can earn 50 pokeballs. Just install new app!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					earnPokeballs();
		    				}
		    			})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
		    	} else if (prefs.getBoolean("level4", false) == true) {
			    	Intent i = new Intent(getApplicationContext(), CatchingActivity.class);
			    	i.putExtra("level", 4);
				    startActivity(i);
			    } else {
			    	new AlertDialog.Builder(c)
		    			.setTitle("NO ACCESS")
		    			.setMessage("You must finish level 3!")
		    			.setCancelable(false)
		    			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int which) {
		    					ads();
		    				}
		    			})
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.show();
			    }
			}
		});
		
		// This image lets the user earn balls at any time, without first running out.
		addballs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				earnPokeballs();
			}
	    });
	}
	
	/**
	 * Refreshes the counter whenever the screen returns, since the delayed award or
	 * PokeballsInstall may have changed the stored count meanwhile.
	 */
	@Override
	protected void onResume() {
		if (prefs == null) prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		if (balls == null) balls = (TextView) findViewById(R.id.textView1);
		
		balls.setText("Pokeballs: " + prefs.getInt("balls", 15));
		
		super.onResume();
	}
	
	/**
	 * Any active network counts as connected; this does not test whether the Internet can actually
	 * be reached.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null);
	}
	
	/**
	 * doInBackground fetches the offer text off the main thread; onPostExecute runs back on the
	 * main thread, where it may set the outer fields and prefs.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		
		private Context context;

		public DownloadTask(Context c) {
			context = c;
		}
		
		@Override
		protected String doInBackground(String... sUrl) {
	    	InputStream is = null;
	        // At most this many characters of the response are kept.
	        int len = 1000;

	        try {
	            URL url = new URL(sUrl[0]);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // The 10 s read timeout and 15 s connect timeout limit how long the background
	            // thread can block.
	            conn.setReadTimeout(10000 /* milliseconds */);
	            conn.setConnectTimeout(15000 /* milliseconds */);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            is = conn.getInputStream();

	            return readIt(is, len);

	        } catch (Exception e) {
	            // Any failure, including being offline, returns null, and onPostExecute ignores
	            // null.
	            return null;
	        } finally {
	            // The stream is closed whether the read succeeded or not; a failure on close is
	            // ignored.
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                }
	            }
	        }
		}
		
		/**
		 * Makes a single read call, so the result holds at most len characters and may be shorter
		 * than the full response.
		 */
		public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
	        Reader reader = new InputStreamReader(stream, "UTF-8");
	        char[] buffer = new char[len];
	        int read = reader.read(buffer);
	        return new String(buffer, 0, read);
	    }
		
		protected void onPostExecute(String result) {	
	    	if (result != null) {
	    		if (result.length() > 0) {
		    		try {
		    			// Takes the first space-separated token and the part after its first '=';
		    			// for example, "package=com.x.y more" gives "com.x.y". Without an '=',
		    			// indexing throws, and the empty catch leaves no offer.
		    			String p = result.split(" ")[0].split("=")[1];
		    			// An offer is kept only for a package that is not installed yet. It is
		    			// saved as "package" so PokeballsInstall can match it later, and it is
		    			// also held in earnPackage.
		    			if (!isPackageInstalled(p, context)) {
		    				prefs.edit().putString("package", p).commit();
		    				earnPackage = p;
		    				// Stage two fetches the picture; earnPokeballs shows the offer only
		    				// once earnBitmap is set as well.
		    				DownloadTask2 downloadTask = new DownloadTask2();
							downloadTask.execute("http://offers.example/files/pokemons.png");
		    			}
		    		} catch (Exception e) { }
	    		}
	    	}
	    }
		
		/**
		 * Same check as the outer isPackageInstalled, but it uses the context the task was built
		 * with.
		 */
		private boolean isPackageInstalled(String packagename, Context context) {
		    PackageManager pm = context.getPackageManager();
		    try {
		        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		        return true;
		    } catch (NameNotFoundException e) {
		        return false;
		    }
		}
	}
	
	/**
	 * Downloads and decodes the offer picture for the install dialog.
	 */
	private class DownloadTask2 extends AsyncTask<String, Integer, Bitmap> {
		
		public DownloadTask2() { }
		
		@Override
		protected Bitmap doInBackground(String... sUrl) {
			try {
			    URL url = new URL(sUrl[0]);
			    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			    connection.setDoInput(true);
			    connection.connect();
			    InputStream input = connection.getInputStream();
			    // decodeStream returns null when the bytes are not a decodable image, which leaves
			    // earnBitmap unset.
			    Bitmap myBitmap = BitmapFactory.decodeStream(input);
			    input.close();
			    connection.disconnect();
			    return myBitmap;
			} catch (IOException e) {
			    // A network failure also yields null, so no offer picture is set.
			    e.printStackTrace();
			    return null;
			}
		}

		protected void onPostExecute(Bitmap result) {
	    	// earnBitmap is only ever assigned a non-null bitmap.
	    	if (result != null) {
	    		earnBitmap = result;
	    	}
	    }
	}

}
