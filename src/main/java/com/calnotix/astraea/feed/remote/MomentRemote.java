/*
 * Network-backed MomentDataSource that chooses a moments endpoint by tab id and turns each
 * response into its result list. loadMoments builds the request, applies RxUtil.ioMainTransformer,
 * then flatMaps through MomentResultMapper, which calls toResult to either emit the list or fail
 * the stream. Saving and deleting do nothing here, and clearCache only drops the lazily created
 * singleton.
 */
package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.data.MomentDataSource;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.MomentInfo;

import rx.Observable;

import java.net.ConnectException;
import java.util.List;

public class MomentRemote implements MomentDataSource {

    private static MomentRemote instance;

    public static MomentRemote getInstance() {
        if (instance == null) {
            instance = new MomentRemote();
        }
        return instance;
    }

    private  MomentRemote (){}

    @Override
    public void saveMoments(List<MomentInfo> moments, int tabId) {
    }

    @Override
    public void deleteMomentsByPage(int tabId) {
    }

    @Override
    public void clearCache() {
        instance = null;
    }

    @Override
    public Observable<List<MomentInfo>> loadMoments(boolean pullDown,
                                                    long target,
                                                    int tabId,
                                                    String groupId) {
        Observable observable;
        // Ids not matched below fall to the latest-moments request; only 80000004 and 80000005
        // send groupId, and 80000008 sends the current user's id taken from UserManager.
        switch (tabId) {
            case 80000009:
                observable = ApiHolder.getFeedApi().getOrderMoments(target, pullDown ? "DOWN" : "UP", 0);
                break;
            case 80000001:
            case 80000016:
                observable = ApiHolder.getFeedApi().getFollowMoments(target, pullDown ? "DOWN" : "UP", 0);
                break;
            case 80000004:
            case 80000005:
                observable = ApiHolder.getFeedApi().getPersonalMoments(target, groupId, pullDown ? "DOWN" : "UP", 0);
                break;
            case 80000007:
                observable = ApiHolder.getFeedApi().getIncomeMoments(target, pullDown ? "DOWN" : "UP", 0);
                break;
            case 80000008:
                observable = ApiHolder.getFeedApi().getLikedMoments(target, pullDown ? "DOWN" : "UP", UserManager.getUser().user_id, 0);
                break;
            default:
                observable = ApiHolder.getFeedApi().getLatestMoments(target, pullDown ? "DOWN" : "UP", 0);
                break;
        }
        return observable.compose( RxUtil.ioMainTransformer() ).flatMap( MomentResultMapper.getInstance() );
    }

    /**
     * Emits the result list once when the response, its data and its result are all non-null;
     * otherwise the stream fails with ConnectException, which subscribers receive through onError.
     */
    static Observable toResult(Messages.MOMENTS_OBJ obj) {
        return obj != null && obj.data != null && obj.data.result != null ?
                Observable.just(obj.data.result) : Observable.error(new ConnectException());
    }
}
