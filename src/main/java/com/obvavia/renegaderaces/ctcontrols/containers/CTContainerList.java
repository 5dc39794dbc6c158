/*
 * Presents a divider-less ListView that can act as a tab page and as a parent container, giving
 * child containers a raw side margin of 20 through getXMarginForChildren. init applies the stored
 * top and bottom padding directly in pixels, without the scaling the other containers use.
 */
package com.obvavia.renegaderaces.ctcontrols.containers;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.obvavia.renegaderaces.activities.interfaces.ICTParentContainer;
import com.obvavia.renegaderaces.activities.interfaces.ITabContainer;

public class CTContainerList extends ListView implements ICTParentContainer, ITabContainer {

    protected int mXPaddingForChildren = 20;
    protected int mTopPadding = 0;
    protected int mBottomPadding = 0;
    protected int mXMargin = 0;
    protected String mTabTitle;
    private ICTParentContainer mParentContainer;

    public CTContainerList(Context context) {
        super(context);
        this.init();
    }

    /**
     * The parent must itself be a CTContainerList here.
     */
    public CTContainerList(Context context, CTContainerList containerBase) {
        super(context);
        this.setParentContainer(containerBase);
        this.init();
    }

    protected void init() {
        // Side padding is always 0; only top and bottom come from the fields.
        this.setPadding();
        this.setDivider(null);
    }

    protected void setPadding() {
        this.setPadding(0, mTopPadding, 0, mBottomPadding);
    }

    protected void setParentContainer(ICTParentContainer parentContainer) {
        this.mParentContainer = parentContainer;
    }

    public ICTParentContainer getParentContainer() {
        return this.mParentContainer;
    }

    @Override
    public int getXMarginForChildren() {
        return this.mXPaddingForChildren;
    }

    /**
     * Returns the same value as getXMarginForChildren.
     */
    public int getXPaddingForChildren() {
        return this.mXPaddingForChildren;
    }

    /**
     * Only stores the value; setPadding must be called again for it to show.
     */
    public void setTopPadding(int padding) {
        this.mTopPadding = padding;
    }

    public void setBottomPadding(int padding) {
        this.mBottomPadding = padding;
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
}
