/*
 * Lists the fixed lighting presets for one of three families, chosen by mAdapterType. Family 0
 * shows five scenes with an icon and background picture, 1 shows five gradients with a background
 * picture, and 2 shows ten monochrome colours as names only, with the picture card hidden. No data
 * list is kept: the row position picks the preset's name and pictures, and getItemCount derives
 * the row count from mAdapterType. The selection marker combines mLightingMode and
 * mLightingModePosition, so the same index can look active, inactive or unselected depending on
 * which family is applied. A tap reports only the row position to the listener.
 */
package com.vellavio.music.chs.mesh_box.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;

public class NodeLightingModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private onItemClickListener mClickListener;
    /**
     * Preset family shown by this adapter: 0 scenes, 1 gradients, 2 monochrome; it also sets the
     * item count, so it has to be set before the RecyclerView is refreshed.
     */
    private int mAdapterType;
    /**
     * Family of the currently applied preset; it is compared with mAdapterType to tell whether the
     * selected position belongs to this list.
     */
    private int mLightingMode;
    /**
     * Index of the currently applied preset within its family.
     */
    private int mLightingModePosition;

    public NodeLightingModeAdapter(Context context) {
        this.mContext = context;
    }

    public void setLightingMode(int lightingMode) {
        this.mLightingMode = lightingMode;
    }

    public void setLightingModePosition(int lightingModePosition) {
        this.mLightingModePosition = lightingModePosition;
    }

    public void setAdapterType(int adapterType) {
        this.mAdapterType = adapterType;
    }

    public void setClickListener(onItemClickListener listener) {
        this.mClickListener = listener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mesh_lighting_mode, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Only the scene family shows the small icon and only the monochrome family hides the
        // picture card, so gradient rows show the card without the icon.
        viewHolder.ivLinkageMode.setVisibility(mAdapterType == 0 ? View.VISIBLE : View.GONE);
        viewHolder.cardLinkageModeBg.setVisibility(mAdapterType == 2 ? View.GONE : View.VISIBLE);

        // A position outside the range expected for the family sets nothing and leaves what a
        // recycled holder displayed; getItemCount keeps positions within 0 to 4, or 0 to 9 for
        // monochrome.
        if (mAdapterType == 0) {
            if (position == 0) {
                viewHolder.ivLinkageMode.setBackgroundResource(R.mipmap.icon_mesh_lighting_scene_aurola);
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_scene_aurola);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_scene_aurola_bg);
            } else if (position == 1) {
                viewHolder.ivLinkageMode.setBackgroundResource(R.mipmap.icon_mesh_lighting_scene_lounge);
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_scene_lounge);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_scene_lounge_bg);
            } else if (position == 2) {
                viewHolder.ivLinkageMode.setBackgroundResource(R.mipmap.icon_mesh_lighting_scene_lake);
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_scene_lake);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_scene_lake_bg);
            } else if (position == 3) {
                viewHolder.ivLinkageMode.setBackgroundResource(R.mipmap.icon_mesh_lighting_scene_forest);
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_scene_forest);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_scene_forest_bg);
            } else if (position == 4) {
                viewHolder.ivLinkageMode.setBackgroundResource(R.mipmap.icon_mesh_lighting_scene_music_venue);
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_scene_music_venue);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_scene_music_venue_bg);
            }
        } else if (mAdapterType == 1) {
            if (position == 0) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_gradient_moonlight);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_gradient_moonlight_bg);
            } else if (position == 1) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_gradient_twilight);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_gradient_twilight_bg);
            } else if (position == 2) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_gradient_rainbow);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_gradient_rainbow_bg);
            } else if (position == 3) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_gradient_dawn);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_gradient_dawn_bg);
            } else if (position == 4) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_gradient_warmth);
                viewHolder.ivLinkageModeBg.setImageResource(R.mipmap.icon_mesh_lighting_gradient_warmth_bg);
            }
        } else if (mAdapterType == 2) {
            if (position == 0) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_blue);
            } else if (position == 1) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_clear_sky_blue);
            } else if (position == 2) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_desert_sand_powder);
            } else if (position == 3) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_sunset_orange);
            } else if (position == 4) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_dailuo_zi);
            } else if (position == 5) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_purple_night_purple);
            } else if (position == 6) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_pine_smoke_green);
            } else if (position == 7) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_tundra_green);
            } else if (position == 8) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_mangcao_gold);
            } else if (position == 9) {
                viewHolder.tvLinkageModeName.setText(R.string.mesh_lighting_monochrome_willow_bud_yellow);
            }
        }

        // Example: with mLightingMode 1 and mLightingModePosition 2, row 2 of the gradient list
        // gets the on marker, row 2 of the scene or monochrome list gets the grey marker, and
        // every other row gets the off marker.
        if (mLightingModePosition == position) {
            if (mAdapterType == mLightingMode) {
                viewHolder.ivLinkageModeSelect.setBackgroundResource(R.mipmap.icon_mesh_light_bar_select_on);
            } else {
                viewHolder.ivLinkageModeSelect.setBackgroundResource(R.mipmap.icon_mesh_light_bar_select_gray);
            }
        } else {
            viewHolder.ivLinkageModeSelect.setBackgroundResource(R.mipmap.icon_mesh_light_bar_select_off);
        }
        // Passes only the position, so the listener must know which family this adapter shows to
        // interpret it; the listener must also be set before any tap.
        holder.itemView.setOnClickListener(view -> mClickListener.onClick(position));
    }

    @Override
    public int getItemCount() {
        // Ten rows for the monochrome family, five for any other value of mAdapterType.
        return mAdapterType == 2 ? 10 : 5;
    }

    /**
     * Holds one row's preset icon, name, selection marker, picture card and the picture inside
     * that card.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivLinkageMode;
        private final TextView tvLinkageModeName;
        private final ImageView ivLinkageModeSelect;
        private final CardView cardLinkageModeBg;
        private final ImageView ivLinkageModeBg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLinkageMode = itemView.findViewById(R.id.iv_linkage_mode);
            tvLinkageModeName = itemView.findViewById(R.id.tv_linkage_mode_name);
            ivLinkageModeSelect = itemView.findViewById(R.id.iv_linkage_mode_select);
            cardLinkageModeBg = itemView.findViewById(R.id.card_linkage_mode_bg);
            ivLinkageModeBg = itemView.findViewById(R.id.iv_linkage_mode_bg);
        }
    }

    /**
     * Callback receiving the tapped row's position within the current family.
     */
    public interface onItemClickListener {
        void onClick(int position);
    }


}
