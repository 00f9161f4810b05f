/*
 * Builds a toast whose view is the toast_layout progress bar, placed at an absolute top-left
 * offset so the bar sits around a touch point. It does not show the toast; the caller must call
 * show() on the result.
 */
package com.rendaria.lovelearn.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rendaria.lovelearn.R;

public class WaveToast extends Toast {
    public WaveToast(Context context) {
        super(context);
    }


    public static WaveToast makeText(Context context, float event_x, float event_y) {

        WaveToast result = new WaveToast(context);

        LayoutInflater inflate =
                (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_layout, null);

        ProgressBar pb = (ProgressBar) (v
                .findViewById(R.id.blog_detail_head_progress));
        ViewGroup.LayoutParams lp = pb.getLayoutParams();
        result.setView(v);
        result.setDuration(500);
        // Half the bar's layout width is subtracted from both coordinates. A touch at (300, 400)
        // with width 80 puts the toast at (260, 360).
        result.setGravity(Gravity.TOP | Gravity.LEFT, (int)event_x - lp.width / 2, (int)event_y - lp.width / 2);

        return result;
    }

}
