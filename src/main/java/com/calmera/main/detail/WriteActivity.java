/*
 * Writing home screen: onCreate inflates the layout, and init makes the big pen button open
 * WriteDetailActivity through onClick.
 */
package com.calmera.main.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.calmera.eemm.R;

/**
 * 写作首页
 * 
 */
public class WriteActivity extends Activity implements View.OnClickListener {




    private ImageButton bigPen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cofactivity_write_something);
               
        init();

    }

    public void init(){
        bigPen = (ImageButton)findViewById(R.id.im_big_pen);
        bigPen.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {

	        // Uses a plain intent with no flags, so this screen stays below the detail screen and
	        // pressing back returns here.
	        case R.id.im_big_pen:
	                it = new Intent(WriteActivity.this, WriteDetailActivity.class);
	                startActivity(it);
	                break;
            default:
                break;
        }

    }



}
