/*
 * Runs one level of a swipe-to-throw game. onCreate reads the level from the intent extras to set
 * the catch target and reward, loads the ball count from shared preferences, shows one creature in
 * a random row of four, and listens for swipes on the receiver layout. Each swipe calls
 * throwPokeball, which spends a ball, animates it, and one second later judges the swipe length
 * against the row bands, counting a catch and spawning the next creature on a hit. refreshInfo
 * runs after every change: it redraws the counters, saves the ball count, and ends the level with
 * a dialog once the target is reached or the balls run out, returning to MenuActivity both ways.
 */
package us.dalralio.pokemon.training.gofans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

public class CatchingActivity extends Activity {

    
    private PokemonCatchView preview;
    private ImageView pokeball;
    private LinearLayout receiver;
    private SharedPreferences prefs;
    
    private float firstY = 0;
    private float lastY = 0;
    
    /**
     * Twelve drawables; generateCreature picks one of them at random for each spawn, so their
     * order does not affect the game.
     */
    private int[] creatures = {R.drawable.poke1,R.drawable.poke7,R.drawable.poke5,R.drawable.poke3,R.drawable.poke2,R.drawable.poke11,R.drawable.poke4,R.drawable.poke6,R.drawable.poke8,R.drawable.poke10,R.drawable.poke9,R.drawable.poke12};
    
     
    /**
     * Row index 0–3 of the visible creature, where 0 is the row reached by the shortest swipe and
     * 3 by the longest; the delayed throw check compares against it.
     */
    private int currentHeight = 0;
    
    
    private TextView pokeballText;
    
    private TextView catchedText;
    private int catchedCreatures = 0;
    
    /**
     * Overwritten in onCreate by the saved "balls" preference, which defaults to 15, so this 10
     * only stands until then.
     */
    private int pokeballs = 10;
    
    /**
     * Catch target; refreshInfo ends the level when catchedCreatures equals it exactly, which is
     * enough because catches add one at a time.
     */
    private int tocatch = 10;
    
    private int reward = 30;
    private int level = 1;
    
    /**
     * Index order runs against the layout ids (index 0 is imageView5), and the index is the row
     * number held in currentHeight.
     */
    private ImageView creaturesViews[] = new ImageView[4];
    
    private Context context = this;
    
    /**
     * Only created on API 14 and above, so it stays null on older devices, which is why ads()
     * checks the version before touching it.
     */
    Interstitial interstitial_Ad;
    /**
     * Prefers the Appnext interstitial when one is loaded and otherwise falls back to a StartApp
     * ad; the interstitial is reloaded in both branches so the next call has one ready.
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
  	  	// Lets the StartApp SDK react to the back press before the activity handles it normally.
  	  	StartAppAd.onBackPressed(this);
		super.onBackPressed();
    } 
  	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.catch_pokemonsc);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
    		 interstitial_Ad = new Interstitial(CatchingActivity.this, "YOUR_APPNEXT_PLACEMENT_ID"); 
    	 	 interstitial_Ad.loadAd();
    	 	// If the interstitial fails to load, a StartApp ad is shown in its place.
    	 	interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
         		@Override
         		public void adError(String error) {
         			StartAppAd.showAd(context);
         		}
         	});
    	}
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 when the key is absent; 0 or any value above 4 keeps the defaults of
            // reward 30 and target 10, while level keeps the passed value. Level 3, for example,
            // needs 60 catches for 100 balls.
            level = extras.getInt("level");
            	if(level == 1){
            		reward = 30;
            		tocatch = 10;
            		
            	}else if(level == 2){
            		reward = 60;
            		tocatch = 30;
            		
            	}else if(level == 3){
            		reward = 100;
            		tocatch = 60;
            		
            	}else if(level == 4){
            		reward = 1000;
            		tocatch = 100;
            		
            	}
        }
        
        prefs = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
        // The ball count is shared across levels through this preference, so balls spent here stay
        // spent after the player leaves.
        pokeballs = prefs.getInt("balls", 15);
        
        
        preview = (PokemonCatchView) findViewById(R.id.body);
        pokeball = (ImageView) findViewById(R.id.imageView1);
        receiver = (LinearLayout) findViewById(R.id.receiver);
        
        pokeballText = (TextView) findViewById(R.id.textView1);
        catchedText = (TextView) findViewById(R.id.textView2);
        
        creaturesViews[0] = (ImageView) findViewById(R.id.imageView5);
        creaturesViews[1] = (ImageView) findViewById(R.id.imageView4);
        creaturesViews[2] = (ImageView) findViewById(R.id.imageView3);
        creaturesViews[3] = (ImageView) findViewById(R.id.imageView2);
        
        makeInvisible();
        
        receiver.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Only the vertical distance between finger down and finger up is used;
					// horizontal movement is ignored.
					firstY = event.getY();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					lastY = event.getY();
					throwPokeball();
				}
				// Returning true consumes ACTION_DOWN, which Android requires before it delivers
				// the matching ACTION_UP to this listener; with false no throw would fire.
				return true;
			}
		});
        
        generateCreature();
        refreshInfo();
    } 
    
    private void refreshInfo(){
    	catchedText.setText("Collected: " + catchedCreatures+"/"+tocatch);
        pokeballText.setText("Pokeballs: " + pokeballs);
        
        // Saving on every refresh keeps the stored count in step after each throw, so leaving
        // mid-level does not refund balls.
        prefs.edit().putInt("balls", pokeballs).commit();

    	
    	if(catchedCreatures == tocatch){
    		//LEVEL FINISHED
    		ads();
    		if(level == 4){
    			new AlertDialog.Builder(context)
	        		.setTitle("FINISH")
	        		.setMessage("Congratulations! You earned "+reward+" pokeballs!")
	        		.setCancelable(false)
	        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
	        		    @Override
	        		public void onClick(DialogInterface arg0, int arg1) {
	        				// Reads back the count that refreshInfo has just saved and adds the
	        				// reward; with 4 balls left on level 1 the store holds 34.
	        				prefs.edit().putInt("balls", (reward + prefs.getInt("balls", 15))).commit();
	        			startActivity(new Intent(getApplicationContext(), MenuActivity.class));
	        			finish();
	        				}
	        	})
	        		.setIcon(android.R.drawable.ic_dialog_alert).show();
    		}else{
    			new AlertDialog.Builder(context)
	        		.setTitle("FINISH")
	        		.setMessage("Congratulations! You can now go to level "+ (level+1) +"!\nYou have earned "+reward+" pokeballs!")
	        		.setCancelable(false)
	        		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
	        		    @Override
	        				public void onClick(DialogInterface arg0, int arg1) {
	        				prefs.edit().putInt("balls", (reward + prefs.getInt("balls", 15))).commit();
	        				// Unlocks the next level by key; finishing level 2 writes "level3" =
	        				// true. Level 4 has no next key, hence its separate branch.
	        				prefs.edit().putBoolean("level"+(level+1), true).commit();
	        				
	        			startActivity(new Intent(getApplicationContext(), MenuActivity.class));
	        			finish();
	        				}
	        	})
	        		.setIcon(android.R.drawable.ic_dialog_alert).show();
	
    		}
    	}else if(pokeballs == 0){
    		//NO BALLS
    		ads();
    		// Non-cancelable, so the only way out is the button that returns to MenuActivity and
    		// finishes this activity.
    		new AlertDialog.Builder(context)
    		.setTitle("0 POKEBALLS")
    		.setMessage("You have 0 pokeballs!")
    		.setCancelable(false)
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
    		    @Override
    				public void onClick(DialogInterface arg0, int arg1) {
    				startActivity(new Intent(getApplicationContext(), MenuActivity.class));
    				finish();
    				}
    	})
    		.setIcon(android.R.drawable.ic_dialog_alert).show();

    	}
    }
    
    private void makeInvisible(){
    	creaturesViews[0].setVisibility(View.INVISIBLE);
    	creaturesViews[1].setVisibility(View.INVISIBLE);
    	creaturesViews[2].setVisibility(View.INVISIBLE);
    	creaturesViews[3].setVisibility(View.INVISIBLE);
    	
    }
    
    private void generateCreature(){
    	
    	makeInvisible();
    
    	// Picks the row uniformly from 0–3 and then the image independently, so the same row or
    	// image can come up twice in a row.
    	currentHeight = new Random().nextInt(4);
    	
    	creaturesViews[currentHeight].setVisibility(View.VISIBLE);
    	
    			
    	creaturesViews[currentHeight].setImageResource(creatures[new Random().nextInt(creatures.length)]);

    }
    
    private void throwPokeball(){
    	
    	// The ball is spent and saved before the throw is judged, so a miss still costs it, and
    	// reaching zero here lets refreshInfo show the no-balls dialog at once.
    	pokeballs = pokeballs - 1;
    	
    	refreshInfo();
    	
    	// An upward swipe gives firstY > lastY, so translate is negative (the ball moves up) and
    	// four times the swipe length; a 100 px swipe gives -400.
    	final float translate = (firstY - lastY) * -4;
    	
    	// Computed in int arithmetic from the display height before widening to float; for 1000 px
    	// it is -800, and its multiples 2, 3 and 4 give the band limits -1600, -2400 and -3200.
    	final float jumpForEveryHeight = (-4 * getWindowManager().getDefaultDisplay().getHeight()) / 5;
    	
    	AnimationSet animationSet = new AnimationSet(true);
    	
    	TranslateAnimation translateAnimation = new TranslateAnimation(
    			TranslateAnimation.ABSOLUTE, 0,
    			TranslateAnimation.ABSOLUTE, 0,
    			TranslateAnimation.ABSOLUTE, 0,
    			TranslateAnimation.ABSOLUTE, translate);
    	
    	translateAnimation.setDuration(1000);
    	// Fill-after holds the ball at its end position, size and fade once the second is over;
    	// the next startAnimation starts again from the view's own state.
    	translateAnimation.setFillAfter(true);
    	
    	animationSet.addAnimation(translateAnimation);
    	
    	
    	
    	// No pivot is given, so the ball shrinks toward the view's top-left corner.
    	ScaleAnimation scaleAnimation = new ScaleAnimation(
    			1.0f, 0.2f,
        	    1.0f, 0.2f);
    	
    	scaleAnimation.setDuration(1000);
    	scaleAnimation.setFillAfter(true);
    	
    	
    	animationSet.addAnimation(scaleAnimation);
    	
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
    	
    	alphaAnimation.setDuration(1000);
    	alphaAnimation.setFillAfter(true);
    	    	
    	animationSet.addAnimation(alphaAnimation);
    	
    	
    	
    	
    	// The set was built with shareInterpolator true, so this interpolator drives all three
    	// child animations.
    	animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
    	
    	pokeball.startAnimation(animationSet);
    	
    	
    	// The Handler is bound to the main thread's looper, so the view updates inside the
    	// runnable happen on the UI thread.
    	Handler handler = new Handler();
    	//check the throw once the animation has finished (after 1 second)
    	handler.postDelayed(new Runnable() {
            // Bands are strict. A throw exactly on a limit catches nothing and still costs its
            // ball. With a 1000 px display, upward swipes under 400 px hit row 0, 400–600 hit row 1,
            // 600–800 hit row 2, and over 800 hit row 3.
            public void run() {
            	// Once the last ball has been thrown, its dialog is shown and no throw is judged,
            	// nor once the activity is leaving.
            	if(isFinishing() || pokeballs == 0){
            		return;
            	}
            	// a catch counts when the throw distance falls into the band of the visible creature's row
            	if(translate < 0 && translate > jumpForEveryHeight * 2 && currentHeight == 0){
            		
            		// With a 1000 px display, a 300 px swipe gives -1200, which lies between -1600
            		// and 0, so it scores only while row 0 is shown.
            		generateCreature();
            		
            		catchedCreatures += 1;
            		
            		refreshInfo();
            		
            	}else if((translate < jumpForEveryHeight * 2 && translate > jumpForEveryHeight * 3 && currentHeight == 1)){
            	
            		generateCreature();
            		
            		catchedCreatures += 1;
            		
            		refreshInfo();
            		
            	}else if((translate < jumpForEveryHeight * 3  && translate > jumpForEveryHeight * 4 && currentHeight == 2)){
            		
            		generateCreature();
            		
            		catchedCreatures += 1;
            		
            		refreshInfo();
            		
            	}else if((translate < jumpForEveryHeight * 4 && currentHeight == 3)){

            		// This band has no lower limit, so any swipe longer than four fifths of the
            		// display height hits row 3, even one that carries the ball off screen.
            		generateCreature();
            		
            		catchedCreatures += 1;
            		
            		refreshInfo();
            	}
            }
        }, 1000);

    	
    }
   

    @Override
    protected void onPause() {
        if (preview != null) {
            // The camera view is told to remove its camera whenever the activity leaves the
            // foreground, before the superclass handles the pause.
            preview.removeCamera();
        }
        super.onPause();
    }

}
