package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the list-adapter library's quick adapter (2.x API), written from the app's adapters
 * and lists: a RecyclerView adapter over a list that inflates one row layout, makes the holder type
 * the subclass names, binds rows through convert, reports row taps, and asks for the next page when
 * the last row is bound.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int LOAD_READY = 0;
    private static final int LOAD_RUNNING = 1;
    private static final int LOAD_FAILED = 2;
    private static final int LOAD_END = 3;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;

    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private int loadState = LOAD_READY;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** A new list starts paging again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        loadState = LOAD_READY;
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        addData(mData.size(), data);
    }

    public void addData(int position, List<T> data) {
        mData.addAll(position, data);
        notifyItemRangeInserted(position, data.size());
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadState = LOAD_READY;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        setOnLoadMoreListener(listener);
    }

    /** The page came: binding the last row asks for the next one. */
    public void loadMoreComplete() {
        loadState = LOAD_READY;
    }

    /** The page failed: binding the last row again retries. */
    public void loadMoreFail() {
        loadState = LOAD_FAILED;
    }

    /** No more pages until new data is set. */
    public void loadMoreEnd(boolean gone) {
        // gone is ignored and no footer is shown, unlike the library, which shows an end-of-list
        // footer unless gone is true.
        loadState = LOAD_END;
    }

    /** The view with viewId in the row shown at position, or null when that row is not laid out. */
    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        return holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getView(viewId) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        // No load-more footer row is counted, unlike the library, which adds one while a load-more
        // listener is set.
        return mData.size();
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        final K holder = createHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
        if (position == mData.size() - 1 && loadMoreListener != null
                && (loadState == LOAD_READY || loadState == LOAD_FAILED)) {
            loadState = LOAD_RUNNING;
            // Asked after the layout pass, since the listener changes the list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    /** The holder class is the second type argument that the subclass gives this class. */
    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        Class<?> type = getClass();
        while (type.getSuperclass() != BaseQuickAdapter.class) {
            type = type.getSuperclass();
        }
        Type superType = type.getGenericSuperclass();
        Type holderType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[1] : BaseViewHolder.class;
        if (holderType instanceof Class && holderType != BaseViewHolder.class) {
            try {
                // Only a public constructor taking one View is used, so a non-static inner holder
                // class throws here; the library also builds those.
                return (K) ((Class<?>) holderType).getConstructor(View.class).newInstance(view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return (K) new BaseViewHolder(view);
    }
}
