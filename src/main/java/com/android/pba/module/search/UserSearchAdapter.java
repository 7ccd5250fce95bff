package com.android.pba.module.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.adapter.SearcUserAdapter;
import com.android.pba.entity.Member;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.util.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * User results; each row is bound by SearcUserAdapter (follow button included). A tapped row opens
 * the member's page, whose follow or unfollow comes back through updateFollowState.
 */
public class UserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Member> members = new ArrayList<>();
    private SearcUserAdapter userAdapter;
    private int openedPosition = RecyclerView.NO_POSITION;

    public UserSearchAdapter(Context context) {
        this.context = context;
        userAdapter = new SearcUserAdapter(context, members);
        // A follow made in a row redraws through the list adapter.
        userAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        userAdapter.setKey(SearchRows.keyword(context));
        return SearchRows.holder(userAdapter.getView(0, null, parent));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        userAdapter.setKey(SearchRows.keyword(context));
        userAdapter.getView(position, holder.itemView, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openedPosition = holder.getAdapterPosition();
                if (openedPosition >= 0 && openedPosition < members.size()) {
                    Navigator.startActivityWithExtras(context, UserHomePageActivity.class,
                            "memberId", members.get(openedPosition).getMember_id(), "is_follow_call_back", true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Type -1 replaces the members, 0 appends a page.
     */
    public void addMembers(int type, List<Member> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (type == -1) {
            members.clear();
            openedPosition = RecyclerView.NO_POSITION;
        }
        members.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The member last opened from this list was followed or unfollowed on their page.
     */
    public void updateFollowState(boolean isFollow) {
        if (openedPosition >= 0 && openedPosition < members.size()) {
            members.get(openedPosition).setIs_follow(isFollow);
            notifyItemChanged(openedPosition);
        }
    }
}
