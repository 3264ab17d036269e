/*
 * Shows the files in the app's download folder as a grid and lets the user play or delete them.
 * onCreateView inflates the layout and starts an AdBanner task for the banner. loadVideos, which
 * needs the views set in onCreateView, lists the folder after a one second delay and builds a
 * fresh VideoGridAdapter over the videos list. That list and adapter are shared by the per-item
 * actions and by deleteAll, which delete files and then notify the adapter so the grid redraws.
 */
package com.tellelia.facebookdownloader.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;
import com.tellelia.facebookdownloader.a.VideoGridAdapter;
import com.tellelia.facebookdownloader.b.VideoItem;
import com.tellelia.facebookdownloader.core.logger.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * this class is for list of videos downloaded
 */
public class DownloadsFragment extends Fragment {

    /**
     * getActivity() returns null before the fragment is attached, so onCreateView assigns this
     * again.
     */
    private Context context = getActivity();

    private GridView gridView;
    private View rootView;
    private List<VideoItem> videos;
    private VideoGridAdapter adapter;

    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * posted work may touch views.
     */
    private Handler handler = new Handler();

    /**
     * Does nothing until loadVideos has listed the folder, since videos and adapter are null before
     * that. Delete results are ignored, so the list is cleared even if a file stays on disk.
     */
    public void deleteAll (){
        if (videos == null)
            return;
        for (VideoItem item : videos ){
            File f = new File(item.path);
            f.delete();
        }
        videos.clear();
        adapter.notifyDataSetChanged ();
    }

    public void loadVideos (){
        // rootView and gridView are only set in onCreateView, so calling this before then throws
        // NullPointerException.
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.downloads_loading);
        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);

        // The listing runs one second later on the handler's thread while the progress bar is
        // shown, so the disk read happens on that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.logInfo("Download updated");

                File f = new File (GlobalClass.getDownloadPath ());
                LogHelper.logInfo(f.toString());
                // A missing folder hides both the grid and the progress bar, leaving the area
                // empty.
                if (!f.isDirectory()) {

                    gridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return ;
                }

                File[] files = f.listFiles();

                // listFiles returns null on an I/O error even when the path is a directory.
                if (files == null) {

                    gridView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return ;
                }

                LogHelper.logInfo(files.toString());
                // Each run replaces the list and the adapter, so deleteAll and item actions work
                // on the latest ones. Every entry in the folder becomes an item, with no filter on
                // file type.
                videos = new ArrayList<>();

                for (int i = 0 ; i < files.length ; i++) {



                    videos.add(new VideoItem(files[i].getName(), files[i].getAbsolutePath()));
                    LogHelper.logInfo(files[i].getName());
                }

                adapter = new VideoGridAdapter(getActivity(),videos);
                adapter.setOnItemActionListener(new VideoGridAdapter.OnItemActionListener() {
                    @Override
                    public void onItemAction(int actionId, final int position) {

                        // AC_PLAY plays the file. Any other action asks before deleting.
                        if(actionId==VideoGridAdapter.OnItemActionListener.AC_PLAY){

                            Intent intent = new Intent(getActivity(), StreamVideoActivity.class);
                            intent.putExtra("video_url", videos.get(position).path);
                            startActivity(intent);

                        }else{
                            // The position is captured when the action fires and is used after
                            // confirmation to delete the file and remove the list entry.
                            new MaterialDialog.Builder(getActivity())
                                    .content(R.string.remove_this_video)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.no)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {


                                            final File f = new File (videos.get(position).path);
                                            f.delete();
                                            // The entry is removed whether or not the delete
                                            // succeeded.
                                            videos.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }
                                    })
                                    .show ();

                        }

                    }
                });
                gridView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

            }
        }, 1000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        rootView = inflater.inflate(R.layout.download_fragment, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);
        ImageView ad = (ImageView) rootView.findViewById(R.id.adView);
        // The manifest URL and the language string are the task's two parameters. A banner click
        // opens its target with ACTION_VIEW, and startActivity throws if no app handles it.
        new AdBanner.AdLoadTask(context, ad, new AdBanner.AdLoadTask.AdClickListener() {
            @Override
            public void open(String uri) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        }).execute("https://adhost.example/static/json/ads-android.manifest", getString(R.string.lang));



        return rootView;
    }


}
