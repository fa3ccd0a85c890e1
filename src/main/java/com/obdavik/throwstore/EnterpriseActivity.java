/*
 * Displays the enterprise info layout and wires its back and close image buttons, each of which
 * only calls finish(), so both end the screen the same way and return to whatever started it.
 */
package com.obdavik.throwstore;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class EnterpriseActivity extends AppCompatActivity {

    public ImageView backButton;
    public ImageView closeButton;

    public int mode = 0;
    public int defaultMode = 1;

    public final void initViews() {
        backButton = findViewById(R.id.btn_back_enter);
        backButton.setOnClickListener(new View.OnClickListener() { //单击事件，关闭界面
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton = findViewById(R.id.btn_close_enter);
        closeButton.setOnClickListener(new View.OnClickListener() { //单击事件，关闭界面
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_info);
        // Views must be looked up after setContentView inflates the layout; before that
        // findViewById would return null and setting the listeners would throw.
        initViews();

    }
}
