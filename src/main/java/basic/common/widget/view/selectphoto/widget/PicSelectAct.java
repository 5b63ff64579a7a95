/*
 * Lists device images in a three-column grid and lets the user pick up to limit of them, kept in
 * tap order. loadImages fills allImages once in onCreate, before the adapter is attached. toggle
 * updates selectedImages, then rebinds the whole grid and refreshes the done label. The top bar's
 * first button cancels, the third returns the picks, and nothing is returned while the selection
 * is empty.
 */
package basic.common.widget.view.selectphoto.widget;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.base.BaseActivity;
import basic.common.widget.view.Topbar;
import basic.common.widget.view.selectphoto.entity.ImageBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * 从手机相册选图：列出设备上的图片(新的在前)，最多选 Config.getLimit() 张，
 * 点"完成"后以 images_strlist(图片路径列表)返回 RESULT_OK，
 * 同时以 type 0 与 back_with_photo(ImageBean 列表)供聊天界面读取。
 * 额外参数 isShowGif 为 true 时也列出 GIF。
 */
public class PicSelectAct extends BaseActivity {

    public static final String KEY_IMAGES_STRLIST = "images_strlist";
    public static final String KEY_IS_SHOW_GIF = "isShowGif";

    private static final int SPAN_COUNT = 3;

    private Topbar topbar;
    private TextView tvEmpty;
    private final ArrayList<String> allImages = new ArrayList<>();
    private final ArrayList<String> selectedImages = new ArrayList<>();
    private int limit;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pic_select);
        // Floors the limit at 1, so a zero or negative configured value still allows one pick.
        limit = Math.max(1, Config.getLimit());
        boolean showGif = getIntent().getBooleanExtra(KEY_IS_SHOW_GIF, false);

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(getString(R.string.pic_select_title));
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onButton2Click(View view) {
            }

            @Override
            public void onButton3Click(View view) {
                returnSelected();
            }
        });
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        // Loaded before the adapter is created, so the first layout already sees the full count.
        loadImages(showGif);
        RecyclerView rvImages = (RecyclerView) findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new ImageAdapter();
        rvImages.setAdapter(adapter);
        tvEmpty.setVisibility(allImages.isEmpty() ? View.VISIBLE : View.GONE);
        updateDoneButton();
    }

    @Override
    protected String getCustomTitle() {
        return "选择图片";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * 设备上的图片，按加入时间从新到旧；文件已不存在的跳过
     */
    private void loadImages(boolean showGif) {
        allImages.clear();
        String selection = null;
        String[] selectionArgs = null;
        if (!showGif) {
            // Filters by MIME type so only non-GIF images are returned; with GIFs shown, the
            // selection stays null and every image is listed.
            selection = MediaStore.Images.Media.MIME_TYPE + "<>?";
            selectionArgs = new String[]{"image/gif"};
        }
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    // Skips index entries whose file path is empty or no longer exists on disk.
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        allImages.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 选中或取消一张；超过上限时提示并不选
     */
    private void toggle(String path) {
        // Matching is by path equality, so removal takes out the tapped image and the rest keep
        // their order. With limit 9 and 9 selected, a new tap only shows the toast.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        } else if (selectedImages.size() >= limit) {
            Toast.makeText(this, getString(R.string.pic_select_over_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(path);
        }
        // The whole grid is rebound, because removing one pick renumbers the badges of later
        // picks.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        topbar.showButtonText(getString(R.string.pic_select_done, selectedImages.size(), limit), 4);
        // The done button is clickable only while something is selected.
        topbar.setRightAreaTextBtnClickable(!selectedImages.isEmpty());
    }

    private void returnSelected() {
        if (selectedImages.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        // Puts a copy of the picks in selection order.
        data.putStringArrayListExtra(KEY_IMAGES_STRLIST, new ArrayList<>(selectedImages));
        // 聊天界面(请求码7015)按多选(type 0)读 back_with_photo
        ArrayList<ImageBean> photos = new ArrayList<>();
        for (String path : selectedImages) {
            photos.add(new ImageBean(path));
        }
        data.putExtra("type", 0).putExtra("back_with_photo", photos);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pic_select, parent, false);
            // 正方形格子
            int side = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            view.setLayoutParams(new RecyclerView.LayoutParams(side, side));
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            final String path = allImages.get(position);
            Glide.with(PicSelectAct.this).load(new File(path))
                    .apply(RequestOptions.centerCropTransform())
                    .into(holder.ivImage);
            // The badge shows the pick order, e.g. the second image chosen shows 2; unselected
            // cells get empty text and no mask.
            int index = selectedImages.indexOf(path);
            holder.tvCheck.setSelected(index >= 0);
            holder.tvCheck.setText(index >= 0 ? String.valueOf(index + 1) : "");
            holder.vMask.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            // The listener is set on every bind because holders are recycled across positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            return allImages.size();
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final TextView tvCheck;
        final View vMask;

        ImageHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            tvCheck = (TextView) itemView.findViewById(R.id.tv_check);
            vMask = itemView.findViewById(R.id.v_mask);
        }
    }
}
