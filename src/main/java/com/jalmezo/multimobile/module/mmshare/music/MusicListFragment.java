/*
 * Lets the user pick music files and folders, finds the audio among them on a background thread,
 * and lists the result for sharing. The picker's selection starts a ScanThread, which keeps the
 * media store's songs that match picked files and adds metadata read from picked audio files the
 * store lacks, all in the shared MinaApp.mediaItems list. The thread then posts to the UI thread,
 * where SongAdapter copies that list and clears scanThread so a later pick can scan again. Tapping
 * a row opens MusicShareActivity with the row's position.
 */
package com.jalmezo.multimobile.module.mmshare.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.util.FileScanner;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.model.MediaItem;
import com.jalmezo.multimobile.module.mmshare.media.SongLoader;
import com.jalmezo.multimobile.module.mmshare.music.utils.MusicUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicListFragment extends Fragment {
    private final String tag = "MusicListFragment";
    private final String sharePosKey = "share_pos";
    @BindView(R.id.list_view_music)
    ListView musicListView;
    private SongAdapter songAdapter;
    private FilePickerDialog filePickerDialog;
    private ScanThread scanThread;
    /**
     * Set by getInstance, so every caller after the first gets the same fragment object.
     */
    @SuppressLint("StaticFieldLeak")
    public static MusicListFragment instance;
    private ProgressDialog loadingDialog;

    /**
     * Creates the fragment on the first call only; every call replaces its arguments with a new
     * empty Bundle.
     */
    public static MusicListFragment getInstance() {
        Bundle args = new Bundle();
        if (instance == null) {
            instance = new MusicListFragment();
        }
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_share, container, false);
        // Fills musicListView through MusicListFragment_ViewBinding, which has to happen before
        // the adapter is set on that list below.
        ButterKnife.bind(this, view);
        // Needed for onCreateOptionsMenu to be called, which adds the share menu.
        setHasOptionsMenu(true);
        Logger.log(tag, "---onCreateView---");
        // The adapter holds a copy of the shared MinaApp.mediaItems list, taken on the UI thread, so
        // a scan filling that list off the UI thread changes what it shows only through setSongs.
        songAdapter = new SongAdapter(getContext(), MinaApp.mediaItems);
        musicListView.setAdapter(songAdapter);
        return view;
    }

    /**
     * Public entry to the picker; calls made while a picker is already open do nothing, as
     * selectShareData checks.
     */
    public void showShareDialog() {
        selectShareData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_media_share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu selections go to the default handling only, so no item is acted on in this class.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is set again on each resume, replacing the previous one. The empty check
        // reads the shared list rather than the adapter's copy.
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (MinaApp.mediaItems == null || MinaApp.mediaItems.isEmpty()) {
                    Toast.makeText(getContext(), R.string.choose_musics_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getContext(), MusicShareActivity.class);
                // The tapped row's index in the adapter's copy goes under the share_pos key.
                intent.putExtra(sharePosKey, position);
                Logger.log(tag, "---onItemClick position:" + position);
                startActivity(intent);
                // Dropping the picker reference means the next showShareDialog builds a fresh
                // picker.
                filePickerDialog = null;
            }
        });
    }

    private void selectShareData() {
        // A non-null reference means a picker is already built and showing, so nothing happens;
        // the field is cleared on dismiss, on a selection and on a row click.
        if (filePickerDialog == null) {
            Logger.log(tag, "--selectShareData---");
            DialogProperties properties = new DialogProperties();

            // Multiple selection of files and directories
            properties.selection_mode = DialogConfigs.MULTI_MODE;
            properties.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;

            // Browsing starts at /mnt
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");

            // No extension list is set here; audio is told apart later by the file-name check in
            // ScanThread.run.
            properties.extensions = null;

            // Material dialog theme from Lollipop on, Holo below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePickerDialog = new FilePickerDialog(getContext(), properties,
                        android.R.style.Theme_Material_Light_Dialog);
            } else {
                filePickerDialog = new FilePickerDialog(getContext(), properties,
                        android.R.style.Theme_Holo_Dialog);
            }


            //Setting on selection listener for the dialog.
            filePickerDialog.setTitle(R.string.select_music);
            filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    //files is the array of the paths of files selected by the Application User.
                    Logger.log(tag, "---onSelectedFilePaths, size = " + files.length);

                    // Dismissing also fires the dismiss listener set below, which nulls the same
                    // field again.
                    filePickerDialog.dismiss();
                    filePickerDialog = null;
                    // scanThread stays set from here until setSongs clears it on the UI thread, so
                    // a pick made while a scan runs is dropped without scanning.
                    if (scanThread == null) {
                        showLoading(true);
                        scanThread = new ScanThread(files);
                        scanThread.start();
                    }
                }
            });
            // The picker's cancel button dismisses it; the reference is dropped so the next call
            // builds a new picker.
            filePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    filePickerDialog = null;
                }
            });
            filePickerDialog.show();
        }
    }

    /**
     * Each show creates a fresh ProgressDialog and keeps it in loadingDialog; hiding dismisses
     * that one and clears the field, and a hide with none shown does nothing.
     */
    private void showLoading(boolean show){
        Logger.log(tag, "---showLoading:show = " + show);
        if (show){
            loadingDialog = new ProgressDialog(getContext());
            Window window = loadingDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
            loadingDialog.setTitle(R.string.loading_music_hint);
            loadingDialog.show();
        }else{
            if (loadingDialog != null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * Runs once per pick. Its results go into MinaApp.mediaItems and reach the list view only
     * through the UI-thread post at the end of run.
     */
    class ScanThread extends Thread {

        /**
         * Both lists collect what FileScanner found under every picked path; only selectedFiles
         * takes part in the matching.
         */
        List<File> directories = new ArrayList<>();
        List<File> selectedFiles = new ArrayList<>();
        private String[] selectedPaths = null;
        /** Taken while the fragment is attached, so leaving the screen mid-scan does not lose it. */
        private final Activity activity = getActivity();

        ScanThread(String[] selectedArray) {
            selectedPaths = selectedArray;
        }

        /**
         * Plain substring test: a media path of /mnt/sdcard/Music/a.mp3 contains the picked file
         * path /mnt/sdcard/Music/a.mp3, so they match.
         */
        private boolean containsPath(String mediaPath, File musicFile) {
            String musicPath = musicFile.getAbsolutePath();
            return mediaPath.contains(musicPath);
        }

        /**
         * Rewrites a media-store path into the /mnt form that the picker, rooted at /mnt, hands
         * back; /storage/emulated/0/Music/a.mp3 becomes /mnt/sdcard/Music/a.mp3.
         */
        private String pickerPath(MediaItem mediaItem) {
            return mediaItem.path.replace("/storage/emulated/0", "/mnt/sdcard");
        }

        /** Whether a song already listed is the file, matched as the media store's songs are. */
        private boolean isListed(File file) {
            // Linear pass over the shared list, so the calling loop costs picked files times
            // listed songs.
            for (MediaItem mediaItem : MinaApp.mediaItems) {
                if (containsPath(pickerPath(mediaItem), file)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void run() {
            super.run();
            for (String path : selectedPaths) {
                File file = new File(path);
                // Each picked path may be a file or a folder; the scan result splits what it found
                // into directories and files.
                FileScanner.ScanResult scanResult = scanFiles(file);

                directories.addAll(scanResult.getDirectories());
                selectedFiles.addAll(scanResult.getFiles());
                Logger.log(tag, "---userSelDirList:size = " + directories.size());
                Logger.log(tag, "---userSelFileList:size = " + selectedFiles.size());
            }

            // The media store is queried even when nothing was found; the empty branch below then
            // throws its result away.
            List<MediaItem> songList = SongLoader.loadSongs(activity);
            Logger.log(tag, "---sdcard song list size:" + songList.size());
            // With no file found under any picked path, the shared list is emptied and the screen
            // shows no songs.
            if (selectedFiles.isEmpty()) {
                songList.clear();
                Logger.log(tag, "---userSelFileList.isEmpty() songList valid size:" + songList);
                MinaApp.mediaItems.clear();
                // Adapter and view changes have to run on the UI thread; setSongs there also
                // clears scanThread so the next pick can scan.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        Logger.log(tag, "---Songs data size: " + MinaApp.mediaItems);
                        songAdapter.setSongs(MinaApp.mediaItems);
                        songAdapter.notifyDataSetChanged();
                        musicListView.invalidate();
                    }
                });

            } else {

                // The earlier pick's songs go even when the media store has none.
                MinaApp.mediaItems.clear();
                if (songList.size() != 0) {
                    //更新由Application User选择的媒体文件
                    // Everything is added first, then each song whose path matches no picked file
                    // is removed. Iterating songList, not mediaItems, keeps removal from breaking
                    // the loop.
                    MinaApp.mediaItems.addAll(songList);//先全部添加进去，然后遍历匹配，再删除不匹配的

                    // A song stays only if its mapped path contains some picked file's path; the
                    // inner loop stops at the first match.
                    for (MediaItem mediaItem : songList) {
                        boolean isContains = false;
                        String mediaPath = pickerPath(mediaItem);
                        for (File musicFile : selectedFiles) {
                            Logger.log(tag, "---file user sel path:" + musicFile.getAbsolutePath());
                            isContains = containsPath(mediaPath, musicFile);
                            if (isContains) {
                                break;
                            }
                        }
                        if (!isContains) {
                            // The object removed is the same one addAll put in, so remove finds
                            // it.
                            MinaApp.mediaItems.remove(mediaItem);
                        }
                    }
                }

                // 过滤非音频的文件
                for (Iterator<File> it = selectedFiles.iterator(); it.hasNext(); ) {
                    File file = it.next();
                    String name = file.getName();
                    Log.d(tag, "userSelFileList File Name: " + name);
                    // Only these five lowercase endings count as audio, because endsWith is
                    // case-sensitive; a file named a.MP3 is removed.
                    if (!(name.endsWith(".mp3") || name.endsWith(".wma")
                            || name.endsWith(".aac") || name.endsWith(".wav")
                            || name.endsWith(".flac"))) {
                        it.remove();
                    }
                }

                Log.d(tag, "MusicList ---"+selectedFiles.size()+"---");
                Log.d(tag, "SongList ---"+MinaApp.mediaItems.size()+"---");
                // Extra files are counted as audio the media store did not index. When this holds,
                // each kept file not already matched above is appended.
                if (selectedFiles.size() > MinaApp.mediaItems.size()) {
                    //说明有非媒体扫描的音频文件，需要加入

                    for (File file : selectedFiles) {
                        // Files already listed from the media store are skipped so none appears
                        // twice. Example: 3 audio files picked and 2 matched above gives 3 > 2, so
                        // the loop skips those 2 and adds 1.
                        if (isListed(file)) {
                            continue;
                        }
                        Log.d(tag, "after userSelFileList File Name: " + file.getName());
                        Log.d(tag, "after userSelFileList File Path: " + file.getPath());
                        Log.d(tag, "after userSelFileList File Size: " + file.length());

                        // One retriever per file, released right after the reads below.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(file.getPath());

                        //以下参数详见MediaMetadataRetriever类
                        String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        if (title == null) {
                            //title为空，就取文件name作为标题
                            String filePath = file.getPath();
                            // Takes the text between the last slash and the last dot:
                            // /mnt/sdcard/Music/a.mp3 gives a.
                            title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                        }
                        String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                        String mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                        String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String date = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                        // release declares IOException here; it is printed and the loop moves on
                        // to the next file.
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Log.d(tag, "media title ---" + title);
                        Log.d(tag, "media album ---" + album);
                        Log.d(tag, "media mime ---" + mime);
                        Log.d(tag, "media artist ---" + artist);
                        Log.d(tag, "media duration ---" + duration);
                        Log.d(tag, "media date ---" + date);

                        // Built from the file itself: its metadata, the duration in milliseconds
                        // parsed from the retriever's string or 0 when missing, its path and its
                        // byte length.
                        MediaItem mediaItem = new MediaItem(-1L,
                                -1L,
                                -1L,
                                title,
                                artist,
                                album,
                                duration == null ? 0 : Integer.parseInt(duration),
                                0,
                                file.getPath(),
                                file.length());
                        MinaApp.mediaItems.add(mediaItem);
                    }
                }

                Logger.log(tag, "---songList valid size:" + MinaApp.mediaItems.size());
                // Same UI-thread refresh as in the branch for an empty pick.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        Logger.log(tag, "---Songs data size: " + MinaApp.mediaItems);
                        songAdapter.setSongs(MinaApp.mediaItems);
                        songAdapter.notifyDataSetChanged();
                        musicListView.invalidate();
                    }
                });
            }
        }
    }

    /**
     * Thin wrapper over FileScanner.scan, called once per picked path in ScanThread.run.
     */
    private FileScanner.ScanResult scanFiles(File file) {
        return FileScanner.scan(file);
    }

    /**
     * Holds the three row views; ButterKnife fills them through
     * MusicListFragment$ViewHolder_ViewBinding.
     */
    class ViewHolder {
        @BindView(R.id.album_image)
        ImageView imageView;
        @BindView(R.id.song_title)
        TextView songName;
        @BindView(R.id.artist)
        TextView artistName;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row ids are simply positions, so they change whenever setSongs replaces the list.
     */
    class SongAdapter extends BaseAdapter {

        private List<MediaItem> songs;
        private Context context;

        SongAdapter(Context context, List<MediaItem> list) {
            this.context = context;
            this.songs = new ArrayList<>(list);
        }


        /**
         * Called only from the scan's UI-thread posts, which makes it the point where scanThread
         * is released for the next pick.
         */
        void setSongs(List<MediaItem> songs) {
            this.songs = new ArrayList<>(songs);
            scanThread = null;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final View view;
            // A new row is inflated only when there is none to recycle; the holder is kept in the
            // view's tag so recycled rows skip the id lookups.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.music_list_item, null);

                holder = new ViewHolder(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Logger.log(tag, "---songs:" + position + " = " + songs.get(position));

            // Songs whose path is under /storage/emulated/ get album art looked up by their id;
            // any other path, such as a /mnt path kept from the picker, shows the fixed music
            // icon.
            if (!songs.get(position).path.startsWith("/storage/emulated/")) {
                Log.d(tag, "getView from other");
                Drawable src = getContext().getResources().getDrawable(R.drawable.ic_music_video_black_48dp);
                holder.imageView.setImageDrawable(src);
            } else {
                // The icon also stands in while loading and on failure, and the artwork is not
                // kept in Glide's disk cache.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_music_video_black_48dp)
                        .error(R.drawable.ic_music_video_black_48dp)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(getContext()).load(MusicUtils.getArtworkUri(songs.get(position).id).toString()).apply(options).into(holder.imageView);
            }
            holder.songName.setText(songs.get(position).title);
            holder.artistName.setText(songs.get(position).artist);

            return view;
        }
    }
}
