/*
 * Awards 50 pokeballs when the package named in the received intent's data equals the offer
 * MenuActivity stored under "package". The key is then removed in the same commit, so one offer
 * cannot pay twice.
 */
package us.dalralio.pokemon.training.gofans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

public class PokeballsInstall extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		if (prefs.getString("package", "").equals(intent.getData().getSchemeSpecificPart())) {
			prefs.edit().putInt("balls", prefs.getInt("balls", 15)+50).remove("package").commit();
			Toast.makeText(context,"You have earned 50 pokeballs!", Toast.LENGTH_LONG).show();
		}
	}
	
}
