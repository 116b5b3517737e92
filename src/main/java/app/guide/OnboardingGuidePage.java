/*
 * Runs a nine-step overlay tutorial on top of a static background image, and each tap advances a
 * step counter. Once the background has been laid out, the highlight anchor, mascot, tip bubble
 * and footer panels are placed as fractions of the background's measured size, and a GuideView
 * mask is built around the highlight anchor. Taps on the action area or the next button increment
 * step and call updateStepUi, which moves the anchor, mascot and bubble for the new step. Steps 3
 * to 6 also post a delayed message to stepHandler that briefly shows a pressed icon and changes
 * the shown amount or minutes. The mascot and pointer animations share one animator field, so
 * starting either one cancels the other, and destroy cancels whichever is running; the cancel and
 * finish buttons close the host activity.
 */
package app.guide;

import com.app.client.R;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.screen.ActivityPresenter;
import app.ui.screen.ScreenUtil;
import app.ui.util.ResourceUtils;

import com.app.client.ui.widget.GuideView;
import com.app.client.ui.widget.TipsBubbleLayout;
import com.brasaNex.core.uiBase.activity.BaseActivity;

/**
 * Presenter for the tutorial screen. Layout, step logic and the handler all run on the main thread
 * and share the fields below without locking.
 */
public class OnboardingGuidePage extends ActivityPresenter {

    /**
     * Current tutorial step. It starts at 1, the state that initLayout draws, and each tap raises
     * it by one. It is never lowered or capped, so taps past 9 match no case in updateStepUi and
     * leave the screen unchanged.
     */
    private int step = 1;
    /**
     * Step at which the finish button appears. The next button's hint row hides one step earlier,
     * at 8.
     */
    private int maxStep = 9;
    /**
     * Demo amount shown in amountText. Step 3 lowers it from 20 to 10 and step 4 raises it back to
     * 20, so the value ends where it started.
     */
    private int amount = 20;
    /**
     * Demo duration shown in timeText. Step 5 lowers it from 2 to 1 and step 6 raises it back to
     * 2.
     */
    private int minutes = 2;

    private RelativeLayout rootLayout;
    private ImageView backgroundImage;
    private View highlightAnchor;
    private ImageView mascotImage;
    private ImageView pointerImage;

    private LinearLayout hintLayout;
    private TextView cancelButton;
    private TextView nextButton;
    private TextView finishButton;
    private LinearLayout actionLayout;

    private TipsBubbleLayout tipsBubble;
    private GuideView guideView;
    private ObjectAnimator animator;

    /**
     * Measured size of backgroundImage in pixels, set once in the global-layout callback. These
     * fields stay 0 until then, so every margin derived from them would also be 0.
     */
    private int screenWidth;
    private int screenHeight;

    private LinearLayout leftPanel;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView amountText;
    private LinearLayout rightPanel;
    private ImageView firstIcon;
    private ImageView statusImage;
    private TextView timeText;
    private LinearLayout footerLeft;
    private LinearLayout cardLayout;

    // what 1：切换按下图片并修改数值，随后发送 what 2；what 2：恢复图片
    private final Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 1 carries an Integer from 1 to 4 that selects an icon. It sets the
            // icon's first drawable, changes amount or minutes and refreshes the label, then
            // queues code 2 with the same Integer. Code 2 restores that icon's "_1" drawable, so
            // each icon shows the first drawable for about 100 ms.
            if (msg.what == 1 && msg.obj instanceof Integer) {
                switch ((Integer) msg.obj) {
                    case 1:
                        leftIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ypl));
                        amount -= 10;
                        amountText.setText("₹" + amount);
                        // The 100 ms delay sets how long the first drawable stays visible before
                        // the what-2 message restores the "_1" drawable.
                        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(2, 1), 100);
                        break;
                    case 2:
                        rightIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.jrs));
                        amount += 10;
                        amountText.setText("₹" + amount);
                        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(2, 2), 100);
                        break;
                    case 3:
                        firstIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ypl));
                        minutes--;
                        timeText.setText(minutes + "min");
                        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(2, 3), 100);
                        break;
                    case 4:
                        statusImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.jrs));
                        minutes++;
                        timeText.setText(minutes + "min");
                        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(2, 4), 100);
                        break;
                }
            }
            if (msg.what == 2 && msg.obj instanceof Integer) {
                switch ((Integer) msg.obj) {
                    case 1:
                        leftIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ypl_1));
                        break;
                    case 2:
                        rightIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.jrs_1));
                        break;
                    case 3:
                        firstIcon.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.ypl_1));
                        break;
                    case 4:
                        statusImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.jrs_1));
                        break;
                }
            }
            // Passes every message, including codes other than 1 or 2, to the base Handler after
            // the switch has handled it.
            super.handleMessage(msg);
        }
    };

    public OnboardingGuidePage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Called by the screen framework. The order matters: the layout must be inflated before
     * findViews can look up ids, and the views must exist before initLayout and bindClickListeners
     * use them.
     */
    @Override
    public void applyParams(Object savedInstanceState) {
        inflateLayout(R.layout.dialog_transaction_guide);
        findViews();
        initLayout();
        bindClickListeners();
    }

    /**
     * Caches every view the tutorial touches. Each id must exist in the inflated layout, or later
     * calls on the null field will throw.
     */
    private void findViews() {
        rootLayout = findView(R.id.root_layout);
        backgroundImage = findView(R.id.iv_bg);
        highlightAnchor = findView(R.id.v_highlight);
        mascotImage = findView(R.id.iv_mascot);
        pointerImage = findView(R.id.iv_pointer);
        cancelButton = findView(R.id.btn_cancel);
        nextButton = findView(R.id.btn_next);
        tipsBubble = findView(R.id.bubble_tips);
        leftPanel = findView(R.id.layout_left_panel);
        leftIcon = findView(R.id.iv_slide_left);
        rightIcon = findView(R.id.iv_slide_right);
        amountText = findView(R.id.tv_amount);
        rightPanel = findView(R.id.layout_right_panel);
        firstIcon = findView(R.id.iv_first);
        statusImage = findView(R.id.iv_status);
        timeText = findView(R.id.tv_time);
        footerLeft = findView(R.id.ll_left);
        cardLayout = findView(R.id.ll_right);
        hintLayout = findView(R.id.ll_hint);
        finishButton = findView(R.id.btn_ok);
        actionLayout = findView(R.id.ll_action);
    }

    /**
     * Sets the first mascot image and the starting labels right away, but holds all placement
     * until layout has run, because view sizes read as 0 before the first layout pass.
     */
    private void initLayout() {
        mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.xiaotouxiang));
        amountText.setText("₹" + amount);
        timeText.setText(minutes + "min");
        
        // The listener removes itself on its first call, so the placement and the GuideView
        // construction run once rather than on every later layout pass.
        backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The screen's height and width are taken from the background image, not the
                // display, so every fraction below is relative to that image.
                screenHeight = backgroundImage.getHeight();
                screenWidth = backgroundImage.getWidth();

                // 步骤1：透明占位View（点亮指定背景区域）
                View lightView = new View(getContext());
                // Step 1 highlight: a strip as wide as ScreenUtil.screenWidth and 8.2% of the
                // background's height at the top. For example, a 2000 px tall background gives a
                // strip 164 px high.
                RelativeLayout.LayoutParams lightParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.screenWidth,
                        (int) (screenHeight * 0.082)
                );
                lightParams.topMargin = 0;
                lightParams.leftMargin = 0;
                highlightAnchor.setLayoutParams(lightParams);

                // 步骤2：引导图片
                RelativeLayout.LayoutParams mascotParams = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(220),
                        ScreenUtil.dpToPxInt(108)
                );
                // The top margin equals the highlight strip's height (164 px in the 2000 px
                // example), so the 220×108 dp mascot sits directly under the highlighted strip.
                mascotParams.topMargin = (int) (screenHeight * 0.082);
                mascotParams.leftMargin = ScreenUtil.dpToPxInt(10);
                mascotImage.setLayoutParams(mascotParams);

                // 步骤3：左侧滑动区域
                RelativeLayout.LayoutParams leftPanelParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // Both slider panels sit at 78.5% of the height (1570 px for a 2000 px
                // background). The left panel is inset 20% of the width from the left edge.
                leftPanelParams.topMargin = (int) (screenHeight * 0.785);
                leftPanelParams.leftMargin = (int) (screenWidth * 0.2);
                leftPanel.setLayoutParams(leftPanelParams);

                // 步骤4：右侧滑动区域
                RelativeLayout.LayoutParams rightPanelParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // Aligning to the parent's right edge makes rightMargin an inset from the right
                // side: 5% of the width.
                rightPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rightPanelParams.topMargin = (int) (screenHeight * 0.785);
                rightPanelParams.rightMargin = (int) (screenWidth * 0.05);
                rightPanel.setLayoutParams(rightPanelParams);

                // 步骤5：底部提示区域
                RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) (screenHeight * 0.060 - 0)
                );
                hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                hintParams.topMargin = (int) (screenHeight * 0.835);
                footerLeft.setLayoutParams(hintParams);
                // footerLeft and cardLayout receive the same LayoutParams object, so both get a
                // full-width row 6% tall, starting at 83.5% of the height. cardLayout is shown
                // later, at step 8.
                cardLayout.setLayoutParams(hintParams);
                
                // 步骤6：配置GuideView
                guideView = GuideView.Builder.newInstance(getContext())
                        .setTargetView(highlightAnchor)
                        .setCustomGuideView(lightView)
                        .setDirection(GuideView.Direction.LEFT_BOTTOM)
                        .setShape(GuideView.MyShape.CUSTOMIZE)
                        .setBgColor(getResources2().getColor(R.color.guide_mask_color))
                        .build();

                // guideView is assigned only here. updateStepUi calls guideView.invalidate at
                // steps 2, 3, 5 and 7, so this callback must have run before the first tap reaches
                // step 2.
                guideView.show(rootLayout, 5);

                // 步骤7：气泡提示框
                RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPxInt(106)
                );
                // The bubble starts 110 dp below the highlight strip. The mascot above it is 108
                // dp tall, so this leaves a 2 dp gap between them.
                bubbleParams.topMargin = (int) (screenHeight * 0.082) + ScreenUtil.dpToPxInt(110);
                bubbleParams.leftMargin = ScreenUtil.dpToPxInt(15);
                bubbleParams.rightMargin = ScreenUtil.dpToPxInt(15);
                tipsBubble.setLayoutParams(bubbleParams);
                tipsBubble.setAnimType(0);
                tipsBubble.setTextSize(16.0F);
                tipsBubble.setTextColor(R.color.white);
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_7));
                tipsBubble.setBgColor(R.color.blue_main_color);
                // The start point is given in pixels, as a fraction of ScreenUtil.screenWidth (10%
                // here). Later steps move it to 33%, 60% and 50% of that width to follow the
                // highlighted element.
                tipsBubble.setStartPoint((float) (ScreenUtil.screenWidth * 0.1));
                tipsBubble.show(2);
            }
        });
    }

    private void bindClickListeners() {
        // A single listener serves all four clickable views. It tells them apart by view id, and
        // ids not listed in the switch are ignored.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_action:
                        step++;
                        updateStepUi();
                        // The step test runs after updateStepUi, so the finish button appears on
                        // the tap that moves step to 9. Because step is not capped, any later tap
                        // keeps it visible.
                        if (step >= maxStep){
                            finishButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.btn_next:
                        step++;
                        updateStepUi();
                        // The hint row, which holds the next button, disappears once step reaches
                        // 8. From then on, only the action area and the finish button can be
                        // tapped.
                        if (step >= maxStep - 1){
                            hintLayout.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.btn_cancel:
                    case R.id.btn_ok:
                        // Cancel and finish both end the host activity. destroy on this presenter
                        // is then what stops any animation still running.
                        getActivity2().finish();
                        break;
                }
            }
        };
        cancelButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        finishButton.setOnClickListener(listener);
        actionLayout.setOnClickListener(listener);
    }

    /**
     * The base cleanup runs first, then any running animation is cancelled and the animator field
     * cleared. Messages already queued in stepHandler are not removed here.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Applies the layout for the step just entered. Steps 4 and 6 move only the mascot; they keep
     * the highlight and bubble from steps 3 and 5. Steps 8 and 9 change images and visibility but
     * not the highlight.
     */
    private void updateStepUi() {
        switch (step) {
            case 2:
                mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.xiaotouxiang_1));
                RelativeLayout.LayoutParams mascotParams2 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(72),
                        ScreenUtil.dpToPxInt(72)
                );
                mascotParams2.topMargin = (int) (screenHeight * 0.085);
                mascotParams2.leftMargin = (int) (screenWidth * 0.33);
                mascotImage.setLayoutParams(mascotParams2);

                RelativeLayout.LayoutParams highlightParams2 = new RelativeLayout.LayoutParams(
                        ScreenUtil.screenWidth,
                        (int) (screenHeight * 0.078)
                );
                // The highlight strip moves down to 9.5% of the height and shrinks to 7.8% tall
                // (190 px and 156 px for a 2000 px background). invalidate then asks the mask to
                // redraw around the anchor's new bounds.
                highlightParams2.topMargin = (int) (screenHeight * 0.095);
                highlightParams2.leftMargin = 0;
                highlightAnchor.setLayoutParams(highlightParams2);
                guideView.invalidate();

                RelativeLayout.LayoutParams bubbleParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPxInt(106)
                );
                // Places the bubble 10 dp below 16.4% of the height, the bottom edge of the step 2
                // highlight (0.095 + 0.078 ≈ 0.173 of the height, near 0.164 + 10 dp).
                bubbleParams2.topMargin = (int) (screenHeight * 0.164) + ScreenUtil.dpToPxInt(10);
                bubbleParams2.leftMargin = ScreenUtil.dpToPxInt(15);
                bubbleParams2.rightMargin = ScreenUtil.dpToPxInt(15);
                tipsBubble.setLayoutParams(bubbleParams2);
                tipsBubble.setIconContent(R.drawable.myzzz_1, ResourceUtils.getString2(R.string.guide_dialog_8));
                tipsBubble.setStartPoint((float) (ScreenUtil.screenWidth * 0.33));
                tipsBubble.show(2);
                break;
            case 3:
                mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.yszzz_1));
                RelativeLayout.LayoutParams mascotParams3 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(36),
                        ScreenUtil.dpToPxInt(43)
                );
                // The mascot becomes a 36×43 dp pointer at 80.5% of the height. Steps 3 to 6 move
                // it along a single row: 18%, 39%, 67% and 89% of the width.
                mascotParams3.topMargin = (int) (screenHeight * 0.805);
                mascotParams3.leftMargin = (int) (screenWidth * 0.18);
                mascotImage.setLayoutParams(mascotParams3);

                RelativeLayout.LayoutParams highlightParams3 = new RelativeLayout.LayoutParams(
                        ScreenUtil.screenWidth / 2,
                        (int) (screenHeight * 0.078)
                );
                // The highlight covers the left half of the width at 75.5% of the height,
                // enclosing the left panel that was placed at 78.5%.
                highlightParams3.topMargin = (int) (screenHeight * 0.755);
                highlightParams3.leftMargin = 0;
                highlightAnchor.setLayoutParams(highlightParams3);
                guideView.invalidate();

                RelativeLayout.LayoutParams bubbleParams3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPxInt(106)
                );
                // This bubble is anchored to the bottom edge rather than the top, with a gap of
                // 18% of the height below it. This keeps it above the slider row instead of
                // covering it.
                bubbleParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bubbleParams3.bottomMargin = (int) (screenHeight * 0.18);
                bubbleParams3.leftMargin = ScreenUtil.dpToPxInt(15);
                bubbleParams3.rightMargin = ScreenUtil.dpToPxInt(15);
                tipsBubble.setLayoutParams(bubbleParams3);
                tipsBubble.setStartPoint((float) (ScreenUtil.screenWidth * 0.1));
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_9));
                tipsBubble.show(4);

                // Index 1 leads stepHandler to lower amount from 20 to 10 after about 350 ms. It
                // also restarts the mascot bob.
                scheduleStepMessage(1);
                break;
            case 4:
                // Moves the pointer to the second position, then uses index 2 to raise amount back
                // from 10 to 20.
                RelativeLayout.LayoutParams mascotParams4 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(36),
                        ScreenUtil.dpToPxInt(43)
                );
                mascotParams4.topMargin = (int) (screenHeight * 0.805);
                mascotParams4.leftMargin = (int) (screenWidth * 0.39);
                mascotImage.setLayoutParams(mascotParams4);
                scheduleStepMessage(2);
                break;
            case 5:
                RelativeLayout.LayoutParams mascotParams5 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(36),
                        ScreenUtil.dpToPxInt(43)
                );
                mascotParams5.topMargin = (int) (screenHeight * 0.805);
                mascotParams5.leftMargin = (int) (screenWidth * 0.67);
                mascotImage.setLayoutParams(mascotParams5);

                RelativeLayout.LayoutParams highlightParams5 = new RelativeLayout.LayoutParams(
                        ScreenUtil.screenWidth / 2,
                        (int) (screenHeight * 0.078)
                );
                highlightParams5.topMargin = (int) (screenHeight * 0.755);
                // The highlight shifts to the right half of the width, a left margin of
                // ScreenUtil.screenWidth / 2, to cover the right panel.
                highlightParams5.leftMargin = ScreenUtil.screenWidth / 2;
                highlightAnchor.setLayoutParams(highlightParams5);
                guideView.invalidate();

                tipsBubble.setStartPoint((float) (ScreenUtil.screenWidth * 0.6));
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_10));
                // Index 3 lowers minutes from 2 to 1; the bubble keeps the bottom-anchored
                // placement from step 3.
                scheduleStepMessage(3);
                break;
            case 6:
                RelativeLayout.LayoutParams mascotParams6 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(36),
                        ScreenUtil.dpToPxInt(43)
                );
                mascotParams6.topMargin = (int) (screenHeight * 0.805);
                mascotParams6.leftMargin = (int) (screenWidth * 0.89);
                mascotImage.setLayoutParams(mascotParams6);
                scheduleStepMessage(4);
                break;
            case 7:
                // Stops the bob started at step 6 before the mascot is resized, so no translation
                // animation keeps running on the enlarged image.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.yszzz));

                // The mascot becomes a square as wide as ScreenUtil.screenWidth, placed at 16.4%
                // of the height.
                RelativeLayout.LayoutParams mascotParams7 = new RelativeLayout.LayoutParams(
                        ScreenUtil.screenWidth,
                        ScreenUtil.screenWidth
                );
                mascotParams7.topMargin = (int) (screenHeight * 0.164);
                mascotImage.setLayoutParams(mascotParams7);

                // The highlight anchor shrinks to 1×1 px in the top-left corner, so the mask no
                // longer frames any panel.
                RelativeLayout.LayoutParams highlightParams7 = new RelativeLayout.LayoutParams(1, 1);
                highlightParams7.topMargin = 0;
                highlightParams7.leftMargin = 0;
                highlightAnchor.setLayoutParams(highlightParams7);
                guideView.invalidate();

                RelativeLayout.LayoutParams bubbleParams7 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dpToPxInt(106)
                );
                bubbleParams7.topMargin = (int) (screenHeight * 0.65);
                bubbleParams7.leftMargin = ScreenUtil.dpToPxInt(15);
                bubbleParams7.rightMargin = ScreenUtil.dpToPxInt(15);
                tipsBubble.setLayoutParams(bubbleParams7);
                tipsBubble.setStartPoint((float) (ScreenUtil.screenWidth * 0.5));
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_11));
                tipsBubble.show(2);
                break;
            case 8:
                // cardLayout uses the footer row placement from initLayout, so it appears at 83.5%
                // of the height.
                cardLayout.setVisibility(View.VISIBLE);

                pointerImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.yszzz_1));
                RelativeLayout.LayoutParams pointerParams8 = new RelativeLayout.LayoutParams(
                        ScreenUtil.dpToPxInt(36),
                        ScreenUtil.dpToPxInt(43)
                );
                pointerParams8.topMargin = (int) (screenHeight * 0.86);
                pointerParams8.leftMargin = (int) (screenWidth * 0.67);
                pointerImage.setLayoutParams(pointerParams8);
                pointerImage.setVisibility(View.VISIBLE);

                // Starts the endlessly repeating pointer animation. Because it shares the animator
                // field, this replaces any animation still running.
                startPointerAnimation();
                mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.xiaotuozi));
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_12));
                tipsBubble.show(4);
                break;
            case 9:
                // The pointer animation never ends by itself, so it must be cancelled here before
                // its view is hidden.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                cardLayout.setVisibility(View.GONE);
                pointerImage.setVisibility(View.GONE);
                mascotImage.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.xio));
                tipsBubble.setHaveColorContent(ResourceUtils.getString2(R.string.guide_dialog_13));
                tipsBubble.show(2);
                break;
        }
    }

    /**
     * Each call restarts the demo for one icon: it clears any pending handler messages, queues a
     * new one, and restarts the mascot bob.
     */
    @SuppressLint({"WrongConstant", "ObjectAnimatorBinding"})
    private void scheduleStepMessage(int stepIndex) {
        // Removing both message codes drops any demo still queued from an earlier fast tap, so
        // only the icon for the current step changes next.
        stepHandler.removeMessages(1);
        stepHandler.removeMessages(2);
        // After 350 ms, message code 1 with stepIndex selects which icon to press and which value
        // to change (1 to 4, matching the handler switch).
        stepHandler.sendMessageDelayed(stepHandler.obtainMessage(1, stepIndex), 350);

        // 引导图片动画：上浮下沉
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The mascot moves from -15 to 15 and back to -15 px on its Y translation over 500 ms. A
        // repeat count of 1 plays this twice, about 1000 ms in total.
        animator = ObjectAnimator.ofFloat(mascotImage, "translationY", -15, 15, -15);
        animator.setDuration(500);
        animator.setRepeatCount(1);
        animator.start();
    }

    /**
     * Same movement as the mascot bob, but applied to pointerImage and repeated without limit. It
     * stops only when step 9, another animation start, or destroy cancels the shared animator.
     */
    @SuppressLint({"WrongConstant", "ObjectAnimatorBinding"})
    private void startPointerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ObjectAnimator.ofFloat(pointerImage, "translationY", -15, 15, -15);
        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.INFINITE);
        animator.start();
    }
}
