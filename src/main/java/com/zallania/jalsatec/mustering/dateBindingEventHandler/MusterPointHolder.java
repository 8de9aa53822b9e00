/*
 * Holds a Context and a MusterPoint together as one object; both are set once in the constructor
 * and kept in package-visible fields.
 */
package com.zallania.jalsatec.mustering.dateBindingEventHandler;

import android.content.Context;

import com.zallania.jalsatec.mustering.entity.MusterPoint;

public class MusterPointHolder {
    Context context;
    MusterPoint point;
    public MusterPointHolder(Context context, MusterPoint point){
        this.context=context;
        this.point=point;
    }
}
