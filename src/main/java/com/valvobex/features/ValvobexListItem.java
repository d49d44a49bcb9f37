package com.valvobex.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.features.profile.ValvobexProfileBridge;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexAppImage;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexImageUtils;

/**
 * A row of a menu-like screen: an image (or the application image), a title,
 * a description, a badge and an optional button connecting a social network.
 */
public class ValvobexListItem extends RelativeLayout {

    public ValvobexListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(ValvobexResources.getResourceId("layout/valvobex_list_item"), this);
    }

    /**
     * Shows the application image instead of the plain image.
     */
    public void setIsAppImage(boolean isAppImage) {
        findViewById(ValvobexResources.getResourceId("id/valvobexListItemAppImage")).setVisibility(isAppImage ? View.VISIBLE : View.GONE);
        findViewById(ValvobexResources.getResourceId("id/valvobexListItemImage")).setVisibility(isAppImage ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the application image.
     *
     * @param listener Called when the image is fetched, may be null.
     */
    public void setAppImage(ValvobexImageRepositoryListener listener) {
        ValvobexAppImage appImage = (ValvobexAppImage) findViewById(ValvobexResources.getResourceId("id/valvobexListItemAppImage"));
        appImage.setImageBackground();
        appImage.setImage(listener);
    }

    public void setImage(int drawableId, boolean round) {
        ImageView image = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexListItemImage"));
        if (round) {
            image.setImageBitmap(ValvobexImageUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), drawableId), 5));
        } else {
            image.setImageResource(drawableId);
        }
    }

    public void setText1(String text) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoListItemText1"))).setText(text);
    }

    public void setText2(String text) {
        ((TextView) findViewById(ValvobexResources.getResourceId("id/scringoListItemText2"))).setText(text);
    }

    /**
     * Shows the number in the badge, or hides the badge when it is 0.
     */
    public void setBadge(int number) {
        TextView badge = (TextView) findViewById(ValvobexResources.getResourceId("id/scringoListItemText3"));
        if (number > 0) {
            badge.setText("" + number);
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a button connecting the given social network.
     *
     * @param network "facebook" or "twitter"; null hides the button.
     */
    public void setConnectButton(final Activity activity, final String network) {
        Button button = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexListItemButton"));
        if (network == null) {
            button.setVisibility(View.GONE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        if (network.equals("facebook")) {
            button.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_facebook_button"));
        } else {
            button.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_twitter_button"));
        }
        button.setText(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_connect_button")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ValvobexProfileBridge.class);
                intent.putExtra("network", network);
                intent.putExtra("action", "login");
                intent.putExtra("replaceDetails", false);
                activity.startActivityForResult(intent, 102);
            }
        });
    }
}
