/*
 * Pairs a view and a presenter for a screen dealing with audio and photos. The view shows selected
 * photos, toasts, a recorder and save results and supplies the current audio; the presenter
 * handles dialog confirmation, an audio path and activity results, and exposes its photo list.
 * View2 receives its presenter through Callback's onResult, and Reloadable adds onReload.
 */
package com.calnotix.astraea.publish.contract;

import android.content.DialogInterface;
import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.AudioBean;
import com.calnotix.astraea.model.entity.PhotoEntry;

import java.util.ArrayList;

public interface AudioContract {
    interface View2 extends Callback<Presenter> {
        /**
         * 显示当前已选中的图片
         * @param photos 已选中的图片
         */
        void showSelectedPhotos(ArrayList<PhotoEntry> photos);

        AudioBean getAudio();

        /**
         * 显示Toast消息
         * @param text 文本
         * @param duration 显示时长
         */
        void showToast(String text, int duration);

        void showRecorder();

        /**
         * 显示保存结果
         * @param saveOk 是否保存成功了
         * @param path 保存的文件路径
         */
        void showSaveResult(boolean saveOk, String path);

    }

    interface Presenter extends Reloadable {
        void onDialogConfirm(DialogInterface dialog);

        void onAudioPath(String audioPath);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        ArrayList<PhotoEntry> getPhotos();
    }
}
