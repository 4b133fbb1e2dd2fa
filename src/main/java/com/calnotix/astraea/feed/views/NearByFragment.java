/*
 * Shows nearby users as avatars on three concentric rings around a rotating radar image. A layout
 * listener computes fixed anchor points for each ring once the container has a size.
 * loadNearbyUsers waits three seconds and then queries the nearby-users API with the stored
 * coordinates, and showUsers spreads the result across the rings, inflating one view per user that
 * is centered on its anchor and scaled in with a stagger. When no coordinates are stored, a single
 * AMap location fix is requested and its result re-enters the load. A five-minute lastLoadTime
 * throttle, together with visibility and resume checks, decides when the radar restarts and a
 * fresh load runs.
 */
package com.calnotix.astraea.feed.views;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.teldalin.astraealib.net.ResultSubscriber;
import com.teldalin.astraealib.util.FileUtils;
import com.teldalin.astraealib.util.ImageLoader;
import com.teldalin.astraealib.util.JsonUtils;
import com.teldalin.astraealib.util.AppSettings;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calnotix.astraea.R;
import com.calnotix.astraea.a.ApiHolder;
import com.calnotix.astraea.common.AppState;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.oss.RxUtil;
import com.calnotix.astraea.common.rx.PointSelector;
import com.calnotix.astraea.eventlog.EventLogger;
import com.calnotix.astraea.feed.GenderIconHelper;
import com.calnotix.astraea.model.entity.Messages;
import com.calnotix.astraea.model.entity.NearbyUserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NearByFragment extends BaseFragment {

  /**
   * Angles are in degrees from the positive x-axis; because screen y grows downward they advance
   * clockwise. The array lengths (3, 5, 7) cap how many users each ring can hold, 15 in all.
   */
  public static final float[] largeAngles = new float[]{90, 220, 350};
  public static final float[] mediumAngles = new float[]{60, 140, 210, 280, 330};
  public static final float[] smallAngles = new float[]{50, 75, 100, 130, 230, 270, 310};
  /**
   * Large avatars sit on the smallest radius and small avatars on the largest, since
   * computeAnchorPoints pairs largeAngles with mSmallCircleRadius and smallAngles with
   * mLargeCircleRadius.
   */
  @BindDimen(R.dimen.x288) float mSmallCircleRadius;
  @BindDimen(R.dimen.x468) float mCircleRadius;
  @BindDimen(R.dimen.x648) float mLargeCircleRadius;
  @BindDimen(R.dimen.x196) int mLargeAvatarSize;
  @BindDimen(R.dimen.x136) int mAvatarSize;
  @BindDimen(R.dimen.x95) int mSmallAvatarSize;
  @BindDimen(R.dimen.x39) int mLargeGenderSize;
  @BindDimen(R.dimen.x29) int mGenderSize;
  @BindDimen(R.dimen.x21) int mSmallGenderSize;
  @BindView(R.id.iv_radio) ImageView mIvRadio;
  @BindView(R.id.tv_error) TextView mErrorView;
  @BindView(R.id.location_view) View mLocationView;
  @BindView(R.id.container) ViewGroup mContainer;
  private RotateAnimation radarAnimation;
  private List<NearbyUserInfo> users;
  /**
   * Slot 0 holds the three-second delay timer and slot 1 the API request. Each is unsubscribed
   * before it is replaced, so a new load cancels any pending one, and both are cancelled in
   * onDestroyView.
   */
  private rx.Subscription[] subscriptions = new rx.Subscription[2];
  /**
   * Stagger counter for entry animations: showUsers resets it to 1, and it is incremented each
   * time a view's animation is scheduled.
   */
  int animationCount;
  /**
   * Filled by computeAnchorPoints; the entries stay null until the container first lays out with a
   * non-zero size.
   */
  private Point[] largePoints = new Point[largeAngles.length];
  private Point[] mediumPoints = new Point[mediumAngles.length];
  private Point[] smallPoints = new Point[smallAngles.length];
  private int containerWidth;
  private int containerHeight;
  /**
   * Time of the last started load in milliseconds; failures set it to 0 so that the next
   * five-minute check passes at once.
   */
  private long lastLoadTime;
  private AMapLocationClient locationClient;
  private AMapLocationClientOption locationOption;
  public AMapLocationListener locationListener = this::handleLocation;

  /**
   * Handles the single fix requested by startLocation. On error code 0 the coordinates are stored
   * in AppState and in persisted settings, and users are reloaded only if the page is visible and
   * more than 300 * 1000 ms (five minutes) have passed. loadNearbyUsers sets lastLoadTime to 0
   * before starting location, so a fix that follows it always passes this check. Any other code
   * shows the location error on the UI thread.
   */
  private void handleLocation(AMapLocation location) {
    locationClient.stopLocation();
    if (location.getErrorCode() == 0) {
      AppState.latitude = location.getLatitude();
      AppState.longitude = location.getLongitude();
      AppSettings.saveLatitude(getContext(), AppState.latitude);
      AppSettings.saveLongitude(getContext(), AppState.longitude);
      if (getUserVisibleHint()&&System.currentTimeMillis()-lastLoadTime>300*1000){
        mContainer.removeAllViews();
        lastLoadTime = System.currentTimeMillis();
        loadNearbyUsers();
      }
    } else {
      getActivity().runOnUiThread(this::showLocationError);
    }
  }

  /**
   * Replaces the radar with the location error text; the null check covers calls made after
   * onDestroyView has cleared mIvRadio.
   */
  final void showLocationError() {
    mErrorView.setVisibility(View.VISIBLE);
    mErrorView.setText(R.string.get_location_error);
    if (mIvRadio != null) {
      mIvRadio.clearAnimation();
      mIvRadio.setVisibility(View.GONE);
    }
  }

  public static NearByFragment newInstance() {
    return new NearByFragment();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The anchor points need the container's real size, so this listener waits for the first
    // layout with positive width and height. It then removes itself, so the points are computed
    // only once.
    mContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom,
          int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right > left && bottom > top) {
          mContainer.removeOnLayoutChangeListener(this);
          containerWidth = right - left;
          containerHeight = bottom - top;
          computeAnchorPoints();
        }
      }
    });
    // A scaleX of -1 mirrors the radar image horizontally.
    mIvRadio.setScaleX(-1);
    mIvRadio.setScaleY(1);
    mIvRadio.setVisibility(View.VISIBLE);
    // Rotates about the image centre at constant speed for 5 seconds. A repeat count of 2 plays it
    // three times, 15 seconds in total, after which onAnimationEnd hides the radar.
    radarAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    radarAnimation.setInterpolator(new LinearInterpolator());
    radarAnimation.setDuration(5 * 1000);
    radarAnimation.setRepeatCount(2);
    radarAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Starting the sweep also starts the data path: with stored coordinates it loads directly,
        // otherwise it requests a location fix whose listener triggers the load. A zero latitude
        // or longitude counts as missing.
        if (AppState.latitude != 0 && AppState.longitude != 0) {
          loadNearbyUsers();
        } else {
          startLocation();
        }
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (mIvRadio != null) {
          mIvRadio.setVisibility(View.GONE);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  /**
   * The client and its options are built once and then reused; the options ask for a single
   * high-accuracy fix without address lookup or Wi-Fi scanning. Each call starts a new request,
   * and handleLocation stops the client when a result arrives. onDestroyView destroys and nulls
   * the client, so a later call builds a new one.
   */
  protected void startLocation() {
    if (locationClient == null) {
      locationClient = new AMapLocationClient(getContext().getApplicationContext());
      locationClient.setLocationListener(locationListener);
      locationOption = new AMapLocationClientOption();
      locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      locationOption.setOnceLocation(true);
      locationOption.setNeedAddress(false);
      locationOption.setWifiScan(false);
      locationClient.setLocationOption(locationOption);
    }
    locationClient.startLocation();
  }

  /**
   * The shuffle reorders the caller's list in place; for a subList, that means its range of the
   * backing list. The truncation only affects the local reference. The loop reads users.get(i)
   * for each returned point, so select must return no more points than there are users.
   */
  private void placeUsers(List<NearbyUserInfo> users, int ringSize, Point[] dstPoints,
      int avatarSize, int genderSize) {
    Collections.shuffle(users);
    // Example: with 12 users left for the seven-slot small ring, only the first 7 after shuffling
    // are placed.
    if (users.size() > ringSize) {
      users = users.subList(0, ringSize);
    }
    Point[] points = PointSelector.select(dstPoints, users.size());
    for (int i = 0; i < points.length; i++) {
      addUserView(points[i].x, points[i].y, users.get(i), avatarSize, genderSize);
    }
  }

  /**
   * Fills the rings from the inside out in list order: up to 3 users go to the large ring, the
   * next 5 to the medium ring, and all remaining users to the small ring, where placeUsers keeps
   * at most 7. Example: 5 users gives 3 large and 2 medium; 20 users gives 3, 5 and 7 of the last
   * 12. Because placeUsers shuffles each subList in place, the caller's list is reordered within
   * each ring's range. The anchor point arrays must already be computed.
   */
  private void showUsers(List<NearbyUserInfo> users) {
    mContainer.removeAllViews();
    // Starting the counter at 1 delays the first avatar by 200 ms.
    animationCount = 1;
    if (users.size() <= largeAngles.length) {
      placeUsers(users, largeAngles.length, largePoints, mLargeAvatarSize, mLargeGenderSize);
    } else if (users.size() > largeAngles.length
        && users.size() <= largeAngles.length + mediumAngles.length) {
      placeUsers(users.subList(0, largeAngles.length), largeAngles.length, largePoints,
          mLargeAvatarSize, mLargeGenderSize);
      placeUsers(users.subList(largeAngles.length, users.size()), mediumAngles.length, mediumPoints,
          mAvatarSize, mGenderSize);
    } else {
      placeUsers(users.subList(0, largeAngles.length), largeAngles.length, largePoints,
          mLargeAvatarSize, mLargeGenderSize);
      placeUsers(users.subList(largeAngles.length, largeAngles.length + mediumAngles.length),
          mediumAngles.length, mediumPoints, mAvatarSize, mGenderSize);
      placeUsers(users.subList(largeAngles.length + mediumAngles.length, users.size()),
          smallAngles.length, smallPoints, mSmallAvatarSize, mSmallGenderSize);
    }
  }

  /**
   * Inflates one avatar item with the container as parent but not attached, so it receives the
   * container's type of layout params. It then sizes the avatar's parent and the gender icon for
   * the ring, binds the gender and image, and adds the view to the container. Positioning waits
   * for the item's own first measured layout, because centering needs its width and height.
   */
  private void addUserView(final float x, final float y, NearbyUserInfo userInfo, int avatarSize,
      int genderSize) {
    final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_nearby, mContainer,
        false);
    final SimpleDraweeView avatar = view.findViewById(R.id.sdv_avatar);
    // The size is applied to the avatar's parent view, not to the avatar itself.
    ViewGroup.LayoutParams avatarParams = ((View) avatar.getParent()).getLayoutParams();
    avatarParams.width = avatarSize;
    avatarParams.height = avatarSize;
    ImageView genderIcon = view.findViewById(R.id.iv_gender);
    genderIcon.getLayoutParams().width = genderSize;
    genderIcon.getLayoutParams().height = genderSize;
    GenderIconHelper.showGender(genderIcon, userInfo.gender);
    ImageLoader.load(avatar, ImageLoader.getUri(userInfo.avatar));
    view.setOnClickListener(v -> onUserClick(userInfo, v));
    view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {
        // Ignores layouts with zero size and removes the listener after the first real one, so the
        // margins are set only once.
        if (right>left&&bottom>top){
          view.removeOnLayoutChangeListener(this);
        }else {
          return;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        // The cast requires the container's layout params to support margins. The margins center
        // the view on its anchor: x = 540 with w = 136 gives leftMargin 540 - 68 = 472.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = (int) (x - (w / 2));
        params.topMargin = (int) (y - (h / 2));
        // The new margins take effect through requestLayout in startEntryAnimation, which is
        // posted so that it runs after this layout pass rather than inside it.
        view.post(() -> startEntryAnimation(view));
      }

      // Scales from 0 to 1 about the view centre over 1000 ms with a strong overshoot. The delay
      // is animationCount * 200 ms, read when this runs, so the views in a batch animate in at
      // 200, 400, 600 ms and so on, in the order their layouts complete.
      final void startEntryAnimation(View resultView){
        resultView.requestLayout();
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new OvershootInterpolator(5));
        animation.setDuration(1000);
        resultView.postDelayed(() -> showAnimated(resultView, animation),
                animationCount*200);
        animationCount++;
      }

      // Sets the view visible at the same moment its scale animation starts.
      void showAnimated(View view, ScaleAnimation animation) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
      }
    });

    mContainer.addView(view);
  }

  final void onUserClick(NearbyUserInfo user, View v) {
    openUserFeed(user);
  }

  /**
   * Passes the tapped user's fields to UserFeedActivity. page_id takes one of two constants
   * depending on whether the tapped user is the logged-in user, compared as user_id strings with
   * TextUtils.equals, which also accepts null.
   */
  private void openUserFeed(NearbyUserInfo user) {
    Intent intent = new Intent(getContext(), UserFeedActivity.class);
    intent.putExtra("nickname", user.nickname);
    intent.putExtra("avatar", user.avatar);
    intent.putExtra("role_id", user.role_id);
    intent.putExtra("user_id", user.user_id);
    boolean isSender = TextUtils.equals(user.user_id, UserManager.getUser().user_id);
    intent.putExtra("page_id",
                    isSender ? 80000005 : 80000004);
    startActivity(intent);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_nearby;
  }

  @Override
  public void lazyLoad() {
    loadNearbyUsers();
  }

  /**
   * Requires non-zero stored coordinates; otherwise it resets lastLoadTime and asks for a location
   * fix, and handleLocation calls back here. With coordinates, the API is queried with latitude,
   * longitude and batch 0 once the timer fires. Replacing each subscription slot cancels an
   * earlier pending timer or request, so when toggleRadar and the radar's onAnimationStart both
   * call this, only the later call delivers.
   */
  protected void loadNearbyUsers() {
    if (AppState.latitude != 0 && AppState.longitude != 0) {
      // 3秒后返回结果
      RxUtil.unsubscribe(subscriptions[0]);
      subscriptions[0] = rx.Observable.timer(3L, TimeUnit.SECONDS)
                                        .subscribe(new ResultSubscriber<Long>() {
                                          @Override
                                          public void onResult(Long l, int requestCode) {
                                            HashMap<String, Object> params = new HashMap<>();
                                            params.put("latitude", AppState.latitude);
                                            params.put("longitude", AppState.longitude);
                                            params.put("batch", 0);
                                            RxUtil.unsubscribe(subscriptions[1]);
                                            subscriptions[1] = ApiHolder.getMainApi()
                                                                         .nearbyUsers(params)
                                                                         .compose(
                                                                             RxUtil.ioMainTransformer())
                                                                         .subscribe(new ResultSubscriber<Messages.NEARBY_OBJ>() {
                                                                           @Override
                                                                           public void onResult(
                                                                               Messages.NEARBY_OBJ nearbyObj,
                                                                               int requestCode) {
                                                                             // A non-empty result is shown, kept in users and
                                                                             // cached to nearby.json. An empty list shows the
                                                                             // server message with no fallback. A null response,
                                                                             // data or result falls back to the in-memory users
                                                                             // and then to the cached file, and shows an error
                                                                             // only when both are missing.
                                                                             if (nearbyObj
                                                                                 != null
                                                                                 && nearbyObj.data != null
                                                                                 && nearbyObj.data.result
                                                                                 != null) {
                                                                               if (nearbyObj.data.result.size()
                                                                                   > 0) {
                                                                                 // 显示用户
                                                                                 showUsers(nearbyObj.data.result);
                                                                                 // showUsers has already shuffled the list within
                                                                                 // each ring's range, so the stored and cached order
                                                                                 // is the shuffled one.
                                                                                 users = nearbyObj.data.result;
                                                                                 FileUtils.writeFile(
                                                                                     getContext(),
                                                                                     "nearby.json",
                                                                                     JsonUtils.toJson(
                                                                                         nearbyObj));
                                                                               } else {
                                                                                 if (mIvRadio
                                                                                     != null) {
                                                                                   mIvRadio.clearAnimation();
                                                                                   mIvRadio.setVisibility(
                                                                                       View.GONE);
                                                                                 }
                                                                                 mErrorView.setVisibility(
                                                                                     View.VISIBLE);
                                                                                 mErrorView.setText(
                                                                                     nearbyObj.message);
                                                                               }
                                                                             } else {
                                                                               if (mIvRadio
                                                                                   != null) {
                                                                                 mIvRadio.clearAnimation();
                                                                                 mIvRadio.setVisibility(
                                                                                     View.GONE);
                                                                               }
                                                                               if (users == null) {
                                                                                 String json = FileUtils.readFile(
                                                                                     getContext(),
                                                                                     "nearby.json");
                                                                                 if (TextUtils.isEmpty(
                                                                                     json)) {
                                                                                   mErrorView.setVisibility(
                                                                                       View.VISIBLE);
                                                                                   mErrorView.setText(
                                                                                       nearbyObj
                                                                                           == null
                                                                                           ? getString(
                                                                                               R.string.server_error_msg)
                                                                                           : nearbyObj
                                                                                               .message);
                                                                                   // Resetting lastLoadTime lets the next resume or
                                                                                   // visibility change retry at once instead of waiting
                                                                                   // five minutes.
                                                                                   lastLoadTime = 0;
                                                                                   return;
                                                                                 }
                                                                                 Messages.NEARBY_OBJ nearby = JsonUtils.fromJson(
                                                                                     json,
                                                                                     Messages.NEARBY_OBJ.class);
                                                                                 users = nearby.data.result;
                                                                               }
                                                                               showUsers(users);
                                                                             }
                                                                           }
                                                                         });
                                          }
                                        });
    } else {
      lastLoadTime = 0;
      startLocation();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Cancels the timer and the request so their callbacks do not touch views that are gone.
    // mIvRadio is nulled because several callbacks check it before use.
    RxUtil.unsubscribeAll(subscriptions);
    mIvRadio.clearAnimation();
    mIvRadio = null;
    if (locationClient != null) {
      locationClient.stopLocation();
      locationClient.onDestroy();
      locationClient = null;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // toggleRadar runs only when the page is both resumed and visible: here through the resume
    // cycle, and in setUserVisibleHint through page switches while resumed, so pageStart and
    // pageEnd stay paired.
    if (getUserVisibleHint()) {
      toggleRadar(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getUserVisibleHint()){
      toggleRadar(true);
    }
  }

  /**
   * Starting restarts the radar and clears old avatars only when more than five minutes (300 *
   * 1000 ms) have passed since the last load; sooner than that, the previous avatars stay and only
   * the page event is logged. Stopping logs the page end and halts the radar.
   */
  public void toggleRadar(boolean showRadar) {
    if (showRadar) {
      EventLogger.pageStart("附近");
      if (System.currentTimeMillis()-lastLoadTime>300*1000) {
        mIvRadio.setVisibility(View.VISIBLE);
        mIvRadio.startAnimation(radarAnimation);
        mErrorView.setVisibility(View.GONE);
        mContainer.removeAllViews();
        lastLoadTime = System.currentTimeMillis();
        // This call and the radar's onAnimationStart both reach loadNearbyUsers; the second call
        // cancels the first call's pending timer.
        loadNearbyUsers();
      }
    } else {
      EventLogger.pageEnd("附近");
      if (mIvRadio != null){
        mIvRadio.clearAnimation();
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isResumed()){
      toggleRadar(isVisibleToUser);
    }
  }

  /**
   * Places each ring's anchors on a circle around the container centre: x = w/2 + r·cos(angle), y
   * = h/2 + r·sin(angle). With y growing downward, 90° is straight below the centre; for a
   * 1080×1600 container and r = 288, angle 90 gives (540, 1088). The centre uses integer division,
   * and the results are truncated to int.
   */
  private void computeAnchorPoints() {
    for (int i = 0; i < largeAngles.length; i++) {
      float angle = largeAngles[i];
      largePoints[i] = new Point();
      largePoints[i].x = (int) (containerWidth / 2 + mSmallCircleRadius * (float) Math.cos(
          Math.toRadians(angle)));
      largePoints[i].y = (int) (containerHeight / 2 + mSmallCircleRadius * (float) Math.sin(
          Math.toRadians(angle)));
    }
    for (int i = 0; i < mediumAngles.length; i++) {
      float angle = mediumAngles[i];
      mediumPoints[i] = new Point();
      mediumPoints[i].x = (int) (containerWidth / 2 + mCircleRadius * (float) Math.cos(
          Math.toRadians(angle)));
      mediumPoints[i].y = (int) (containerHeight / 2 + mCircleRadius * (float) Math.sin(
          Math.toRadians(angle)));
    }
    for (int i = 0; i < smallAngles.length; i++) {
      float angle = smallAngles[i];
      smallPoints[i] = new Point();
      smallPoints[i].x = (int) (containerWidth / 2 + mLargeCircleRadius * (float) Math.cos(
          Math.toRadians(angle)));
      smallPoints[i].y = (int) (containerHeight / 2 + mLargeCircleRadius * (float) Math.sin(
          Math.toRadians(angle)));
    }
  }
}
