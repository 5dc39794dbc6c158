/*
 * Wraps a dialog control so views can be added to a white CTContainerBase placed inside the
 * dialog's body scroll view, with a header whose title and colour can be set. The context passed
 * in must be a BaseFragmentActivity, since its skin path is read before the body is built.
 * addView, validate and getXMarginForChildren all act on that body container, so children made
 * with this modal as parent get the body's side margin.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvavia.renegaderaces.R;
import com.obvavia.renegaderaces.activities.BaseFragmentActivity;
import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.activities.interfaces.Validatable;
import com.obvavia.renegaderaces.controllers.BaseCustomDialogControl;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.views.GenericButton;

import java.util.HashMap;

public class CTContainerModal extends BaseCustomDialogControl implements ICTParentContainer, Validatable {

    CTContainerBase mBodyContainer;
    TextView mTitle;

    GenericButton mCloseButton;
    RelativeLayout mTitleBackground;

    public CTContainerModal(Context context) {
        // Without a title argument the header starts with an empty string.
        super(context, SeedPreferences.getSettings(context), ((BaseFragmentActivity) context).getSkinPath(), "");
        this.init(context, true);
    }

    public CTContainerModal(Context context, String title) {
        super(context, SeedPreferences.getSettings(context), ((BaseFragmentActivity) context).getSkinPath(), title);
        // Defaults to showing the close button.
        this.init(context, true);
    }

    public CTContainerModal(Context context, String title, boolean showCloseButton) {
        super(context, SeedPreferences.getSettings(context), ((BaseFragmentActivity) context).getSkinPath(), title);
        this.init(context, showCloseButton);
    }

    private void init(Context context, boolean showCloseButton) {
        // Built with no parent, so the body takes match_parent in both directions and gives its
        // children the default side margin of 20.
        mBodyContainer = new CTContainerBase(context);
        mBodyContainer.setBackgroundColor(Color.WHITE);

        // setTitle and setTitleBackgroundColor write to the header views found here by id.
        mTitle = (TextView) findViewById(R.id.header_title);
        mTitleBackground = (RelativeLayout) findViewById(R.id.header);

        ((ScrollView) this.findViewById(R.id.body)).addView(mBodyContainer);

        this.showCloseButton(showCloseButton);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Writes into the header text view rather than the dialog's own title.
        mTitle.setText(text);
    }

    public void setTitleBackgroundColor(int color) {
        mTitleBackground.setBackgroundColor(color);
    }

    public void setBackgroundColor(int color) {
        // Colours only the body container, not the header.
        mBodyContainer.setBackgroundColor(color);
    }

    public void addView(View view) {
        // Views go into the body container, not directly into the dialog.
        mBodyContainer.addView(view);
    }

    @Override
    public int getXMarginForChildren() {
        return this.mBodyContainer.getXMarginForChildren();
    }

    /**
     * Uses the same rule as CTContainerBase: direct Validatable children of the body are merged,
     * later keys replace earlier ones, and any null answer makes the result null; with none, the
     * result is empty.
     */
    @Override
    public HashMap<String, Object> validate() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        boolean failed = false;
        for (int i = 0; i < mBodyContainer.getChildCount(); i++) {
            if (mBodyContainer.getChildAt(i) instanceof Validatable) {
                HashMap<String, Object> pair = ((Validatable) mBodyContainer.getChildAt(i)).validate();
                if (pair != null) {
                    result.putAll(pair);
                } else {
                    failed = true;
                }
            }
        }

        if (failed)
            result = null;

        return result;
    }

    public CTContainerBase getBodyContainer() {
        return this.mBodyContainer;
    }
}
