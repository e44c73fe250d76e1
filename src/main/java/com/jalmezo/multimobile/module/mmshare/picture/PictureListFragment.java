/*
 * Shows picture thumbnails backed by the shared MinaApp.scanFiles list, and sends a tapped picture
 * to the TV as a URL on the phone's own file server. The floating button opens a multi-select file
 * picker. The chosen paths are walked off the main thread by scanPictures, and scanFiles is
 * replaced and the adapter notified only back on the main thread. The filePickerDialog field acts
 * as a guard: it is non-null only while a picker is open. onCreateView must run before onFabClick,
 * because the selection callback uses the adapter it creates.
 */
package com.jalmezo.multimobile.module.mmshare.picture;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.device.service.FileServer;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.RemoteSender;
import com.jalmezo.multimobile.util.FileScanner;
import com.jalmezo.multimobile.util.network.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pictures tab: pictures the user picks with the file picker, kept in MinaApp.scanFiles and
 * shown as thumbnails; a tap shows one on the TV.
 */
public class PictureListFragment extends Fragment {
    private final String tag = "PictureListFragment";
    /** The media kind the share packet carries; the "&MP" code tells the TV it is a picture. */
    private final int pictureShareId = 1;
    @SuppressLint("StaticFieldLeak")
    public static PictureListFragment instance;
    private PictureAdapter adapter;
    private FilePickerDialog filePickerDialog;
    private RemoteSender shareManager;

    /**
     * Returns the single cached instance, creating it on first call.
     */
    public static PictureListFragment getInstance() {
        if (instance == null) {
            instance = new PictureListFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.picture_share, container, false);
        // A new sender and adapter are made on each view creation, replacing any from an earlier
        // view.
        shareManager = new RemoteSender(getContext());
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ip = NetworkUtils.getWifiIpAddress(getContext());
                String fileUrl = "http://" + ip + ":" + FileServer.PORT + MinaApp.scanFiles.get(position).getPath();
                Logger.log(tag, "---share picture:" + fileUrl);
                shareManager.sendMediaMessage(pictureShareId, "&MP", (short) 0, 0, ip, fileUrl);
            }
        });
        return gridView;
    }

    /**
     * The tab's button: pick pictures, or folders of them, with the same picker as the music tab.
     */
    public void onFabClick() {
        // While a picker is open the field is set, so a second click does nothing instead of
        // stacking dialogs.
        if (filePickerDialog != null) {
            return;
        }
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.MULTI_MODE;
        properties.selection_type = DialogConfigs.FILE_AND_DIR_SELECT;
        // The picker is rooted at /mnt, opens there and falls back there.
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        // No extension filter is set in the picker, so folders and any files can be picked;
        // scanPictures does the filtering afterwards.
        properties.extensions = null;
        filePickerDialog = new FilePickerDialog(getContext(), properties,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? android.R.style.Theme_Material_Light_Dialog : android.R.style.Theme_Holo_Dialog);
        filePickerDialog.setTitle(R.string.select_picture);
        filePickerDialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(final String[] files) {
                // The field is nulled here as well as in onDismiss, so it is ready for the next
                // click whichever callback runs first.
                filePickerDialog.dismiss();
                filePickerDialog = null;
                // Walking whole folders can take time, so it runs on its own thread; the shared
                // list is touched only in the runnable posted to the UI thread, where the adapter
                // reads it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<File> pictures = scanPictures(files);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new pick replaces the earlier list rather than adding to it.
                                MinaApp.scanFiles.clear();
                                MinaApp.scanFiles.addAll(pictures);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }, "PictureScan").start();
            }
        });
        // The picker's cancel button dismisses it; the next click then builds a new picker.
        filePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                filePickerDialog = null;
            }
        });
        filePickerDialog.show();
    }

    /**
     * Walks each picked path with FileScanner and keeps files whose lower-cased name ends in one
     * of six picture extensions, so IMG.JPG passes as img.jpg. Paths are walked one by one with no
     * merging: picking a folder and a picture inside it lists that picture twice. Order is pick
     * order, then the walk's order.
     */
    private static List<File> scanPictures(String[] paths) {
        List<File> pictures = new ArrayList<>();
        for (String path : paths) {
            for (File file : FileScanner.scan(new File(path)).getFiles()) {
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                        || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                    pictures.add(file);
                }
            }
        }
        return pictures;
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MinaApp.scanFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return MinaApp.scanFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused; otherwise the item layout is inflated, and its root must
            // be an ImageView for this cast.
            ImageView thumbnail = (ImageView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.picture_item, parent, false));
            ImageLoader.getInstance().displayImage("file://" + MinaApp.scanFiles.get(position).getPath(), thumbnail);
            return thumbnail;
        }
    }
}
