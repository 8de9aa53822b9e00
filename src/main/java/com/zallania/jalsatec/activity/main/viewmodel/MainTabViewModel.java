/*
 * AndroidViewModel for the main tab screen that holds no state; onCleared only calls the base
 * class.
 */
package com.zallania.jalsatec.activity.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class MainTabViewModel extends AndroidViewModel {

    public MainTabViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
