/*
 * TextView subclass adding no behaviour, with just the layout-inflation constructor.
 */
package com.rendaria.lovelearn.ui.word;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class WordInput extends TextView { 

    public WordInput(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
}
