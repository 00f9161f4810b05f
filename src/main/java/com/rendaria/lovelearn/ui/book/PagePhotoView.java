/*
 * Draws a rounded highlight box over a zoomable PhotoView page image, plus optional boxes for a
 * list of page items. Positions are kept as fractions of the displayed image and turned into
 * screen coordinates from getDisplayRect on each draw, so the boxes follow zoom and pan.
 * onClickWord stores a new position directly. onClickWordAnimator tweens the shared rect through
 * the setRect* setters and sets isAnima, so onDraw leaves the tweened coordinates alone.
 * onDrawWordPosition loads the items and turns on drawing of their boxes.
 */
package com.rendaria.lovelearn.ui.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rendaria.lovelearn.R;
import com.rendaria.lovelearn.bean.BookPageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 页面图书photo view
 */
public class PagePhotoView extends PhotoView {

    /**
     * 默认绘制矩形
     */
    private RectF rect = new RectF();
    //上次点击的位置（相对显示区域的比例）
    private float startPontX;
    /**
     * Like startPontX, the start and end values are fractions of the displayed image's width or
     * height, not pixels; onDraw maps them to screen coordinates.
     */
    private float startPontY;
    private float endPontX;
    private float endPontY;
    /**
     * True while the animator set runs; onDraw then skips recomputing rect so the tween is not
     * overwritten.
     */
    private boolean isAnima;

    //绘制画笔
    private float radius;
    private int borderColor;
    private float strokeWidth;
    /**
     * One Paint is shared by every box, so onDraw switches its style and alpha before each draw.
     */
    private Paint paint;
    private AnimatorSet animatorSet;

    //绘制矩形位置
    public List<BookPageItem> mPageList = new ArrayList<>();
    /**
     * Holds one reusable RectF per item position key, so onDraw updates boxes in place; items with
     * the same position share one RectF.
     */
    private Map<String, RectF> mRectFList = new HashMap<>();
    /**
     * Set by onDrawWordPosition; while true, onDraw also draws the item boxes. Nothing in this
     * class sets it back to false.
     */
    private boolean taskType;

    public PagePhotoView(Context context) {
        this(context, null);
    }

    public PagePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Corner radius, color and stroke width are read from resources once, at construction.
        radius = context.getResources().getDimensionPixelSize(R.dimen.click_read_rect_radius);
        borderColor = context.getResources().getColor(R.color.click_read_border_color);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.click_read_stroke_width);
        paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        animatorSet = new AnimatorSet();
    }

    /**
     * 存储触屏位置
     */
    public void onClickWord(float startPontX, float startPontY, float endPontX, float endPontY) {
        this.startPontX = startPontX;
        this.startPontY = startPontY;
        this.endPontX = endPontX;
        this.endPontY = endPontY;
        invalidate();
    }

    /**
     *  使用动画 绘制当前触发位置
     */
    public void onClickWordAnimator(float startPontX, float startPontY, float endPontX, float endPontY) {
        // With no displayed image the display rect is null and the whole call does nothing,
        // keeping the old fractions and rect.
        RectF rectF = getDisplayRect();
        if (rectF != null) {
            this.startPontX = startPontX;
            this.startPontY = startPontY;
            this.endPontX = endPontX;
            this.endPontY = endPontY;
            float width = rectF.width();
            float height = rectF.height();

            // Example: a display rect with left 100 and width 800, with startPontX 0.25, gives
            // left = 0.25*800+100 = 300.
            float left = startPontX * width + rectF.left;
            float right = endPontX * width + rectF.left;
            float top = startPontY * height + rectF.top;
            float bottom = endPontY * height + rectF.top;

            //设置动画
            if (animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // ObjectAnimator finds setRectLeft, setRectTop, setRectRight and setRectBottom by
            // these property names, so renaming either side breaks the animation; all four run
            // together.
            animatorSet.play(ObjectAnimator.ofFloat(this, "rectLeft", rect.left, left))
                    .with(ObjectAnimator.ofFloat(this, "rectTop", rect.top, top))
                    .with(ObjectAnimator.ofFloat(this, "rectRight", rect.right, right))
                    .with(ObjectAnimator.ofFloat(this, "rectBottom", rect.bottom, bottom));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isAnima = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once this is false, onDraw recomputes rect from the stored fractions, which
                    // equal the tween's end values, so the box stays where the tween left it.
                    isAnima = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.setDuration(300);
            animatorSet.start();
            invalidate();
        }
    }

    /**
     * 属性动画使用的 setter
     */
    public void setRectLeft(float rectLeft) {
        // Each setter calls invalidate so every animation frame is drawn; onDraw keeps these
        // values while isAnima is true.
        this.rect.left = rectLeft;
        invalidate();
    }

    public void setRectTop(float rectTop) {
        this.rect.top = rectTop;
        invalidate();
    }

    public void setRectRight(float rectRight) {
        this.rect.right = rectRight;
        invalidate();
    }

    public void setRectBottom(float rectBottom) {
        this.rect.bottom = rectBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rect != null) {
            // During a tween rect is left as the animator set it, and the item boxes are not drawn
            // on those frames.
            if (!isAnima) {
                RectF rectF = getDisplayRect();
                if (rectF != null) {
                    float width = rectF.width();
                    float height = rectF.height();

                    //绘制当前点击矩形位置
                    rect.left = startPontX * width + rectF.left;
                    rect.top = startPontY * height + rectF.top;
                    rect.right = endPontX * width + rectF.left;
                    rect.bottom = endPontY * height + rectF.top;

                    //绘制听读显示矩形位置
                    if (taskType) {
                        for (int i = 0; i < mPageList.size(); i++) {
                            BookPageItem item = mPageList.get(i);
                            // Items whose position key has no RectF are skipped.
                            RectF rectF1 = mRectFList.get(item.position);
                            if (rectF1 != null) {
                                rectF1.left = item.getStartPontX() * width + rectF.left;
                                rectF1.top = item.getStartPontY() * height + rectF.top;
                                rectF1.right = item.getEndPontX() * width + rectF.left;
                                rectF1.bottom = item.getEndPontY() * height + rectF.top;
                                //先绘制半透明填充矩形
                                paint.setStyle(Paint.Style.FILL);
                                paint.setAlpha(0x1e);
                                canvas.drawRoundRect(rectF1, radius, radius, paint);
                                //再绘制线性矩形 透明度100%
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setAlpha(0xff);
                                canvas.drawRoundRect(rectF1, radius, radius, paint);
                            }
                        }
                    }
                }
            }
            //先绘制半透明填充矩形
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(0x1e);
            canvas.drawRoundRect(rect, radius, radius, paint);
            //再绘制线性矩形 透明度100%
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(0xff);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /**
     * 绘制听读显示的矩形
     */
    public void onDrawWordPosition(List<BookPageItem> mList) {
        // A null list returns early and leaves the earlier items, the boxes and taskType
        // unchanged.
        if (mList != null) {
            taskType = true;
            // Both collections are cleared before the refill so items from an earlier list do not
            // linger.
            mPageList.clear();
            mRectFList.clear();
            mPageList.addAll(mList);
            for (int i = 0; i < mPageList.size(); i++) {
                BookPageItem item = mPageList.get(i);
                mRectFList.put(item.position, new RectF());
            }
        } else {
            return;
        }

        invalidate();
    }
}
