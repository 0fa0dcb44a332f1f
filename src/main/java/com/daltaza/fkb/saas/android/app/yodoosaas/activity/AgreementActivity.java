/*
 * Shows one of two bundled text documents. A "content" extra equal to the fixed service agreement
 * address selects the service agreement text and title; any other value, or none, selects the
 * privacy policy. The asset is read on a new thread and set on the TextView through runOnUiThread.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.R;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;

import java.io.InputStream;

public class AgreementActivity extends BaseActivity {

    @FieldIndex(index = R.id.tv_content) private TextView contentView;

    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_agreement); }

    @Override public void initView(Bundle savedInstanceState) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setLeftText(R.string.back);

        String fileName;
        String url=getIntentBundle().getString("content");
        // Only an exact string match selects the service agreement; a missing extra falls through
        // to the privacy policy.
        if (url != null && url.equals("http://portal.example/edm/agreement/service.html")) {
            fileName="service_agreement.txt";
            setTitle(R.string.title_service_agreement);
        } else {
            fileName="privacy_policy.txt";
            setTitle(R.string.title_privacy_policy);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String content=readAsset(fileName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setText(content);
                    }
                });
            }
        }).start();
    }

    @Override
    public void initListener(Bundle savedInstanceState) {

    }

    private String readAsset(String filename){
        try{
            InputStream is=getAssets().open(filename);
            // Reads the asset in one read call into a buffer sized by available(), then decodes it
            // as UTF-8.
            int size=is.available();
            byte[] buffer=new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Any failure to open or read returns null, which the caller passes straight to setText.
        return null;
    }
}
