/*
 * Dialog that asks whether to download or stream a video and acts on the answer. onCreateDialog
 * reads the video URL and id from the arguments and preselects the choice saved under user_choice
 * in GlobalClass.preferences. On validate it saves the new index, then calls downloadVideo for
 * index 0 or streamVideo for index 1. vid_data and vid_id must be supplied with setArguments
 * before the dialog is shown, since newInstance sets no arguments.
 */
package com.tellelia.facebookdownloader.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tellelia.facebookdownloader.GlobalClass;
import com.tellelia.facebookdownloader.R;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class VideoChoiceDialog extends DialogFragment {


    public VideoChoiceDialog() {
        // Required empty public constructor

    }


    public static VideoChoiceDialog newInstance(){
        return new VideoChoiceDialog();
    }

    /**
     * Opens StreamVideoActivity with the URL as the video_url extra. The success toast appears
     * once startActivity returns; any exception shows the failure toast instead.
     */
    public void streamVideo(Activity activity, String videoUrl) {

        try {
            Intent streamVideo = new Intent(activity.getApplicationContext(), StreamVideoActivity.class);
            streamVideo.putExtra("video_url", videoUrl);
            activity.startActivity(streamVideo);
            Toast.makeText(activity, R.string.stream_started, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.stream_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queues the URL with the system DownloadManager, saving it as videoId plus .mp4 inside the
     * download path. For example, id 42 gives a file named 42.mp4. The notification stays visible
     * while downloading and after completion. A null manager or a rejected destination throws and
     * is reported with the failure toast.
     */
    public void downloadVideo(Activity activity, String dlUrl,String videoId ) {

        try {

            String path = "file://" + GlobalClass.getDownloadPath() + "/" + videoId + ".mp4";

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(dlUrl));
            request.setDestinationUri(Uri.parse(path));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);


            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getArguments returns null when no arguments were set, and the next line then throws.
        Bundle bundle = getArguments ();
        final String videoData = bundle.getString( "vid_data" );
        final String videoId = bundle.getString("vid_id");

        // Defaults to 0, the download choice, when nothing has been saved yet.
        int userChoice = GlobalClass.preferences.getInt("user_choice", 0);

        return new MaterialDialog.Builder(getActivity())
                .title(R.string.process_video_dialog_title)
                .items(R.array.choose_dialog)
                .itemsCallbackSingleChoice(userChoice, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        /**
                         * If you use alwaysCallSingleChoiceCallback(), which is discussed below, returning false here
                         * won't allow the newly selected radio button to actually be selected.
                         **/
                        return true;
                    }
                })
                .positiveText(R.string.validate)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The index is saved before acting, so the next dialog preselects it even
                        // if the action fails. An index other than 0 or 1 is only saved.
                        int userChoice = dialog.getSelectedIndex();
                        SharedPreferences.Editor edit = GlobalClass.preferences.edit();
                        edit.putInt("user_choice", userChoice).apply();
                        switch (dialog.getSelectedIndex()) {

                            case 0:
                                downloadVideo(getActivity(), videoData,videoId);
                                break;

                            case 1:
                                streamVideo(getActivity(), videoData);
                                break;

                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }
}
