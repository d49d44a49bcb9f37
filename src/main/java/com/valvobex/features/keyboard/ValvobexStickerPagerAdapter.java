/*
 * Splits a sticker pack into pages of at most eight stickers for a ViewPager. Each page is built
 * on demand as a grid backed by a ValvobexStickerKeyboardAdapter that shares the click listener.
 * The page view itself serves as the page key: instantiateItem returns the inflated layout,
 * destroyItem removes that same view, and isViewFromObject compares by identity.
 */
package com.valvobex.features.keyboard;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.valvobex.api.ValvobexSticker;
import com.valvobex.api.ValvobexStickerPack;
import com.valvobex.general.ValvobexResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for all sticker pages
 * @hide
 */
public class ValvobexStickerPagerAdapter extends PagerAdapter {

	private Activity mActivity;
	private ValvobexStickerPack stickerPack;
	private ValvobexStickerClickListener mListener;
	private static final int NO_OF_EMOTICONS_PER_PAGE = 8;

	public ValvobexStickerPagerAdapter(Activity activity,
			ValvobexStickerPack valvobexStickerPack, ValvobexStickerClickListener listener) {
		stickerPack = valvobexStickerPack;
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division: 17 stickers give ceil(17 / 8.0) = 3 pages, and an empty pack gives 0.
		// The double cast avoids integer division, which would truncate 17/8 to 2.
		return (int) Math.ceil(stickerPack.stickers.size()
				/ (double) NO_OF_EMOTICONS_PER_PAGE);

	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View layout = inflater.inflate(ValvobexResources
				.getResourceId("layout/valvobex_sticker_keyboard_page"), null);
		
		// Page 2 covers indexes 16 to 23. The size check ends the last page early, so with 17
		// stickers it holds only index 16.
		int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;
		List<ValvobexSticker> stickersInPage = new ArrayList<ValvobexSticker>();
		for (int i=initialPosition; i<initialPosition+NO_OF_EMOTICONS_PER_PAGE && i<stickerPack.stickers.size(); i++) {
			stickersInPage.add(stickerPack.stickers.get(i));
		}
		GridView grid = (GridView) layout.findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		// The page index is passed along and can be read back through the grid adapter's
		// getPageNumber.
		ValvobexStickerKeyboardAdapter adapter = new ValvobexStickerKeyboardAdapter(mActivity, stickersInPage, position, mListener);
		grid.setAdapter(adapter);
		((ViewPager) collection).addView(layout);
		
		

		return layout;
	}

	// remove the page
	@Override
	public void destroyItem(View view, int pos, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	// the page object is the page layout itself
	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

}
