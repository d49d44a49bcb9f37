package com.pellario.africanheroesspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The game's social screen, opened from the main menu. Back returns to the game.
 */
public class ValvobexSocialActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
	}

	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, Africa.class));
		finish();
	}
}
