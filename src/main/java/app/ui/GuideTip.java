package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.client.R;
import com.app.client.ui.widget.GuideView;

import app.config.UserConfig;
import app.ui.screen.ScreenUtil;
import app.ui.util.ResourceUtils;

public class GuideTip {
    /**
     *
     * @param anchorView 引导目标view
     * @param viewgroup 展示父界面
     * @param context context
     * @param profitText 利润文本
     * @param hint 引导时显示的文本
     * @param profit 利润
     */
    public static void showGuide(View anchorView, final RelativeLayout viewgroup, Context context, final TextView profitText, final String hint, final String profit) {

        profitText.setText(hint);
        // The anchor is forced to 55dp tall and half the screen wide; the profit row below is
        // sized to that same half width.
        anchorView.getLayoutParams().height = ScreenUtil.dpToPxInt(55);
        anchorView.getLayoutParams().width = ScreenUtil.screenWidth / 2;
        anchorView.setVisibility(View.VISIBLE);
        View customView = new View(context);
        final GuideView guide = GuideView.Builder.newInstance(context)
                .setTargetView(anchorView)
                .setCustomGuideView(customView)
                .setDirection(GuideView.Direction.RIGHT)
                .setShape(GuideView.MyShape.CUSTOMIZE)
                .setBgColor(ResourceUtils.getColor(R.color.off_black1))
                .build();
        // The tag is how the click handler later finds and removes guide views still attached to
        // viewgroup.
        guide.setTag("showView");
        guide.show(viewgroup,0);

        final RelativeLayout rlTooltip = new RelativeLayout(context);
        TextView tvTooltipView = new TextView(context);  //重新定义需要展示的view
        tvTooltipView.setText("I know");
        tvTooltipView.setTextColor(ResourceUtils.getColor(R.color.white));
        tvTooltipView.setTextSize(14);
        tvTooltipView.setBackground(ResourceUtils.getDrawable2(R.drawable.good_btn_bg));
        tvTooltipView.setPadding(ScreenUtil.dpToPxInt(40), ScreenUtil.dpToPxInt(10), ScreenUtil.dpToPxInt(40), ScreenUtil.dpToPxInt(10));

        RelativeLayout rl_profit = new RelativeLayout(context);
        rl_profit.setBackground(ResourceUtils.getDrawable2(R.drawable.icone_chart_trading));

        TextView tv_profit = new TextView(context);
        tv_profit.setText("Profit");
        tv_profit.setTextSize(12);
        tv_profit.setTextColor(ResourceUtils.getColor(R.color.alf_grays));
        tv_profit.setPadding(ScreenUtil.dpToPxInt(10), 0, 0, 0);

        TextView tv_profit_amp = new TextView(context);
        tv_profit_amp.setText(profit);
        tv_profit_amp.setTextColor(ResourceUtils.getColor(R.color.coffee5));
        tv_profit_amp.setTextSize(14);

        rl_profit.addView(tv_profit);
        rl_profit.addView(tv_profit_amp);

        ImageView img_hand = new ImageView(context);

        // Children are added before their layout params are set; the params set below replace the
        // defaults before layout happens.
        rlTooltip.addView(tvTooltipView);
        rlTooltip.addView(rl_profit);
        rlTooltip.addView(img_hand);
        viewgroup.addView(rlTooltip);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button is placed at 77% of screen height, so on a 2000px screen its top margin is
        // 1540px.
        params.topMargin = (int)(ScreenUtil.screenHeight*0.77);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvTooltipView.setLayoutParams(params);

        // The profit row is half the screen wide minus 15dp and pinned right at 135dp from the
        // top, so it lines up with the half-width anchor.
        RelativeLayout.LayoutParams paramsPro = new RelativeLayout.LayoutParams((ScreenUtil.screenWidth/2-ScreenUtil.dpToPxInt(15)), ScreenUtil.dpToPxInt(35));
        paramsPro.topMargin = ScreenUtil.dpToPxInt(135);
        paramsPro.rightMargin = ScreenUtil.dpToPxInt(10);
        paramsPro.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl_profit.setLayoutParams(paramsPro);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsText.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_profit.setLayoutParams(paramsText);

        RelativeLayout.LayoutParams paramsTextPro = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTextPro.rightMargin = ScreenUtil.dpToPxInt(10);
        paramsTextPro.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsTextPro.addRule(RelativeLayout.CENTER_VERTICAL);
        tv_profit_amp.setLayoutParams(paramsTextPro);

        img_hand.setImageDrawable(ResourceUtils.getDrawable2(R.mipmap.hand));
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The hand image sits 180dp from the top, just below the profit row, which spans 135dp to
        // 170dp.
        paramsImg.topMargin = ScreenUtil.dpToPxInt(180);
        paramsImg.rightMargin = ScreenUtil.dpToPxInt(10);
        paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        img_hand.setLayoutParams(paramsImg);

        tvTooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profit value replaces the hint that was put into profitText at the start.
                profitText.setText(profit);
                viewgroup.removeView(rlTooltip);
                guide.dismiss();
                UserConfig.disableTradeAddTips();
                // Also removes any child of viewgroup tagged "showView", the tag given to the
                // guide above.
                for(int i = 0;i<viewgroup.getChildCount();i++){
                    Object obj = viewgroup.getChildAt(i).getTag();
                    if(obj!=null && obj instanceof String && obj.equals("showView")){
                        viewgroup.removeView(viewgroup.getChildAt(i));
                    }
                }
            }
        });
    }
 }
