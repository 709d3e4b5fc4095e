/*
 * Feeds the chat history list: each Message is one row, shown with the layout and ViewHolder of
 * UsersAdapter. The row's name comes from the user attached to the message, so every message must
 * have setToUser called before it is bound. A tap passes that user to the listener set by
 * setClickedUser.
 */
package com.pelrevel.goapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrevel.goapp.R;
import com.pelrevel.goapp.data_model.Message;
import com.pelrevel.goapp.interfaces.ClickedUser;

import java.util.ArrayList;

/**
 * One row per conversation: the contact's name and the last message; a tap hands the contact on.
 */
public class UserChatAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<Message> messages;
    private ClickedUser clickedUser;

    public UserChatAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setClickedUser(ClickedUser clickedUser) {
        this.clickedUser = clickedUser;
    }

    /**
     * Replaces the list reference and redraws every row; later changes to the old list no longer
     * show.
     */
    public void updateList(ArrayList<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UsersAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.user_row, parent, false));
    }

    @Override
    public void onBindViewHolder(UsersAdapter.ViewHolder holder, int position) {
        final Message message = messages.get(position);
        // getToUser() must not be null here, or binding fails.
        holder.name.setText(message.getToUser().getUsername());
        holder.detail.setText(message.getText());
        // Set on each bind so a recycled row reports its current message's user; with no listener
        // set, the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedUser != null) {
                    clickedUser.getUser(message.getToUser());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
