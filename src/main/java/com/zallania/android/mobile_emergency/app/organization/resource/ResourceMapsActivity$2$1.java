/*
 * Open button handler set by onMapSelected when a local file exists but an update is flagged. It
 * passes the stored map straight to the activity's openMap, with no download and no checks.
 */
package com.zallania.android.mobile_emergency.app.organization.resource;

import android.view.View;

import com.zallania.jalsatec.entity.CategoryNode;

class ResourceMapsActivity$2$1 implements View.OnClickListener {
    final ResourceMapsActivity$2  outer;
    final CategoryNode val$resource;

    ResourceMapsActivity$2$1(ResourceMapsActivity$2 listener, CategoryNode resource) {
        outer=listener;
        this.val$resource = resource;
    }

    public void onClick(View view) {
        this.outer.outerActivity.openMap(this.val$resource);
    }
}
