/*
 * Static helpers for an Android UI layer. They format names, distances, follower counts and large
 * numbers for display, put images into ImageViews, and build the sign-in, yes/no, transient check
 * and initializing dialogs. Layouts, ids, strings and drawables are looked up by name through
 * ValvobexResources.getResourceId. App-wide settings come from ValvobexPreferences.instance and
 * ValvobexController.instance. The image helpers show a cached bitmap or a placeholder and start a
 * fetch; a listener from getUpdateListListener then refreshes the adapter so the rows rebind and
 * hit the cache.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.features.profile.ValvobexLoginRootActivity;
import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.features.profile.ValvobexSignUpRootActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

import java.util.List;

public class ValvobexDisplayUtils
{
	/**
	 * The returned listener posts notifyDataSetChanged through runOnUiThread, so the adapter is
	 * notified on the UI thread whichever thread calls onImageFetched.
	 */
	public static ValvobexImageRepositoryListener getUpdateListListener(final Activity activity, final BaseAdapter adapter)
	{
		return new ValvobexImageRepositoryListener()
		{

			@Override
			public void onImageFetched()
			{
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						adapter.notifyDataSetChanged();
					}
					
				});
				
			}
			
		};
	}

	/**
	 * A null user falls back to the stored current user, and if that is also null the result is
	 * "". System users keep their full name. Other users are shortened to a first name plus a last
	 * initial.
	 */
	public static String getDisplayName(ValvobexUser user)
	{
		if(user == null)
			user = ValvobexPreferences.instance.user;
		
		if(user == null) return "";
		
		if(user.isSystem())
		{
			if(user.lastName == null || user.lastName.equals(""))
				return user.firstName;
			
			return user.firstName + " " + user.lastName;
		}
		
		// With no last name, firstName is treated as a whole name. "Ana Lopez" has one space at
		// index 3, so substring(0,5) gives "Ana L" and the result is "Ana L.". "Ana Maria Lopez"
		// has its first space at 3 and last at 9, giving "Ana" + " " + "L" + ".". A trailing space
		// such as "Ana " leaves nothing after the space and yields "Ana".
		if(user.lastName == null || user.lastName.equals(""))
		{
			if(user.firstName == null) return "";
			
			int lastSpaceIndex = user.firstName.lastIndexOf(' ');
			if(lastSpaceIndex == -1)
				return user.firstName;
			
			int firstSpaceIndex = user.firstName.indexOf(' ');
			if(firstSpaceIndex == lastSpaceIndex)
			{
				if(user.firstName.length() > (firstSpaceIndex+1))
					return user.firstName.substring(0, firstSpaceIndex+2) + ".";
				
				return user.firstName.substring(0, firstSpaceIndex);
			}
			
			if(user.firstName.length() > (lastSpaceIndex+1))
				return user.firstName.substring(0, firstSpaceIndex) + " " + user.firstName.substring(lastSpaceIndex+1, lastSpaceIndex+2) + ".";
			
			return user.firstName.substring(0, firstSpaceIndex);
		}
		
		if(user.firstName == null)
			return user.lastName;
		
		// lastName is non-empty here, so charAt(0) has a character to read. "John" and "Smith"
		// give "John S.".
		return user.firstName + " " + user.lastName.charAt(0) + ".";
	}

	/**
	 * Unlike getDisplayName this keeps the full last name and has no fallback user, so user must
	 * be non-null. Both names missing gives "".
	 */
	public static String getSocialDisplayName(ValvobexSocialNetworkUser user)
	{
		if(user.lastName == null || user.lastName.equals(""))
		{
			if(user.firstName == null) return "";
			
			return user.firstName;
		}
		
		if(user.firstName == null)
			return user.lastName;
		
		return user.firstName + " " + user.lastName;
	}

	/**
	 * Full-name form of a ValvobexUser with no abbreviation. There is no current-user fallback
	 * here, so a null user is not accepted.
	 */
	public static String getFullDisplayName(ValvobexUser user)
	{
		if(user.lastName == null || user.lastName.equals(""))
		{
			if(user.firstName == null) return "";
			
			return user.firstName;
		}
		
		if(user.firstName == null)
			return user.lastName;
		
		return user.firstName + " " + user.lastName;
	}
	/**
	 * Joins at most the first two names with the localized "and" word. A third or later user is
	 * ignored, so three users render like two. An empty or null list gives "".
	 */
	public static String getUserNamesList(Context context, List<ValvobexUser> users) 
	{
		String retVal = "";
		if(users == null || users.size() == 0) return retVal;
		if(users.size() == 1)
			return getDisplayName(users.get(0));
		
		String andWord = context.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_and_word"));
		
		return getDisplayName(users.get(0)) + " " + andWord 
				+ " " + getDisplayName(users.get(1));
	}
	/**
	 * A cache hit sets the bitmap at once and no listener is used. On a miss the placeholder is
	 * shown and an asynchronous request is made with the listener. The user must resolve to
	 * non-null, since getPhotoUrl is called on it.
	 */
	public static void getUserImage(ValvobexUser user, ImageView imageView, ValvobexImageRepositoryListener listener) 
	{
		if(user == null)
			user = ValvobexPreferences.instance.user;
		
		Bitmap bitmap = ValvobexImageRepository.instance.getImage(user.getPhotoUrl());
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		imageView.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		// The second argument is true, the same position preLoadImage fills with its shouldRound
		// flag.
		ValvobexImageRepository.instance.getImage(user.getPhotoUrl(), true, listener);
	}

	/**
	 * Same flow as getUserImage for a social-network user, without the current-user fallback.
	 */
	public static void getSocialNetworkUserImage(ValvobexSocialNetworkUser user, ImageView imageView, ValvobexImageRepositoryListener listener) 
	{
		Bitmap bitmap = ValvobexImageRepository.instance.getImage(user.getPhotoUrl());
		if(bitmap != null)
		{
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		imageView.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		ValvobexImageRepository.instance.getImage(user.getPhotoUrl(), true, listener);
	}

	/**
	 * Returns true when the image was shown from cache or when url is null, meaning there is
	 * nothing to load. Returns false when the image is not cached. A fetch, with false as the
	 * second argument, is started only when a listener is given; with no listener nothing is
	 * requested.
	 */
	public static boolean getImage(String url, ImageView imageView,
			ValvobexImageRepositoryListener listener) 
	{
		boolean retVal = true;
		if(url != null)
		{
			Bitmap bitmap = ValvobexImageRepository.instance.getImage(url);
			if(bitmap != null)
				imageView.setImageBitmap(bitmap);
			else if(listener != null)
			{
				ValvobexImageRepository.instance.getImage(url, false, listener);
				retVal = false;
			}
			else
				retVal = false;
		}
		
		return retVal;
	}
	/**
	 * leadingColor is stored as a number where -1 means unset and maps to white. Otherwise only
	 * the low 24 bits are read as RGB and Color.rgb forces full opacity. For example 0x3366CC
	 * gives red 0x33, green 0x66 and blue 0xCC, and any higher bits are dropped.
	 */
	public static int getLeadingColor()
	{
		int leadingColor = (int)ValvobexPreferences.instance.applicationData.leadingColor;
		if(leadingColor == -1)
			leadingColor = Color.rgb(255, 255, 255);
		else
			leadingColor = Color.rgb(
					(leadingColor & 0xFF0000) >> 16, 
					(leadingColor & 0xFF00) >> 8, 
					leadingColor & 0xFF);
		return leadingColor;
	}
	/**
	 * Returns the text before the first space, so "Ana Maria" gives "Ana". A null user or first
	 * name gives "".
	 */
	public static String getFirstName(ValvobexUser user) {
		
		if(user == null || user.firstName == null) return "";
		
		int firstSpaceIndex = user.firstName.indexOf(' ');
		if(firstSpaceIndex == -1)
			return user.firstName;
		
		return user.firstName.substring(0, firstSpaceIndex);
	}
	/**
	 * Handles up to three names. One user gives the name alone, two give "A and B", and three or
	 * more give "A, B and C" with further users ignored.
	 */
	public static String getUsersString(Context context, List<ValvobexUser> users) 
	{
		String retVal = "";
		if(users == null || users.size() == 0) return retVal;
		if(users.size() == 1)
			return getDisplayName(users.get(0));
		
		String andWord = context.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_and_word"));
		
		if(users.size() == 2)
			return getDisplayName(users.get(0)) + " " + andWord 
			+ " " + getDisplayName(users.get(1));
		return getDisplayName(users.get(0)) + ", " + getDisplayName(users.get(1)) 
				+ " " + andWord + " " + getDisplayName(users.get(2));
	}
	/**
	 * Returns null when there is no location or the distance is zero. location.distance is divided
	 * by 1000 for km and further by 1.6 for miles. The value is then truncated, not rounded, to
	 * one decimal. For example 2345 becomes 2.345, shown as "2.3 km"; in miles 2.345/1.6 =
	 * 1.465..., shown as "1.4 mi". Any unit other than KM gets the "mi" label.
	 */
	public static String getDistanceString(ValvobexUser user) 
	{
		String distanceString = null;
		if(user.location != null && user.location.distance != 0)
		{
			double tempNumber = (double)user.location.distance / 1000;
			if(ValvobexPreferences.instance.applicationData.distanceUnits 
					== ValvobexApplicationData.DistanceUnits.MILES)
				tempNumber /= 1.6;
			tempNumber = (int)(tempNumber * 10.0) / 10.0;
			distanceString = tempNumber + " ";
			if(ValvobexPreferences.instance.applicationData.distanceUnits 
					== ValvobexApplicationData.DistanceUnits.KM)
				distanceString += "km";
			else
				distanceString += "mi";
		}
		return distanceString;
	}
	/**
	 * The activity's layout must contain a view with id valvobexProgress. GONE, unlike INVISIBLE,
	 * also releases its layout space.
	 */
	public static void setProgressBar(Activity activity, boolean value) 
	{
		if(value)
			activity.findViewById(ValvobexResources.getResourceId(
					"id/valvobexProgress")).setVisibility(View.VISIBLE);
		else
			activity.findViewById(ValvobexResources.getResourceId(
					"id/valvobexProgress")).setVisibility(View.GONE);
	}
	/**
	 * Warms the image cache. The null listener means no callback is made when the fetch finishes.
	 */
	public static void preLoadImage(String imageUrl, boolean shouldRound) 
	{
		if(imageUrl != null)
			ValvobexImageRepository.instance.getImage(imageUrl, shouldRound, null);
	}
	/**
	 * Picks one of three strings by count. The "many" string is passed to String.format with
	 * numFollowers, so it needs one integer placeholder.
	 */
	public static String getFollowersString(Context context, ValvobexUser user) 
	{
		if(user.numFollowers == 0)
			return context.getString(ValvobexResources.getResourceId(
					"string/valvobex_text_no_followers"));
		
		if(user.numFollowers == 1)
			return context.getString(ValvobexResources.getResourceId(
					"string/valvobex_text_one_follower"));
		
		return String.format(context.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_many_followers")), user.numFollowers);
	}
	/**
	 * Builds the drawable name "valvobex_icon_" plus icon and returns its resource id. A null icon
	 * gives the default menu icon.
	 */
	public static int getIconFromName(String icon)
	{
		String iconStr = "drawable/valvobex_default_menu_icon";
		if(icon == null) return ValvobexResources.getResourceId(iconStr);
		
		iconStr = "drawable/valvobex_icon_" + icon;
		return ValvobexResources.getResourceId(iconStr);
	}
	/**
	 * Returns a drawable name, not an id, for the controller's icon setting. Any value not
	 * matched, including null, falls back to activation icon 1.
	 */
	public static String getIcon()
	{
		Valvobex.ValvobexIcon icon = ValvobexController.instance.icon;
		if(icon == Valvobex.ValvobexIcon.THREE_DOTS_IN_CIRCLE)
			return "drawable/valvobex_activation_icon_1";
		if(icon == Valvobex.ValvobexIcon.THREE_LINES)
			return "drawable/valvobex_activation_icon_2";
		if(icon == Valvobex.ValvobexIcon.THREE_DOTS)
			return "drawable/valvobex_activation_icon_3";
		if(icon == Valvobex.ValvobexIcon.PERSON)
			return "drawable/valvobex_activation_icon_4";
		return "drawable/valvobex_activation_icon_1";
	}
	/**
	 * Builds a translucent, untitled dialog dimmed to 60% behind, with actionName placed in the
	 * sign-in message. Each of the four buttons starts an activity for result with request code
	 * 102 and then dismisses the dialog, so the calling activity's onActivityResult sees code 102
	 * for every path.
	 */
	public static void displaySignInDialog(final Activity activity, String actionName) 
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.6f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dialog.setContentView(ValvobexResources.getResourceId("layout/valvobex_radar_dialog"));
		
		String welcomeMsg = String.format(activity.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_welcome_to_app")), ValvobexPreferences.instance.applicationData.appName);
		
		((TextView)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexAppName"))).setText(welcomeMsg);
		String signinMessage = String.format(activity.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_sign_in_connect_basic")), actionName);
		
		((TextView)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexSigninMessage"))).setText(signinMessage);
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexConnectFacebook")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				// ValvobexProfileBridge reads the network and action extras. The Twitter button
				// below differs only in the network value.
				Intent intent = new Intent(activity, ValvobexProfileBridge.class);
				intent.putExtra("network", "facebook");
				intent.putExtra("action", "login");
				activity.startActivityForResult(intent, 102);
				dialog.dismiss();
			}
			
		});
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexConnectTwitter")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(activity, ValvobexProfileBridge.class);
				intent.putExtra("network", "twitter");
				intent.putExtra("action", "login");
				activity.startActivityForResult(intent, 102);
				dialog.dismiss();
			}
			
		});
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexSignUp")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(activity, ValvobexSignUpRootActivity.class);
				activity.startActivityForResult(intent, 102);
				dialog.dismiss();
			}
			
		});
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexLogin")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(activity, ValvobexLoginRootActivity.class);
				activity.startActivityForResult(intent, 102);
				dialog.dismiss();
			}
			
		});
		
		// emailSignUpEnabled decides which login panel shows; exactly one of the two is visible.
		if(ValvobexPreferences.instance.applicationData.emailSignUpEnabled)
		{
			dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexPanelLoginEmailLayout")).setVisibility(View.VISIBLE);
			dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexPanelLoginSocialLayout")).setVisibility(View.GONE);
		}
		else
		{
			dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexPanelLoginEmailLayout")).setVisibility(View.GONE);
			dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexPanelLoginSocialLayout")).setVisibility(View.VISIBLE);
		}
		
		// Android can reject showing a dialog on a finishing activity, so the dialog is silently
		// not shown in that case.
		if(!activity.isFinishing())
			dialog.show();
		
	}
	/**
	 * The positive button is hidden when positiveString is null, while the negative button is
	 * always visible. The listener, when given, receives the dialog and BUTTON_POSITIVE or
	 * BUTTON_NEGATIVE.
	 */
	public static void displayYesNoDialog(final Activity activity, 
			String displayTitle, String displayString, 
			String positiveString, String negativeString, final DialogInterface.OnClickListener listener) 
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.6f;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dialog.setContentView(ValvobexResources.getResourceId(
				"layout/valvobex_yes_no_dialog"));
		
		((TextView)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoTitle"))).setText(displayTitle);
		((TextView)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoString"))).setText(displayString);
		((Button)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoYes"))).setText(positiveString);
		if(positiveString != null)
			((Button)dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexYesNoYes"))).setVisibility(View.VISIBLE);
		else
			((Button)dialog.findViewById(ValvobexResources.getResourceId(
					"id/valvobexYesNoYes"))).setVisibility(View.GONE);
		((Button)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoNo"))).setText(negativeString);
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoYes")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// The listener runs before dismiss, so it can still read the dialog's views.
				if(listener != null)
					listener.onClick(dialog, Dialog.BUTTON_POSITIVE);
				dialog.dismiss();
			}
			
		});
		
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexYesNoNo")).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(listener != null)
					listener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
				dialog.dismiss();
			}
			
		});
		
		if(!activity.isFinishing())
			dialog.show();
		
	}

	/**
	 * Shows a message that fades in over 200 ms. After 1500 ms it fades out over another 200 ms,
	 * and the dialog is closed when that fade ends.
	 */
	public static void displayCheckDialog(final Activity activity, String displayString) 
	{
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount=0.6f;
		dialog.getWindow().setAttributes(lp);
		
		dialog.setContentView(ValvobexResources.getResourceId(
				"layout/valvobex_check_dialog"));
		((TextView)dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexCheckText"))).setText(displayString);
		
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(200);
		if(!activity.isFinishing())
			dialog.show();
		dialog.findViewById(ValvobexResources.getResourceId(
				"id/valvobexCheckLayout")).startAnimation(animation);
		
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the UI thread.
		Handler handler = new Handler();
		// The 1500 ms delay counts from this call, so the text is fully visible for about 1.3 s
		// after the fade-in.
		handler.postDelayed(new Runnable() 
		{

			@Override
			public void run() 
			{
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() 
				{
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						dialog.cancel();
						dialog.dismiss();
					}
				});
				dialog.findViewById(ValvobexResources.getResourceId(
						"id/valvobexCheckLayout")).startAnimation(animation);
			}
		}, 1500);
	}
	
	/**
	 * Values below 1000 are returned as written. Larger values are truncated into K, M or B. For
	 * example 1500 gives "1K" and 98765 gives "98K". At 100000 and above only tens are kept:
	 * 123456/10000 = 12, times 10, gives "120K". In the same way 123456789 gives "120M", and
	 * Integer.MAX_VALUE gives "2B".
	 */
	public static String getDisplayNumber(int number)
	{
		if(number < 1000) return "" + number;
		if(number < 1000000)
		{
			if(number >= 100000)
				return (number/10000) * 10 + "K";
			return number/1000 + "K";
		}
		if(number < 1000000000)
		{
			if(number >= 100000000)
				return (number/10000000) * 10 + "M";
			return number/1000000 + "M";
		}
		if(number >= 1000000000)
			return number/1000000000 + "B";
		
		return null;
	}
	
	/**
	 * Uses the default click behaviour, which opens the user's profile.
	 */
	public static void clickify(TextView view, final int color, 
			final int start, final int end, final ValvobexUser user, final Activity activity) 
	{
		clickify(view, color, start, end, user, activity, null);
	}
	/**
	 * Makes characters start (inclusive) to end (exclusive) of the view's text clickable and
	 * coloured. A click goes to customListener if one is given, otherwise to the user's profile.
	 * start and end must lie within the text length, or setSpan throws.
	 */
	public static void clickify(TextView view, final int color, 
			final int start, final int end, final ValvobexUser user, final Activity activity, 
			ClickSpan.OnClickListener customListener)
	{
		final ClickSpan.OnClickListener finaldefaultListener = new ClickSpan.OnClickListener() 
		{
			
			@Override
			public void onClick() {
				ValvobexActionUtils.openUserProfile(activity, user);
			}
		};
		CharSequence text = view.getText();
	    ClickSpan span = new ClickSpan(color, (customListener != null)? customListener : finaldefaultListener);
	    // Reuse the existing spannable text if there is one, otherwise wrap it and set it back
	    if (text instanceof Spannable) {
	        ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    } else {
	        SpannableString spannableString = SpannableString.valueOf(text);
	        // Here the span is INCLUSIVE_EXCLUSIVE, so text later inserted at start would extend
	        // it, unlike the EXCLUSIVE_EXCLUSIVE span above.
	        spannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	        view.setText(spannableString);
	    }
	    // A ClickableSpan only receives clicks when the view uses LinkMovementMethod. An existing
	    // LinkMovementMethod is left in place.
	    MovementMethod m = view.getMovementMethod();
	    if ((m == null) || !(m instanceof LinkMovementMethod)) {
	        view.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	}
	/**
	 * A ClickableSpan that draws its text in one fixed colour and forwards clicks to a no-argument
	 * listener.
	 */
	public static class ClickSpan extends ClickableSpan 
	{

	    public interface OnClickListener 
	    {
			void onClick();
		}

		private OnClickListener mListener;
		private int mColor;

	    public ClickSpan(int color, OnClickListener listener) 
	    {
	        mColor = color;
	        mListener = listener;
	    }

	    @Override
	    public void onClick(View widget) 
	    {
	        if (mListener != null) mListener.onClick();
	    }

		@Override
		public void updateDrawState(TextPaint ds) 
		{
			// super.updateDrawState is not called, so the default link colour and underline are
			// not applied; only mColor is set.
			ds.setColor(mColor);
		}
	}
	/**
	 * Cuts the string to maxLength characters and appends "...", so "Hello world" with 5 gives
	 * "Hello...", at most maxLength+3 long. Shorter strings and null pass through unchanged.
	 */
	public static String ellipsizeString(String str, int maxLength)
	{
		if(str != null && str.length() > maxLength)
			return str.substring(0, maxLength) + "...";
		
		return str;
	}
	public static void displayInternalErrorToast(Activity activity) 
	{
		Toast.makeText(activity, activity.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_internal_error")), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows a cancelable "initializing" alert and registers a handler on the controller. When
	 * onInitCompleted fires, completionHandler is run on the UI thread and the alert is dismissed.
	 */
	public static void displayInitializingDialog(final Activity aActivity, final Runnable completionHandler) 
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(aActivity);

		alertDialogBuilder.setTitle(aActivity.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_initializing")))
				.setIcon(android.R.drawable.ic_dialog_alert);
		
		alertDialogBuilder.setMessage(aActivity.getString(ValvobexResources.getResourceId(
				"string/valvobex_text_please_wait")))
				.setCancelable(true)
				.setNeutralButton(aActivity.getString(ValvobexResources.getResourceId(
						"string/valvobex_text_ok")),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int id) 
			{
				// Clearing the handler on OK or cancel means completionHandler never runs if the
				// user leaves before initialization finishes.
				ValvobexController.instance.internalInitCompletionHandler = null;
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				ValvobexController.instance.internalInitCompletionHandler = null;
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		if(!aActivity.isFinishing())
			alertDialog.show();
		
		// The handler is a single controller field, so a later call replaces an earlier one and
		// only the last completionHandler runs. It is assigned after show, even when the alert was
		// not shown because the activity is finishing.
		ValvobexController.instance.internalInitCompletionHandler = new ValvobexEventHandler()
		{
			
			@Override
			public void onInitCompleted() 
			{
				aActivity.runOnUiThread(completionHandler);
				alertDialog.dismiss();
			}
		};
	}
}
