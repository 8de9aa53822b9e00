/*
 * Holds contact groups for the main screen as LiveData, and creates each holder lazily on first
 * request.
 */
package com.zallania.jalsatec.activity.main.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zallania.android.mobile_emergency.app.db.MyGroupDao;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContactViewModel extends AndroidViewModel {

    MutableLiveData<List<GroupEntity>> contacts;
    MutableLiveData<ConcurrentHashMap<String, GroupEntity>> contactMap;

    public ContactViewModel(Application application) {
        super(application);
    }

    /**
     * The holder is created empty with no value, and nothing in this class fills it.
     */
    public LiveData<List<GroupEntity>> getContacts() {
        if (contacts == null) {
            contacts = new MutableLiveData<>();
        }
        return contacts;
    }

    /**
     * On the first call, MyGroupDao fills the map synchronously on the calling thread. The map is
     * then published with postValue, so observers receive it later on the main thread. Later calls
     * return the same LiveData without reloading.
     */
    public LiveData<ConcurrentHashMap<String, GroupEntity>> getContactMap() {
        if (contactMap == null) {
            contactMap = new MutableLiveData<>();
            ConcurrentHashMap<String, GroupEntity> contactMapTmp = new ConcurrentHashMap<>();
            new MyGroupDao().loadAll(contactMapTmp);
            contactMap.postValue(contactMapTmp);
        }
        return contactMap;
    }

    public void reload() {
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public interface LoadCallback {
        void onLoaded();
    }

}
