// Stand-in for the rate-us library's listener: told which choice the user made in the dialog.
package com.rateus.lib.listener;

public interface RateUsListener {

    void onLater();

    void onFeedback();

    void onRated();

    void onShown();
}
