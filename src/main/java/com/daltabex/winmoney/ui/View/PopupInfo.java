/*
 * Shows an information popup whose body is HTML rendered in a WebView, as wide as MainActivity's
 * screen width less margins. The constructor stores its arguments and shows the popup at once. The
 * one button closes the popup, hides the view passed as llConstraint and opens the link in a
 * browser. Dismissal resets the alpha of MainActivity's frame foreground.
 */
package com.daltabex.winmoney.ui.View;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;

public class PopupInfo {
    private final Activity mActivity;
    private String mInfo;
    private String mTitle;
    private String mUrl;
    private int mCredit;
    private View mLlConstraint;

    /**
     * The activity must be a MainActivity because of the casts, and llConstraint must be non-null
     * for the button handler.
     */
    public PopupInfo(Activity activity, String title, String info, String urlLink, int credit, View llConstraint) {
        mActivity = activity;
        mInfo = info;
        mTitle = title;
        mUrl = urlLink;
        mCredit = credit;
        this.mLlConstraint = llConstraint;
        showPopup();
    }

    private void showPopup() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_info, null);

        // Creating the PopupWindow
        PopupWindow popWindow = new PopupWindow(
                layout,
                ((MainActivity) mActivity).getScreenWidthLessMargins(25),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.pop_border));
        popWindow.setOutsideTouchable(true);

        alimPopup(layout, popWindow);

        popWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(() -> {
            ((MainActivity) mActivity).getLayoutFrame().getForeground().setAlpha(0);
        });
    }

    private Button alimPopup(View layout, PopupWindow popWindow) {
        WebView webView = layout.findViewById(R.id.webview);
        Button button = layout.findViewById(R.id.btnPopPub);
        // mInfo is rendered as an HTML page in UTF-8.
        webView.loadData( mInfo, "text/html", "utf-8" );
        // The handler dismisses the window first, then hides the caller's view, then starts the
        // browser for mUrl.
        button.setOnClickListener(view -> {
            popWindow.dismiss();
            mLlConstraint.setVisibility(View.GONE);
            openURLinBrowser(mUrl);
        });
        return button;
    }

    private void openURLinBrowser(String url) {
        // ACTION_VIEW on the parsed URL lets the system choose the app that opens it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(browserIntent);
    }

}
