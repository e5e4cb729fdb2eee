/*
 * Forwards at once and closes itself. A non-empty strUrl extra opens MainActivity on that url as a
 * non-tab page with the default header and a visible footer; otherwise it calls UiJump.TabMainGo
 * with "search".
 */
package com.obvitec.mjuyantickets.activity;

import android.content.Intent;
import android.os.Bundle;

import com.obvitec.mjuyantickets.R;
import com.obvitec.mjuyantickets.util.UiJump;

public class NoticeActivity extends BaseActivity {

    private String m_urlStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        getputExtra();
    }

    /*
     * 获取intent传参
     */
    private void getputExtra() {
        Intent intent = getIntent();
        m_urlStr = intent.getStringExtra("strUrl");
        if (null != m_urlStr && !m_urlStr.equals("")) {
            Intent intentMine = new Intent();
            intentMine.setClass(NoticeActivity.this, MainActivity.class);
            intentMine.putExtra("isMainTab", false);
            intentMine.putExtra("headerType", "default");
            intentMine.putExtra("footerType", "visiable");
            intentMine.putExtra("url", m_urlStr);
            startActivity(intentMine);
            // finish in both branches keeps this screen off the back stack, so Back never returns
            // to it.
            finish();
        } else {
            UiJump.TabMainGo(this, "search", "visiable");
            finish();
        }
    }

}
