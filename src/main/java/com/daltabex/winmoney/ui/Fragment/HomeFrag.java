/*
 * Builds the home screen as a column of tiles. onCreateView inflates the layout and fills each
 * tile's title, subtitle and two icons by index from four parallel lists. It then shows or hides
 * tiles from config flags, stored preferences, user state and locale, and binds click handlers
 * that mostly delegate to the hosting MainActivity. It also asks the activity for a featured
 * offer; the activity answers through homeCpl, which fills the offer card and wires its click to a
 * browser link or a popup. mActivity, set in onAttach, must be present before onCreateView, since
 * nearly every handler casts it to MainActivity.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.Adapter.CplAdapter;
import com.daltabex.winmoney.ui.View.GlideImage;
import com.daltabex.winmoney.ui.View.PopupInfo;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Ecran de d'entrée dans l'application
 */
public class HomeFrag extends Fragment
{
    /**
     * Host stored by onAttach and cast to MainActivity throughout, so this fragment works only
     * inside that activity.
     */
    private Activity mActivity;
    /**
     * Featured offer card, kept here so that homeCpl, called later by the activity, can fill it.
     */
    private LinearLayout homeCpl;
    /**
     * Leading icon per tile; entry i of arrayImg, arrayImgEnd, arrayTitle and arrayDesc all belong
     * to the same tile. Indices 0 to 13 are used, so each of the four lists must have at least 14
     * entries.
     */
    private final List<Integer> arrayImg = Arrays.asList(
            R.drawable.blasonclair,
            R.drawable.fanion,
            R.drawable.etoile,
            R.drawable.crayon,
            R.drawable.coupe,
            R.drawable.video,
            R.drawable.pyramide,
            R.drawable.wheel_roue_ico,
            R.drawable.formulairefonce,
            R.drawable.pyramidico,
            R.drawable.clickico,
            R.drawable.bingo,
            R.drawable.coupe,
            R.drawable.medaille);

    /**
     * Trailing icon per tile, indexed the same way as arrayImg.
     */
    private final List<Integer> arrayImgEnd = Arrays.asList(
            R.drawable.cible1,
            R.drawable.flamme1,
            R.drawable.flamme1,
            R.drawable.couronne,
            R.drawable.etoile,
            R.drawable.diamand,
            R.drawable.sacfonce,
            R.drawable.triojeton,
            R.drawable.triojeton,
            R.drawable.medaille,
            R.drawable.flamme1,
            R.drawable.triojeton,
            R.drawable.fanion2,
            R.drawable.diamand
    );

    /**
     * Filled from string-array resources in onCreateView, so their length depends on the
     * resources, not on the code; index 13 must exist.
     */
    private List<String> arrayTitle;
    private List<String> arrayDesc;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The strings are loaded before any alimViewStatic call, because that method reads
        // arrayTitle and arrayDesc.
        Resources resources = getResources();
        arrayTitle = Arrays.asList(resources.getStringArray(R.array.title_home));
        arrayDesc = Arrays.asList(resources.getStringArray(R.array.subtitle_home));

        View view = inflater.inflate(R.layout.tab_home, container, false);
        LinearLayout btnDaily = view.findViewById(R.id.btnDaily);
        alimViewStatic(btnDaily, 0);
        LinearLayout fyberWall = view.findViewById(R.id.fyberwall);
        alimViewStatic(fyberWall, 1);
        LinearLayout mobSuccessWall = view.findViewById(R.id.mobSuccessWall);
        alimViewStatic(mobSuccessWall, 2);
        LinearLayout ayetWall = view.findViewById(R.id.ayetWall);
        // Indices do not follow layout order: this tile uses 13, the last entry of each list.
        alimViewStatic(ayetWall, 13);
        LinearLayout profilBtn = view.findViewById(R.id.profilBtn);
        alimViewStatic(profilBtn, 3);
        LinearLayout rateApp = view.findViewById(R.id.rateApp);
        alimViewStatic(rateApp, 4);
        LinearLayout watchVideo = view.findViewById(R.id.watchVideo);
        alimViewStatic(watchVideo, 5);
        // shareApp is not passed to alimViewStatic, so its content comes from the layout alone.
        ConstraintLayout shareApp = view.findViewById(R.id.shareApp);
        LinearLayout lanceRoue = view.findViewById(R.id.lanceRoue);
        alimViewStatic(lanceRoue, 7);
        LinearLayout llSondage = view.findViewById(R.id.llSondage);
        alimViewStatic(llSondage, 8);
        LinearLayout offrePyramid = view.findViewById(R.id.offrePyramid);
        alimViewStatic(offrePyramid, 9);
        LinearLayout clicWin= view.findViewById(R.id.clicWin);
        alimViewStatic(clicWin, 10);
        LinearLayout lottery= view.findViewById(R.id.lottery);
        alimViewStatic(lottery, 11);
        ConstraintLayout llPremium = view.findViewById(R.id.llPremium);
        ConstraintLayout llFdj = view.findViewById(R.id.llFdj);
        LinearLayout rankingContest = view.findViewById(R.id.rankingContest);
        alimViewStatic(rankingContest, 12);

        // Assigned before callCplHome because the activity's answer arrives through homeCpl, which
        // writes into this field.
        homeCpl = view.findViewById(R.id.homeCpl);
        ((MainActivity)mActivity).callCplHome();

        // The tile is hidden from 50 videos today on, when the click handler below refuses.
        if(MainActivity.isSameDay(mActivity) && SaveSharedPreferences.getPrefNbVideo(mActivity) >= 50){
            watchVideo.setVisibility(View.GONE);
        }

        // The popup gets fixed HTML text and a link whose click reference is the user's idfa;
        // beDark is called on the activity before the popup is created.
        llFdj.setOnClickListener(view1 -> {
            ((MainActivity)mActivity).beDark();
            new PopupInfo(mActivity, "FDJ", "" +
                    "<font face=\"arial\" size=\"4\">" +
                    "<p style=\"text-align: center; \"><b>Inscription !</b></p>" +
                    "<br>Vous devez vous inscrire et déposer 5€ pour valider l'email pour débloquer <font color=\"red\"><b>10€</b></font> " +
                    "en crédits Lucky Cash !" +
                    "<br><br>✅ -  Site fiable testé et approuvé par Lucky Cash !" +
                    "<br><br>⚠\uFE0F - Vous ne devez JAMAIS utiliser d'adresses e-mail poubelles/jetables lors de vos inscriptions, ni mentionner LuckyCash auprès des partenaires <u>sinon vous ne serez pas r&eacute;mun&eacute;r&eacute;</u>. " +
                    "<br><br>\uD83D\uDCE9 - Attention :  Offre réserver aux nouveaux clients FDJ</font>",
                    "https://www.awin1.com/awclick.php?gid=311283&mid=7122&awinaffid=YOUR_AWIN_AFFILIATE_ID&linkid=2444298&clickref=" + User.getOurInstance().getIdfa(),
                    10000, llFdj);
        });

        // The premium tile is always hidden here and gets no click handler.
        llPremium.setVisibility(View.GONE);

        // The rate tile is hidden when the hasReview flag is off or the user has already rated,
        // either per the stored preference or per User.
        if( !User.getOurInstance().getMfirebaseConfig().getBoolean("hasReview") || SaveSharedPreferences.getPrefRate(mActivity) || User.getOurInstance().hasRateApp()) {
            rateApp.setVisibility(View.GONE);
        }

        // Each of the flag checks below only sets a tile to VISIBLE; when the flag is false the
        // tile keeps the visibility given in the layout.
        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasOneVybe"))
            fyberWall.setVisibility(View.VISIBLE);

        if(User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasMobSuccess"))
            mobSuccessWall.setVisibility(View.VISIBLE);

        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasJustus"))
            ayetWall.setVisibility(View.VISIBLE);

        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasClick"))
            clicWin.setVisibility(View.VISIBLE);

        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasZoneLottery"))
            lottery.setVisibility(View.VISIBLE);

        // This tile also needs a default locale string of exactly "fr_FR"; "fr_BE" or a plain "fr"
        // leave it at its layout visibility.
        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasZoneFdj") && Locale.getDefault().toString().equals("fr_FR"))
            llFdj.setVisibility(View.VISIBLE);

        if( User.getOurInstance() != null && User.getOurInstance().getMfirebaseConfig().getBoolean("hasZonePyramid") )
            offrePyramid.setVisibility(View.VISIBLE);

        fyberWall.setOnClickListener(view12 -> ((MainActivity)mActivity).fyberOfferWall());

        mobSuccessWall.setOnClickListener(view14 -> ((MainActivity)mActivity).mobSuccessWall());

        ayetWall.setOnClickListener(view14 -> ((MainActivity)mActivity).showAyetWall());

        profilBtn.setOnClickListener(view13 -> ((MainActivity)mActivity).fillProfile());

        offrePyramid.setOnClickListener(view15 -> ((MainActivity)mActivity).goToPyramid());

        clicWin.setOnClickListener(view14 -> ((MainActivity)mActivity).goToClickWin());

        lottery.setOnClickListener(view14 -> ((MainActivity)mActivity).goToLottery());

        rankingContest.setOnClickListener(view1 -> ((MainActivity)mActivity).goToClassPay());

        rateApp.setOnClickListener(view14 -> ((MainActivity)mActivity).rateApp());

        // Shares plain text through the system chooser: first message part, a space, the invite
        // code, a space, then the second part.
        shareApp.setOnClickListener(view1 -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.msgSharePart1) + " " + User.getOurInstance().getCodeInvite() + " " + mActivity.getString(R.string.msgSharePart2));
            startActivity(Intent.createChooser(intent, "Share"));
        });

        // The checks run in order. First a count from User refuses at 50 or more, whatever the
        // day. Then on the same day the stored count refuses at 50 or more. On a new day the
        // stored date and count are reset before the ad starts. Example: stored count 50 from
        // yesterday and User count 10 gives the last branch, so the count resets to 0 and the ad
        // plays.
        watchVideo.setOnClickListener(view1 -> {
            // Checked before the day test, so a new day does not lift this limit; the reset below
            // only touches the stored preference counter.
            if(User.getOurInstance().getNbPub() >= 50){
                Track.getOurInstance().trackItem("HomeScreen", "pubClick", "tooMuchAPI");
                Snackbar.make(view, mActivity.getString(R.string.msgErrTooMuchVids), Snackbar.LENGTH_LONG).show();
            }
            else if(MainActivity.isSameDay(mActivity)){
                if(SaveSharedPreferences.getPrefNbVideo(mActivity) >= 50) {
                    Track.getOurInstance().trackItem("HomeScreen", "pubClick", "tooMuchShared");
                    Snackbar.make(view, mActivity.getString(R.string.msgErrTooMuchVids), Snackbar.LENGTH_LONG).show();
                }
                else{
                    Track.getOurInstance().trackItem("HomeScreen", "pubClick", "ok");
                    ((MainActivity)mActivity).lancePub();
                }
            }
            else{
                // New day: reset the daily video counter
                Track.getOurInstance().trackItem("HomeScreen", "pubClick", "ok");
                SaveSharedPreferences.setPrefDateVideo(mActivity, new Date());
                SaveSharedPreferences.setPrefNbVideo(mActivity, 0);
                ((MainActivity)mActivity).lancePub();
            }
        });

        lanceRoue.setOnClickListener(view1 -> ((MainActivity)mActivity).roueFrag());

        llSondage.setOnClickListener(view1 -> ((MainActivity)mActivity).callSondage());

        // The daily reward popup opens only when User allows it; otherwise a snackbar explains the
        // refusal.
        btnDaily.setOnClickListener(view1 -> {
            if(User.getOurInstance().isDailyAllowed()){
                ((MainActivity)mActivity).popmoi("daily", 0);
            }
            else{
                Snackbar.make(view, mActivity.getString(R.string.msgErrGainAgain), Snackbar.LENGTH_LONG).show();
            }
        });

        return view;
    }

    private void lancePremiumClick(View view) {
        Track.getOurInstance().trackItem("HomeScreen","premium", "click");
        ((MainActivity)mActivity).lancePremium(false);
    }

    /**
     * Fills one tile from the parallel lists. The tile layout must contain titleTuile, subTitle,
     * imgDeb and imgEnd. Index 1 additionally needs clItemHome, which gets a pink border
     * background, and its texts turn white.
     */
    private void alimViewStatic(View view, Integer index){
        TextView title = view.findViewById(R.id.titleTuile);
        TextView subTitle = view.findViewById(R.id.subTitle);
        ImageView imgDeb = view.findViewById(R.id.imgDeb);
        ImageView imgEnd = view.findViewById(R.id.imgEnd);

        if(index == 1) {
            ConstraintLayout clItemHome = view.findViewById(R.id.clItemHome);
            clItemHome.setBackgroundResource(R.drawable.pop_border_rose);
            title.setTextColor(getResources().getColor(R.color.white));
            subTitle.setTextColor(getResources().getColor(R.color.white));
        }

        imgDeb.setImageResource(arrayImg.get(index));
        imgEnd.setImageResource(arrayImgEnd.get(index));

        title.setText(arrayTitle.get(index));
        subTitle.setText(arrayDesc.get(index));
    }

    /**
     * Called by the activity with the featured offer; an empty id means no offer, and the card is
     * left unchanged.
     */
    public void homeCpl(Cpl mCpl){
        if(!"".equals(mCpl.getId())) {
            homeCpl.setVisibility(View.VISIBLE);
            alimViewCplHome(homeCpl, mCpl);
        }
    }

    /**
     * Fills the offer card: the icon is loaded from the offer's image URL with no_image passed as
     * the placeholder resource. A click either opens the link directly or shows a popup, depending
     * on whether the offer has info text.
     */
    private void alimViewCplHome(View view, Cpl cpl){

        ConstraintLayout llConstraint = view.findViewById(R.id.llConstraint);

        TextView title = view.findViewById(R.id.titleCpl);
        TextView subTitle2 = view.findViewById(R.id.subCpl2);
        TextView subTitle = view.findViewById(R.id.subCpl);
        TextView reward = view.findViewById(R.id.textCpl);
        ImageView icon = view.findViewById(R.id.imageCpl);

        GlideImage.download(mActivity, icon, cpl.getImgURL(), R.drawable.no_image, false);

        title.setText(cpl.getProduct());
        subTitle.setText(cpl.getType());

        // This text is HTML, so its tags render as styling rather than showing up as raw markup.
        subTitle2.setText(Html.fromHtml(cpl.getStress_zone()));
        reward.setText(cpl.getHomeReward() + " ");

        llConstraint.setOnClickListener(view1 -> {
            // With no info text, the click is tracked, the offer id is recorded with the activity,
            // and the link opens. Offers whose product contains "sondage" (case-insensitive) or
            // whose type contains "Partage" (case-sensitive) open no link.
            if(cpl.getInfoCpl().equals("")) {
                Track.getOurInstance().trackItem("CPLScreen", cpl.getProduct(), "click");
                ((MainActivity) mActivity).setClickCPL(cpl.getId());

                // Each affiliate network expects the tracking id in its own parameter
                if(!cpl.getProduct().toLowerCase().contains("sondage") && !cpl.getType().contains("Partage")) {
                    openURLinBrowser(CplAdapter.trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()));
                }

            }
            else{
                ((MainActivity)mActivity).beDark();
                // With info text, the popup receives the same idfa-tagged link and the offer's
                // reward instead of opening the browser directly.
                new PopupInfo(mActivity, cpl.getLabelCpl(), cpl.getInfoCpl(), CplAdapter.trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()), cpl.getReward(), llConstraint);
            }
        });

    }

    /**
     * Opens the link with an ACTION_VIEW intent; if no installed app can handle it, the activity's
     * in-app web view shows it instead.
     */
    private void openURLinBrowser(String linkUrl){
        try {
            Intent browserIntent;
            browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkUrl));
            mActivity.startActivity(browserIntent);
        }
        catch (ActivityNotFoundException anfe) {
            ((MainActivity)mActivity).callWebView(linkUrl);
        }
    }

    /**
     * Keeps the host only when the context is an Activity; onCreateView and the click handlers
     * rely on it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            this.mActivity = (Activity) context;
        }
    }
}
