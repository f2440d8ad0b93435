/*
 * Binds each Batch in the list to an inflated item_question row, showing its title, summary and
 * answer count. The layout mode is fixed in the constructor and used only in onCreateViewHolder,
 * so the grid's line limit is set once per holder and onBindViewHolder only fills in text. The
 * answer count goes through a plurals resource, so the wording follows the number.
 */
package com.albenia.demoapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Batch;

import java.util.ArrayList;

/**
 * Lists the QnA questions (a Batch each): title, description and the number of answers. Mode 1
 * is the grid, where descriptions are cut to a few lines; mode 2 is the list.
 */
public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder> {

    private static final int GRID_DESCRIPTION_LINES = 3;

    private Context context;
    private ArrayList<Batch> items;
    /**
     * Has no setter, so holders made while this adapter lives all share one mode.
     */
    private int mode;

    public QuestionsAdapter(Context context, ArrayList<Batch> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    /**
     * Replaces the shown list (null shows nothing) and redraws it.
     */
    public void setItems(ArrayList<Batch> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads a null items list.
        return items == null ? 0 : items.size();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        // Set here and not at bind time, because recycled holders keep this setting and the mode
        // never changes; other modes keep the layout's own line setting.
        if (mode == 1) {
            holder.description.setMaxLines(GRID_DESCRIPTION_LINES);
            holder.description.setEllipsize(TextUtils.TruncateAt.END);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        Batch question = items.get(position);
        holder.title.setText(question.getTitle());
        holder.description.setText(question.getSummary());
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 1 and 5 can get different wording with the number filled in.
        int answers = question.getTotalCount();
        holder.answers.setText(context.getResources()
                .getQuantityString(R.plurals.question_answers_count, answers, answers));
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        TextView answers;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.question_title);
            description = (TextView) itemView.findViewById(R.id.question_description);
            answers = (TextView) itemView.findViewById(R.id.question_answers);
        }
    }
}
