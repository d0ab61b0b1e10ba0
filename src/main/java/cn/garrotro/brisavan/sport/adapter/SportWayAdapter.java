/*
 * Binds a list of SportWayDetail entries to RecyclerView rows. Each row shows the entry's icon,
 * loaded from its URL at 40 by 40, its name, and a GPS badge when the entry's GPS flag is 1.
 */
package cn.garrotro.brisavan.sport.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.garrotro.brisavan.sport.bean.SportWayDetail;
import cn.garrotro.brisavan.sport.imageload.ImageLoader;
import cn.garrotro.brisavan.sport.weight.CustomARecyclerViewAdapter;

import com.miaopuls1.util.R;

import java.util.List;

public class SportWayAdapter extends CustomARecyclerViewAdapter<SportWayDetail> {
    private Context context;

    public SportWayAdapter(Context context, List list) {
        super(list);
        this.context = context;
    }

    /**
     * The viewType argument is ignored, so every row inflates the same item layout.
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.mps_sport_rv_sport_way_item;
    }

    @Override
    public void convert(CustomARecyclerViewAdapter.VH holder, SportWayDetail HeadAndEntity, int position) {
        ImageView mIvImageView = (ImageView) holder.getView(R.id.iv_icon);
        ImageView mIvGps = (ImageView) holder.getView(R.id.iv_gps);
        ImageLoader.with(context)
            .widthHeight(40, 40).url(HeadAndEntity.getIcon()).into(mIvImageView);
        holder.setText(R.id.tv_sport_way, HeadAndEntity.getName());
        // Only the value 1 shows the badge; any other value, not just 0, takes the else branch.
        if (HeadAndEntity.getIs_gps() == 1) {//1是支持GPS，0是不支持
            mIvGps.setVisibility(View.VISIBLE);
            mIvGps.setImageResource(R.drawable.mps_sport_gps);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the row. This branch also
            // hides a badge left visible when a recycled row is rebound to an entry without GPS.
            mIvGps.setVisibility(View.INVISIBLE);
        }
    }

}
