/*
 * Lists the chat room topics held by the ValvobexChatroomController singleton. The adapter reads
 * the controller's topic list directly on every call, and this activity, registered as an observer
 * from onCreate until onDestroy, tells the adapter to refresh when the controller reports new
 * topics or a topic update, and also on every resume. The progress bar stays on until the
 * controller reports that it has data. A row click opens the topic with request code 101, so a
 * RESULT_OK from that screen closes this one through the inherited result handler.
 */
package com.valvobex.features.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvobex.api.ValvobexTopic;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexChatroomControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexTimeUtils;

/**
 * Activity listing the chat room (blog) topics. A click opens the topic.
 */
public class ValvobexChatroomActivity extends ValvobexFeatureActivity implements ValvobexChatroomControllerObserver {

    /**
     * Holds no data itself; every count and item comes from the controller's current topic list.
     */
    private TopicsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ValvobexResources.getResourceId("layout/valvobex_topics"));

        ValvobexChatroomController.registerObserver(this);
        // A view of the "blog" feature is logged each time this screen is created.
        ValvobexEventLogger.instance.addFeatureViewedEvent("blog");

        // The title is the name the application data gives the "blog" feature, or "Blog" when it
        // has none.
        initTitleBar("blog", "Blog");

        ListView listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
        adapter = new TopicsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The topic is read from the controller at click time, so the position is taken
                // against its current list.
                ValvobexTopic topic = (ValvobexTopic) adapter.getItem(position);
                Intent intent = new Intent(ValvobexChatroomActivity.this, ValvobexTopicActivity.class);
                intent.putExtra("topicId", topic.id);
                intent.putExtra("isClean", false);
                startActivityForResult(intent, 101);
            }
        });

        // The progress bar starts on only while getGotData is false; updateList turns it off once
        // data has arrived.
        ValvobexChatroomController.instance.getDataIfNecessary();

        ValvobexDisplayUtils.setProgressBar(this, !ValvobexChatroomController.instance.getGotData());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made while another screen, such as an opened
        // topic, was in front.
        updateList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller updates its count of new topics each time this list leaves the
        // foreground.
        ValvobexChatroomController.instance.updateNewTopicsNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Since the observer is removed only here, callbacks keep reaching the list while it is
        // paused behind a topic screen.
        ValvobexChatroomController.unregisterObserver(this);
    }

    @Override
    public void gotNewTopics() {
        updateList();
    }

    @Override
    public void gotTopicUpdate(ValvobexTopic curTopic) {
        updateList();
    }

    private void updateList() {
        // Observer callbacks may arrive off the UI thread, so the adapter refresh and the progress
        // bar change are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // The bar is only turned off here, never on, so an update that comes before any
                // data leaves it showing.
                if (ValvobexChatroomController.instance.getGotData()) {
                    ValvobexDisplayUtils.setProgressBar(ValvobexChatroomActivity.this, false);
                }
            }
        });
    }

    private class TopicsAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(ValvobexChatroomActivity.this);

        /**
         * One listener, built from this activity and this adapter, is shared by the image fetches
         * of all rows.
         */
        private ValvobexImageRepositoryListener updateListListener = ValvobexDisplayUtils.getUpdateListListener(ValvobexChatroomActivity.this, this);

        @Override
        public int getCount() {
            // A null topic list counts as empty, so the list shows no rows before the first data
            // arrives.
            return ValvobexChatroomController.instance.getTopics() == null ? 0 : ValvobexChatroomController.instance.getTopics().size();
        }

        @Override
        public Object getItem(int position) {
            // There is no null check because getView and the click only ask for positions below
            // getCount, which is 0 while the list is null.
            return ValvobexChatroomController.instance.getTopics().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row gets id 0; the click listener ignores the id and uses the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder kept as the row's tag saves
            // the findViewById calls when a row is reused.
            if (convertView == null) {
                convertView = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_topics_item"), null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexImage"));
                viewHolder.title = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText1"));
                viewHolder.text = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText2"));
                viewHolder.time = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexTime"));
                viewHolder.commentsImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexCommentsImage"));
                viewHolder.commentsNumber = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexCommentsNumber"));
                viewHolder.likeImage = (ImageView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexLikeImage"));
                viewHolder.likeNumber = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexLikeNumber"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ValvobexTopic topic = (ValvobexTopic) getItem(position);

            // The default icon is set on every bind, so a recycled row never keeps the previous
            // topic's photo while the new one loads or when the topic has none.
            viewHolder.image.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_blog_icon"));
            if (topic.photoUrl != null) {
                ValvobexDisplayUtils.getImage(topic.photoUrl, viewHolder.image, updateListListener);
            }

            viewHolder.title.setText(topic.title);
            viewHolder.text.setText(topic.text);
            // A topic with no time gets an empty string, so a recycled row does not keep the old
            // text.
            viewHolder.time.setText(topic.time == null ? "" : ValvobexTimeUtils.getServerTimeIntervalString(topic.time));

            // Concatenating with "" turns the count into text, for example 7 becomes "7"; passing
            // the int itself to setText would make it be read as a string resource id.
            viewHolder.commentsNumber.setText("" + topic.nComments);
            // Both branches set an icon, so a recycled row always shows this topic's state; hasNew
            // selects the lit comment icon and localIsLike the lit like icon.
            if (topic.hasNew) {
                viewHolder.commentsImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_comment_on"));
            } else {
                viewHolder.commentsImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_comment_off"));
            }

            viewHolder.likeNumber.setText("" + topic.nLikes);
            if (topic.localIsLike) {
                viewHolder.likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_on"));
            } else {
                viewHolder.likeImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_like_off"));
            }

            return convertView;
        }
    }

    /**
     * Holds the views of one row and is stored as that row's tag, so recycled rows reuse these
     * lookups.
     */
    private static class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView text;
        public TextView time;
        public ImageView commentsImage;
        public TextView commentsNumber;
        public ImageView likeImage;
        public TextView likeNumber;
    }
}
