// Stand-in for XToast (com.hjq:xtoast, not served here): a floating window that shows a layout
// through the WindowManager, in the activity's window or, from any other context, as an
// application overlay. A call from another thread does its window work on the main thread.
package com.hjq.xtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("unchecked")
public class XToast<X extends XToast<?>> {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final FrameLayout decorView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cancelTask = this::cancel;
    private View contentView;
    private int duration;
    private boolean showing;

    public XToast(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.decorView = new FrameLayout(context);
        params.type = context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    public X setView(int layoutId) {
        decorView.removeAllViews();
        contentView = LayoutInflater.from(context).inflate(layoutId, decorView, false);
        decorView.addView(contentView);
        return update();
    }

    public View getView() {
        return contentView;
    }

    public X setWidth(int width) {
        params.width = width;
        return update();
    }

    public X setHeight(int height) {
        params.height = height;
        return update();
    }

    public X setYOffset(int y) {
        params.y = y;
        return update();
    }

    public X setDuration(int duration) {
        this.duration = duration;
        return (X) this;
    }

    public X setAnimStyle(int style) {
        params.windowAnimations = style;
        return update();
    }

    public X setBackgroundDimAmount(float amount) {
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = amount;
        return update();
    }

    /** When false, touches outside the window do not reach the windows below it. */
    public X setOutsideTouchable(boolean touchable) {
        if (touchable) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        return update();
    }

    /** The window follows a finger that drags it by any part that is not a button. */
    public X setDraggable() {
        final float[] last = new float[2];
        decorView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                params.x += (int) (event.getRawX() - last[0]);
                params.y += (int) (event.getRawY() - last[1]);
                update();
            }
            last[0] = event.getRawX();
            last[1] = event.getRawY();
            return true;
        });
        return (X) this;
    }

    public X setText(int viewId, int stringId) {
        return setText(viewId, context.getString(stringId));
    }

    public X setText(int viewId, CharSequence text) {
        ((TextView) decorView.findViewById(viewId)).setText(text);
        return (X) this;
    }

    public X setImageDrawable(int viewId, int drawableId) {
        ((ImageView) decorView.findViewById(viewId)).setImageDrawable(context.getDrawable(drawableId));
        return (X) this;
    }

    public X setVisibility(int viewId, int visibility) {
        decorView.findViewById(viewId).setVisibility(visibility);
        return (X) this;
    }

    public <V extends View> X setOnClickListener(int viewId, OnClickListener<V> listener) {
        V view = decorView.findViewById(viewId);
        view.setOnClickListener(v -> listener.onClick(this, view));
        return (X) this;
    }

    public void show() {
        if (posted(this::show)) {
            return;
        }
        if (showing) {
            windowManager.updateViewLayout(decorView, params);
        } else {
            windowManager.addView(decorView, params);
            showing = true;
        }
        handler.removeCallbacks(cancelTask);
        if (duration > 0) {
            handler.postDelayed(cancelTask, duration);
        }
    }

    public void cancel() {
        if (posted(this::cancel)) {
            return;
        }
        handler.removeCallbacks(cancelTask);
        if (showing) {
            windowManager.removeViewImmediate(decorView);
            showing = false;
        }
    }

    private X update() {
        if (!posted(this::update) && showing) {
            windowManager.updateViewLayout(decorView, params);
        }
        return (X) this;
    }

    /** Window work runs on the main thread: a call from another thread is posted there. */
    private boolean posted(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        handler.post(task);
        return true;
    }

    public interface OnClickListener<V extends View> {
        void onClick(XToast<?> toast, V view);
    }
}
