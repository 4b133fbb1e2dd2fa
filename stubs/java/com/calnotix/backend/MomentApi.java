// Stand-in for the app's backend: publishing moments (photos with an optional voice clip, red-packet
// photos, or a video). Every file a moment names must have been uploaded to the storage (OssApi).
package com.calnotix.backend;

import com.calnotix.astraea.model.entity.ImageInfo;
import com.calnotix.astraea.model.entity.MomentInfo;

import java.util.ArrayList;
import java.util.List;

final class MomentApi {
    private static final int BAD_REQUEST = 10002;
    /**
     * status: 1 = free, 2 = red packet (paid, price in beans).
     */
    private static final int FREE = 1;
    private static final int RED_PACKET = 2;

    static void register(BackendServer server) {
        Store store = server.store;
        server.route("POST", "v1/moment/publish", request -> {
            Store.User caller = AccountApi.caller(store, request);
            if (caller == null) {
                return Reply.notSignedIn();
            }
            MomentInfo moment = request.json(MomentInfo.class);
            String error = check(store, moment);
            if (error != null) {
                return Reply.error(BAD_REQUEST, error);
            }
            store.moments.add(caller, moment);
            return Reply.ok(true);
        });
    }

    /**
     * What is wrong with moment, else null: it needs photos or a video, a known status (a red
     * packet only with photos and a price), and uploaded files.
     */
    private static String check(Store store, MomentInfo moment) {
        if (moment == null) {
            return "参数错误";
        }
        List<String> keys = new ArrayList<>();
        if (moment.images != null && moment.images.big != null) {
            for (ImageInfo image : moment.images.big) {
                keys.add(image.image_url);
            }
        }
        boolean video = moment.video != null && moment.video.video_url != null;
        if (video) {
            keys.add(moment.video.video_url);
            keys.add(moment.video.cover);
        }
        if (moment.audio != null) {
            keys.add(moment.audio.audio_url);
        }
        if (!video && (moment.images == null || moment.images.big == null || moment.images.big.isEmpty())) {
            return "请上传图片或视频";
        }
        if (moment.status != FREE && moment.status != RED_PACKET) {
            return "参数错误";
        }
        if (moment.status == RED_PACKET && (video || moment.price <= 0)) {
            return "红包动态需要图片和价格";
        }
        for (String key : keys) {
            if (key == null || store.object(OssApi.BUCKET, key) == null) {
                return "文件不存在: " + key;
            }
        }
        return null;
    }
}
