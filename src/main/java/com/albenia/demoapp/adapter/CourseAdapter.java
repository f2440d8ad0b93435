/*
 * Renders Course cards in a RecyclerView. Each card shows the name, the degree, up to six optional
 * fields, and an apply button, plus a detail panel that replaces the image while the course is
 * expanded. createCourseViewHolder builds the holders and bindCourse fills them. setCourses
 * refills the list and expands the first course, and tapping a card's image area expands that
 * course, collapses the others and rebinds all rows. The apply button's busy state follows
 * Course.applying through setApplyState, and taps on courses not yet applied go to the hosting
 * activity as a CoursesFragment.CourseInteractionListener.
 */
package com.albenia.demoapp.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.fragment.CoursesFragment;

import java.util.ArrayList;

/**
 * Course cards with an apply button and one expanded detail panel. The expanded state lives on
 * each Course through setExpanded and isExpanded.
 */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private String allLabel = "All";
    private Activity activity;
    private ArrayList<Course> courseList;
    /**
     * Holds the list most recently passed to setCourses.
     */
    private ArrayList<Course> lastCourses;
    /**
     * Stays null until setCourses runs; while it is non-null, bindCourse writes the course label
     * into groupName.
     */
    private String selectedFilter;
    public CourseAdapter(Activity activity, ArrayList<Course> queue) {

        this.activity = activity;
        // The caller's list is kept by reference, and setCourses clears and refills this same
        // list.
        this.courseList = queue;
    }

    // while busy the apply button fades out and the progress bar is shown instead
    private void setApplyState(boolean isBusy, final CourseViewHolder holder) {
        if (isBusy) {
            // The button is disabled at once, so it ignores taps during the fade; the swap to the
            // progress bar waits for the alpha animation to end.
            holder.applyButton.setEnabled(false);
            holder.applyButton.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    holder.applyButton.setVisibility(View.GONE);
                    holder.applyProgress.setVisibility(View.VISIBLE);
                }
            }).start();
        } else {
            // The button is re-enabled before the fade-in, and the progress bar is hidden only
            // when the animation ends.
            holder.applyButton.setEnabled(true);
            holder.applyButton.animate().alpha(1f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    holder.applyButton.setVisibility(View.VISIBLE);
                    holder.applyProgress.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    @Override
    public CourseAdapter.CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CourseAdapter.CourseViewHolder holder, int position) {
        bindCourse(holder, position);
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        /**
         * The constructor sets nothing; createCourseViewHolder assigns every field after building
         * the holder.
         */
        TextView groupName, courseLabel, degreeText, degreeLabel, seatsText, examsText, eligibilityText, durationText, feesText, detailsText;
        View seatsLabel, examsLabel, eligibilityLabel, durationLabel, feesLabel, detailsLabel;
        Button applyButton;
        CoursesFragment.CourseInteractionListener applyListener;
        ProgressBar applyProgress;
        ImageView courseImage;
        FrameLayout detailLayout;
        LinearLayout imageLayout;

        public CourseViewHolder(View itemView) {
            super(itemView);

        }
    }

    public void bindCourse(final CourseViewHolder convertView, final int position){

        final CourseViewHolder holder = convertView;
        final Course c = courseList.get(position);

        if (selectedFilter != null) {
            // When no filter is set, groupName is left with whatever text the view already held.
            holder.groupName.setText(c.getLabel());
        }

        // The literal text "null", in any case, is treated as missing and gives an empty label.
        if (c.name != null && !c.name.equalsIgnoreCase("null"))
            holder.courseLabel.setText(c.name);
        else
            holder.courseLabel.setText("");

        if (c.degree != null && !c.degree.equalsIgnoreCase("null")) {
            holder.degreeText.setText(c.degree);
            // Only when collegeId is "8456" does degreeLabel change, to "Diploma" if the degree
            // text contains "Diploma" (case-sensitive) and to "Degree" otherwise.
            if (AppConfig.collegeId != null && AppConfig.collegeId.equalsIgnoreCase("8456")) {
                if (c.degree.contains("Diploma"))
                    holder.degreeLabel.setText("Diploma");
                else
                    holder.degreeLabel.setText("Degree");
            }
        } else {
            holder.degreeText.setText("");
        }

        // counts of visible fields, used to size the degree and exams columns
        int fieldCount = 0;
        // A field is shown only when its value is non-null and is not "-", "null" or "none",
        // ignoring case; seats is tested without isEmpty.
        if (c.seats != null && !c.seats.equalsIgnoreCase("-") && !c.seats.equalsIgnoreCase("null") && !c.seats.equalsIgnoreCase("none")) {
            holder.seatsText.setText(c.seats);
            holder.seatsText.setVisibility(View.VISIBLE);
            holder.seatsLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
        } else {
            holder.seatsText.setVisibility(View.GONE);
            holder.seatsLabel.setVisibility(View.GONE);
        }

        if (c.examRequired != null && !c.examRequired.isEmpty() && !c.examRequired.equalsIgnoreCase("-") && !c.examRequired.equalsIgnoreCase("null") && !c.examRequired.equalsIgnoreCase("none")) {
            holder.examsText.setText(c.examRequired);
            holder.examsText.setVisibility(View.VISIBLE);
            holder.examsLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
        } else {
            holder.examsText.setVisibility(View.GONE);
            holder.examsLabel.setVisibility(View.GONE);
        }

        if (c.eligibility != null && !c.eligibility.isEmpty() && !c.eligibility.equalsIgnoreCase("-") && !c.eligibility.equalsIgnoreCase("null") && !c.eligibility.equalsIgnoreCase("none")) {
            // Eligibility is stored as the view's tag rather than its text.
            holder.eligibilityText.setTag(c.eligibility);
            holder.eligibilityText.setVisibility(View.VISIBLE);
            holder.eligibilityLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
        } else {
            holder.eligibilityText.setVisibility(View.GONE);
            holder.eligibilityLabel.setVisibility(View.GONE);
        }

        // detailCount counts only details, duration and fees, so it ranges from 0 to 3. fieldCount counts all
        // six fields.
        int detailCount = 0;
        if (c.description != null && !c.description.isEmpty() && !c.description.equalsIgnoreCase("-") && !c.description.equalsIgnoreCase("null") && !c.description.equalsIgnoreCase("none")) {
            holder.detailsText.setTag(c.description);
            // The description is kept as a tag on both the details view and the course label.
            holder.courseLabel.setTag(c.description);
            holder.detailsText.setVisibility(View.VISIBLE);
            holder.detailsLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
            ++detailCount;
        } else {
            holder.detailsText.setVisibility(View.GONE);
            holder.detailsLabel.setVisibility(View.GONE);
        }

        if (c.duration != null && !c.duration.isEmpty() && !c.duration.equalsIgnoreCase("-") && !c.duration.equalsIgnoreCase("null") && !c.duration.equalsIgnoreCase("none")) {
            holder.durationText.setText(c.duration);
            holder.durationText.setVisibility(View.VISIBLE);
            holder.durationLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
            ++detailCount;
        } else {
            holder.durationText.setVisibility(View.GONE);
            holder.durationLabel.setVisibility(View.GONE);
        }

        if (c.fees != null && !c.fees.isEmpty() && !c.fees.equalsIgnoreCase("-") && !c.fees.equalsIgnoreCase("null") && !c.fees.equalsIgnoreCase("none")) {
            holder.feesText.setText(c.fees);
            holder.feesText.setVisibility(View.VISIBLE);
            holder.feesLabel.setVisibility(View.VISIBLE);
            ++fieldCount;
            ++detailCount;
        } else {
            holder.feesText.setVisibility(View.GONE);
            holder.feesLabel.setVisibility(View.GONE);
        }

        // The row starts in the idle state; a progress bar left visible by a recycled row is
        // hidden at once instead of waiting for the fade's end action.
        setApplyState(false, holder);
        if (holder.applyProgress.getVisibility() == View.VISIBLE) {
            holder.applyProgress.setVisibility(View.GONE);
        }
        // The button carries its Course as a tag.
        holder.applyButton.setTag(c);

        // applied picks the label and color. applying, which is set on tap, picks the busy state
        // below.
        if (c.applied) {
            holder.applyButton.setText("Applied");
            holder.applyButton.setBackgroundColor(activity.getResources().getColor(R.color.applied_color));
        }
        else {
            holder.applyButton.setText("Apply Now");
            holder.applyButton.setBackgroundColor(activity.getResources().getColor(R.color.primary_orange));
        }
        if (holder.applyButton.getVisibility() == View.GONE)
            holder.applyButton.setVisibility(View.VISIBLE);


        // Three or more visible fields widen the degree column. For example, seats, exams and fees
        // give fieldCount 3 and weight 0.68, while two fields give 0.42.
        if (fieldCount > 2) {
            holder.degreeText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.68f));
        } else {
            holder.degreeText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.42f));
        }

        // detailCount reaches 3 only when details, duration and fees are all shown, and only then
        // does the exams column get weight 0.68.
        if (detailCount > 2) {
            holder.examsText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.68f));
        } else {
            holder.examsText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.42f));
        }

        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (c.applied) {
                    // The toast is recoloured after show; toast.getView() can return null, so it
                    // is checked first, and API 23 and later use the getColor overload that takes
                    // a theme.
                    Toast toast =  Toast.makeText(activity, "Already Applied", Toast.LENGTH_SHORT);
                    toast.show();
                    View toastView = toast.getView();
                    if(toastView != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            toastView.setBackgroundColor(activity.getResources().getColor(R.color.applied_color, null));
                        else
                            toastView.setBackgroundColor(activity.getResources().getColor(R.color.applied_color));
                    }
                }
                else {
                    // applying stays on the Course, so a rebind of this row shows it busy until
                    // the flag is cleared.
                    c.applying = true;
                    setApplyState(true, holder);
                    // applyListener is the hosting activity, and it receives the Course to apply
                    // for.
                    holder.applyListener.onCourseSelected(c);
                }
            }
        });
        // This second call replaces the idle fade started above, so the row ends in the state that
        // applying selects.
        if (c.applying)
            setApplyState(true, holder);
        else
            setApplyState(false, holder);

        // The position is stored as a tag so the click handler can read it back; it is the
        // position from the latest bind.
        holder.imageLayout.setTag(position);
        if(c.isExpanded()) {
            holder.detailLayout.setVisibility(View.VISIBLE);
            holder.courseImage.setVisibility(View.INVISIBLE);
        } else {
            holder.detailLayout.setVisibility(View.GONE);
            holder.courseImage.setVisibility(View.VISIBLE);
        }
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.courseImage.setVisibility(View.INVISIBLE);
                holder.detailLayout.setVisibility(View.VISIBLE);
                // The tag is turned back into an int through its string form, so pos is the bound
                // position of the tapped card.
                int pos = Integer.parseInt(v.getTag().toString());

                // only the tapped course stays expanded
                int size = courseList.size();
                // Every course is set, not only the tapped one, so exactly one course is expanded
                // after the loop.
                for(int i = 0; i< size; i++)
                {
                    if(i == pos)
                        courseList.get(i).setExpanded(true);
                    else
                        courseList.get(i).setExpanded(false);
                }
                // Rebinding every row lets each card match its course's expanded flag, which
                // collapses the card that was open before.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the contents and expands only index 0; for example, three courses give index 0
     * expanded and indices 1 and 2 collapsed, and an empty list leaves the loop with nothing to
     * do.
     */
    public void setCourses(ArrayList<Course> courses, String filter) {
        // courseList is the list the constructor received, so clearing it also changes that list
        // for the caller.
        courseList.clear();
        courseList.addAll(courses);
        selectedFilter = filter;
        int size = courseList.size();

        for(int i = 0; i< size; i++)
        {
            if(i == 0)
                courseList.get(i).setExpanded(true);
            else
                courseList.get(i).setExpanded(false);
        }
        // The passed list itself is kept, not the refilled courseList.
        lastCourses = courses;
        notifyDataSetChanged();
    }




    public CourseViewHolder createCourseViewHolder(ViewGroup parent, int viewType){

        final CourseViewHolder holder;

        // Every row uses item_course; viewType is not used.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_course, parent, false);
        holder  = new CourseViewHolder(v);
        holder.groupName = (TextView) v.findViewById(R.id.course_group_name);
        holder.courseLabel = (TextView) v.findViewById(R.id.course_label);
        holder.degreeText = (TextView) v.findViewById(R.id.text_course_degree);
        holder.degreeLabel = (TextView) v.findViewById(R.id.degree_label);
        holder.seatsText = (TextView) v.findViewById(R.id.text_course_seats);
        holder.seatsLabel = v.findViewById(R.id.label3);
        holder.eligibilityText = (TextView) v.findViewById(R.id.text_course_eligibility);
        holder.eligibilityLabel = v.findViewById(R.id.label4);
        holder.examsText = (TextView) v.findViewById(R.id.text_course_exams);
        holder.examsLabel = v.findViewById(R.id.label5);
        holder.durationText = (TextView) v.findViewById(R.id.text_course_duration);
        holder.durationLabel = v.findViewById(R.id.label6);
        holder.feesText = (TextView) v.findViewById(R.id.text_course_fees);
        holder.feesLabel = v.findViewById(R.id.label7);
        holder.detailsText = (TextView) v.findViewById(R.id.text_course_details);
        holder.detailsLabel = v.findViewById(R.id.label8);
        holder.applyButton = (Button) v.findViewById(R.id.apply_button);
        holder.applyProgress = (ProgressBar) v.findViewById(R.id.apply_progress);
        holder.detailLayout = (FrameLayout) v.findViewById(R.id.course_item_detail);
        holder.imageLayout = (LinearLayout) v.findViewById(R.id.course_item_imageLL);
        holder.courseImage = (ImageView) v.findViewById(R.id.course_item_image);
        // The hosting activity is cast here, so an activity that does not implement
        // CourseInteractionListener throws ClassCastException when the first holder is created.
        holder.applyListener = (CoursesFragment.CourseInteractionListener) activity;
        // The holder is also stored as the row view's tag.
        v.setTag(holder);
        return holder;
    }
}
