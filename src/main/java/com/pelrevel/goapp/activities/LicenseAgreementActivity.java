/*
 * Shows the license terms in a WebView, and once the user agrees, records that in preferences and
 * moves on to registration. The page load in initValuesInViews uses the urlToLoad set in initViews
 * and the settings applied in initValues.
 */
package com.pelrevel.goapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelrevel.goapp.R;
import com.pelrevel.goapp.manager.PreferenceManager;
import com.pelrevel.goapp.webviewclient.MyWebViewClient;

public class LicenseAgreementActivity extends BasicAppCompatActivity {

    //Views
    WebView webView;
    WebSettings webSettings;
    String urlToLoad = "";
    ProgressBar progressBar;
    Button agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_agreement);
    }


    @Override
    public void initViews() {
        super.initViews();
        webView = findViewById(R.id.webView);
        webSettings = webView.getSettings();
        urlToLoad = "terms.example/license";
        progressBar = findViewById(R.id.progressBar);
        agree = findViewById(R.id.agree);
    }

    @Override
    public void initValues() {
        super.initValues();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webView.getSettings().setSavePassword(false);
    }

    @Override
    public void initValuesInViews() {
        super.initValuesInViews();

        // The client gets the same address, progress bar and WebView; it is set before loadUrl so
        // that it handles this first load.
        webView.setWebViewClient(new MyWebViewClient(LicenseAgreementActivity.this, urlToLoad, progressBar, webView));

        // Loaded over https by prefixing the scheme to the bare address.
        webView.loadUrl("https://" + urlToLoad);
    }

    @Override
    public void setOnViewClickListener() {
        super.setOnViewClickListener();
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls toShowLicense with true before leaving, then starts RegistrationScreen and
                // finishes this screen so Back does not return to the terms.
                PreferenceManager.toShowLicense(LicenseAgreementActivity.this, true);
                startActivity(new Intent(LicenseAgreementActivity.this, RegistrationScreen.class));
                finish();
            }
        });
    }
}
