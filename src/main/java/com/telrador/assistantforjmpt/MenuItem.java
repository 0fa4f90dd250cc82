/*
 * Displays the text passed as the "menu" string extra in a single TextView, with link detection
 * and a movement method set so links respond to taps.
 */
package com.telrador.assistantforjmpt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

public class MenuItem extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuitem);
        Intent intent=getIntent();
        // Null when the starting intent has no "menu" extra.
        String string = intent.getStringExtra("menu");
        TextView textView = (TextView)findViewById(R.id.textViewItem);
        assert textView != null;
        textView.setText(string);
        textView.setAutoLinkMask(Linkify.ALL);
        // A LinkMovementMethod is needed for taps on the link spans to be handled.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
