/*
 * Forwards the intent's "link" extra to whichever activity handles ACTION_VIEW for that Uri, then
 * finishes right away.
 */
package com.norretra.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norretra.R;

// Opens the link carried by a notification in a viewer and closes itself.
public final class ListLinkNotif extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_link_notif);
        String stringExtra = getIntent().getStringExtra("link");
        // If the intent carries no "link" extra, the string is null and Uri.parse throws a
        // NullPointerException.
        Uri uri = Uri.parse(stringExtra);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(viewIntent);
        finish();
    }
}
