package com.valvobex.features.scores;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexScore;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexProfileFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

import java.util.List;

/**
 * Scores screen with three interval tabs over one list. The list shows only the response to the
 * most recent request, and reloads when user data changes.
 */
public class ValvobexScoresActivity extends ValvobexProfileFeatureActivity implements ValvobexControllerObserver {
	private ListView listView;
	private View selectedTab;
	
	// The screen consists of 3 tab buttons (today, week, all times) and a list view.
	private View todayButton;
	private View thisWeekButton;
	private View allTimesButton;
	
	private ValvobexScoresAdapter adapter;
	
	private String level;

	// Holds the type of interval for which the last download to the client has been performed.
	// We need to hold this value in case the list is refreshed (ie. a new user signs in)
	// so we can update the list.
	protected int lastIntervalType;
	
	// Counts score requests so that only the response to the latest one is shown.
	private int scoresRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ValvobexResources.getResourceId("layout/valvobex_scores"));
		
		level = getIntent().getStringExtra("level");
		
		// Type 0 is the leaderboard. Any other value shows high scores.
		int type = getIntent().getIntExtra("type", 0);
		
		ValvobexTitleBar titleBar;
		if (type == 0) {
			titleBar = initTitleBar("leaderboard", "Leaderboard");
			ValvobexEventLogger.instance.addFeatureViewedEvent("leaderboard");
		}
		else {
			titleBar = initTitleBar("high-scores", "High Scores");
			ValvobexEventLogger.instance.addFeatureViewedEvent("highscores");
		}
		
		// Set the button for going to profile.
		setProfileButton(titleBar);
		
		// Register as listener to controller updates.
		ValvobexController.registerObserver(ValvobexScoresActivity.this);
		
		// Displays the Indeterminate Progress bar.
		ValvobexDisplayUtils.setProgressBar(this, true);
		
		// Get the click buttons.
    	todayButton = this.findViewById(ValvobexResources.getResourceId("id/scringoButton1"));
    	thisWeekButton = this.findViewById(ValvobexResources.getResourceId("id/scringoButton2"));
    	allTimesButton = this.findViewById(ValvobexResources.getResourceId("id/scringoButton3"));
    	
    	// Set the listeners for the buttons.
    	todayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTab(v);
			}
		});
    	thisWeekButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTab(v);
			}
		});
    	allTimesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTab(v);
			}
		});
    	
		listView = (ListView)findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		
		// Create the adapter for the scores list.
		adapter = new ValvobexScoresAdapter(ValvobexScoresActivity.this);
		listView.setAdapter(adapter);
		
		setTab(todayButton);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with registerObserver in onCreate, so the controller stops calling this destroyed
		// activity.
		super.onDestroy();
		
		// Unregister as observer.
		ValvobexController.unregisterObserver(ValvobexScoresActivity.this);
	}

    // Clears the selected tab.
    private void clearTabs() {
    	this.todayButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_title_bar_no_ribbon_bg"));
    	this.thisWeekButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_title_bar_no_ribbon_bg"));
    	this.allTimesButton.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_title_bar_no_ribbon_bg"));
    }
    
    // Sets the selection for the provided button. The available buttons are:
    // - todayButton
    // - thisWeekButton
    // - allTimesButton
    private void setTab(View view) {
    	// Tapping the already selected tab does not reload. On the first call selectedTab is null,
    	// so the initial tab always loads.
    	if (view != selectedTab) {
    		
    		clearTabs();
    		view.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_title_bar_no_ribbon_bg_pressed"));
    		
    		// Changing the background can apply the drawable's padding, so padding is reset to
    		// zero on all three buttons.
    		todayButton.setPadding(0, 0, 0, 0);
    		thisWeekButton.setPadding(0, 0, 0, 0);
    		allTimesButton.setPadding(0, 0, 0, 0);
    		
    		selectedTab = view;

    		// Interval types: 1 = today, 2 = this week, 3 = all times.
    		if (selectedTab == thisWeekButton) {
    			getScores(2);
    		}
    		else if (selectedTab == todayButton) {
    			getScores(1);
    		}
    		else {
    			getScores(3);
    		}
		}
    }
    
    
	private void getScores(final int intervalType) {
		
		ValvobexDisplayUtils.setProgressBar(ValvobexScoresActivity.this, true);
		// Empty the list while loading so the old interval's scores are not shown under the new
		// tab.
		adapter.setScores(null, null);
		adapter.notifyDataSetChanged();
		// Take the token before sending the request, so every reply still in flight from earlier
		// calls fails the check above.
		final int request = ++scoresRequest;
		
    	final ValvobexEventListener valvobexListener = new ValvobexEventListener() {

    		@Override
    		public void gotScores(final List<ValvobexScore> topScores, final List<ValvobexScore> userArea) {

    			// The reply may arrive off the UI thread. The adapter, views and scoresRequest are
    			// only touched on the UI thread, so the counter needs no locking.
    			runOnUiThread(new Runnable() {
    				
					@Override
					public void run() {
						// Drop responses to superseded requests, so a slow reply for an earlier
						// tab or refresh cannot overwrite a newer selection.
						if (request != scoresRequest) {
							return;
						}
    					// Set only when a reply is shown, so gotUserData reloads the interval
    					// currently on screen.
    					lastIntervalType = intervalType;
    					adapter.setScores(topScores, userArea);
    					adapter.notifyDataSetChanged();
    					ValvobexDisplayUtils.setProgressBar(ValvobexScoresActivity.this, false);
					}
				});
    		}
		};
    	
    	
    	ValvobexProtocolWrapper valvobex = new ValvobexProtocolWrapper(valvobexListener);
    	valvobex.getScores(level, intervalType);
    	
	}

	@Override
	public void gotApplicationData() {
	}

	@Override
	public void gotUserData(final boolean isConnect) {
		
		// Observer callbacks may come from any thread, and getScores updates views.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Updating the list again.
				getScores(lastIntervalType);
			}
		});
	}

	@Override
	public void userCreated() {
	}

	@Override
	public void userScoreCoinsUpdated() {
	}

	@Override
	public void closeButtonClicked() {
	}
}
