/*
 * Shows a full-screen dialog whose content is a CTContainerClear padded by 40 on each side, to
 * which views are added before the dialog is shown. Cancellability is kept in one field, and
 * onCreateView uses it to set touch-outside cancel, back-key cancel and a dismiss on tapping the
 * content. onCreateView also applies the background colour to the dialog window, so
 * setBackgroundColor must be called before the dialog is shown.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;

public class CTContainerOverlay extends DialogFragment implements ICTParentContainer {

	/**
	 * Raw padding used on every side of the content and as the side margin for containers placed
	 * in it.
	 */
	protected int mDefaultOverlayPadding = 40;
	protected int mXPaddingForChildren = mDefaultOverlayPadding;
	/**
	 * Window colour; 0 gives a fully transparent ColorDrawable.
	 */
	private int mBackgroundColor = 0;
	private CTContainerClear mBaseView;
	private boolean mCancellable;

	public CTContainerOverlay(Context context, boolean cancellable) {
		// A Clear without a parent fills the window and has weight 1.
		mBaseView = new CTContainerClear(context);
		mBaseView.setTopPadding(mDefaultOverlayPadding);
		mBaseView.setBottomPadding(mDefaultOverlayPadding);
		// Children built with getBaseView() as their parent read this value, not this fragment's
		// own field.
		mBaseView.setXPaddingForChildren(mDefaultOverlayPadding);
		// setTopMargin runs init, which applies the 40 top and bottom padding set above.
		mBaseView.setTopMargin(0);
		mBaseView.init();
		mCancellable = cancellable;
	}

	/**
	 * The framework's constructor, for an overlay that it re-creates with its activity (after a
	 * rotation, for example). The views that the overlay held are not kept, so it closes.
	 */
	public CTContainerOverlay() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mBaseView == null) {
			// an empty view stands in until the overlay is taken away
			mBaseView = new CTContainerClear(getActivity());
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mBaseView);
		// Stretches the dialog window to fill the screen in both directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return dialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(mBackgroundColor));
		getDialog().setCanceledOnTouchOutside(mCancellable);
		getDialog().setCancelable(mCancellable);
		// A tap on the content view itself closes a cancellable overlay.
		if (mCancellable) {
			mBaseView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		// Goes through the override below so the field and the fragment's flag stay equal.
		this.setCancelable(mCancellable);
		// Returning null leaves in place the dialog's own content view, set in onCreateDialog.
		return null;
	}

	@Override
	public int getXMarginForChildren() {
		return this.mXPaddingForChildren;
	}

	public void setXPaddingForChildren(int padding) {
		// Changes only what this fragment reports; the base view's own value stays at 40.
		this.mXPaddingForChildren = padding;
	}

	public void addView(View view) {
		this.mBaseView.addView(view);
	}

	public ICTParentContainer getBaseView() {
		return this.mBaseView;
	}

	public void setBackgroundColor(int color) {
		this.mBackgroundColor = color;
	}

	@Override
	public void setCancelable(boolean isCancelable) {
		// Stored so that onCreateView can apply it to the dialog when the dialog is created.
		this.mCancellable = isCancelable;
		super.setCancelable(isCancelable);
	}

}
