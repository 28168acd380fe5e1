/*
 * Binds a list of WorkOrderTail entries to chat-style rows in a RecyclerView: entries whose
 * username starts with "haj-" fill the left-hand views, and all others fill the right-hand ones.
 * Each bind hides all four row sections, shows the message text if it is not blank, and gathers
 * the non-blank image addresses into a list. That list feeds a three-column grid through an
 * anonymous BaseAdapter. Tapping an image hands the whole list and the tapped index to
 * openBigImage, which starts BigImageActivity. The Context captured in onCreateViewHolder is
 * shared by binding, the grid cells and openBigImage.
 */
package com.app.redshirt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.redshirt.R;
import com.app.redshirt.activity.order.BigImageActivity;
import com.app.redshirt.model.wo.WorkOrderTail;
import com.app.redshirt.utils.CommonUtil;
import com.app.redshirt.utils.ImageUtils;
import com.app.redshirt.utils.StringUtils;
import com.app.redshirt.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionAdapter extends RecyclerView.Adapter<AskQuestionAdapter.AskQuestionViewHolder> {
    /**
     * The constructor overwrites this empty default with the caller's list by reference, so later
     * changes to that list show after the usual notify calls, and a null list makes getItemCount
     * throw.
     */
    private List<WorkOrderTail> items = new ArrayList<>();
    /**
     * Taken from the parent on each onCreateViewHolder; RecyclerView creates a holder before
     * binding it, so it is set by the time onBindViewHolder uses it.
     */
    private Context context;

    public AskQuestionAdapter(List<WorkOrderTail> items) {
        this.items = items;
    }

    @Override
    public AskQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ask_question_rv_item, parent, false);
        context = parent.getContext();
        return new AskQuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AskQuestionViewHolder holder, int position) {
        // getUsername() must not return null, since startsWith is called on it directly.
        WorkOrderTail item = items.get(position);
        //username 以haj- 开头的返修单显示在左侧，其余显示在右侧
        if (item.getUsername().startsWith("haj-")) {//以haj- 开头的返修单
            // Rows are recycled, so every section is hidden first; a holder last bound to a
            // right-side entry would otherwise keep its right bubble and images visible.
            holder.leftLayout.setVisibility(View.GONE);
            holder.leftImgLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.rightImgLayout.setVisibility(View.GONE);
            // A blank content leaves the text bubble hidden, so an entry with only images shows no
            // empty bubble.
            if (!StringUtils.isBlank(item.getContent())) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftMsg.setText(item.getContent());
            }
            String file1OSS = item.getFile1OSS();
            String file2OSS = item.getFile2OSS();
            String file3OSS = item.getFile3OSS();
            String file4OSS = item.getFile4OSS();
            String file5OSS = item.getFile5OSS();
            String file6OSS = item.getFile6OSS();
            // Final because the anonymous adapter and click listener capture it; each bind gets
            // its own list.
            final ArrayList<String> ossList = new ArrayList<String>();
            // Slots are kept in order 1 to 6 and blank ones are skipped, so positions close up:
            // with only file1 and file3 set the list is [file1, file3], and tapping the second
            // cell opens index 1, which is file3.
            if (!StringUtils.isBlank(file1OSS))
                ossList.add(file1OSS);
            if (!StringUtils.isBlank(file2OSS))
                ossList.add(file2OSS);
            if (!StringUtils.isBlank(file3OSS))
                ossList.add(file3OSS);
            if (!StringUtils.isBlank(file4OSS))
                ossList.add(file4OSS);
            if (!StringUtils.isBlank(file5OSS))
                ossList.add(file5OSS);
            if (!StringUtils.isBlank(file6OSS))
                ossList.add(file6OSS);

            // With no images the image section stays hidden, and the grid keeps whatever adapter
            // it had from an earlier bind.
            if (ossList.size() > 0) {
                holder.leftImgGrid.setNumColumns(3);
                holder.leftImgGrid.setHorizontalSpacing(10);
                holder.leftImgGrid.setVerticalSpacing(20);
                holder.leftImgGrid.setPadding(CommonUtil.dip2px(context, 10), 0, 0, 0);
                // A new adapter is made on each bind, so the grid shows exactly this entry's
                // images.
                BaseAdapter adapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return ossList.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return ossList.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ImageView imageView;
                        // if it's not recycled, initialize some attributes
                        if (convertView == null) {
                            imageView = new ImageView(context);
                            // Cell side in pixels is (screen width − 3 × dip2px(30)) / 3 with
                            // integer division; for example, a 1080-pixel screen where dip2px(30)
                            // returns 90 gives (1080 − 270) / 3 = 270.
                            int w = (CommonUtil.getScreenWidth(context) - CommonUtil.dip2px(context, 30) * 3) / 3;
                            // Width and height are both w, so every cell is a square; grid
                            // children take AbsListView.LayoutParams.
                            imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
                            imageView.setAdjustViewBounds(false);
                            // FIT_XY stretches each image to fill the square, ignoring its aspect
                            // ratio.
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            // A reused cell already has the size and scale type that were set when
                            // it was first created.
                            imageView = (ImageView) convertView;
                        }
                        // A recycled view still shows the image of its earlier position.
                        ImageUtils.withUrlInfoImageGlide(context, ossList.get(position), imageView);
                        return imageView;
                    }
                };

                holder.leftImgGrid.setAdapter(adapter);

                // The click position indexes ossList directly, matching getItem and getItemId,
                // which also follow list order.
                holder.leftImgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        openBigImage(position, ossList);
                    }
                });
                holder.leftImgLayout.setVisibility(View.VISIBLE);
            }
        } else {//其余返修单
            // Mirrors the left branch, using the right-hand views.
            holder.leftLayout.setVisibility(View.GONE);
            holder.leftImgLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);
            holder.rightImgLayout.setVisibility(View.GONE);
            if (!StringUtils.isBlank(item.getContent())) {
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightMsg.setText(item.getContent());
            }
            String file1OSS = item.getFile1OSS();
            String file2OSS = item.getFile2OSS();
            String file3OSS = item.getFile3OSS();
            String file4OSS = item.getFile4OSS();
            String file5OSS = item.getFile5OSS();
            String file6OSS = item.getFile6OSS();
            final ArrayList<String> ossList = new ArrayList<String>();
            if (!StringUtils.isBlank(file1OSS))
                ossList.add(file1OSS);
            if (!StringUtils.isBlank(file2OSS))
                ossList.add(file2OSS);
            if (!StringUtils.isBlank(file3OSS))
                ossList.add(file3OSS);
            if (!StringUtils.isBlank(file4OSS))
                ossList.add(file4OSS);
            if (!StringUtils.isBlank(file5OSS))
                ossList.add(file5OSS);
            if (!StringUtils.isBlank(file6OSS))
                ossList.add(file6OSS);

            if (ossList.size() > 0) {
                holder.rightImgGrid.setNumColumns(3);
                holder.rightImgGrid.setHorizontalSpacing(10);
                holder.rightImgGrid.setVerticalSpacing(20);
                // Padding goes on the right here, where the left branch pads the left side.
                holder.rightImgGrid.setPadding(0, 0, CommonUtil.dip2px(context, 10), 0);
                BaseAdapter adapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return ossList.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return ossList.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ImageView imageView;
                        // if it's not recycled, initialize some attributes
                        if (convertView == null) {
                            imageView = new ImageView(context);
                            int w = (CommonUtil.getScreenWidth(context) - CommonUtil.dip2px(context, 30) * 3) / 3;
                            imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
                            imageView.setAdjustViewBounds(false);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            imageView = (ImageView) convertView;
                        }
                        // A recycled view still shows the image of its earlier position.
                        ImageUtils.withUrlInfoImageGlide(context, ossList.get(position), imageView);
                        return imageView;
                    }
                };

                holder.rightImgGrid.setAdapter(adapter);

                holder.rightImgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        openBigImage(position, ossList);
                    }
                });
                holder.rightImgLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the full list under "paths" and the tapped index under "position", so the receiving
     * activity has to read those same keys. The list travels as a Serializable extra, which
     * ArrayList is. The context used is the one taken from the RecyclerView's parent, so it must
     * be able to start an activity.
     */
    protected void openBigImage(int position, ArrayList<String> ossList) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("paths", ossList);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each view once per inflated row, so binding avoids repeated findViewById calls.
     */
    static class AskQuestionViewHolder extends RecyclerView.ViewHolder {
        LinearLayout leftLayout, leftImgLayout;
        RelativeLayout rightLayout, rightImgLayout;
        TextView leftMsg, rightMsg;
        NoScrollGridView leftImgGrid, rightImgGrid;

        public AskQuestionViewHolder(View itemView) {
            super(itemView);
            // Each cast must match the view type in the row layout, or creating the holder throws
            // ClassCastException.
            leftLayout = (LinearLayout) itemView.findViewById(R.id.ask_requestion_left_layout);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.ask_requestion_right_layout);
            leftMsg = (TextView) itemView.findViewById(R.id.ask_requestion_left_msg);
            rightMsg = (TextView) itemView.findViewById(R.id.ask_requestion_right_msg);
            leftImgLayout = (LinearLayout) itemView.findViewById(R.id.ask_requestion_left_img_layout);
            rightImgLayout = (RelativeLayout) itemView.findViewById(R.id.ask_requestion_right_img_layout);
            leftImgGrid = (NoScrollGridView) itemView.findViewById(R.id.ask_requestion_left_img_block);
            rightImgGrid = (NoScrollGridView) itemView.findViewById(R.id.ask_requestion_right_img_block);
        }
    }
}
