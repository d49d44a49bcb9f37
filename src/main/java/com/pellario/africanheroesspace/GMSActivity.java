package com.pellario.africanheroesspace;

/*
 * The game's Google Play games services screen. The Play Games services themselves are not available
 * here, so this screen does only its part in the game's flow: it returns to the game, to the books
 * when it was opened from there (extra "fromBooks"), else to the main menu.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GMSActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, Africa.class);
		if (getIntent().hasExtra("fromBooks"))
			intent.putExtra("fromBooks", "");
		startActivity(intent);
		finish();
	}
}
