/*
 * Shows the text passed in the "exception" intent extra in the layout's text view. Nothing else
 * reads or stores it.
 */
package com.lormeren.gamesapplication;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExceptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_info);

        final String exception = getIntent().getStringExtra("exception");
        final TextView exceptionTextView = (TextView) findViewById(R.id.exception_text_view);
        exceptionTextView.setText(exception);
    }
}
