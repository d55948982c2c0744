/*
 * Shows each saved-game version's description in a plain list. When a row is tapped, the activity
 * finishes with RESULT_OK and returns that version's metadata, along with the conflict id and
 * retry count copied from the starting intent. The rows are built in the order of
 * snapshotmetaList, so the tapped position indexes that list directly.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.ArrayList;

/**
 * Lists the versions of a saved game in "snapshotmetaList" and returns the one the player picks as
 * "snapshotmeta", with the "conflictId" and "retrycount" it was started with.
 */
public class SelectSnapshotActivity extends Activity {
    private ArrayList<SnapshotMetadata> mSnapshots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry this list, because a null here fails on size() just
        // below.
        mSnapshots = getIntent().getParcelableArrayListExtra("snapshotmetaList");
        ArrayList<String> labels = new ArrayList<>(mSnapshots.size());
        for (SnapshotMetadata meta : mSnapshots) {
            labels.add(meta.getDescription());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("snapshotmeta", mSnapshots.get(position));
                data.putExtra("conflictId", getIntent().getStringExtra("conflictId"));
                // If the starting intent has no retrycount, MAX_SNAPSHOT_RESOLVE_RETRIES is passed
                // back instead.
                data.putExtra("retrycount", getIntent().getIntExtra("retrycount", AppActivity.MAX_SNAPSHOT_RESOLVE_RETRIES));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
    }
}
