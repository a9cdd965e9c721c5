/*
 * Binds a list of IconSet entries to rows that each show a set's back, home and recent icons.
 * Tapping a row passes its position to the IconSetView listener, which selects that set. Without
 * premium, only the first two positions can be selected; the others open the purchase dialog and
 * use a different background.
 */
package ace.jun.simplepie;

import ace.jun.billing.AdHelper;
import ace.jun.view.IconSetView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconHolder> {
    private List<IconSet> icons;
    private IconSetView listener;
    private Context context;

    public IconListAdapter(Context context, IconSetView listener, List<IconSet> icons) {
        this.context = context;
        this.listener = listener;
        this.icons = icons;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_iconlist, parent, false);

        return new IconHolder(view);
    }

    @Override
    public void onBindViewHolder(IconHolder holder, final int position) {
        IconSet set = icons.get(position);
        holder.backButton.setImageDrawable(set.getBackIcon());
        holder.homeButton.setImageDrawable(set.getHomeIcon());
        holder.recentButton.setImageDrawable(set.getRecentIcon());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Premium status is read at click time, so a purchase made after binding takes
                // effect on the next tap. For example, without premium, position 1 selects its set
                // while position 2 shows the purchase dialog.
                if(AdHelper.getInstance(context).isPremium())
                    listener.selectIcon(position);
                else{
                    if(position < 2)
                        listener.selectIcon(position);
                    else
                        listener.showPurchaseDialog();
                }
            }
        });

        // The background follows the same rule as the click handler, so locked rows look different
        // from selectable ones.
        if(AdHelper.getInstance(context).isPremium()) {
            holder.container.setBackgroundResource(R.drawable.setting_iconselector);
        }else{
            if(position < 2){
                holder.container.setBackgroundResource(R.drawable.setting_iconselector);
            }else{
                holder.container.setBackgroundResource(R.drawable.setting_purchaseselector);
            }
        }
    }

    /**
     * Caches the row container and its three icon views so binding does not repeat the lookups.
     */
    public class IconHolder extends RecyclerView.ViewHolder {
        public ImageView backButton;
        public ImageView homeButton;
        public ImageView recentButton;
        public LinearLayout container;

        public IconHolder(View v) {
            super(v);
            container = (LinearLayout)v.findViewById(R.id.ll_container);
            backButton = (ImageView) v.findViewById(R.id.iv_back);
            homeButton = (ImageView) v.findViewById(R.id.iv_home);
            recentButton = (ImageView) v.findViewById(R.id.iv_recent);
        }
    }
}
