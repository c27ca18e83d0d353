/*
 * Shows the user's invite code and referral count and offers three ways to share the code. The
 * copy button goes through MainActivity.shareApp, a plain-text SEND intent carries the code in a
 * message, and the third button shares a PNG of the code card. The image path checks the storage
 * permission first and builds the image at once only when it is already granted. shareMyNameImg
 * renders codeCard into a bitmap, writes it to the app cache and shares it through a FileProvider
 * URI that the receiving app is allowed to read. getCode turns a null invite code into an empty
 * string.
 */
package com.daltabex.winmoney.ui.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ecran de parrainage : code d'invitation, nombre de filleuls et partage du code.
 */
public class ShareFrag extends Fragment {

    private static final String TAG = "ShareFrag";

    private Activity mActivity;
    /**
     * Kept as a field so that shareMyNameImg can still draw the card when it is called later from
     * outside onCreateView.
     */
    private View codeCard;

    public ShareFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        final View view = inflater.inflate(R.layout.frag_share, container, false);

        codeCard = view.findViewById(R.id.llCodeCard);
        TextView textCode = view.findViewById(R.id.textCode);
        TextView textNbFilleuls = view.findViewById(R.id.textNbFilleuls);
        Button btnCopy = view.findViewById(R.id.btnCopyCode);
        Button btnShareText = view.findViewById(R.id.btnShareText);
        Button btnShareImg = view.findViewById(R.id.btnShareImg);

        textCode.setText(getCode());
        // Relies on User.getOurInstance() already being set; the count is formatted into the
        // shareNbFilleuls string.
        textNbFilleuls.setText(mActivity.getString(R.string.shareNbFilleuls, User.getOurInstance().getNbFilleuls()));

        //Copie du code dans le presse-papier
        btnCopy.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("ShareScreen", "copy", "click");
            ((MainActivity) mActivity).shareApp(getCode(), view);
        });

        //Partage du texte avec le code
        btnShareText.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("ShareScreen", "shareText", "click");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The message is part one, a space, the code, a space, then part two. An empty code
            // leaves two spaces side by side.
            intent.putExtra(Intent.EXTRA_TEXT, mActivity.getString(R.string.msgSharePart1) + " " + getCode() + " " + mActivity.getString(R.string.msgSharePart2));
            // The chooser lets the user pick the receiving app each time.
            startActivity(Intent.createChooser(intent, mActivity.getString(R.string.shareChooser)));
        });

        //Partage de l'image du code, après la permission de stockage
        btnShareImg.setOnClickListener(v -> {
            Track.getOurInstance().trackItem("ShareScreen", "shareImg", "click");
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // MainActivity.onRequestPermissionsResult calls shareMyNameImg on grant.
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.MY_PERMISSIONS_REQUEST_STORAGE);
            } else {
                // The permission is already granted, so the image is built and shared right away.
                shareMyNameImg();
            }
        });

        return view;
    }

    /**
     * Never returns null, so the shared message never contains the word "null".
     */
    private String getCode() {
        String code = User.getOurInstance().getCodeInvite();
        return code == null ? "" : code;
    }

    /**
     * Dessine la carte du code dans une image PNG du cache et la partage.
     */
    public void shareMyNameImg() {
        // A card not laid out yet (0 x 0) is measured at its own size first.
        if (codeCard.getWidth() == 0 || codeCard.getHeight() == 0) {
            // UNSPECIFIED with size 0 lets the card take the size its content asks for, with no
            // limit from a parent.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            codeCard.measure(spec, spec);
            // Laying the card out at the origin gives it the measured size, which getWidth and
            // getHeight then report.
            codeCard.layout(0, 0, codeCard.getMeasuredWidth(), codeCard.getMeasuredHeight());
        }
        // Math.max(1, ...) keeps both sizes at least 1, because createBitmap throws on a zero
        // size. For example, a card measured at 0 x 40 gives a 1 x 40 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, codeCard.getWidth()), Math.max(1, codeCard.getHeight()),
                Bitmap.Config.ARGB_8888);
        // Paints the card and all its child views onto the bitmap through the canvas.
        codeCard.draw(new Canvas(bitmap));

        try {
            File dir = new File(mActivity.getCacheDir(), "images");
            // The result is not checked. If the folder cannot be made, the FileOutputStream below
            // throws an IOException, which is logged.
            dir.mkdirs();
            // The same name is used every time, so each share overwrites the previous image.
            File file = new File(dir, "code.png");
            // try-with-resources closes the stream before the URI is built and the file is handed
            // to another app.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // The authority must match a FileProvider declared by the app whose paths cover
            // cache/images; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(mActivity, "com.daltabex.winmoney.fileprovider", file);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The file sits in the app's private cache, so the chosen app needs this grant to read
            // the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.shareChooser)));
        } catch (IOException e) {
            // Only an IOException is caught here. The share is then skipped, with this log line as
            // the only trace.
            Log.e(TAG, "shareMyNameImg: " + e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Affectation de l'Activity
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Track.getOurInstance().trackScreen(mActivity, "shareScreen", getClass().getName());
    }
}
