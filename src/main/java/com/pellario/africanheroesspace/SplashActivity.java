/*
 * Shows a full-screen splash layout while a background thread sleeps 1.4 seconds, then launches
 * the Africa activity and closes the splash unless a key was pressed meanwhile. cancelTask is set
 * on the UI thread by onKeyDown and read on the timer thread.
 */
package com.pellario.africanheroesspace;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity
{
	private boolean cancelTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		cancelTask=false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Thread timer=new Thread()
		{
			@Override
			public void run()
			{
	        	try
	        	{
	    			sleep(1400);
	    		}
	    		catch (InterruptedException e)
	    		{
	    			e.printStackTrace();
	    		}
	    		finally 
	    		{
	    			// Sits in finally so an interrupted sleep still reaches the launch; a key
	    			// press before this point suppresses it and the splash stays shown.
	    			if(!cancelTask)
	    			{
	    				try
	    				{
	    					startActivity(new Intent(SplashActivity.this, Africa.class));
	    					finish();
	    				}
	    				catch(ActivityNotFoundException e)
	    				{
	    					try
	    					{
	    						// Second attempt resolves the class by its name after the direct
	    						// launch threw ActivityNotFoundException.
	    						startActivity(new Intent(SplashActivity.this, Class.forName("com.pellario.africanheroesspace.Africa")));
	    						finish();
	    					}
	    					catch (ClassNotFoundException e1)
	    					{
	    						e1.printStackTrace();
	    					}
	    				}
	    			}
	    		}
	        }
		};
		timer.start();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key, not only back, cancels the pending launch.
		cancelTask=true;
		return super.onKeyDown(keyCode, event);
	}
}
