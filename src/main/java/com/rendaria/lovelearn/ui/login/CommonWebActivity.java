/*
 * Hosts a web page in a fragment under a caller-chosen title. The caller supplies the title and
 * URL as the intent extras "title" and "loadUrl", and the back button closes the activity.
 */
package com.rendaria.lovelearn.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.rendaria.lovelearn.R;

import net.ixvetor.app.base.BaseFragmentActivity;
import net.ixvetor.app.base.BaseWebFragment;

public class CommonWebActivity extends BaseFragmentActivity implements View.OnClickListener {
    private String title, loadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_we);
        // Both extras are read once in onCreate; if a caller omits one, getStringExtra yields
        // null, which then reaches the title view or the fragment.
        title = getIntent().getStringExtra("title");
        loadUrl = getIntent().getStringExtra("loadUrl");
        ((TextView) findViewById(R.id.head_title)).setText(title);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
        // The first argument 2 is passed to BaseWebFragment as is; the fragment is added into the
        // R.id.main container.
        Fragment frag = BaseWebFragment.newInstance(2, loadUrl);
        getSupportFragmentManager().beginTransaction().add(R.id.main, frag).commit();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_bar_back:
                finish();
                break;
        }
    }
}
