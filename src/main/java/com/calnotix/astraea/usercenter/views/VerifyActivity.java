/*
 * Runs a three-step verification wizard in one container, using a prepare fragment and two step
 * fragments indexed by step from 0 to 2. The wizard moves forward on ItemEvents posted to the bus,
 * such as the prepare fragment's type 1. onStepListener hides the current fragment and adds the
 * next one with a back-stack entry, while type 3 marks the user as awaiting review and finishes
 * with RESULT_OK. The toolbar button calls proceed on the current fragment, and back pops one
 * entry and lowers step. The step and the values carried into step two survive recreation through
 * the saved-state bundle.
 */
package com.calnotix.astraea.usercenter.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teldalin.astraealib.util.BusProvider;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.calnotix.astraea.R;
import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.common.event.ItemEvent;
import com.calnotix.astraea.common.base.BaseFragment;
import com.calnotix.astraea.common.base.BaseTitleActivity;
import com.calnotix.astraea.model.entity.IdentityBean;

import java.util.ArrayList;

public class VerifyActivity extends BaseTitleActivity {

    @BindString(R.string.verify)
    String mTitle;
    /**
     * Index of the visible fragment, 0 to 2; it also indexes fragmentTags and fragments and
     * chooses the toolbar button state.
     */
    private int step;
    private FragmentManager fragmentManager;
    /**
     * Tags let showFragments find fragments the FragmentManager restored after recreation, instead
     * of adding duplicates.
     */
    private final String[] fragmentTags = new String[]{
            "fragment:prepare",
            "fragment:one",
            "fragment:two"
    };
    private BaseFragment[] fragments = new BaseFragment[3];
    /**
     * city, tall, weight and bodyMeasure come from the type 2 event and are passed to the step-two
     * fragment; they are saved so a rebuilt step two receives the same values.
     */
    private String city;
    private String bodyMeasure;
    private ArrayList<IdentityBean> identities = new ArrayList<>();
    private float tall;
    private float weight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so step events are received for the activity's
        // whole lifetime.
        BusProvider.getInstance().register(this);

        setToolbarTitle(mTitle);

        if (savedInstanceState != null) {
            // step must be restored before showFragments, which uses it to decide how many
            // fragments to look up; a fresh start leaves it at 0.
            step = savedInstanceState.getInt("step");
            city = savedInstanceState.getString("city");
            identities = savedInstanceState.getParcelableArrayList("identity");
            bodyMeasure = savedInstanceState.getString("sanwei");
            tall = savedInstanceState.getFloat("tall");
            weight = savedInstanceState.getFloat("weight");
        }

        fragmentManager = getSupportFragmentManager();
        showFragments();
    }

    private void showFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Walks indices 0 through step. At step 2 it checks all three tags, reuses any fragment
        // found, creates the others and shows only index 2.
        for (int i = 0; i < (step + 1); i++) {
            fragments[i] = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTags[i]);
            if (fragments[i] == null) {
                switch (i) {
                    case 0:
                        fragments[i] = VerifyPrepareFragment.newInstance();
                        break;
                    case 1:
                        fragments[i] = VerifyStepOneFragment.newInstance();
                        break;
                    case 2:
                        fragments[i] = VerifyStepTwoFragment.newInstance(city, tall, weight, bodyMeasure, identities);
                        break;
                }
                ft.add(R.id.container, fragments[i], fragmentTags[i]);
                // The first fragment stays off the back stack, so back at step 0 finishes the
                // activity.
                if (i != 0) ft.addToBackStack(null);
            }

            if (i != step) {
                ft.hide(fragments[i]);
            } else {
                ft.show(fragments[i]);
            }
        }
        ft.commit();
        updateNextButton();
    }

    /**
     * Step 0 hides the toolbar button, so onClickNext can't run while the prepare fragment is
     * shown; steps 1 and 2 show it with different literals.
     */
    private void updateNextButton() {
        if (step == 0) {
            setMoreVisible(false);
        } else if (step == 1) {
            setMoreVisible(true);
            setMoreText("下一步");
        } else if (step == 2) {
            setMoreVisible(true);
            setMoreText("完成");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
        outState.putString("city", city);
        outState.putString("sanwei", bodyMeasure);
        outState.putParcelableArrayList("identity", identities);
        outState.putFloat("tall", tall);
        outState.putFloat("weight", weight);
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns false when nothing is left, as at step 0, and the activity
        // closes. Otherwise the pop undoes the last hide-and-add, and step drops by one to match.
        if (!fragmentManager.popBackStackImmediate()) {
            super.onBackPressed();
        } else {
            step--;
        }
        updateNextButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onStepListener(ItemEvent event){
        // An event for the step already shown is ignored, so a repeated post doesn't add the same
        // fragment twice.
        if (event.type == step) return;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        // oldStep is kept so the fragment being left is the one hidden after step changes.
        int oldStep = step;
        step = event.type;
        switch (event.type) {
            case 1:
                // Step one's fragment is reused if it already exists.
                if (fragments[event.type] == null) {
                    fragments[event.type] = VerifyStepOneFragment.newInstance();
                }
                break;
            case 2:
                // The event fields are used as they stand: title becomes city, height becomes
                // tall, width becomes weight and subtitle becomes bodyMeasure.
                city = event.title;
                tall = event.height;
                weight = event.width;
                bodyMeasure = event.subtitle;
                // Made anew each time, so step one's latest values are the ones submitted.
                fragments[event.type] = VerifyStepTwoFragment.newInstance(city, tall, weight, bodyMeasure, identities);
                break;
            case 3:
                // complete verify process
                UserManager.getUser().role_id = -1;
                // role_id -1 is the value UserInfoActivity shows as awaiting review. Saving
                // persists it, and RESULT_OK makes the caller refresh its label; the return skips
                // the transaction below.
                UserManager.saveUser(UserManager.getUser());
                setResult(Activity.RESULT_OK);
                finish();
                return;
        }

        // Example from step 1 to 2: fragments[1] is hidden, the new step-two fragment is added as
        // "fragment:two", and the pair is recorded on the back stack so back reverses both.
        ft.hide(fragments[oldStep]);
        ft.add(R.id.container, fragments[event.type], fragmentTags[event.type]);
        ft.addToBackStack(null);
        ft.commit();

        updateNextButton();
    }

    /**
     * Only steps 1 and 2 reach this cast, because the button is hidden at step 0, so their
     * fragments must implement NextStepListener.
     */
    @OnClick(R.id.toolbar_tv_more)
    public void onClickNext() {
        ((NextStepListener) fragments[step]).proceed();
    }

    /**
     * Implemented by the step fragments so the toolbar button can ask the current one to move the
     * wizard on.
     */
    public interface NextStepListener {
        void proceed();
    }
}
