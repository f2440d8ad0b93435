/*
 * Static helpers used across the app: screen width and dp conversion, looking up the device's
 * Google account email, wrapping text in styled HTML, turning an HTML fragment into a column of
 * native views, showing toasts, copying streams, reporting errors to Crashlytics, validating
 * emails and phone numbers, and hiding the soft keyboard. The methods share no state. renderHtml
 * is the most involved one: it reads the document cleaned by HtmlCleaner and adds one WebView,
 * NetworkImageView or TextView per block to the given layout, in document order.
 */
package com.albenia.demoapp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

import com.android.volley.toolbox.NetworkImageView;
import com.albenia.demoapp.helper.RequestManager;
import com.albenia.demoapp.html.HtmlTextRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Utility class to provide various helper functions.
 */
@SuppressWarnings("ALL")

public class Utils {

    /**
     * From API 17 on, getRealSize returns the full physical width in pixels, including any system
     * decoration. If that method is missing at run time, the deprecated getWidth is used instead.
     * Before API 17 the width comes from the display metrics.
     */
    public static int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            try {
                activity.getWindowManager().getDefaultDisplay().getRealSize(size);
                return size.x;
            } catch (NoSuchMethodError e) {
                return activity.getWindowManager().getDefaultDisplay().getWidth();
            }
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }
    }

    /**
     * The product is truncated, not rounded: 3 dp at density 1.5 gives 4.5 and returns 4, while 10
     * dp gives exactly 15.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Returns the first Google account name that matches the email pattern, with double quotes
     * removed. Returns null when GET_ACCOUNTS is not granted or when no name matches.
     */
    public static String getAccountEmail(Context context) {

        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    return account.name.replaceAll("\"", "");
                }
            }
        }

        return null;
    }

    /**
     * The text is inserted as-is inside a body styled white and justified. It is not escaped, so
     * any markup in it is rendered.
     */
    public static String wrapHtmlLightText(String text){
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style>body{color: #ffffff;text-align: justify;}</style>");
        builder.append("</head>");
        builder.append("<body>");
        builder.append(text);
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Does nothing unless the layout, activity and html are all present and the html is not empty.
     * The layout is cleared before the new views are added, so repeated calls replace the previous
     * content.
     */
    public static void renderHtml(Activity activity, LinearLayout layout, String html) {

        if (layout != null && activity != null && html != null && !html.isEmpty()) {

            HtmlCleaner cleaner = new HtmlCleaner();
            HtmlTextRenderer renderer = new HtmlTextRenderer(activity);

                // HtmlCleaner wraps the input in an html root, so its children are normally head
                // and body. Any child other than body is rendered as a single TextView.
                List<TagNode> doc = cleaner.clean(html).getChildTagList();
                layout.removeAllViews();
                for (TagNode e : doc) {
                    // matches takes a regular expression, but with a plain name it requires the
                    // whole tag name to equal that name.
                    if (e.getName().matches("body")) {

                        List<TagNode> children = e.getChildTagList();
                        for (TagNode ee : children) {
                            if (ee.getName().matches("table")) {
                                // Each table is rebuilt as an HTML string from its name,
                                // attributes and inner HTML, with the style attribute set to white
                                // text and full width. It is then loaded into its own transparent
                                // WebView, with the asset folder as the base URL for relative
                                // references.
                                ee.addAttribute("style", "color:white;width:100%");

                                Map<String,String> attributes=ee.getAttributes();
                                StringBuilder attributesBuilder=new StringBuilder();
                                for (Map.Entry<String,String> attribute:attributes.entrySet()){
                                    attributesBuilder.append(" "+attribute.getKey()+"=\""+attribute.getValue()+"\"");
                                }

                                String tb = "<"+ee.getName()+""+attributesBuilder.toString()+">" + cleaner.getInnerHtml(ee) + "</"+ee.getName()+">";

                                WebView t = new WebView(activity);
                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // The 30 px bottom margin separates the table from the next block.
                                p.setMargins(0, 0, 0, 30);
                                t.setLayoutParams(p);
                                t.setBackgroundColor(Color.TRANSPARENT);


                                t.loadDataWithBaseURL("file:///android_asset/", tb, "text/html", "UTF-8", null);
                                layout.addView(t);


                            } else if (ee.getName().matches("img")) {
                                // A standalone image becomes a NetworkImageView loaded through the
                                // shared image loader. Without a src, the view is still added but
                                // stays empty.
                                NetworkImageView imageView = new NetworkImageView(activity);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                lp.gravity = Gravity.CENTER;
                                imageView.setLayoutParams(lp);

                                layout.addView(imageView);

                                String src = ee.getAttributeByName("src");

                                if (src != null) imageView.setImageUrl(src, RequestManager.getInstance(activity).getImageLoader());

                            } else if (ee.getName().matches("p")) {

                                // With false, the search covers only the paragraph's direct
                                // children. When such an image exists, only the image is shown and
                                // the paragraph's text is dropped; for example, a paragraph
                                // holding an img followed by a caption yields one image view and
                                // no text.
                                TagNode img = ee.findElementByName("img", false);

                                if (img != null) {
                                    NetworkImageView imageView = new NetworkImageView(activity);
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    lp.gravity = Gravity.CENTER;
                                    imageView.setLayoutParams(lp);

                                    layout.addView(imageView);

                                    String src = img.getAttributeByName("src");

                                    if (src != null) imageView.setImageUrl(src, RequestManager.getInstance(activity).getImageLoader());

                                } else {

                                    TextView tv = new TextView(activity);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // The negative bottom margin pulls the next view 30 px up,
                                    // tightening the gap between consecutive text blocks.
                                    params.setMargins(0, 0, 0, -30);
                                    tv.setTextColor(Color.WHITE);
                                    tv.setLayoutParams(params);

                                    // HtmlTextRenderer turns the paragraph's node into styled text
                                    // for the TextView.
                                    tv.setText(renderer.render(ee, null));
                                    layout.addView(tv);
                                }

                            } else {
                                // Any other body child, such as a heading or a list, becomes a
                                // white TextView with the same layout as a paragraph.
                                TextView tv = new TextView(activity);
                                tv.setTextColor(Color.WHITE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.setMargins(0, 0, 0, -30);
                                tv.setLayoutParams(params);

                                tv.setText(renderer.render(ee, null));

                                layout.addView(tv);
                            }
                        }

                    } else {
                        TextView tv = new TextView(activity);
                        tv.setTextColor(Color.WHITE);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, -30);
                        tv.setLayoutParams(params);

                        tv.setText(renderer.render(e, null));

                        layout.addView(tv);
                    }

                }

        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the
        // caller owns both, and a failed read or write reaches the caller.
        while ((length = input.read(buffer, 0, 1024)) != -1) {
            output.write(buffer, 0, length);
        }
    }

    public static void logError(String tag, Throwable t) {
        // The TAG key is set before the exception is logged, so the report carries the tag from
        // the latest call. Each call overwrites it.
        com.crashlytics.android.Crashlytics.setString("TAG", tag);
        com.crashlytics.android.Crashlytics.logException(t);
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPhone(CharSequence target) {
        // Input shorter than 10 characters fails before the pattern is applied: "12345" returns
        // false, while "9876543210" goes on to be checked against the phone pattern.
        if (target == null || target.length() < 10) return false;
        return Patterns.PHONE.matcher(target).matches();
    }

    public static String wrapHtmlDarkText(String text){
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style>body{color: #000000;text-align: justify;}</style>");
        builder.append("</head>");
        builder.append("<body>");
        builder.append(text);
        builder.append("</body>");
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Hides the keyboard only when the focused view is an EditText. Nothing happens for a null
     * activity, when no view has focus, or when another kind of view is focused.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View currentFocused = activity.getCurrentFocus();
            if (currentFocused != null) {
                if (currentFocused instanceof EditText) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocused.getWindowToken(), 0);
                }
            }
        }
    }

    public static class Logger {
        public static void log(String tag, String message) {
        }
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

}
