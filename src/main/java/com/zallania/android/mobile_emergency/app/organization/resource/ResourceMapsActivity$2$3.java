/*
 * Open button handler set by onMapSelected while the map is downloading. It passes the stored map
 * to openMap at once, without waiting for the download to end.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;

class ResourceMapsActivity$2$3 implements View.OnClickListener {
    final ResourceMapsActivity$2  outer;
    final CategoryNode val$resource;

    ResourceMapsActivity$2$3(ResourceMapsActivity$2 listener, CategoryNode resource) {
        outer=listener;
        this.val$resource = resource;
    }

    public void onClick(View view) {
        outer.outerActivity.openMap(this.val$resource);
    }

}
