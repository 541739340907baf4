/*
 * Shows a title-less offer dialog for a single package, with the downloaded picture in one image.
 * Touching the picture or the check image opens that package's store page through a market: URI
 * and then dismisses the dialog. This is a plain helper class, not an Activity; the caller passes
 * its Activity, which supplies the dialog's context and starts the intent.
 */
package us.dalralio.pokemon.training.gofans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;

public class PokemonActivity {

	private Dialog dialog;
	private ImageView check;
	private ImageView image;
	private Activity activity;
	private String packageNameFinal;
	
	public void showDialog(Activity ca, final String packageName, Bitmap bmp) {
		dialog = new Dialog(ca);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.houseadinstall);
		activity = ca;
		packageNameFinal = packageName;
		
		check = (ImageView) dialog.findViewById(R.id.imageView1);
		check.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The check image acts only on finger-up; the picture's listener below acts on the
				// first touch event of any kind.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=" + packageNameFinal));
						activity.startActivity(intent);
					} catch (Exception e) { }
					dialog.dismiss();
				}
				return true;
			}
		});
		
		image = (ImageView) dialog.findViewById(R.id.imageView2);
		image.setImageBitmap(bmp);
		image.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + packageNameFinal));
					activity.startActivity(intent);
				} catch (Exception e) { }
				dialog.dismiss();
				return true;
			}
		});
		
		dialog.show();
	}
}
