/*
 * Shows a credit popup chosen by a string tag, filled from parallel lists indexed by a view
 * position. The constructor builds lists of titles, subtitles, button texts, images and credit
 * values and resolves the value resource ids to integers. It then calls showPopup, which creates
 * the PopupWindow, schedules a two-second check on a background thread, and calls alimPopup.
 * alimPopup maps the tag to a position and to a click handler that credits, debits or tracks the
 * user through MainActivity and User before dismissing. hasFyber is shared between the video click
 * handler and the delayed check.
 */
package com.daltabex.winmoney.ui.View;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.Network.AppelAsync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PopupGain {
    private final Activity mActivity;
    /**
     * Titles by view position; arraySubtitle, arrayBtn and arrayImg use the same positions, each
     * with 14 entries, indices 0 to 13.
     */
    private ArrayList<String> arrayTitle;
    private ArrayList<String> arraySubtitle;
    private ArrayList<String> arrayBtn;
    private ArrayList<Integer> arrayImg;
    /**
     * Holds integer resource ids until the constructor replaces each one with its value; it has 15
     * entries.
     */
    private ArrayList<Integer> arrayValue;
    private String bouton2;
    private String mTag;
    /**
     * Credits passed by the caller. At 0 or less, the welcome, share and daily rewards and the
     * shown texts fall back to the default in arrayValue for the popup's position.
     */
    private int mValue;
    private PopupWindow popWindow;
    /**
     * Set by the video button so that the delayed check does not grant the video credits a second
     * time.
     */
    private boolean hasFyber = false;

    /**
     * All lists are built and resolved before showPopup runs, because alimPopup indexes them; the
     * activity must be a MainActivity.
     */
    public PopupGain(Activity activity, String tag, int credits) {

        arrayValue = new ArrayList<>(Arrays.asList(R.integer.creditValueWelcome, R.integer.creditValueWelcome, R.integer.creditValueReview, R.integer.creditValueDayly, R.integer.creditValueDayly, R.integer.creditValueDayly, R.integer.creditValueDayly, R.integer.creditValueDayly, R.integer.creditValueVideo, R.integer.creditValueVideo, R.integer.creditProfil, R.integer.creditValueVideo, R.integer.creditProfil, R.integer.creditValuePremium, R.integer.creditValuePremium));
        arrayImg = new ArrayList<>(Arrays.asList(R.drawable.piecebleu, R.drawable.pyramide, R.drawable.etoile, R.drawable.piecebleu, R.drawable.bras1, R.drawable.cadeaubleu, R.drawable.fanion, R.drawable.etoile, R.drawable.video, R.drawable.wheel_roue_ico, R.drawable.couronne, R.drawable.formulaireclair, R.drawable.vip,R.drawable.update_app));
        mActivity = activity;
        arrayTitle = new ArrayList<>(Arrays.asList(mActivity.getString(R.string.msgPopTitleWelcome), mActivity.getString(R.string.msgPopTitleParrain), mActivity.getString(R.string.msgPopTitleRate), mActivity.getString(R.string.msgPopTitleDaily), mActivity.getString(R.string.msgPopTitlePay), mActivity.getString(R.string.msgPopTitleReward), mActivity.getString(R.string.msgPopTitleOffer), mActivity.getString(R.string.msgPopTitleOffer) , mActivity.getString(R.string.msgPopTitlePayVid), mActivity.getString(R.string.msgPopTitleCongrat), mActivity.getString(R.string.msgPopTitleProfil), mActivity.getString(R.string.msgPopTitleSurvey), mActivity.getString(R.string.msgPopTitlePremium), mActivity.getString(R.string.msgPopTitleUpdate)));
        arraySubtitle = new ArrayList<>(Arrays.asList(mActivity.getString(R.string.msgPopSubTitleWelcome), mActivity.getString(R.string.msgPopSubTitleParrain), mActivity.getString(R.string.msgPopSubTitleRate), mActivity.getString(R.string.msgPopSubTitleDaily), mActivity.getString(R.string.msgPopSubTitlePay), mActivity.getString(R.string.msgPopSubTitleReward), mActivity.getString(R.string.msgPopSubTitleOffer), mActivity.getString(R.string.msgPopSubTitleOffer) , mActivity.getString(R.string.msgPopSubTitlePayVid), mActivity.getString(R.string.msgPopSubTitleCongrat), mActivity.getString(R.string.msgPopSubTitleProfil), mActivity.getString(R.string.msgPopSubTitleSurvey), mActivity.getString(R.string.msgPopSubTitlePremium), mActivity.getString(R.string.msgPopSubTitleUpdate)));
        arrayBtn = new ArrayList<>(Arrays.asList(mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnShare), mActivity.getString(R.string.msgPopBtnRate), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnConfirm), mActivity.getString(R.string.msgPopBtnReward), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnCheckout) , mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnCheckout), mActivity.getString(R.string.msgPopBtnUpdate) ));
        bouton2 = mActivity.getString(R.string.msgPopCheckEmail);
        mTag = tag;
        mValue = credits;
        // resolve the integer resource ids into their actual credit values
        for (int i = 0; i < arrayValue.size() ; i++) {
            // For example, R.integer.creditValueWelcome becomes the number declared for it, so
            // arrayValue.get(0) later yields credits rather than an id.
            arrayValue.set(i, mActivity.getResources().getInteger(arrayValue.get(i)));
        }

        showPopup();
    }

    /**
     * Set by showPopup, which the constructor calls, so callers get the window that was shown.
     */
    public PopupWindow getPopWindow() {
        return popWindow;
    }

    private void showPopup() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_gain, null);

        // Logs the laid-out size on each global layout pass of the popup content.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Log.d("COUCOU", "onGlobalLayout: " + layout.getWidth() + " " + layout.getHeight());
        });


        // Creating the PopupWindow
        popWindow = new PopupWindow(
                layout,
                ((MainActivity) mActivity).getScreenWidthLessMargins(25),
                ViewGroup.LayoutParams.WRAP_CONTENT, true
        );

        // The delayed check runs on its own looper rather than the main one, and the thread quits
        // after that single task.
        HandlerThread handlerThread = new HandlerThread("background-thread");
        handlerThread.start();

        // if the popup was never laid out, credit the video reward anyway
        Handler handler2 = new Handler(handlerThread.getLooper());
        // After 2000 ms, a height of 0 means the content was never laid out, for example when
        // showAtLocation failed. For the video tag the credits are then granted unless the button
        // already did so, and dismissal is posted to the UI thread, where the window must be
        // handled.
        handler2.postDelayed( () -> {
            if (layout.getHeight() == 0) {
                if (mTag.equals("demande-video") && !hasFyber) {
                    ((MainActivity) mActivity).callReceiveCredits(mActivity.getString(R.string.msgPopOffresVid), mValue);
                    mActivity.runOnUiThread(() -> {
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.dismiss();
                        }
                    });
                }

            }
            handlerThread.quitSafely();
        }, 2000 );

        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.pop_border));
        popWindow.setOutsideTouchable(true);

        alimPopup(layout, popWindow);
        // BadTokenException is raised when the activity window can no longer host the popup.
        // Catching it lets construction finish, and the delayed check then covers the unshown
        // video case.
        try {
            popWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        } catch (WindowManager.BadTokenException e) {
            Log.e("ERR", "popupContact: ", e );
        }


        // Runs on every dismissal, whichever handler closed the window.
        popWindow.setOnDismissListener(() -> {
            ((MainActivity) mActivity).getLayoutFrame().getForeground().setAlpha(0);
        });
    }

    private Button alimPopup(View layout, PopupWindow popWindow) {

        TextView title = layout.findViewById(R.id.titlePopPub);
        TextView subTitle = layout.findViewById(R.id.subTitlePopGain);
        TextView montant = layout.findViewById(R.id.montantPopGain);
        EditText editPopGain = layout.findViewById(R.id.editPopGain);
        ImageView imgPopPub = layout.findViewById(R.id.imgPopPub);
        Button btnTap = layout.findViewById(R.id.btnPopContact);
        Button button = layout.findViewById(R.id.btnPopPub);
        Button button2 = layout.findViewById(R.id.btnPopVerif);
        LinearLayout zoneJetons = layout.findViewById(R.id.zoneJetons);

        // Every switch branch, including default, assigns viewPosition, as Java requires before
        // the list lookups below.
        int viewPosition;
        switch (mTag) {
            case "welcome":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "bienvenue", "click");
                    // For example, a welcome popup created with 0 credits adds arrayValue.get(0),
                    // the resolved welcome value, to the user's current credits.
                    int valueCredit  = mValue <= 0 ? arrayValue.get(0) : mValue;
                    ((MainActivity) mActivity).updateValueCredits(User.getOurInstance().getCredits() + valueCredit);
                    popWindow.dismiss();
                });
                viewPosition = 0;
                break;
            case "demande-video":
                button.setOnClickListener(view -> {
                    // Set before crediting so the delayed check skips its own credit.
                    hasFyber = true;
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "video", "click");
                    ((MainActivity) mActivity).callReceiveCredits(mActivity.getString(R.string.msgPopOffresVid), mValue);
                    popWindow.dismiss();
                });
                viewPosition = 8;
                break;
            // This case sets no click handler. Every touch on the window is sent to rateApp, and
            // returning true consumes it, so the window's own touch handling does not run. The
            // block event is tracked when the popup is built, not on a click.
            case "block-app":
                zoneJetons.setVisibility(View.GONE);

                popWindow.setTouchable(true);
                popWindow.setFocusable(true);
                Track.getOurInstance().trackItem("Popup", "block", "click");
                popWindow.setOutsideTouchable(false);
                popWindow.setTouchInterceptor((v, event) -> {
                    ((MainActivity) mActivity).rateApp();
                    return true;
                });
                // Position 13 selects the update title, button text and image.
                viewPosition = 13;
                break;
            case "sondage":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "sondage", "click");
                    popWindow.dismiss();
                });
                viewPosition = 11;
                break;
            case "review":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "review", "click");
                    ((MainActivity) mActivity).callReceiveRateApp(mActivity.getString(R.string.msgPopRateOk), mValue);
                    popWindow.dismiss();
                });
                viewPosition = 2;
                break;
            case "fyber":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "fyber", "click");
                    ((MainActivity) mActivity).callResetPending();
                    popWindow.dismiss();
                });
                viewPosition = 6;
                break;
            case "daily":
                // Daily credits fall back to arrayValue.get(3) when mValue is 0 or less. The
                // interstitial is posted 1500 ms later on the click thread's looper, after the
                // popup has closed.
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "daily", "click");
                    ((MainActivity) mActivity).callReceiveDaily(mActivity.getString(R.string.msgPopConnect), mValue <= 0 ? arrayValue.get(3) : mValue);
                    new Handler().postDelayed(((MainActivity) mActivity)::DisplayInterstitialAd, 1500);
                    popWindow.dismiss();
                });
                viewPosition = 3;
                break;
            case "share":
                // Unlike the other reward buttons, this one plays no sound.
                button.setOnClickListener(view -> {
                    Track.getOurInstance().trackItem("Popup", "parrain", "click");
                    int valueCredit  = mValue <= 0 ? arrayValue.get(1) : mValue;
                    ((MainActivity) mActivity).updateValueCredits(User.getOurInstance().getCredits() + valueCredit);
                    popWindow.dismiss();
                });
                viewPosition = 1;
                break;
            case "be-premium":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "premium", "click");
                    popWindow.dismiss();
                });
                viewPosition = 12;
                break;
            // Payout request: the token zone is hidden and a second button for the email check is
            // shown. Confirming starts an exchange call with userId, idfa, info and value, then
            // lowers the local credits by mValue right away and refreshes the display. For
            // example, 5000 credits and mValue 1000 show 4000.
            case "demande-paiement":
                zoneJetons.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText(this.bouton2);
                button.setOnClickListener(view -> {
                    Track.getOurInstance().trackItem("Popup", "paiementPaypal", String.valueOf(mValue));
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", User.getOurInstance().getIdUser());
                    params.put("idfa", User.getOurInstance().getIdfa());
                    params.put("info", mValue + " Credits par paypal");
                    params.put("value", mValue);
                    new AppelAsync(mActivity.getString(R.string.backserver_urlExchange), params, "get-pognon", mActivity).execute();
                    User.getOurInstance().setCredits(User.getOurInstance().getCredits() - mValue);
                    ((MainActivity) mActivity).setTextCredits("" + User.getOurInstance().getCredits());
                    Toast.makeText(mActivity, mActivity.getString(R.string.msgPopSendDemand), Toast.LENGTH_LONG).show();
                    // The window may already be closed, so it is dismissed only while showing.
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    new Handler().postDelayed(((MainActivity) mActivity)::DisplayInterstitialAd, 1500);

                });
                // The second button closes the popup and opens the profile form instead of
                // requesting a payout.
                button2.setOnClickListener(view -> {
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    ((MainActivity) mActivity).fillProfile();
                });
                viewPosition = 4;
                break;
            // Same flow as the PayPal case except for the tracking label and the info text; both
            // cases use position 4.
            case "demande-paiement-ama":
                zoneJetons.setVisibility(View.GONE);
                button2.setVisibility(View.VISIBLE);
                button2.setText(this.bouton2);
                button.setOnClickListener(view -> {
                    Map<String, Object> params = new HashMap<>();
                    Track.getOurInstance().trackItem("Popup", "paiementAmazon", String.valueOf(mValue));
                    params.put("userId", User.getOurInstance().getIdUser());
                    params.put("idfa", User.getOurInstance().getIdfa());
                    params.put("info", mValue + " Credits par amazon");
                    params.put("value", mValue);
                    new AppelAsync(mActivity.getString(R.string.backserver_urlExchange), params, "get-pognon", mActivity).execute();
                    User.getOurInstance().setCredits(User.getOurInstance().getCredits() - mValue);
                    ((MainActivity) mActivity).setTextCredits("" + User.getOurInstance().getCredits());
                    Toast.makeText(mActivity, mActivity.getString(R.string.msgPopSendDemand), Toast.LENGTH_LONG).show();
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    new Handler().postDelayed(((MainActivity) mActivity)::DisplayInterstitialAd, 1500);

                });
                button2.setOnClickListener(view -> {
                    if (popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    ((MainActivity) mActivity).fillProfile();
                });
                viewPosition = 4;
                break;
            case "encaisse-roue":
                button.setOnClickListener(view -> {
                    playSound();
                    Track.getOurInstance().trackItem("Popup", "wheel", "click");
                    popWindow.dismiss();
                });
                viewPosition = 9;
                break;
            // Unknown tags use position 10 and add mValue as it is, with no fallback when it is 0.
            default:
                button.setOnClickListener(view -> {
                    playSound();
                    ((MainActivity) mActivity).updateValueCredits(User.getOurInstance().getCredits() + mValue);
                    popWindow.dismiss();
                });
                viewPosition = 10;
        }
        title.setText(arrayTitle.get(viewPosition));

        // "##VALUECREDITS##" is replaced by mValue when it is positive, else by the position's
        // default; for example, daily with mValue 0 shows arrayValue.get(3).
        String text = arraySubtitle.get(viewPosition).replaceAll("##VALUECREDITS##", (mValue > 0 ? mValue + "" : arrayValue.get(viewPosition) + ""));

        subTitle.setText(text);
        // Premium users get the bonus text before the amount except on the wheel tag. The amount
        // is mValue, or the position's default when mValue is 0 or less; for example, a premium
        // review with 50 shows the bonus text, then 50.
        montant.setText((User.getOurInstance().isPremium() && !mTag.equals("encaisse-roue") ? " " + mActivity.getString(R.string.msgPopPremBonus) + " " : "") + (mValue <= 0 ? arrayValue.get(viewPosition) : mValue));
        button.setText(arrayBtn.get(viewPosition));
        imgPopPub.setImageResource(arrayImg.get(viewPosition));
        return button;
    }

    /**
     * Each call creates a new player for the cash sound and releases it when playback completes,
     * so several sounds can play at once.
     */
    private void playSound() {
        MediaPlayer player = MediaPlayer.create(mActivity, R.raw.cash);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
