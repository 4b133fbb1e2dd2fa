/*
 * Network-backed UserDataSource: loadUsers picks a users endpoint by tab id, applies
 * RxUtil.ioMainTransformer and flatMaps each response through UserResultMapper into its result
 * list. Saving and deleting are no-ops, and clearCache only drops the lazily created singleton.
 */
package com.calnotix.astraea.feed.remote;

import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.feed.data.UserDataSource;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.UserInfo;

import rx.Observable;

import java.util.List;

public class UserRemote implements UserDataSource {

    private static UserRemote instance;

    public static UserRemote getInstance() {
        if (instance == null) {
            instance = new UserRemote();
        }
        return instance;
    }

    private UserRemote() {
    }

    @Override
    public void saveUsers(List<UserInfo> users, int tabId) {
    }

    @Override
    public void deleteUsersByPage(int tabId) {
    }

    @Override
    public void clearCache() {
        instance = null;
    }

    @Override
    public Observable<List<UserInfo>> loadUsers(boolean pullDown,
                                                long target,
                                                int tabId,
                                                String groupId) {
        Observable observable;
        // Although default is written first, it still only catches ids other than 80000010 and
        // 80000006; 80000010 sends groupId to getFollows, while 80000006 sends the current user's
        // id.
        switch (tabId) {
            default:
                observable = ApiHolder.getFeedApi().getDiscoverUsers(target, pullDown ? "DOWN" : "UP", 0);
                break;
            case 80000010:
                observable = ApiHolder.getFeedApi().getFollows(target, pullDown ? "DOWN" : "UP",
                        groupId, 0);
                break;
            case 80000006:
                observable = ApiHolder.getFeedApi().getFollows(target, pullDown ? "DOWN" : "UP",
                        UserManager.getUser().user_id, 0);
                break;
        }
        return observable.compose( RxUtil.ioMainTransformer() ).flatMap( UserResultMapper.getInstance() );
    }

    /**
     * A null response or data throws NullPointerException inside flatMap, which reaches
     * subscribers through onError; a null result is emitted as is.
     */
    static Observable toResult(Messages.USERS_OBJ obj){
        return  Observable.just(obj.data.result);
    }
}
