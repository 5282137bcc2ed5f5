// Stands in for the DL dynamic-load framework (com.ryg.*), which no registry serves.
// The real proxy runs the plug-in's activity class inside itself; no plug-in code runs here, so it
// shows a plain view naming the plug-in activity it hosts (extras "extra.package", "extra.class").
package com.ryg.dynamicload;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class DLProxyActivity extends Activity {

    protected String mPackageName;
    protected String mClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageName = getIntent().getStringExtra("extra.package");
        mClass = getIntent().getStringExtra("extra.class");

        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        view.setText(mPackageName + "\n" + mClass);
        setContentView(view);
    }
}
