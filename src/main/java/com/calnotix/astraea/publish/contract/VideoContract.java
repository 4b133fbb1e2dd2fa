/*
 * Pairs a view and a presenter for choosing a video, either an existing VideoBean or a file path,
 * and for showing save results. The view can show or hide its video UI and supplies a Context, and
 * its showSaveResult adds an isFinished flag to the save outcome.
 */
package com.calnotix.astraea.publish.contract;

import android.content.Context;
import android.content.Intent;

import com.calnotix.astraea.common.base.Callback;
import com.calnotix.astraea.common.base.Reloadable;
import com.calnotix.astraea.model.entity.VideoBean;

public interface VideoContract {
    interface View2 extends Callback<Presenter> {
        void showVideo(VideoBean item);
        void hideVideoUi();
        void showVideoUi();
        /**
         * 显示错误消息
         * @param s 文本
         * @param duration 显示时长
         */
        void showError(String s, int duration);

        Context getContext();

        /**
         * 显示保存结果
         * @param saveOk 是否保存成功了
         * @param path 保存的文件路径
         */
        void showSaveResult(boolean saveOk, String path, boolean isFinished);
    }

    interface Presenter extends Reloadable {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onVideoSelected(VideoBean item);

        void onVideoPath(String videoPath);
    }
}
