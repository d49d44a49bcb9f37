package com.pellario.africanheroesspace;

import android.content.Intent;

import com.valvobex.features.menu.ValvobexMenuActivity;

/**
 * The game's social screen, opened from the main menu: the Valvobex panel full-screen.
 * Back returns to the game.
 */
public class ValvobexSocialActivity extends ValvobexMenuActivity
{
	@Override
	public void onBackPressed()
	{
		startActivity(new Intent(this, Africa.class));
		finish();
	}
}
