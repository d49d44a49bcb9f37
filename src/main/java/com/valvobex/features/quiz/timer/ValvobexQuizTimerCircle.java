package com.valvobex.features.quiz.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvobex.general.ValvobexResources;

/**
 * A pie chart used as the quiz timer.
 */
public class ValvobexQuizTimerCircle extends View {
    private float ratio;
    private Path path;
    private Paint paint;
    private int width;
    private int height;
    private RectF circle;
    private int baseColor;
    private int blink1Color;
    private int blink2Color;

    public ValvobexQuizTimerCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.baseColor = context.getResources().getColor(ValvobexResources.getResourceId("color/valvobexQuizTimerBase"));
        this.blink1Color = context.getResources().getColor(ValvobexResources.getResourceId("color/scringoQuizTimerBlink1"));
        this.blink2Color = context.getResources().getColor(ValvobexResources.getResourceId("color/scringoQuizTimerBlink2"));
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.path = new Path();
    }

    /**
     * Sets the elapsed fraction of the time. Zero draws nothing.
     * 
     * @param ratio Elapsed fraction of the time.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() != width || getHeight() != height) {
            this.width = getWidth();
            this.height = getHeight();
            this.circle = new RectF(0, 0, this.width, this.height);
        }
        if (this.ratio != 0) {
            // a full sweep would draw nothing, so stop just short of it
            if (this.ratio >= 1.0f) {
                this.ratio = 0.999999f;
            }
            float from = 270;
            float to = 360 * this.ratio;
            this.path.reset();
            this.path.moveTo(width / 2, height / 2); // this is the center point of the arc
            this.path.lineTo(width / 2, 0); // this is the top of arc
            this.path.arcTo(this.circle, from, to);
            this.path.lineTo(width / 2, height / 2); // this is the center point of the arc
            this.path.close(); // close back to center of arc
            canvas.drawPath(path, paint); // draw the Arc
        }
    }

    /**
     * Switches the fill to one of the two blink colors.
     */
    public void setBlink(boolean isDarkBlink) {
        if(isDarkBlink){
            this.paint.setColor(this.blink1Color);
        } else {
            this.paint.setColor(this.blink2Color);
        }
    }

    /**
     * Tells the view to draw it self with initial base colors.
     */
    public void reset() {
        this.paint.setColor(this.baseColor);
    }
}
