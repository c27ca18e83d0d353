package com.daltabex.winmoney.ui.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.PopupGain;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;
import com.unity3d.ads.UnityAds;

import java.util.UUID;

/**
 * Base des écrans : suivi, identifiant publicitaire, assombrissement sous les popups, gains.
 */
public class ParentActivity extends AppCompatActivity {

    /** Bonus des membres premium, en pourcent (msgPopPremBonus). */
    private static final int PREMIUM_BONUS_PERCENT = 20;
    /** Alpha du premier plan du conteneur quand une popup est ouverte ; sa fermeture le remet à 0. */
    private static final int DARK_ALPHA = 180;

    private FrameLayout fragContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Track.initInstance(this);

        // Stands in for the advertising id (idfa): an id made once on the first start and kept in
        // the preferences. A new install has no older account to move, so the old id is the same.
        if (SaveSharedPreferences.getPrefUserIdFa(this).equals("")) {
            String idfa = UUID.randomUUID().toString();
            SaveSharedPreferences.setPrefUserIdFa(this, idfa);
            SaveSharedPreferences.setPrefOldIdFa(this, idfa);
        }
    }

    public void setFragContainer(FrameLayout fragContainer, Activity activity, ProgressBar progressBar) {
        this.fragContainer = fragContainer;
    }

    public void beDark() {
        fragContainer.getForeground().setAlpha(DARK_ALPHA);
    }

    public void popmoi(String tag, int credits) {
        beDark();
        new PopupGain(this, tag, credits);
    }

    /** Le montant avec le bonus premium quand l'utilisateur est premium, sinon le montant. */
    public int montantVerifPremium(int montant) {
        if (User.getOurInstance() != null && User.getOurInstance().isPremium()) {
            return montant + montant * PREMIUM_BONUS_PERCENT / 100;
        }
        return montant;
    }

    public void DisplayInterstitialAd() {
        if (UnityAds.isReady("video")) {
            UnityAds.show(this, "video");
        }
    }
}
