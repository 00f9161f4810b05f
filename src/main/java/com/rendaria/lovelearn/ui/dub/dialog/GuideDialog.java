/*
 * Runs a five-step guide that covers the whole screen over the dubbing screen. Each step is a
 * GuideDialog whose PullOutLayout is given a rectangle, circle or rounded rectangle at a target
 * view's window position, with guide images around it, a confirm image at two thirds of the screen
 * height and a close button. The static showDubDialog builds all five dialogs into mapDialog and
 * shows step 0. Each step's dismiss listener shows the next step unless the shared isClose flag is
 * set, and the last step or the close button saves the preference and calls the static
 * OptionListener's onPlay.
 */
package com.rendaria.lovelearn.ui.dub.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.rendaria.lovelearn.AppContext;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.ui.dub.widget.AllViewHolder;
import com.rendaria.lovelearn.ui.dub.widget.RoleSelectPlayFooter;

import java.util.HashMap;
import java.util.Map;

/**
 * Instance setters add views to mPullOut and should run before showDialog. Each of ivGuide,
 * ivConfirm and optionView is a single instance, so each can be added only once per dialog: call
 * setGuide, setGuideConfirm and one location setter at most once, or the same child would be added
 * to a parent twice.
 */
public class GuideDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Root layout from guide_dialog; every added view goes into it, and it receives the shape from
     * the location setters.
     */
    private PullOutLayout mPullOut;

    /**
     * Transparent view laid over the marked shape, so a tap on the highlighted target also
     * dismisses the step.
     */
    private View optionView;
    private ImageView ivGuide;
    private ImageView ivConfirm;

    /**
     * Pixels added to the option view's size and subtracted from its origin. It is read when a
     * location setter runs, so it must be set before that; the default 0 leaves the option view
     * exactly on the shape.
     */
    private int padding = 0;
    public String guideKey;
    /**
     * Static, so it is shared by the whole chain; showDubDialog sets it and it is called when the
     * guide ends.
     */
    private static OptionListener optionListener;
    public GuideDialog(Context context) {
        super(context, R.style.GuideDialog);
        setContentView(R.layout.guide_dialog);
        Window window = getWindow();
        // Full-screen window, so the margins used for placement line up with the window
        // coordinates measured from target views.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(-1);
        mPullOut = (PullOutLayout) findViewById(R.id.pol_root);
        // A tap anywhere on the layout dismisses this step; with the chain listeners, that
        // advances the guide.
        mPullOut.setOnClickListener(this);

        optionView = new View(context);
        optionView.setId(R.id.option);

        ivGuide = new ImageView(context);
        ivGuide.setScaleType(ScaleType.FIT_XY);
        ivGuide.setId(R.id.i_known);

        ivConfirm = new ImageView(context);
        ivConfirm.setScaleType(ScaleType.FIT_XY);
        ivConfirm.setId(R.id.i_confirm);

        // Dialog keeps a single dismiss listener, so the chain methods' setOnDismissListener calls
        // replace this one and, for chained steps, only the step's own listener runs.
        setOnDismissListener(this);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setGuideKey(String key) {
        guideKey = key;
    }

    public void showDialog() {
        this.show();
    }

    /**
     * Places the guide image at margins from the layout's top-left with an exact size, and makes
     * it dismiss on tap.
     */
    public void setGuide(int left, int top, int width, int height, int res) {
        ivGuide.setImageResource(res);
        mPullOut.addView(ivGuide);
        LayoutParams lp = new LayoutParams(width, height);
        lp.setMargins(left, top , 0, 0);
        ivGuide.setLayoutParams(lp);
        ivGuide.setOnClickListener(this);
    }

    /**
     * Same as the sized overload, but the image keeps its natural size.
     */
    public void setGuide(int left, int top, int res) {
        ivGuide.setImageResource(res);
        mPullOut.addView(ivGuide);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, 0, 0);
        ivGuide.setLayoutParams(lp);
        ivGuide.setOnClickListener(this);
    }

    /**
     * Horizontally centred, positioned only by its top margin; its tap dismisses too.
     */
    public void setGuideConfirm(int top, int res) {
        ivConfirm.setImageResource(res);
        mPullOut.addView(ivConfirm);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, top, 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivConfirm.setLayoutParams(lp);
        ivConfirm.setOnClickListener(this);
    }

    /**
     * Floats are truncated to ints for the option view: left 10.7 and right 50.2 give an origin of
     * 10 and a width of (int) 39.5 = 39.
     */
    public void setRectLocation(float left, float top, float right, float bottom) {
        mPullOut.setRectLocation(left, top, right, bottom);
        addOptionView((int) left, (int) top, (int) (right - left), (int) (bottom - top));
    }

    /**
     * With padding 0, cx 100, cy 200 and radius 20, this gives addOptionView(80, 180, 40, 40), the
     * circle's bounding square. Padding is subtracted here and again in addOptionView.
     */
    public void setCircleLocation(int cx, int cy, int radius) {
        mPullOut.setCircleLocation(cx, cy, radius);
        addOptionView(cx - radius - padding, cy - radius - padding, radius * 2 + padding, radius * 2 + padding);
    }

    public void setRoundRectLocation(float left, float top, float right, float bottom, int radius) {
        mPullOut.setRoundRectLocation(left, top, right, bottom, radius);
        addOptionView((int) left, (int) top, (int) (right - left), (int) (bottom - top));
    }

    /**
     * Enlarges the area by padding and moves its origin back by padding. With padding 5 and input
     * (75, 175, 45, 45), the view is 50 by 50 at margins 70 and 170.
     */
    private void addOptionView(int left, int top, int width, int height) {
        mPullOut.addView(optionView);
        LayoutParams lp = new LayoutParams(padding + width, padding + height);
        lp.setMargins(left - padding, top - padding, 0, 0);
        optionView.setLayoutParams(lp);
        optionView.setBackgroundColor(Color.TRANSPARENT);
        optionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached only for dialogs whose listener was not replaced by a chain method.
        AppContext.saveStringToSharePrefs("GuideDialogKey",false);
    }

    public interface OptionListener {
        void onPlay();

    }

    //guide dialogs of the chain, keyed by step index
    static Map<String,GuideDialog> mapDialog = new HashMap<String,GuideDialog>();
    //status bar height, subtracted from window coordinates
    static int statusBarHeight;
    /**
     * getIdentifier returns 0 when the system dimension is not found, so the height then stays 0
     * and coordinates are not shifted.
     */
    public static int getStatusBarHeight(Activity activity){
        int height = 0;
        Resources resource = activity.getResources();
        int resourceId = resource.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            height = resource.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    //set when the user closes the whole guide
    static boolean isClose = false;



    //starts the chain of dub guide dialogs
    public static void showDubDialog (
            final Activity activity,
            final RoleSelectPlayFooter ll_rec_dub_all,
            final View tv_index,
            final View btn_preview,
            GuideDialog.OptionListener mListener
    ) {
        // Static state is reset so a close from an earlier run does not stop this one.
        optionListener = mListener;
        isClose = false;

        // All five steps are created up front, so the close button on any step can dismiss every
        // step by its key "0" to "4". Each call replaces the map's entries.
        for (int i =0;i<5;i++){
            final GuideDialog mDialog = new GuideDialog(activity);
            mDialog.setImageViewClose();
            mapDialog.put(i+"",mDialog);
        }

        // Cached for all steps, which subtract it from window y positions.
        statusBarHeight = getStatusBarHeight(activity);
        // The chain starts only if the footer and its first holder exist. Otherwise the dialogs
        // are built but none is shown.
        AllViewHolder mHolder = ll_rec_dub_all != null ? ll_rec_dub_all.getViewHolder(0) : null;
        if (ll_rec_dub_all!=null&&mHolder!=null){
            Rect rect = new Rect();
            int[] pos = new int[2];
            if (mHolder!=null && mHolder.item_all!=null){
                mHolder.item_all.getLocationInWindow(pos);
                mHolder.item_all.getLocalVisibleRect(rect);
                int left = pos[0];
                // Window y minus the status bar gives the target's y inside this dialog's layout.
                int top = pos[1] - statusBarHeight;
                // The visible-rect size, so a partly clipped item is marked only over its visible
                // part.
                int height = rect.height();
                int width = rect.width();

                GuideDialog  guideDialog = mapDialog.get("0");
                guideDialog.setGuideKey("All_Dub_Key");
                guideDialog.setRectLocation(left, top, left + width, top + height);
                // The guide image sits 6 px right of the rectangle's left edge and 10 px below its
                // bottom.
                guideDialog.setGuide(left+6,top+height+10, R.drawable.ic_guide_all_role);
                // Two thirds of the screen height, for example 1280 on a 1920 px screen, used by
                // every step.
                guideDialog.setGuideConfirm(2*AppContext.getInstance().getScreenHeight()/3, R.drawable.ic_guide_confirm);
                guideDialog.setOnDismissListener(
                        new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!isClose){
                                    // Holder 1 is fetched when step 0 is dismissed, not when the
                                    // chain starts.
                                    showDubDialog1(
                                            activity,
                                            ll_rec_dub_all.getViewHolder(1),
                                            tv_index,
                                            btn_preview
                                    );
                                }
                            }
                        }
                );
                guideDialog.showDialog();
            }
        }
    }


    public static void showDubDialog1(
        final Activity activity,
        final AllViewHolder mHolder,
        final View tv_index,
        final View btn_preview
    ){
        // When there is no role image to mark, this step is skipped and the chain continues with
        // step 2.
        if (mHolder==null || mHolder.iv_role==null){
            showDubDialog2(activity, tv_index, btn_preview);
            return;
        }
        if (mHolder!=null){
            Rect rect = new Rect();
            int[] pos = new int[2];
            if (mHolder!=null && mHolder.iv_role!=null){
                mHolder.iv_role.getLocationInWindow(pos);
                mHolder.iv_role.getLocalVisibleRect(rect);
                int left = pos[0];
                int top = pos[1] - statusBarHeight;
                int height = rect.height();
                // The circle is fitted to the view's height: a height of 80 gives rd 40, centre
                // (left+40, top+40), radius 38, and a guide image at (left+6, top+90).
                int rd = height / 2;
                GuideDialog  guideDialog = mapDialog.get("1");
                guideDialog.setCircleLocation(left+rd, top+rd, rd-2);
                guideDialog.setGuide(left+6,top+height+10, R.drawable.ic_guide_one_role);
                guideDialog.setGuideConfirm(2*AppContext.getInstance().getScreenHeight()/3, R.drawable.ic_guide_confirm);
                guideDialog.setOnDismissListener(
                    new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!isClose){
                                showDubDialog2(activity ,tv_index, btn_preview);
                            }
                        }
                    }
                );
                guideDialog.showDialog();
            }
        }
    }


    public static void showDubDialog2(
        final Activity activity,
        final View tv_index,
        final View btn_preview
    ){
            // This step marks no shape and adds no option view, so it shows only the centred image
            // and the confirm image.
            GuideDialog  guideDialog = mapDialog.get("2");
            guideDialog.setGuideConfirm(2*AppContext.getInstance().getScreenHeight()/3, R.drawable.ic_guide_confirm);
            // The top argument has no effect; the image is centred both ways.
            guideDialog.setImageViewCenter( AppContext.getInstance().getScreenHeight()/2, R.drawable.ic_guide_left_right);
            guideDialog.setOnDismissListener(
                new OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                         if (!isClose){
                            showDubDialog3(activity ,tv_index, btn_preview);
                         }
                     }
                }
            );
            guideDialog.showDialog();
    }


    public static void showDubDialog3(
        Activity activity,
        final View tv_index,
        final View btn_preview
    ){

        Rect rect = new Rect();
        int[] pos = new int[2];
        tv_index.getLocationInWindow(pos);
        tv_index.getLocalVisibleRect(rect);
        int left = pos[0];
        int top = pos[1] - statusBarHeight;
        int height = rect.height();
        int width = rect.width();
        int rd = height / 2;
        GuideDialog  guideDialog = mapDialog.get("3");
        // Radius rd+2, so the circle is slightly larger than the view's half height, unlike step
        // 1, which uses rd-2.
        guideDialog.setCircleLocation(left+rd, top+rd, rd+2);
        // A 261 by 89 image whose right edge meets the target's left edge and whose bottom meets
        // the target's top.
        guideDialog.setComImageView(left-261,top-89,261,89,R.drawable.ic_guide_record_left);
        // A 250 by 90 image starting at the target's right edge, its bottom at the target's top.
        guideDialog.setComImageView(left+width,top-90,250,90,R.drawable.ic_guide_record_right);
        guideDialog.setGuideConfirm(2*AppContext.getInstance().getScreenHeight()/3, R.drawable.ic_guide_confirm);
        guideDialog.setOnDismissListener(
            new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isClose){
                        showDubDialog4(activity,btn_preview);
                    }
                }
            }
        );
        guideDialog.showDialog();
    }


    public static void showDubDialog4(
        Activity activity,
        final View btn_preview
    ){
        Rect rect = new Rect();
        int[] pos = new int[2];
        btn_preview.getLocationInWindow(pos);
        btn_preview.getLocalVisibleRect(rect);
        int left = pos[0];
        int top = pos[1] - statusBarHeight;
        int height = rect.height();
        int width = rect.width();
        GuideDialog  guideDialog = mapDialog.get("4");
        // Rounded rectangle over the button's visible bounds with corner radius 45.
        guideDialog.setRoundRectLocation(left, top, left + width, top + height, 45);
        // A 248 by 135 image above the button, left-aligned with it, its bottom at the button's
        // top.
        guideDialog.setComImageView(left,top-135,248,135,R.drawable.ic_guide_record_next);
        guideDialog.setGuideConfirm(2*AppContext.getInstance().getScreenHeight()/3, R.drawable.ic_guide_confirm);
        guideDialog.setOnDismissListener(
            new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The last step saves the preference and starts playback; a close does the
                    // same in the close button.
                    if (!isClose){
                        AppContext.saveStringToSharePrefs("GuideDialogKey",false);
                        if(optionListener!=null){
                            optionListener.onPlay();
                        }
                    }
                }
            }
        );
        guideDialog.showDialog();
    }


    //close button that dismisses every dialog of the guide
    public void setImageViewClose(){
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageResource(R.drawable.ic_guide_close_dialog);
        mPullOut.addView(iv);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The 35 px padding on each side enlarges the tap area around the close image in the
        // top-right corner.
        iv.setPadding(35,35,35,35);
        iv.setLayoutParams(lp);
        iv.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismissing, so every step's dismiss listener sees it and none
                    // opens the next step.
                    isClose = true;
                    for (int i=0;i<5;i++){
                       // Dismisses every step by key, not just the one on screen.
                       mapDialog.get(i+"").dismiss();
                    }
                    // Closing ends the guide as its last step does: it is not shown again and
                    // playback starts.
                    AppContext.saveStringToSharePrefs("GuideDialogKey",false);
                    if(optionListener!=null){
                        optionListener.onPlay();
                    }
                }
            }
        );
    }

    /**
     * Decorative image at margins with an exact size; it gets no click listener of its own.
     */
    public void setComImageView(int left, int top, int width, int height, int res){
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageResource(res);
        mPullOut.addView(iv);
        LayoutParams lp = new LayoutParams(width,height);
        lp.setMargins(left,top,0,0);
        iv.setLayoutParams(lp);
    }

    /**
     * Same as the sized overload, but the image keeps its natural size.
     */
    public void setComImageView(int left, int top, int res){
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageResource(res);
        mPullOut.addView(iv);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(left,top,0,0);
        iv.setLayoutParams(lp);
    }

    /**
     * Horizontally centred image positioned only by its top margin.
     */
    public void setComImageView(int top, int res){
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageResource(res);
        mPullOut.addView(iv);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,top,0,0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv.setLayoutParams(lp);
    }


    //image centered in the dialog; top is not used
    public void setImageViewCenter(int top, int res){
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageResource(res);
        mPullOut.addView(iv);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(lp);
    }


}
