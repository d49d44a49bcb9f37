/*
 * Feeds quiz rows to an Android list view: a caller passes in a list through setItems, and the
 * view then asks getCount and getView for each row. getView inflates the item layout only when no
 * recycled row is offered, and it caches the row's three text views in a holder kept as the row's
 * tag so reused rows skip the lookups. Each row shows the quiz name, an optional description, and
 * a button labelled unlock or play depending on the lock state.
 */
package com.valvobex.features.quiz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvobex.api.ValvobexQuiz;
import com.valvobex.general.ValvobexResources;

import java.util.List;

/**
 * An {@link android.widget.Adapter} for the list of quizzes.
 */
public class ValvobexQuizzesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List <ValvobexQuiz> items;
    /**
     * Shared holder that is reassigned on every getView call, so it only belongs to the row
     * currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * Kept to resolve string resources for the button label.
     */
    private ValvobexQuizzesActivity activity;

    /**
     * Creates a new adapter.
     * 
     * @param activity Calling {@link android.app.Activity} of this context.
     */
    public ValvobexQuizzesAdapter(ValvobexQuizzesActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Sets a list of {@link ValvobexQuiz} object as the datasource for this adapter.
     * 
     * @param items List of {@link ValvobexQuiz} object.
     */
    public void setItems(List <ValvobexQuiz> items) {
        // Stores the list reference as given; getCount and getView read it on each call and treat
        // null as an empty list.
        this.items = items;
    }

    public int getCount() {
        return (items == null ? 0 : items.size());
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (ViewGroup) this.inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_quiz_item"), null);
            this.viewHolder = new ViewHolder();
            this.viewHolder.title = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText1"));
            this.viewHolder.subtitle = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/scringoText2"));
            this.viewHolder.button = (TextView) convertView.findViewById(ValvobexResources.getResourceId("id/valvobexQuizButton"));
            convertView.setTag(this.viewHolder);
        } else {
            // A recycled row already carries its holder as its tag, so no inflation or view
            // lookups happen on this path.
            this.viewHolder = (ViewHolder) convertView.getTag();
        }
        if (this.items != null) {
            ValvobexQuiz quiz = this.items.get(position);
            if (quiz.name != null) {
                this.viewHolder.title.setText(quiz.name);
            }
            // Visibility is set in both branches because a recycled row may still be hidden or
            // shown from its previous quiz; an empty description hides the line just as null does.
            if (quiz.description != null && !quiz.description.equals("")) {
                this.viewHolder.subtitle.setVisibility(View.VISIBLE);
                this.viewHolder.subtitle.setText(quiz.description);
            } else {
                this.viewHolder.subtitle.setVisibility(View.GONE);
            }
            if (quiz.isLocked) {
                this.viewHolder.button.setText(this.activity.getString(ValvobexResources.getResourceId("string/valvobex_text_unlock")));
            } else {
                this.viewHolder.button.setText(this.activity.getString(ValvobexResources.getResourceId("string/valvobex_text_play")));
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public TextView button;
    }
}
