/*
 * Shows an announcement popup described by a PopupPub as soon as it is constructed. showPopup
 * inflates the layout and builds a focusable PopupWindow as wide as MainActivity's screen width
 * less margins, then lets alimPopup fill it. alimPopup picks the title and button text for the
 * device language, falling back to English, and loads the image. It wires the image and the button
 * to track the click, open the link if there is one, and dismiss the window. Closing the window
 * resets the alpha of MainActivity's frame foreground.
 */
package com.daltabex.winmoney.ui.View;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.PopupPub;
import com.daltabex.winmoney.ui.Model.Track;

import java.util.Locale;

public class PopupAnnonce {
    private final Activity mActivity;
    private PopupPub mPopupPub;

    /**
     * Both fields must be set before showPopup runs, and the activity must be a MainActivity
     * because of the casts.
     */
    public PopupAnnonce(Activity activity, PopupPub popupAnnonce) {
        mActivity = activity;
        mPopupPub = popupAnnonce;
        showPopup();
    }

    private void showPopup() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_annonce, null);

        // Creating the PopupWindow
        PopupWindow popWindow = new PopupWindow(
                layout,
                ((MainActivity) mActivity).getScreenWidthLessMargins(25),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.pop_border));
        popWindow.setOutsideTouchable(true);

        Button btnTap = alimPopup(layout, popWindow);
        // A null button means the activity was destroyed while the popup was being filled, so the
        // window is not shown.
        if (btnTap == null) return;

        popWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        popWindow.setOnDismissListener(() -> {
            ((MainActivity) mActivity).getLayoutFrame().getForeground().setAlpha(0);
        });
    }

    private Button alimPopup(View layout, PopupWindow popWindow) {
        Button button = layout.findViewById(R.id.btnPopPub);
        TextView title = layout.findViewById(R.id.titlePopPub);
        title.setText(mPopupPub.getLabel());
        ImageView imgPopPub = layout.findViewById(R.id.imgPopPub);
        String language = Locale.getDefault().getLanguage();

        // JSONObject.optString returns an empty string for a missing key, so a device in "de" with
        // only "en" and "fr" entries shows the English text.
        if ("".equals(mPopupPub.getLabelLang().optString(language))) {
            title.setText(mPopupPub.getLabelLang().optString("en"));
        } else {
            title.setText(mPopupPub.getLabelLang().optString(language));
        }

        if ("".equals(mPopupPub.getButtonlang().optString(language))) {
            button.setText(mPopupPub.getButtonlang().optString("en"));
        } else {
            button.setText(mPopupPub.getButtonlang().optString(language));
        }

        // Checked before the Glide call, because Glide refuses to start a load for a destroyed
        // activity.
        if (mActivity.isDestroyed()) {
            return null;
        }

        GlideImage.download(mActivity,imgPopPub, mPopupPub.getImgURL(),R.drawable.no_image, false);

        imgPopPub.setOnClickListener(view -> {
            Track.getOurInstance().trackItem("PopupAnonce", "img", "click");
            // With an empty link the click only closes the popup.
            if (!"".equals(mPopupPub.getLinkUrl())) {
                openURLinBrowser(mPopupPub.getLinkUrl());
            }
            popWindow.dismiss();
        });

        // Unlike the image, the button also reports the popup's id as read through MainActivity.
        button.setOnClickListener(view -> {
            Track.getOurInstance().trackItem("PopupAnonce", "btn", "click");
            ((MainActivity) mActivity).callReadPopup(mPopupPub.getId());
            if (!"".equals(mPopupPub.getLinkUrl())) {
                openURLinBrowser(mPopupPub.getLinkUrl());
            }
            popWindow.dismiss();
        });
        return button;
    }

    private void openURLinBrowser(String url) {
        // ACTION_VIEW on the parsed URL lets the system choose the app that opens it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(browserIntent);
    }

}
