/*
 * Feeds a list of users, one row per user with the name and the distance text, and declares the
 * ViewHolder that UserChatAdapter reuses. A tap calls the listener set by setClickedUser with that
 * row's user.
 */
package com.pelrevel.goapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrevel.goapp.R;
import com.pelrevel.goapp.data_model.User;
import com.pelrevel.goapp.interfaces.ClickedUser;

import java.util.ArrayList;

/**
 * One row per user: the name and the distance; a tap hands the user on.
 */
public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list itself is kept, so the caller must notify the adapter after changing it.
     */
    private final ArrayList<User> users;
    private ClickedUser clickedUser;

    public UsersAdapter(Context context, ArrayList<User> users) {
        this.context = context;
        this.users = users;
    }

    public void setClickedUser(ClickedUser clickedUser) {
        this.clickedUser = clickedUser;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final User user = users.get(position);
        holder.name.setText(user.getUsername());
        // The distance text stays "" until it is set on the user, which leaves the detail blank.
        holder.detail.setText(user.getLocation());
        // Set on each bind so a recycled row reports the user now in it; with no listener set, the
        // tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedUser != null) {
                    clickedUser.getUser(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Both views come from the user_row layout, which the marker window uses as well.
         */
        TextView name, detail;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            detail = itemView.findViewById(R.id.detail);
        }
    }
}
