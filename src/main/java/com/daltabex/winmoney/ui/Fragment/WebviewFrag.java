package com.daltabex.winmoney.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.daltabex.winmoney.R;
import com.daltabex.winmoney.ui.Activity.MainActivity;
import com.daltabex.winmoney.ui.Model.Track;

/**
 * Affiche l'adresse reçue en argument "url" dans une WebView qui reste dans l'application.
 */
public class WebviewFrag extends Fragment {

    private Activity mActivity;

    public WebviewFrag() {
        // Required empty public constructor
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //On génère la vue via le layoutInflater qui crée une vue à partir d'un layout
        View view = inflater.inflate(R.layout.frag_webview, container, false);

        WebView webView = view.findViewById(R.id.webViewFrag);
        webView.getSettings().setJavaScriptEnabled(true);
        // Les liens s'ouvrent dans la même vue, pas dans le navigateur
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        // The back key goes back in this page's history first.
        ((MainActivity) mActivity).setmWebview(webView);

        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) mActivity).setmWebview(null);
        super.onDestroyView();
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
        Track.getOurInstance().trackScreen(mActivity, "webviewScreen", getClass().getName());
    }
}
