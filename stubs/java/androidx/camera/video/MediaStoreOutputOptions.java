// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a recording to the media store.
package androidx.camera.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class MediaStoreOutputOptions extends OutputOptions {
    private final ContentResolver resolver;
    private final Uri collectionUri;
    private final ContentValues contentValues;

    MediaStoreOutputOptions(ContentResolver resolver, Uri collectionUri,
            ContentValues contentValues) {
        this.resolver = resolver;
        this.collectionUri = collectionUri;
        this.contentValues = contentValues;
    }

    public static final class Builder {
        private final ContentResolver resolver;
        private final Uri collectionUri;
        private ContentValues contentValues = new ContentValues();

        public Builder(ContentResolver resolver, Uri collectionUri) {
            this.resolver = resolver;
            this.collectionUri = collectionUri;
        }

        public Builder setContentValues(ContentValues contentValues) {
            this.contentValues = contentValues;
            return this;
        }

        public MediaStoreOutputOptions build() {
            return new MediaStoreOutputOptions(resolver, collectionUri, contentValues);
        }
    }
}
