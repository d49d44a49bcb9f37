/*
 * Runs a sticker panel shown in a PopupWindow at the bottom of the screen, sized to the soft
 * keyboard, and a camera button that starts an image intent. init() must run first because it
 * creates popupWindow. It wires the buttons, applies a default height, and installs a layout
 * listener that measures the keyboard from the visible display frame. It then builds the popup and
 * its toolbar from ValvobexStickerController. A tapped sticker closes the panel and the keyboard
 * and goes to the ValvobexKeyboardListener.
 */
package com.valvobex.features.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valvobex.api.ValvobexSticker;
import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexCachedImageFetcher;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageFetcher;
import com.valvobex.utils.ValvobexImageFetcherListener;
import com.valvobex.utils.ValvobexImageUtils;

import java.util.List;

public class ValvobexKeyboardHelper implements ValvobexStickerClickListener {
	private Activity activity;
	private EditText editText;
	private LinearLayout parentLayout;
	private View popUpView;
	/**
	 * Height in pixels shared by the popup and keyboardLayout; changeKeyboardHeight accepts only
	 * values above 100.
	 */
	private int keyboardHeight;
	protected PopupWindow popupWindow;
	private LinearLayout keyboardLayout;
	private ImageButton cameraButton;
	private ImageButton stickersButton;
	/**
	 * Keyboard gap measured on the last layout pass, compared with the next one to detect the
	 * keyboard closing.
	 */
	protected int previousHeightDiffrence;
	protected boolean isKeyBoardVisible;
	/**
	 * Value returned by openImageIntent, kept so getPhotoFromIntent can read the chosen photo
	 * later.
	 */
	protected String fileName;
	private ValvobexKeyboardListener listener;

	public ValvobexKeyboardHelper(Activity activity, EditText editText, ValvobexKeyboardListener listener) {
		this.activity = activity;
		this.editText = editText;
		this.listener = listener;
	}

	public void init() {
		parentLayout = (LinearLayout) activity.findViewById(ValvobexResources.getResourceId("id/valvobexLayout"));
		keyboardLayout = (LinearLayout) activity.findViewById(ValvobexResources.getResourceId("id/scringoLayout2"));

		cameraButton = (ImageButton) activity.findViewById(ValvobexResources.getResourceId("id/scringoButton1"));
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileName = ValvobexImageUtils.openImageIntent(activity);
			}
		});

		stickersButton = (ImageButton) activity.findViewById(ValvobexResources.getResourceId("id/scringoButton2"));
		stickersButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening uses the last known keyboard height. If the soft keyboard is up, the
				// popup covers it and keyboardLayout stays gone. Otherwise keyboardLayout is made
				// visible at that same height, so the layout itself gives up that space beneath
				// the popup.
				if (!popupWindow.isShowing()) {
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						keyboardLayout.setVisibility(View.GONE);
					} else {
						keyboardLayout.setVisibility(View.VISIBLE);
					}
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
					setStickerIcon(false);
				} else {
					// Closing goes back to the soft keyboard: focus the EditText, request the
					// keyboard (flag 1 is InputMethodManager.SHOW_IMPLICIT), then dismiss. The
					// dismiss listener hides keyboardLayout.
					editText.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 1);
					popupWindow.dismiss();
					setStickerIcon(true);
				}
			}
		});

		// Order matters: changeKeyboardHeight needs keyboardLayout, which is already found, and
		// enablePopUpView sizes the popup from keyboardHeight, so the default dimension is applied
		// first.
		changeKeyboardHeight((int) (activity.getResources().getDimension(ValvobexResources.getResourceId("dimen/valvobex_keyboard_height"))));
		checkKeyboardHeight();
		enablePopUpView();

		this.editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// Any touch on the EditText closes the sticker panel.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					setStickerIcon(true);
				}
				// On ACTION_DOWN with no user or an anonymous one, the sign-in dialog appears and
				// true consumes the touch, so the EditText's own touch handling is skipped.
				if (event.getAction() == MotionEvent.ACTION_DOWN && (ValvobexPreferences.instance.user == null || ValvobexPreferences.instance.user.isAnonymous())) {
					ValvobexDisplayUtils.displaySignInDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_message")));
					ret = true;
				}
				return ret;
			}
		});
	}

	/**
	 * Readings of 100 or less are ignored, so a zero or tiny gap never shrinks the panel; an
	 * accepted height also resizes keyboardLayout.
	 */
	private void changeKeyboardHeight(int height) {
		if (height > 100) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			keyboardLayout.setLayoutParams(params);
		}
	}

	private void checkKeyboardHeight() {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);

				int screenHeight = parentLayout.getRootView().getHeight();
				// The gap is the screen space below the visible frame. For example, a 1920-pixel
				// root with r.bottom at 1100 gives 820, which counts as a visible keyboard and
				// becomes keyboardHeight.
				int heightDifference = screenHeight - (r.bottom);

				// A drop of more than 50 since the last pass, say from 820 to 0, means the
				// keyboard just closed, so the panel is dismissed with it.
				if (previousHeightDiffrence - heightDifference > 50) {
					popupWindow.dismiss();
					setStickerIcon(true);
				}

				previousHeightDiffrence = heightDifference;
				// Gaps of 100 or less count as no keyboard.
				if (heightDifference > 100) {
					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);
				} else {
					isKeyBoardVisible = false;
				}
			}
		});
	}

	private void enablePopUpView() {
		popUpView = activity.getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_keyboard"), null);
		// The popup is not focusable (last argument false), so the EditText keeps input focus. Its
		// height here is only the initial one; the stickers button sets it again before each show.
		popupWindow = new PopupWindow(popUpView, LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal path, including the layout listener and sticker taps, hides
				// keyboardLayout here.
				keyboardLayout.setVisibility(View.GONE);
			}
		});
		setStickerPacks();
	}

	/**
	 * Rebuilds the toolbar from scratch: the recent button first, one button per pack in
	 * controller order, and the store button last. It then shows the first pack, or the recent
	 * pack when there are none. No button is marked selected after a rebuild.
	 */
	public void setStickerPacks() {
		List<ValvobexStickerPack> stickerPacks = ValvobexStickerController.instance.getStickerPacks();
		LinearLayout toolbar = (LinearLayout) popUpView.findViewById(ValvobexResources.getResourceId("id/valvobexStickerToolbar"));
		toolbar.removeAllViewsInLayout();
		View button = activity.getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_sticker_toolbar_item"), null);
		ImageView imageView = (ImageView) button.findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_icon_recent"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedButton) {
				clearAllStickerPacksBg();
				View layout = clickedButton.findViewById(ValvobexResources.getResourceId("id/scringoLayout4"));
				layout.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_sticker_bg_selected"));
				// Padding is reset after setBackgroundResource because a background drawable's own
				// padding can replace the view's padding.
				layout.setPadding(0, 0, 0, 0);
				setActivePack(ValvobexStickerController.instance.getRecentStickerPack());
			}
		});
		toolbar.addView(button);
		for (ValvobexStickerPack stickerPack : stickerPacks) {
			addStickerPack(stickerPack, toolbar);
		}
		button = activity.getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_sticker_toolbar_item"), null);
		ImageView imageView1 = (ImageView) button.findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
		imageView1.setVisibility(View.VISIBLE);
		imageView1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_icon_plus"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, ValvobexStickerStoreActivity.class);
				activity.startActivity(intent);
			}
		});
		toolbar.addView(button);
		// An empty pack list falls back to the recent pack, so the pager always gets a pack.
		setActivePack(stickerPacks.isEmpty() ? ValvobexStickerController.instance.getRecentStickerPack() : stickerPacks.get(0));
	}

	/**
	 * Each call builds a new adapter for the pack and passes this helper as its click listener, so
	 * taps arrive at stickerClicked. The pager and the page indicator both return to page 0.
	 */
	private void setActivePack(ValvobexStickerPack stickerPack) {
		ViewPager pager = (ViewPager) popUpView.findViewById(ValvobexResources.getResourceId("id/scringoLayout3"));
		ValvobexStickerPagerAdapter adapter = new ValvobexStickerPagerAdapter(activity, stickerPack, this);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		ValvobexCirclePageIndicator pageIndicator = (ValvobexCirclePageIndicator) popUpView.findViewById(ValvobexResources.getResourceId("id/valvobexPageIndicator"));
		pageIndicator.setViewPager(pager);
		pageIndicator.setCurrentItem(0);
	}

	private void addStickerPack(final ValvobexStickerPack stickerPack, LinearLayout toolbar) {
		final View button = activity.getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_sticker_toolbar_item"), null);
		// The icon loads asynchronously and its callback posts to runOnUiThread before touching
		// the ImageView. Pack buttons use id/scringoImage2, while the recent and store buttons use
		// id/valvobexImage.
		new ValvobexCachedImageFetcher(activity, stickerPack.icon, new ValvobexImageFetcherListener() {
			@Override
			public void onImageFetched(ValvobexImageFetcher imageFetcher, final Bitmap bitmap) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ImageView imageView = (ImageView) button.findViewById(ValvobexResources.getResourceId("id/scringoImage2"));
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		}, false).start();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clearAllStickerPacksBg();
				View layout = button.findViewById(ValvobexResources.getResourceId("id/scringoLayout4"));
				layout.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_sticker_bg_selected"));
				layout.setPadding(0, 0, 0, 0);
				setActivePack(stickerPack);
			}
		});
		toolbar.addView(button);
	}

	protected void clearAllStickerPacksBg() {
		LinearLayout toolbar = (LinearLayout) popUpView.findViewById(ValvobexResources.getResourceId("id/valvobexStickerToolbar"));
		// Covers every toolbar child, including the recent and store buttons, so each inflated
		// toolbar item must contain a scringoLayout4 view.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View button = (View) toolbar.getChildAt(i);
			View layout = button.findViewById(ValvobexResources.getResourceId("id/scringoLayout4"));
			layout.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_sticker_bg_normal"));
			layout.setPadding(0, 0, 0, 0);
		}
	}

	private void setStickerIcon(boolean value) {
		// true shows the smiley, meaning the panel is closed and a tap opens it; false shows the
		// keyboard icon, meaning the panel is open and a tap returns to the soft keyboard.
		if (value) {
			stickersButton.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_smiley"));
		} else {
			stickersButton.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_keyboard"));
		}
	}

	@Override
	public void stickerClicked(ValvobexSticker sticker) {
		// Closes the panel and the soft keyboard, hands the sticker to the outer listener, then
		// records it as recent; duplicates are skipped by URL.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			setStickerIcon(true);
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		listener.stickerClicked(sticker);
		ValvobexStickerController.instance.addStickerToRecent(sticker);
	}

	/**
	 * Closes the panel if it is showing. Returns true only when it had to close it, and false when
	 * the panel was already hidden.
	 */
	public boolean isSpecialKeyboardOpen() {
		boolean ret = true;
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			setStickerIcon(true);
		} else {
			ret = false;
		}
		return ret;
	}

	public Bitmap getPhotoFromIntent(Activity activity, Intent data) {
		// Relies on fileName stored by the camera button, so it follows an image intent started
		// from that button; the activity parameter shadows the field.
		Bitmap imageBitmap = ValvobexImageUtils.getPhotoFromIntent(activity, data, ValvobexImageUtils.ResizeMode.LARGE, fileName);
		return imageBitmap;
	}
}
