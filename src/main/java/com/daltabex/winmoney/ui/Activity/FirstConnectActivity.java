/*
 * Shows the first-connection screen, where the user either enters a sponsor code or goes on
 * without one. The send button posts the stored user id and the typed code to the sponsor URL
 * through AppelAsync, tagged "add-sponsor". The skip button finishes at once through
 * endActivity(false). endActivity returns RESULT_OK with the HASPARRAINTAG extra to the activity
 * that started this one for a result. Track is set up in onCreate before the click handlers and
 * onResume read its instance.
 */
package com.daltabex.winmoney.ui.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Model.Constants;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Network.AppelAsync;
import com.daltabex.winmoney.ui.View.SaveSharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Première connexion : le code d'un parrain, ou on continue sans.
 */
public class FirstConnectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_connect);
        // This runs before any click handler or onResume calls Track.getOurInstance(), so those
        // calls find the instance already made.
        Track.initInstance(this);

        EditText editCodeParrain = findViewById(R.id.editCodeParrain);
        Button btnSendParrain = findViewById(R.id.btnSendParrain);
        Button btnNoParrain = findViewById(R.id.btnNoParrain);

        btnSendParrain.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("FirstScreen", "parrain", "click");
            Map<String, Object> params = new HashMap<>();
            params.put("userId", SaveSharedPreferences.getPrefUserId(FirstConnectActivity.this));
            // Trimmed so that spaces typed around the code are not sent. An empty field is still
            // sent as an empty code.
            params.put("code", editCodeParrain.getText().toString().trim());
            // This handler does not finish the activity, so the screen stays open while the
            // request runs. This activity is handed to AppelAsync as the last argument.
            new AppelAsync(getString(R.string.backserver_urlSponsor), params, "add-sponsor", this).execute();
        });

        btnNoParrain.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("FirstScreen", "noParrain", "click");
            // false tells the caller that no sponsor code was entered.
            endActivity(false);
        });
    }

    /** Rend la main à MainActivity, qui montre la popup du parrainage ou celle de bienvenue. */
    public void endActivity(boolean hasParrain) {
        Intent intent = new Intent();
        intent.putExtra(Constants.vars.HASPARRAINTAG, hasParrain);
        // finish() must follow so the result reaches the calling activity.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(this, "firstConnectScreen", this.getClass().getName());
    }
}
