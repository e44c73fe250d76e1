/*
 * Lists the media store's videos by title and duration, loading them into the shared
 * MinaApp.videoItems list that the adapter reads. onCreateView sets the adapter first and then
 * calls refresh, so the first load already notifies the list. refresh can be called again later to
 * reload. A tap starts VideoShareActivity with the row's position under the share_pos extra; that
 * position indexes the same shared list.
 */
package com.jalmezo.multimobile.module.mmshare.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.model.VideoItem;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils;

/**
 * The video tab: the media store's videos, kept in MinaApp.videoItems; a tap plays one in
 * VideoShareActivity.
 */
public class VideoListFragment extends Fragment {
    private final String tag = "VideoListFragment";
    private final String sharePosKey = "share_pos";
    @SuppressLint("StaticFieldLeak")
    public static VideoListFragment instance;
    private VideoAdapter adapter;

    /**
     * Returns the single cached instance, creating it on first call.
     */
    public static VideoListFragment getInstance() {
        if (instance == null) {
            instance = new VideoListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.video_share, container, false);
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), VideoShareActivity.class);
                intent.putExtra(sharePosKey, position);
                startActivity(intent);
            }
        });
        refresh();
        return listView;
    }

    /**
     * Loads the media store's videos again.
     */
    public void refresh() {
        // Clearing first means a null cursor leaves an empty list, not the old one.
        MinaApp.videoItems.clear();
        // The cursor is read by index below, so the order of these columns must match indexes 0 to
        // 7 in the loop.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};
        // No selection is given, so every external video is returned, sorted by title.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                VideoItem video = new VideoItem();
                video.mediaId = cursor.getLong(0);
                video.path = cursor.getString(1);
                video.title = cursor.getString(2);
                video.album = cursor.getString(3);
                video.artist = cursor.getString(4);
                // Width and height are read as text, as the VideoItem fields hold them.
                video.width = cursor.getString(5);
                video.height = cursor.getString(6);
                video.duration = cursor.getLong(7);
                MinaApp.videoItems.add(video);
            }
            cursor.close();
        }
        Logger.log(tag, "---videos: " + MinaApp.videoItems.size());
        // The adapter is null if refresh runs before any view exists; the list is still filled and
        // shows once an adapter is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MinaApp.videoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return MinaApp.videoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the media store id, not the position.
            return MinaApp.videoItems.get(position).mediaId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row or inflates the platform's two-line item: title on top,
            // duration below.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            VideoItem video = MinaApp.videoItems.get(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(video.title);
            ((TextView) row.findViewById(android.R.id.text2)).setText(
                    MusicUtils.formatDuration(getContext(), video.duration / 1000));
            return row;
        }
    }
}
