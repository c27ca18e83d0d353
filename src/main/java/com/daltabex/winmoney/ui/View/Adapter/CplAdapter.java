package com.daltabex.winmoney.ui.View.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Cpl;
import com.daltabex.winmoney.ui.Model.Track;
import com.daltabex.winmoney.ui.Model.User;
import com.daltabex.winmoney.ui.View.GlideImage;
import com.daltabex.winmoney.ui.View.PopupInfo;

import java.util.List;

/**
 * Liste des offres (Cpl); un clic sur une ligne fait comme la tuile d'offre de l'accueil.
 */
public class CplAdapter extends ArrayAdapter<Cpl> {

    private final int mLayout;

    public CplAdapter(Context context, int layout, List<Cpl> items) {
        super(context, layout, items);
        mLayout = layout;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //On réutilise la vue si elle existe
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        final View row = convertView;
        // PopupInfo hides the row it was given; a recycled row is shown again.
        row.setVisibility(View.VISIBLE);

        final Cpl cpl = getItem(position);

        ImageView icon = row.findViewById(R.id.imageCpl);
        TextView title = row.findViewById(R.id.titleCpl);
        TextView subTitle = row.findViewById(R.id.subCpl);
        TextView subTitle2 = row.findViewById(R.id.subCpl2);
        TextView reward = row.findViewById(R.id.textCpl);

        GlideImage.download(getContext(), icon, cpl.getImgURL(), R.drawable.no_image, false);

        title.setText(cpl.getLabelCpl());
        subTitle.setText(cpl.getType());
        subTitle2.setText(Html.fromHtml(cpl.getStress_zone()));
        reward.setText(getContext().getString(R.string.itemCredits, String.valueOf(cpl.getReward())));

        // Same click as HomeFrag's home offer tile.
        row.setOnClickListener(v -> {
            Activity activity = (Activity) getContext();
            if (cpl.getInfoCpl().equals("")) {
                Track.getOurInstance().trackItem("CPLScreen", cpl.getProduct(), "click");
                ((MainActivity) activity).setClickCPL(cpl.getId());

                // Surveys and share offers open no link.
                if (!cpl.getProduct().toLowerCase().contains("sondage") && !cpl.getType().contains("Partage")) {
                    openURLinBrowser(activity, trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()));
                }
            } else {
                ((MainActivity) activity).beDark();
                new PopupInfo(activity, cpl.getLabelCpl(), cpl.getInfoCpl(),
                        trackedLink(cpl.getLinkUrl(), User.getOurInstance().getIdfa()), cpl.getReward(), row);
            }
        });

        return row;
    }

    /**
     * The offer's link with the tracking id in the parameter its affiliate network expects; the
     * first matching host substring wins. With "effiliation" or no known host, the id is appended
     * bare, so such links must end with their parameter name.
     */
    public static String trackedLink(String link, String idfa) {
        if (link.contains("afflight")) {
            return link + "&data1=money_" + idfa;
        } else if (link.contains("effiliation")) {
            return link + idfa;
        } else if (link.contains("mediaffiliation")) {
            return link + "&sid=money_" + idfa;
        }
        return link + idfa;
    }

    /**
     * When no app handles the VIEW intent, the link opens in the in-app web view instead.
     */
    private static void openURLinBrowser(Activity activity, String linkUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
        } catch (ActivityNotFoundException anfe) {
            ((MainActivity) activity).callWebView(linkUrl);
        }
    }
}
