package com.pelrevel.goapp.interfaces;

import com.pelrevel.goapp.data_model.User;

/**
 * Hands on the user of a tapped row.
 */
public interface ClickedUser {

    /**
     * Called from a row tap, with that row's user.
     */
    void getUser(User user);
}
