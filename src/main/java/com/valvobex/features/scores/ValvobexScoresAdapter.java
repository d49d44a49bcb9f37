/*
 * Backs a scores list made of two sections: the top scores, then the scores around the user. Both
 * lists are passed in together through setScores. getCount and getItem treat the two lists as one
 * range of positions. getView fills a recycled row from the item at each position and marks the
 * start of the second section with a separator. Taps on a row's name or picture open either the
 * sign-up screen (for the current anonymous user) or that user's profile. Image loads report back
 * through a listener that the constructor builds around this adapter.
 */
package com.valvobex.features.scores;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexScore;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;

import java.text.DecimalFormat;
import java.util.List;

public class ValvobexScoresAdapter extends BaseAdapter {
	
	/**
	 * First section of the list; null is counted as empty.
	 */
	private List<ValvobexScore> topScores;
	/**
	 * Second section, placed after topScores in the position range; null is counted as empty.
	 */
	private List<ValvobexScore> userArea;
	
	/**
	 * Holder for the row being bound; it is reassigned on every getView call, so it only means
	 * something during that call.
	 */
	private ViewHolder viewHolder;
	
	private Activity activity;
	
	private LayoutInflater inflater;
	
	/**
	 * Groups digits in thousands and shows no decimals, e.g. 1234567 becomes 1,234,567 in an
	 * English locale.
	 */
	private DecimalFormat formatter = new DecimalFormat("###,###,###,###");
	
	private ValvobexImageRepositoryListener updateListListener;
	
	private class ViewHolder {
		public ImageView userImage;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		
		public ImageView sectionSeparator;
	}


	
	public ValvobexScoresAdapter(ValvobexScoresActivity scoreActivity) {	
		inflater = LayoutInflater.from(scoreActivity);
		activity = scoreActivity;
		
		// Passed to getUserImage so that pictures arriving later can refresh this adapter.
		updateListListener = ValvobexDisplayUtils.getUpdateListListener(activity, this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row looks up its views once and keeps them in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			
			convertView = (ViewGroup) inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_score_item"), null);
			viewHolder = new ViewHolder();
			
			viewHolder.userImage = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexListItemImage"));
			
			viewHolder.text1 = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoListItemText1"));
			viewHolder.text2 = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoListItemText2"));
			viewHolder.text3 = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoListItemText3"));
			viewHolder.text4 = (TextView)convertView.findViewById(ValvobexResources.getResourceId("id/scringoListItemText4"));
			viewHolder.sectionSeparator = (ImageView)convertView.findViewById(ValvobexResources.getResourceId("id/valvobexSearch"));
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final ValvobexScore score = (ValvobexScore)this.getItem(position);
		
		if (score != null) {

			// The separator is shown on the first item after the top scores.
			int nTopScores = topScores != null ? topScores.size() : 0;
			// Example: with 10 top scores only position 10 gets the separator; with no top scores
			// no row does.
			if (nTopScores == 0 || position != nTopScores) {
				viewHolder.sectionSeparator.setVisibility(View.GONE);
			}
			else {
				viewHolder.sectionSeparator.setVisibility(View.VISIBLE);
			}
			
			
			if (score.user != null) {

				ValvobexDisplayUtils.getUserImage(score.user, viewHolder.userImage, updateListListener);

	
				if (score.user.isAnonymous()) {
					viewHolder.text1.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_guest")));
				}
				else {
					viewHolder.text1.setText(ValvobexDisplayUtils.getDisplayName(score.user));
				}

			}


			if (score.user != null && score.user.isMe() && score.user.isAnonymous()) {
				// This user is the current anonymous user (me).
				viewHolder.text4.setVisibility(View.VISIBLE);
			}
			else {
				viewHolder.text4.setVisibility(View.GONE);	
			}
			
			
			
			String scoreStr = formatter.format(score.score);
			
			
			viewHolder.text2.setText(scoreStr);
			// The rank is shown as plain text, without digit grouping.
			viewHolder.text3.setText(score.position + "");
			
			viewHolder.text1.setTextColor(ValvobexDisplayUtils.getLeadingColor());
			
			View.OnClickListener onUserClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (score.user != null) {

						// Recognises the current user by equality with the stored preferences
						// user, where the visibility check above uses isMe().
						if (score.user.equals(ValvobexPreferences.instance.user) && score.user.isAnonymous()) {
							// This is about the anonymous me. We want to bring up the Signup activity.
							Intent intent = new Intent(activity, ValvobexSignUpRootActivity.class);
							activity.startActivity(intent);
						}
						else {

							Intent intent = new Intent(activity, ValvobexProfileActivity.class);
							// Pass the user identifier to the profile screen.
							intent.putExtra("user", new ValvobexUserIdentifier(score.user));
							// Request code 101 marks this launch in the activity's result
							// callback.
							activity.startActivityForResult(intent, 101);
						}
					}
				}
			};
			
			viewHolder.text1.setOnClickListener(onUserClickListener);
			viewHolder.userImage.setOnClickListener(onUserClickListener);
		}
		
		
		return convertView;
	}

	@Override
	public int getCount() {
		// Total rows is the sum of both sections, e.g. 10 top scores and 5 nearby scores give 15.
		int nTopScores = topScores != null ? topScores.size() : 0;
		int nUserArea = userArea != null ? userArea.size() : 0;
		
		return nTopScores + nUserArea;
	}

	@Override
	public Object getItem(int position) {
		int nTopScores = topScores != null ? topScores.size() : 0;
		
		// Positions below the top-score count index topScores; later positions are shifted down,
		// e.g. with 10 top scores position 12 maps to userArea index 2. The result is null only
		// when userArea is null.
		return position < nTopScores ? topScores.get(position) : userArea != null ? userArea.get(position - nTopScores) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	/**
	 * Replaces both sections together; either list may be null.
	 */
	public void setScores(List<ValvobexScore> anTopScores, List<ValvobexScore> anUserArea) {
		this.topScores = anTopScores;
		this.userArea = anUserArea;
		
	}
}
