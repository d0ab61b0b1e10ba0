/*
 * Binds a list of items of type T to a RecyclerView. Subclasses choose a layout for each view type
 * and fill each row in convert. The nested holder inflates that layout and caches child views by
 * id, so repeated lookups on a recycled row skip the view-tree search. Item count and binding both
 * read the same list reference.
 */
package cn.garrotro.brisavan.sport.weight;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class CustomARecyclerViewAdapter<T> extends RecyclerView.Adapter<CustomARecyclerViewAdapter.VH> {


    private List<T> mDatas;

    public CustomARecyclerViewAdapter(List<T> datas) {
        mDatas = datas;
    }

    public List<T> getList() {
        return mDatas;
    }

    public void setList(List<T> datas) {
        this.mDatas = datas;
    }

    /**
     * Appends into the current list object, so the list must be non-null and mutable, and the
     * caller who passed it in sees the added items.
     */
    public void addList(List<T> datas){
        this.mDatas.addAll(datas);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return VH.get(parent,getLayoutId(viewType));
    }

    public abstract int getLayoutId(int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A null list gives a count of zero, so binding is normally not reached; the check keeps a
        // null list from throwing here.
        if(mDatas!=null) {
            convert(holder,mDatas.get(position),position);
        }
    }

    public abstract void convert(VH holder, T t,int position);

    @Override
    public int getItemCount() {
        return mDatas == null?0:mDatas.size();
    }

    public static class VH extends  RecyclerView.ViewHolder{

        private View mConvertView;
        private SparseArray<View> mViews;

        private VH(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mViews = new SparseArray<>();
        }

        public static VH get(ViewGroup parent, int layoutId) {
            // With attachToRoot false, the parent only supplies layout params, and RecyclerView
            // adds the row to itself later.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    layoutId, parent, false);
            return new VH(itemView);
        }

        public View getView(int viewId) {
            View view = mViews.get(viewId);
            // The first call for an id searches the row and stores the result, even a null one;
            // later calls return the cached view. setText needs an id of a TextView in this row.
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public void setText(int viewId,String title){
            ((TextView)getView(viewId)).setText(title);
        }


        public View getConvertView() {
            return mConvertView;
        }

        public SparseArray<View> getmViews() {
            return mViews;
        }

        public void setmViews(SparseArray<View> mViews) {
            this.mViews = mViews;
        }
    }
}
