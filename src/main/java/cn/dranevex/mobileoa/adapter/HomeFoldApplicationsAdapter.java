/*
 * Shows application categories as a RecyclerView list in which each row has a header with the
 * category title and a nested grid of its applications that can be folded away under the header.
 * onBindViewHolder fills a row, gives its grid a new AllAppGridAdapter whose two callbacks are
 * relayed to the listener, and restores the row's folded or open state. Tapping the arrow or the
 * fold area calls change, which flips the state and runs three 500 ms animations together: arrow
 * rotation, grid fade and a row-height change. The two SparseArray fields are shared by binding
 * and toggling, keyed by adapter position.
 */
package cn.dranevex.mobileoa.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.model.AllApplicationList;
import cn.dranevex.mobileoa.model.ApplicationModel;
import cn.dranevex.mobileoa.view.NestedGridView;

import java.util.List;

/**
 * RecyclerView 下的 所有应用列表
 */

public class HomeFoldApplicationsAdapter extends RecyclerView.Adapter<HomeFoldApplicationsAdapter.MyHolder> {
    private Activity context;

    private List<AllApplicationList> allApplicationData;//所有应用数据
    /**
     * Row height captured the first time a position is toggled; every later expansion of that
     * position animates back to this value.
     */
    private SparseArray<Integer> mSparseHeight = new SparseArray<>();
    /**
     * Per-position state: true or absent means open, false means folded down to the header.
     */
    private SparseArray<Boolean> mSparseHide = new SparseArray<>();
    /**
     * Passed on, together with oftenList, to every row's grid adapter.
     */
    private boolean isEdit;
    private List<ApplicationModel> oftenList;

    private OnItemClickListener listener;

    public HomeFoldApplicationsAdapter(Activity context) {
        this.context=context;
    }

    public HomeFoldApplicationsAdapter(Activity activity, List<AllApplicationList> mData, boolean isEdit, List<ApplicationModel> oftenList) {
        this.allApplicationData = mData;
        this.context = activity;
        this.isEdit = isEdit;
        this.oftenList = oftenList;
    }

    /**
     * Makes no notify call, so rows on screen change only after a notify call or a rebind.
     */
    public void setAllApplicationData(List<AllApplicationList> allApplicationData) {
        this.allApplicationData = allApplicationData;
    }

    public void setOftenList(List<ApplicationModel> oftenList) {
        this.oftenList = oftenList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_home_fold_application, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {

        // The click listeners below capture this same position, so a toggle uses the position from
        // the holder's latest bind.
        final AllApplicationList mData = allApplicationData.get(position);
        holder.title.setText(mData.getApplicationTypeName());
        final AllAppGridAdapter appGridAdapter = new AllAppGridAdapter(context, isEdit, oftenList, mData
                .getApplicationDetailList(), new AllAppGridAdapter.SelectPicAdapterCallBack() {
            @Override
            public void buttonCallBack(View v, ApplicationModel mAppModel) {
                if (listener!=null)listener.onButtonClick(mAppModel);

            }

            @Override
            public void ItemCallBack(View footView, ApplicationModel selected) {
                if (listener!=null)
                    listener.onItemClick(selected);
            }
        });

        holder.gridView.setAdapter(appGridAdapter);
        // A recycled view may still be folded for another position, so restore this position's state.
        ViewGroup.LayoutParams rowParams = holder.itemView.getLayoutParams();
        // Only an explicit false means folded. The header is measured with unspecified specs
        // because a freshly bound row may not be laid out yet. The row is then cut to that height,
        // with the arrow already turned and the grid invisible.
        if (Boolean.FALSE.equals(mSparseHide.get(position))) {
            holder.head.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            rowParams.height = holder.head.getMeasuredHeight();
            holder.fole.setRotation(-180f);
            holder.gridView.setAlpha(0f);
        } else {
            // Open or never toggled: the row sizes to its content again, undoing any fixed height
            // a recycled view carried.
            rowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.fole.setRotation(0f);
            holder.gridView.setAlpha(1f);
        }
        holder.itemView.setLayoutParams(rowParams);
        holder.rfFlod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change(holder, position);

            }
        });
        holder.fole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change(holder, position);

            }
        });


    }

    ///折叠<->展开转换
    private void change(MyHolder holder, final int position) {
        // A first toggle treats the row as open and records its current on-screen height as the
        // open height, for example 400 px.
        if (mSparseHide.get(position) == null) {
            mSparseHide.put(position, true);
        }
        if (mSparseHeight.get(position) == null) {
            mSparseHeight.put(position, holder.itemView.getHeight());
        }
        // Open to folded: with a 400 px record and a 120 px header, the height animates from 400
        // to 120 while the grid fades out. The other branch animates from 120 to 400 and fades the
        // grid in.
        if (mSparseHide.get(position)) {
            mSparseHide.put(position, false);
            startUpAnimator(holder.fole);
            startGoneItem(holder.gridView);
            changeDelHight(holder, mSparseHeight.get(position));
        } else {
            mSparseHide.put(position, true);
            startDownAnimator(holder.fole);
            startViebileItem(holder.gridView);
            changeAddHight(holder, mSparseHeight.get(position));

        }
    }

    //渐隐
    private void startGoneItem(NestedGridView v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        animator.setDuration(500);
        animator.start();
    }

    //渐显
    private void startViebileItem(NestedGridView v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }
    //逐渐折叠
    private void changeDelHight(final MyHolder holder, int startHeight) {
        // Rewriting the row's layout height on each frame makes the list lay out again, so the
        // rows below move with it.
        final View row = holder.itemView;
        // Uses the header's laid-out height, which exists here because this only runs from a click
        // inside an already shown row.
        int endHeight = holder.head.getHeight();
        Log.d("wolf", "startHeight:" + startHeight);
        Log.d("wolf", "endHeight:" + endHeight);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                layoutParams.height = h;
                row.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500);
        animator.start();
    }
    //逐渐展开
    private void changeAddHight(final MyHolder holder, int endHeight) {
        final View row = holder.itemView;
        // Starts from the header's current height, which equals the folded row height set by the
        // fold animation or by binding.
        int startHeight = holder.head.getHeight();
        Log.d("wolf", "changeAddHight startHeight:" + startHeight);
        Log.d("wolf", "changeAddHight endHeight:" + endHeight);
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = row.getLayoutParams();
                layoutParams.height = h;
                row.setLayoutParams(layoutParams);

            }
        });
        animator.setDuration(500);
        animator.start();
    }



    //顺/逆时针180°动画
    private void startUpAnimator(ImageView v) {


        // The rotation values match those applied in onBindViewHolder, so a rebound row and an
        // animated row leave the arrow at the same angle.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", 0f, -180f);
        animator.setDuration(500);
        animator.start();
    }

    private void startDownAnimator(ImageView v) {

        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "rotation", -180f, 0f);
        animator.setDuration(500);
        animator.start();

    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of failing.
        return allApplicationData == null ? 0 : allApplicationData.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * ButterKnife.bind fills these fields through the generated binding class, which needs them to
     * be non-private.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_head)
        LinearLayout head;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.flod)
        ImageView fole;
        @BindView(R.id.grid_view)
        NestedGridView gridView;
        @BindView(R.id.rl_flod)
        RelativeLayout rfFlod;

        MyHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    /**
     * onButtonClick relays the grid adapter's buttonCallBack, and onItemClick relays its
     * ItemCallBack, each with the chosen model.
     */
    public interface OnItemClickListener{
        void onButtonClick(ApplicationModel mAppModel);
        void onItemClick(ApplicationModel selected);
    }
}
