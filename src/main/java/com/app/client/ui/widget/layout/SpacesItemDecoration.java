/*
 * Sets fixed left, right and bottom gaps around each RecyclerView item and chooses the top gap by
 * mode. If m_topAdd is set, every item gets the top gap. Otherwise group mode skips the first
 * groupRowMaxCount adapter positions, and plain mode skips only position 0. This keeps the first
 * row flush with the list's top edge.
 */
package com.app.client.ui.widget.layout;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public int m_leftSpace = 0;
    public int m_rightSpace = 0;
    public int m_topSpace = 0;
    public int m_bottomSpace = 0;
    public boolean isGroupModel = false;
    public int groupRowMaxCount = 0;
    public boolean m_topAdd = false;
    public SpacesItemDecoration() {
    }

    public SpacesItemDecoration(int space) {
        this.m_topSpace = space;
        this.m_bottomSpace = space;
        this.m_leftSpace = space;
        this.m_rightSpace = space;
    }

    public SpacesItemDecoration(int left, int right, int top, int bottom) {
        this.m_topSpace = top;
        this.m_bottomSpace = bottom;
        this.m_leftSpace = left;
        this.m_rightSpace = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // The super call zeroes outRect, so any item not given a top gap below keeps a top of 0.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = m_leftSpace;
        outRect.right = m_rightSpace;
        outRect.bottom = m_bottomSpace;
        // m_topAdd wins over group mode even after setGroupModel has been called.
        if (m_topAdd){
            outRect.top = m_topSpace;
        }else {
            if (isGroupModel){
                // With groupRowMaxCount 3, positions 0, 1 and 2 get top 0, and position 3 onward
                // gets m_topSpace. A NO_POSITION result of -1 also gets no top here.
                if (parent.getChildAdapterPosition(view) >= groupRowMaxCount){
                    outRect.top = m_topSpace;
                }
            }else{
                // A NO_POSITION result of -1 is not 0, so in this mode it does receive the top
                // gap.
                if (parent.getChildAdapterPosition(view) != 0)
                    outRect.top = m_topSpace;
            }
        }

    }
    public void  setTopAddSpace(boolean add){
        this.m_topAdd = add;
    }
    public void setTopSpace(int topSpace) {
        this.m_topSpace = topSpace;
    }

    public void setLeftSpace(int leftSpace) {
        this.m_leftSpace = leftSpace;
    }

    public void setRightSpace(int rightSpace) {
        this.m_rightSpace = rightSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.m_bottomSpace = bottomSpace;
    }

    /**
     * Nothing here turns group mode back off once it has been switched on.
     */
    public void setGroupModel(int rowMaxCount) {
        this.isGroupModel = true;
        this.groupRowMaxCount = rowMaxCount;
    }
}
