/*
 * Shows a five-star rating picker from an inflated layout, where tapping the n-th star calls
 * setRating(n) and getRating returns the last value stored. setRating keeps the number and
 * repaints the stars so that stars 1 through n show the on drawable and the rest the off drawable.
 * The constructor finds the five star views by id before wiring their listeners, and then starts
 * the picker at five stars.
 */
package com.valvobex.features.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvobex.general.ValvobexResources;

public class ValvobexRateUsView extends LinearLayout {
	/**
	 * Found once in the constructor and reused by every setRating call, so they must be assigned
	 * before setRating first runs.
	 */
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

        /**
         * Last value passed to setRating: 1 to 5 when it comes from a tap, and 5 straight after
         * construction.
         */
        private int rating;

	/**
	 * Used only for the single inflate call in the constructor.
	 */
	private LayoutInflater inflater;

        public ValvobexRateUsView(Context context, AttributeSet attrs) {
            super(context, attrs);

            inflater = LayoutInflater.from(context);

            // Inflating with this view as the root attaches the layout's children here, so the
            // findViewById calls below search them.
            inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_rate_us"), this);

            star1 = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoRateUsStar1"));
            star2 = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoRateUsStar2"));
            star3 = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoRateUsStar3"));
            star4 = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoRateUsStar4"));
            star5 = (ImageView) findViewById(ValvobexResources.getResourceId("id/scringoRateUsStar5"));

            star1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(1);
                }
            });
            star2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(2);
                }
            });
            star3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(3);
                }
            });
            star4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(4);
                }
            });
            star5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(5);
                }
            });

            // Sets both the stored value and the images, so a new picker reads 5 and shows all
            // five stars on before any tap.
            setRating(5);
        }

        /**
         * Each branch sets all five images, so a new rating fully replaces the previous one; for
         * example, setRating(3) turns stars 1 to 3 on and stars 4 and 5 off. A value outside 1 to
         * 5, such as 0 or 6, is still stored in rating but matches no branch, so the images stay
         * as they were.
         */
        protected void setRating(int aRating) {
            rating = aRating;
            if (rating == 1) {
                star1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star2.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star3.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star4.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star5.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
            } else if (rating == 2) {
                star1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star2.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star3.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star4.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star5.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
            } else if (rating == 3) {
                star1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star2.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star3.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star4.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
                star5.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
            } else if (rating == 4) {
                star1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star2.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star3.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star4.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star5.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_off"));
            } else if (rating == 5) {
                star1.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star2.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star3.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star4.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
                star5.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_rate_us_on"));
            }
        }

        /**
         * Returns the value from the latest setRating call, which is 5 until a star is tapped.
         */
        public int getRating() {
            return rating;
        }
}
