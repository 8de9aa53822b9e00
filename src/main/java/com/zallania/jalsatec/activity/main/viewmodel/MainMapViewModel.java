/*
 * AndroidViewModel for the main map screen that holds no state; onCleared only calls the base
 * class.
 */
package com.zallania.jalsatec.activity.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class MainMapViewModel extends AndroidViewModel {

    public MainMapViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
