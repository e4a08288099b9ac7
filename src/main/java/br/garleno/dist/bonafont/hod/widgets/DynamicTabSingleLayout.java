/*
 * Tab strip layout with two children: a LinearLayout of RelativeLayout tabs at index 0 and a
 * content view at index 1. The caller sets the colors, indicator drawable and selected index, then
 * calls init, which colors the tabs, registers clicks and, after 250 ms, animates the indicator
 * into the selected tab. dispatchDraw paints the indicator drawable between indicatorLeft and
 * indicatorRight after the children, so it sits over them. A click animates the indicator to the
 * clicked tab, resets the others to the inactive color and notifies the listener 200 ms later.
 * setTabIndicator must be called before the first draw.
 */
package br.garleno.dist.bonafont.hod.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import br.garleno.dist.bonafont.hod.R;
import br.garleno.dist.bonafont.hod.view.main.MainActivity;

public class DynamicTabSingleLayout extends LinearLayout implements View.OnClickListener {
    MainActivity activity;
    FragmentManager manager;
    private LinearLayout tabsLayout;
    private View contentsLayout;

    private Paint paint;

    /**
     * Horizontal pixel bounds of the indicator in this layout's coordinates, rewritten on every
     * animation frame.
     */
    private int indicatorLeft = 0;
    private int indicatorRight = 0;
    private int tabSelectedColor;
    private int tabInactiveColor;
    private int tabStyle;
    private int selectedTabIndex = 0;
    private Drawable shapeTabIndicator;
    private int tabSelectedStyle;
    // The running indicator animation, cancelled when another tab is chosen.
    private ValueAnimator tabAnimator;

    public DynamicTabSingleLayout(Context context) {
        super(context);
    }

    public DynamicTabSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTabSingleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DynamicTabSingleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //region Public Methods
    public void setSelectedTabIndex(int index) {
        // Read only by init, dispatchDraw and clicks; setting it does not recolor or animate by
        // itself.
        this.selectedTabIndex = index;
    }

    /**
     * init replaces the values set here and in setContent with this layout's own children.
     */
    public void setTabs(LinearLayout linearLayout) {
        this.tabsLayout = linearLayout;
    }

    public void setContent(View layout) {
        this.contentsLayout = layout;
    }

    public void init() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.blue));

        // The children must be in this order and of these types, or the casts throw
        // ClassCastException.
        tabsLayout = (LinearLayout) getChildAt(0);
        contentsLayout = (RelativeLayout) getChildAt(1);

        for(int i = 0; i < tabsLayout.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) getTab(i);
            getContent(i);

            if(i == selectedTabIndex) {
                tab.setBackgroundColor(tabSelectedColor);
                tab.measure(0, 0);
            } else {
                tab.setBackgroundColor(tabInactiveColor);
            }

            tab.setOnClickListener(this);
        }
        forceLayout();
        // The delay lets layout run first, so getLeft and getRight hold real positions.
        postDelayed(() -> {
            RelativeLayout selectedTab = (RelativeLayout) getTab(selectedTabIndex);

            // For a tab spanning 0 to 200, the indicator starts at left 100 and right 0, then
            // animates to 0 and 200.
            indicatorLeft = (selectedTab.getLeft() + (selectedTab.getRight() / 2));
            indicatorRight = 0;
            ValueAnimator animator = animate(selectedTab.getLeft(), selectedTab.getRight(), 500);
            animator.setInterpolator(new DecelerateInterpolator());
            tabAnimator = animator;
            animator.start();
        }, 250);
    }

    public void setStyles(int selectedStyle, int style) {
        tabSelectedStyle = selectedStyle;
        tabStyle = style;
    }

    /**
     * Only the selected color is set; tabInactiveColor keeps its default 0, which as an ARGB color
     * is fully transparent.
     */
    public void setColors(int selectedColor) {
        tabSelectedColor = selectedColor;
    }

    public void setTabIndicator(Drawable shape_tab_indicator) {
        shapeTabIndicator = shape_tab_indicator;
    }

    public View getTab(int index) {
        return tabsLayout.getChildAt(index);
    }

    /**
     * The index is ignored; there is one content view for all tabs.
     */
    public View getContent(int index) {
        return contentsLayout;
    }
    //endregion

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isInEditMode()) { return; }
        // The indicator height in pixels sets both vertical edges: with the tab top at 0 and a
        // height of 6, the bounds span y -6 to 6.
        int margin = getResources().getDimensionPixelSize(R.dimen.tab_indicator_height);

        View selectedTab = getTab(selectedTabIndex);
        selectedTab.measure(0,0);
        shapeTabIndicator.setBounds(indicatorLeft, selectedTab.getTop() - (margin), indicatorRight,
                (margin));
        shapeTabIndicator.draw(canvas);
    }

    /**
     * Moves the indicator from its current bounds to the given ones. At progress 0.5, an old left
     * of 100 and a target of 300 give 200. Each frame calls invalidate so dispatchDraw repaints.
     * When the animation ends, the tab selected at creation gets the selected color.
     */
    private ValueAnimator animate(int startLeft, int endRight, int animationLength) {
        int oldLeft = indicatorLeft;
        int oldRight = indicatorRight;
        int deltaStart = startLeft - oldLeft;
        int deltaEnd = endRight - oldRight;
        RelativeLayout selectedTab = (RelativeLayout) getTab(selectedTabIndex);
        getContent(selectedTabIndex);
        // Progress counts whole percents, so the indicator moves in steps of 1% of each distance.
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);

        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animationLength);
        animator.addUpdateListener(valueAnimator -> {
            int currentProgress = (int) valueAnimator.getAnimatedValue();
            float progress = currentProgress / 100.0f;

            indicatorLeft = oldLeft + (int) (deltaStart * progress);
            indicatorRight = oldRight + (int) (deltaEnd * progress);

            invalidate();
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                selectedTab.setBackgroundColor(tabSelectedColor);
            }
        });

        return animator;
    }

    //region Listener Part
    private OnTabChangeListener listener;

    /**
     * Notified with the index of the newly selected tab after a click, never for the initial
     * selection.
     */
    public interface OnTabChangeListener {
        void onTabChange(int index);
    }

    public void setListener(OnTabChangeListener listener) {
        this.listener = listener;
    }
    //endregion

    @Override
    public void onClick(View view) {
        // A click on the tab that is already selected does nothing.
        int tabIndex = tabsLayout.indexOfChild(view);

        if(tabIndex == selectedTabIndex) {
            return;
        }

        selectedTabIndex = tabIndex;

        for(int i = 0; i < tabsLayout.getChildCount(); i++) {
            RelativeLayout tab = (RelativeLayout) getTab(i);

            if(i == selectedTabIndex) {
                tab.measure(0, 0);
                // The earlier animation stops without its end handler, so it colors no tab.
                if (tabAnimator != null) {
                    tabAnimator.removeAllListeners();
                    tabAnimator.cancel();
                }
                tabAnimator = animate(tab.getLeft(), tab.getRight(), 250);
                tabAnimator.start();
                tab.post(tab::forceLayout);
            } else {
                tab.setBackgroundColor(tabInactiveColor);
            }
        }

        if(listener != null) {
            // The index is the one captured at this click, even if another click comes within the
            // 200 ms.
            postDelayed(() -> listener.onTabChange(tabIndex),200);
        }
    }
}
