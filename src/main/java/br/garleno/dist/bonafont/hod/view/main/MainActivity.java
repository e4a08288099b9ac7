/*
 * Hosts five tab pages in one screen: a DynamicTabSingleLayout tab bar reports the chosen index to
 * onTabChange, which steps a FragmentManager forward or back one page at a time until it reaches
 * that tab and swaps which round indicators are gray. Horizontal swipes on the root layout pick
 * the neighbouring tab view from selectedTab and pass it to the tab bar's onClick. selectedTab is
 * the shared state: it starts at 0, the move methods read it as the old tab, and it is overwritten
 * only after each move. Forward steps use the manager's plain next(), backward steps use
 * slide-left animations.
 */
package br.garleno.dist.bonafont.hod.view.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.helper.FragmentManager;
import br.garleno.dist.bonafont.hod.helper.OnSwipeTouchHandler;
import br.garleno.dist.bonafont.hod.interfaces.BaseFragment;
import br.garleno.dist.bonafont.hod.interfaces.FragmentActivity;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.FifthTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.FirstTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.FourthTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.SecondTabFragment;
import br.garleno.dist.bonafont.hod.view.main.tabsfragments.ThirdTabFragment;
import br.garleno.dist.bonafont.hod.widgets.DynamicTabSingleLayout;

public class MainActivity extends AppCompatActivity implements DynamicTabSingleLayout.OnTabChangeListener, FragmentActivity, OnSwipeTouchHandler.OnSwipeListener {

    /**
     * flContent is the page area and linearBottoms the row of tab buttons; both are handed to
     * dynamicTap below.
     */
    RelativeLayout rlRoot;
    FrameLayout flContent;
    LinearLayout linearBottoms;

    /**
     * Each of the five tabs has a tap area, a divider, a round and a gray round; the move methods
     * show the gray round of the tab being left and hide the gray round of the tab being entered.
     */
    RelativeLayout rlTap1;
    View dividerTap1;
    LinearLayout llRound1;
    LinearLayout llRound1Gray;
    RelativeLayout rlTap2;
    View dividerTap2;
    LinearLayout llRound2;
    LinearLayout llRound2Gray;
    RelativeLayout rlTap3;
    View dividerTap3;
    LinearLayout llRound3;
    LinearLayout llRound3Gray;
    RelativeLayout rlTap4;
    View dividerTap4;
    LinearLayout llRound4;
    LinearLayout llRound4Gray;
    RelativeLayout rlTap5;
    View dividerTap5;
    LinearLayout llRound5;
    LinearLayout llRound5Gray;

    DynamicTabSingleLayout dynamicTap;
    FragmentManager manager;

    /**
     * Index 0 to 4 of the current tab; onTabChange passes it to a moveToTab method as the old tab
     * and only then overwrites it, and getView reads it to find neighbours.
     */
    protected int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadComponents();
    }

    private void loadComponents(){
        // Set to 0 so the first tab counts as selected before any tab change arrives.
        selectedTab = 0;
        rlRoot = findViewById(R.id.rlRoot);
        flContent = findViewById(R.id.flContent);
        linearBottoms = findViewById(R.id.linearBottoms);

        // Touches on the root go through OnSwipeTouchHandler, with this activity passed as both
        // arguments; its results arrive in the swipe callbacks below.
        rlRoot.setOnTouchListener(new OnSwipeTouchHandler(this, this));

        rlTap1 = findViewById(R.id.rlTap1);
        dividerTap1 = findViewById(R.id.dividerTap1);
        llRound1 = findViewById(R.id.llRound1);
        llRound1Gray = findViewById(R.id.llRound1Gray);

        rlTap2 = findViewById(R.id.rlTap2);
        dividerTap2 = findViewById(R.id.dividerTap2);
        llRound2 = findViewById(R.id.llRound2);
        llRound2Gray = findViewById(R.id.llRound2Gray);

        rlTap3 = findViewById(R.id.rlTap3);
        dividerTap3 = findViewById(R.id.dividerTap3);
        llRound3 = findViewById(R.id.llRound3);
        llRound3Gray = findViewById(R.id.llRound3Gray);

        rlTap4 = findViewById(R.id.rlTap4);
        dividerTap4 = findViewById(R.id.dividerTap4);
        llRound4 = findViewById(R.id.llRound4);
        llRound4Gray = findViewById(R.id.llRound4Gray);

        rlTap5 = findViewById(R.id.rlTap5);
        dividerTap5 = findViewById(R.id.dividerTap5);
        llRound5 = findViewById(R.id.llRound5);
        llRound5Gray = findViewById(R.id.llRound5Gray);

        dynamicTap = findViewById(R.id.dynamicTab);
        // The tab bar gets its content area, tab row, selected and inactive styles, colour,
        // indicator and listener before init() is called.
        dynamicTap.setContent(flContent);
        dynamicTap.setTabs(linearBottoms);
        dynamicTap.setStyles(R.style.TabSelected, R.style.TabInactive);
        dynamicTap.setColors(getResources().getColor(R.color.white));
        dynamicTap.setTabIndicator(getResources().getDrawable(R.drawable.shape_tap_indicator));
        dynamicTap.setListener(this);
        dynamicTap.init();

        // Array order is the tab order. The moveToTab methods step the manager once per index of
        // difference between old and new tab.
        manager = new FragmentManager(this,
                new BaseFragment[]{
                        new FirstTabFragment(),
                        new SecondTabFragment(),
                        new ThirdTabFragment(),
                        new FourthTabFragment(),
                        new FifthTabFragment(),
                }
        );

    }

    /**
     * Handles arriving at tab 0; fromTab holds the tab being left. It steps back once per index
     * between them, with slide-left animations, then shows the old tab's gray round. If fromTab is
     * 0, only llRound1Gray is hidden and nothing moves.
     */
    private void moveToTab0(int fromTab){

        llRound1Gray.setVisibility(View.GONE);

        switch (fromTab){
            case 1:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound2Gray.setVisibility(View.VISIBLE);

                break;
            case 2:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound3Gray.setVisibility(View.VISIBLE);

                break;
            case 3:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound4Gray.setVisibility(View.VISIBLE);

                break;
            case 4:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound5Gray.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Handles arriving at tab 1: from tab 0 it steps forward once with next(), from tabs 2 to 4 it
     * steps back once per index with slide-left animations, then shows the old tab's gray round;
     * fromTab 1 only hides llRound2Gray.
     */
    private void moveToTab1(int fromTab){

        llRound2Gray.setVisibility(View.GONE);

        switch (fromTab){
            case 0:

                next();
                llRound1Gray.setVisibility(View.VISIBLE);

                break;
            case 2:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound3Gray.setVisibility(View.VISIBLE);

                break;
            case 3:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound4Gray.setVisibility(View.VISIBLE);

                break;
            case 4:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound5Gray.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Same pattern for tab 2: from 0 it calls next() twice and shows llRound1Gray, from 4 it steps
     * back twice and shows llRound5Gray; llRound3Gray is hidden first in every case.
     */
    private void moveToTab2(int fromTab){

        llRound3Gray.setVisibility(View.GONE);

        switch (fromTab){
            case 0:

                next();
                next();
                llRound1Gray.setVisibility(View.VISIBLE);

                break;
            case 1:

                next();
                llRound2Gray.setVisibility(View.VISIBLE);

                break;
            case 3:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound4Gray.setVisibility(View.VISIBLE);

                break;
            case 4:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound5Gray.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * For tab 3, from tab 0 it calls next() three times, shows llRound1Gray and hides
     * llRound4Gray; from tab 4 it steps back once.
     */
    private void moveToTab3(int fromTab){

        llRound4Gray.setVisibility(View.GONE);

        switch (fromTab){
            case 0:

                next();
                next();
                next();
                llRound1Gray.setVisibility(View.VISIBLE);

                break;
            case 1:

                next();
                next();
                llRound2Gray.setVisibility(View.VISIBLE);

                break;
            case 2:

                next();
                llRound3Gray.setVisibility(View.VISIBLE);

                break;
            case 4:

                previous(R.anim.slide_left_in, R.anim.slide_left_out);
                llRound5Gray.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Tab 4 is the last, so every case steps forward: from tab 1 next() runs three times and
     * llRound2Gray is shown; fromTab 4 only hides llRound5Gray.
     */
    private void moveToTab4(int fromTab){

        llRound5Gray.setVisibility(View.GONE);

        switch (fromTab){
            case 0:

                next();
                next();
                next();
                next();
                llRound1Gray.setVisibility(View.VISIBLE);

                break;
            case 1:

                next();
                next();
                next();
                llRound2Gray.setVisibility(View.VISIBLE);

                break;
            case 2:

                next();
                next();
                llRound3Gray.setVisibility(View.VISIBLE);

                break;
            case 3:

                next();
                llRound4Gray.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void onTabChange(int index) {
        // Indexes outside 0 to 4 match no case, so neither the pages nor selectedTab change.
        switch (index){
            case 0:

                // The move must run before selectedTab is updated, because it receives the old
                // tab. From tab 3 to tab 1 this calls moveToTab1(3), which steps back twice,
                // shows llRound4Gray and hides llRound2Gray.
                moveToTab0(selectedTab);
                selectedTab = 0;

                break;
            case 1:

                moveToTab1(selectedTab);
                selectedTab = 1;

                break;
            case 2:

                moveToTab2(selectedTab);
                selectedTab = 2;

                break;
            case 3:

                moveToTab3(selectedTab);
                selectedTab = 3;

                break;
            case 4:

                moveToTab4(selectedTab);
                selectedTab = 4;

                break;
        }
    }

    // Returns the tab view next to (or before) the selected tab, clamped at the ends
    private View getView(boolean nexy){
        // At tab 0 a backward request returns rlTap1, the tab already selected, and at tab 4 a
        // forward request returns rlTap5; any selectedTab outside 0 to 4 gives null.
        switch (selectedTab){
            case 0:
                return (nexy) ? rlTap2 : rlTap1;
            case 1:
                return (nexy) ? rlTap3 : rlTap1;
            case 2:
                return (nexy) ? rlTap4 : rlTap2;
            case 3:
                return (nexy) ? rlTap5 : rlTap3;
            case 4:
                return (nexy) ? rlTap5 : rlTap4;
            default:
                return null;
        }
    }

    @Override
    public void next() {
        // Steps the manager forward without animation arguments; the move methods call this once
        // per index when going to a higher tab.
        manager.next();
    }

    @Override
    public void previous() {
        manager.previous();
    }

    /**
     * Backward step with explicit animations; the move methods always pass slide_left_in and
     * slide_left_out.
     */
    public void previous(int inAnim, int outAnim) {
        manager.previous(inAnim, outAnim);
    }

    @Override
    public void onSwipeRight(float delta) {
        // Swiping right selects the previous tab by passing its view to the tab bar; the delta is
        // not used.
        dynamicTap.onClick(getView(false));
    }

    @Override
    public void onSwipeLeft(float delta) {
        // Swiping left selects the next tab the same way.
        dynamicTap.onClick(getView(true));
    }

    /**
     * Vertical swipes and verticalUpdate have empty bodies, so only horizontal swipes change tabs.
     */
    @Override
    public void onSwipeDown(float delta) {
    }

    @Override
    public void onSwipeUp(float delta) {
    }

    @Override
    public void verticalUpdate(float value) {
    }

    @Override
    public void onBackPressed() {
        // Back has no tab-specific handling and defers to the default behaviour.
        super.onBackPressed();
    }

}
