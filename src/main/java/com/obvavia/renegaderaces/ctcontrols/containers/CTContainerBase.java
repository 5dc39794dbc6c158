/*
 * Provides a vertical LinearLayout container whose outer side margins come from the parent
 * container's getXMarginForChildren, and whose own margins and padding are stored as raw values
 * and scaled to screen pixels when init applies them. The constructor picks layout params from
 * whether there is a parent and which XLayoutAttribute is given, then calls init. Subclasses
 * replace those params and call init again so the margins land on the final params. Most setters
 * only store a value, so a caller must call init afterwards for the change to show; setTopMargin
 * is the one setter that reapplies at once. validate merges the results of the Validatable direct
 * children.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.activities.interfaces.ITabContainer;
import com.obvavia.renegaderaces.activities.interfaces.Validatable;
import com.obvavia.renegaderaces.enums.XLayoutAttribute;
import com.obvavia.renegaderaces.util.SeedPreferences;
import com.obvavia.renegaderaces.util.SeedUtils;

import java.util.HashMap;

/**
 * A base view container that can take a title if used in a tab
 * container. It can be used in combination with other CTContainer's as well.
 */
public class CTContainerBase extends LinearLayout implements ICTParentContainer, Validatable, ITabContainer {
    /**
     * Raw side margin handed to child containers through getXMarginForChildren; each child scales
     * it itself, so 20 here becomes scaledPixels(20) on the child's left and right.
     */
    protected int mXPaddingForChildren = 20;
    protected int mXMarginFromParent = 0;
    protected int mXPaddingOverride = 0;
    protected int mTopMargin = 0;
    protected int mBottomMargin = 0;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    protected String mTabTitle;
    private SeedPreferences mSettings;
    private ICTParentContainer mParentContainer;

    public CTContainerBase(Context context, ICTParentContainer containerBase, XLayoutAttribute xLayoutAtt) {
        super(context);

        // Skin-specific preferences are fetched here and kept for subclasses through getSettings.
        this.setSettings(SeedPreferences.getSettings(context, SeedPreferences.getSelectedSkin(context)));

        this.setOrientation(LinearLayout.VERTICAL);
        // Raw value; it is scaled only when init calls setPadding below.
        this.setBottomPadding(20);

        // Default for a parent with the Padding attribute: full width, with height following the
        // content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (containerBase != null) {
            this.setParentContainer(containerBase);
            // Only the Padding attribute enforces left and right margins
            if (xLayoutAtt == XLayoutAttribute.Padding) {
                this.setXMarginFromParent(containerBase.getXMarginForChildren());
            } else {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

        } else {
            // No parent, this container should be the main container
            // aka -> layout_width="match_parent"
            lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // this container is centered horizontally in its parent
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        this.setLayoutParams(lp);

        // Runs after setLayoutParams because setMargins edits the params already set on this view.
        init();
    }

    public CTContainerBase(Context context) {
        // Call proper constructor with null parent and padding enforced
        this(context, null, XLayoutAttribute.Padding);
    }

    public CTContainerBase(Context context, ICTParentContainer containerBase) {
        // Call the proper constructor with padding enforced
        this(context, containerBase, XLayoutAttribute.Padding);
    }

    public void init() {
        this.setMargins();// Set the margins for this container
        this.setPadding();// Set the padding of this container
    }

    protected void setMargins() {
        // The margins are written into the params already set on this view, which are then set
        // again so the view lays out anew.
        MarginLayoutParams currentParams = (MarginLayoutParams) this.getLayoutParams();

        // Before any params are set there is nothing to hold margins, so the call is skipped.
        if (currentParams != null) {
            currentParams.setMargins(scaledPixels(mXMarginFromParent), scaledPixels(mTopMargin),
                    scaledPixels(mXMarginFromParent), scaledPixels(mBottomMargin));
            this.setLayoutParams(currentParams);
        }
    }

    protected void setPadding() {
        // Both sides use the same override value, so left and right padding stay equal.
        this.setPadding(scaledPixels(mXPaddingOverride), scaledPixels(mTopPadding),
                scaledPixels(mXPaddingOverride), scaledPixels(mBottomPadding));
    }

    protected void setParentContainer(ICTParentContainer parentContainer) {
        this.mParentContainer = parentContainer;
    }

    public ICTParentContainer getParentContainer() {
        return this.mParentContainer;
    }

    public void setXMarginFromParent(int margin) {
        this.mXMarginFromParent = margin;
    }

    @Override
    public int getXMarginForChildren() {
        return this.mXPaddingForChildren;
    }

    public void setXPaddingForChildren(int padding) {
        this.mXPaddingForChildren = padding;
    }

    public void setTopPadding(int padding) {
        this.mTopPadding = padding;
    }

    public void setBottomPadding(int padding) {
        this.mBottomPadding = padding;
    }

    public void setXPaddingOverride(int padding) {
        this.mXPaddingOverride = padding;
    }

    public void setTopMargin(int margin) {
        this.mTopMargin = margin;
        // Reapplies margins and padding at once, so values stored earlier by the other setters
        // also take effect here.
        init();
    }

    public void setBottomMargin(int margin) {
        this.mBottomMargin = margin;
    }

    protected void setSettings(SeedPreferences settings) {
        this.mSettings = settings;
    }

    protected SeedPreferences getSettings() {
        return mSettings;
    }

    @Override
    public String getTabTitle() {
        return mTabTitle;
    }

    @Override
    public void setTabTitle(String title) {
        this.mTabTitle = title;
    }

    @Override
    public View getTabView() {
        return this;
    }

    /**
     * Quick way to get the scaled pixels for the current screen resolution.
     *
     * @param rawPixels : The raw number of pixels
     * @return : rawPixels translated into scaled pixels
     */
    protected int scaledPixels(int rawPixels) {
        return SeedUtils.getScaledPixels(rawPixels, this.getContext());
    }

    /**
     * Only direct children that implement Validatable are asked; others are skipped. Their maps
     * are merged, with a later child's key replacing an earlier one, and one null answer makes the
     * whole result null. With no Validatable children the result is an empty map, not null.
     */
    @Override
    public HashMap<String, Object> validate() {
        HashMap<String, Object> result = new HashMap<String, Object>();
        boolean failed = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Validatable) {
                HashMap<String, Object> pair = ((Validatable) getChildAt(i)).validate();
                if (pair != null) {
                    result.putAll(pair);
                } else {
                    failed = true;
                }
            }
        }

        // Failure is decided after the loop, so every child's validate still runs even after one
        // has returned null.
        if (failed)
            result = null;

        return result;
    }
}
