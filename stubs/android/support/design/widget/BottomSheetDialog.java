/*
 * Stand-in for android.support.design.widget.BottomSheetDialog (Android design support library).
 * Not the library: a full-window framework Dialog with a dimmed background. setContentView puts the
 * view in a FrameLayout with the id design_bottom_sheet at the bottom of the window; a tap above
 * the sheet cancels the dialog.
 */
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {

    public BottomSheetDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5f);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout container = new FrameLayout(getContext());
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        FrameLayout bottomSheet = new FrameLayout(getContext());
        bottomSheet.setId(android.support.design.R.id.design_bottom_sheet);
        // Taps on the sheet itself stay there.
        bottomSheet.setClickable(true);
        bottomSheet.addView(view);
        container.addView(bottomSheet, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        super.setContentView(container);
    }
}
