/*
 * Hosts the main screen: four bottom tabs whose fragments share the id_content container, and the
 * find page inside the drawer's left_drawer view. Tab fragments are made lazily, then hidden or
 * shown rather than replaced, so each keeps its state while the activity lives. The static current
 * field lets setUnreadfind be called from anywhere; it reads two preference flags and updates the
 * badge and the find fragment. Fragments call back through openDrawer and disLabel to move the
 * drawer and hide or show the bottom bar.
 */
package com.jm.jy;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.fragment.CallFragMent;
import com.jm.jy.fragment.ContactFragment;
import com.jm.jy.fragment.FindFragment;
import com.jm.jy.fragment.MainFragMent;
import com.jm.jy.fragment.PersonFragment;
import com.jm.jy.module.LinphoneHelper;

/**
 * 主界面: bottom tabs (home, dialer, contacts, person) and the find page in a side drawer.
 */
public class NtsMainActivity extends NtsBaseActivity implements View.OnClickListener,
        MainFragMent.IsOpenOrCloseDraw, CallFragMent.DisLabelListener {

    /** The screen on show, for setUnreadfind; null while none is. */
    private static NtsMainActivity current;

    private DrawerLayout drawerLayout;
    private View leftDrawer;
    private LinearLayout tabBottom;
    private ImageView unreadFind;

    /**
     * tabIds, tabTextIds and fragments are parallel arrays. Index 0 is home, 1 the dialer, 2
     * contacts and 3 person; onClick and newTab use the same numbers.
     */
    private int[] tabIds = new int[] { R.id.id_tab_bottom_main, R.id.id_tab_bottom_call,
            R.id.id_tab_bottom_contact, R.id.id_tab_bottom_person };
    private int[] tabTextIds = new int[] { R.id.btn_tab_bottom_main, R.id.btn_tab_bottom_call,
            R.id.btn_tab_bottom_contact, R.id.btn_tab_bottom_person };
    private Fragment[] fragments = new Fragment[4];
    private FindFragment findFragment;
    /**
     * -1 means no tab has been shown yet, so the first selectTab has nothing to hide.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nts_main);
        // Registered first, so setUnreadfind reaches this instance from now on.
        current = this;

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        tabBottom = (LinearLayout) findViewById(R.id.ly_main_tab_bottom);
        unreadFind = (ImageView) findViewById(R.id.unread_find_img);
        for (int id : tabIds) {
            findViewById(id).setOnClickListener(this);
        }
        // Find is wired apart from the tabs because it opens the drawer instead of switching tabs.
        findViewById(R.id.id_tab_bottom_find).setOnClickListener(this);

        findFragment = new FindFragment();
        // replace ensures left_drawer holds only this FindFragment.
        getFragmentManager().beginTransaction().replace(R.id.left_drawer, findFragment).commit();
        selectTab(0);

        // 启动拨号模块
        LinphoneHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume shows flag changes made while the screen was paused.
        setUnreadfind();
    }

    @Override
    protected void onDestroy() {
        // Cleared only when this is still the registered instance. A newer NtsMainActivity may
        // already have replaced it, and clearing then would drop the live one.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new MainFragMent();
            case 1:
                return new CallFragMent();
            case 2:
                return new ContactFragment();
            // Index 3 and any other value give the person tab.
            default:
                return new PersonFragment();
        }
    }

    /** Shows tab index; a tab's fragment is made the first time it is chosen and kept after. */
    private void selectTab(int index) {
        // Choosing the tab already shown does nothing, so its fragment is never added twice.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            // Added once and kept in the array; later choices only show it again.
            transaction.add(R.id.id_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commit schedules the transaction, so the switch appears after the current message is
        // handled.
        transaction.commit();
        currentTab = index;
        // Recolours every label: the chosen one main_blue, the rest the normal colour.
        for (int i = 0; i < tabTextIds.length; i++) {
            ((TextView) findViewById(tabTextIds[i])).setTextColor(getResources().getColor(
                    i == index ? R.color.main_blue : R.color.bottom_text_color_normal));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_bottom_main:
                selectTab(0);
                break;
            case R.id.id_tab_bottom_call:
                selectTab(1);
                break;
            case R.id.id_tab_bottom_contact:
                selectTab(2);
                break;
            case R.id.id_tab_bottom_person:
                selectTab(3);
                break;
            case R.id.id_tab_bottom_find:
                // Opens the drawer and leaves the current tab as it is.
                openDrawer(true);
                break;
        }
    }

    @Override
    public void openDrawer(boolean openOrclose) {
        if (openOrclose) {
            drawerLayout.openDrawer(leftDrawer);
        } else {
            drawerLayout.closeDrawer(leftDrawer);
        }
    }

    @Override
    public void disLabel(boolean isDis) {
        // 拨号时隐藏底部标签栏
        tabBottom.setVisibility(isDis ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the find badge while "officenew" or "compenyenew" is "1", and refreshes the badges of
     * the find page.
     */
    public static void setUnreadfind() {
        // Copied to a local so the null check and later uses see the same instance.
        NtsMainActivity activity = current;
        if (activity == null) {
            return;
        }
        String officeNew = NtsApplication.getInstance().getSpUtil().getString("officenew");
        String companyNew = NtsApplication.getInstance().getSpUtil().getString("compenyenew");
        // Either flag at "1" shows the badge. Missing keys read as "", which hides it.
        boolean unread = "1".equals(officeNew) || "1".equals(companyNew);
        activity.unreadFind.setVisibility(unread ? View.VISIBLE : View.GONE);
        // The find fragment is updated only once its view exists.
        if (activity.findFragment != null && activity.findFragment.getView() != null) {
            activity.findFragment.setUnread();
        }
    }
}
