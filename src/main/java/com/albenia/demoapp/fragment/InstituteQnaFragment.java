/*
 * Lists the questions asked about an institute in a RecyclerView, taking them from the hosting
 * HomeActivity. The list can switch between a two-column grid and a vertical list, and a form lets
 * the user ask a new question. updateViewState chooses between the list and an empty or offline
 * message. setQuestions, addQuestion, setUserVisibleHint and closing the ask form end by calling
 * it. User actions go out through QuestionActionListener: a pull to refresh calls
 * onRefreshRequested, and a question that passes readQuestionInput goes to onQuestionSubmitted.
 * Results come back when the host calls setQuestions, addQuestion or the notify methods. All of
 * these need the adapter or layouts built by onCreateView.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.QuestionsAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.albenia.demoapp.course.Batch;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;
import com.albenia.demoapp.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fragment that shows/handles all the ask and answers questions about an
 * institute.
 *
 */
public class InstituteQnaFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach only when the host is a HomeActivity, and cleared in onDetach. While it is
     * null, submitting does nothing and a refresh reaches no host.
     */
    private QuestionActionListener listener;
    private QuestionsAdapter adapter;
    private EditText titleInput;
    private EditText descInput;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Picks both the layout manager and the mode passed to QuestionsAdapter; onClick rebuilds both
     * when the mode changes.
     */
    private int layoutMode = 2;// 1:grid, 2:linear
    private TextView askButton;
    /**
     * Replaced as a whole by setQuestions and by reads from the activity; addQuestion changes it
     * in place and creates it first if it is null.
     */
    private ArrayList<Batch> questions;

    /**
     * Creates a new instance.
     */
    public static InstituteQnaFragment newInstance() {
        return new InstituteQnaFragment();
    }

    /**
     * Does nothing without a view. A null or empty list hides the list and the grid/list switch
     * and shows the error layout. Offline, that layout shows the no-internet text with a refresh
     * button and hides the ask button. Online, it shows emptyStateText and offers the ask button
     * instead. A non-empty list is handed to the adapter, and the list and ask button are shown.
     */
    private void updateViewState(View view, String emptyStateText) {
        if (view == null) {
            return;
        }
        if (questions == null || questions.size() == 0) {
            view.findViewById(R.id.institute_questions_list).setVisibility(View.GONE);
            view.findViewById(R.id.grid_list_layout).setVisibility(View.GONE);
            view.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
            if (NetworkUtils.getConnectionType() == 0) {
                ((TextView) view.findViewById(R.id.empty)).setText(getActivity()
                        .getResources().getString(R.string.internet_not_available));
                view.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
                view.findViewById(R.id.question_ask_button).setVisibility(View.GONE);
            } else {
                ((TextView) view.findViewById(R.id.empty)).setText(emptyStateText);
                view.findViewById(R.id.refresh).setVisibility(View.GONE);
                view.findViewById(R.id.question_ask_button).setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setItems(questions);
            view.findViewById(R.id.institute_questions_list).setVisibility(View.VISIBLE);
            view.findViewById(R.id.grid_list_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.error_layout).setVisibility(View.GONE);
            view.findViewById(R.id.question_ask_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE slides the button down by its own height and moves focus to the title field of the
     * opened form; VISIBLE slides it back to its place. Any other value only sets the visibility.
     */
    private void setAskButtonVisibility(int visibility) {
        if (visibility == View.GONE) {
            askButton.animate().translationY(askButton.getHeight());
            titleInput.requestFocus();
        } else if (visibility == View.VISIBLE) {
            askButton.animate().translationY(0);
        }
        askButton.setVisibility(visibility);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                  final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_qna_questions_list, container, false);

        View bgComp = view.findViewById(R.id.app_background_banner);
        if (HomeActivity.blurredBanner != null) {
            Drawable d = new BitmapDrawable(getResources(),
                    HomeActivity.blurredBanner);
            bgComp.setBackground(d);
        } else {
            new NetworkImageLoader(getActivity(), 0)
                    .display(
                            HomeActivity.bannerMedia, bgComp);
        }

        // The first read uses the institute_qna_in_backend key together with the paging URL. A
        // null result is shown as the empty state by updateViewState.
        if (getActivity() != null) {
            questions = ((HomeActivity) getActivity())
                    .getQuestions("institute_qna_in_backend");
            nextPageUrl = ((HomeActivity) getActivity()).getQnaNextUrl();
        }

        askButton = (TextView) view.findViewById(R.id.question_ask_button);
        progressLayout = (LinearLayout) view.findViewById(R.id.progressBarLL);

        titleInput = (EditText) view
                .findViewById(R.id.institute_qna_question_title);
        descInput = (EditText) view.findViewById(R.id.institute_qna_question_desc);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.questions_list_swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);

        // A fresh instance has layoutMode 2, so the list starts as a vertical linear list.
        if (layoutMode == 1) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false);
        }
        RecyclerView questionsList = (RecyclerView) view
                .findViewById(R.id.institute_questions_list);
        questionsList.setLayoutManager(layoutManager);
        // The spacing decoration is added only here, and it stays on the view when onClick swaps
        // layout managers.
        questionsList
                .addItemDecoration(new GridSpacingDecoration(2, 5, false));
        adapter = new QuestionsAdapter(
                getActivity(), questions, layoutMode);
        questionsList.setAdapter(adapter);
        questionsList.addOnScrollListener(scrollListener);
        updateLayoutModeViews(getContext(), view, layoutMode);

        askButton.setOnClickListener(this);
        view.findViewById(R.id.refresh).setOnClickListener(this);
        view.findViewById(R.id.view_into_grid).setOnClickListener(this);
        view.findViewById(R.id.view_into_list).setOnClickListener(this);
        view.findViewById(R.id.question_ask_cross).setOnClickListener(this);
        view.findViewById(R.id.institute_qna_button_ask_submit).setOnClickListener(this);

        // The loading text shows only while the list is empty and the device is online; offline,
        // updateViewState shows the no-internet message instead.
        updateViewState(view, getString(R.string.loading));
        return view;
    }

    @Override
    public void onRefresh() {
        // Only setQuestions stops the refresh spinner, so the indicator keeps spinning until it is
        // called.
        if (listener != null) {
            listener.onRefreshRequested();
        }
        // Offline nothing is asked, so the refresh ends here and the page says why.
        if (NetworkUtils.getConnectionType() == 0) {
            setQuestions(questions, nextPageUrl);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // Only a HomeActivity host is cast; any other host leaves both listeners null and does
            // not fail. A HomeActivity that does not implement QuestionActionListener makes the
            // cast throw, and that is rethrown with an explanatory message.
            if (context instanceof HomeActivity) {
                listener = (QuestionActionListener) context;
            }
            baseListener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement QuestionActionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenId = 3;
    }

    /**
     * Adds the given question at the top of the list and refreshes the view.
     */
    public void addQuestion(Batch question) {
        // Creating the list lets a question arrive before any list was loaded.
        if (questions == null) {
            questions = new ArrayList<>();
        }
        questions.add(0, question);
        // Needs the adapter built in onCreateView. After the insert the list is non-empty, so
        // updateViewState takes its list branch and the Loading... text is never shown.
        adapter.notifyItemInserted(0);
        adapter.notifyDataSetChanged();
        View view = getView();
        updateViewState(view, "Loading...");
        if (view != null) {
            RecyclerView questionsList = (RecyclerView) view
                    .findViewById(R.id.institute_questions_list);
            questionsList.scrollToPosition(0);
            // Closes the ask form and brings the ask button back, with the list scrolled to the
            // new question at the top.
            view.findViewById(R.id.qna_ask_layout).setVisibility(View.GONE);
            setAskButtonVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the questions list and the url of the next page.
     */
    public void setQuestions(ArrayList<Batch> questions, String nextPageUrl) {
        // progressLayout is used without a null check, so this must run after onCreateView. The
        // spinner is stopped only if the swipe layout exists.
        progressLayout.setVisibility(View.GONE);
        this.questions = questions;
        loading = false;
        this.nextPageUrl = nextPageUrl;
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        updateViewState(getView(), "Couldn't find related Qna for you");
    }

    /**
     * Reads the input from user and verifies it.
     *
     * @return The created question, or null if the input is invalid
     */
    public Batch readQuestionInput() {
        // The checks run in order and stop at the first failure, which sets an error on that
        // field, focuses it and leaves the result null. The order is: blank title, one-word title,
        // a title character other than letters, digits, space and $%&*()+-/?!#'". , and then a
        // blank description. For example "What are the fees?" passes, "Fees" fails as one word,
        // and "Fees: how much" fails on the colon.
        Batch question = null;
        String title = titleInput.getText().toString().trim();
        if (title.trim().length() <= 0) {
            titleInput.setError(getString(R.string.QUESTION_TITLE_EMPTY));
            titleInput.requestFocus();
        } else {
            // The title is already trimmed, so splitting on whitespace counts its words, and a
            // single word is written back without surrounding spaces. A tab between two words
            // passes this check but fails the character check below, since only the space is
            // allowed.
            String[] strarr = title.split("\\s+");
            if (strarr.length == 1) {
                titleInput.setError(getString(R.string.QNA_TITLE_ERROR_SHORT_TITLE));
                titleInput.setText(strarr[0]);
                titleInput.requestFocus();
            } else {
                Pattern pattern = Pattern.compile("[^a-z0-9 $%&*()+\\-/?!#'\".]",
                        Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(title);
                if (matcher.find()) {
                    titleInput
                            .setError(getString(R.string.QNA_TITLE_ERROR_SPECIAL_CHARACTER));
                    titleInput.requestFocus();
                } else {
                    // The title is stored trimmed, but the description is stored as typed; only
                    // its blankness is checked.
                    String desc = descInput.getText().toString();
                    if (desc.trim().length() <= 0) {
                        descInput.setError(getString(R.string.QUESTION_TEXT_EMPTY));
                        descInput.requestFocus();
                    } else {
                        question = new Batch();
                        question.setTitle(title);
                        question.setDescription(desc);
                    }
                }
            }
        }
        return question;
    }

    /**
     * The inputs are cleared and the form closed only when a listener exists to take the question.
     * Otherwise nothing happens and the typed text stays.
     */
    public void submitQuestion() {
        Batch question = readQuestionInput();

        if (question != null) {
            if (listener != null) {
                titleInput.setText("");
                descInput.setText("");
                if (getView() != null) {
                    getView().findViewById(R.id.qna_ask_layout).setVisibility(View.GONE);
                }
                listener.onQuestionSubmitted(question);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both listener references keeps callbacks from reaching an activity the fragment
        // no longer belongs to.
        baseListener = null;
        listener = null;
        System.gc();
    }

    /**
     * Forwards the inserted position to the adapter.
     *
     * @param position The inserted position
     */
    public void notifyItemInserted(int position) {
        // Needs the adapter built by onCreateView.
        adapter.notifyItemInserted(position);
    }

    /**
     * Forwards the changed position to the adapter.
     *
     * @param position The modified item's position
     */
    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Each time the page comes into view, the list and paging URL are read again from the activity
     * under the institute_qna key. The current empty-state text is passed back, so the shown
     * message does not change.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            questions = ((HomeActivity) getActivity())
                    .getQuestions("institute_qna");
            nextPageUrl = ((HomeActivity) getActivity()).getQnaNextUrl();
            if (getView() != null) {
                updateViewState(getView(), ((TextView) getView().findViewById(R.id.empty)).getText().toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        View view = getView();

        switch (v.getId()) {
            // Offline the tap does nothing here; online it reads the list and paging URL from the
            // activity again.
            case R.id.refresh:
                if (NetworkUtils.getConnectionType() != 0) {
                    questions = ((HomeActivity) getActivity())
                            .getQuestions("institute_qna");
                    nextPageUrl = ((HomeActivity) getActivity()).getQnaNextUrl();
                }
                break;
            case R.id.question_ask_button:
                // Opens the ask form only when it is closed, hiding the empty-state text and
                // sliding the ask button away.
                if (view != null) {
                    if (view.findViewById(R.id.qna_ask_layout)
                            .getVisibility() == View.GONE) {
                        view.findViewById(R.id.empty).setVisibility(View.GONE);
                        view.findViewById(R.id.qna_ask_layout).setVisibility(View.VISIBLE);
                        setAskButtonVisibility(View.GONE);
                    }
                }
                break;
            case R.id.view_into_grid:
                // Switching to grid builds a two-column manager and a new adapter in mode 1 over
                // the same list. A tap on the mode already in use changes nothing; the list switch
                // below works the same way with mode 2.
                if (view != null && layoutMode != 1) {
                    layoutMode = 1;
                    RecyclerView questionsList = (RecyclerView) view
                            .findViewById(R.id.institute_questions_list);
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                    questionsList.setLayoutManager(layoutManager);
                    adapter = new QuestionsAdapter(
                            getActivity(), questions, 1);
                    questionsList.setAdapter(adapter);
                }
                break;
            case R.id.view_into_list:
                if (view != null && layoutMode != 2) {
                    layoutMode = 2;
                    RecyclerView questionsList = (RecyclerView) view
                            .findViewById(R.id.institute_questions_list);
                    layoutManager = new LinearLayoutManager(getActivity(),
                            LinearLayoutManager.VERTICAL, false);
                    questionsList.setLayoutManager(layoutManager);
                    adapter = new QuestionsAdapter(
                            getActivity(), questions, 2);
                    questionsList.setAdapter(adapter);
                }
                break;

            // Closing the form hides the keyboard, restores the ask button and the empty text, and
            // reruns updateViewState, which shows either the list or the empty message.
            case R.id.question_ask_cross:
                if (view != null) {
                    Utils.hideKeyboard(getActivity());
                    setAskButtonVisibility(View.VISIBLE);
                    view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.qna_ask_layout)
                            .setVisibility(View.GONE);
                    updateViewState(getView(), "Couldn't find related Qna for you");
                }
                break;
            case R.id.institute_qna_button_ask_submit:
                submitQuestion();
                break;

        }
        // Runs after every click, including ids not handled above, with the current layoutMode and
        // a view that may be null.
        updateLayoutModeViews(getContext(), getView(), layoutMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the loading flag on pause, as setQuestions does.
        loading = false;
    }

    /**
     * Activities hosting this fragment must implement this interface which delegates
     * user actions to the hosting activity.
     */
    public interface QuestionActionListener extends BaseFragmentListener {
        public void onQuestionAdded(Batch question);

        /**
         * Called when a question is submitted.
         *
         * @param question - question to be submitted.
         */
        public void onQuestionSubmitted(Batch question);

        /**
         * Called from onRefresh when the user pulls to refresh.
         */
        public void onRefreshRequested();

        /**
         * @param from Original position
         * @param to   Target position
         */
        public void onQuestionsMoved(int from, int to);
    }


}
