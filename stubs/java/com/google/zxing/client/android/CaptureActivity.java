// Stand-in for the zxing scanner screen (com.google.zxing.client.android, not served): a plain
// screen with no camera. The scan result is the text it is given, in the "SCAN_RESULT" extra of the
// starting intent (handed back at once) or typed into its field and confirmed with its button; it
// is returned as setResult(RESULT_OK) with the text in "SCAN_RESULT", and the screen closes.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String given = getIntent().getStringExtra(SCAN_RESULT);
        if (given != null) {
            handBack(given);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(this);
        text.setId(android.R.id.edit);
        text.setHint("scanned text");
        layout.addView(text);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handBack(text.getText().toString());
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    private void handBack(String result) {
        setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result));
        finish();
    }
}
