/*
 * Binds a list of NewsModel items to RecyclerView rows, each showing a title and an image loaded
 * through Picasso with a placeholder. Tapping a row builds an intent with
 * NewsDetailsActivity.newInstance for that row's model and starts it from the adapter's context.
 * The adapter reads the list it was given on every bind and count, so changes made by the owner
 * appear after a notify call.
 */
package com.cyratia.app.carwash.news_list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.services.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.AssignTaskListViewHolder> {


    public static final String TAG = "NewsListAdapter";
    private static int currentPosition = -1;
    private List<NewsModel> list;
    private Context context;


    public NewsListAdapter(Context context, List<NewsModel> list) {
        this.list = list;
        this.context = context;

        currentPosition = -1;
    }

    @Override
    public AssignTaskListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_list_news_list, viewGroup, false);
        return new AssignTaskListViewHolder(view);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onBindViewHolder(AssignTaskListViewHolder holder, int position) {

        // The model is final so the click listener built below captures this row's item. When a
        // holder is recycled for another position, it gets a new listener for its new item.
        final NewsModel model = list.get(position);


        holder.title_tv.setText(model.getTitle());

        // Only an item with an image starts a load. A null image cancels the reused holder's load
        // and shows the placeholder.
        if (model.getImage() != null) {
            Picasso.with(context).load(model.getImage()).placeholder(R.drawable.ic_no_image).into(holder.image_iv);
        } else {
            Picasso.with(context).cancelRequest(holder.image_iv);
            holder.image_iv.setImageResource(R.drawable.ic_no_image);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = NewsDetailsActivity.newInstance(context, model);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the owner must notify after it adds or
        // removes items.
        return list.size();
    }


    /**
     * Looks up the title and image views once per inflated row, so later binds only set their
     * contents.
     */
    class AssignTaskListViewHolder extends RecyclerView.ViewHolder {

        TextView title_tv;
        ImageView image_iv;

        AssignTaskListViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.row_list_news_list_title_tv);
            image_iv = (ImageView) itemView.findViewById(R.id.row_list_news_list_customerImage_iv);

        }
    }
}
