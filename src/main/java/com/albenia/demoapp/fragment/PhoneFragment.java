/*
 * Collects a user's name and phone number, then a one-time code, and passes each step to the host
 * activity through PhoneAddedListener. onCreateView fills the fields from SharedPreferences and
 * routes keyboard Done actions and button taps to submitPhone or submitOtp. submitPhone checks the
 * name, the phone and the terms checkbox, then saves the values to preferences and to the static
 * HomeActivity.currentUser before calling onPhoneSubmitted. showOtpLayout swaps the phone section
 * for the code section, and submitOtp checks the phone again before sending the phone and code
 * through onOtpSubmitted.
 */
package com.albenia.demoapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.course.EmailCollector;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;

import java.util.HashMap;

public class PhoneFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host is a HomeActivity, and cleared in onDetach, so every call
     * through it is null-checked.
     */
    private PhoneAddedListener listener;
    public EditText nameEditText;
    public EditText phoneEditText;
    /**
     * Static, so it is shared by all instances and holds the field from whichever view was
     * inflated last.
     */
    public static EditText otpEditText;
    private TextInputLayout nameInputLayout;
    private TextInputLayout phoneInputLayout;
    /**
     * Cleaned values written by validatePhone and validateName; the submit methods read them, so a
     * validator must run before these are used.
     */
    private String phone   = "";
    private String           name   = "";

    public static PhoneFragment newInstance() {
        PhoneFragment fragment = new PhoneFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone, container, false);
        // Every new view starts with the verify-tap gate in onClick open.
        AppConfig.isVerifying = false;
        // Prefills both fields with the last values that submitPhone saved, or empty text on first
        // use.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
        String nameSaved = sharedpreferences.getString(getString(R.string.IS_USER_NAME_PREF), "");
        EditText nameEt = view.findViewById(R.id.user_name);
        nameEt.setText(nameSaved);
        String phoneSaved = sharedpreferences.getString(getString(R.string.IS_USER_PHONE_PREF), "");
        EditText phoneRumberEt = view.findViewById(R.id.otp_phone);
        phoneRumberEt.setText(phoneSaved);
        // The keyboard Done action on the phone field takes the same path as the submit button,
        // except that it skips the connection check in onClick.
        phoneRumberEt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                    handled = true;
                }                return handled;

            }
        });
        EditText otpInput = view.findViewById(R.id.user_otp_edit_text);
        otpInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitOtp();
                    handled = true;
                }
                return handled;

            }
        });
        // tandc link
        TextView textViewTermsAndCondition1 = view.findViewById(R.id.text_view_tnc);
        textViewTermsAndCondition1.setClickable(true);
        textViewTermsAndCondition1.setMovementMethod(LinkMovementMethod.getInstance());
        String termsHtml = "I accept the <a href='https://m.campusportal.example/terms-and-conditions/'>terms and conditions </a>.";
        // The link is clickable only because the LinkMovementMethod set above handles touches on
        // the parsed anchor.
        textViewTermsAndCondition1.setText(Html.fromHtml(termsHtml));

        nameEditText = view.findViewById(R.id.user_name);
        phoneEditText = view.findViewById(R.id.otp_phone);
        otpEditText = view.findViewById(R.id.user_otp_edit_text);

        nameInputLayout = view.findViewById(R.id.user_name_til);
        phoneInputLayout = view.findViewById(R.id.otp_phone_til);

        // Typing in either field clears the errors on both layouts, so a stale message never stays
        // beside edited text.
        nameEditText.addTextChangedListener(new ErrorClearingWatcher());
        phoneEditText.addTextChangedListener(new ErrorClearingWatcher());

        view.findViewById(R.id.phone_submit_button).setOnClickListener(this);
        view.findViewById(R.id.verify_user_phone_button).setOnClickListener(this);
        view.findViewById(R.id.resend_otp).setOnClickListener(this);

        return view;
    }

    /**
     * The keyboard is forced visible only if the view actually took focus.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Hosts other than HomeActivity are accepted and simply get no listener, so
            // submissions are then validated and saved but not forwarded.
            if (context instanceof HomeActivity) {
                listener = (PhoneAddedListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement PhoneAddedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // When animations are skipped, an empty Animation with zero duration makes the fragment
        // transition happen at once.
        if (AppConfig.skipAnimations) {
            anim = new Animation() {
            };
            anim.setDuration(0);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    public void showOtpLayout() {
        View view = getView();
        // Does nothing if the view has not been created yet or has already been destroyed.
        if (view != null) {
            view.findViewById(R.id.phone_layout).setVisibility(View.GONE);
            view.findViewById(R.id.otp_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private class ErrorClearingWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clears both layouts whichever field changed, because the same watcher class is
            // attached to both.
            nameInputLayout.setErrorEnabled(false);
            phoneInputLayout.setErrorEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) { }
    }

    private boolean validateName() {
        // The trimmed name must be longer than two characters: for example, "Al" fails the length
        // check and "Ann" passes.
        name = nameEditText.getText().toString().trim();

        if (name == null || name.isEmpty()) {
            nameInputLayout.setError(getString(R.string.err_msg_empty_name));
            requestFocusWithKeyboard(nameEditText);
            return false;
        } else if (name.length() <= 2) {
            nameInputLayout.setError(getString(R.string.err_msg_length_name));
            requestFocusWithKeyboard(nameEditText);
            return false;
        } else {
            nameInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePhone() {
        phone = phoneEditText.getText().toString().trim();
        // Inner spaces are removed before checking, so "98765 43210" becomes "9876543210" with
        // length 10. This passes the length check, which needs at least 10 characters, and then
        // Utils.isValidPhone decides.
        phone = phone.replace(" ","");
        if (phone == null || phone.isEmpty()) {
            phoneInputLayout.setError(getString(R.string.err_msg_empty_phone));
            requestFocusWithKeyboard(phoneEditText);
            return false;
        } else if (phone.length() <= 9 || !Utils.isValidPhone(phone)) {
            phoneInputLayout.setError(getString(R.string.err_msg_invalid_phone));
            requestFocusWithKeyboard(phoneEditText);
            return false;

        }  else {
            phoneInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void submitPhone() {
        // The && stops at the first failing validator, so only one field shows an error and gets
        // focus at a time.
        if (validateName() && validatePhone()) {
            // terms and condition
            View view = getView();
            if (view != null) {
                CheckBox checkBox = view.findViewById(R.id.term_condition_checkbox);
                // An unchecked terms box stops the submission with a toast, after the validators
                // have already stored name and phone.
                if (!checkBox.isChecked()) {
                    Utils.showToast(getActivity(), getString(R.string.ACCEPT_TERMS_CONDITIONS));
                    return;
                }
            }
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null && currentFocus instanceof EditText) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Only the next assignment depends on this check; the lines after it run whenever the
            // submission gets past the checks above.
            if (HomeActivity.currentUser == null)
                HomeActivity.currentUser = new EmailCollector();
                HomeActivity.currentUser.setFamilyName(name);
                HomeActivity.currentUser.setTitle(phone);
                // The listener receives only the phone, under the USER_PHONE resource key. The
                // name goes only to currentUser and preferences.
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put(getString(R.string.USER_PHONE), phone);

                final SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
                // Saved here so that onCreateView can prefill the same values the next time the
                // fragment is shown.
                sharedpreferences.edit().putString(getString(R.string.IS_USER_PHONE_PREF), phone).apply();
                sharedpreferences.edit().putString(getString(R.string.IS_USER_NAME_PREF), name).apply();

                if (listener != null) {
                    listener.onPhoneSubmitted(postParams);
                }
        }
    }

    private void submitOtp() {
        View view = getView();
        if (view != null) {
            String otp_code = ((EditText) view.findViewById(R.id.user_otp_edit_text)).getText().toString().trim();
            otp_code = otp_code.replace(" ","");
            // validatePhone runs again so that the phone field is refreshed from the current text
            // and an edited number is checked before the code is sent.
            if(validatePhone()) {
                    if (otp_code == null || otp_code.isEmpty()) {
                        Utils.showToast(getActivity(), getString(R.string.OTP_EMPTY));
                        return;
                    }
                if (HomeActivity.currentUser != null) {
                    HomeActivity.currentUser.setTitle(phone);
                    // The phone is stored as the title and the code as the photo URI. Without an
                    // existing currentUser, this step is skipped but the code is still sent.
                    HomeActivity.currentUser.setPhotoUri(otp_code);
                }
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put(getString(R.string.USER_PHONE), phone);
                postParams.put(getString(R.string.OTP_CODE), otp_code);
                 final SharedPreferences sharedpreferences = getActivity().getSharedPreferences(getString(R.string.SHARED_PREFS), Context.MODE_PRIVATE);
                // Saves the last entered code alongside the phone and name preferences.
                sharedpreferences.edit().putString(getString(R.string.IS_USER_OTP_PREF), otp_code).apply();
                if (listener != null) {
                    listener.onOtpSubmitted(postParams);

                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.phone_submit_button:
            case R.id.resend_otp:
                // A connection type of 0 is treated as offline, and nothing is submitted. Resend
                // takes the same path as the first submit, so the phone is sent through
                // onPhoneSubmitted again.
                if(NetworkUtils.getConnectionType() == 0) {
                    Utils.showToastMessage(getContext(), "Please check your internet connection");
                }else{
                    submitPhone();
                }
               break;
            case R.id.verify_user_phone_button:
                // While the flag is set, a tap submits nothing and only schedules the flag to be
                // cleared 25 seconds later. Each such tap adds another delayed reset.
                if (AppConfig.isVerifying) {
                    // clear the verifying flag again after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppConfig.isVerifying = false;
                        }
                    }, 25000);
                } else {
                    if(NetworkUtils.getConnectionType() == 0) {
                        Utils.showToastMessage(getContext(), "Please check your internet connection");
                    }else {
                        submitOtp();
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Implemented by the host activity. Each map is keyed by string resources: USER_PHONE for the
     * phone step, and USER_PHONE plus OTP_CODE for the code step.
     */
    public interface PhoneAddedListener {
        void onPhoneSubmitted(HashMap<String, String> param);
        void onOtpSubmitted(HashMap<String, String> param);


    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides the action bar and the apply button and resets the title whenever the fragment
            // comes back to the front. A host of another type causes a cast failure, which is only
            // printed.
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                homeActivity.hideActionBar();
                homeActivity.setApplyButtonVisible(false);
                homeActivity.updateTitle(-1);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
