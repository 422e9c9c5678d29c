/*
 * Binds a list of PlanModel rows into a RecyclerView. Each row shows the plan's id, order id,
 * package name, car number and dates, and the plan's status string decides whether the two date
 * rows and the pay button are visible. The holder looks up the row views once. onBindViewHolder
 * then fills them for each position and attaches a click listener that starts the payment screen
 * for that row's plan. The adapter keeps a reference to the caller's list rather than a copy, so
 * binding always reads whatever that list holds at the time.
 */
package com.cyratia.app.carwash.my_plan_list;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.app.carwash.R;
import com.cyratia.app.carwash.payment.PaymentDetailsActivity;
import com.cyratia.app.carwash.services.model.PlanModel;

import java.util.List;

class MyPlansListAdapter extends RecyclerView.Adapter<MyPlansListAdapter.MyPlansListViewHolder> {


    public static final String TAG = "MyPlansListAdapter";

    private List<PlanModel> list;
    private Context context;
    /**
     * Static, so it is shared by every adapter instance; each constructor call resets it to -1.
     */
    private static int currentPosition = -1;


    public MyPlansListAdapter(Context context, List<PlanModel> list) {
        this.list = list;
        this.context = context;
        currentPosition = -1;
    }

    @Override
    public MyPlansListAdapter.MyPlansListViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_my_plans_list, parent, false);
        return new MyPlansListAdapter.MyPlansListViewHolder(v); // pass the view to View Holder
    }



    // load data in list items
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onBindViewHolder(final MyPlansListAdapter.MyPlansListViewHolder holder, int position) {// - get data from your itemsList at this position
        // - replace the contents of the view with that element

        final PlanModel model = list.get(position);



        holder.id_tv.setText(model.getId());
        holder.orderId_tv.setText(model.getOrderId());
        holder.packageName_tv.setText(model.getPackageName());
        holder.carNo_tv.setText(model.getCarNo());
        holder.fromDate_tv.setText(model.getFromDate());
        holder.toDate_tv.setText(model.getToDate());

        // the plan status decides whether the dates and the pay button are shown
        String status=model.getStatus();
        // Every branch sets all three views because holders are recycled: a reused row would
        // otherwise keep the visibility of the plan it showed before. Status "1" hides both date
        // rows and shows pay, "2" shows the dates and hides pay, "3" and "4" show all three, and
        // "5" or any other value hides all three.
        if(status.equalsIgnoreCase("1")){
            holder.fromDate_ll.setVisibility(View.GONE);
            holder.toDate_ll.setVisibility(View.GONE);
            holder.pay_btn.setVisibility(View.VISIBLE);
        }
        else if(status.equalsIgnoreCase("2")){
            holder.fromDate_ll.setVisibility(View.VISIBLE);
            holder.toDate_ll.setVisibility(View.VISIBLE);
            holder.pay_btn.setVisibility(View.GONE);
        }
        else if(status.equalsIgnoreCase("3")){
            holder.fromDate_ll.setVisibility(View.VISIBLE);
            holder.toDate_ll.setVisibility(View.VISIBLE);
            holder.pay_btn.setVisibility(View.VISIBLE);
        }
        else if(status.equalsIgnoreCase("4")){
            holder.fromDate_ll.setVisibility(View.VISIBLE);
            holder.toDate_ll.setVisibility(View.VISIBLE);
            holder.pay_btn.setVisibility(View.VISIBLE);
        }
        else if(status.equalsIgnoreCase("5")){
            holder.fromDate_ll.setVisibility(View.GONE);
            holder.toDate_ll.setVisibility(View.GONE);
            holder.pay_btn.setVisibility(View.GONE);
        }
        else{
            holder.fromDate_ll.setVisibility(View.GONE);
            holder.toDate_ll.setVisibility(View.GONE);
            holder.pay_btn.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind and captures the final model, so a click acts on
        // the plan bound most recently, not the one present when the holder was created.
        holder.pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent comes from PaymentDetailsActivity.newInstance with the adapter's
                // context, this row's plan and false, and it is started from that same context.
                Intent i = PaymentDetailsActivity.newInstance(context, model, false);
                context.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list, so items added or removed by the fragment appear once
        // the adapter is notified.
        return list.size();
    }

    /**
     * Caches the row's views from one findViewById pass per inflated row, so binding does no
     * lookups.
     */
    class MyPlansListViewHolder extends RecyclerView.ViewHolder {

        TextView id_tv, orderId_tv, packageName_tv, carNo_tv, fromDate_tv, toDate_tv;
        Button pay_btn;
        LinearLayout fromDate_ll, toDate_ll;

        MyPlansListViewHolder(View v) {
            super(v);
            id_tv =  v.findViewById(R.id.row_list_detail_Id_tv) ;
            orderId_tv =  v.findViewById(R.id.row_list_detail_orderId_tv) ;
            packageName_tv =  v.findViewById(R.id.row_list_detail_packageName_tv) ;
            carNo_tv =  v.findViewById(R.id.row_list_detail_carNo_tv) ;
            fromDate_tv =  v.findViewById(R.id.row_list_detail_fromDate_tv) ;
            toDate_tv =  v.findViewById(R.id.row_list_detail_toDate_tv) ;
            pay_btn = v.findViewById(R.id.pay_btn);
            fromDate_ll = v.findViewById(R.id.row_list_detail_fromDate_ll);
            toDate_ll = v.findViewById(R.id.row_list_detail_toDate_ll);
        }
    }
}
