/*
 * Draws a loading indicator of four filled triangles around the view's centre and animates them
 * with one repeating ValueAnimator. Both onMeasure and startTranglesAnimation rebuild the geometry
 * through initTriangle, which also resets the phase to MID_LOADING. Each 300 ms repeat advances a
 * STATUS phase. The update listener picks the triangle for that phase and moves its two moving
 * corners, and onDraw paints the triangles from those corners. The triangles grow in the order
 * middle, first, second, third, hold for one cycle, then shrink as third, first, second, middle
 * before the loop starts again.
 */
package top.talnovo.mivideoloadview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MiVideoLoadView extends View{

    private Paint miPaint;
    private Path mPath;
    private int cvX;
    private int cvY;
    private float mScreenDensity;

    /**
     * Index 0 is the middle triangle, the only one drawn during MID_LOADING. The slots are null
     * until initTriangle fills them, so onDraw relies on a measure pass having run first.
     */
    private TriangleView[] mTriangleViews = new TriangleView[4];
    /**
     * Read by onDraw and by both animator listeners, advanced only in onAnimationRepeat, and reset
     * by initTriangle.
     */
    private STATUS currentStatus = STATUS.MID_LOADING;
    /**
     * Side length of every triangle in raw pixels, not scaled by density.
     */
    private int edge = 200;
    private ValueAnimator mValueAnimator;

    public MiVideoLoadView(Context context) {
        super(context);
        init();
    }

    public MiVideoLoadView(Context context,  @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiVideoLoadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScreenDensity = getResources().getDisplayMetrics().density;
        init();
    }

    private void init(){
        miPaint = new Paint();
        miPaint.setStyle(Paint.Style.FILL);
        miPaint.setAntiAlias(true);
        mPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Centre of the measured area; every triangle coordinate is an offset from it.
        cvX = getMeasuredWidth()/2;
        cvY = getMeasuredHeight()/2;

        // Because the triangles are rebuilt here, any re-measure also resets the phase to
        // MID_LOADING and drops the corner positions of the running cycle.
        initTriangle();
    }

    /**
     * Builds four adjacent equilateral triangles that share vertices, so each one grows out of a
     * corner of a triangle already shown. Only triangle 0 has its current corners set here; the
     * others keep 0 until their phase animates them.
     */
    private void initTriangle(){
        currentStatus = STATUS.MID_LOADING;

        TriangleView triangleView = new TriangleView();
        //  等腰三角形高度
        int triangleHeight = (int) Math.sqrt(edge*edge - (edge/2)*(edge/2));

        // Triangle 0 points left: its vertical edge runs at cvX + 86 from cvY + 100 up to cvY -
        // 100, and its apex is at cvX - 86, so it is centred on the view.
        triangleView.startX = cvX+triangleHeight/2;
        triangleView.startY = cvY+edge/2;
        triangleView.endX1 = cvX+triangleHeight/2;
        triangleView.endY1 = cvY-edge/2;
        triangleView.endX2 = cvX-triangleHeight/2;
        triangleView.endY2 = cvY;
        // Both moving corners sit on start, so triangle 0 begins with zero area and grows out of
        // that corner.
        triangleView.currentX1 = triangleView.startX;
        triangleView.currentY1 = triangleView.startY;
        triangleView.currentX2 = triangleView.startX;
        triangleView.currentY2 = triangleView.startY;
        triangleView.color = "#be8cd5";
        mTriangleViews[0] = triangleView;

        TriangleView triangle1View = new TriangleView();
        // Triangle 1 shares triangle 0's upper edge. It grows from triangle 0's apex toward
        // triangle 0's top corner and toward a point edge pixels above the apex.
        triangle1View.startX = triangleView.endX2;
        triangle1View.startY = triangleView.endY2;
        triangle1View.endX1 = triangleView.endX1;
        triangle1View.endY1 = triangleView.endY1;
        triangle1View.endX2 = triangle1View.startX;
        triangle1View.endY2 = triangle1View.startY-edge;
        triangle1View.color = "#fcb131";
        mTriangleViews[1] = triangle1View;

        TriangleView triangle2View = new TriangleView();
        // Triangle 2 grows from triangle 0's top corner down the shared vertical edge and out to a
        // point triangleHeight to the right, level with the centre (cvX + 259, cvY).
        triangle2View.startX = triangleView.endX1;
        triangle2View.startY = triangleView.endY1;
        triangle2View.endX1 = triangle2View.startX;
        triangle2View.endY1 = triangle2View.startY + edge;
        triangle2View.endX2 = triangle2View.startX + triangleHeight;
        triangle2View.endY2 = triangle2View.startY + edge/2;
        triangle2View.color = "#eb7583";
        mTriangleViews[2] = triangle2View;

        TriangleView triangle3View = new TriangleView();
        // Triangle 3 mirrors triangle 1 below. It grows from triangle 0's bottom corner toward the
        // apex and toward a point edge pixels below the apex.
        triangle3View.startX = triangleView.startX;
        triangle3View.startY = triangleView.startY;
        triangle3View.endX1 = triangle1View.startX;
        triangle3View.endY1 = triangle1View.startY;
        triangle3View.endX2 = triangle3View.endX1;
        triangle3View.endY2 = triangle3View.endY1 + edge;
        triangle3View.color = "#eb7583";
        mTriangleViews[3] = triangle3View;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mTriangleViews.length; i++) {
            mPath.reset();
            // Each triangle is the closed path start, current1, current2, so its shape follows the
            // two corners that the update listener moves.
            mPath.moveTo(mTriangleViews[i].startX, mTriangleViews[i].startY);
            mPath.lineTo(mTriangleViews[i].currentX1,mTriangleViews[i].currentY1);
            mPath.lineTo(mTriangleViews[i].currentX2,mTriangleViews[i].currentY2);
            mPath.close();
            miPaint.setColor(Color.parseColor(mTriangleViews[i].color));
            canvas.drawPath(mPath,miPaint);

            // During MID_LOADING only triangle 0 is painted; in every other phase all four are
            // drawn.
            if (currentStatus == STATUS.MID_LOADING){
                break;
            }
        }
    }

    public void startTranglesAnimation(){
        // Restarts from the initial geometry and phase, and cancels a running animator so that
        // only one set of listeners drives the triangles.
        initTriangle();
        if (mValueAnimator != null && mValueAnimator.isRunning()){
            mValueAnimator.cancel();
        }
        mValueAnimator = ValueAnimator.ofFloat(0f,1f);
        // One triangle moves per 300 ms cycle, so the nine phases make a full grow, hold and
        // shrink loop of 2.7 seconds.
        mValueAnimator.setDuration(300);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // The phase changes only at a repeat boundary, so each phase lasts exactly one cycle.
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (currentStatus == STATUS.MID_LOADING){
                    currentStatus = STATUS.FIRST_LOADING;
                }else if(currentStatus == STATUS.FIRST_LOADING){
                    currentStatus = STATUS.SECOND_LOADING;
                }else if (currentStatus == STATUS.SECOND_LOADING){
                    currentStatus = STATUS.THIRD_LOADING;
                }else if (currentStatus == STATUS.THIRD_LOADING){
                    currentStatus = STATUS.LOADING_COMPLEATE;
                    // Swapping start and end1 before the shrink phases makes each triangle
                    // collapse toward its former end1 corner instead of back into the corner it
                    // grew from.
                    reverseTriangleStart();
                }else if (currentStatus == STATUS.LOADING_COMPLEATE){
                    currentStatus = STATUS.THIRD_DISMISS;
                }else if (currentStatus == STATUS.THIRD_DISMISS){
                    currentStatus = STATUS.FIRST_DISMISS;
                }else if (currentStatus == STATUS.FIRST_DISMISS){
                    currentStatus = STATUS.SECONED_DISMISS;
                }else if (currentStatus == STATUS.SECONED_DISMISS){
                    currentStatus = STATUS.MID_DISMISS;
                }else if (currentStatus == STATUS.MID_DISMISS){
                    //  结束
                    currentStatus = STATUS.MID_LOADING;
                    // The second swap restores the original start and end1, so the next grow cycle
                    // matches the first without calling initTriangle.
                    reverseTriangleStart();
                }
            }
        });

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                if (currentStatus == STATUS.FIRST_DISMISS
                        || currentStatus == STATUS.SECONED_DISMISS
                        || currentStatus == STATUS.THIRD_DISMISS
                        || currentStatus == STATUS.MID_DISMISS
                        ){
                    // Dismiss phases run the fraction backward, so 0.25 of the way through the
                    // cycle gives 0.75 and the triangle shrinks from full size.
                    value = 1f-value;
                }

                // Default only; every phase except LOADING_COMPLEATE reassigns it below.
                TriangleView triangleView = mTriangleViews[0];

                if (currentStatus == STATUS.MID_LOADING
                        || currentStatus == STATUS.MID_DISMISS
                        ){
                    triangleView = mTriangleViews[0];
                }else if (currentStatus == STATUS.FIRST_LOADING
                        || currentStatus == STATUS.FIRST_DISMISS){
                    triangleView = mTriangleViews[1];
                }else if (currentStatus == STATUS.SECOND_LOADING
                        || currentStatus == STATUS.SECONED_DISMISS){
                    triangleView = mTriangleViews[2];
                }else if (currentStatus == STATUS.THIRD_LOADING
                        || currentStatus == STATUS.THIRD_DISMISS
                        ){
                    triangleView = mTriangleViews[3];
                }else if (currentStatus == STATUS.LOADING_COMPLEATE){
                    //  开始消失
                    invalidate();
                    // LOADING_COMPLEATE holds all four triangles at full size for one cycle
                    // without interpolating.
                    return;
                }

                // Linear interpolation, corner = start + value * (end - start). For triangle 0 at
                // value 0.5, currentY1 = (cvY + 100) + 0.5 * (-200) = cvY, halfway up its vertical
                // edge.
                triangleView.currentX1 = (int) (triangleView.startX + value * (triangleView.endX1 - triangleView.startX));
                triangleView.currentY1 = (int) (triangleView.startY + value * (triangleView.endY1 - triangleView.startY));
                triangleView.currentX2 = (int) (triangleView.startX + value * (triangleView.endX2 - triangleView.startX));
                triangleView.currentY2 = (int) (triangleView.startY + value * (triangleView.endY2 - triangleView.startY));
                invalidate();
            }
        });

        mValueAnimator.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Continues an animation paused on detach; a view whose animation was never started has no
        // animator and stays idle.
        if (mValueAnimator != null && mValueAnimator.isPaused()){
            mValueAnimator.resume();
        }
    }

    //  离开窗口时暂停动画，避免无限动画持有视图
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mValueAnimator != null && mValueAnimator.isRunning()){
            mValueAnimator.pause();
        }
    }

    //  交换起点与第一个终点，使三角形反向收回
    private void reverseTriangleStart(){
        for (int i = 0; i < mTriangleViews.length; i++) {
            int reverX = mTriangleViews[i].startX;
            int reverY = mTriangleViews[i].startY;
            mTriangleViews[i].startX = mTriangleViews[i].endX1;
            mTriangleViews[i].startY = mTriangleViews[i].endY1;
            mTriangleViews[i].endX1 = reverX;
            mTriangleViews[i].endY1= reverY;
            // Setting current1 to the old start leaves the drawn shape unchanged at the moment of
            // the swap, because the path now runs new start, old start, current2.
            mTriangleViews[i].currentX1 = mTriangleViews[i].endX1;
            mTriangleViews[i].currentY1 = mTriangleViews[i].endY1;
        }
    }
}
