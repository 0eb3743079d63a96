// Stand-in for the SwipeMenuListView library (not served): a ListView whose rows each get a menu
// from the SwipeMenuCreator. A horizontal swipe to the left on a row opens that row's menu (its
// items shown as buttons next to the row; a swipe to the right closes it); tapping an item calls
// the OnMenuItemClickListener with (position, menu, index) and closes the menu unless the listener
// returns true. openMenu(position) opens a row's menu without a swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {

        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = INVALID_POSITION;

    private int touchSlop;
    private float downX;
    private float downY;
    private int downRowPosition = INVALID_POSITION;
    private boolean swiping = false;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (menuAdapter != null) {
            menuAdapter.release();
        }
        openPosition = INVALID_POSITION;
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /** Opens the menu of the row at this adapter position (closing any other open menu). */
    public void openMenu(int position) {
        if (menuAdapter == null || position < 0 || position >= menuAdapter.getCount()) {
            return;
        }
        closeMenu();
        openPosition = position;
        MenuRow row = findRow(position);
        if (row != null) {
            row.setMenuOpen(true);
        }
    }

    public void closeMenu() {
        if (openPosition == INVALID_POSITION) {
            return;
        }
        MenuRow row = findRow(openPosition);
        openPosition = INVALID_POSITION;
        if (row != null) {
            row.setMenuOpen(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            MenuRow row = rowAt(ev.getX(), ev.getY());
            downRowPosition = row == null ? INVALID_POSITION : row.position;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalSwipe(ev)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Any release to the left after passing the touch slop opens the menu here.
                    // The library opens it only past a distance threshold or on a fling.
                    if (ev.getX() < downX) {
                        openMenu(downRowPosition);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (downRowPosition == INVALID_POSITION) {
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return dx > touchSlop && dx > dy;
    }

    private MenuRow rowAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    private MenuRow findRow(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MenuRow && ((MenuRow) child).position == position) {
                return (MenuRow) child;
            }
        }
        return null;
    }

    void onMenuItemClick(MenuRow row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        }
        if (!keepOpen) {
            closeMenu();
        }
    }

    /** Wraps the caller's adapter: each row is the caller's view with the row's menu beside it. */
    private class MenuAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                closeMenu();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                closeMenu();
                notifyDataSetInvalidated();
            }
        };

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
            } else {
                row = new MenuRow(getContext());
                row.list = SwipeMenuListView.this;
            }
            View content = adapter.getView(position, row.content, parent);
            row.setContent(content);

            // Here the creator runs on every getView, and a reused row reopens when its position
            // is the open one. The library creates a row's menu only when it builds a new row
            // view, and it closes recycled rows.
            SwipeMenu menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.bind(position, menu, position == openPosition);
            return row;
        }
    }

    /** One list row: the caller's row view, then its menu (shown only while open). */
    static class MenuRow extends LinearLayout {

        SwipeMenuListView list;
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position = INVALID_POSITION;

        MenuRow(Context context) {
            this(context, null);
        }

        MenuRow(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            menuView.setVisibility(GONE);
            addView(menuView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            if (view.getLayoutParams() != null) {
                height = view.getLayoutParams().height;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
            addView(view, 0, lp);
            content = view;
        }

        void bind(int position, SwipeMenu menu, boolean open) {
            this.position = position;
            this.menu = menu;
            menuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(makeItemView(menu.getMenuItem(i), i));
            }
            setMenuOpen(open);
        }

        void setMenuOpen(boolean open) {
            // The menu appears and disappears at once in this stub. The library slides it in and
            // out with an animation.
            menuView.setVisibility(open ? VISIBLE : GONE);
        }

        private View makeItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            if (item.getBackground() != null) {
                itemView.setBackground(item.getBackground());
            }
            if (item.getIcon() != 0) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageResource(item.getIcon());
                itemView.addView(iconView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            itemView.setClickable(true);
            itemView.setFocusable(false);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list != null) {
                        list.onMenuItemClick(MenuRow.this, index);
                    }
                }
            });
            return itemView;
        }
    }
}
